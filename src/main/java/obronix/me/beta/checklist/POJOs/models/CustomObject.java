/*
 * Holds an id plus two key-sorted maps, one of fields and one of attachments. Constructors and
 * setters merge entries into the existing maps rather than replacing them, while the getters hand
 * out copies, except fieldsMap, which returns the live map.
 */
package obronix.me.beta.checklist.POJOs.models;

import java.util.Map;
import java.util.TreeMap;

public class CustomObject {

    private String id;

    /**
     * TreeMap keeps keys sorted, so iterating over the map runs in key order.
     */
    private Map<String, Field> fields = new TreeMap<>();

    private Map<String, ChecklistAttachment> urls = new TreeMap<>();

    public CustomObject() {}

    public CustomObject(final Map<String, ChecklistAttachment> newUrls) {
        this.urls.putAll(newUrls);
    }

    public CustomObject(final Map<String, Field> newFields, final Map<String, ChecklistAttachment> newUrls) {
        this.fields.putAll(newFields);
        this.urls.putAll(newUrls);
    }

    public TreeMap<String, Field> getFields() {
        return new TreeMap<>(fields);
    }

    public Map<String, Field> fieldsMap() {
        return fields;
    }

    /**
     * Merges: a key already present gets the new value, and other existing keys stay.
     */
    public void setFields(final Map<String, Field> newFields) {
        this.fields.putAll(newFields);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public TreeMap<String, ChecklistAttachment> getUrls() {
        return new TreeMap<>(urls);
    }

    public void setUrls(final Map<String, ChecklistAttachment> newUrls) {
        this.urls.putAll(newUrls);
    }
}

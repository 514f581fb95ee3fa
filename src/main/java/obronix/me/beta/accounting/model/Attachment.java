/*
 * Holds one attachment's metadata, and each constructor stamps the current time through
 * Util.getCurrentTimestamp. Two time fields coexist: timestamp, a string, and unixTimestamp, an
 * untyped object. getTimestamp converts the latter through Util.convertUnix whenever it is set.
 * id, creatorName and unixTimestamp are not in the full constructor and are filled only through
 * their setters.
 */
package obronix.me.beta.accounting.model;

import obronix.me.beta.utils.Util;

/**
 * A PDF attached to a record: name, description and the file (local path before upload, cloud URL after).
 */
public class Attachment {
    private String id;
    private String name;
    private String description;
    private String localPath;
    private String cloudUrl;
    private String createdById;
    private String creatorName;
    private String timestamp;
    /**
     * Kept as Object so that any value type can be stored; interpreting it is left to
     * Util.convertUnix.
     */
    private Object unixTimestamp;

    public Attachment() {
        // Even an empty instance gets the current time, which a later setTimestamp call
        // overwrites.
        timestamp = Util.getCurrentTimestamp();
    }

    public Attachment(String createdById, String name, String description, String localPath, String cloudUrl) {
        this.createdById = createdById;
        this.name = name;
        this.description = description;
        this.localPath = localPath;
        this.cloudUrl = cloudUrl;
        timestamp = Util.getCurrentTimestamp();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getCloudUrl() {
        return cloudUrl;
    }

    public void setCloudUrl(String cloudUrl) {
        this.cloudUrl = cloudUrl;
    }

    public String getCreatedById() {
        return createdById;
    }

    public void setCreatedById(String createdById) {
        this.createdById = createdById;
    }

    public String getCreatorName() {
        return creatorName;
    }

    public void setCreatorName(String creatorName) {
        this.creatorName = creatorName;
    }

    /**
     * A non-null unixTimestamp wins over the string timestamp.
     */
    public String getTimestamp() {
        if (unixTimestamp != null) {
            return Util.convertUnix(unixTimestamp);
        }
        return timestamp;
    }

    /**
     * While unixTimestamp is non-null, this value is stored but not returned by getTimestamp.
     */
    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public Object getUnixTimestamp() {
        return unixTimestamp;
    }

    public void setUnixTimestamp(Object unixTimestamp) {
        this.unixTimestamp = unixTimestamp;
    }
}

/*
 * Describes one piece of equipment in a journal entry by description and number, with an id,
 * creator and time. The constructors fill growing sets of fields, and only the widest sets
 * unixTimestamp, the sole input to getTimestamp. Identity rests on the id alone: equals compares
 * it without regard to case, and hashCode folds it the same way. Two items whose ids match in any
 * case therefore collapse to one in a HashSet or as HashMap keys, even when their description or
 * number differ.
 */
package obronix.me.beta.reports.journal_dm.models;

import obronix.me.beta.utils.Util;

public class JournalEquipment {
    private String description;
    /**
     * Kept as a String, so no numeric range or format is enforced here.
     */
    private String number;
    private String id;
    private String timestamp;
    private String createdById;
    private String creatorName;
    private Object unixTimestamp;

    public JournalEquipment() {
    }

    public JournalEquipment(String description) {
        this.description = description;
    }

    public JournalEquipment(String description, String number) {
        this.description = description;
        this.number = number;
    }

    /**
     * Sets the timestamp string but not unixTimestamp, so getTimestamp still returns an empty
     * string.
     */
    public JournalEquipment(String description, String number, String id, String timestamp, String createdById, String creatorName) {
        this.description = description;
        this.number = number;
        this.id = id;
        this.timestamp = timestamp;
        this.createdById = createdById;
        this.creatorName = creatorName;
    }

    public JournalEquipment(String description, String number, String id, String timestamp, String createdById, String creatorName, Object unixTimestamp) {
        this.description = description;
        this.number = number;
        this.id = id;
        this.timestamp = timestamp;
        this.createdById = createdById;
        this.creatorName = creatorName;
        this.unixTimestamp = unixTimestamp;
    }

    /**
     * Returns an empty string when unixTimestamp is null; otherwise returns the Util.convertUnix
     * text of it.
     */
    public String getTimestamp() {
        if (unixTimestamp != null)
            return Util.convertUnix(unixTimestamp);
        else
            return "";
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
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

    public Object getUnixTimestamp() {
        return unixTimestamp;
    }

    public void setUnixTimestamp(Object unixTimestamp) {
        this.unixTimestamp = unixTimestamp;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    @Override
    public boolean equals(Object obj) {
        if(obj == this) {
            return true;
        }

        if(!(obj instanceof JournalEquipment)) {
            return false;
        }
        // Only ids matter here; description, number and creator are ignored.
        return ((JournalEquipment)obj).getId().equalsIgnoreCase(id);
    }

    /**
     * Derived from the id ignoring case, consistent with equals.
     */
    @Override
    public int hashCode() {
        if (id == null) {
            return 0;
        }
        int h = 0;
        for (int i = 0; i < id.length(); i++) {
            // Folding each char upper then lower matches equalsIgnoreCase, so "X1" and "x1" both
            // give 31*120+49 = 3769.
            h = 31 * h + Character.toLowerCase(Character.toUpperCase(id.charAt(i)));
        }
        return h;
    }
}

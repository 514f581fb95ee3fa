/*
 * Holds one journal task: its text, a backup text, an id, who created it, an optional timestamp
 * and its attachments keyed by string. Every constructor starts with an empty TreeMap of
 * attachments. The two longest constructors then swap in the map they are given, which may be
 * null. getTimestamp turns the stored timestamp into text through Util.convertUnix.
 */
package obronix.me.beta.reports.journal_dm.models;

import obronix.me.beta.utils.Util;

import java.util.Map;
import java.util.TreeMap;

public class JournalTask {
    private String description;
    private String descriptionBackup;
    private String id;
    private Map<String, JournalAttachment> attachments;
    /**
     * Typed as Object rather than a number, so any value is accepted here; getTimestamp hands it
     * to Util.convertUnix unchanged.
     */
    private Object unixTimestamp;
    private String createdById;
    private String creatorName;

    public JournalTask() {
        this.attachments = new TreeMap<>();
    }

    public JournalTask(String description, String descriptionBackup, String createdById, String creatorName) {
        this.attachments = new TreeMap<>();
        this.description = description;
        this.descriptionBackup = descriptionBackup;
        this.createdById = createdById;
        this.creatorName = creatorName;
    }

    public JournalTask(String description, String descriptionBackup, String id, Map<String, JournalAttachment> attachments, Object unixTimestamp, String createdById, String creatorName) {
        this.attachments = new TreeMap<>();
        this.description = description;
        this.descriptionBackup = descriptionBackup;
        this.id = id;
        // This assignment replaces the empty TreeMap created just above with the caller's map
        // itself, not a copy; passing null leaves attachments null.
        this.attachments = attachments;
        this.unixTimestamp = unixTimestamp;
        this.createdById = createdById;
        this.creatorName = creatorName;
    }
    /**
     * Unlike the constructor above, this one never sets unixTimestamp, so getTimestamp returns an
     * empty string until setUnixTimestamp is called.
     */
    public JournalTask(String description, String descriptionBackup, String id, Map<String, JournalAttachment> attachments, String createdById, String creatorName) {
        this.attachments = new TreeMap<>();
        this.description = description;
        this.descriptionBackup = descriptionBackup;
        this.id = id;
        this.attachments = attachments;
        this.createdById = createdById;
        this.creatorName = creatorName;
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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescriptionBackup() {
        return descriptionBackup;
    }

    public void setDescriptionBackup(String descriptionBackup) {
        this.descriptionBackup = descriptionBackup;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * When no timestamp is set, this returns an empty string instead of null, so callers can print
     * the result directly.
     */
    public String getTimestamp() {
        String timestamp = "";
        if(unixTimestamp != null) {
            timestamp = Util.convertUnix(unixTimestamp);
        }
        return timestamp;
    }

    public Map<String, JournalAttachment> getAttachments() {
        return attachments;
    }

    /**
     * The map is stored as given, so later changes the caller makes to it show up in this task.
     */
    public void setAttachments(Map<String, JournalAttachment> attachments) {
        this.attachments = attachments;
    }
}

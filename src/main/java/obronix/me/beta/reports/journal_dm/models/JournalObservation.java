/*
 * Records one observation in a journal entry: a description, a second description kept in
 * descriptionBackup, its creator, its time and its own keyed attachments. Each constructor starts
 * attachments as an empty TreeMap. The two constructors that take an attachments map then replace
 * it with the caller's map, so those objects share that map with the caller and hold null if null
 * was passed. There is no timestamp string field; getTimestamp reads unixTimestamp alone. Equality
 * and hashing depend only on the id, ignoring letter case.
 */
package obronix.me.beta.reports.journal_dm.models;

import obronix.me.beta.utils.Util;

import java.util.Map;
import java.util.TreeMap;

public class JournalObservation {
    private String description;
    /**
     * Stored and returned as given; nothing in this class copies description into it or restores
     * description from it.
     */
    private String descriptionBackup;
    private String id;
    private Object unixTimestamp;
    /**
     * Keyed by String; these JournalAttachment entries belong to this observation and are separate
     * from the attachments map of a Journal.
     */
    private Map<String, JournalAttachment> attachments;
    private String createdById;
    private String creatorName;


    public JournalObservation() {
        attachments = new TreeMap<>();
    }

    /**
     * Sets no id or unixTimestamp, so getTimestamp returns an empty string and hashCode returns 0
     * until setId is called.
     */
    public JournalObservation(String description, String descriptionBackup, String createdById, String creatorName) {
        attachments = new TreeMap<>();
        this.description = description;
        this.descriptionBackup = descriptionBackup;
        this.createdById = createdById;
        this.creatorName = creatorName;
    }

    public JournalObservation(String description, String descriptionBackup, String id, Map<String, JournalAttachment> attachments, Object unixTimestamp, String createdById, String creatorName) {
        this.attachments = new TreeMap<>();
        this.description = description;
        this.descriptionBackup = descriptionBackup;
        this.id = id;
        // Replaces the empty map made above; the caller's map instance is kept, not copied.
        this.attachments = attachments;
        this.unixTimestamp = unixTimestamp;
        this.createdById = createdById;
        this.creatorName = creatorName;
    }

    /**
     * Matches the wider constructor but without unixTimestamp, which stays null.
     */
    public JournalObservation(String description, String descriptionBackup, String id, Map<String, JournalAttachment> attachments, String createdById, String creatorName) {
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

    public Object getUnixTimestamp() {
        return unixTimestamp;
    }

    public void setUnixTimestamp(Object unixTimestamp) {
        this.unixTimestamp = unixTimestamp;
    }

    /**
     * Returns an empty string when unixTimestamp is null, otherwise its conversion through
     * Util.convertUnix.
     */
    public String getTimestamp() {
        if (unixTimestamp != null)
            return Util.convertUnix(unixTimestamp);
        else
            return "";
    }

    public Map<String, JournalAttachment> getAttachments() {
        return attachments;
    }

    public void setAttachments(Map<String, JournalAttachment> attachments) {
        this.attachments = attachments;
    }

    @Override
    public boolean equals(Object obj) {
        if(obj == this) {
            return true;
        }
        if(!(obj instanceof JournalObservation)) {
            return false;
        }
        // Compares only ids, ignoring case; descriptions and attachments play no part.
        return ((JournalObservation)obj).getId().equalsIgnoreCase(id);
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
            // Case folding per char mirrors equalsIgnoreCase, so equal ids give equal hashes: "Q"
            // and "q" both give 113.
            h = 31 * h + Character.toLowerCase(Character.toUpperCase(id.charAt(i)));
        }
        return h;
    }
}

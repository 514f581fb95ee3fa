/*
 * Holds one note entry with optional image links, the creator's id and name, and two forms of
 * creation time. Every constructor stamps timestamp from Util.getCurrentTimestamp. The no-arg
 * constructor also sets five text fields to empty strings and leaves id and creatorName null.
 * getTimestamp prefers unixTimestamp over the stored string once it is set.
 */
package obronix.me.beta.accounting.model;

import obronix.me.beta.utils.Util;

public class Annotation {
    private String id;
    private String timestamp;
    /**
     * Typed as Object because its value is only handed to Util.convertUnix. While it is null,
     * getTimestamp falls back to the string field.
     */
    private Object unixTimestamp;
    private String note;
    private String noteBackup;
    private String imageUrl;
    private String imageCloudUrl;
    private String createdById;
    private String creatorName;

    public Annotation() {
        note = "";
        noteBackup = "";
        imageUrl = "";
        imageCloudUrl = "";
        createdById = "";
        timestamp = Util.getCurrentTimestamp();
    }

    /**
     * id stays null until setId, and creatorName stays null until setCreatorName or the
     * six-argument constructor sets it.
     */
    public Annotation(String createdById, String note, String noteBackup, String imageUrl, String imageCloudUrl) {
        this.note = note;
        this.noteBackup = noteBackup;
        this.imageUrl = imageUrl;
        this.imageCloudUrl = imageCloudUrl;
        this.createdById = createdById;
        timestamp = Util.getCurrentTimestamp();
    }

    public Annotation(String createdById, String note, String noteBackup, String imageUrl, String imageCloudUrl, String creatorName) {
        this.note = note;
        this.noteBackup = noteBackup;
        this.imageUrl = imageUrl;
        this.imageCloudUrl = imageCloudUrl;
        this.createdById = createdById;
        timestamp = Util.getCurrentTimestamp();
        this.creatorName = creatorName;
    }

    public Object getUnixTimestamp() {
        return unixTimestamp;
    }

    public void setUnixTimestamp(Object unixTimestamp) {
        this.unixTimestamp = unixTimestamp;
    }

    public String getCreatorName() {
        return creatorName;
    }

    public void setCreatorName(String creatorName) {
        this.creatorName = creatorName;
    }

    public String getNote() {
        return note;
    }

    public String getNoteBackup() {
        return noteBackup;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setNoteBackup(String noteBackup) {
        this.noteBackup = noteBackup;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImageCloudUrl() {
        return imageCloudUrl;
    }

    public void setImageCloudUrl(String imageCloudUrl) {
        this.imageCloudUrl = imageCloudUrl;
    }

    public String getCreatedById() {
        return createdById;
    }

    public void setCreatedById(String createdById) {
        this.createdById = createdById;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Once unixTimestamp is non-null, setTimestamp no longer changes what this returns, because
     * the converted value wins.
     */
    public String getTimestamp() {
        if(unixTimestamp != null){
            return Util.convertUnix(unixTimestamp);
        }
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}

/*
 * Holds one note with an image, as CSEDetail uses for its signs list: note and noteBackup,
 * imageUrl and imageCloudUrl, creator details, an id and two timestamp sources. getTimestamp
 * prefers unixTimestamp, converted by Util.convertUnix, over the plain timestamp string.
 */
package obronix.me.beta.reports.CSEReport.model;

import obronix.me.beta.utils.Util;

public class TextAndImage {
    private String note, noteBackup, imageUrl, imageCloudUrl, timestamp, creatorName, createdById, id;
    /**
     * Typed Object, and passed to Util.convertUnix unchanged. No constructor sets it, so it is
     * null until setUnixTimestamp is called.
     */
    private Object unixTimestamp;

    public TextAndImage() {
    }




    /**
     * Leaves createdById, creatorName and unixTimestamp null, so getTimestamp returns the
     * timestamp argument.
     */
    public TextAndImage(String note, String noteBackup, String imageUrl, String imageCloudUrl, String timestamp, String id) {
        this.note = note;
        this.noteBackup = noteBackup;
        this.imageUrl = imageUrl;
        this.imageCloudUrl = imageCloudUrl;
        this.timestamp = timestamp;
    }

    public TextAndImage(String note, String noteBackup, String imageUrl, String imageCloudUrl, String timestamp, String id, String creatorName) {
        this.note = note;
        this.noteBackup = noteBackup;
        this.imageUrl = imageUrl;
        this.imageCloudUrl = imageCloudUrl;
        this.timestamp = timestamp;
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

    public String getCreatedById() {
        return createdById;
    }

    public void setCreatedById(String createdById) {
        this.createdById = createdById;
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

    public String getNote() {
        return note;
    }

    public String getNoteBackup() {
        return noteBackup;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setNoteBackup(String noteBackup) {
        this.noteBackup = noteBackup;
    }


    /**
     * With unixTimestamp null and timestamp "x", this returns "x". Once unixTimestamp is set, the
     * string field is skipped and setTimestamp alone changes nothing here.
     */
    public String getTimestamp() {
        if (unixTimestamp != null)
            return Util.convertUnix(unixTimestamp);
        else
            return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}

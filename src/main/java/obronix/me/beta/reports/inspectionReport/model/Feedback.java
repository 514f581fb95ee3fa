/*
 * Holds one feedback item of an inspection report: a note with a backup copy, a local and a cloud
 * image address, creator data and two kinds of timestamp. The three constructors differ only in
 * whether they also set unixTimestamp or creatorName. feedbackId and imageTimestamp are set only
 * through setters. getTimestamp reads unixTimestamp first, so once that value is present the plain
 * timestamp string is no longer returned.
 */
package obronix.me.beta.reports.inspectionReport.model;

import obronix.me.beta.utils.Util;

public class Feedback {

    private String note;
    private String noteBackup;
    private String imageUrl;
    private String imageCloudUrl;
    private String timestamp;
    private String feedbackId;
    private String createdById;
    /**
     * Typed as Object, not as a number, so any value Util.convertUnix accepts can be kept here;
     * getTimestamp only checks it for null before converting.
     */
    private Object unixTimestamp, imageTimestamp;
    private String creatorName;

    /**
     * Leaves every field null; getTimestamp then returns null because neither unixTimestamp nor
     * timestamp is set.
     */
    public Feedback() {
    }

    public Feedback(String note, String noteBackup, String imageUrl, String imageCloudUrl, String timestamp,
                    String createdById) {
        this.note = note;
        this.noteBackup = noteBackup;
        this.imageUrl = imageUrl;
        this.imageCloudUrl = imageCloudUrl;
        this.timestamp = timestamp;
        this.createdById = createdById;
    }

    /**
     * Only this constructor sets unixTimestamp, and that makes getTimestamp ignore the timestamp
     * string passed alongside it.
     */
    public Feedback(String note, String noteBackup, String imageUrl, String imageCloudUrl, String timestamp,
                    String createdById, Object unixTimestamp) {
        this.note = note;
        this.noteBackup = noteBackup;
        this.imageUrl = imageUrl;
        this.imageCloudUrl = imageCloudUrl;
        this.timestamp = timestamp;
        this.createdById = createdById;
        this.unixTimestamp = unixTimestamp;
    }

    /**
     * Leaves unixTimestamp null, so getTimestamp returns the timestamp string given here.
     */
    public Feedback(String note, String noteBackup, String imageUrl, String imageCloudUrl, String timestamp,
                    String createdById, String creatorName) {
        this.note = note;
        this.noteBackup = noteBackup;
        this.imageUrl = imageUrl;
        this.imageCloudUrl = imageCloudUrl;
        this.timestamp = timestamp;
        this.createdById = createdById;
        this.creatorName = creatorName;
    }

    public Object getImageTimestamp() {
        return imageTimestamp;
    }

    public void setImageTimestamp(Object imageTimestamp) {
        this.imageTimestamp = imageTimestamp;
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

    public String getFeedbackId() {
        return feedbackId;
    }

    public void setFeedbackId(String feedbackId) {
        this.feedbackId = feedbackId;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setNoteBackup(String noteBackup) {
        this.noteBackup = noteBackup;
    }

    public String getTimestamp() {
        // A non-null unixTimestamp wins and is formatted by Util.convertUnix; the timestamp field
        // is only the fallback, so setTimestamp has no visible effect while unixTimestamp is set.
        return unixTimestamp != null ? Util.convertUnix(unixTimestamp) : timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}

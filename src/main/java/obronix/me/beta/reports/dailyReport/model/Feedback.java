/*
 * Holds one feedback entry for a daily report: a text note, a local image reference and a cloud
 * image address, plus an identifier and a timestamp, all kept as strings. It has no logic beyond
 * getters and setters, so any formatting or validation of these values is left to the code that
 * uses it.
 */
package obronix.me.beta.reports.dailyReport.model;

public class Feedback {

    private String feedbackId;
    private String note; //the actual annotation
    private String imageUrl; //el local image url (provider)
    private String imageCloudUrl; //the actual cloud storage http image url (provider)
    private String timestamp;

    public Feedback() {
    }

    /**
     * Leaves feedbackId null; it is filled only later, through setFeedbackId.
     */
    public Feedback(String note, String imageUrl, String imageCloudUrl, String timestamp) {
        this.note = note;
        this.imageUrl = imageUrl;
        this.imageCloudUrl = imageCloudUrl;
        this.timestamp = timestamp;
    }


    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }


    public String getImageCloudUrl() { return imageCloudUrl; }

    public void setImageCloudUrl(String imageCloudUrl) { this.imageCloudUrl = imageCloudUrl; }

    public String getNote() { return this.note;}

    public String getImageUrl() {
        return imageUrl;
    }

    public String getFeedbackId() { return this.feedbackId; }

    public void setFeedbackId(String feedbackId) { this.feedbackId = feedbackId; }

    public void setNote(String note) { this.note = note; }

    public String getTimestamp() { return timestamp; }

    public void setTimestamp(String timestamp) { this.timestamp = timestamp; }

}

/*
 * Data holder for one diary feedback item: a note, two image URL strings (imageUrl and
 * imageCloudUrl) and a timestamp, with an id that is set separately.
 */
package obronix.me.beta.reports.diaryReport.model;

public class Feedback {
    private String feedbackId;
    private String note;
    private String imageUrl;
    private String imageCloudUrl;
    private String timestamp;

    public Feedback(){}

    /**
     * feedbackId is left null here and is only filled in through setFeedbackId.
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

    public String getImageCloudUrl() {
        return imageCloudUrl;
    }

    public void setImageCloudUrl(String imageCloudUrl) {
        this.imageCloudUrl = imageCloudUrl;
    }

    public String getNote() {
        return note;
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

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}

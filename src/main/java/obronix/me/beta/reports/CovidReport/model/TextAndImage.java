/*
 * Holds one signature record as six plain strings behind getters and setters, with no checks or
 * conversions, so any field may be null or empty. The five-argument constructor fills everything
 * except the id, so an object built for writing carries no key of its own. The no-argument
 * constructor lets an object be created empty and filled field by field through the setters.
 */
package obronix.me.beta.reports.CovidReport.model;

/**
 * A Covid checklist signature: a note with the local image path and the uploaded image URL,
 * stored under covid_checklist_detail/<id>/Signs/<id>. The id is set after reading.
 */
public class TextAndImage {
    private String id, note, imageUrl, imageCloudUrl, timestamp, createdById;

    public TextAndImage() {
    }

    /**
     * Leaves id null; code that needs the entry's key has to call setId once the key is known.
     */
    public TextAndImage(String note, String imageUrl, String imageCloudUrl, String timestamp, String createdById) {
        this.note = note;
        this.imageUrl = imageUrl;
        this.imageCloudUrl = imageCloudUrl;
        this.timestamp = timestamp;
        this.createdById = createdById;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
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

    public String getTimestamp() {
        return timestamp;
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
}

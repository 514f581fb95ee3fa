/*
 * Holds one stored checklist answer as five String fields. The four-argument constructor leaves
 * out id, so it can be filled from the node key afterwards.
 */
package obronix.me.beta.reports.CovidReport.model;

/**
 * The stored answer of one checklist item, under covid_checklist_detail/<id>/section<N>/<position>.
 * The id is the node key (the 1-based position) and is set after reading.
 */
public class CheckFirebase {
    /**
     * The timestamp is kept as a String, so comparing two of them compares text, not numbers.
     */
    private String id, note, value, timestamp, createdById;

    public CheckFirebase() {
    }

    /**
     * Leaves id null; setId must run before getId gives a key.
     */
    public CheckFirebase(String note, String value, String timestamp, String createdById) {
        this.note = note;
        this.value = value;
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

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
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

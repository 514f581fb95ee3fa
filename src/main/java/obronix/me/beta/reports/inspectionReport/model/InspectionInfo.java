/*
 * Carries the header data of an inspection: place, date, creator name and id, a record id, and
 * both a string timestamp and an Object unixTimestamp. Unlike Feedback and Inspector, its
 * getTimestamp returns the stored string unchanged and never reads unixTimestamp, so callers
 * wanting the converted time must handle unixTimestamp themselves.
 */
package obronix.me.beta.reports.inspectionReport.model;

public class InspectionInfo {

    /**
     * infoId is set by no constructor; it stays null until setInfoId is called.
     */
    private String place, date, infoId;
    private String createdById, createdBy, timestamp;
    private Object unixTimestamp;

    public InspectionInfo() {
    }

    /**
     * Leaves unixTimestamp null; the six-argument form below differs only by setting it.
     */
    public InspectionInfo(String place, String date, String createdBy, String createdById, String timestamp) {
        this.place = place;
        this.date = date;
        this.createdBy = createdBy;
        this.createdById = createdById;
        this.timestamp = timestamp;
    }

    public InspectionInfo(String place, String date, String createdBy, String createdById, String timestamp, Object unixTimestamp) {
        this.place = place;
        this.date = date;
        this.createdBy = createdBy;
        this.createdById = createdById;
        this.timestamp = timestamp;
        this.unixTimestamp = unixTimestamp;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public String getInfoId() {
        return infoId;
    }

    public void setInfoId(String infoId) {
        this.infoId = infoId;
    }

    public String getPlace() {
        return place;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getCreatedById() {
        return createdById;
    }

    public void setCreatedById(String createdById) {
        this.createdById = createdById;
    }

    /**
     * Returns the raw string even when unixTimestamp is set.
     */
    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public Object getUnixTimestamp() {
        return unixTimestamp;
    }

    public void setUnixTimestamp(Object unixTimestamp) {
        this.unixTimestamp = unixTimestamp;
    }
}

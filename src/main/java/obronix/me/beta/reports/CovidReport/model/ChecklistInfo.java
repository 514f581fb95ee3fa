/*
 * Holds a checklist's general info as six String fields. The five-argument constructor fills every
 * field except key, which comes from the node key after reading.
 */
package obronix.me.beta.reports.CovidReport.model;

/**
 * General info of a Covid checklist (inspected by, date, place), stored under
 * covid_checklist_detail/<id>/ChecklistInfo/<key>. The key is set after reading.
 */
public class ChecklistInfo {
    /**
     * Date and timestamp are separate Strings, and nothing here keeps them in agreement.
     */
    private String key, createdBy, date, place, timestamp, createdById;

    /**
     * Leaves every field null until its setter runs.
     */
    public ChecklistInfo() {
    }

    /**
     * Arguments follow field order without key. All five are Strings, so a swapped pair still
     * compiles.
     */
    public ChecklistInfo(String createdBy, String date, String place, String timestamp, String createdById) {
        this.createdBy = createdBy;
        this.date = date;
        this.place = place;
        this.timestamp = timestamp;
        this.createdById = createdById;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getPlace() {
        return place;
    }

    public void setPlace(String place) {
        this.place = place;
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

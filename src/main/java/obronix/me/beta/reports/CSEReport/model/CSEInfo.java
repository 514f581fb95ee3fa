/*
 * Flat header of one CSE report with no lists: customer, place, date, company, start and end hour,
 * timestamp, creator id and inspector name, plus an infoId that only setInfoId assigns.
 */
package obronix.me.beta.reports.CSEReport.model;

public class CSEInfo {

    /**
     * No constructor assigns it, so it is null until setInfoId is called.
     */
    private String infoId;
    private String  customer, place, date, company, hour, endHour, timestamp, createdById, inspectorName;

    public CSEInfo() {
    }

    /**
     * Parameters arrive as customer, date, place, which is not the field order. Swapping date and
     * place at a call site still compiles but stores them in the wrong fields. inspectorName is
     * not taken here and stays null.
     */
    public CSEInfo(String customer, String date, String place, String company, String hour, String endHour, String timestamp, String createdById ) {
        this.customer = customer;
        this.place = place;
        this.date = date;
        this.company = company;
        this.hour = hour;
        this.endHour = endHour;
        this.timestamp = timestamp;
        this.createdById = createdById;
    }

    /**
     * Same as the eight-argument form but also sets inspectorName; the date-before-place order
     * applies here too.
     */
    public CSEInfo(String customer, String date, String place, String company, String hour, String endHour, String timestamp, String createdById, String inspectorName ) {
        this.customer = customer;
        this.place = place;
        this.date = date;
        this.company = company;
        this.hour = hour;
        this.endHour = endHour;
        this.timestamp = timestamp;
        this.createdById = createdById;
        this.inspectorName = inspectorName;
    }

    /**
     * Returns null when the empty or the eight-argument constructor built this object and
     * setInspectorName has not run since.
     */
    public String getInspectorName() {
        return inspectorName;
    }

    public void setInspectorName(String inspectorName) {
        this.inspectorName = inspectorName;
    }

    public String getCreatedById() {
        return createdById;
    }

    public void setCreatedById(String createdById) {
        this.createdById = createdById;
    }

    public String getInfoId() {
        return infoId;
    }

    public void setInfoId(String infoId) {
        this.infoId = infoId;
    }

    public String getCustomer() {
        return customer;
    }

    public void setCustomer(String customer) {
        this.customer = customer;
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

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getHour() {
        return hour;
    }

    public void setHour(String hour) {
        this.hour = hour;
    }

    public String getEndHour() {
        return endHour;
    }

    public void setEndHour(String endHour) {
        this.endHour = endHour;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}

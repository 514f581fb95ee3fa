/*
 * Serves two roles with one shape. As a registry entry, it carries name, role, company and cost
 * per hour through the five-argument constructor. As a presence, it also carries workedHours and
 * date, which only setters fill. Both constructors stamp the current time, and getTimestamp
 * prefers unixTimestamp converted by Util.convertUnix. Equality and hashing use id alone, so a
 * presence matches its registry worker in lists and sets even when hours, date or cost differ.
 */
package obronix.me.beta.accounting.model;

import obronix.me.beta.utils.Util;

/**
 * A worker of the accounting registry, or a worker's presence in a record with its worked hours
 * (hours plus minutes/100). Workers are identified by id alone in equals.
 */
public class Worker {
    private String id;
    private String name;
    private String role;
    private String company;
    /**
     * Stored as given, with no unit conversion in this class.
     */
    private double costPerHour;
    /**
     * Stored in the hours-plus-minutes/100 form, so 7 hours 30 minutes is 7.30, not the decimal
     * 7.5; arithmetic on it is not plain hour arithmetic.
     */
    private double workedHours;
    private String date;
    private String timestamp;
    private Object unixTimestamp;
    private String createdById;
    private String creatorName;

    public Worker() {
        timestamp = Util.getCurrentTimestamp();
    }

    /**
     * Leaves workedHours at 0 and date and id null until their setters run.
     */
    public Worker(String createdById, String name, String role, String company, double costPerHour) {
        this.createdById = createdById;
        this.name = name;
        this.role = role;
        this.company = company;
        this.costPerHour = costPerHour;
        timestamp = Util.getCurrentTimestamp();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public double getCostPerHour() {
        return costPerHour;
    }

    public void setCostPerHour(double costPerHour) {
        this.costPerHour = costPerHour;
    }

    public double getWorkedHours() {
        return workedHours;
    }

    public void setWorkedHours(double workedHours) {
        this.workedHours = workedHours;
    }

    /**
     * The day of the record the presence belongs to (dd/MM/yyyy), set when attendance is read.
     */
    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    /**
     * A non-null unixTimestamp wins over the string timestamp.
     */
    public String getTimestamp() {
        if (unixTimestamp != null) {
            return Util.convertUnix(unixTimestamp);
        }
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

    public String getCreatedById() {
        return createdById;
    }

    public void setCreatedById(String createdById) {
        this.createdById = createdById;
    }

    public String getCreatorName() {
        return creatorName;
    }

    public void setCreatorName(String creatorName) {
        this.creatorName = creatorName;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof Worker)) {
            return false;
        }
        // Only ids are compared; name, role, cost, hours and date are ignored.
        return this.id != null && this.id.equals(((Worker) obj).getId());
    }

    @Override
    public int hashCode() {
        // Hashes on id like equals does, so equal workers share a bucket, and a null id hashes to
        // 0.
        return id != null ? id.hashCode() : 0;
    }
}

package obronix.me.beta.accounting.model;

/**
 * One accounting or journal record of a project, stored under accounting_list. The name is the
 * record's day (dd/MM/yyyy) and idInspection is its database key, also used under
 * accounting_detail.
 */
public class Accounting {
    private String idInspection;
    private String name;
    private String weather;
    private String role;
    private String createdById;
    private String timestamp;

    public Accounting() {
    }

    public String getIdInspection() {
        return idInspection;
    }

    public void setIdInspection(String idInspection) {
        this.idInspection = idInspection;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getWeather() {
        return weather;
    }

    public void setWeather(String weather) {
        this.weather = weather;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getCreatedById() {
        return createdById;
    }

    public void setCreatedById(String createdById) {
        this.createdById = createdById;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}

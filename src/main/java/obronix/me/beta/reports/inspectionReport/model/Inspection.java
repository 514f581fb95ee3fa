/*
 * Plain data holder for one inspection list entry: name, creator id, role and timestamp as
 * strings, each with a getter and setter.
 */
package obronix.me.beta.reports.inspectionReport.model;

/**
 * Entry of inspection_list/<dynUid>/<projectId>/<idInspection>; the id is the node key and is set
 * after reading.
 */
public class Inspection {

    /**
     * No constructor takes it, so it is null until setIdInspection is called.
     */
    private String idInspection;
    private String name;
    private String createdById;
    private String role;
    private String timestamp;

    /**
     * The only constructor; every field starts null and is filled through the setters.
     */
    public Inspection() {
    }

    public String getIdInspection() { return idInspection; }

    public void setIdInspection(String idInspection) { this.idInspection = idInspection; }

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    public String getCreatedById() { return createdById; }

    public void setCreatedById(String createdById) { this.createdById = createdById; }

    public String getRole() { return role; }

    public void setRole(String role) { this.role = role; }

    public String getTimestamp() { return timestamp; }

    public void setTimestamp(String timestamp) { this.timestamp = timestamp; }
}

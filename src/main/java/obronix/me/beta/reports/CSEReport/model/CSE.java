/*
 * Plain holder for one CSE record: a name, the id of its creator, a role and a timestamp string,
 * plus an idCSE that no constructor fills, so it has to be set separately through setIdCSE.
 */
package obronix.me.beta.reports.CSEReport.model;

public class CSE {
    /**
     * Stays null after either constructor and is assigned only by setIdCSE.
     */
    private String idCSE;
    private String name;
    private String createdById;
    private String role;
    /**
     * Kept as a plain String; nothing in this class parses or checks its format.
     */
    private String timestamp;

    public CSE() {
    }

    public CSE(String name, String createdById, String role, String timestamp) {
        this.name = name;
        this.createdById = createdById;
        this.role = role;
        this.timestamp = timestamp;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCreatedById() {
        return createdById;
    }

    public void setCreatedById(String createdById) {
        this.createdById = createdById;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getIdCSE() {
        return idCSE;
    }

    public void setIdCSE(String idCSE) {
        this.idCSE = idCSE;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}

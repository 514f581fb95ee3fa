/*
 * Holds the six shared collaborator fields for writing. They are either set one by one after the
 * empty constructor or given together to the six-argument one.
 */
package obronix.me.beta.projectInvitation;

/**
 * What is written to project_collaborators/<projectId>/<id> for an invited collaborator: the
 * Collaborator fields without the present flag.
 */
public class CollaboratorToWrite {

    private String id;
    private String name;
    private String surname;
    private String role;
    private String company;
    /**
     * Copied as it is; nothing ties it to a fixed set of values.
     */
    private String permission;

    /**
     * Leaves every field null until its setter runs.
     */
    public CollaboratorToWrite() {
    }

    /**
     * Takes the fields in declaration order. All six are Strings, so a swapped pair still compiles
     * and must be caught at the call site.
     */
    public CollaboratorToWrite(String id, String name, String surname, String role, String company, String permission) {
        this.id = id;
        this.name = name;
        this.surname = surname;
        this.role = role;
        this.company = company;
        this.permission = permission;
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

    public String getSurname() {
        return surname;
    }

    public void setSurname(String surname) {
        this.surname = surname;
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

    public String getPermission() {
        return permission;
    }

    public void setPermission(String permission) {
        this.permission = permission;
    }
}

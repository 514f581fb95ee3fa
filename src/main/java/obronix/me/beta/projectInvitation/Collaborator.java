/*
 * Holds one collaborator as mutable fields that are filled only through setters, since the only
 * constructor takes no arguments. present is the one field that CollaboratorToWrite lacks.
 */
package obronix.me.beta.projectInvitation;

/**
 * A user of the admin's workspace that can be invited to a project (workspaces/<adminId>/<id>,
 * project_collaborators/<projectId>/<id>); present tells whether the user is in the project.
 */
public class Collaborator {

    private String id;
    private String name;
    private String surname;
    private String role;
    private String company;
    /**
     * Kept as free text; this class does not check its value.
     */
    private String permission;
    /**
     * False until setPresent is called, so a collaborator counts as outside the project by
     * default.
     */
    private boolean present;

    /**
     * Leaves every string null; callers set each field they need.
     */
    public Collaborator() {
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

    public boolean isPresent() {
        return present;
    }

    public void setPresent(boolean present) {
        this.present = present;
    }
}

/*
 * Serializable data holder for a project member. The no-argument constructor, getters and setters
 * serve the database mapping. The five-argument constructor sets everything but idMember, which is
 * set afterwards from the node key.
 */
package obronix.me.beta.data.source.model;

import java.io.Serializable;

/**
 * A member of a project (project_member/<projectId>/<memberId>): name, surname, role, whether the
 * invitation is still pending, and profile image. The member id is the node key.
 */
public class ProjectMember implements Serializable {

    /**
     * Null until setIdMember runs, because the five-argument constructor does not take it.
     */
    private String idMember;
    private String name;
    private String surname;
    private String role;
    /**
     * Exposed through isPending and setPending, and stays false when the stored node lacks it.
     */
    private boolean pending;
    /**
     * A URL string only; nothing here loads the image.
     */
    private String imageUrl;

    public ProjectMember() {
    }

    public ProjectMember(String name, String surname, String role, boolean pending, String imageUrl) {
        this.name = name;
        this.surname = surname;
        this.role = role;
        this.pending = pending;
        this.imageUrl = imageUrl;
    }

    public String getIdMember() {
        return idMember;
    }

    public void setIdMember(String idMember) {
        this.idMember = idMember;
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

    public boolean isPending() {
        return pending;
    }

    public void setPending(boolean pending) {
        this.pending = pending;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}

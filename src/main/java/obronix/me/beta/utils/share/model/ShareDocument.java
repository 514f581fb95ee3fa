package obronix.me.beta.utils.share.model;

import java.io.Serializable;

/**
 * A report to share with the project members: its id, name, creator and role, and its type (the
 * list node it lives in, e.g. inspection_list, journal_list).
 */
public class ShareDocument implements Serializable {

    private String id;
    private String name;
    private String createdById;
    private String role;
    private String type;

    public ShareDocument() {
    }

    public ShareDocument(String id, String name, String createdById, String role, String type) {
        this.id = id;
        this.name = name;
        this.createdById = createdById;
        this.role = role;
        this.type = type;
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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}

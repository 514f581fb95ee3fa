/*
 * Serializable data holder for an address-book contact. The no-argument constructor and the
 * setters let the database layer map a node onto it. The five-argument constructor fills every
 * field except id, which is set afterwards from the node key.
 */
package obronix.me.beta.contacts.model;

import java.io.Serializable;

/**
 * An address book contact (contacts/<adminId>/<id>): full name, e-mail, phone, company and role.
 * The id is the node key.
 */
public class Contact implements Serializable {

    /**
     * Not taken by the five-argument constructor, so it stays null until setId receives the node
     * key.
     */
    private String id;
    private String fullName;
    private String email;
    private String phone;
    private String company;
    private String role;

    public Contact() {
    }

    public Contact(String fullName, String email, String phone, String company, String role) {
        this.fullName = fullName;
        this.email = email;
        this.phone = phone;
        this.company = company;
        this.role = role;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }
}

/*
 * Stores a person's details, with identity based on the database id alone. Two contacts with the
 * same id are equal and hash alike even if their name, e-mail or phone differ, so lists and hash
 * sets of contacts match by key.
 */
package obronix.me.beta.task.model;

/**
 * A person tasks can be assigned to, from contacts/<admin>. The id is its database key.
 */
public class Contact {

    private String id;
    private String fullName;
    private String email;
    private String phone;
    private String company;
    private Object unixTimestamp;

    public Contact() {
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

    public Object getUnixTimestamp() {
        return unixTimestamp;
    }

    public void setUnixTimestamp(Object unixTimestamp) {
        this.unixTimestamp = unixTimestamp;
    }

    /**
     * Same contact when the ids match.
     */
    @Override
    public boolean equals(Object obj) {
        // The other contact's fields other than id are ignored. When this contact's id is null the
        // result is false for every argument.
        return obj instanceof Contact && id != null && id.equals(((Contact) obj).getId());
    }

    @Override
    public int hashCode() {
        // Hashes only the id, which matches equals. A null id hashes to 0.
        return id == null ? 0 : id.hashCode();
    }
}

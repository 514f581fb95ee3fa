/*
 * Plain data holder for a journal entry: its name, the creator's id, a role and a timestamp, all
 * strings, plus an id that only the setter fills, because the four-argument constructor leaves it
 * null.
 */
package obronix.me.beta.reports.dailyReport.model;

public class Journal {

    private String idDiary;
    private String name;
    private String createdById;
    private String role;
    private String timestamp;

    public Journal() {
    }

    public Journal(String name, String createdById, String role, String timestamp) {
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

    /**
     * The id is stored in idDiary but is read and written through the journal-named accessors.
     */
    public String getJournalId() { return this.idDiary; }

    public void setJournalId(String idDiary) { this.idDiary = idDiary; }

    public String getTimestamp() { return timestamp; }

    public void setTimestamp(String timestamp) { this.timestamp = timestamp; }

}

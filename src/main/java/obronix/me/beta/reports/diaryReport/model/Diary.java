/*
 * Plain data holder for one diary entry, keeping its name, creator id, role and timestamp as
 * strings, with an id that is filled in separately.
 */
package obronix.me.beta.reports.diaryReport.model;

public class Diary {
    private String idDiary;
    private String name;
    private String createdById;
    private String role;
    private String timestamp;

    public Diary(){}

    /**
     * The id is not set here and stays null until setDiaryId is called.
     */
    public Diary(String name, String createdById, String role, String timestamp) {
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
     * Under JavaBeans naming, these accessors expose the idDiary field as a property called
     * diaryId, not idDiary.
     */
    public String getDiaryId() {
        return idDiary;
    }

    public void setDiaryId(String idDiary) {
        this.idDiary = idDiary;
    }


    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}

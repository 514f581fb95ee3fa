/*
 * Models one attendance as a serializable bean and can write itself out as a plain map. Instances
 * come either from the empty constructor followed by setters, or from the full constructor taking
 * every field in declaration order. getMap copies each field into a fresh map, with location
 * nested as its own map. Because equals and hashCode use only id, two objects for the same
 * document compare equal even if their other fields differ, so an updated copy replaces the old
 * one in sets and maps.
 */
package obronix.me.beta.attendences.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * One attendance of an employee on a project, stored as a Firestore document keyed by id under
 * attendances/<adminId>/listaPresenze. date is the unix time of the day; unixTs the save time.
 * Identity rests on id alone.
 */
public class Attendance implements Serializable {

    private String name;
    private String surname;
    private String cf;
    /**
     * Kept as a long; getMap stores it boxed as a Long.
     */
    private long date;
    private String notes;
    private String idCreator;
    private String nameCreator;
    private String surnameCreator;
    /**
     * Untyped, so it is copied as is into the map, whatever value type it holds.
     */
    private Object unixTs;
    private String id;
    private String idEmployee;
    private String projectId;
    private String projectName;
    private int statusEmployee;
    private CustomLocation location;

    public Attendance() {
    }

    /**
     * Argument order matches field declaration order, and each argument is stored unchanged.
     */
    public Attendance(String name, String surname, String cf, long date, String notes, String idCreator, String nameCreator, String surnameCreator, Object unixTs, String id, String idEmployee, String projectId, String projectName, int statusEmployee, CustomLocation location) {
        this.name = name;
        this.surname = surname;
        this.cf = cf;
        this.date = date;
        this.notes = notes;
        this.idCreator = idCreator;
        this.nameCreator = nameCreator;
        this.surnameCreator = surnameCreator;
        this.unixTs = unixTs;
        this.id = id;
        this.idEmployee = idEmployee;
        this.projectId = projectId;
        this.projectName = projectName;
        this.statusEmployee = statusEmployee;
        this.location = location;
    }

    /**
     * The document's fields, under the names of the getters so that toObject reads them back.
     */
    public Map<String, Object> getMap() {
        // A new map is built on every call, so callers can change it without touching this object.
        Map<String, Object> map = new HashMap<>();
        map.put("name", name);
        map.put("surname", surname);
        map.put("cf", cf);
        map.put("date", date);
        map.put("notes", notes);
        map.put("idCreator", idCreator);
        map.put("nameCreator", nameCreator);
        map.put("surnameCreator", surnameCreator);
        map.put("unixTs", unixTs);
        map.put("id", id);
        map.put("idEmployee", idEmployee);
        map.put("projectId", projectId);
        map.put("projectName", projectName);
        map.put("statusEmployee", statusEmployee);
        // The location is nested as its own map, and an absent location is written as null, not
        // left out.
        map.put("location", location != null ? location.getMap() : null);
        return map;
    }

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    public String getSurname() { return surname; }

    public void setSurname(String surname) { this.surname = surname; }

    public String getCf() { return cf; }

    public void setCf(String cf) { this.cf = cf; }

    public long getDate() { return date; }

    public void setDate(long date) { this.date = date; }

    public String getNotes() { return notes; }

    public void setNotes(String notes) { this.notes = notes; }

    public String getIdCreator() { return idCreator; }

    public void setIdCreator(String idCreator) { this.idCreator = idCreator; }

    public String getNameCreator() { return nameCreator; }

    public void setNameCreator(String nameCreator) { this.nameCreator = nameCreator; }

    public String getSurnameCreator() { return surnameCreator; }

    public void setSurnameCreator(String surnameCreator) { this.surnameCreator = surnameCreator; }

    public Object getUnixTs() { return unixTs; }

    public void setUnixTs(Object unixTs) { this.unixTs = unixTs; }

    public String getId() { return id; }

    public void setId(String id) { this.id = id; }

    public String getIdEmployee() { return idEmployee; }

    public void setIdEmployee(String idEmployee) { this.idEmployee = idEmployee; }

    public String getProjectId() { return projectId; }

    public void setProjectId(String projectId) { this.projectId = projectId; }

    public String getProjectName() { return projectName; }

    public void setProjectName(String projectName) { this.projectName = projectName; }

    public int getStatusEmployee() { return statusEmployee; }

    public void setStatusEmployee(int statusEmployee) { this.statusEmployee = statusEmployee; }

    public CustomLocation getLocation() { return location; }

    public void setLocation(CustomLocation location) { this.location = location; }

    @Override
    public boolean equals(Object o) {
        // The identity check comes first, so an instance equals itself even when id is null.
        if (this == o) return true;
        if (!(o instanceof Attendance)) return false;
        // Otherwise a match needs a non-null id, so two different attendances with null ids are
        // never equal.
        return id != null && id.equals(((Attendance) o).id);
    }

    @Override
    public int hashCode() {
        // Consistent with equals: equal ids hash alike, and a null id hashes to 0.
        return id != null ? id.hashCode() : 0;
    }
}

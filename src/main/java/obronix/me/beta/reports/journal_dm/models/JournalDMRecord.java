/*
 * Represents one journal day with its name, weather, creator, role and time. The static comparator
 * orders records newest first by the date Util.getDateFromString reads from each name. equals and
 * hashCode treat records with the same id in any letter case as one, so hash-based collections
 * keep a single record per id. getTimestamp uses unixTimestamp only.
 */
package obronix.me.beta.reports.journal_dm.models;

import obronix.me.beta.utils.Util;

import java.util.Comparator;
import java.util.Date;

public class JournalDMRecord  {
    private String id;
    private String name;
    private String weather;
    private String createdById;
    private String role;
    private String timestamp;
    private Object unixTimestamp;

    public JournalDMRecord() {
    }

    /**
     * Leaves id, creator, role and both timestamps null; getTimestamp then returns an empty
     * string.
     */
    public JournalDMRecord(String name, String weather) {
        this.name = name;
        this.weather = weather;
    }

    public JournalDMRecord(String name, String createdById, String role, String timestamp, String weather) {
        this.name = name;
        this.createdById = createdById;
        this.role = role;
        this.timestamp = timestamp;
        this.weather = weather;
    }

    public JournalDMRecord(String name, String createdById, String role, String timestamp, String weather, Object unixTimestamp) {
        this.name = name;
        this.createdById = createdById;
        this.role = role;
        this.timestamp = timestamp;
        this.weather = weather;
        this.unixTimestamp = unixTimestamp;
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

    /**
     * Returns an empty string when unixTimestamp is null, otherwise what Util.convertUnix makes of
     * it; the timestamp string is stored but not read here.
     */
    public String getTimestamp() {
        if (unixTimestamp != null)
            return Util.convertUnix(unixTimestamp);
        else
            return "";
    }
    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getWeather() {
        return weather;
    }

    public void setWeather(String weather) {
        this.weather = weather;
    }

    public Object getUnixTimestamp() {
        return unixTimestamp;
    }

    public void setUnixTimestamp(Object unixTimestamp) {
        this.unixTimestamp = unixTimestamp;
    }

    /**
     * Parses each name as a date and compares the second against the first, which reverses natural
     * order: a record whose name holds a later date sorts ahead of one with an earlier date. Every
     * name being sorted must be one Util.getDateFromString can read.
     */
    public static Comparator<JournalDMRecord> JournalDMRecordByDate = new Comparator<JournalDMRecord>() {
        public int compare(JournalDMRecord overallDMRecord1, JournalDMRecord overallDMRecord2) {
            Date date1 = Util.getDateFromString(overallDMRecord1.getName());
            Date date2 = Util.getDateFromString(overallDMRecord2.getName());
            return date2.compareTo(date1);
        }
    };

    @Override
    public boolean equals(Object obj) {
        if(obj == this) {
            return true;
        }

        if(!(obj instanceof JournalDMRecord)) {
            return false;
        }
        // Compares ids without regard to case, so records with ids "ab12" and "AB12" are equal.
        return ((JournalDMRecord)obj).getId().equalsIgnoreCase(id);
    }

    /**
     * Derived from the id ignoring case, consistent with equals.
     */
    @Override
    public int hashCode() {
        // Records without an id all hash to 0.
        if (id == null) {
            return 0;
        }
        int h = 0;
        for (int i = 0; i < id.length(); i++) {
            // Folding each char up and then down matches how equalsIgnoreCase compares chars, so
            // ids that are equal under equals hash alike. For "Ab", h is 97, then 31*97+98 = 3105,
            // the same as for "aB".
            h = 31 * h + Character.toLowerCase(Character.toUpperCase(id.charAt(i)));
        }
        return h;
    }
}

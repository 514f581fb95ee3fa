/*
 * Records a person present in a journal entry by name and role, with an id, creator and time, and
 * implements RegistryDMContract. The constructors set progressively more fields. unixTimestamp is
 * set only by the widest constructor or its setter, and getTimestamp shows nothing while it is
 * null. Two presences with the same id, whatever its letter case, are equal and hash alike, so a
 * HashSet keeps only one of them.
 */
package obronix.me.beta.reports.journal_dm.models;

import obronix.me.beta.reports.journal_dm.registry.RegistryDMContract;
import obronix.me.beta.utils.Util;

public class JournalPresence implements RegistryDMContract{
    private String name;
    private String role;
    private String id;
    private String timestamp;
    private String createdById;
    private String creatorName;
    private Object unixTimestamp;


    public JournalPresence() {
    }

    public JournalPresence(String name, String role) {
        this.name = name;
        this.role = role;
    }

    /**
     * Stores the timestamp string, which getTimestamp never reads, so the shown time stays empty.
     */
    public JournalPresence(String name, String role, String id, String timestamp, String createdById, String creatorName) {
        this.name = name;
        this.role = role;
        this.id = id;
        this.timestamp = timestamp;
        this.createdById = createdById;
        this.creatorName = creatorName;
    }

    public JournalPresence(String name, String role, String id, String timestamp, String createdById, String creatorName, Object unixTimestamp) {
        this.name = name;
        this.role = role;
        this.id = id;
        this.timestamp = timestamp;
        this.createdById = createdById;
        this.creatorName = creatorName;
        this.unixTimestamp = unixTimestamp;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Passes unixTimestamp to Util.convertUnix, or returns an empty string when it is null.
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

    public String getCreatedById() {
        return createdById;
    }

    public void setCreatedById(String createdById) {
        this.createdById = createdById;
    }

    public String getCreatorName() {
        return creatorName;
    }

    public void setCreatorName(String creatorName) {
        this.creatorName = creatorName;
    }

    public Object getUnixTimestamp() {
        return unixTimestamp;
    }

    public void setUnixTimestamp(Object unixTimestamp) {
        this.unixTimestamp = unixTimestamp;
    }

    @Override
    public boolean equals(Object obj) {
        if(obj == this) {
            return true;
        }
        if(!(obj instanceof JournalPresence)) {
            return false;
        }
        // Name and role play no part; only ids are compared, ignoring case.
        return ((JournalPresence)obj).getId().equalsIgnoreCase(id);
    }

    /**
     * Derived from the id ignoring case, consistent with equals.
     */
    @Override
    public int hashCode() {
        // Presences with no id share hash 0.
        if (id == null) {
            return 0;
        }
        int h = 0;
        for (int i = 0; i < id.length(); i++) {
            // Folds each char as equalsIgnoreCase does, which keeps hashCode consistent with
            // equals: "Ab" and "aB" both give 31*97+98 = 3105.
            h = 31 * h + Character.toLowerCase(Character.toUpperCase(id.charAt(i)));
        }
        return h;
    }
}

/*
 * Describes one inspector on a report with name, role, creator id and name, an id, a lock flag and
 * two timestamps. The four-argument constructor fills unixTimestamp with Firebase
 * ServerValue.TIMESTAMP, while the five-argument forms either take an explicit value or leave it
 * null. getTimestamp prefers unixTimestamp, formatted by Util.convertUnix, over the stored string.
 */
package obronix.me.beta.reports.inspectionReport.model;

import obronix.me.beta.utils.Util;

import com.google.firebase.database.ServerValue;

public class Inspector {

    private String name, role;
    private String createdById, inspectorId;
    private String timestamp, creatorName;
    private boolean lock;
    /**
     * Object so it can hold either the ServerValue.TIMESTAMP placeholder map or a value read back
     * from the database.
     */
    private Object unixTimestamp;

    public void setLock(boolean lock) {
        this.lock = false;
    }

    public Inspector() {
    }

    public Inspector(String name, String role, String timestamp, String createdById) {
        this.name = name;
        this.role = role;
        this.timestamp = timestamp;
        this.createdById = createdById;
        this.lock = false;
        // ServerValue.TIMESTAMP is a placeholder that the Firebase Realtime Database replaces with
        // the server's time in milliseconds when the object is written.
        unixTimestamp = ServerValue.TIMESTAMP;
    }

    public Inspector(String name, String role, String timestamp, String createdById, Object unixTimestamp) {
        this.name = name;
        this.role = role;
        this.timestamp = timestamp;
        this.createdById = createdById;
        this.lock = false;
        this.unixTimestamp = unixTimestamp;
    }

    /**
     * Leaves unixTimestamp null, so getTimestamp returns the timestamp string given here.
     */
    public Inspector(String name, String role, String timestamp, String createdById,  String creatorName) {
        this.name = name;
        this.role = role;
        this.timestamp = timestamp;
        this.createdById = createdById;
        this.creatorName = creatorName;
        this.lock = false;
    }

    public Object getUnixTimestamp() {
        return unixTimestamp;
    }

    public void setUnixTimestamp(Object unixTimestamp) {
        this.unixTimestamp = unixTimestamp;
    }

    public String getCreatorName() {
        return creatorName;
    }

    public void setCreatorName(String creatorName) {
        this.creatorName = creatorName;
    }

    public String getCreatedById() {
        return createdById;
    }

    public void setCreatedById(String createdById) {
        this.createdById = createdById;
    }

    public String getName() {
        return name;
    }

    public String getRole() {
        return role;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getInspectorId() {
        return inspectorId;
    }

    public void setInspectorId(String inspectorId) {
        this.inspectorId = inspectorId;
    }

    public boolean isLock() {
        return false;
    }

    public String getTimestamp() {
        // Same rule as Feedback.getTimestamp: a non-null unixTimestamp wins, and the string is
        // only the fallback.
        return unixTimestamp != null ? Util.convertUnix(unixTimestamp) : timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}

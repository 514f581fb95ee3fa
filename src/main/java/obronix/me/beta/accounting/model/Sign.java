/*
 * Holds one signature's metadata, and each constructor stamps the current time through
 * Util.getCurrentTimestamp. The image has two locations, url and cloudUrl, and both are kept as
 * given, with no checks. getTimestamp prefers unixTimestamp converted by Util.convertUnix over the
 * string stamp. id, creatorName and unixTimestamp are set only through setters.
 */
package obronix.me.beta.accounting.model;

import obronix.me.beta.utils.Util;

/**
 * A signature of a record: signer name and role, with the signature image (local path, url, before upload, cloud URL after).
 */
public class Sign {
    private String id;
    private String name;
    private String role;
    private String url;
    private String cloudUrl;
    private String createdById;
    private String creatorName;
    private String timestamp;
    /**
     * Untyped so that any stored value type fits; Util.convertUnix decides how it is read.
     */
    private Object unixTimestamp;

    public Sign() {
        // The empty constructor still records the current time, so a signature built field by
        // field has a timestamp before any setter runs.
        timestamp = Util.getCurrentTimestamp();
    }

    public Sign(String createdById, String name, String role, String url, String cloudUrl) {
        this.createdById = createdById;
        this.name = name;
        this.role = role;
        this.url = url;
        this.cloudUrl = cloudUrl;
        timestamp = Util.getCurrentTimestamp();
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

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCloudUrl() {
        return cloudUrl;
    }

    public void setCloudUrl(String cloudUrl) {
        this.cloudUrl = cloudUrl;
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

    /**
     * A non-null unixTimestamp wins over the string timestamp.
     */
    public String getTimestamp() {
        if (unixTimestamp != null) {
            return Util.convertUnix(unixTimestamp);
        }
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        // Has no visible effect on getTimestamp while unixTimestamp is non-null.
        this.timestamp = timestamp;
    }

    public Object getUnixTimestamp() {
        return unixTimestamp;
    }

    public void setUnixTimestamp(Object unixTimestamp) {
        this.unixTimestamp = unixTimestamp;
    }
}

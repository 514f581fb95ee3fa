/*
 * Describes one attachment stored at cloudUrl, with its id and who created it and when. The
 * constructors fill progressively more fields, and only the widest sets unixTimestamp. Because
 * getTimestamp returns an empty string whenever unixTimestamp is null, objects built with the
 * narrower constructors show no time until setUnixTimestamp is called.
 */
package obronix.me.beta.reports.journal_dm.models;

import obronix.me.beta.utils.Util;

public class JournalAttachment {
    private String id;
    private String cloudUrl;
    private String timestamp;
    private String createdById;
    private String creatorName;
    /**
     * Package-visible; this is the only field getTimestamp reads.
     */
    Object unixTimestamp;

    public JournalAttachment() {
    }

    public JournalAttachment(String id, String cloudUrl) {
        this.id = id;
        this.cloudUrl = cloudUrl;
    }

    /**
     * Stores timestamp but not unixTimestamp, so getTimestamp still yields an empty string for an
     * object made this way.
     */
    public JournalAttachment(String id, String cloudUrl, String timestamp, String createdById, String creatorName) {
        this.id = id;
        this.cloudUrl = cloudUrl;
        this.timestamp = timestamp;
        this.createdById = createdById;
        this.creatorName = creatorName;
    }


    public JournalAttachment(String id, String cloudUrl, String timestamp, String createdById, String creatorName, Object unixTimestamp) {
        this.id = id;
        this.cloudUrl = cloudUrl;
        this.timestamp = timestamp;
        this.createdById = createdById;
        this.creatorName = creatorName;
        this.unixTimestamp = unixTimestamp;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCloudUrl() {
        return cloudUrl;
    }

    public void setCloudUrl(String cloudUrl) {
        this.cloudUrl = cloudUrl;
    }

    /**
     * Converts unixTimestamp through Util.convertUnix; the timestamp field set by constructors or
     * setTimestamp is never returned.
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
}

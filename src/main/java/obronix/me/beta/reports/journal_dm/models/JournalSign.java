/*
 * Describes one signature in a journal entry: a description, where the image lives (cloudUrl and
 * localPath), its creator and its time. The three constructors fill different subsets. The one
 * taking unixTimestamp leaves the creator fields null, and the other two leave unixTimestamp null,
 * so getTimestamp returns an empty string for them. Unlike the other journal items, it has no
 * timestamp string and no equals or hashCode, so two signs with the same id remain distinct
 * objects in collections.
 */
package obronix.me.beta.reports.journal_dm.models;

import obronix.me.beta.utils.Util;

public class JournalSign {
    private String description;
    private String id;
    private String cloudUrl;
    /**
     * Set only by the two wider constructors or by setLocalPath; the narrowest constructor leaves
     * it null.
     */
    private String localPath;
    private Object unixTimestamp;
    private String createdById;
    private String creatorName;


    public JournalSign() {
    }

    public JournalSign(String description, String id, String cloudUrl, String createdById, String creatorName) {
        this.description = description;
        this.id = id;
        this.cloudUrl = cloudUrl;
        this.createdById = createdById;
        this.creatorName = creatorName;
    }

    public JournalSign(String description, String id, String cloudUrl, String localPath, String createdById, String creatorName) {
        this.description = description;
        this.id = id;
        this.cloudUrl = cloudUrl;
        this.localPath = localPath;
        this.createdById = createdById;
        this.creatorName = creatorName;
    }

    /**
     * Leaves createdById and creatorName null.
     */
    public JournalSign(String description, String id, String cloudUrl, String localPath, Object unixTimestamp) {
        this.description = description;
        this.id = id;
        this.cloudUrl = cloudUrl;
        this.localPath = localPath;
        this.unixTimestamp = unixTimestamp;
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

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Object getUnixTimestamp() {
        return unixTimestamp;
    }

    public void setUnixTimestamp(Object unixTimestamp) {
        this.unixTimestamp = unixTimestamp;
    }

    /**
     * Converts unixTimestamp through Util.convertUnix; with no unixTimestamp it yields an empty
     * string.
     */
    public String getTimestamp() {
        if (unixTimestamp != null)
            return Util.convertUnix(unixTimestamp);
        else
            return "";
    }

    public String getCloudUrl() {
        return cloudUrl;
    }

    public void setCloudUrl(String cloudUrl) {
        this.cloudUrl = cloudUrl;
    }
}

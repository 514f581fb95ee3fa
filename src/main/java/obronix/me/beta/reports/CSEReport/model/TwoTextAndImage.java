/*
 * Combines the two-text pair of TextAndText with an imageUrl and an imageCloudUrl; CSEDetail keeps
 * these in its foundThat list. Creator id and name, an id and two timestamp sources sit alongside,
 * and getTimestamp chooses between those sources the same way the other entry classes here do.
 */
package obronix.me.beta.reports.CSEReport.model;

import obronix.me.beta.utils.Util;

public class TwoTextAndImage {
    private String id;
    /**
     * Set only through setUnixTimestamp. When non-null it overrides the timestamp string in
     * getTimestamp, which hands it to Util.convertUnix as is.
     */
    private Object unixTimestamp;
    private String firstText, secondText, secondTextBackup, imageUrl, imageCloudUrl, timestamp, createdById, creatorName;

    public TwoTextAndImage() {
    }

    /**
     * Sets everything except id and unixTimestamp, which stay null, so getTimestamp returns the
     * timestamp argument until setUnixTimestamp runs.
     */
    public TwoTextAndImage(String firstText, String secondText, String secondTextBackup, String imageUrl, String imageCloudUrl, String timestamp, String createdById, String creatorName) {
        this.firstText = firstText;
        this.secondText = secondText;
        this.secondTextBackup = secondTextBackup;
        this.imageUrl = imageUrl;
        this.imageCloudUrl = imageCloudUrl;
        this.timestamp = timestamp;
        this.createdById = createdById;
        this.creatorName = creatorName;
    }

    /**
     * Same as the eight-argument form but creatorName is also left null.
     */
    public TwoTextAndImage(String firstText, String secondText, String secondTextBackup, String imageUrl, String imageCloudUrl, String timestamp, String createdById) {
        this.firstText = firstText;
        this.secondText = secondText;
        this.secondTextBackup = secondTextBackup;
        this.imageUrl = imageUrl;
        this.imageCloudUrl = imageCloudUrl;
        this.timestamp = timestamp;
        this.createdById = createdById;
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

    public String getFirstText() {
        return firstText;
    }

    public void setFirstText(String firstText) {
        this.firstText = firstText;
    }

    public String getSecondText() {
        return secondText;
    }

    public void setSecondText(String secondText) {
        this.secondText = secondText;
    }

    public String getSecondTextBackup() {
        return secondTextBackup;
    }

    public void setSecondTextBackup(String secondTextBackup) {
        this.secondTextBackup = secondTextBackup;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImageCloudUrl() {
        return imageCloudUrl;
    }

    public void setImageCloudUrl(String imageCloudUrl) {
        this.imageCloudUrl = imageCloudUrl;
    }

    /**
     * Null unless setId has been called, since no constructor takes an id.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Example: timestamp "x" with unixTimestamp null gives "x". With unixTimestamp set, the string
     * field is skipped entirely, so setTimestamp alone changes nothing returned here.
     */
    public String getTimestamp() {
        if (unixTimestamp != null)
            return Util.convertUnix(unixTimestamp);
        else
            return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}

/*
 * Pairs a firstText with a secondText, alongside a secondTextBackup, creator id and name, an id
 * and two timestamp sources; CSEDetail keeps five lists of these. getTimestamp returns the
 * Util.convertUnix result for unixTimestamp when that is non-null, and the plain timestamp string
 * otherwise.
 */
package obronix.me.beta.reports.CSEReport.model;

import obronix.me.beta.utils.Util;

public class TextAndText {
    private String firstText, secondText, secondTextBackup, timestamp, createdById, creatorName, id;
    /**
     * Typed Object and handed to Util.convertUnix unchanged; only the eight-argument constructor
     * and setUnixTimestamp assign it.
     */
    private Object unixTimestamp;

    public TextAndText() {
    }
    /**
     * Leaves id and unixTimestamp null, so getTimestamp returns the timestamp argument.
     */
    public TextAndText(String firstText, String secondText, String secondTextBackup, String timestamp, String createdById, String creatorName) {
        this.firstText = firstText;
        this.secondText = secondText;
        this.secondTextBackup = secondTextBackup;
        this.timestamp = timestamp;
        this.createdById = createdById;
        this.creatorName = creatorName;
    }

    /**
     * Like the six-argument form but without creatorName, which stays null.
     */
    public TextAndText(String firstText, String secondText, String secondTextBackup, String timestamp, String createdById) {
        this.firstText = firstText;
        this.secondText = secondText;
        this.secondTextBackup = secondTextBackup;
        this.timestamp = timestamp;
        this.createdById = createdById;
    }


    /**
     * Only constructor that sets id and unixTimestamp; here id comes before timestamp. A non-null
     * unixTimestamp makes getTimestamp ignore the timestamp argument.
     */
    public TextAndText(String firstText, String secondText, String secondTextBackup, String id, String timestamp, String createdById, String creatorName, Object unixTimestamp) {
        this.firstText = firstText;
        this.secondText = secondText;
        this.secondTextBackup = secondTextBackup;
        this.id = id;
        this.timestamp = timestamp;
        this.createdById = createdById;
        this.creatorName = creatorName;
        this.unixTimestamp = unixTimestamp;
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

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Worked case: built with timestamp "x" and a null unixTimestamp, this returns "x". After
     * setUnixTimestamp receives a non-null value, it returns the converted value instead, and
     * setTimestamp has no visible effect until unixTimestamp is null again.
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

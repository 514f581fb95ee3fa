/*
 * Holds one worker group's description, head count, hours and timestamp as strings with getters
 * and setters. Nothing is parsed or checked, so a total such as num times hours needs the caller
 * to convert both values first. idWorker is left out of the full constructor and is assigned once
 * the entry's key is known.
 */
package obronix.me.beta.reports.dailyReport.model;

/**
 * One group of workers of a journal (journal_detail/<journalId>/Workers/<idWorker>): what they
 * did, how many they were and for how many hours.
 */
public class Worker {

    /**
     * Null until setIdWorker is called.
     */
    private String idWorker;
    private String description;
    private String num;
    private String hours;
    private String timestamp;

    public Worker() {
    }

    public Worker(String description, String num, String hours, String timestamp) {
        this.description = description;
        this.num = num;
        this.hours = hours;
        this.timestamp = timestamp;
    }

    public String getIdWorker() { return idWorker; }

    public void setIdWorker(String idWorker) { this.idWorker = idWorker; }

    public String getDescription() { return description; }

    public void setDescription(String description) { this.description = description; }

    public String getNum() { return num; }

    public void setNum(String num) { this.num = num; }

    public String getHours() { return hours; }

    public void setHours(String hours) { this.hours = hours; }

    public String getTimestamp() { return timestamp; }

    public void setTimestamp(String timestamp) { this.timestamp = timestamp; }
}

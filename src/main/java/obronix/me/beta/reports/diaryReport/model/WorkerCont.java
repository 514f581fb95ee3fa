package obronix.me.beta.reports.diaryReport.model;

/**
 * One group of workers of a diary (description, number of workers, hours), stored under
 * diary_detail/<diary id>/Workers/<worker id>. The worker id is the node key, set after reading.
 */
public class WorkerCont {
    private String idWorker;
    private String description;
    private String num;
    private String hours;
    private String timestamp;

    public WorkerCont(){}

    public WorkerCont(String description, String num, String hours, String timestamp) {
        this.description = description;
        this.num = num;
        this.hours = hours;
        this.timestamp = timestamp;
    }

    public String getIdWorker() {
        return idWorker;
    }

    public void setIdWorker(String idWorker) {
        this.idWorker = idWorker;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public String getHours() {
        return hours;
    }

    public void setHours(String hours) {
        this.hours = hours;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}

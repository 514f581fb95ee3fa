package obronix.me.beta.splash.model;

/**
 * An app open from a push notification or a dynamic link: the project or device id, the date and
 * the notification or link name.
 */
public class PushAccess {

    private String projectId;
    private String date;
    private String notification;

    public PushAccess() {
    }

    public PushAccess(String projectId, String date, String notification) {
        this.projectId = projectId;
        this.date = date;
        this.notification = notification;
    }

    public String getProjectId() {
        return projectId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getNotification() {
        return notification;
    }

    public void setNotification(String notification) {
        this.notification = notification;
    }
}

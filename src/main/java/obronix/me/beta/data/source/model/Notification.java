/*
 * Plain data holder for a notification record. The no-argument constructor, getters and setters
 * serve the database mapping, and a second constructor sets all six fields. There is no id field,
 * so the record's key stays with whoever wrote or read it.
 */
package obronix.me.beta.data.source.model;

/**
 * A push notification record (notification/<key>) from a sender to a receiver, with title, body,
 * type (Costants.NOTIFICATION_*) and the project it refers to.
 */
public class Notification {

    /**
     * Sender and receiver are plain ids; no user record is loaded here.
     */
    private String senderId;
    private String receiverId;
    private String title;
    private String body;
    /**
     * A free string; nothing here checks it against any Costants value.
     */
    private String type;
    private String projectID;

    public Notification() {
    }

    public Notification(String senderId, String receiverId, String title, String body, String type, String projectID) {
        this.senderId = senderId;
        this.receiverId = receiverId;
        this.title = title;
        this.body = body;
        this.type = type;
        this.projectID = projectID;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public String getReceiverId() {
        return receiverId;
    }

    public void setReceiverId(String receiverId) {
        this.receiverId = receiverId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getProjectID() {
        return projectID;
    }

    public void setProjectID(String projectID) {
        this.projectID = projectID;
    }
}

/*
 * Carries one updates-feed entry as plain mutable fields with no logic. It is either built empty
 * and filled through the setters, or built whole by the fifteen-argument constructor. Nothing
 * checks the fields against each other, so the ids, names and url agree only as far as the code
 * that fills them keeps them in step.
 */
package obronix.me.beta.documents.showDocuments.model;

/**
 * An entry of the admin's updates feed (updates_list/<adminId>/<id>): who added which file, in
 * which project and folder, with the news flag, the server timestamp and the file's cloud url.
 */
public class NotificationObject {

    /**
     * Stays null after the empty constructor until setId is called.
     */
    private String id;
    private String userId;
    private String projectId;
    private String type;
    private String contentId;
    private String projectName;
    private String folderName;
    private String fileName;
    private String mimeType;
    private String folderType;
    /**
     * False by default after the empty constructor, so an entry counts as having no news until it
     * is set.
     */
    private boolean hasNews;
    /**
     * Held as Object rather than a number, so readers must check its runtime type before using it
     * as a time.
     */
    private Object timestamp;
    private String name;
    private String surname;
    private String url;

    public NotificationObject() {
    }

    /**
     * Arguments are assigned in the order the fields are declared. The first ten are adjacent
     * Strings, so swapping two of them still compiles, and call sites must keep this order.
     */
    public NotificationObject(String id, String userId, String projectId, String type, String contentId,
                              String projectName, String folderName, String fileName, String mimeType,
                              String folderType, boolean hasNews, Object timestamp, String name,
                              String surname, String url) {
        this.id = id;
        this.userId = userId;
        this.projectId = projectId;
        this.type = type;
        this.contentId = contentId;
        this.projectName = projectName;
        this.folderName = folderName;
        this.fileName = fileName;
        this.mimeType = mimeType;
        this.folderType = folderType;
        this.hasNews = hasNews;
        this.timestamp = timestamp;
        this.name = name;
        this.surname = surname;
        this.url = url;
    }

    public String getId() {
        return id;
    }
    public void setId(String id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }
    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getProjectId() {
        return projectId;
    }
    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public String getType() {
        return type;
    }
    public void setType(String type) {
        this.type = type;
    }

    public String getContentId() {
        return contentId;
    }
    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public String getProjectName() {
        return projectName;
    }
    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public String getFolderName() {
        return folderName;
    }
    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public String getFileName() {
        return fileName;
    }
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getMimeType() {
        return mimeType;
    }
    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getFolderType() {
        return folderType;
    }
    public void setFolderType(String folderType) {
        this.folderType = folderType;
    }

    /**
     * Together with setHasNews, this is-prefixed getter makes the JavaBeans property hasNews.
     */
    public boolean isHasNews() {
        return hasNews;
    }
    public void setHasNews(boolean hasNews) {
        this.hasNews = hasNews;
    }

    /**
     * Returns the stored object itself, whatever its runtime type.
     */
    public Object getTimestamp() {
        return timestamp;
    }
    public void setTimestamp(Object timestamp) {
        this.timestamp = timestamp;
    }

    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }

    public String getSurname() {
        return surname;
    }
    public void setSurname(String surname) {
        this.surname = surname;
    }

    public String getUrl() {
        return url;
    }
    public void setUrl(String url) {
        this.url = url;
    }
}

/*
 * Holds one dialog entry for the chat lists: the receiver's id and name, the latest message, an
 * image URL, a timestamp kept as text and a flag for unread news. The seven-argument constructor
 * fills every field except communicationID, which stays null until setCommunicationID is called.
 * The no-argument constructor leaves every field at its default: null strings and a false news
 * flag.
 */
package obronix.me.beta.chat.dialog.model;

public class ListChatModel {

    private String communicationID;
    private String lastMessage;
    private String imageUrl;
    /**
     * Kept as an unparsed string; nothing in this class checks or converts its format.
     */
    private String timeStamp;
    private String userName;
    private String userSurname;
    private String receiverUserId;
    /**
     * The adapters read this flag to show the row's news marker and, in the smartphone list, to
     * hide its arrow.
     */
    private boolean hasNews;

    public ListChatModel(){
    }

    //constructor
    public ListChatModel(String receiverUserId, String userName, String userSurname, String lastMessage,
                         String imageUrl, String timeStamp, boolean hasNews) {
        this.receiverUserId = receiverUserId;
        this.userName = userName;
        this.userSurname = userSurname;
        this.lastMessage = lastMessage;
        this.imageUrl = imageUrl;
        this.timeStamp = timeStamp;
        this.hasNews = hasNews;
    }

    public boolean isHasNews() {
        return hasNews;
    }

    public void setHasNews(boolean hasNews) {
        this.hasNews = hasNews;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public String getCommunicationID() {
        return communicationID;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserSurname() {
        return userSurname;
    }

    public void setUserSurname(String userSurname) {
        this.userSurname = userSurname;
    }

    public String getReceiverUserId() {
        return receiverUserId;
    }

    public void setReceiverUserId(String receiverUserId) {
        this.receiverUserId = receiverUserId;
    }

    public void setLastMessage(String lastMessage) {
        this.lastMessage = lastMessage;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public void setCommunicationID(String communicationID) {
        this.communicationID = communicationID;
    }
}

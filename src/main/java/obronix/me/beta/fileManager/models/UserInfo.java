package obronix.me.beta.fileManager.models;

/**
 * A registered user as returned by the getUsersInfosFromIDs cloud function: the user id and the
 * email. Gson fills it from the JSON fields userID and email.
 */
public class UserInfo {

    private String userID;
    private String email;

    public UserInfo(String userID, String email) {
        this.userID = userID;
        this.email = email;
    }

    public String getUserID() {
        return userID;
    }

    public String getEmail() {
        return email;
    }
}

package obronix.me.beta.login.model;

/**
 * An access of a device that has not logged in or signed up yet
 * (signup_accesses/<date>/<deviceId>/<key>): app version, date and device id.
 */
public class UnauthenticatedAccess {

    private String version;
    private String date;
    private String id;

    public UnauthenticatedAccess() {
    }

    public UnauthenticatedAccess(String version, String date, String id) {
        this.version = version;
        this.date = date;
        this.id = id;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}

package obronix.me.beta.splash.model;

/**
 * The privacy acceptance of a device (gdpr_check/<date>/<deviceId>/<key>): app version, date
 * and language, device id and the deep link the app was opened with.
 */
public class GDPRInfo {

    private String appVersion;
    private String date;
    private String id;
    private String deepLink;

    public GDPRInfo() {
    }

    public GDPRInfo(String appVersion, String date, String id, String deepLink) {
        this.appVersion = appVersion;
        this.date = date;
        this.id = id;
        this.deepLink = deepLink;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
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

    public String getDeepLink() {
        return deepLink;
    }

    public void setDeepLink(String deepLink) {
        this.deepLink = deepLink;
    }
}

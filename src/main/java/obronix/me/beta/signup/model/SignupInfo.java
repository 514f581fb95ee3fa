/*
 * Plain data holder for one sign-up record: eight String fields, each with a getter and setter,
 * with no checks or conversion.
 */
package obronix.me.beta.signup.model;

/**
 * The details of a new sign-up (signup_info/<date>/<userId>): date, full name, e-mail, user id,
 * operating system, device id, language and country.
 */
public class SignupInfo {

    /**
     * Kept as text; nothing here fixes its format, so callers decide how the date is written.
     */
    private String date;
    private String fullName;
    private String email;
    private String id;
    private String os;
    private String deviceId;
    private String language;
    private String country;

    /**
     * Leaves all fields null, to be filled through the setters.
     */
    public SignupInfo() {
    }

    /**
     * All eight arguments are Strings, so the compiler cannot catch a swap; pass them in the order
     * date, fullName, email, id, os, deviceId, language, country, as the assignments below use
     * them.
     */
    public SignupInfo(String date, String fullName, String email, String id, String os, String deviceId, String language, String country) {
        this.date = date;
        this.fullName = fullName;
        this.email = email;
        this.id = id;
        this.os = os;
        this.deviceId = deviceId;
        this.language = language;
        this.country = country;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getOs() {
        return os;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }
}

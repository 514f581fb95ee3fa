/*
 * A plain data holder for a young-offer request. Its no-argument constructor and per-field getters
 * and setters let a bean-style mapper create it empty and fill it by property name. The timestamp
 * is a String like the other fields, so its format is whatever the caller passes.
 */
package obronix.me.beta.utils.introPopup;

/**
 * A request for the young offer (_analytics/young_offer): full name, e-mail, timestamp and source.
 */
public class YoungOfferObject {

    private String fullName;
    private String email;
    private String timestamp;
    private String source;

    public YoungOfferObject() {
    }

    public YoungOfferObject(String fullName, String email, String timestamp, String source) {
        this.fullName = fullName;
        this.email = email;
        this.timestamp = timestamp;
        this.source = source;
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

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }
}

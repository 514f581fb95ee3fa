/*
 * Data holder for a user record, mapped from the database through its no-argument constructor and
 * its getter and setter pairs. The twelve-argument constructor delegates to the ten-argument one
 * and then adds provider and leadDate, so neither constructor sets id, which callers set from the
 * node key. ChecklistFormInteractor reads id, name and surname to sign attachments, and id to find
 * the letterhead and build Storage paths.
 */
package obronix.me.beta.data.source.model;

/**
 * A user record of the users table (users/<id>): name, contacts, profile image, FCM token,
 * language, platform and sign-up provider. The id is the node key.
 */
public class User {

    /**
     * Null after either constructor; paths such as letterhead_Info/<id> need it set first.
     */
    private String id;
    private String name;
    private String surname;
    private String email;
    private String password;
    private String phoneNumber;
    private String company;
    private String urlImage;
    private String firebaseToken;
    private String language;
    private String operativeSystem;
    private String provider;
    /**
     * A string; no date format is checked here.
     */
    private String leadDate;

    public User() {
    }

    /**
     * Leaves provider and leadDate null.
     */
    public User(String name, String surname, String email, String password, String phoneNumber, String company, String urlImage, String firebaseToken, String language, String operativeSystem) {
        this.name = name;
        this.surname = surname;
        this.email = email;
        this.password = password;
        this.phoneNumber = phoneNumber;
        this.company = company;
        this.urlImage = urlImage;
        this.firebaseToken = firebaseToken;
        this.language = language;
        this.operativeSystem = operativeSystem;
    }

    public User(String name, String surname, String email, String password, String phoneNumber, String company, String urlImage, String firebaseToken, String language, String operativeSystem, String provider, String leadDate) {
        // Chaining through this(...) keeps the ten shared assignments in one place, so provider
        // and leadDate are the only additions.
        this(name, surname, email, password, phoneNumber, company, urlImage, firebaseToken, language, operativeSystem);
        this.provider = provider;
        this.leadDate = leadDate;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getUrlImage() {
        return urlImage;
    }

    public void setUrlImage(String urlImage) {
        this.urlImage = urlImage;
    }

    public String getFirebaseToken() {
        return firebaseToken;
    }

    public void setFirebaseToken(String firebaseToken) {
        this.firebaseToken = firebaseToken;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getOperativeSystem() {
        return operativeSystem;
    }

    public void setOperativeSystem(String operativeSystem) {
        this.operativeSystem = operativeSystem;
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public String getLeadDate() {
        return leadDate;
    }

    public void setLeadDate(String leadDate) {
        this.leadDate = leadDate;
    }
}

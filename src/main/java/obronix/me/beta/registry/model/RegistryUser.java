/*
 * Plain data holder for a registry entry: an id, two text fields and a timestamp, all strings,
 * each with a getter and a setter.
 */
package obronix.me.beta.registry.model;

public class RegistryUser {
    private String registryUserId;
    private String firstText;
    private String secondText;
    private String timestamp;

    /**
     * Leaves every field null.
     */
    public RegistryUser() {
    }


    /**
     * The id is not set here and stays null until setRegistryUserId is called.
     */
    public RegistryUser(String firstText, String secondText, String timestamp) {
        this.firstText = firstText;
        this.secondText = secondText;
        this.timestamp = timestamp;
    }

    public String getFirstText() {
        return firstText;
    }

    public void setFirstText(String firstText) {
        this.firstText = firstText;
    }

    public String getSecondText() {
        return secondText;
    }

    public void setSecondText(String secondText) {
        this.secondText = secondText;
    }

    public String getRegistryUserId() {
        return registryUserId;
    }

    public void setRegistryUserId(String registryUserId) {
        this.registryUserId = registryUserId;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}

package obronix.me.beta.splash.model;

/**
 * A log record of an access or action (accesses/<userId>/<key>, end_trial/...): a description
 * (version and platform), the action with its date, the user's full name, a device or version
 * detail and the device model.
 */
public class Access {

    private String description;
    private String action;
    private String fullName;
    private String detail;
    private String model;

    public Access() {
    }

    public Access(String description, String action, String fullName, String detail, String model) {
        this.description = description;
        this.action = action;
        this.fullName = fullName;
        this.detail = detail;
        this.model = model;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }
}

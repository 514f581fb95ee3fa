/*
 * Holds one activation request as five strings: name, version, timestamp, device id and device
 * type. There are no setters, so in code the values are fixed by the five-argument constructor.
 * The empty constructor leaves every field null.
 */
package obronix.me.beta.accounting.BlockedAccountingScreen;

/**
 * A request to activate the accounting module, written under accounting_requests.
 */
public class RequestAccountingModel {
    private String name;
    private String version;
    private String timestamp;
    private String deviceId;
    private String deviceType;

    public RequestAccountingModel() {
    }

    public RequestAccountingModel(String name, String version, String timestamp, String deviceId, String deviceType) {
        this.name = name;
        this.version = version;
        this.timestamp = timestamp;
        this.deviceId = deviceId;
        this.deviceType = deviceType;
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceType() {
        return deviceType;
    }
}

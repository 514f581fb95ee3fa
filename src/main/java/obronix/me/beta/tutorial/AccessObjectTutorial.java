/*
 * Plain holder of four strings (timestap, step, download date and email), with a getter and setter
 * for each and no checks on any value.
 */
package obronix.me.beta.tutorial;

public class AccessObjectTutorial {

    private String timestap;
    private String step;
    private String downloadDate;
    private String email;

    /**
     * Email is not a constructor argument, so getEmail returns null until setEmail is called.
     */
    public AccessObjectTutorial(String timestap, String step, String downloadDate) {
        this.timestap = timestap;
        this.step = step;
        this.downloadDate = downloadDate;
    }

    public String getTimestap() {
        return timestap;
    }

    public void setTimestap(String timestap) {
        this.timestap = timestap;
    }

    public String getStep() {
        return step;
    }

    public void setStep(String step) {
        this.step = step;
    }

    public String getDownloadDate() {
        return downloadDate;
    }

    public void setDownloadDate(String downloadDate) {
        this.downloadDate = downloadDate;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}

/*
 * Carries a journal's header values (place, date, weather, company, dl, security and a timestamp)
 * as plain strings with getters and setters and no validation, so neither the date nor the
 * timestamp is parsed or checked here. infoId is not part of the full constructor and is filled
 * separately once the entry's key is known. The empty constructor allows an object to be created
 * first and filled field by field.
 */
package obronix.me.beta.reports.dailyReport.model;

/**
 * General data of a journal, kept under journal_detail/<journalId>/JournalInfo/<infoId>.
 */
public class JournalInfo {

    /**
     * Key of this entry. It stays null until setInfoId is called, because neither constructor sets
     * it, so an object that was only built, not read back, has no id.
     */
    private String infoId;
    private String place;
    private String date;
    private String weather;
    private String company;
    private String dl;
    private String security;
    private String timestamp;

    public JournalInfo() {
    }

    public JournalInfo(String place, String date, String weather, String company, String dl, String security, String timestamp) {
        this.place = place;
        this.date = date;
        this.weather = weather;
        this.company = company;
        this.dl = dl;
        this.security = security;
        this.timestamp = timestamp;
    }

    public String getInfoId() { return infoId; }

    public void setInfoId(String infoId) { this.infoId = infoId; }

    public String getPlace() { return place; }

    public void setPlace(String place) { this.place = place; }

    public String getDate() { return date; }

    public void setDate(String date) { this.date = date; }

    public String getWeather() { return weather; }

    public void setWeather(String weather) { this.weather = weather; }

    public String getCompany() { return company; }

    public void setCompany(String company) { this.company = company; }

    public String getDl() { return dl; }

    public void setDl(String dl) { this.dl = dl; }

    public String getSecurity() { return security; }

    public void setSecurity(String security) { this.security = security; }

    public String getTimestamp() { return timestamp; }

    public void setTimestamp(String timestamp) { this.timestamp = timestamp; }
}

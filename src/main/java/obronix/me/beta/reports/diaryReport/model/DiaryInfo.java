/*
 * Plain data holder for a diary header: every field is a String with a matching getter and setter,
 * and nothing is checked or converted, so a date or timestamp keeps whatever text it was given.
 */
package obronix.me.beta.reports.diaryReport.model;

/**
 * Header of a diary (place, date, weather, company), stored under
 * diary_detail/<diary id>/DiaryInfo/<info id>. The info id is the node key, set after reading.
 */
public class DiaryInfo {
    /**
     * Not taken by the full constructor, so it stays null until setInfoId is called with the node
     * key.
     */
    private String infoId;
    private String place;
    private String date;
    private String weather;
    private String company;
    private String timestamp;

    /**
     * Leaves every field null, to be filled through the setters.
     */
    public DiaryInfo(){}

    /**
     * All arguments are Strings in the order place, date, weather, company, timestamp, so the
     * compiler cannot catch two of them swapped.
     */
    public DiaryInfo(String place, String date, String weather, String company, String timestamp) {
        this.place = place;
        this.date = date;
        this.weather = weather;
        this.company = company;
        this.timestamp = timestamp;
    }

    public String getInfoId() {
        return infoId;
    }

    public void setInfoId(String infoId) {
        this.infoId = infoId;
    }

    public String getPlace() {
        return place;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getWeather() {
        return weather;
    }

    public void setWeather(String weather) {
        this.weather = weather;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}

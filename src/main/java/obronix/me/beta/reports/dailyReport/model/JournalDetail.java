/*
 * Plain container for the contents of one journal: text fields for place, date, weather, company,
 * dl and security, and lists of measures, workers, annotation feedback and sign feedback. It only
 * stores and returns values. The getters hand out the live lists, so a caller that adds to a
 * returned list changes this object.
 */
package obronix.me.beta.reports.dailyReport.model;

import java.util.ArrayList;

public class JournalDetail {

    private String place;
    private String date;
    private String weather;
    private String company;
    private String dl;
    private String security;
    private ArrayList<Measure> measures;
    private ArrayList<Worker> workers;
    private ArrayList<Feedback> annotation;
    private ArrayList<Feedback> signs;

    /**
     * Starts every text field as an empty string and every list as a new empty list, so a
     * default-built detail can be read and appended to without null checks.
     */
    public JournalDetail() {

        this.place = "";
        this.date = "";
        this.weather = "";
        this.company = "";
        this.dl = "";
        this.security = "";
        this.measures = new ArrayList<Measure>();
        this.workers = new ArrayList<Worker>();
        this.annotation = new ArrayList<Feedback>();
        this.signs = new ArrayList<Feedback>();

    }

    /**
     * Stores the given lists by reference and does not replace null arguments, so unlike the
     * no-argument constructor this one can leave fields null.
     */
    public JournalDetail(String place, String date, String weather, String company, String dl, String security, ArrayList<Measure> measures, ArrayList<Worker> workers, ArrayList<Feedback> annotation, ArrayList<Feedback> observations, ArrayList<Feedback> signs) {
        this.place = place;
        this.date = date;
        this.weather = weather;
        this.company = company;
        this.dl = dl;
        this.security = security;
        this.workers = workers;
        this.annotation = annotation;
        this.measures = measures;
        this.signs = signs;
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

    public String getDl() {
        return dl;
    }

    public void setDl(String dl) {
        this.dl = dl;
    }

    public String getSecurity() {
        return security;
    }

    public void setSecurity(String security) {
        this.security = security;
    }

    public ArrayList<Measure> getMeasures() {
        return measures;
    }

    /**
     * Replaces the list reference, so later changes to the old list no longer show here.
     */
    public void setMeasures(ArrayList<Measure> measures) {
        this.measures = measures;
    }

    public ArrayList<Worker> getWorkers() {
        return workers;
    }

    public void setWorkers(ArrayList<Worker> workers) {
        this.workers = workers;
    }

    public ArrayList<Feedback> getAnnotation() {
        return annotation;
    }

    public void setAnnotation(ArrayList<Feedback> annotation) {
        this.annotation = annotation;
    }

    public ArrayList<Feedback> getSigns() {
        return signs;
    }

    public void setSigns(ArrayList<Feedback> signs) {
        this.signs = signs;
    }
}

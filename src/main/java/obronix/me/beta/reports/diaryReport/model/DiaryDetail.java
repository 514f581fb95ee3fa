/*
 * Holds the detail of one diary entry: place, date, weather and company text, plus lists of worker
 * entries, measures and three separate groups of Feedback items (annotation, observation and
 * signs). The no-arg constructor leaves every field non-null. The full constructor and the setters
 * store whatever references they are given.
 */
package obronix.me.beta.reports.diaryReport.model;

import java.util.ArrayList;

public class DiaryDetail {

    private String place;
    private String date;
    private String weather;
    private String company;
    private ArrayList<WorkerCont> workerConts;
    private ArrayList<Measure> measures;
    private ArrayList<Feedback> annotation;
    private ArrayList<Feedback> observation;
    private ArrayList<Feedback> signs;

    /**
     * Strings start as empty text and lists start as new empty lists, so a default-built instance
     * can be read or appended to without null checks.
     */
    public DiaryDetail() {
        this.place = "";
        this.date = "";
        this.weather = "";
        this.company = "";
        workerConts = new ArrayList<>();
        measures = new ArrayList<>();
        this.annotation = new ArrayList<>();
        this.observation = new ArrayList<>();
        this.signs = new ArrayList<>();
    }

    /**
     * The argument order differs from the field order: measures comes before workerConts here, so
     * positional callers must pass them that way. The lists are stored as given, not copied, and
     * null arguments stay null.
     */
    public DiaryDetail(String place, String date, String weather, String company, ArrayList<Measure> measures, ArrayList<WorkerCont> workerConts, ArrayList<Feedback> annotation, ArrayList<Feedback> observation, ArrayList<Feedback> signs) {
        this.place = place;
        this.date = date;
        this.weather = weather;
        this.company = company;
        this.workerConts = workerConts;
        this.annotation = annotation;
        this.observation = observation;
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

    /**
     * Returns the stored list itself, so changes the caller makes to it show up in this object.
     */
    public ArrayList<Measure> getMeasures() {
        return measures;
    }

    public void setMeasures(ArrayList<Measure> measures) {
        this.measures = measures;
    }

    public ArrayList<WorkerCont> getWorkerConts() {
        return workerConts;
    }

    public void setWorkerConts(ArrayList<WorkerCont> workerConts) {
        this.workerConts = workerConts;
    }

    /**
     * annotation, observation and signs all hold the same Feedback type and are told apart only by
     * the field they sit in.
     */
    public ArrayList<Feedback> getAnnotation() {
        return annotation;
    }

    public void setAnnotation(ArrayList<Feedback> annotation) {
        this.annotation = annotation;
    }

    public ArrayList<Feedback> getObservation() {
        return observation;
    }

    public void setObservation(ArrayList<Feedback> observation) {
        this.observation = observation;
    }

    public ArrayList<Feedback> getSigns() {
        return signs;
    }

    public void setSigns(ArrayList<Feedback> signs) {
        this.signs = signs;
    }
}

/*
 * Gathers what one CSE report holds: header strings, five lists of paired texts, signatures as
 * text-with-image entries, findings as two-text-with-image entries and attached Document entries.
 * The no-argument constructor starts each field as an empty string or empty list. The full
 * constructor stores whatever references it is handed, null included. Getters return the stored
 * lists themselves, so adding to a returned list changes this object, and setters swap a whole
 * list rather than merging into it.
 */
package obronix.me.beta.reports.CSEReport.model;

import obronix.me.beta.documents.showDocuments.model.Document;

import java.util.ArrayList;

public class CSEDetail {
    private String place, date, customer, company, hour, endHour, inspectorName;
    /**
     * All five lists share the TextAndText shape, so which section an entry belongs to is decided
     * only by the list it sits in.
     */
    private ArrayList<TextAndText> presents,customerPresents, delegates, productions, observations;
    private ArrayList<TextAndImage> signs;
    private ArrayList<TwoTextAndImage> foundThat;
    private ArrayList<Document> pdfAttached;
    /**
     * Empty strings and empty lists rather than nulls, so code reading a freshly built instance
     * can iterate or call size() without null checks.
     */
    public CSEDetail() {
        this.place = "";
        this.date = "";
        this.customer = "";
        this.company = "";
        this.hour = "";
        this.endHour = "";
        this.inspectorName = "";
        this.presents = new ArrayList<>();
        this.customerPresents = new ArrayList<>();
        this.delegates = new ArrayList<>();
        this.productions = new ArrayList<>();
        this.observations = new ArrayList<>();
        this.signs = new ArrayList<>();
        this.foundThat = new ArrayList<>();
        this.pdfAttached = new ArrayList<>();
    }

    /**
     * Assigns each argument directly, with no copying and no null checks. A list passed in stays
     * shared with the caller, and a null argument makes that getter return null. Watch the order:
     * inspectorName is the seventh parameter, right after endHour, and signs comes before
     * foundThat.
     */
    public CSEDetail(String place, String date, String customer, String company, String hour, String endHour, String inspectorName, ArrayList<TextAndText> presents, ArrayList<TextAndText> customerPresents, ArrayList<TextAndText> delegates, ArrayList<TextAndText> productions, ArrayList<TextAndText> observations, ArrayList<TextAndImage> signs, ArrayList<TwoTextAndImage> foundThat, ArrayList<Document> pdfAttached) {
        this.place = place;
        this.inspectorName = inspectorName;
        this.date = date;
        this.customer = customer;
        this.company = company;
        this.hour = hour;
        this.endHour = endHour;
        this.presents = presents;
        this.customerPresents = customerPresents;
        this.delegates = delegates;
        this.productions = productions;
        this.observations = observations;
        this.foundThat = foundThat;
        this.signs = signs;
        this.pdfAttached = pdfAttached;

    }



    public String getInspectorName() {
        return inspectorName;
    }

    public void setInspectorName(String inspectorName) {
        this.inspectorName = inspectorName;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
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

    public String getCustomer() {
        return customer;
    }

    public void setCustomer(String customer) {
        this.customer = customer;
    }

    public String getHour() {
        return hour;
    }

    public void setHour(String hour) {
        this.hour = hour;
    }

    public String getEndHour() {
        return endHour;
    }

    public void setEndHour(String endHour) {
        this.endHour = endHour;
    }

    public ArrayList<TextAndText> getPresents() {
        return presents;
    }

    /**
     * Replaces the reference outright; the previous list is dropped from this object, and the new
     * one stays linked to whoever passed it.
     */
    public void setPresents(ArrayList<TextAndText> presents) {
        this.presents = presents;
    }

    public ArrayList<TextAndText> getCustomerPresents() {
        return customerPresents;
    }

    public void setCustomerPresents(ArrayList<TextAndText> customerPresents) {
        this.customerPresents = customerPresents;
    }

    public ArrayList<TextAndText> getDelegates() {
        return delegates;
    }

    public void setDelegates(ArrayList<TextAndText> delegates) {
        this.delegates = delegates;
    }

    public ArrayList<TextAndText> getProductions() {
        return productions;
    }

    public void setProductions(ArrayList<TextAndText> productions) {
        this.productions = productions;
    }

    public ArrayList<TextAndText> getObservations() {
        return observations;
    }

    public void setObservations(ArrayList<TextAndText> observations) {
        this.observations = observations;
    }

    public ArrayList<TextAndImage> getSigns() {
        return signs;
    }

    public void setSigns(ArrayList<TextAndImage> signs) {
        this.signs = signs;
    }

    public ArrayList<TwoTextAndImage> getFoundThat() {
        return foundThat;
    }

    public void setFoundThat(ArrayList<TwoTextAndImage> foundThat) {
        this.foundThat = foundThat;
    }

    /**
     * Holds Document entries from the documents package rather than a type from this model
     * package.
     */
    public ArrayList<Document> getPdfAttached() {
        return pdfAttached;
    }

    /**
     * Same sharing rule as the other list setters: the caller's list becomes this object's list.
     */
    public void setPdfAttached(ArrayList<Document> pdfAttached) {
        this.pdfAttached = pdfAttached;
    }
}

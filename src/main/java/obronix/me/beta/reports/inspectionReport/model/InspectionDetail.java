/*
 * Groups what belongs to one inspection: place, date, who inspected, the inspector list, four
 * Feedback lists named foundThat, comments, attachments and signs, and attached Document entries.
 * The no-argument constructor starts strings as empty strings and lists as new empty lists, so
 * callers can add items without null checks. The full constructor stores the given lists by
 * reference, so later changes made through either the caller's list or a getter are seen by both.
 */
package obronix.me.beta.reports.inspectionReport.model;

import obronix.me.beta.documents.showDocuments.model.Document;

import java.util.ArrayList;

public class InspectionDetail {

    private String place, date, inspectedBy, createdById;
    private ArrayList<Inspector> inspectors;
    /**
     * All four lists hold the same Feedback type; the list an item sits in is the only thing that
     * tells a finding, a comment, an attachment or a sign apart.
     */
    private ArrayList<Feedback> foundThat, comments, attachments, signs;
    private ArrayList<Document>  pdfAttached;

    /**
     * Right after this constructor, getPlace, getDate, getInspectedBy and every list getter return
     * non-null values.
     */
    public InspectionDetail() {
        this.place = "";
        this.date = "";
        this.inspectedBy = "";
        this.inspectors = new ArrayList<>();
        this.foundThat = new ArrayList<>();
        this.comments = new ArrayList<>();
        this.attachments = new ArrayList<>();
        this.signs = new ArrayList<>();
        this.createdById = createdById;
        this.pdfAttached = new ArrayList<>();
    }

    /**
     * inspectedBy comes before place and date in the parameters, which differs from the field
     * order, so positional callers must keep that order; a null list passed here is stored as
     * null.
     */
    public InspectionDetail(String inspectedBy, String place,String date, ArrayList<Inspector> inspectors, ArrayList<Feedback> foundThat,
                            ArrayList<Feedback> comments, ArrayList<Feedback> attachments, ArrayList<Feedback> signs,
                            ArrayList<Document> pdfAttached, String createdById) {

        this.place = place;
        this.date = date;
        this.inspectedBy = inspectedBy;
        this.inspectors = inspectors;
        this.foundThat = foundThat;
        this.comments = comments;
        this.attachments = attachments;
        this.signs = signs;
        this.createdById = createdById;
        this.pdfAttached = pdfAttached;
    }


    public String getCreatedById() {
        return createdById;
    }

    public void setCreatedById(String createdById) {
        this.createdById = createdById;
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

    public String getInspectedBy() {
        return inspectedBy;
    }

    public void setInspectedBy(String inspectedBy) {
        this.inspectedBy = inspectedBy;
    }

    /**
     * Returns the live list, not a copy; adding to it changes this object.
     */
    public ArrayList<Inspector> getInspectors() {
        return inspectors;
    }

    public void setInspectors(ArrayList<Inspector> inspectors) {
        this.inspectors = inspectors;
    }

    /**
     * Same rule as the other list getters: the returned list is the one held here.
     */
    public ArrayList<Feedback> getFoundThat() {
        return foundThat;
    }

    public void setFoundThat(ArrayList<Feedback> foundThat) {
        this.foundThat = foundThat;
    }

    public ArrayList<Feedback> getComments() {
        return comments;
    }

    public void setComments(ArrayList<Feedback> comments) {
        this.comments = comments;
    }

    public ArrayList<Feedback> getAttachments() {
        return attachments;
    }

    public void setAttachments(ArrayList<Feedback> attachments) {
        this.attachments = attachments;
    }

    public ArrayList<Feedback> getSigns() {
        return signs;
    }

    public void setSigns(ArrayList<Feedback> signs) {
        this.signs = signs;
    }

    public ArrayList<Document> getPdfAttached() {
        return pdfAttached;
    }

    public void setPdfAttached(ArrayList<Document> pdfAttached) {
        this.pdfAttached = pdfAttached;
    }

}

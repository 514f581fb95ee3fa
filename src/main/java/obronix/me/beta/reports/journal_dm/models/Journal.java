/*
 * Holds one journal entry as keyed sections (presence, subcontractors, tasks, attachments,
 * equipment, signs, observations and attached documents) plus an id and creator details. The
 * constructor gives every section an empty TreeMap. A fresh Journal therefore iterates each
 * section in sorted key order, and its getters return an empty map rather than null until a setter
 * replaces it. Getters hand out the live map, so entries a caller adds through them land directly
 * in this object. The displayed time comes from unixTimestamp alone, not from the timestamp
 * string.
 */
package obronix.me.beta.reports.journal_dm.models;

import obronix.me.beta.documents.showDocuments.model.Document;
import obronix.me.beta.utils.Util;

import java.util.Map;
import java.util.TreeMap;

public class Journal {

    private Map<String, JournalPresence> presence;
    private Map<String, JournalSubcontractor> subcontractor;
    private Map<String, JournalTask> tasks;
    private String id;
    private String timestamp;
    /**
     * Package-visible and typed Object, so any value can be stored and passed to Util.convertUnix;
     * null means getTimestamp shows no time.
     */
    Object unixTimestamp;
    private String createdById;
    private String creatorName;
    private Map<String, JournalAttachment> attachments;
    private Map<String, JournalEquipment> equipment;
    private Map<String, JournalSign> signs;
    private Map<String, JournalObservation> observations;

    private Map<String, Document> pdfAttached;

    /**
     * Every map starts empty here; a setter given null replaces the map, and the matching getter
     * then returns null.
     */
    public Journal() {
        presence = new TreeMap<>();
        subcontractor = new TreeMap<>();
        tasks = new TreeMap<>();
         attachments = new TreeMap<>();
         equipment = new TreeMap<>();
         signs = new TreeMap<>();
         observations = new TreeMap<>();

         pdfAttached = new TreeMap<>();
    }

    public Map<String, JournalSign> getSigns() {
        return signs;
    }

    public void setSigns(Map<String, JournalSign> signs) {
        this.signs = signs;
    }

    public Map<String, JournalAttachment> getAttachments() {
        return attachments;
    }

    public void setAttachments(Map<String, JournalAttachment> attachments) {
        this.attachments = attachments;
    }

    public Map<String, JournalObservation> getObservations() {
        return observations;
    }

    public void setObservations(Map<String, JournalObservation> observations) {
        this.observations = observations;
    }

    public Map<String, JournalEquipment> getEquipment() {
        return equipment;
    }

    public void setEquipment(Map<String, JournalEquipment> equipment) {
        this.equipment = equipment;
    }

    /**
     * Returns the text Util.convertUnix builds from unixTimestamp, or an empty string when that is
     * null; the string stored by setTimestamp is not consulted.
     */
    public String getTimestamp() {
        if (unixTimestamp != null)
            return Util.convertUnix(unixTimestamp);
        else
            return "";
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getCreatedById() {
        return createdById;
    }

    public void setCreatedById(String createdById) {
        this.createdById = createdById;
    }

    public String getCreatorName() {
        return creatorName;
    }

    public void setCreatorName(String creatorName) {
        this.creatorName = creatorName;
    }

    public Map<String, JournalPresence> getPresence() {
        return presence;
    }

    public void setPresence(Map<String, JournalPresence> presence) {
        this.presence = presence;
    }

    public Map<String, JournalSubcontractor> getSubcontractor() {
        return subcontractor;
    }

    public void setSubcontractor(Map<String, JournalSubcontractor> subcontractor) {
        this.subcontractor = subcontractor;
    }

    public Map<String, JournalTask> getTasks() {
        return tasks;
    }

    public void setTasks(Map<String, JournalTask> tasks) {
        this.tasks = tasks;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Object getUnixTimestamp() {
        return unixTimestamp;
    }

    public void setUnixTimestamp(Object unixTimestamp) {
        this.unixTimestamp = unixTimestamp;
    }

    /**
     * Keyed by String like the other sections; only the map made by the constructor is known to be
     * sorted, since a setter can install any Map implementation.
     */
    public Map<String, Document> getPdfAttached() {
        return pdfAttached;
    }

    public void setPdfAttached(Map<String, Document> pdfAttached) {
        this.pdfAttached = pdfAttached;
    }
}

/*
 * Gathers what is needed to print one journal day: a date string, the JournalDMRecord for that day
 * and keyed maps for presence, subcontractors, tasks, observations, equipment, attached documents
 * and signs. An instance initializer gives each map an empty TreeMap, so these getters never
 * return null unless a setter installs null. Unlike Journal, it has no attachments map and no id
 * or creator fields. The getters return the live maps, so filling a map through its getter updates
 * this object.
 */
package obronix.me.beta.reports.journal_dm.models;

import obronix.me.beta.documents.showDocuments.model.Document;

import java.util.Map;
import java.util.TreeMap;

public class JournalPrintObject {

    /**
     * A plain string; nothing here ties it to journalDay or checks its format.
     */
    private String date;
    /**
     * May stay null; no default record is created.
     */
    private JournalDMRecord journalDay;
    private Map<String, JournalPresence> presence;
    private Map<String, JournalSubcontractor> subcontractor;
    private Map<String, JournalTask> tasks;

    private Map<String, JournalObservation> observations;
    private Map<String, JournalEquipment> equipment;
    private Map<String, Document> pdfAttached;
    private Map<String, JournalSign> signs;

    {
        // This instance initializer runs for every constructor, so the maps exist even though no
        // constructor is declared.
        presence = new TreeMap<>();
        subcontractor = new TreeMap<>();
        tasks = new TreeMap<>();
        observations = new TreeMap<>();
        equipment = new TreeMap<>();
        pdfAttached = new TreeMap<>();
        signs = new TreeMap<>();
    }
    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public JournalDMRecord getJournalDay() {
        return journalDay;
    }

    public void setJournalDay(JournalDMRecord journalDay) {
        this.journalDay = journalDay;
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

    public Map<String, JournalSign> getSigns() {
        return signs;
    }

    public void setSigns(Map<String, JournalSign> signs) {
        this.signs = signs;
    }

    /**
     * Holds Document objects keyed by String, the same type Journal uses for its pdfAttached map.
     */
    public Map<String, Document> getPdfAttached() {
        return pdfAttached;
    }

    public void setPdfAttached(Map<String, Document> pdfAttached) {
        this.pdfAttached = pdfAttached;
    }
}

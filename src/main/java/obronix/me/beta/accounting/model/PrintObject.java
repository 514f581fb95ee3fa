/*
 * Bundles what goes onto one printout: a date, the accounting, and lists of print productions,
 * workers, equipment, print materials, annotations, attachments and signs. Constructors and
 * setters store the list references they receive, and getters return those same lists, so a change
 * made on either side is seen on the other. The no-arg and five-argument constructors create empty
 * lists for the lists they do not receive, so callers can add to them without a null check.
 */
package obronix.me.beta.accounting.model;

import obronix.me.beta.accounting.pdf.modelHelpers.PrintMaterial;
import obronix.me.beta.accounting.pdf.modelHelpers.PrintProduction;

import java.util.ArrayList;

public class PrintObject {
    private String date;
    private ArrayList<PrintProduction> productions;
    private ArrayList<Worker> workers;
    private ArrayList<Equipment> equipments;
    private ArrayList<PrintMaterial> materials;
    private ArrayList<Annotation> annotations;
    private ArrayList<Attachment> attachments;
    private ArrayList<Sign> signs;
    private Accounting accounting;

    /**
     * date and accounting stay null here; only the seven lists are created.
     */
    public PrintObject() {
        this.productions = new ArrayList<>();
        this.workers = new ArrayList<>();
        this.equipments = new ArrayList<>();
        this.materials = new ArrayList<>();
        this.annotations = new ArrayList<>();
        this.attachments = new ArrayList<>();
        this.signs = new ArrayList<>();
    }

    /**
     * The object ends up holding exactly the references passed in, including signs. A null
     * argument leaves that field null.
     */
    public PrintObject(String date, Accounting accounting,
                       ArrayList<PrintProduction> productions, ArrayList<Worker> workers, ArrayList<Equipment> equipments,
                       ArrayList<PrintMaterial> materials, ArrayList<Annotation> annotations, ArrayList<Attachment> attachments,
                       ArrayList<Sign> signs) {
        this.productions = new ArrayList<>();
        this.workers = new ArrayList<>();
        this.equipments = new ArrayList<>();
        this.materials = new ArrayList<>();
        this.annotations = new ArrayList<>();
        this.attachments = new ArrayList<>();
        this.date = date;
        this.accounting = accounting;
        this.productions = productions;
        this.workers = workers;
        this.equipments = equipments;
        this.materials = materials;
        this.annotations = annotations;
        this.attachments = attachments;
        this.signs = signs;
    }

    /**
     * The three lists not passed in start empty. accounting stays null until setAccounting is
     * called.
     */
    public PrintObject(String date, ArrayList<PrintProduction> productions, ArrayList<Worker> workers, ArrayList<Equipment> equipments, ArrayList<PrintMaterial> materials) {
        this.annotations = new ArrayList<>();
        this.attachments = new ArrayList<>();
        this.signs = new ArrayList<>();
        this.date = date;
        this.productions = productions;
        this.workers = workers;
        this.equipments = equipments;
        this.materials = materials;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    /**
     * Returns the live list, not a copy, so adding to it changes this object.
     */
    public ArrayList<PrintProduction> getProductions() {
        return productions;
    }

    /**
     * Swaps in the given reference. The previous list is no longer held here.
     */
    public void setProductions(ArrayList<PrintProduction> productions) {
        this.productions = productions;
    }

    public ArrayList<Worker> getWorkers() {
        return workers;
    }

    public void setWorkers(ArrayList<Worker> workers) {
        this.workers = workers;
    }

    public ArrayList<Equipment> getEquipments() {
        return equipments;
    }

    public void setEquipments(ArrayList<Equipment> equipments) {
        this.equipments = equipments;
    }

    public ArrayList<PrintMaterial> getMaterials() {
        return materials;
    }

    public void setMaterials(ArrayList<PrintMaterial> materials) {
        this.materials = materials;
    }

    public ArrayList<Annotation> getAnnotations() {
        return annotations;
    }

    public void setAnnotations(ArrayList<Annotation> annotations) {
        this.annotations = annotations;
    }

    public ArrayList<Attachment> getAttachments() {
        return attachments;
    }

    public void setAttachments(ArrayList<Attachment> attachments) {
        this.attachments = attachments;
    }

    public ArrayList<Sign> getSigns() {
        return signs;
    }

    public void setSigns(ArrayList<Sign> signs) {
        this.signs = signs;
    }

    /**
     * Is null after the no-arg or five-argument constructor unless setAccounting was called.
     */
    public Accounting getAccounting() {
        return accounting;
    }

    public void setAccounting(Accounting accounting) {
        this.accounting = accounting;
    }
}

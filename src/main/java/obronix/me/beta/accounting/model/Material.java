/*
 * Represents a material line: description, unit, quantity, unit and total prices, amount used,
 * tariff code, notes, creator and two ids, materialID and key. The no-arg and seven-argument
 * constructors stamp the current time, while the fourteen-argument one takes timestamp as passed.
 * equals and hashCode use materialID only, and clone returns a field-by-field copy.
 */
package obronix.me.beta.accounting.model;

import obronix.me.beta.utils.Util;

public class Material implements Cloneable{
    private String description;
    private String unitOfMeasure;
    private double totalQuantity;
    private double unitPrice;
    private double totalPrice;
    private double amountUsed;
    private String tariffCode;
    private String timestamp;
    /**
     * Typed as Object and passed only to Util.convertUnix. When it is non-null it overrides
     * timestamp in getTimestamp.
     */
    private Object unixTimestamp;
    private String note;
    private String noteBackup;
    private String createdById;
    private String creatorName;
    private String materialID;
    private String key;

    public Material() {
        timestamp = Util.getCurrentTimestamp();
    }

    /**
     * Copies every field except unixTimestamp, which stays null. getTimestamp therefore returns
     * the given string until setUnixTimestamp is called.
     */
    public Material(String description, String unitOfMeasure, double totalQuantity, double unitPrice, double totalPrice, double amountUsed, String timestamp, String tariffCode, String note, String noteBackup, String createdById, String creatorName, String materialID, String key) {
        this.description = description;
        this.unitOfMeasure = unitOfMeasure;
        this.totalQuantity = totalQuantity;
        this.unitPrice = unitPrice;
        this.totalPrice = totalPrice;
        this.amountUsed = amountUsed;
        this.timestamp = timestamp;
        this.tariffCode = tariffCode;
        this.note = note;
        this.noteBackup = noteBackup;
        this.createdById = createdById;
        this.creatorName = creatorName;
        this.materialID = materialID;
        this.key = key;
    }

    /**
     * The argument order puts unitPrice before totalQuantity, the reverse of the longer
     * constructor. materialID, key, amountUsed and creatorName keep their default values.
     * totalPrice is stored as passed, not computed from quantity and unit price.
     */
    public Material(String createdById, String tariffCode, String description, String unitOfMeasure, double unitPrice, double totalQuantity, double totalPrice) {
        this.description = description;
        this.unitOfMeasure = unitOfMeasure;
        this.unitPrice = unitPrice;
        this.totalQuantity = totalQuantity;
        this.totalPrice = totalPrice;
        this.timestamp = Util.getCurrentTimestamp();
        this.tariffCode = tariffCode;
        this.note = note;
        this.noteBackup = noteBackup;
        this.createdById = createdById;
    }

    public Object getUnixTimestamp() {
        return unixTimestamp;
    }

    public void setUnixTimestamp(Object unixTimestamp) {
        this.unixTimestamp = unixTimestamp;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUnitOfMeasure() {
        return unitOfMeasure;
    }

    public void setUnitOfMeasure(String unitOfMeasure) {
        this.unitOfMeasure = unitOfMeasure;
    }

    public double getTotalQuantity() {
        return totalQuantity;
    }

    public void setTotalQuantity(double totalQuantity) {
        this.totalQuantity = totalQuantity;
    }

    public double getUnitPrice() {
        return unitPrice;
    }

    public void setUnitPrice(double unitPrice) {
        this.unitPrice = unitPrice;
    }

    public double getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(double totalPrice) {
        this.totalPrice = totalPrice;
    }

    public double getAmountUsed() {
        return amountUsed;
    }

    public void setAmountUsed(double amountUsed) {
        this.amountUsed = amountUsed;
    }
    
    /**
     * Returns the converted unixTimestamp whenever it is non-null, and the stored string
     * otherwise.
     */
    public String getTimestamp() {
        if(unixTimestamp != null){
            return Util.convertUnix(unixTimestamp);
        }
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getTariffCode() {
        return tariffCode;
    }

    public void setTariffCode(String tariffCode) {
        this.tariffCode = tariffCode;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getNoteBackup() {
        return noteBackup;
    }

    public void setNoteBackup(String noteBackup) {
        this.noteBackup = noteBackup;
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

    public String getMaterialID() {
        return materialID;
    }

    public void setMaterialID(String materialID) {
        this.materialID = materialID;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    @Override
    public boolean equals(Object obj){
        if(obj == null || !(obj instanceof Material)){
            return false;
        }
        // Only materialID is compared, so two rows with the same materialID but different
        // quantities are equal.
        return this.materialID.equals(((Material)obj).getMaterialID());
    }

    @Override
    public int hashCode(){
        // A null materialID gives 0. The hash depends only on the field equals uses, which keeps
        // the two consistent.
        return materialID == null ? 0 : materialID.hashCode();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Works because the class implements Cloneable; without it, super.clone throws
        // CloneNotSupportedException. Each field is copied as is, so the copy shares the same
        // unixTimestamp object with the original.
        return super.clone();
    }
}

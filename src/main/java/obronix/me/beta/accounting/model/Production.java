/*
 * Holds one production line: tariff code, description, unit, quantities and prices, amount used,
 * and four numeric measures (parUg, length, width, heightWeight). Each measure is paired with a
 * text field ending in Exp. It also keeps notes, creator, assigned company and the ids processID
 * and key. The no-arg and nine-argument constructors stamp the current time, and the
 * eighteen-argument one takes the time as passed. Identity rests on processID, falling back to
 * object identity when it is null. clone makes a field-by-field copy, and the class is marked
 * Serializable.
 */
package obronix.me.beta.accounting.model;

import obronix.me.beta.utils.Util;

import java.io.Serializable;

public class Production implements Cloneable, Serializable{
    private String description;
    private String tariffCode;
    private String unitOfMeasure;
    private double totalQuantity;
    private double unitPrice;
    private double totalPrice;
    private double amountUsed;
    /**
     * No constructor sets this text, so it is null until setAmountUsedExp is called. The same
     * holds for parUgExp, lengthExp, widthExp and heightWeightExp.
     */
    private String amountUsedExp;
    private String timestamp;
    /**
     * Typed as Object and handed to Util.convertUnix. Once it is non-null it overrides timestamp
     * in getTimestamp.
     */
    private Object unixTimestamp;
    private String processID;
    private double parUg;
    private String parUgExp;
    private double length;
    private String lengthExp;
    private double width;
    private String widthExp;
    private double heightWeight;
    private String heightWeightExp;
    private String note;
    private String noteBackup;
    private String createdById;
    private String key;
    private String creatorName;
    /**
     * Set only by the nine-argument constructor or setAssignedCompany. The eighteen-argument
     * constructor leaves it null.
     */
    private String assignedCompany;

    public Production() {
        this.timestamp = Util.getCurrentTimestamp();
    }

    /**
     * Argument order differs from the stored record constructor, with unitPrice before
     * totalQuantity. processID and key stay null, so equals matches only this same instance
     * before setProcessID. totalPrice is stored as passed, not computed.
     */
    public Production(String createdById, String tariffCode, String description, String unitOfMeasure, double unitPrice, double totalQuantity, double totalPrice, double amountUsed, String assignedCompany) {
        this.tariffCode = tariffCode;
        this.description = description;
        this.unitOfMeasure = unitOfMeasure;
        this.totalQuantity = totalQuantity;
        this.unitPrice = unitPrice;
        this.totalPrice = totalPrice;
        this.amountUsed = amountUsed;
        this.assignedCompany = assignedCompany;
        this.createdById = createdById;
        this.timestamp = Util.getCurrentTimestamp();
    }

    /**
     * Rebuilds a full record and keeps the timestamp argument instead of the current time.
     * unixTimestamp, assignedCompany and all Exp strings stay null.
     */
    public Production(String tariffCode, String description, String unitOfMeasure, double totalQuantity, double unitPrice, double totalPrice, double amountUsed, String timestamp, String processID, double parUg, double length, double width, double heightWeight, String note, String noteBackup, String createdById, String key, String creatorName) {
        this.tariffCode = tariffCode;
        this.description = description;
        this.unitOfMeasure = unitOfMeasure;
        this.totalQuantity = totalQuantity;
        this.unitPrice = unitPrice;
        this.totalPrice = totalPrice;
        this.amountUsed = amountUsed;
        this.timestamp = timestamp;
        this.processID = processID;
        this.parUg = parUg;
        this.length = length;
        this.width = width;
        this.heightWeight = heightWeight;
        this.note = note;
        this.noteBackup = noteBackup;
        this.createdById = createdById;
        this.key = key;
        this.creatorName = creatorName;
    }

    public String getAssignedCompany() {
        return assignedCompany;
    }

    public void setAssignedCompany(String assignedCompany) {
        this.assignedCompany = assignedCompany;
    }

    public String getParUgExp() {
        return parUgExp;
    }

    public void setParUgExp(String parUgExp) {
        this.parUgExp = parUgExp;
    }

    public String getLengthExp() {
        return lengthExp;
    }

    public void setLengthExp(String lengthExp) {
        this.lengthExp = lengthExp;
    }

    public String getWidthExp() {
        return widthExp;
    }

    public void setWidthExp(String widthExp) {
        this.widthExp = widthExp;
    }

    public String getHeightWeightExp() {
        return heightWeightExp;
    }

    public void setHeightWeightExp(String heightWeightExp) {
        this.heightWeightExp = heightWeightExp;
    }

    public Object getUnixTimestamp() {
        return unixTimestamp;
    }

    public void setUnixTimestamp(Object unixTimestamp) {
        this.unixTimestamp = unixTimestamp;
    }

    public String getCreatorName() {
        return creatorName;
    }

    public void setCreatorName(String creatorName) {
        this.creatorName = creatorName;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public double getParUg() {
        return parUg;
    }

    public void setParUg(double parUg) {
        this.parUg = parUg;
    }

    public double getLength() {
        return length;
    }

    public void setLength(double length) {
        this.length = length;
    }

    public double getWidth() {
        return width;
    }

    public void setWidth(double width) {
        this.width = width;
    }

    public double getHeightWeight() {
        return heightWeight;
    }

    public void setHeightWeight(double heightWeight) {
        this.heightWeight = heightWeight;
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

    public String getTariffCode() {
        return tariffCode;
    }

    public void setTariffCode(String tariffCode) {
        this.tariffCode = tariffCode;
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
     * Example: after setUnixTimestamp(v), the result is Util.convertUnix(v) regardless of any
     * setTimestamp call. Setting unixTimestamp back to null returns the string again.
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

    public String getProcessID() {
        return processID;
    }

    public void setProcessID(String processID) {
        this.processID = processID;
    }
    
    public String getAmountUsedExp(){
        return amountUsedExp;
    }
    
    public void setAmountUsedExp(String exp){
        amountUsedExp = exp;
    }

    @Override
    public boolean equals(Object obj){
        // Only processID is compared. Without a processID, only the same instance is equal.
        if(obj == null || !(obj instanceof Production)){
            return false;
        }
        // This check keeps equals from being called on a null processID. Two lines that both lack
        // one stay distinct, for example in a list's contains or remove.
        if(this.processID == null){
            return this == obj;
        }
        // If this line has a processID and the other does not, String.equals receives null and
        // returns false.
        return this.processID.equals(((Production)obj).getProcessID());
    }

    @Override
    public int hashCode(){
        // Lines without a processID all hash to 0. This still fits equals, because such a line
        // equals only itself.
        return processID != null ? processID.hashCode() : 0;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Cloneable lets Object.clone return a copy instead of throwing. A clone keeps the same
        // processID, so it equals the original and has the same hash. When processID is null, the
        // clone is a different instance and is not equal.
        return super.clone();
    }
}

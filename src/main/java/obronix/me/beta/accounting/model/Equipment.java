/*
 * Describes a piece of equipment: a description and its backup text, service life, hourly fee and
 * a rental flag, plus id, creator and two forms of time. Five of the six constructors stamp the
 * current time. The ten-argument one instead takes timestamp and unixTimestamp as given, so a
 * stored record keeps its original time. equals and hashCode rest on id alone, so two objects with
 * different fees but the same id count as equal in sets and lists.
 */
package obronix.me.beta.accounting.model;

import obronix.me.beta.utils.Util;

public class Equipment {
    private String description;
    private String descriptionBackup;
    private double serviceLife;
    private double hourlyFee;
    private boolean isRental;
    private String timestamp;
    /**
     * Typed as Object and passed through to Util.convertUnix. When it is non-null it takes
     * precedence over timestamp in getTimestamp.
     */
    private Object unixTimestamp;
    private String id;
    private String createdById;
    private String creatorName;

    public Equipment() {
        timestamp = Util.getCurrentTimestamp();
    }

    public Equipment(String id, String createdById, String description, String descriptionBackup, double serviceLife, double hourlyFee, boolean isRental) {
        this.description = description;
        this.descriptionBackup = descriptionBackup;
        this.serviceLife = serviceLife;
        this.hourlyFee = hourlyFee;
        this.isRental = isRental;
        this.id = id;
        this.createdById = createdById;
        timestamp = Util.getCurrentTimestamp();
    }

    /**
     * Takes every field, including creatorName and unixTimestamp, and does not call
     * Util.getCurrentTimestamp, so the record keeps the time it was given.
     */
    public Equipment(String description, String descriptionBackup, double serviceLife, double hourlyFee, boolean isRental, String timestamp, String id, String creatorName, Object unixTimestamp, String createdById) {
        this.description = description;
        this.descriptionBackup = descriptionBackup;
        this.serviceLife = serviceLife;
        this.hourlyFee = hourlyFee;
        this.isRental = isRental;
        this.timestamp = timestamp;
        this.id = id;
        this.creatorName = creatorName;
        this.unixTimestamp = unixTimestamp;
        this.createdById = createdById;
    }

    public Equipment(String id, String createdById, String description, String descriptionBackup, double serviceLife, double hourlyFee, boolean isRental, String creatorName) {
        this.description = description;
        this.descriptionBackup = descriptionBackup;
        this.serviceLife = serviceLife;
        this.hourlyFee = hourlyFee;
        this.isRental = isRental;
        this.id = id;
        this.createdById = createdById;
        timestamp = Util.getCurrentTimestamp();
        this.creatorName = creatorName;
    }

    /**
     * id stays null here, so hashCode returns 0 until setId is called.
     */
    public Equipment(String createdById, String description, String descriptionBackup, double serviceLife, double hourlyFee, boolean isRental) {
        this.description = description;
        this.descriptionBackup = descriptionBackup;
        this.serviceLife = serviceLife;
        this.hourlyFee = hourlyFee;
        this.isRental = isRental;
        this.createdById = createdById;
        timestamp = Util.getCurrentTimestamp();
    }

     /**
      * Omits serviceLife, which stays 0.0, and id, which stays null.
      */
     public Equipment(String createdById, String description, String descriptionBackup, double hourlyFee, boolean isRental) {
        this.description = description;
        this.descriptionBackup = descriptionBackup;
        this.hourlyFee = hourlyFee;
        this.isRental = isRental;
        this.createdById = createdById;
        timestamp = Util.getCurrentTimestamp();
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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescriptionBackup() {
        return descriptionBackup;
    }

    public void setDescriptionBackup(String descriptionBackup) {
        this.descriptionBackup = descriptionBackup;
    }

    public double getServiceLife() {
        return serviceLife;
    }

    public void setServiceLife(double serviceLife) {
        this.serviceLife = serviceLife;
    }

    public double getHourlyFee() {
        return hourlyFee;
    }

    public void setHourlyFee(double hourlyFee) {
        this.hourlyFee = hourlyFee;
    }

    /**
     * getIsRental/setIsRental and isRental/setRental read and write the same field, so either pair
     * gives the same result.
     */
    public boolean getIsRental() {
        return isRental;
    }

    public void setIsRental(boolean isRental) {
        this.isRental = isRental;
    }
    
    /**
     * Example: with unixTimestamp set, the returned text comes from Util.convertUnix, even if
     * setTimestamp was called later.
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
    
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isRental() {
        return isRental;
    }

    public void setRental(boolean isRental) {
        this.isRental = isRental;
    }

    public String getCreatedById() {
        return createdById;
    }

    public void setCreatedById(String createdById) {
        this.createdById = createdById;
    }
    
    @Override
    public boolean equals(Object obj){
        if(obj == null || !(obj instanceof Equipment)){
            return false;
        }
        // Only id is compared. Description, fee and every other field play no part.
        return this.id.equals(((Equipment)obj).getId());
    }

    @Override
    public int hashCode(){
        // A null id gives 0. The hash depends only on id, which is also the only field equals
        // reads, so the two stay consistent.
        return id == null ? 0 : id.hashCode();
    }
}

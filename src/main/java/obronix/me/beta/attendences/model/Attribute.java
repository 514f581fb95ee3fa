/*
 * Holds one labelled string value together with the id and names of whoever created it, an
 * optional id, a timestamp of unspecified type and an int column. Identity rests only on the id:
 * equals and hashCode read no other field, so two instances with different labels or values still
 * match when their ids agree ignoring case. Instances can be serialized and shallow-copied through
 * clone.
 */
package obronix.me.beta.attendences.model;

import java.io.Serializable;

public class Attribute implements Cloneable, Serializable {

    private String id;
    private String label;
    private String value;

    private String idCreator;
    private String nameCreator;
    private String surnameCreator;

    private Object unixTimestamp;

    private int column;

    public Attribute() {
    }

    /**
     * Leaves id, value and unixTimestamp null and column at 0, so the id has to be set later
     * before equals can report a match.
     */
    public Attribute(String label, String idCreator, String nameCreator, String surnameCreator) {
        this.label = label;
        this.idCreator = idCreator;
        this.nameCreator = nameCreator;
        this.surnameCreator = surnameCreator;
    }

    public int getColumn() {
        return column;
    }

    public void setColumn(int column) {
        this.column = column;
    }

    public Attribute(String label, String value, String idCreator, String nameCreator, String surnameCreator) {
        this.label = label;
        this.value = value;
        this.idCreator = idCreator;
        this.nameCreator = nameCreator;
        this.surnameCreator = surnameCreator;
    }

    public Attribute(String id, String label, String value, String idCreator, String nameCreator, String surnameCreator, Object unixTimestamp) {
        this.id = id;
        this.label = label;
        this.value = value;
        this.idCreator = idCreator;
        this.nameCreator = nameCreator;
        this.surnameCreator = surnameCreator;
        this.unixTimestamp = unixTimestamp;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getIdCreator() {
        return idCreator;
    }

    public void setIdCreator(String idCreator) {
        this.idCreator = idCreator;
    }

    public String getNameCreator() {
        return nameCreator;
    }

    public void setNameCreator(String nameCreator) {
        this.nameCreator = nameCreator;
    }

    public String getSurnameCreator() {
        return surnameCreator;
    }

    public void setSurnameCreator(String surnameCreator) {
        this.surnameCreator = surnameCreator;
    }

    public Object getUnixTimestamp() {
        return unixTimestamp;
    }

    public void setUnixTimestamp(Object unixTimestamp) {
        this.unixTimestamp = unixTimestamp;
    }

    /**
     * Matches only when the argument is an Attribute with a non-null, non-empty id and this id
     * equals it ignoring case, so an argument whose id is null or empty yields false whatever this
     * object holds.
     */
    @Override
    public boolean equals(Object obj) {

        if (obj != null && obj instanceof Attribute) {
            Attribute objAtr = (Attribute) obj;

            if (objAtr.getId() != null && !objAtr.getId().equalsIgnoreCase("")) {
                return this.getId() != null && this.getId().equalsIgnoreCase(objAtr.getId());
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Works out to 32 times the id's String hash, with int overflow, or 0 for a null id; for
        // example, an id hashing to 10 gives 31*10+10 = 320.
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (id != null ? id.hashCode() : 0);
        return result;
    }

    /**
     * Shallow copy through Object.clone: the strings and the timestamp object are shared with the
     * original.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}

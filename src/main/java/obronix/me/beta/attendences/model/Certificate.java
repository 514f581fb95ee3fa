/*
 * Describes one certification record: its label, issuing and expiration dates kept as strings, the
 * issuing body, notes, a stored file's name, MIME type and cloud URL, plus creator details, a
 * timestamp and an int column. As with the other model types, equality and hashing read only the
 * id, compared ignoring case. A separate idArchived field sits alongside id but takes no part in
 * equality. toString renders a one-line summary, and clone returns a shallow copy.
 */
package obronix.me.beta.attendences.model;

import java.io.Serializable;

public class Certificate implements Cloneable, Serializable {

    private String id;
    private String idArchived;
    private String label;
    private String cloudUrl;
    private String issuingDate;
    private String expirationDate;
    private String certificationBody;
    private String notes;
    private String fileName;
    private String mimeType;

    private String idCreator;
    private String nameCreator;
    private String surnameCreator;

    private Object unixTimestamp;

    private int column;

    public Certificate() {
    }

    public Certificate(String label, String idCreator, String nameCreator, String surnameCreator) {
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

    /**
     * Full constructor; idArchived and unixTimestamp are not set here and stay null, and column
     * stays 0.
     */
    public Certificate(String id, String label, String cloudUrl, String issuingDate, String expirationDate, String certificationBody, String notes, String fileName, String mimeType, String idCreator, String nameCreator, String surnameCreator) {
        this.id = id;
        this.label = label;
        this.cloudUrl = cloudUrl;
        this.issuingDate = issuingDate;
        this.expirationDate = expirationDate;
        this.certificationBody = certificationBody;
        this.notes = notes;
        this.fileName = fileName;
        this.mimeType = mimeType;
        this.idCreator = idCreator;
        this.nameCreator = nameCreator;
        this.surnameCreator = surnameCreator;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIdArchived() {
        return idArchived;
    }

    public void setIdArchived(String idArchived) {
        this.idArchived = idArchived;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getCloudUrl() {
        return cloudUrl;
    }

    public void setCloudUrl(String cloudUrl) {
        this.cloudUrl = cloudUrl;
    }

    public String getIssuingDate() {
        return issuingDate;
    }

    public void setIssuingDate(String issuingDate) {
        this.issuingDate = issuingDate;
    }

    public String getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(String expirationDate) {
        this.expirationDate = expirationDate;
    }

    public String getCertificationBody() {
        return certificationBody;
    }

    public void setCertificationBody(String certificationBody) {
        this.certificationBody = certificationBody;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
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

    @Override
    public boolean equals(Object obj) {

        // True only when the argument is a Certificate whose id is non-null and non-empty and this
        // id equals it ignoring case. An argument with a null or empty id always yields false, and
        // idArchived is never compared.
        if (obj != null && obj instanceof Certificate) {
            Certificate objCert = (Certificate) obj;

            if (objCert.getId() != null && !objCert.getId().equalsIgnoreCase("")) {
                return this.getId() != null && this.getId().equalsIgnoreCase(objCert.getId());
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Equals 32 times id.hashCode() after int overflow, or 0 when id is null; an id hashing to
        // 7 yields 31*7+7 = 224.
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (id != null ? id.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Joins the fixed labels and fields with "; " separators in a set order: label, issuing
        // date, expiration date, body, notes. String concatenation prints any null field as the
        // text null, so a certificate holding only the label "X" renders as "X; rilascio: null;
        // scadenza: null; ente: null; note: null".
        return this.getLabel() + "; " + "rilascio: " + this.issuingDate + "; " +
                "scadenza: " + this.getExpirationDate() + "; " + "ente: " + this.certificationBody +
                "; " + "note: " + this.getNotes();
    }

    @Override
    public Object clone() {
        // The copy shares every string and the timestamp object with the original. A
        // CloneNotSupportedException is turned into a null return rather than propagated, so
        // callers handle no checked exception.
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }
}

/*
 * Records a subcontracting company in a journal entry with its worker count, id, creator and time.
 * The constructors fill progressively more fields, and only the widest sets unixTimestamp, the
 * sole input of getTimestamp. Equality and hashing use only the id, compared and folded without
 * regard to letter case. Two entries whose ids differ only in case therefore count as one in
 * hash-based collections, even when their company names differ.
 */
package obronix.me.beta.reports.journal_dm.models;

import obronix.me.beta.utils.Util;

public class JournalSubcontractor {
    private String companyName;
    /**
     * Held as text, with no numeric check or range applied here, so a caller must parse it before
     * doing arithmetic.
     */
    private String numberWorkers;
    private String id;
    private String timestamp;
    private Object unixTimestamp;
    private String createdById;
    private String creatorName;


    public JournalSubcontractor() {
    }

    public JournalSubcontractor(String companyName) {
        this.companyName = companyName;
    }

    public JournalSubcontractor(String companyName, String numberWorkers) {
        this.companyName = companyName;
        this.numberWorkers = numberWorkers;
    }

    /**
     * Sets the timestamp string but not unixTimestamp, so the shown time stays empty.
     */
    public JournalSubcontractor(String companyName, String numberWorkers, String id, String timestamp, String createdById, String creatorName) {
        this.companyName = companyName;
        this.numberWorkers = numberWorkers;
        this.id = id;
        this.timestamp = timestamp;
        this.createdById = createdById;
        this.creatorName = creatorName;
    }

    public JournalSubcontractor(String companyName, String numberWorkers, String id, String timestamp, String createdById, String creatorName, Object unixTimestamp) {
        this.companyName = companyName;
        this.numberWorkers = numberWorkers;
        this.id = id;
        this.timestamp = timestamp;
        this.createdById = createdById;
        this.creatorName = creatorName;
        this.unixTimestamp = unixTimestamp;
    }

    public Object getUnixTimestamp() {
        return unixTimestamp;
    }

    public void setUnixTimestamp(Object unixTimestamp) {
        this.unixTimestamp = unixTimestamp;
    }

    /**
     * Returns an empty string when unixTimestamp is null, otherwise the text Util.convertUnix
     * produces; the timestamp string is never read.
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

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getNumberWorkers() {
        return numberWorkers;
    }

    public void setNumberWorkers(String numberWorkers) {
        this.numberWorkers = numberWorkers;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public boolean equals(Object obj) {
        if(obj == this) {
            return true;
        }
        if(!(obj instanceof JournalSubcontractor)) {
            return false;
        }
        // Compares only ids, ignoring case; company name and worker count are ignored.
        return ((JournalSubcontractor)obj).getId().equalsIgnoreCase(id);
    }

    /**
     * Derived from the id ignoring case, consistent with equals.
     */
    @Override
    public int hashCode() {
        // All subcontractors without an id hash to 0.
        if (id == null) {
            return 0;
        }
        int h = 0;
        for (int i = 0; i < id.length(); i++) {
            // Folding each char upper then lower matches equalsIgnoreCase, so equal ids hash
            // alike: "S7" and "s7" both give 31*115+55 = 3620.
            h = 31 * h + Character.toLowerCase(Character.toUpperCase(id.charAt(i)));
        }
        return h;
    }
}

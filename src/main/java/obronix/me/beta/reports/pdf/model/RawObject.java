package obronix.me.beta.reports.pdf.model;

/**
 * One report item as the PDF prints it: its note, its image URL (empty for a note without
 * image), who made it and when.
 */
public class RawObject {

    private String note;

    private String url;

    private String creatorName;

    private String timestamp;

    public RawObject(String note, String url, String creatorName, String timestamp) {
        this.note = note;
        this.url = url;
        this.creatorName = creatorName;
        this.timestamp = timestamp;
    }

    public String getNote() {
        return note;
    }

    public String getUrl() {
        return url;
    }

    public String getCreatorName() {
        return creatorName;
    }

    public String getTimestamp() {
        return timestamp;
    }
}

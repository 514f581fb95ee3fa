/*
 * Stores one measured item as strings: a description, a count, height, width and length, plus a
 * timestamp. Nothing is computed or parsed here, so any quantity derived from these values, such
 * as an area or a volume, has to be worked out by the caller after converting the text.
 */
package obronix.me.beta.reports.dailyReport.model;

/**
 * One measured work item of a journal (journal_detail/<journalId>/Measures/<measureId>).
 */
public class Measure {

    /**
     * Null until setMeasureId is called; neither constructor sets it.
     */
    private String measureId;
    private String description;
    /**
     * Kept as text, so a count such as "3" must be parsed before any arithmetic and may also be
     * empty or not numeric at all.
     */
    private String num;
    private String height;
    private String width;
    private String length;
    private String timestamp;

    public Measure() {
    }

    public Measure(String description, String num, String height, String width, String length, String timestamp) {
        this.description = description;
        this.num = num;
        this.height = height;
        this.width = width;
        this.length = length;
        this.timestamp = timestamp;
    }

    public String getMeasureId() { return measureId; }

    public void setMeasureId(String measureId) { this.measureId = measureId; }

    public String getDescription() { return description; }

    public void setDescription(String description) { this.description = description; }

    public String getNum() { return num; }

    public void setNum(String num) { this.num = num; }

    public String getHeight() { return height; }

    public void setHeight(String height) { this.height = height; }

    public String getWidth() { return width; }

    public void setWidth(String width) { this.width = width; }

    public String getLength() { return length; }

    public void setLength(String length) { this.length = length; }

    public String getTimestamp() { return timestamp; }

    public void setTimestamp(String timestamp) { this.timestamp = timestamp; }
}

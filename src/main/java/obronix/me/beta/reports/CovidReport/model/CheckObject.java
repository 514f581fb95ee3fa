package obronix.me.beta.reports.CovidReport.model;

/**
 * One item of the Covid checklist as the screen shows it: long and short text, the answer value
 * ("0" no, "1" yes, "2" not applicable, "" unset), a note, the advice shown on "no", and the
 * section node and 1-based position it is stored under.
 */
public class CheckObject {
    private String descrption, shortDescription, value, advice, note, section;
    private int position;

    public CheckObject(String descrption, String shortDescription, String value, String advice, String note, String section, int position) {
        this.descrption = descrption;
        this.shortDescription = shortDescription;
        this.value = value;
        this.advice = advice;
        this.note = note;
        this.section = section;
        this.position = position;
    }

    public String getDescrption() {
        return descrption;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getAdvice() {
        return advice;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getSection() {
        return section;
    }

    public int getPosition() {
        return position;
    }
}

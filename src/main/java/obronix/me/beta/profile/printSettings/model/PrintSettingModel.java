/*
 * Holds the three print settings strings. The empty constructor and the getter and setter pairs
 * let Firebase map the object to and from child keys named inspection, cse and journal.
 */
package obronix.me.beta.profile.printSettings.model;

/*
This is the model class for print settings
 */
public class PrintSettingModel {
    private String inspection;
    private String cse;
    private String journal;

    public PrintSettingModel(){

    }

    /**
     * Arguments run inspection, cse, journal. All three are strings, so passing them in the wrong
     * order silently swaps fields.
     */
    public PrintSettingModel(String inspection,
                             String cse,
                             String journal){
        this.inspection = inspection;
        this.cse = cse;
        this.journal = journal;
    }

    public String getInspection() {
        return inspection;
    }

    public void setInspection(String inspection) {
        this.inspection = inspection;
    }

    public String getCse() {
        return cse;
    }

    public void setCse(String cse) {
        this.cse = cse;
    }

    public String getJournal() {
        return journal;
    }

    public void setJournal(String journal) {
        this.journal = journal;
    }
}

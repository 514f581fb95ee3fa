/*
 * Receives the checked start and end dates from PrintDialog.
 */
package obronix.me.beta.checklist.form.util;

public interface PrintListener {

    void onAggregatePrintClicked(String startDate, String endDate);
    
}

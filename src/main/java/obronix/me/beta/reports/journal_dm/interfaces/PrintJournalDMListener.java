/*
 * Callback that receives a file path and a type when a journal print is requested.
 */
package obronix.me.beta.reports.journal_dm.interfaces;

public interface PrintJournalDMListener {
    void onJournalPrintClicked(String filePath, String type);
}

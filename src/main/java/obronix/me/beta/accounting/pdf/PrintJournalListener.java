/*
 * Same callback shape as the accounting one, for a selected journal.
 */
package obronix.me.beta.accounting.pdf;

public interface PrintJournalListener {
    void onJournalPrintClicked(String yourName, String selectedJournal, boolean showProductions, boolean showWorkers, boolean showEquipments, boolean showMaterials);
}

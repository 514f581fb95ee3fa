/*
 * Callback carrying the author's name, the selected accounting and which four groups to print.
 */
package obronix.me.beta.accounting.pdf;

public interface PrintAccountingListener {
    void onAccountingPrintClicked(String yourName, String selectedAccounting, boolean showProductions, boolean showWorkers, boolean showEquipments, boolean showMaterials);
}

/*
 * Callback that hands over the retrieved PrintObject list for a journal print.
 */
package obronix.me.beta.accounting.search.util;

import obronix.me.beta.accounting.model.PrintObject;

import java.util.ArrayList;

public interface OnPrintJournalObjectRetrievedListener {
    void onPrintJournalObjectRetrieved(ArrayList<PrintObject> objects);
}

/*
 * Callback that hands over the retrieved PrintObject list for an accounting print.
 */
package obronix.me.beta.accounting.search.util;

import obronix.me.beta.accounting.model.PrintObject;

import java.util.ArrayList;

public interface OnPrintAccountingObjectRetrievedListener {
    void onPrintAccountingObjectRetrieved(ArrayList<PrintObject> printObjectArrayList);
}

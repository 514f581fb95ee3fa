/*
 * Receives the journal days built for printing, or null when the database read was cancelled.
 */
package obronix.me.beta.reports.journal_dm.pdf.util;

import obronix.me.beta.reports.journal_dm.models.JournalPrintObject;

import java.util.ArrayList;

public interface OnPrintJournalDMRetrievedListener {
    void onPrintJournalDMObjectRetrieved(ArrayList<JournalPrintObject> journalsDetail);
}

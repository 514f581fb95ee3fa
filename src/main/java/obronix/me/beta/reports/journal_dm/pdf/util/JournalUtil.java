/*
 * Picks the journal days that fall in a date range and loads their full content for printing.
 * retrieveJournalDataToPrint first filters the cached day records by date. It then reads the
 * project's journal node once and, using isIDcontained, keeps each child whose key matches a kept
 * record. For each match it builds a JournalPrintObject that combines the record's name with the
 * journal's sections, and the finished list goes to an OnPrintJournalDMRetrievedListener.
 */
package obronix.me.beta.reports.journal_dm.pdf.util;

import obronix.me.beta.reports.journal_dm.models.Journal;
import obronix.me.beta.reports.journal_dm.models.JournalDMRecord;
import obronix.me.beta.reports.journal_dm.models.JournalPrintObject;
import obronix.me.beta.utils.Util;

import androidx.annotation.NonNull;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

public class JournalUtil {
    /**
     * Scans the list in order, compares ids ignoring case, and returns the first match or null. A
     * record with a null id throws a NullPointerException. The method runs once per snapshot
     * child, so total cost is children times kept records.
     */
    public static JournalDMRecord isIDcontained(ArrayList<JournalDMRecord> data, String id) {
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).getId().equalsIgnoreCase(id)) {
                return data.get(i);
            }
        }
        return null;
    }

    /**
     * Keeps only cached records whose name falls between the two dates, then reads the whole
     * project node once. Output order follows the snapshot's children, not journalDMRecords. The
     * listener gets null when the read is cancelled.
     */
    public static void retrieveJournalDataToPrint(String initialDate, String finalDate, String projectID, ArrayList<JournalDMRecord> journalDMRecords, OnPrintJournalDMRetrievedListener listener) {
        /**
         * Filter the journalDMRecords in cache
         */

        ArrayList<JournalDMRecord> cachedList = new ArrayList<>();
        for(JournalDMRecord record : journalDMRecords) {
            // The record's name is the date string tested against the range; the same string later
            // becomes the print object's date.
            if(Util.isDateInRange(initialDate, finalDate, record.getName())) {
                cachedList.add(record);
            }
        }

        // This reads every child under the project, including days that were filtered out; the
        // loop below discards those children.
        DatabaseReference database = FirebaseDatabase.getInstance().getReference("journal_dm/" + projectID);
        ArrayList<JournalPrintObject> journalsDetail = new ArrayList<>();
        database
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        for (DataSnapshot journalSnapshot : dataSnapshot.getChildren()) {
                            // A child is used only if its key matches a record id that passed the
                            // date filter.
                            JournalDMRecord journalDMRecord = isIDcontained(cachedList, journalSnapshot.getKey());
                            if (journalDMRecord != null) {
                                Journal journal = journalSnapshot.getValue(Journal.class);
                                JournalPrintObject journalPrintObject = new JournalPrintObject();
                                journalPrintObject.setDate(journalDMRecord.getName());
                                journalPrintObject.setJournalDay(journalDMRecord);
                                // The journal's id is taken from the snapshot key.
                                journal.setId(journalSnapshot.getKey());
                                journalPrintObject.setTasks(journal.getTasks());
                                journalPrintObject.setPresence(journal.getPresence());
                                journalPrintObject.setSubcontractor(journal.getSubcontractor());
                                journalPrintObject.setObservations(journal.getObservations());
                                journalPrintObject.setEquipment(journal.getEquipment());
                                journalPrintObject.setPdfAttached(journal.getPdfAttached());
                                journalPrintObject.setSigns(journal.getSigns());
                                journalsDetail.add(journalPrintObject);
                            }
                        }
                        // The list is delivered even when nothing matched; an empty list means no
                        // journal in the range was found on the server.
                        listener.onPrintJournalDMObjectRetrieved(journalsDetail);
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {
                        listener.onPrintJournalDMObjectRetrieved(null);
                    }
                });
    }
}

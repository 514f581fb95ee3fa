/*
 * Reads and writes journal records in Firebase Realtime Database for the list presenter, which
 * supplies the user, the selected project and the dynamic user id. Summary records live under
 * journal_dm_list/<dynamic user id>/<project id>/<key>; duplication also copies the full body kept
 * under journal_dm/<project id>/<key>. Results go back through the presenter: a live value
 * listener pushes each rebuilt list to refreshJournalDMRecordList, a create reports code 200, and
 * a delete restarts loading through start().
 */
package obronix.me.beta.reports.journal_dm.list;

import obronix.me.beta.data.source.model.Project;
import obronix.me.beta.data.source.model.User;
import obronix.me.beta.reports.journal_dm.models.Journal;
import obronix.me.beta.reports.journal_dm.models.JournalDMRecord;
import obronix.me.beta.utils.SendinBlueUtils;
import obronix.me.beta.utils.Util;

import android.app.Activity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class JournalDMListInteractor {

    /**
     * Holds the last list handed to the presenter; it is replaced by a fresh list on each load,
     * snapshot and delete rather than cleared in place.
     */
    private ArrayList<JournalDMRecord> journalDMRecords = new ArrayList<>();
    private ChildEventListener childEventListenerRetrieveInspections;

    /**
     * The query and listener currently attached, kept so the next retrieveInspections call can
     * detach them first.
     */
    private DatabaseReference myRefInspections = null;
    private ValueEventListener valueEventListenerRetrieveInspections;

    private JournalDMListPresenter presenter;
    private Activity activity;


    public JournalDMListInteractor(Activity activity, JournalDMListPresenter presenter) {
        this.presenter = presenter;
        this.activity = activity;
    }


    /**
     * A record that already has an id reuses it as the key, so its existing entry is overwritten;
     * otherwise a new push key is generated. The write is only queued, and
     * onInspactionCreated(200) is called without waiting for the server to confirm it.
     */
    public void createNewInstance(JournalDMRecord record) {

        Project currentProject = presenter.getSelectedProject();
        User user = presenter.getCurrentUser();
        Map<String, Object> childUpdates = new HashMap<>();
        String key;

        if(record.getId() != null) {
            key = record.getId();
        } else {
            DatabaseReference reference = FirebaseDatabase.getInstance().getReference();
            key = reference.push().getKey();
        }
        record.setTimestamp(Util.getCurrentTimestamp());
        record.setCreatedById(user.getId());
        // ServerValue.TIMESTAMP is a placeholder that the server replaces with its own clock on
        // write, unlike the device-side timestamp set above.
        record.setUnixTimestamp(ServerValue.TIMESTAMP);
        childUpdates.put("journal_dm_list/" + presenter.getDynamicUserID() + "/" + currentProject.getId() + "/" + key, record);
        SendinBlueUtils.writeLastDraftToSB(SendinBlueUtils.JOURNAL_DM_DRAFT);
        FirebaseDatabase.getInstance().getReference().updateChildren(childUpdates);

        presenter.onInspactionCreated(200);
    }

    public void retrieveInspections() {
        Project currentProject = presenter.getSelectedProject();
        User currentUser = presenter.getCurrentUser();
        journalDMRecords = new ArrayList<>();

        // start() runs this on every resume and after each delete, so the old listener is detached
        // first to keep live listeners from stacking up.
        if (myRefInspections != null && valueEventListenerRetrieveInspections != null) {
            myRefInspections.removeEventListener(valueEventListenerRetrieveInspections);
        }

        myRefInspections = FirebaseDatabase.getInstance().getReference("journal_dm_list").child(presenter.getDynamicUserID()).child(currentProject.getId());

        myRefInspections.addValueEventListener(valueEventListenerRetrieveInspections = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // The list is rebuilt from each snapshot; duplicate records are skipped.
                journalDMRecords = new ArrayList<>();
                for (DataSnapshot ds : dataSnapshot.getChildren()) {
                    JournalDMRecord reportNameItem = ds.getValue(JournalDMRecord.class);
                    // The node key becomes the id, which delete, duplicate and rename later use to
                    // address the same node.
                    reportNameItem.setId(ds.getKey());
                    if (!journalDMRecords.contains(reportNameItem)) {
                        journalDMRecords.add(reportNameItem);
                    }
                }

                presenter.refreshJournalDMRecordList(journalDMRecords);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // If the read is cancelled, the presenter still receives the current list, which
                // is empty when no snapshot has arrived, so its loader gets hidden.
                presenter.refreshJournalDMRecordList(journalDMRecords);
            }
        });
    }

    public void deleteJournalDMRecord(JournalDMRecord journalDMRecord) {
        Project currentProject = presenter.getSelectedProject();
        User currentUser = presenter.getCurrentUser();
        journalDMRecords = new ArrayList<>();

        FirebaseDatabase.getInstance().getReference().child("journal_dm_list").child(presenter.getDynamicUserID())
                .child(currentProject.getId()).child(journalDMRecord.getId()).removeValue()
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        journalDMRecords = new ArrayList<>();
                        presenter.start();
                    }
                });
    }

    /**
     * Makes the copy with two writes under one new push key: the full Journal body in journal_dm
     * and the summary in journal_dm_list. The passed record is changed in place, so after this
     * call its id is the copy's key.
     */
    public void duplicateJournalDMRecord(JournalDMRecord record) {
        Project currentProject = presenter.getSelectedProject();

        FirebaseDatabase.getInstance().getReference("journal_dm").child(currentProject.getId()).child(record.getId()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Journal element = dataSnapshot.getValue(Journal.class);

                String key = FirebaseDatabase.getInstance().getReference().push().getKey();

                record.setId(key);
                record.setUnixTimestamp(ServerValue.TIMESTAMP);

                FirebaseDatabase.getInstance().getReference("journal_dm").child(currentProject.getId()).child(key).setValue(element);
                FirebaseDatabase.getInstance().getReference("journal_dm_list").child(presenter.getDynamicUserID()).child(currentProject.getId()).child(key).setValue(record);

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }


    /**
     * Overwrites the whole summary entry with every field of the passed object, not only its name;
     * the body under journal_dm stays unchanged.
     */
    public void renameJournalDMRecord(JournalDMRecord journalDMRecord) {
        Project currentProject = presenter.getSelectedProject();

        journalDMRecord.setUnixTimestamp(ServerValue.TIMESTAMP);

        FirebaseDatabase.getInstance().getReference("journal_dm_list").child(presenter.getDynamicUserID()).child(currentProject.getId()).child(journalDMRecord.getId()).setValue(journalDMRecord);
    }
}

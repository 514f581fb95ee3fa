/*
 * Reads and writes a project's registry of presence, subcontractor and equipment entries in
 * Firebase Realtime Database, and copies chosen entries into a journal record. Registry entries
 * live at `journal_dm_registry/<projectId>/<kind>/<key>`, and saved copies go to
 * `journal_dm/<projectId>/<recordId>/<kind>/<entryId>`. The retrieve methods keep one live
 * listener at a time through `listenRegistry`, and every change hands the full list to the
 * presenter's `onObjectsRetrieved`. A successful delete calls `presenter.start()`, which attaches
 * the listener again for the presenter's kind. The project, user, new keys and selected record all
 * come from the presenter, which must be able to supply them before any call.
 */
package obronix.me.beta.reports.journal_dm.registry;

import obronix.me.beta.data.source.model.Project;
import obronix.me.beta.data.source.model.User;
import obronix.me.beta.reports.journal_dm.models.JournalEquipment;
import obronix.me.beta.reports.journal_dm.models.JournalPresence;
import obronix.me.beta.reports.journal_dm.models.JournalSubcontractor;
import obronix.me.beta.utils.Util;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class RegistryDMInteractor {

    private Activity activity;
    private RegistryDMContract.Presenter presenter;
    /**
     * The three lists are replaced on each retrieve and cleared at the start of each listener
     * callback, so each one mirrors only the latest snapshot.
     */
    private ArrayList<JournalPresence> presences = new ArrayList<>();
    private ArrayList<JournalSubcontractor> subcontractors = new ArrayList<>();
    private ArrayList<JournalEquipment> equipmentList = new ArrayList<>();
    /**
     * Holds the reference and listener now attached, so the next retrieve can detach them.
     */
    private DatabaseReference registryRef;
    private ValueEventListener registryListener;

    RegistryDMInteractor(Activity activity, RegistryDMContract.Presenter presenter) {
        this.activity = activity;
        this.presenter = presenter;

    }

    /**
     * Detaches the previous listener first, so switching kinds or calling `start()` again leaves
     * only one listener calling `onObjectsRetrieved`. `addValueEventListener` returns the listener
     * it was given, and that listener is kept for the later removal.
     */
    private void listenRegistry(DatabaseReference ref, ValueEventListener listener) {
        if (registryRef != null && registryListener != null)
            registryRef.removeEventListener(registryListener);
        registryRef = ref;
        registryListener = ref.addValueEventListener(listener);
    }

    /**
     * Stamps the entry with the local timestamp, the creator's full name and a server timestamp,
     * then writes it under a fresh push key. `ServerValue.TIMESTAMP` is a placeholder that the
     * server replaces with its own time on write.
     */
    void addNewPresence2Registry(JournalPresence presence) {

        Project selectedProject = presenter.getSelectedProject();
        String projectId = selectedProject.getId();
        String key = presenter.getKey();
        User currentUser = presenter.getCurrentUser();

        presence.setTimestamp(Util.getCurrentTimestamp());
        presence.setCreatorName(currentUser.getName() + " " + currentUser.getSurname());
        presence.setUnixTimestamp(ServerValue.TIMESTAMP);

        DatabaseReference ref = FirebaseDatabase.getInstance().getReference();
        DatabaseReference mChatManagerRef = ref.child("journal_dm_registry")
                .child(projectId).child("presence").child(key);

        // `setValue` writes the whole object at a new key, so a new node is created rather than an
        // existing one changed. No completion listener is attached, so the caller gets no result.
        mChatManagerRef.setValue(presence);

    }


    /**
     * Same steps as for presence, written under the equipment branch.
     */
    void addNewEquipement2Registry(JournalEquipment journalEquipment) {

        Project selectedProject = presenter.getSelectedProject();
        String projectId = selectedProject.getId();
        String key = presenter.getKey();
        User currentUser = presenter.getCurrentUser();

        journalEquipment.setTimestamp(Util.getCurrentTimestamp());
        journalEquipment.setCreatorName(currentUser.getName() + " " + currentUser.getSurname());
        journalEquipment.setUnixTimestamp(ServerValue.TIMESTAMP);

        DatabaseReference ref = FirebaseDatabase.getInstance().getReference();
        DatabaseReference mChatManagerRef = ref.child("journal_dm_registry")
                .child(projectId).child("equipment").child(key);

        mChatManagerRef.setValue(journalEquipment);

    }

    /**
     * Same steps as for presence, written under the subcontractor branch.
     */
    void addNewSubcontractor2Registry(JournalSubcontractor journalSubcontractor) {

        Project selectedProject = presenter.getSelectedProject();
        String projectId = selectedProject.getId();
        String key = presenter.getKey();
        User currentUser = presenter.getCurrentUser();

        journalSubcontractor.setTimestamp(Util.getCurrentTimestamp());
        journalSubcontractor.setCreatorName(currentUser.getName() + " " + currentUser.getSurname());
        journalSubcontractor.setUnixTimestamp(ServerValue.TIMESTAMP);

        DatabaseReference ref = FirebaseDatabase.getInstance().getReference();
        DatabaseReference mChatManagerRef = ref.child("journal_dm_registry")
                .child(projectId).child("subcontractor").child(key);

        mChatManagerRef.setValue(journalSubcontractor);

    }

    /**
     * Listens to the whole subcontractor branch. Every change delivers a full snapshot, so the
     * list is rebuilt from scratch each time instead of being patched.
     */
    void retrieveSubcontractors() {
        Project selectedProject = presenter.getSelectedProject();
        String projectId = selectedProject.getId();
        String key = presenter.getKey();
        User currentUser = presenter.getCurrentUser();
        subcontractors = new ArrayList<>();
        DatabaseReference ref = FirebaseDatabase.getInstance().getReference();
        DatabaseReference mChatManagerRef = ref.child("journal_dm_registry").child(projectId).child("subcontractor");

        listenRegistry(mChatManagerRef, new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                subcontractors.clear();
                for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                    JournalSubcontractor  subcontractor = postSnapshot.getValue(JournalSubcontractor.class);
                    // The entry's id is taken from its child key, which deletes and journal saves
                    // later use as the path segment.
                    subcontractor.setId(postSnapshot.getKey());
                    // Items already in the list are skipped. contains() uses
                    // JournalSubcontractor.equals, so duplicates are judged by that method. The
                    // list is cleared at the start of each callback.
                    if (!subcontractors.contains(subcontractor))
                        subcontractors.add(subcontractor);
                }

               // Copied into an `Object` list because the presenter's callback is untyped; the
               // presenter finds the kind from the first element.
               ArrayList<Object> objects = new ArrayList<>();

                for (JournalSubcontractor p : subcontractors){
                    objects.add(p);
                }
                presenter.onObjectsRetrieved(objects);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    /**
     * Equipment version of the subcontractor listener, with the same rebuild and duplicate check.
     */
    void retrieveEquipment() {
        Project selectedProject = presenter.getSelectedProject();
        String projectId = selectedProject.getId();
        String key = presenter.getKey();
        User currentUser = presenter.getCurrentUser();
        equipmentList = new ArrayList<>();
        DatabaseReference ref = FirebaseDatabase.getInstance().getReference();
        DatabaseReference mChatManagerRef = ref.child("journal_dm_registry").child(projectId).child("equipment");

        listenRegistry(mChatManagerRef, new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                equipmentList.clear();
                for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                    JournalEquipment  equipment = postSnapshot.getValue(JournalEquipment.class);
                    equipment.setId(postSnapshot.getKey());
                    if (!equipmentList.contains(equipment))
                        equipmentList.add(equipment);
                }

                ArrayList<Object> objects = new ArrayList<>();

                for (JournalEquipment p : equipmentList){
                    objects.add(p);
                }
                presenter.onObjectsRetrieved(objects);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    /**
     * Presence version of the subcontractor listener, with the same rebuild and duplicate check.
     */
    void retrievePresence() {
        Project selectedProject = presenter.getSelectedProject();
        String projectId = selectedProject.getId();
        String key = presenter.getKey();
        User currentUser = presenter.getCurrentUser();
        presences = new ArrayList<>();
        DatabaseReference ref = FirebaseDatabase.getInstance().getReference();
        DatabaseReference mChatManagerRef = ref.child("journal_dm_registry").child(projectId).child("presence");

        listenRegistry(mChatManagerRef, new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                presences.clear();
                for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                    JournalPresence presenceObject = postSnapshot.getValue(JournalPresence.class);
                    presenceObject.setId(postSnapshot.getKey());
                    if (!presences.contains(presenceObject))
                        presences.add(presenceObject);
                }

                ArrayList<Object> objects = new ArrayList<>();

                for (JournalPresence p : presences){
                    objects.add(p);
                }
                presenter.onObjectsRetrieved(objects);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    /**
     * Writes every given entry into the selected journal record with a single `updateChildren`
     * call, so all paths are applied together as one multi-path update. Each entry keeps its
     * registry id as its key. For project `p1`, record `r1` and entry `e1`, the path is
     * `journal_dm/p1/r1/presence/e1`.
     */
    public void savePresence(ArrayList<JournalPresence> recordsPresence) {
        Project selectedProject = presenter.getSelectedProject();
        String projectId = selectedProject.getId();

        User currentUser = presenter.getCurrentUser();

        // The selected record's id becomes the record segment of the path.
        String selectedDate = presenter.getSelectedJournalDMRecord().getId();

        Map<String, Object> updates = new HashMap<String, Object>();

        for (JournalPresence p : recordsPresence){
            String journalId = p.getId();
            // Re-stamps each entry with the current user and time before the write, replacing the
            // values copied from the registry.
            p.setTimestamp(Util.getCurrentTimestamp());
            p.setCreatorName(currentUser.getName() + " " + currentUser.getSurname());
            p.setUnixTimestamp(ServerValue.TIMESTAMP);
            updates.put("journal_dm/"+projectId+"/"+selectedDate+"/presence/"+journalId, p);
        }

        FirebaseDatabase.getInstance().getReference().updateChildren(updates);
    }

    /**
     * Single-entry form of `savePresence` for a subcontractor, also sent through `updateChildren`
     * with its registry id as key.
     */
    public void saveSubcontractor(JournalSubcontractor journalSubcontractor) {
        Project selectedProject = presenter.getSelectedProject();
        String projectId = selectedProject.getId();

        User currentUser = presenter.getCurrentUser();

        String selectedDate = presenter.getSelectedJournalDMRecord().getId();

        Map<String, Object> updates = new HashMap<String, Object>();

        String journalId = journalSubcontractor.getId();
        journalSubcontractor.setTimestamp(Util.getCurrentTimestamp());
        journalSubcontractor.setCreatorName(currentUser.getName() + " " + currentUser.getSurname());
        journalSubcontractor.setUnixTimestamp(ServerValue.TIMESTAMP);
        updates.put("journal_dm/"+projectId+"/"+selectedDate+"/subcontractor/"+journalId, journalSubcontractor);

        FirebaseDatabase.getInstance().getReference().updateChildren(updates);
    }

    /**
     * Single-entry form of `savePresence` for an equipment entry.
     */
    public void saveEquipment(JournalEquipment journalEquipment) {


        Project selectedProject = presenter.getSelectedProject();
        String projectId = selectedProject.getId();

        User currentUser = presenter.getCurrentUser();

        String selectedDate = presenter.getSelectedJournalDMRecord().getId();

        Map<String, Object> updates = new HashMap<String, Object>();

        String journalId = journalEquipment.getId();
        journalEquipment.setTimestamp(Util.getCurrentTimestamp());
        journalEquipment.setCreatorName(currentUser.getName() + " " + currentUser.getSurname());
        journalEquipment.setUnixTimestamp(ServerValue.TIMESTAMP);
        updates.put("journal_dm/"+projectId+"/"+selectedDate+"/equipment/"+journalId, journalEquipment);

        FirebaseDatabase.getInstance().getReference().updateChildren(updates);
    }

    /**
     * Removes the registry node by the entry's id; copies already saved into journal records under
     * `journal_dm` are not touched.
     */
    public void deleteEquipmentRegistry(JournalEquipment selectedObject) {
        Project selectedProject = presenter.getSelectedProject();
        String projectId = selectedProject.getId();

        String key = selectedObject.getId();

        User currentUser = presenter.getCurrentUser();

        FirebaseDatabase.getInstance().getReference().child("journal_dm_registry").
                child(projectId).child("equipment").child(key)
                .removeValue().addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                // On success the list is reset and `start()` attaches the listener again through
                // `listenRegistry`, which reloads the list for the presenter's kind.
                equipmentList = new ArrayList<>();
                presenter.start();
            }
        });
    }

    /**
     * Subcontractor version of the registry delete, reloading through `start()` on success.
     */
    public void deleteSubcontractorRegistry(JournalSubcontractor selectedObject) {
        Project selectedProject = presenter.getSelectedProject();
        String projectId = selectedProject.getId();

        String key = selectedObject.getId();

        User currentUser = presenter.getCurrentUser();

        FirebaseDatabase.getInstance().getReference().child("journal_dm_registry").
                    child(projectId).child("subcontractor").child(key)
                    .removeValue().addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    subcontractors = new ArrayList<>();
                    presenter.start();
                }
            });
    }

    /**
     * Presence version of the registry delete, reloading through `start()` on success.
     */
    public void deletePresenceRegistry(JournalPresence selectedObject) {
        Project selectedProject = presenter.getSelectedProject();
        String projectId = selectedProject.getId();

        String key = selectedObject.getId();

        User currentUser = presenter.getCurrentUser();

        FirebaseDatabase.getInstance().getReference().child("journal_dm_registry").
                child(projectId).child("presence").child(key)
                .removeValue().addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                presences = new ArrayList<>();
                presenter.start();
            }
        });
    }

}

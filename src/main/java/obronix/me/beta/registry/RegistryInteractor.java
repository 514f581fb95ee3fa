/*
 * Reads and writes registry entries in Firebase Realtime Database under registry/userID/projectID,
 * and writes chosen users into inspection and CSE report nodes. retrieveAllRegistryMembers does a
 * single full read through a value listener and hands the list to the presenter. It then calls
 * getRegistryUsers, whose child listener keeps mCurrentUsers in step with additions, changes and
 * removals. Both listeners share mCurrentUsers and are kept in fields, so a later call or
 * removeListener can detach them. Writes report back through onAddCompleted and deletes through
 * onRemoveCompleted, each with 200 or 500.
 */
package obronix.me.beta.registry;

import obronix.me.beta.registry.model.RegistryUser;
import obronix.me.beta.reports.CSEReport.model.TextAndText;
import obronix.me.beta.reports.inspectionReport.model.Inspector;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class RegistryInteractor {

    /**
     * Receives every result of this class: the user lists, the status codes and read failures.
     */
    private RegistryContract.Presenter mPresenter;

    //region Firebase
    private DatabaseReference myRefInspectionDetail = null;
    private ValueEventListener valueEventListener;
    private ChildEventListener childEventListenerRetrieveRegistryUsers;
    private DatabaseReference myRefRegistryUsers;
    //endregion

    private ArrayList<RegistryUser> mCurrentUsers = new ArrayList<>();

    public RegistryInteractor(Activity activity, RegistryContract.Presenter mPresenter) {
        this.mPresenter = mPresenter;
    }

    public void retrieveAllRegistryMembers(final String userID, final String projectID) {
        // Starts an empty list so that entries from an earlier load are not mixed into this one.
        mCurrentUsers = new ArrayList<>();

        // Detaches the value listener left by an earlier call, so two listeners never fill the
        // same list.
        if (myRefInspectionDetail != null) {
            myRefInspectionDetail.removeEventListener(valueEventListener);
        }

        myRefInspectionDetail = FirebaseDatabase.getInstance().getReference().child("registry/" + userID + "/" + projectID);

        // Removes itself after its first delivery, so it acts as a single read of the whole
        // registry node.
        valueEventListener = new ValueEventListener() {

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // The node key is copied into each entry's id, so that later edits and deletes can
                // address the same node.
                for (DataSnapshot d : dataSnapshot.getChildren()) {
                    Log.i("pop", d.getKey() + "");
                    RegistryUser registryUserItem = d.getValue(RegistryUser.class);
                    String key = d.getKey();
                    registryUserItem.setRegistryUserId(key);
                    mCurrentUsers.add(registryUserItem);
                }

                mPresenter.refreshRegistryUsers(mCurrentUsers);
                // Firebase fires onChildAdded once for each child that already exists, and
                // getRegistryUsers first empties the list. So with three stored users the view
                // gets a list of 3, then lists of 1, 2 and 3 as the child listener replays them.
                getRegistryUsers(userID, projectID);
                // After this, later changes arrive only through the child listener.
                myRefInspectionDetail.removeEventListener(valueEventListener);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // A read failure is reported as 500, which the presenter turns into an error
                // message.
                mPresenter.onReadCompleted(500);
            }
        };

        myRefInspectionDetail.addValueEventListener(valueEventListener);
    }

    public void getRegistryUsers(final String userID, final String projectID) {

        // Emptied because onChildAdded replays every existing child; without this reset each entry
        // would appear twice.
        mCurrentUsers = new ArrayList<>();

        // Detaches the previous child listener so that each change is applied only once.
        if (myRefRegistryUsers != null) {
            myRefRegistryUsers.removeEventListener(childEventListenerRetrieveRegistryUsers);
        }

        myRefRegistryUsers = FirebaseDatabase.getInstance().getReference().child("registry/" + userID + "/" + projectID);

        childEventListenerRetrieveRegistryUsers = new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot snapshot, String previousChild) {
                Log.i("AFA", "");
                RegistryUser registryUserItem = snapshot.getValue(RegistryUser.class);
                String key = snapshot.getKey();
                registryUserItem.setRegistryUserId(key);
                // New children are appended in arrival order, and the whole list is published
                // again after each one.
                mCurrentUsers.add(registryUserItem);
                mPresenter.refreshRegistryUsers(mCurrentUsers);
            }

            @Override
            public void onChildChanged(DataSnapshot snapshot, String previousChild) {
                RegistryUser registryUserItem = snapshot.getValue(RegistryUser.class);
                String key = snapshot.getKey();
                registryUserItem.setRegistryUserId(key);

                // Builds a new list that swaps in the changed entry at the position of the entry
                // with the same id, compared ignoring case. For example, ids [a, b, c] with b
                // changed give [a, b', c]. If no id matches, the list keeps its old contents.
                ArrayList<RegistryUser> registryUserItems = new ArrayList<>();

                for (RegistryUser registryUser : mCurrentUsers) {
                    if (registryUser.getRegistryUserId().equalsIgnoreCase(key)) {
                        registryUserItems.add(registryUserItem);
                    } else {
                        registryUserItems.add(registryUser);
                    }
                }

                mCurrentUsers = registryUserItems;
                mPresenter.refreshRegistryUsers(mCurrentUsers);
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
                RegistryUser registryUserItem = dataSnapshot.getValue(RegistryUser.class);
                String key = dataSnapshot.getKey();
                registryUserItem.setRegistryUserId(key);

                // Keeps every entry whose id differs from the removed key, so [a, b, c] with b
                // removed becomes [a, c].
                ArrayList<RegistryUser> registryUserItems = new ArrayList<>();

                for (RegistryUser registryUser : mCurrentUsers) {
                    if (!registryUser.getRegistryUserId().equalsIgnoreCase(key)) {
                        registryUserItems.add(registryUser);
                    }
                }

                mCurrentUsers = registryUserItems;
                mPresenter.refreshRegistryUsers(mCurrentUsers);
            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // Read failures of the child listener are reported with the same 500 code.
                mPresenter.onReadCompleted(500);
            }
        };

        myRefRegistryUsers.addChildEventListener(childEventListenerRetrieveRegistryUsers);
    }

    /**
     * Detaches the registry listeners, so a screen that is not shown gets no more updates.
     */
    public void removeListener() {
        // Each reference is null until its load method has run, hence the separate checks.
        if (myRefInspectionDetail != null) {
            myRefInspectionDetail.removeEventListener(valueEventListener);
        }
        if (myRefRegistryUsers != null) {
            myRefRegistryUsers.removeEventListener(childEventListenerRetrieveRegistryUsers);
        }
    }

    public void saveRegistryUser(String userID, String projectID, RegistryUser registryUserItem) {
        Map<String, Object> childUpdate = new HashMap<>();
        // An entry that already has an id overwrites its own node. A null id takes a fresh key
        // from push(), so a new node is created.
        String messageRef = "registry/" + userID + "/" + projectID + "/" + (registryUserItem.getRegistryUserId() != null ? registryUserItem.getRegistryUserId() : FirebaseDatabase.getInstance().getReference().push().getKey());
        childUpdate.put(messageRef, registryUserItem);
        // The map keys are paths, so updateChildren writes the entry at that exact path and leaves
        // its sibling entries untouched.
        Task<Void> result = FirebaseDatabase.getInstance().getReference().updateChildren(childUpdate);
        resultListener(result);
    }

    public void saveInspector(String inspectionId, ArrayList<Inspector> inspectors) {
        Map<String, Object> childUpdate = new HashMap<>();

        for (Inspector inspector : inspectors) {
            // Each inspector goes under its own id inside the inspection's Inspectors node. A
            // repeated id overwrites that inspector, and others already stored stay in place.
            String messageRef = "inspection_detail/" + inspectionId + "/Inspectors/" + inspector.getInspectorId();
            childUpdate.put(messageRef, inspector);
        }

        Task<Void> result = FirebaseDatabase.getInstance().getReference().updateChildren(childUpdate);
        resultListener(result);
    }

    public void saveCsePresents(String cseId, ArrayList<TextAndText> prsItems) {
        Map<String, Object> childUpdate = new HashMap<>();

        for (TextAndText txt : prsItems) {
            // Same pattern as saveInspector, but entries go under the CSE report's Presents node,
            // keyed by each item's id.
            String messageRef = "cse_detail/" + cseId + "/Presents/" + txt.getId();
            childUpdate.put(messageRef, txt);
        }

        Task<Void> result = FirebaseDatabase.getInstance().getReference().updateChildren(childUpdate);
        resultListener(result);
    }

    public void saveCseCustomerPresents(String cseId, ArrayList<TextAndText> prsItems) {
        Map<String, Object> childUpdate = new HashMap<>();

        for (TextAndText txt : prsItems) {
            // Same as saveCsePresents, but under the CustomerPresents node.
            String messageRef = "cse_detail/" + cseId + "/CustomerPresents/" + txt.getId();
            childUpdate.put(messageRef, txt);
        }

        Task<Void> result = FirebaseDatabase.getInstance().getReference().updateChildren(childUpdate);
        resultListener(result);
    }

    public void saveCseDelegates(String cseId, ArrayList<TextAndText> prsItems) {
        Map<String, Object> childUpdate = new HashMap<>();

        for (TextAndText txt : prsItems) {
            // Same as saveCsePresents, but under the Delegates node.
            String messageRef = "cse_detail/" + cseId + "/Delegates/" + txt.getId();
            childUpdate.put(messageRef, txt);
        }

        Task<Void> result = FirebaseDatabase.getInstance().getReference().updateChildren(childUpdate);
        resultListener(result);
    }

    public void deleteMember(String userID, String projectID, RegistryUser registryUserItem) {
        // The entry's id picks the node to delete; the outcome arrives through onRemoveCompleted.
        removeValue(FirebaseDatabase.getInstance().getReference().child("registry/" + userID + "/" + projectID + "/" + registryUserItem.getRegistryUserId()));
    }

    /**
     * Every save in this class shares this handler, so registry saves and report writes both end
     * in onAddCompleted with 200 or 500.
     */
    private void resultListener(Task<Void> databaseError) {
        databaseError.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                mPresenter.onAddCompleted(200);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                mPresenter.onAddCompleted(500);
            }
        });
    }

    //region Api database requests
    private void removeValue(DatabaseReference databaseReference) {
        // Maps the delete task's outcome to onRemoveCompleted, with 200 on success and 500 on
        // failure.
        databaseReference.removeValue().addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                mPresenter.onRemoveCompleted(200);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                mPresenter.onRemoveCompleted(500);
            }
        });
    }
    //endregion
}

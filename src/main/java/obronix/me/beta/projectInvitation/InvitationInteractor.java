/*
 * Loads and saves who is invited to the project being shared, using the Firebase Realtime Database
 * nodes workspaces, project_collaborators and projects. getMemberList reads the admin's workspace
 * members, marks those already listed under the project's collaborators as present, and reports
 * them to the presenter with code 200 or with the database error code. updateCollaborators clears
 * the project's collaborator node, then writes the present members back in one multi-path update
 * and tells the presenter whether it succeeded. Both read the current project and admin id from
 * the presenter.
 */
package obronix.me.beta.projectInvitation;

import obronix.me.beta.data.source.model.Project;
import obronix.me.beta.data.source.model.ProjectMember;
import obronix.me.beta.data.source.model.User;
import obronix.me.beta.fileManager.utils.FileManagerEndpoints;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * the {@link InvitationInteractor} manage the  invitation module interaction with
 * {@link FirebaseDatabase} for all the {@link Collaborator} layer data management
 */
public class InvitationInteractor {

    private Activity activity;

    private InvitationPresenter mPresenter;

    private ArrayList<ProjectMember> projectMembers = new ArrayList<>();


    public InvitationInteractor(Activity activity, InvitationPresenter presenter){
        this.activity = activity;
        this.mPresenter = presenter;
    }

    /**
     * The {@link InvitationInteractor} update only the collaborator section
     * in {@link FirebaseDatabase} with the invitee {@link Collaborator} supplied by
     * the {@link InvitationPresenter}
     * @param collaborators collaborator list from the ListView
     */
    public void updateCollaborators(final ArrayList<Collaborator> collaborators) {

        // The project and admin id are read once up front and captured by the nested callbacks.
        final Project currentProject = mPresenter.getCurrentProject();
        final String idAdmin = mPresenter.getIDAdmin();

        final FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();

        // Removing the project's whole collaborator node first means that anyone not written back
        // below, namely members no longer marked present, disappears from it.
        firebaseDatabase.getReference().
                child("project_collaborators").
                child(currentProject.getId()).
                removeValue().addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {

                        final DatabaseReference databaseReference = firebaseDatabase.getReference();

                        final List<String> oldIdList = new ArrayList<>();
                        final List<String> idList = new ArrayList<>();

                        final ArrayList<CollaboratorToWrite> collaboratorArrayListToWrite = new ArrayList<>();

                        for (Collaborator collaborator : collaborators) {

                            // Every listed member, present or not, loses the project from their
                            // own projects node; present members get it back in the update below.
                            databaseReference.child("projects")
                                    .child(collaborator.getId())
                                    .child(currentProject.getId())
                                    .removeValue();

                            // oldIdList ends up holding every listed id, while idList holds only
                            // the present ones plus the admin.
                            oldIdList.add(collaborator.getId());

                            if (collaborator.isPresent()) {
                                collaboratorArrayListToWrite.add(new CollaboratorToWrite(
                                        collaborator.getId(),
                                        collaborator.getName(),
                                        collaborator.getSurname(),
                                        collaborator.getRole(),
                                        collaborator.getCompany(),
                                        collaborator.getPermission()));
                            }
                        }

                        // Keys are slash-separated paths from the root, so updateChildren applies
                        // all entries as one update. For example, with member A present and B
                        // absent on project P, it sets project_collaborators/P/A and projects/A/P,
                        // while oldIdList is [A, B] and idList becomes [A, admin].
                        Map<String, Object> updates = new HashMap<>();

                        for (CollaboratorToWrite collaborator : collaboratorArrayListToWrite) {
                            idList.add(collaborator.getId());
                            updates.put("project_collaborators/" + currentProject.getId() + "/" + collaborator.getId(), collaborator);
                            updates.put("projects/" + collaborator.getId() + "/" + currentProject.getId(), currentProject);

                        }
                        // Appending the admin id here means the admin always appears in the new
                        // file manager user list, whoever is marked present.
                        idList.add(idAdmin);

                        final String[] newFileManagerUserList = idList.toArray(new String[0]);
                        final String[] oldFileManagerUserList = oldIdList.toArray(new String[0]);

                        // Only projects flagged for the new file manager have their share document
                        // updated, removing the old ids and adding the new ones.
                        if(currentProject.isNewFileManager()) {
                            FileManagerEndpoints.deleteAndThenAddUsersFromFileManagerShareDocument(currentProject.getId(),
                                    oldFileManagerUserList,
                                    newFileManagerUserList);
                        }


                        firebaseDatabase.getReference().updateChildren(updates).addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                // Runs when the update finishes. Only a successful one closes the
                                // activity; a failed one keeps the screen open to save again.
                                if (task.isSuccessful()) {
                                    mPresenter.onInviteeUpdated();
                                } else {
                                    mPresenter.onInviteeUpdateFailed();
                                }
                            }
                        });
                    }
                });


    }



    /**
     * Reports workspace members to the presenter through onMembersRetrieved. Code 200 means
     * success, and the presenter refreshes the list only on 200.
     */
    public void getMemberList(){

        // clear the ArrayList from everything is in before start
        projectMembers = new ArrayList<>();
        final Project currentProject = mPresenter.getCurrentProject();
        final User mySelf = mPresenter.getMySelf();

        final String idAdmin = mPresenter.getIDAdmin();
        final ArrayList<Collaborator> collaborators = new ArrayList<>();


        // Without an admin id there is no workspace to read, so an empty list is reported at once
        // with code 200.
        if(idAdmin != null && !idAdmin.equalsIgnoreCase("")) {

            FirebaseDatabase.getInstance().getReference().
                    child("workspaces").
                    child(idAdmin)
                    .addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(final DataSnapshot dataSnapshotWorkspace) {

                            // every workspace member except the current user
                            for (DataSnapshot dataSnapshot : dataSnapshotWorkspace.getChildren()) {
                                // The member id comes from the child key, and every member starts
                                // as not present until matched against the project's
                                // collaborators.
                                Collaborator collaborator = dataSnapshot.getValue(Collaborator.class);
                                collaborator.setId(dataSnapshot.getKey());
                                collaborator.setPresent(false);
                                // The comparison ignores case, and mySelf must be non-null here.
                                if (!collaborator.getId().equalsIgnoreCase(mySelf.getId())) {
                                    collaborators.add(collaborator);
                                }
                            }

                            final ArrayList<Collaborator> invitees = new ArrayList<>();

                            final String key = currentProject.getId();
                            // This read is nested so that it starts only after the workspace
                            // members are collected.
                            FirebaseDatabase.getInstance().getReference().
                                    child("project_collaborators")
                                    .child(key)
                                    .addListenerForSingleValueEvent(new ValueEventListener() {
                                        @Override
                                        public void onDataChange(DataSnapshot dataSnapshot) {
                                            for (DataSnapshot dataSnapshot1 : dataSnapshot.getChildren()) {
                                                // Invitee ids come from the stored value, not from
                                                // the child key as in the workspace pass, so a
                                                // stored record without an id matches no member.
                                                Collaborator collaborator = dataSnapshot1.getValue(Collaborator.class);
                                                invitees.add(collaborator);

                                            }

                                            // Each invitee is compared against every member, so
                                            // marking costs invitees times members comparisons;
                                            // invitees outside the workspace are simply ignored.
                                            for (Collaborator collaborator : invitees) {
                                                for (Collaborator collaboratorArrayList : collaborators) {
                                                    if (collaboratorArrayList.getId().equalsIgnoreCase(collaborator.getId())) {
                                                        collaboratorArrayList.setPresent(true);
                                                    }
                                                }
                                            }

                                            mPresenter.onMembersRetrieved(collaborators, 200);
                                        }

                                        @Override
                                        public void onCancelled(DatabaseError databaseError) {
                                            // If the collaborator read fails, an empty list is
                                            // reported with the error code, so the presenter shows
                                            // nothing new.
                                            mPresenter.onMembersRetrieved(new ArrayList<Collaborator>(), databaseError.getCode());
                                        }
                                    });



                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                            // The workspace read failed before any member was added, so this list
                            // is still empty.
                            mPresenter.onMembersRetrieved(collaborators, databaseError.getCode());
                        }
                    });
        }else{
            mPresenter.onMembersRetrieved(collaborators, 200);
        }


    }





}

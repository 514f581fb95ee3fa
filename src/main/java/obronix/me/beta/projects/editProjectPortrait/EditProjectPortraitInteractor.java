package obronix.me.beta.projects.editProjectPortrait;

import obronix.me.beta.data.source.model.Project;
import obronix.me.beta.data.source.model.User;
import obronix.me.beta.projectInvitation.Collaborator;

import android.app.Activity;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Writes an edited project to every copy kept under "projects/<userId>/<projectKey>", and uploads
 * its image when needed.
 */
public class EditProjectPortraitInteractor {

    private EditProjectPortraitPresenter mPresenter;
    private Activity activity;



    private String id;

    public EditProjectPortraitInteractor(Activity activity, EditProjectPortraitPresenter presenter) {
        this.activity = activity;
        mPresenter = presenter;
    }

    public void updateProject(Project pro, final boolean isImageUpdated) {

       final User currentUser = mPresenter.getCurrentUser();

        String projectCreationId = pro.getProjectCreatorId();

        String ADMIN_id = mPresenter.getADMINID();

        // The copy owner defaults to the current user. A non-empty creator id overrides it, so the
        // creator's copy is the one written.
        id = currentUser.getId();

        if(projectCreationId != null && !projectCreationId.equalsIgnoreCase("")) {
            id = projectCreationId;
        }

        final String projectKey = pro.getId();


        final Map<String, Object> childUpdates = new HashMap<>();

        final ArrayList<Collaborator> collaboratorsList = new ArrayList<>();

        //UPDATE THE PROJECTS on the collaborators working on it!
        FirebaseDatabase.getInstance().getReference("project_collaborators").child(pro.getId()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Each child of project_collaborators/<projectKey> becomes one Collaborator whose
                // id gets its own copy.
                for(DataSnapshot child : dataSnapshot.getChildren()) {
                    Collaborator collab = child.getValue(Collaborator.class);
                    collaboratorsList.add(collab);
                }

                //Update the creator of the project
                childUpdates.put("projects/" + id + "/" + projectKey, pro);

                //Update the admin of the project if needed
                if(ADMIN_id != null && !ADMIN_id.equalsIgnoreCase("")){
                    childUpdates.put("projects/" + ADMIN_id + "/" + projectKey, pro);
                }

                //Update the workers of the project
                for(Collaborator coll : collaboratorsList) {
                    // Paths are map keys, so an admin or collaborator who is also the creator
                    // produces only one entry.
                    childUpdates.put("projects/" + coll.getId() + "/" + projectKey, pro);
                }



                // Runs only after the collaborator read succeeds. A cancelled read reports 500
                // to the presenter.
                updateFinal(pro, isImageUpdated, childUpdates);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                mPresenter.onProjectUpdated(500, null);
            }
        });
    }

    private void updateFinal(final Project pro, final boolean isImageUpdated, final Map<String, Object>childUpates) {

        // One multi-path update writes every copy at once. If the image changed, this first write
        // still carries the local file path in imageUrl.
        FirebaseDatabase.getInstance().getReference().updateChildren(childUpates).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {

                if(isImageUpdated) {
                    //In order to update the image we need a filepath

                    StorageReference storageRef = FirebaseStorage.getInstance().getReference();

                    // A fixed name per project, so a new upload replaces that project's earlier
                    // image.
                    final StorageReference imagesRef = storageRef.child("projects/" + pro.getId() + "_project.png");

                    //Here we handle the problem for the image file to save. We need to convert the string to the uri file (Android filedir)
                    UploadTask uploadTask = imagesRef.putFile(Uri.fromFile(new File(pro.getImageUrl())));

                    // Register observers to listen for when the upload is done or if it fails
                    uploadTask.continueWithTask(new Continuation<UploadTask.TaskSnapshot, Task<Uri>>() {

                        // We need to create a new method to return the value of the file url
                        @Override
                        public Task<Uri> then(@NonNull Task<UploadTask.TaskSnapshot> task) throws Exception {
                            // Rethrowing turns an upload failure into an unsuccessful task, which
                            // onComplete reports as 500.
                            if (!task.isSuccessful()) {
                                throw task.getException();
                            }
                            return imagesRef.getDownloadUrl();
                        }

                    }).addOnCompleteListener(new OnCompleteListener<Uri>() {

                        @Override
                        public void onComplete(@NonNull Task<Uri> task) {
                            if (task.isSuccessful()) {
                                //Once we get the url from the storage obj we add it to the task properties and submit it.
                                Uri downloadUri = task.getResult();
                                String imageURlnew = downloadUri.toString();
                                // childUpates holds this same Project object, so the next
                                // updateChildren writes the download URL to every copy.
                                pro.setImageUrl("" + imageURlnew);

                                //Update the information to the database
                                // Success is reported only after the second write finishes.
                                FirebaseDatabase.getInstance().getReference().updateChildren(childUpates).addOnCompleteListener(new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(@NonNull Task<Void> writeTask) {
                                        if (writeTask.isSuccessful()) {
                                            mPresenter.onProjectUpdated(200, pro);
                                        } else {
                                            mPresenter.onProjectUpdated(500, null);
                                        }
                                    }
                                });
                            } else {
                                // Handle failures
                                mPresenter.onProjectUpdated(500, null);
                            }
                        }

                    });
                } else {
                    FirebaseDatabase.getInstance().getReference().updateChildren(childUpates);
                    mPresenter.onProjectUpdated(200, pro);

                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                mPresenter.onProjectUpdated(500, null);
            }
        });


    }


}

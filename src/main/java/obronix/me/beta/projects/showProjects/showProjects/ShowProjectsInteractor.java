/*
 * Reads and writes the user's projects in Firebase Realtime Database and Firebase Storage on the
 * presenter's behalf, and reports each outcome through a presenter callback with 200 or 500. The
 * list combines two trees: the user's own projects under projects/<userId> and shared ones under
 * projects_shared/<encoded email>. A project with a non-null projectAuth counts as shared, so
 * update, delete and archive touch only the user's shared entry for it. For an owned project,
 * delete and archive first read project_collaborators, so the project can be removed from the
 * lists of its owner, the admin and every collaborator. Creating a site writes the project and its
 * owner member in one multi-path update.
 */
package obronix.me.beta.projects.showProjects.showProjects;

import obronix.me.beta.R;
import obronix.me.beta.data.source.model.Project;
import obronix.me.beta.data.source.model.ProjectMember;
import obronix.me.beta.data.source.model.User;
import obronix.me.beta.fileManager.utils.FileManagerEndpoints;
import obronix.me.beta.projectInvitation.Collaborator;
import obronix.me.beta.splash.SplashActivity;
import obronix.me.beta.splash.model.Access;
import obronix.me.beta.utils.FacebookEventManager;
import obronix.me.beta.utils.SendinBlueUtils;
import obronix.me.beta.utils.Util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class ShowProjectsInteractor {

    private ShowProjectsPresenter mPresenter;
    /**
     * Replaced on each retrieval and filled by the same list object that is later passed to the
     * presenter.
     */
    private ArrayList<Project> mProjectList = new ArrayList<>();

    /**
     * Root of the current user's own projects; it is rebuilt on every retrieveProjects call.
     */
    private DatabaseReference myRefProject;
    /**
     * The listener from the latest retrieval, kept so the next call can detach it first.
     */
    private ValueEventListener projectValueListener;
    private Activity activity;
    /**
     * Scratch owner id that deleteProject and archiveProject overwrite on every call before
     * copying it into a final local.
     */
    private String id;

    /**
     * The activity is used for string resources and the Facebook event; the presenter receives
     * every result.
     */
    public ShowProjectsInteractor(Activity activity, ShowProjectsPresenter presenter) {
        this.mPresenter = presenter;
        this.activity = activity;
    }

    /**
     * Loads the user's own projects, then the projects shared with the user's email. It reports
     * the combined list once through onRetrieveDataCompleted.
     */
    public void retrieveProjects(final User currentUser) {
        mProjectList = new ArrayList<>();
        try {
            myRefProject = FirebaseDatabase.getInstance().getReference().child("projects").child(currentUser.getId());
        }catch(Exception e){
            // If the user has no usable id, for example when currentUser is null, the app restarts
            // at the splash screen and finishes every activity in this task.
            mPresenter.getActivity().startActivity(new Intent(mPresenter.getActivity(), SplashActivity.class));
            ActivityCompat.finishAffinity(mPresenter.getActivity());
        }
        if(projectValueListener!=null) {
            myRefProject.removeEventListener(projectValueListener);
        }

        projectValueListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Local and field point to the same list, so the shared projects that the nested
                // read adds also appear in mProjectList.
                final ArrayList<Project> projectList = new ArrayList<>();
                mProjectList = projectList;
                for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                    Project projectItem = postSnapshot.getValue(Project.class);
                    // The project's id is not taken from the stored value; it comes from the node
                    // key.
                    projectItem.setId(postSnapshot.getKey());
                    mProjectList.add(projectItem);
                }
                // Shared entries are keyed by the lowercased email in the same encoded form that
                // update, delete and archive use for the shared branch.
                String encodedEmailMail = Util.convert2FirebaseURL(currentUser.getEmail().toLowerCase());
                FirebaseDatabase.getInstance().getReference().child("projects_shared").child(encodedEmailMail).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                            Project projectItem = postSnapshot.getValue(Project.class);
                            projectItem.setId(postSnapshot.getKey());
                            projectList.add(projectItem);
                        }
                        // The count sent to SendinBlue covers own and shared projects together.
                        SendinBlueUtils.writeNumberProjectToSB(projectList.size(), SendinBlueUtils.PROJECT);
                        // The list is reported with 200 once both reads succeed; a cancelled read
                        // reports 500.
                        mPresenter.onRetrieveDataCompleted(projectList,200);
                        return;
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        // The own projects already collected are still delivered, with 500.
                        mPresenter.onRetrieveDataCompleted(projectList,500);
                    }
                });

            }
            @Override
            public void onCancelled(DatabaseError databaseError) {
                // If the first read fails, nothing was collected, so an empty list is reported.
                mPresenter.onRetrieveDataCompleted(new ArrayList<>(),500);
            }
        };
        try {
            // A single-value read fetches the data once; later changes are not pushed, so the list
            // only refreshes when this method is called again.
            myRefProject.addListenerForSingleValueEvent(projectValueListener);
        }catch(Exception e){
        }
    }

    /**
     * Writes a project back to its storage location. If hasImageBeenUpload is true, the image is
     * also uploaded and its download URL is stored on the project.
     */
    public void updateProject(Project project, final boolean hasImageBeenUpload) {
        DatabaseReference mDatabase;
        final String projectKey;
        // Shared branch: the whole project is overwritten at the user's shared entry, and 200 is
        // reported without waiting for the write to finish.
        if(project.getProjectAuth()!=null){
            String key = Util.convert2FirebaseURL(mPresenter.getUser().getEmail().toLowerCase());
            FirebaseDatabase.getInstance().getReference("projects_shared").child(key).child(project.getId()).setValue(project);

            mPresenter.onProjectUpdated(200);
        }else {
            final User currentUser = mPresenter.getCurrentUser();
            projectKey = project.getId();
            final Map<String, Object> projectValues;

            projectValues = new HashMap<>();
            // Map key is a full path from the root, so updateChildren replaces only this project's
            // node.
            projectValues.put("projects/" + currentUser.getId() + "/" + projectKey, project);
            mDatabase = FirebaseDatabase.getInstance().getReference();
            mDatabase.updateChildren(projectValues)
                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            if (hasImageBeenUpload) {
                                // Each project has one image file, named from its key, so a new
                                // upload replaces the old one.
                                final StorageReference imagesRef = FirebaseStorage.getInstance().getReference().child("projects/" + projectKey + "_project.png");
                                // Before upload, imageUrl holds a local file path; after success
                                // it holds the storage download URL.
                                UploadTask uploadTask = imagesRef.putFile(Uri.fromFile(new File(project.getImageUrl())));
                                // Chains the upload into a download-URL request. Rethrowing the
                                // upload error makes the completion listener see a failed task.
                                Task<Uri> urlTask = uploadTask.continueWithTask(new Continuation<UploadTask.TaskSnapshot, Task<Uri>>() {
                                    @Override
                                    public Task<Uri> then(@NonNull Task<UploadTask.TaskSnapshot> task) throws Exception {
                                        if (!task.isSuccessful()) {
                                            throw task.getException();
                                        }
                                        return imagesRef.getDownloadUrl();
                                    }
                                }).addOnCompleteListener(new OnCompleteListener<Uri>() {
                                    @Override
                                    public void onComplete(@NonNull Task<Uri> task) {
                                        if (task.isSuccessful()) {
                                            Uri downloadUri = task.getResult();
                                            String imageUrlToWrite = downloadUri.toString();
                                            // The map holds this same project object, so the
                                            // updateChildren call below writes the new URL.
                                            project.setImageUrl("" + imageUrlToWrite);
                                            FirebaseDatabase.getInstance().getReference().updateChildren(projectValues);
                                            mPresenter.onProjectUpdated(200);
                                        } else {
                                            mPresenter.onProjectUpdated(500);
                                        }
                                    }
                                });
                            } else {
                                // With no image, the same values are written again and 200 is
                                // reported without waiting for this second write.
                                FirebaseDatabase.getInstance().getReference().updateChildren(projectValues);
                                mPresenter.onProjectUpdated(200);
                            }
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            mPresenter.onProjectUpdated(500);
                        }
                    });
        }

    }

    /**
     * Removes a project. A shared project loses only the user's entry; an owned project is removed
     * from every list that holds it.
     */
    public void deleteProject(Project project) {
        if(project.getProjectAuth()!=null){
            String key = Util.convert2FirebaseURL(mPresenter.getUser().getEmail().toLowerCase());
            FirebaseDatabase.getInstance().getReference("projects_shared").child(key).child(project.getId()).removeValue();
            mPresenter.onProjectDeleted(200);
        }else {
            final User currentUser = mPresenter.getCurrentUser();
            String creatorId = project.getProjectCreatorId();
            String idAdminToRemove = mPresenter.getIDAdmin();

            // The owner is the recorded creator when one exists, otherwise the current user.
            id = currentUser.getId();
            if (creatorId != null && !creatorId.equalsIgnoreCase(""))
                id = creatorId;
            final String ownerId = id;
            final String projectKey = project.getId();
            final Map<String, Object> projectValues;

            projectValues = new HashMap<>();
            final ArrayList<Collaborator> collaborators = new ArrayList<>();
            final DatabaseReference databaseReference;
            databaseReference = FirebaseDatabase.getInstance().getReference("project_collaborators").child(project.getId());
            // Collaborators must be known before anything is removed, because their ids give the
            // paths to delete.
            databaseReference.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                        Collaborator collaborator = postSnapshot.getValue(Collaborator.class);
                        collaborators.add(collaborator);
                    }

                    DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference();
                    mDatabase.child("projects").child(ownerId).child(projectKey).removeValue();
                    // The admin's copy is removed only if an admin id is set.
                    if(idAdminToRemove!=null && !idAdminToRemove.equalsIgnoreCase(""))
                        mDatabase.child("projects").child(idAdminToRemove).child(projectKey).removeValue();;
                    for (Collaborator collaborator : collaborators)
                        mDatabase.child("projects").child(collaborator.getId()).child(projectKey).removeValue();

                    // The collaborator node goes last, after its contents have been used.
                    databaseReference.removeValue();
                    // Reported once the removals are issued, so the refreshed list no longer holds it.
                    mPresenter.onProjectDeleted(200);
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    mPresenter.onProjectDeleted(500);
                }
            });
        }

    }

    /**
     * Same removals as deleteProject for owned projects. For a shared project it instead rewrites
     * the user's shared entry with the given object. Both outcomes are reported through
     * onProjectDeleted.
     */
    public void archiveProject(Project project) {
        if(project.getProjectAuth()!=null){
            String key = Util.convert2FirebaseURL(mPresenter.getUser().getEmail().toLowerCase());
            FirebaseDatabase.getInstance().getReference("projects_shared").child(key).child(project.getId()).setValue(project);
            mPresenter.onProjectDeleted(200);
        }else {
            final User currentUser = mPresenter.getCurrentUser();
            String creatorId = project.getProjectCreatorId();
            String idAdminToRemove = mPresenter.getIDAdmin();

            id = currentUser.getId();
            if (creatorId != null && !creatorId.equalsIgnoreCase(""))
                id = creatorId;
            final String ownerId = id;
            final String projectKey = project.getId();
            final Map<String, Object> projectValues;

            projectValues = new HashMap<>();
            final ArrayList<Collaborator> collaborators = new ArrayList<>();
            final DatabaseReference databaseReference;
            databaseReference = FirebaseDatabase.getInstance().getReference("project_collaborators").child(project.getId());
            databaseReference.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                        Collaborator collaborator = postSnapshot.getValue(Collaborator.class);
                        collaborators.add(collaborator);
                    }

                    DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference();
                    mDatabase.child("projects").child(ownerId).child(projectKey).removeValue();
                    if(idAdminToRemove!=null && !idAdminToRemove.equalsIgnoreCase(""))
                        mDatabase.child("projects").child(idAdminToRemove).child(projectKey).removeValue();;
                    for (Collaborator collaborator : collaborators)
                        mDatabase.child("projects").child(collaborator.getId()).child(projectKey).removeValue();

                    databaseReference.removeValue();
                    // Reported through the delete callback, so the presenter handles archive and
                    // delete results the same way.
                    mPresenter.onProjectDeleted(200);
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    mPresenter.onProjectDeleted(500);
                }
            });
        }
    }

    /**
     * Plain record written with setValue; Firebase maps its getters to the child fields name, date
     * and hour.
     */
    private class VideoAnalytics {
        String name;
        String date;
        String hour;

        public VideoAnalytics(String name, String date, String hour) {
            this.name = name;
            this.date = date;
            this.hour = hour;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public String getHour() {
            return hour;
        }

        public void setHour(String hour) {
            this.hour = hour;
        }
    }

    /**
     * Logs that the current user opened a tutorial video, then looks up the video's URL by
     * videoKey.
     */
    public void getLink(final String videoKey) {
        // scrivo le info sul video che e' stato aperto nel db
        User currentUser = mPresenter.getCurrentUser();
        DatabaseReference ref = FirebaseDatabase.getInstance().getReference().child("_analytics").child("video_tutorial").child(currentUser.getId());
        Calendar currentTime = Calendar.getInstance();
        // Calendar.MONTH counts from 0, hence the +1: the fifth day of the third month starts
        // "5/3/".
        String date = "" + currentTime.get(Calendar.DATE) + "/" + (currentTime.get(Calendar.MONTH) + 1) + "/" + currentTime.get(Calendar.YEAR);
        // HOUR_OF_DAY is the 24-hour clock and nothing is zero-padded, so 21:05:07 is written as "21:5:7".
        String hour = "" + currentTime.get(Calendar.HOUR_OF_DAY) + ":" + currentTime.get(Calendar.MINUTE) + ":" + currentTime.get(Calendar.SECOND);
        VideoAnalytics analytics = new VideoAnalytics(currentUser.getName()+" "+currentUser.getSurname(), date, hour);
        // push() creates a new unique child, so each view adds an entry instead of replacing the
        // last one.
        ref.push().setValue(analytics);

        FirebaseDatabase.getInstance().getReference().child("_static_data").child("video_tutorial").child(videoKey).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // If no URL is stored for videoKey, the value is null and null is still passed on
                // with 200.
                String link = (String) dataSnapshot.getValue();
                mPresenter.onVideoLinkReceived(200,link);
            }

            // A cancelled read sends no callback, so the presenter never gets a result in that
            // case.
            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });

    }

    /**
     * Builds a new project that the current user owns, saves it under a newly generated key, and
     * calls onSiteCreated once the write succeeds.
     */
    public void createSite(String siteName, String place, String company, String customer, String dl, String cse, String contractor, String rup) {
        User owner = mPresenter.getUser();
        Project project = new Project();
        project.setName(siteName);
        project.setProjectCreatorId(owner.getId());
        project.setNewFileManager(true);
        project.setGeneralContactor("");
        project.setCustomer("");
        project.setSubcontractor("");
        project.setImageUrl("");
        project.setStartDate("");
        project.setEndDate("");
        project.setNote("");
        project.setMyRole("");
        project.setPlace(place);
        project.setCompany(company);
        // This second setCustomer call replaces the empty customer set above.
        project.setCustomer(customer);
        project.setDl(dl);
        project.setCse(cse);
        project.setContractor(contractor);
        project.setRup(rup);

        DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference();
        // push().getKey() only generates a key locally; the presenter receives it before anything
        // is written.
        String keyId = mDatabase.push().getKey();
        mPresenter.setProjectKey(keyId);
        String role;

        try{
            // If the resource lookup throws, the owner's member role falls back to an empty
            // string.
            role = activity.getResources().getString(R.string.direttore_lavori);
        }catch(Exception e){
            role = "";
        }

        Map map = new HashMap();
        map.put("projects/" + owner.getId() + "/" + keyId, project);

        String idAdminToAdd = mPresenter.getIDAdmin();
        // The admin gets its own copy of the project only when it is a different user; if the
        // admin is the owner, that path is already in the map.
        if(idAdminToAdd!=null && !idAdminToAdd.equalsIgnoreCase("") && !idAdminToAdd.equalsIgnoreCase(owner.getId()))
            map.put("projects/" + idAdminToAdd + "/" + keyId, project);

        ProjectMember projectMember = new ProjectMember(owner.getName(), owner.getSurname(), role, false,"");
        // The owner is stored as the project's first member, under the new key.
        map.put("project_member/"+keyId+"/"+owner.getId(), projectMember);

        // This file-manager sharing call is made before the database update below and does not
        // wait on it.
        if(idAdminToAdd!=null && !idAdminToAdd.equalsIgnoreCase(""))
            FileManagerEndpoints.addUsersToFileManagerShareDocument(keyId, new String[]{idAdminToAdd,project.getProjectCreatorId()});

        // One updateChildren call writes every path in the map together, so either all entries are
        // stored or none are.
        FirebaseDatabase.getInstance().getReference().updateChildren(map)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        mPresenter.onSiteCreated();
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    // Failure sends no callback, so onSiteCreated is called only after a
                    // successful write.
                    @Override
                    public void onFailure(@NonNull Exception e) {

                    }
                });
    }

    /**
     * Forwards the open-project event to FacebookEventManager with this activity.
     */
    public void writeFacebookOpenProjectEvent() {
        FacebookEventManager.writeOpenProjectEvent(activity);
    }

    /**
     * Stores the access record under a new push key below the license id, without waiting for the
     * write, and tags the user in SendinBlue.
     */
    public void saveLicenseInformation(Access access,String licenseId) {
        DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference();
        String key = databaseReference.push().getKey();
        Map<String, Object> childUpdates = new HashMap<>();
        childUpdates.put("_analytics/popup_licence_info/"+licenseId+"/"+key,access);
        databaseReference.updateChildren(childUpdates);
        SendinBlueUtils.writeTagToSB(SendinBlueUtils.POP_UP_LICENCE_INFO);
    }

}

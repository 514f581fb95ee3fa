/*
 * Does the Firebase work behind the image upload: it sends a local file to Firebase Storage, then
 * records it in the Realtime Database for every chosen project member. It also loads the member
 * list of the selected project. Project, current user and uploader id come from the presenter, and
 * each result goes back through the presenter as 200 or 500. setActivity has to be called first,
 * since both operations read string resources from the activity; the presenter's start does this.
 * The upload runs in two asynchronous steps, storage then one multi-path database update, with
 * progress fed to the shared percentage loader.
 */
package obronix.me.beta.documents.showDocuments.uploadImage;

import obronix.me.beta.R;
import obronix.me.beta.data.source.model.Notification;
import obronix.me.beta.data.source.model.Project;
import obronix.me.beta.data.source.model.ProjectMember;
import obronix.me.beta.data.source.model.User;
import obronix.me.beta.documents.showDocuments.model.Document;
import obronix.me.beta.documents.showDocuments.model.Folder;
import obronix.me.beta.utils.Costants;
import obronix.me.beta.utils.Util;

import android.app.Activity;
import android.net.Uri;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class UploadImageInteractor
{
    private ArrayList<Folder> mCurrentFolderList = new ArrayList<>();
    private DatabaseReference myRefFolders = null;
    /**
     * Source of the resource strings used for table names and notification texts; it is null until
     * setActivity is called.
     */
    private Activity activity;
    private UploadImagePresenter mPresenter;
    private ValueEventListener valueEventListener;

    public UploadImageInteractor(UploadImagePresenter mPresenter)
    {
        this.mPresenter = mPresenter;
    }

    public void setActivity(Activity activity)
    {
        this.activity = activity;
    }

    /**
     * document.getLocalUrl() must point to a readable file; mUserList gives the recipients and is
     * read only after the storage upload succeeds.
     */
    public void uploadImage(final Folder mFolder, final Document document, final ArrayList<ProjectMember> mUserList)
    {

        Project mSelectedProject = mPresenter.getSelectedProject();
        User mCurrentUser = mPresenter.getCurrentUser();
        final String dynamicUserId = mPresenter.getDynamicUserID();

        final Uri uri = Uri.fromFile(new File(document.getLocalUrl()));
        FirebaseStorage storage = FirebaseStorage.getInstance();
        StorageReference storageRef = storage.getReference();

        // A client-generated push key names both the storage object and the document's entries in
        // folder_detail and file_user_relationship, linking the stored file to its database
        // records.
        String id = FirebaseDatabase.getInstance().getReference().push().getKey();
        String fileDetailsId = id;

        // The file is stored at <project id>/<key>.
        final StorageReference imagesRef = storageRef.child(mSelectedProject.getId() + "/" + id);
        UploadTask uploadTask = imagesRef.putFile(uri);


        uploadTask.continueWithTask(new Continuation<UploadTask.TaskSnapshot, Task<Uri>>()
        {
            @Override
            public Task<Uri> then(@NonNull Task<UploadTask.TaskSnapshot> task) throws Exception
            {
                // Rethrowing makes the chained task fail, so the completion listener takes its
                // failure branch and reports 500 instead of asking for a URL.
                if (!task.isSuccessful())
                {
                    throw task.getException();
                }

                // Continue with the task to get the download URL
                return imagesRef.getDownloadUrl();
            }
        }).addOnCompleteListener(new OnCompleteListener<Uri>()
        {
            @Override
            public void onComplete(@NonNull Task<Uri> task)
            {
                if (task.isSuccessful())
                {

                    Uri downloadUri = task.getResult();
                    String url = downloadUri.toString() + "";
                    Map<String, Object> childUpdates = new HashMap<>();
                    document.setUrlCloud("" + url);
                    Log.i("AYEJEFEF", "" + url);
                    mFolder.setHasNews(true);
                    Log.i("RRR", ": " + mUserList.size());
                    // Each member gets the folder (now flagged as having news), the document under
                    // the shared key, a relationship entry and a notification with its own push
                    // key; with two members that is eight paths.
                    for (ProjectMember member : mUserList)
                    {
                        Log.i("RRR", ": " + member.getName() + " " + member.getSurname());
                        childUpdates.put("folder_list/" + member.getIdMember() + "/" + mSelectedProject.getId() + "/" + mFolder.getIdFolder(), mFolder);
                        childUpdates.put("folder_detail/" + member.getIdMember() + "/" + mSelectedProject.getId() + "/" + mFolder.getIdFolder() + "/" + fileDetailsId, document);
                        childUpdates.put("file_user_relationship/" + fileDetailsId + "/" + member.getIdMember(), member);

                        String notificationKey = FirebaseDatabase.getInstance().getReference().push().getKey();
                        Notification notification = new Notification(dynamicUserId, member.getIdMember(), mCurrentUser.getName() + " " + mCurrentUser.getSurname() + " " + activity.getString(R.string.new_document_title_notification), activity.getString(R.string.doc_not_2) + " " + mFolder.getName() + " " + activity.getString(R.string.doc_not_3) + " " + document.getName(), Costants.NOTIFICATION_DOCUMENT, mSelectedProject.getId());
                        childUpdates.put(activity.getString(R.string.table_notification) + "/" + notificationKey, notification);
                    }

                    // The uploader gets a copy of the document whose last constructor argument is
                    // false, unlike the document the members receive. If the uploader's id were
                    // also in mUserList, this put would replace that member's document entry for
                    // the same path.
                    Document mDoc = new Document(document.getName(), document.getCreationDate(), document.getCreatedBy(), document.getCreatedById(), document.getUrlCloud(), document.getExtension(), document.getLocalUrl(), document.getSizeByte(), false);
                    childUpdates.put("folder_detail/" + dynamicUserId + "/" + mSelectedProject.getId() + "/" + mFolder.getIdFolder() + "/" + fileDetailsId, mDoc);
                    // The outcome is reported once updateChildren completes.
                    FirebaseDatabase.getInstance().getReference().updateChildren(childUpdates).addOnCompleteListener(new OnCompleteListener<Void>()
                    {
                        @Override
                        public void onComplete(@NonNull Task<Void> updateTask)
                        {
                            // Firebase applies all paths of updateChildren atomically, so either
                            // every entry is written and 200 is reported, or none is and 500 is
                            // reported.
                            mPresenter.onUploadPhotoCompleted(updateTask.isSuccessful() ? 200 : 500);
                        }
                    });
                }
                else
                {
                    Log.i("ONFAILUREDENTR", "" + uri.toString());
                    mPresenter.onUploadPhotoCompleted(500);
                }
            }
        });

        uploadTask.addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>()
        {
            @Override
            public void onProgress(@NonNull UploadTask.TaskSnapshot taskSnapshot)
            {
                // Percentage of bytes sent, truncated by the int cast: 512 of 2048 bytes gives
                // 25.0 and so 25.
                double progress = (100.0 * taskSnapshot.getBytesTransferred()) / taskSnapshot.getTotalByteCount();
                int currentProgress = (int) progress;
                Util.setPercentageLoader(currentProgress);

            }
        });
    }

    /**
     * Returns the field itself, not a copy.
     */
    public ArrayList<Folder> getCachedFolders()
    {
        return mCurrentFolderList;
    }

    /**
     * Reads the project's node in the project-member table once. Each child's key becomes the
     * member id, and the current user is left out by a case-insensitive id comparison. Success
     * reports the list with 200; cancellation reports null with 500.
     */
    public void getProjectMembers()
    {
        Project mProject = mPresenter.getSelectedProject();
        mPresenter.getCurrentUser();
        final String dynamicUserId = mPresenter.getDynamicUserID();


        FirebaseDatabase database = FirebaseDatabase.getInstance();
        final DatabaseReference myRef = database.getReference().child(activity.getString(R.string.table_project_member)).
                child(mProject.getId());

        myRef.addListenerForSingleValueEvent(new ValueEventListener()
        {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot)
            {
                ArrayList<ProjectMember> userList = new ArrayList<>();
                for (DataSnapshot snap : dataSnapshot.getChildren())
                {
                    ProjectMember userMember = snap.getValue(ProjectMember.class);
                    userMember.setIdMember(snap.getKey());
                    if (!userMember.getIdMember().equalsIgnoreCase(dynamicUserId))
                    {
                        userList.add(userMember);
                    }

                }

                mPresenter.onMemberProjectRetrieved(userList, 200);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError)
            {
                mPresenter.onMemberProjectRetrieved(null, 500);
            }
        });
    }

}

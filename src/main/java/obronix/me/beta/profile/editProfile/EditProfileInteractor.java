/*
 * Saves an edited user to the Firebase Realtime Database under users/<id>, optionally uploading a
 * new profile picture to Firebase Storage first. With an image, the upload, the fetch of its
 * download URL and the database write run as one chained task, and the record is written only
 * after the public URL has replaced the local path. The outcome goes back to the presenter as 200
 * or 500.
 */
package obronix.me.beta.profile.editProfile;

import obronix.me.beta.data.source.model.Project;
import obronix.me.beta.data.source.model.User;

import android.app.Activity;
import android.net.Uri;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.io.File;

public class EditProfileInteractor {

    private EditProfilePresenter mPresenter;
    private Activity activity;

    public EditProfileInteractor(Activity activity, EditProfilePresenter editProfilePresenter) {
        this.activity = activity;
        this.mPresenter = editProfilePresenter;
    }

    public void updateProfile(Activity activity, final User userTmp, final boolean hasImageBeenUploaded) {
        final Project currentProject = mPresenter.getCurrentProject();

        FirebaseDatabase database = FirebaseDatabase.getInstance();
        DatabaseReference ref = database.getReference("users").child(userTmp.getId());
        // push() only generates a unique key here, and nothing is written at that key; the key
        // serves as the image file name.
        String key = ref.push().getKey();

        final StorageReference imagesRef;
        final DatabaseReference userReference = ref;
        UploadTask uploadTask;

        if (hasImageBeenUploaded) {
            // The Storage path is <userId>/<projectId>/profile_image/<key>.png, so a project must
            // be selected; the file uploaded is the local path the view placed in urlImage.
            imagesRef = FirebaseStorage.getInstance().getReference().child(userTmp.getId() + "/" + currentProject.getId() + "/profile_image/" + key + ".png");
            uploadTask = imagesRef.putFile(Uri.fromFile(new File(userTmp.getUrlImage())));

            uploadTask.continueWithTask(new Continuation<UploadTask.TaskSnapshot, Task<Uri>>() {
                @Override
                public Task<Uri> then(Task<UploadTask.TaskSnapshot> task) throws Exception {
                    // Rethrowing fails the chained task, so the completion listener below sees an
                    // unsuccessful task and reports 500.
                    if (!task.isSuccessful()) {
                        throw task.getException();
                    }
                    return imagesRef.getDownloadUrl();
                }
            }).addOnCompleteListener(new OnCompleteListener<Uri>() {
                @Override
                public void onComplete(Task<Uri> task) {
                    if (task.isSuccessful()) {
                        String photoStringLink = task.getResult().toString();
                        // The local path is replaced by the download URL before the write, so the
                        // stored record points at Storage and not at the device.
                        userTmp.setUrlImage(photoStringLink + "");

                        userReference.setValue(userTmp);

                        mPresenter.onProfileUpdated(200, userTmp);
                    } else {
                        mPresenter.onProfileUpdated(500, userTmp);
                    }
                }
            });
        } else {
            // Without a new image the record is written as given and success is reported at once,
            // without waiting for the write to complete.
            userReference.setValue(userTmp);
            mPresenter.onProfileUpdated(200, userTmp);
        }
    }
}

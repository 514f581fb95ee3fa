/*
 * Runs the Firebase work for the letterhead screen and reports each outcome back to the presenter.
 * Records live in the Realtime Database under letterhead_Info/<user id>, and the user comes from
 * mPresenter.getCurrentUser(). Results arrive asynchronously through onLetterheadInfoRetrieved and
 * onLetterheadInfoUpdated, carrying HttpURLConnection status codes. When a record has a new logo,
 * the file is first uploaded to Firebase Storage and its download URL is stored in the record
 * before the record is written. A separate method appends plan access entries to the database.
 */
package obronix.me.beta.letterhead;

import obronix.me.beta.data.source.model.LetterheadInfo;
import obronix.me.beta.data.source.model.User;
import obronix.me.beta.splash.model.Access;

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
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

public class LetterHeadInteractor {
    private LetterHeadContract.Presenter mPresenter;
    private Activity activity;

    public LetterHeadInteractor(Activity activity, LetterHeadContract.Presenter mPresenter) {
        this.mPresenter = mPresenter;
        this.activity = activity;
    }

    public void getLetterheadInfo() {
        final User user = mPresenter.getCurrentUser();
        DatabaseReference refProjects = FirebaseDatabase.getInstance().getReference().child("letterhead_Info").child(user.getId());
        // A single-value listener reads the node once and does not keep watching it for changes.
        refProjects.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                LetterheadInfo letterheadInfo = null;
                dataSnapshot.getValue();
                // A missing node still reports HTTP_OK, but with a null record. Only the code
                // separates "nothing saved yet" from a failed read.
                if(dataSnapshot.getValue() != null){
                    letterheadInfo = dataSnapshot.getValue(LetterheadInfo.class);
                }
                mPresenter.onLetterheadInfoRetrieved(HttpURLConnection.HTTP_OK, letterheadInfo);
            }
            @Override
            public void onCancelled(DatabaseError databaseError) {
                // A cancelled read, for example one refused by database rules, reports 500 with no
                // record.
                mPresenter.onLetterheadInfoRetrieved(HttpURLConnection.HTTP_INTERNAL_ERROR, null);
            }
        });
    }

    public void updateLetterheadInfo(final Activity activity, final LetterheadInfo letterheadInfo, boolean hasImageBeenUploaded){
        final User user = mPresenter.getCurrentUser();

        DatabaseReference myRef = FirebaseDatabase.getInstance().getReference("letterhead_Info").child(user.getId());
        if(hasImageBeenUploaded){
            final StorageReference storageRef = FirebaseStorage.getInstance().getReference();

            // The push key only gives the file a unique name under <user id>/letter_image/.
            // push().getKey() generates the key locally and writes nothing.
            String pushKey = myRef.push().getKey();
            final StorageReference imagesRef = storageRef.child(user.getId()).child("letter_image").child(pushKey + ".png");


            Log.i("EEEEEEEEEE", ""+letterheadInfo.getImageLocalPath());
            // getImageLocalPath must name a readable file. The view fills it with the compressed
            // copy's path when a new logo was picked.
            UploadTask uploadTask = imagesRef.putFile(Uri.fromFile(new File(letterheadInfo.getImageLocalPath())));

            Task<Uri> urlTask = uploadTask.continueWithTask(new Continuation<UploadTask.TaskSnapshot, Task<Uri>>() {
                @Override
                public Task<Uri> then(@NonNull Task<UploadTask.TaskSnapshot> task) throws Exception {
                    // Rethrowing makes the chained task fail. An upload error then reaches the
                    // complete listener below as an unsuccessful task, and no download URL is
                    // requested.
                    if (!task.isSuccessful()) {
                        throw task.getException();
                    }
                    // Continue with the task to get the download URL
                    return imagesRef.getDownloadUrl();
                }
            }).addOnCompleteListener(new OnCompleteListener<Uri>() {
                @Override
                public void onComplete(@NonNull Task<Uri> task) {
                    if (task.isSuccessful()) {
                        Uri downloadUri = task.getResult();
                        String photoStringLink = downloadUri.toString();
                        letterheadInfo.setImageCloudPath(photoStringLink+"");
                        // setValue replaces the whole record under the user's node. It is not
                        // awaited: OK is reported as soon as the write has been issued.
                        myRef.setValue(letterheadInfo);
                        mPresenter.onLetterheadInfoUpdated(HttpURLConnection.HTTP_OK);
                    } else {
                        // Handle failures
                        mPresenter.onLetterheadInfoUpdated(HttpURLConnection.HTTP_INTERNAL_ERROR);
                    }
                }
            });
        }
        else{
            // Without a new image, the record is written with whatever cloud path the caller
            // already put in it.
            myRef.setValue(letterheadInfo);
            mPresenter.onLetterheadInfoUpdated(HttpURLConnection.HTTP_OK);
        }
    }

    public void writeLetterHeadState(User currentUser, String userName, String companyName, String projectName, String serviceModelName, String planLicense, String firstLetter)
    {
        // The first Access argument joins company, service model and plan. For example, "C", "S"
        // and "P" give "C - S - Plan: P".
        Access actionMade = new Access(companyName + " - " + serviceModelName +
                " - " + "Plan: " + planLicense, userName, currentUser.getName() + " " + currentUser.getSurname(), projectName, android.os.Build.MODEL);

        String key = FirebaseDatabase.getInstance().getReference().push().getKey();
        Map<String, Object> postValues = new HashMap<>();
        // updateChildren with one slash-separated key writes only that path and leaves sibling
        // entries untouched. For example, firstLetter "X", admin id "42" and key "k1" give
        // X/42/k1.
        postValues.put(firstLetter + "/" + mPresenter.getLicenseAdminID() + "/" + key, actionMade);
        FirebaseDatabase.getInstance().getReference().updateChildren(postValues);
    }

}

package obronix.me.beta.task.taskView;

import obronix.me.beta.R;
import obronix.me.beta.documents.showDocuments.model.Document;
import obronix.me.beta.task.calendarView.CalendarInteractor;
import obronix.me.beta.task.documentView.utils.DocumentToWrite;
import obronix.me.beta.task.model.CalendarTask;
import obronix.me.beta.task.util.BrevoEmails;
import obronix.me.beta.utils.Costants;
import obronix.me.beta.utils.Util;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.util.ArrayList;

/**
 * Writes tasks under task_list/adminId/projectId/taskId and uploads attachments to Storage,
 * reporting back only through presenter callbacks.
 */
public class CalendarTaskInteractor {

    private CalendarTaskInterface.Presenter presenter;

    public CalendarTaskInteractor(CalendarTaskInterface.Presenter presenter) {
        this.presenter = presenter;
    }

    public void saveTask(CalendarTask task){
        String adminId = presenter.getAdminID();

        // A null or empty id means a new task and gets a fresh push key; an existing id makes
        // setValue overwrite that same node, under the id the calendar read it from.
        String taskId = "";
        if (task.getId() != null && ! task.getId().equalsIgnoreCase("")){
            taskId = task.getId();
            adminId = CalendarInteractor.getTaskAdmin(task, adminId);
        }else{
            taskId = FirebaseDatabase.getInstance().getReference().push().getKey();
        }

        FirebaseDatabase.getInstance().getReference().child("task_list")
                .child(adminId)
                .child(task.getProjectId())
                .child(taskId)
                .setValue(task)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    // Runs on success and on failure alike; the email and onTaskSaved fire only
                    // when the write succeeded. A failure hides the loader so the user can retry.
                    @Override
                    public void onComplete(@NonNull Task<Void> task1) {

                        if (!task1.isSuccessful()){
                            Log.i("devAPERROR", String.valueOf(task1.getException()));
                            Util.hideLoader();
                            return;
                        }

                        BrevoEmails.sendTaskEmail(presenter.getUser(),task,
                                presenter.getProjectNameById(task.getProjectId()),
                                presenter.getActivityMethod().getResources());

                        presenter.onTaskSaved();
                    }
                });

    }

    // This function upload the pdf on storage and create a document for each
    // attached one
    public void addPdfDocument(ArrayList<DocumentToWrite> allDocuments){
        String adminId = presenter.getAdminID();
        StorageReference mStorageRef = FirebaseStorage.getInstance().getReference();

        final ArrayList<Document> toReturnDocuments = new ArrayList<>();

        // Fixed before any upload starts; the batch counts as finished only when this many uploads
        // have completed.
        final int numberDocument = allDocuments.size();
        final int[] completedUploads = {0};

        ArrayList<StorageReference> storageReferences = new ArrayList<>();

        // prepare the location for upload
        for (DocumentToWrite document : allDocuments){
            Document documentToUpload = document.getDocument();
            // A push key as an extra folder keeps same-named files apart, e.g.
            // adminId/TASK_DOCUMENT_FOLDER/key/report.pdf.
            String pushRandom = FirebaseDatabase.getInstance().getReference().push().getKey();
            StorageReference riversRef = mStorageRef.child(adminId+"/"+
                    Costants.TASK_DOCUMENT_FOLDER+"/"+
                    pushRandom+"/"+
                    documentToUpload.getName());
            document.setStorageReference(riversRef);
            storageReferences.add(riversRef);
        }

        // Uploads run concurrently, so callbacks and toReturnDocuments may end up in a different
        // order than allDocuments.
        for (DocumentToWrite document : allDocuments){

            // start the upload of the file
            UploadTask uploadTask = document.getStorageReference().putFile(document.getUri());

            Document documentFinal = document.getDocument();

            // once uploaded, fetch the download url
            uploadTask.continueWithTask(new Continuation<UploadTask.TaskSnapshot, Task<Uri>>() {
                @Override
                public Task<Uri> then(@NonNull Task<UploadTask.TaskSnapshot> task) throws Exception {
                    // Rethrowing fails the continued task, so the listener below takes its error
                    // branch.
                    if (!task.isSuccessful()){
                        throw task.getException();
                    }
                    return document.getStorageReference().getDownloadUrl();
                }
            }).addOnCompleteListener(new OnCompleteListener<Uri>() {
                @SuppressLint("LogNotTimber")
                @Override
                public void onComplete(@NonNull Task<Uri> task){

                    if (task.isSuccessful()){
                        String downloadUrl = task.getResult().toString(); //download url from storage

                        documentFinal.setUrlCloud(""+downloadUrl);

                        String documentUidContent = FirebaseDatabase.getInstance().getReference().push().getKey();

                        documentFinal.setIdContent(documentUidContent);

                        toReturnDocuments.add(documentFinal);
                        completedUploads[0]++;

                        // all the files are uploaded
                        if (completedUploads[0] == numberDocument){
                            presenter.setTaskDocument(toReturnDocuments);
                            presenter.onDocumentUploaded();
                        }

                    }else{
                        //error uploading document
                        Log.i("devAPERROR",task.getException().toString());
                        Toast.makeText(presenter.getActivityMethod(),
                                presenter.getActivityMethod().getString(R.string.calendar_document_upload_error),Toast.LENGTH_LONG).show();
                        // Once every upload has completed, reports the documents that did succeed.
                        completedUploads[0]++;
                        if (completedUploads[0] == numberDocument){
                            presenter.setTaskDocument(toReturnDocuments);
                            presenter.onDocumentUploaded();
                        }
                    }

                }
            });
        }

    }

    public void deleteTask(CalendarTask task){

        String projectId = task.getProjectId();
        String taskId = task.getId();
        // The node the calendar read the task from, as the calendar's own delete does.
        String adminId = CalendarInteractor.getTaskAdmin(task, presenter.getAdminID());


        // onTaskDeleted fires only when the removal succeeded; a failure only hides the loader.
        FirebaseDatabase.getInstance().getReference().child("task_list")
                .child(adminId)
                .child(projectId)
                .child(taskId).removeValue()
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (!task.isSuccessful()){
                            Log.i("devAPERROR", String.valueOf(task.getException()));
                            Util.hideLoader();
                            return;
                        }
                        presenter.onTaskDeleted();
                    }
                });
    }
}

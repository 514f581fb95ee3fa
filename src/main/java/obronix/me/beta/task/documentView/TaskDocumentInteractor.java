/*
 * Moves task attachments between the device and Firebase Storage and reports results to the
 * presenter, which also supplies the activity and admin id. Downloads go to a local file and end
 * in openDownloadedFile; uploads each get a fresh database push key as their folder, then a
 * download URL, and the batch ends in a single setTaskDocument call. Both failure paths show a
 * toast, and a failed download also calls setTaskDocument with an empty list.
 */
package obronix.me.beta.task.documentView;

import obronix.me.beta.R;
import obronix.me.beta.documents.showDocuments.model.Document;
import obronix.me.beta.task.documentView.utils.DocumentToWrite;
import obronix.me.beta.utils.Costants;
import obronix.me.beta.utils.FileUtils;

import android.net.Uri;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Storage work of the task attachment screen: downloads an attachment to open it, and uploads
 * picked PDFs to adminId/TASK_DOCUMENT_FOLDER/pushKey/name as CalendarTaskInteractor does.
 */
public class TaskDocumentInteractor {

    /**
     * All results, and the activity used for files and toasts, go through this presenter.
     */
    private TaskDocumentContract.Presenter presenter;

    public TaskDocumentInteractor(TaskDocumentContract.Presenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Downloads the file behind the document's cloud URL into a local file named after it, then
     * hands it to the presenter with the document's extension.
     */
    public void downloadFile(final Document doc) {
        // createFile can throw IOException and getReferenceFromUrl throws IllegalArgumentException
        // for a URL that is not a Storage location; both are caught below and handled like a
        // failed download.
        try {
            final File file = FileUtils.createFile(presenter.getActivityMethod(), doc.getName());
            StorageReference reference = FirebaseStorage.getInstance().getReferenceFromUrl(doc.getUrlCloud());
            reference.getFile(file)
                    .addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
                        @Override
                        public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
                            presenter.openDownloadedFile(file, doc.getExtension());
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            // The asynchronous failure takes the same path as the synchronous ones
                            // caught below.
                            onDownloadFailed();
                        }
                    });
        } catch (IOException | IllegalArgumentException e) {
            onDownloadFailed();
        }
    }

    /**
     * Shows the download-error toast, then clears the waiting state through the presenter.
     */
    private void onDownloadFailed() {
        Toast.makeText(presenter.getActivityMethod(),
                presenter.getActivityMethod().getString(R.string.calendar_document_download_error), Toast.LENGTH_LONG).show();
        // Adding no documents hides the loaders and redraws the unchanged list.
        presenter.setTaskDocument(new ArrayList<Document>());
    }

    /**
     * Uploads every picked file and, once all have finished, appends the uploaded ones to the
     * task through the presenter.
     */
    public void addPdfDocument(ArrayList<DocumentToWrite> allDocuments) {
        String adminId = presenter.getAdminID();
        StorageReference mStorageRef = FirebaseStorage.getInstance().getReference();

        final ArrayList<Document> toReturnDocuments = new ArrayList<>();
        // Size of the batch; the completion listener compares the count of finished uploads to it.
        // With an empty list the loop never runs and setTaskDocument is never called.
        final int numberDocument = allDocuments.size();
        // A one-slot array because the anonymous listener can only capture effectively final
        // locals; Task listeners added without an executor run on the main thread, so the
        // increments do not race.
        final int[] finished = {0};

        for (final DocumentToWrite document : allDocuments) {
            Document documentToUpload = document.getDocument();
            // A new push key per file puts each upload in its own folder, so two files with the
            // same name do not overwrite each other.
            String pushRandom = FirebaseDatabase.getInstance().getReference().push().getKey();
            final StorageReference reference = mStorageRef.child(adminId + "/" +
                    Costants.TASK_DOCUMENT_FOLDER + "/" +
                    pushRandom + "/" +
                    documentToUpload.getName());
            document.setStorageReference(reference);

            UploadTask uploadTask = reference.putFile(document.getUri());
            uploadTask.continueWithTask(new Continuation<UploadTask.TaskSnapshot, Task<Uri>>() {
                @Override
                public Task<Uri> then(@NonNull Task<UploadTask.TaskSnapshot> task) throws Exception {
                    // Rethrowing turns a failed upload into a failed chained task, so onComplete
                    // sees the failure instead of asking for the URL of a file that was not
                    // stored.
                    if (!task.isSuccessful()) {
                        throw task.getException();
                    }
                    return reference.getDownloadUrl();
                }
            }).addOnCompleteListener(new OnCompleteListener<Uri>() {
                @Override
                public void onComplete(@NonNull Task<Uri> task) {
                    if (task.isSuccessful()) {
                        Document documentFinal = document.getDocument();
                        documentFinal.setUrlCloud("" + task.getResult().toString());
                        // A second, separate push key, unrelated to the storage folder key.
                        documentFinal.setIdContent(FirebaseDatabase.getInstance().getReference().push().getKey());
                        toReturnDocuments.add(documentFinal);
                    } else {
                        Toast.makeText(presenter.getActivityMethod(),
                                presenter.getActivityMethod().getString(R.string.calendar_document_upload_error), Toast.LENGTH_LONG).show();
                    }
                    // Counted on success and failure alike, so the batch ends even when some
                    // uploads fail. With three files and one failure, finished reaches 3, one
                    // toast shows and setTaskDocument gets the two uploaded documents, in
                    // completion order.
                    finished[0]++;
                    if (finished[0] == numberDocument) {
                        presenter.setTaskDocument(toReturnDocuments);
                    }
                }
            });
        }
    }
}

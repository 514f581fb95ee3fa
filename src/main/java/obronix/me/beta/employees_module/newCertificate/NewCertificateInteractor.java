/*
 * Does the Firebase work for the new certificate screen. It reads and sorts the admin's
 * certificate list, uploads PDF attachments to Storage, and downloads a certificate file to local
 * storage. It also writes an employee or a new certificate name to the Realtime Database. Every
 * path is scoped by the presenter's admin id. Each call finishes asynchronously, so results go
 * back through presenter callbacks; saving a certificate name ends by calling the presenter's
 * start.
 */
package obronix.me.beta.employees_module.newCertificate;

import obronix.me.beta.R;
import obronix.me.beta.attendences.model.Certificate;
import obronix.me.beta.attendences.model.Employee;
import obronix.me.beta.documents.showDocuments.model.Document;
import obronix.me.beta.task.documentView.utils.DocumentToWrite;
import obronix.me.beta.utils.Costants;
import obronix.me.beta.utils.FileUtils;
import obronix.me.beta.utils.Util;

import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;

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
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class NewCertificateInteractor {
    private NewCertificatePresenter presenter;
    private ArrayList<Certificate> certificates = new ArrayList<>();

    public NewCertificateInteractor(NewCertificatePresenter presenter) {
        this.presenter = presenter;
    }

    public void retrieveListCertificate() {
        FirebaseDatabase.getInstance().getReference("employee_certificates").child(presenter.getAdminID()).addListenerForSingleValueEvent(new ValueEventListener() {

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                certificates = new ArrayList<>();
                for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                    Certificate certificate = postSnapshot.getValue(Certificate.class);
                    certificate.setId(postSnapshot.getKey());
                    certificates.add(certificate);
                }
                    Collections.sort(certificates, new Comparator<Certificate>() {
                        @Override
                        public int compare(Certificate lhs, Certificate rhs) {
                            // Labels are lower-cased before comparing, so the order ignores case.
                            // For example, 'audit' sorts before 'Basic'.
                            return lhs.getLabel().toLowerCase().compareTo(rhs.getLabel().toLowerCase());
                        }
                    });

                presenter.onCertificatesRetrieved(certificates);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // A cancelled read still reports an empty list, so the presenter gets an answer in
                // this case too.
                presenter.onCertificatesRetrieved(new ArrayList<Certificate>());
            }
        });
    }

    /**
     * Uploads the files in two passes. The first pass gives each DocumentToWrite its own storage
     * reference. The second starts the uploads and fetches each file's download URL once its
     * upload ends. An empty list starts no upload, so onDocumentUploaded is not called for it.
     */
    public void addPdfDocument(final ArrayList<DocumentToWrite> uploadList) {
        String u_id = presenter.getAdminID();

        FirebaseStorage storage = FirebaseStorage.getInstance();
        StorageReference rootRef = storage.getReference();
        final ArrayList<Document> documents = new ArrayList<>();
        final int docSize = uploadList.size();
        ArrayList<StorageReference> storageReferences = new ArrayList<>();
        // A one-element array serves as a counter the anonymous listeners can change, because they
        // may only capture effectively final locals.
        final int[] finished = new int[1];


        for (final DocumentToWrite item : uploadList) {

            final Document doc = item.getDocument();
            // push().getKey() generates a new unique key on the device without writing anything,
            // so two files with the same name get separate folders.
            String key = FirebaseDatabase.getInstance().getReference().push().getKey();
            // The object path is adminId/EMPLOYEE_FOLDER/key/ followed by the document name with
            // the literal fileKey appended.
            final StorageReference storageReference = rootRef.child(u_id + "/" + Costants.EMPLOYEE_FOLDER + "/" + key + "/" + doc.getName() + "fileKey" );
            item.setStorageReference(storageReference);
            storageReferences.add(storageReference);
        }
        for (final DocumentToWrite item : uploadList) {
            UploadTask uploadTask = item.getStorageReference().putFile(item.getUri());
            final Document doc = item.getDocument();
            // The local Uri is stored on the document before the upload starts, so it is set
            // whether or not the upload succeeds.
            doc.setUri(item.getUri());
            uploadTask.continueWithTask(new Continuation<UploadTask.TaskSnapshot, Task<Uri>>() {
                @Override
                public Task<Uri> then(@NonNull Task<UploadTask.TaskSnapshot> task) throws Exception {
                    // Rethrowing the upload's exception makes the chained task fail, so the
                    // completion listener sees the failure instead of a download URL.
                    if (!task.isSuccessful()) {
                        throw task.getException();
                    }
                    return item.getStorageReference().getDownloadUrl();
                }
            }).addOnCompleteListener(new OnCompleteListener<Uri>() {
                @Override
                public void onComplete(@NonNull Task<Uri> task) {
                    if (task.isSuccessful()) {
                        Uri downloadUri = task.getResult();
                        String url = downloadUri.toString();
                        doc.setUrlCloud("" + url);
                        // A second push key becomes the document's content id, separate from the
                        // key used in the storage path.
                        String idContent = FirebaseDatabase.getInstance().getReference().push().getKey();
                        doc.setIdContent(idContent);
                        // Documents are added in completion order, not list order. The presenter
                        // is called once all docSize uploads have finished, e.g. with 3 files it
                        // reports when the third one completes.
                        documents.add(doc);
                        if (++finished[0]==docSize){
                            presenter.onDocumentUploaded(documents);
                        }
                    } else {
                        Log.i("kaiAPERROR", task.getException().toString());
                        Toast.makeText(presenter.getActivityMethod(), presenter.getActivityMethod().getString(R.string.calendar_document_upload_error), Toast.LENGTH_LONG).show();
                        // A failure counts as finished, so the presenter is still called once,
                        // with only the documents that succeeded.
                        if (++finished[0]==docSize){
                            presenter.onDocumentUploaded(documents);
                        }
                    }
                }
            });

        }

    }

    public void downloadFile(Certificate content) {
        // The certificate's cloud URL must be a Firebase Storage URL for getReferenceFromUrl to
        // resolve it.
        StorageReference httpsReference = FirebaseStorage.getInstance().getReferenceFromUrl(content.getCloudUrl());
        final String filename = content.getFileName();
        try {
            final File file = FileUtils.createFile(presenter.getActivityMethod(),filename);
            httpsReference.getFile(file)
                    .addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
                        @Override
                        public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
                            // Status codes mirror HTTP: 200 with the file on success, and 500 with
                            // null on a failed download or when the local file cannot be created.
                            presenter.onFileDownlaoded(200, file);
                        }
                    })
                    .addOnProgressListener(new OnProgressListener<FileDownloadTask.TaskSnapshot>() {
                        @Override
                        public void onProgress(FileDownloadTask.TaskSnapshot taskSnapshot) {
                            // Progress is the percentage of bytes received, truncated to an int.
                            // For example, 512 of 2048 bytes gives 25.0 and a loader value of 25.
                            double progress = (100.0 * taskSnapshot.getBytesTransferred()) / taskSnapshot.getTotalByteCount();
                            Util.setPercentageLoader((int) progress);
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception exception) {
                            presenter.onFileDownlaoded(500, null);
                        }
                    });
        } catch (IOException e) {
            e.printStackTrace();
            presenter.onFileDownlaoded(500, null);
        }

    }

    /**
     * Writes the whole employee object to employees/adminId/employeeId, replacing what was stored
     * there. The employee's id must already be set because it forms part of the path.
     */
    public void saveNewCertificate(Employee employee) {
        DatabaseReference ref = FirebaseDatabase.getInstance().getReference("employees");
        ref.child(presenter.getAdminID()).child(employee.getId()).setValue(employee);
    }

    public void saveCertificateName(Certificate certificate) {
        DatabaseReference employeesCertReference = FirebaseDatabase.getInstance().getReference("employee_certificates");
        // The id is replaced with a new key from Util.getRandomKey before writing, and that id
        // becomes the child the certificate is stored under.
        certificate.setId(Util.getRandomKey());
        employeesCertReference.child(presenter.getAdminID()).child(certificate.getId()).setValue(certificate).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                // The presenter is restarted whether the write succeeded or failed, since
                // onComplete fires in both cases.
                presenter.start();
            }
        });
    }
}

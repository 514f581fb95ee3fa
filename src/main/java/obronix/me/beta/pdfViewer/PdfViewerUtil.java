/*
 * Fetches a document's file from Firebase Storage into local storage, but only after storage
 * permission is granted. PdfViewerUtil holds no state. The steps run in order: the permission
 * check, then creating the local file, then the storage download. The download's success callback
 * passes the file to the caller's listener, its progress callback updates the shared percentage
 * loader, and its failure callback shows an error toast.
 */
package obronix.me.beta.pdfViewer;

import obronix.me.beta.R;
import obronix.me.beta.documents.showDocuments.model.Document;
import obronix.me.beta.utils.FileUtils;
import obronix.me.beta.utils.Util;
import obronix.me.beta.utils.permissions.StoragePermissionManager;

import android.app.Activity;
import android.widget.Toast;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageReference;

import java.io.File;
import java.io.IOException;

public class PdfViewerUtil {

    public PdfViewerUtil() {
    }

    /**
     * Downloads the document's cloud file to a local file named after the document, and only once
     * storage permission is granted. The listener is called only when the download succeeds; a failed
     * download shows the general error.
     */
    public void getPdfFile(final Activity activity, final Document document, final OnPdfDownloadedListener onPdfDownloadedListener) {
        StoragePermissionManager.validatePermission(activity, new StoragePermissionManager.OnPermissionGrantedListener() {
            @Override
            public void onPermissionGranted() {
                FirebaseStorage storage = FirebaseStorage.getInstance();
                // The document's cloud URL is turned directly into a storage reference. The
                // download is written to the file created below, not to a path taken from the URL.
                StorageReference httpsReference = storage.getReferenceFromUrl(document.getUrlCloud());
                final String fileName = document.getName();

                try {
                    // The local file is created before the download so that getFile has somewhere
                    // to write. If creating it throws, no download starts.
                    final File file = FileUtils.createFile(activity, fileName);

                    httpsReference.getFile(file).addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
                        @Override
                        public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
                            onPdfDownloadedListener.onPdfDownloaded(file);
                        }
                    }).addOnProgressListener(new OnProgressListener<FileDownloadTask.TaskSnapshot>() {
                        @Override
                        public void onProgress(FileDownloadTask.TaskSnapshot taskSnapshot) {
                            // Multiplying by 100.0 first keeps the division in floating point. For
                            // example, 512 of 2048 bytes gives 25, where integer division would
                            // give 0.
                            int perc = (int) (100.0 * taskSnapshot.getBytesTransferred() / taskSnapshot.getTotalByteCount());
                            Util.setPercentageLoader(perc);
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            Toast.makeText(activity, activity.getString(R.string.general_text_error), Toast.LENGTH_LONG).show();
                        }
                    });

                } catch (IOException e) {
                    // On this path neither the listener nor the error toast fires, so the caller
                    // gets no signal apart from the printed stack trace.
                    e.printStackTrace();
                }
            }
        });
    }
}

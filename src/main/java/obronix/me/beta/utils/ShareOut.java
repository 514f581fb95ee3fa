/*
 * Shares a document's PDF out of the app. sharePdf logs an analytics event and then asks for
 * storage permission. Once permission is granted, downloadFileForShareOut fetches the cloud file
 * into a local file. onFileDownlaodedForShare then either shows an error dialog or opens the
 * system chooser with an ACTION_SEND intent that carries a FileProvider URI for that file. The
 * download and its handler pass a result code between them: 200 means success and any other value
 * means failure.
 */
package obronix.me.beta.utils;

import obronix.me.beta.R;
import obronix.me.beta.data.source.DataRepository;
import obronix.me.beta.documents.showDocuments.model.Document;
import obronix.me.beta.utils.permissions.StoragePermissionManager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.core.content.FileProvider;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageReference;
import com.yarolegovich.lovelydialog.LovelyStandardDialog;

import java.io.File;
import java.io.IOException;

public class ShareOut {
    /**
     * The user from dataRepository must be non-null, because getUser() is dereferenced twice to
     * build the logged name, before anything else is logged.
     */
    public static void sharePdf(final DataRepository dataRepository, final Document clickedDoc, final Activity activity, final Context context) {
        Util.showLoader(activity);
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);
        final Bundle bundle = new Bundle();
        bundle.putString("user_id", dataRepository.getDynamicUserID());
        // The logged name is the first name and surname joined by one space; by Java string
        // concatenation, a null part appears as the text null.
        bundle.putString("user_name", dataRepository.getUser().getName() + " " + dataRepository.getUser().getSurname());
        bundle.putString("doc_id", clickedDoc.getIdContent());
        // A null cloud URL, or one shorter than 78 characters, is recorded as an empty string.
        // Only the text from index 78 on is recorded.
        final String urlCloud = clickedDoc.getUrlCloud();
        bundle.putString("doc_urlCloud", "" + (urlCloud != null && urlCloud.length() >= 78 ? urlCloud.substring(78) : ""));
        mFirebaseAnalytics.logEvent("shared_out_pdf", bundle);
        Util.hideLoader();
        // The download starts only from the granted callback, so without a grant this class
        // neither downloads the file nor shows its own error dialog.
        StoragePermissionManager.validatePermission(activity, new StoragePermissionManager.OnPermissionGrantedListener() {
            @Override
            public void onPermissionGranted() {
                downloadFileForShareOut(clickedDoc, activity, context);
            }
        });
    }

    /**
     * Downloads the cloud file into a local file named after the document. It then reports 200
     * with the file on success, or 500 with null on failure, including when the cloud URL is not a
     * storage URL or the local file cannot be created.
     */
    private static void downloadFileForShareOut(Document document, final Activity activity, final Context context) {
        final String fileName = document.getName();

        try {
            StorageReference storageRef = FirebaseStorage.getInstance().getReferenceFromUrl(document.getUrlCloud());
            // The local file is created before the download starts, and the same File object is
            // later handed to the success handler that shares it.
            final File file = FileUtils.createFile(activity, fileName);
            // The listeners run later, when the task completes; the progress listener is
            // registered but its body is empty.
            storageRef.getFile(file).addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
                @Override
                public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
                    onFileDownlaodedForShare(200, file, activity, context);
                }
            }).addOnProgressListener(new OnProgressListener<FileDownloadTask.TaskSnapshot>() {
                @Override
                public void onProgress(FileDownloadTask.TaskSnapshot taskSnapshot) {

                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    onFileDownlaodedForShare(500, null, activity, context);
                }
            });
        } catch (
                IOException | IllegalArgumentException e) {
            e.printStackTrace();
            onFileDownlaodedForShare(500, null, activity, context);
        }
    }

    /**
     * uploadResult is compared only against 200. On success, file must be non-null, because
     * getUriForFile resolves it against the app's FileProvider.
     */
    private static void onFileDownlaodedForShare(int uploadResult, File file, Activity activity, Context context) {
        Util.hideLoader();
        if (uploadResult != 200) {
            showMessage(activity.getResources().getString(R.string.alert_error_title), activity.getResources().getString(R.string.alert_error_message), context);
        } else {
            SendinBlueUtils.writeTagToSB(SendinBlueUtils.OUT_SHARING);
            // The authority must match a FileProvider that the app declares with exactly the
            // package name plus ".provider", or getUriForFile throws IllegalArgumentException.
            Uri pdfUri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", file);
            Intent intentShareFile = new Intent();
            // The read grant lets the app chosen in the chooser open the content URI, which it
            // could not otherwise read.
            intentShareFile.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intentShareFile.setDataAndType(pdfUri, "application/pdf");
            intentShareFile.setAction(android.content.Intent.ACTION_SEND);
            // EXTRA_STREAM carries the same URI as the data field, built a second time from the
            // same file and authority.
            intentShareFile.putExtra(android.content.Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", file));
            intentShareFile.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivity(Intent.createChooser(intentShareFile, "Share to"));
        }
    }

    /**
     * Shows a themed dialog with one OK button whose click listener is empty.
     */
    private static void showMessage(String title, String message, Context context) {
        new LovelyStandardDialog(context, LovelyStandardDialog.ButtonLayout.VERTICAL)
                .setTopColorRes(R.color.myOBRONIX_primary)
                .setButtonsColorRes(R.color.myOBRONIX_secondary)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                })
                .show();
    }
}

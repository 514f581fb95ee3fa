/*
 * Presenter for the attachment list of the task held as selected in DataSource. It reads and
 * rewrites that task's attachment list to list attachments, delete them and merge in new uploads.
 * Downloading and uploading are handed to TaskDocumentInteractor, and both start only after
 * StoragePermissionManager reports that permission was granted. Opening a downloaded file picks an
 * in-app viewer for PDFs and images; any other type gets a FileProvider intent whose MIME type is
 * chosen from the extension.
 */
package obronix.me.beta.task.documentView;

import obronix.me.beta.data.source.DataSource;
import obronix.me.beta.data.source.model.User;
import obronix.me.beta.documents.showDocuments.model.Document;
import obronix.me.beta.task.documentView.utils.DocumentToWrite;
import obronix.me.beta.utils.permissions.StoragePermissionManager;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class TaskDocumentPresenter implements TaskDocumentContract.Presenter {

    private DataSource dataSource;
    private TaskDocumentInteractor interactor;
    private TaskDocumentView taskDocumentView;

    public TaskDocumentPresenter(TaskDocumentView taskDocumentView, DataSource dataSource){
        this.taskDocumentView = taskDocumentView;
        this.dataSource = dataSource;
        this.interactor = new TaskDocumentInteractor(this);
    }

    @Override
    public String getAdminID(){
        // Falls back to the current user's id when the permission record's admin id is null or
        // empty.
        String adminID = dataSource.getAuthPermission().getId_admin();
        if (adminID == null || adminID.equalsIgnoreCase("")){
            User u =getCurrentUser();
            adminID = u.getId();
        }
        return adminID;
    }

    @Override
    public void start() {
        ArrayList<Document> listOfDocuments = retrieveDocuments();
        this.taskDocumentView.showDocuments(listOfDocuments);
    }

    @Override
    public ArrayList<Document> retrieveDocuments(){
        // start, deleteFile and setTaskDocument all work on this same selected task's attachments.
        return dataSource.getSelectedTask().getAttachments();
    }

    @Override
    public void downloadFile(final Document doc) {

        // The loader appears at once, but the download itself runs only from the permission
        // callback.
        taskDocumentView.showLoader();
            //First check if we have the right to write files to storage and after save it
            StoragePermissionManager.validatePermission(taskDocumentView.getActivity(), new StoragePermissionManager.OnPermissionGrantedListener() {
                @Override
                public void onPermissionGranted() {
                    interactor.downloadFile(doc);
                }
            });

    }

    @Override
    public void openDownloadedFile(File file,String mimeType){
        this.taskDocumentView.hideLoader();
        // The argument is a file extension, not a full MIME type. "pdf" is accepted with or
        // without a leading dot, but the image names only without one, so ".png" falls through to
        // the external-app branch.
        if(mimeType.equalsIgnoreCase("pdf") || mimeType.equalsIgnoreCase(".pdf")){
            this.taskDocumentView.showPDFFile(file);
        }else if(mimeType.equalsIgnoreCase("jpeg") || mimeType.equalsIgnoreCase("png") || mimeType.equalsIgnoreCase("jpg")){
            this.taskDocumentView.showImageFile(file);
        }else{
            Intent intent = getDataTypeIntent(file,mimeType);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.taskDocumentView.startActivity(intent);
        }
    }

    @Override
    public Activity getActivityMethod(){
        return this.taskDocumentView.getActivityMethod();
    }


    @Override
    public void deleteFile(Document doc) {
        // ArrayList.remove drops the first element equal to doc; the list is then written back and
        // redisplayed.
        ArrayList<Document> list = dataSource.getSelectedTask().getAttachments();
        list.remove(doc);
        dataSource.getSelectedTask().setAttachments(list);
        this.taskDocumentView.showDocuments(list);
    }

    private Intent getDataTypeIntent(File file,String mimeType){
        Context context = this.taskDocumentView.getContext();
        // The authority is the package name plus ".provider" and must match a FileProvider
        // declared for the app. If the file is not under that provider's configured paths,
        // getUriForFile throws IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName()+".provider", file);

        Intent dataIntent = new Intent();
        // Lets the receiving app read the content URI without needing storage permission of its
        // own.
        dataIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Stored extensions have no dot ("docx"); the checks below compare dotted ones.
        if (!mimeType.startsWith(".")) mimeType = "." + mimeType;

        // Example: "docx" becomes ".docx" after the prefix step, matches here and gives
        // application/msword.
        if(mimeType.equalsIgnoreCase(".doc") || mimeType.equalsIgnoreCase(".docx")) {
            // Word document
            dataIntent.setDataAndType(uri, "application/msword");
        } else if(mimeType.equalsIgnoreCase(".pdf")) {
            // PDF file
            dataIntent.setDataAndType(uri, "application/pdf");
        } else if(mimeType.equalsIgnoreCase(".ppt") || mimeType.equalsIgnoreCase(".pptx")) {
            // Powerpoint file
            dataIntent.setDataAndType(uri, "application/vnd.ms-powerpoint");
        } else if(mimeType.equalsIgnoreCase(".xls") || mimeType.equalsIgnoreCase(".xlsx")) {
            // Excel file
            dataIntent.setDataAndType(uri, "application/vnd.ms-excel");
        } else if(mimeType.equalsIgnoreCase(".zip") || mimeType.equalsIgnoreCase(".rar")) {
            // ZIP or RAR archive
            dataIntent.setDataAndType(uri, "application/zip");
        } else if(mimeType.equalsIgnoreCase(".rtf")) {
            // RTF file
            dataIntent.setDataAndType(uri, "application/rtf");
        } else if(mimeType.equalsIgnoreCase(".wav") || mimeType.equalsIgnoreCase(".mp3")) {
            // WAV audio file
            dataIntent.setDataAndType(uri, "audio/x-wav");
        } else if(mimeType.equalsIgnoreCase(".gif")) {
            // GIF file
            dataIntent.setDataAndType(uri, "image/gif");
        } else if(mimeType.equalsIgnoreCase(".jpg") || mimeType.equalsIgnoreCase(".jpeg") || mimeType.equalsIgnoreCase(".png")) {
            // JPG or PNG file
            dataIntent.setDataAndType(uri, "image/jpeg");
        } else if(mimeType.equalsIgnoreCase(".txt")) {
            // Text file
            dataIntent.setDataAndType(uri, "text/plain");
        } else if(mimeType.equalsIgnoreCase(".3gp") || mimeType.equalsIgnoreCase(".mpg") || mimeType.equalsIgnoreCase(".mpeg") || mimeType.equalsIgnoreCase(".mpe") || mimeType.equalsIgnoreCase(".mp4") || mimeType.equalsIgnoreCase(".avi")) {
            // Video files
            dataIntent.setDataAndType(uri, "video/*");
        } else {
            // Any extension not listed above gets the wildcard type.
            dataIntent.setDataAndType(uri, "*/*");
        }
        return dataIntent;
    }

    public User getCurrentUser(){
        return this.dataSource.getUser();
    }

    @Override
    public void uploadPdfAttached(final ArrayList<Uri> uris) {

        // The uploader's name, id and date are captured once, before the permission check, and
        // shared by every document in the batch. The date uses a two-digit day, a two-digit month
        // and a four-digit year, separated by slashes.
        User u = getCurrentUser();
        String currentUserFullName = u.getName() +" "+u.getSurname();
        String currentUserID = u.getId();
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        String currentDate = sdf.format(Calendar.getInstance().getTime());
        StoragePermissionManager.validatePermission(taskDocumentView.getActivityMethod(), new StoragePermissionManager.OnPermissionGrantedListener() {
            @Override
            public void onPermissionGranted() {
                try {
                    ArrayList<DocumentToWrite> documentsToWrite = new ArrayList<>();
                    for(Uri uri : uris){
                        // Each URI is queried through the ContentResolver for its OpenableColumns
                        // display name and size. The cursor is moved to its first row before
                        // reading and closed before the next URI.
                        Cursor returnCursor =  taskDocumentView.getActivityMethod().getContentResolver().query(uri, null, null, null, null);
                        int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                        int sizeIndex = returnCursor.getColumnIndex(OpenableColumns.SIZE);
                        returnCursor.moveToFirst();
                        ContentResolver cR =getActivityMethod().getContentResolver();
                        MimeTypeMap mime = MimeTypeMap.getSingleton();
                        // The stored type is the extension MimeTypeMap maps back from the
                        // resolver's MIME type; for example, application/pdf gives "pdf", which is
                        // the form openDownloadedFile and getDataTypeIntent compare against.
                        String mimeType = mime.getExtensionFromMimeType(cR.getType(uri));
                        String fileName = returnCursor.getString(nameIndex);
                        String fileSize = returnCursor.getString(sizeIndex);
                        returnCursor.close();
                        Document docRequest =  new Document(fileName, currentDate,currentUserFullName,currentUserID,"",mimeType,"",
                                ""+fileSize,false);
                        documentsToWrite.add(new DocumentToWrite(docRequest,uri));
                    }
                    // The whole batch goes to the interactor in one call, and only after every URI
                    // was read. An exception on any URI is caught below, and then none of the
                    // batch is sent.
                    interactor.addPdfDocument(documentsToWrite);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

    }


    @Override
    public void setTaskDocument(ArrayList<Document> newTaskDocuments) {
        // New documents are appended after the existing attachments in their given order, and the
        // pending task documents in DataSource are then reset to an empty list.
        ArrayList<Document> pastDocuments = dataSource.getSelectedTask().getAttachments();
        for(Document d : newTaskDocuments){
            pastDocuments.add(d);
        }
        dataSource.getSelectedTask().setAttachments(pastDocuments);
        dataSource.setTaskDocuments(new ArrayList<Document>());
        // Both loaders are hidden: the shared Util loader used for downloads, and the progress
        // dialog the view opens for uploads.
        this.taskDocumentView.hideLoader();
        this.taskDocumentView.hideLoaderDocument();
        this.taskDocumentView.showDocuments(pastDocuments);
    }
}

/*
 * Coordinates the documents screen: the view calls in for folder and file actions, and this
 * presenter shows the matching loader, builds Document and Folder models from the current user and
 * date, and passes the work to a DocumentsInteractor. The interactor reports back through the on*,
 * refresh* and handle* methods, mostly with a status code where 200 means success and any other
 * value shows a generic error. The user, the auth permission, the cached folder list and the
 * selected folder index are read from and stored in the DataSource. The interactor is created in
 * start(), so every method that delegates to it needs start() to have run first. Sharing a file
 * out depends on the auth permission flag; when it is off, an access record is written and an
 * end-trial message is shown instead.
 */
package obronix.me.beta.documents.showDocuments;

import obronix.me.beta.R;
import obronix.me.beta.cameraBurst.PreviewObject;
import obronix.me.beta.data.source.DataRepository;
import obronix.me.beta.data.source.DataSource;
import obronix.me.beta.data.source.model.Project;
import obronix.me.beta.data.source.model.ProjectMember;
import obronix.me.beta.data.source.model.User;
import obronix.me.beta.data.source.model.UserVisualizationRelationship;
import obronix.me.beta.documents.showDocuments.model.Document;
import obronix.me.beta.documents.showDocuments.model.Folder;
import obronix.me.beta.splash.model.AuthPermission;
import obronix.me.beta.task.documentView.utils.DocumentToWrite;
import obronix.me.beta.utils.FileUtils;
import obronix.me.beta.utils.SendinBlueUtils;
import obronix.me.beta.utils.Util;
import obronix.me.beta.utils.permissions.StoragePermissionManager;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.provider.Settings;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;
import androidx.core.util.Preconditions;
import androidx.exifinterface.media.ExifInterface;

import com.etiennelawlor.imagegallery.library.activities.ImageGalleryActivity;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.database.ServerValue;
import com.nbsp.materialfilepicker.MaterialFilePicker;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Pattern;

public class DocumentsPresenter implements ShowDocumentsContract.Presenter {

    /**
     * Screen this presenter drives; the constructor also registers the presenter on it, so the two
     * reference each other.
     */
    private DocumentsView mView;
    /**
     * Null until start() runs; each method that calls it depends on that ordering.
     */
    private DocumentsInteractor interactor;
    private DataSource mDataRepository;

    /**
     * A null view fails immediately in checkNotNull, but the data source is stored unchecked, and
     * the interactor is not built here because it needs the view's activity.
     */
    public DocumentsPresenter(DocumentsView mView, DataSource mDataRepository) {
        this.mView = Preconditions.checkNotNull(mView);
        this.mView.setPresenter(this);
        this.mDataRepository = mDataRepository;
    }

    @Override
    public void start() {
        // The interactor is built on the first start(), bound to the activity the view holds at
        // that moment; later starts reuse it, so its listeners are replaced rather than piled up.
        if (interactor == null) interactor = new DocumentsInteractor(mView.getActivity(),this);
        retrieveFolders();
    }

    @Override
    public void showInAppReview() {

    }

    @Override
    public boolean isSmartphone() {
        return mDataRepository.isSmartphone();
    }

    @Override
    public void retrieveFolders() {
        // The loader is raised here; nothing in this method hides it.
        mView.showLoader();
        interactor.retrieveFolders();
    }


    /**
     * For each URI, reads the display name and byte size from the content provider and the
     * extension from its MIME type, and builds a Document dated today for the current user. JPEG
     * and PNG images are re-encoded to a temp file first. The whole batch goes to the interactor
     * in one call. Any exception while reading the URIs aborts the entire batch: nothing is added,
     * the document loader is hidden and a generic error is shown.
     */
    @Override
    public void uploadPdfAttached(Folder selectedFolder, ArrayList<Uri> uris) {

        User user = getCurrentUser();

        // The date is formatted once, before the permission check, so every file in the batch gets
        // the same dd/MM/yyyy string.
        DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
        Calendar cal = Calendar.getInstance();
        String currenteDate = dateFormat.format(cal.getTime());

        // All file reading happens only in the grant callback; if permission is refused, this
        // method does nothing more.
        StoragePermissionManager.validatePermission(mView.getActivityMethod(), new StoragePermissionManager.OnPermissionGrantedListener() {
            @Override
            public void onPermissionGranted() {

                try {
                    ArrayList<DocumentToWrite> docUrilist = new ArrayList<>();

                    for (Uri uri : uris) {

                        // Assumes the provider returns at least one row with both columns. A null
                        // cursor or a missing column throws inside the try and ends up in the
                        // catch below.
                        Cursor returnCursor =
                                mView.getActivityMethod().getContentResolver().query(uri, null, null, null, null);
                        /*
                         * Get the column indexes of the data in the Cursor
                         * and move to the first row in the Cursor.
                         */
                        int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                        int sizeIndex = returnCursor.getColumnIndex(OpenableColumns.SIZE);
                        returnCursor.moveToFirst();

                        ContentResolver cR = mView.getActivityMethod().getContentResolver();
                        MimeTypeMap mime = MimeTypeMap.getSingleton();
                        // Maps the MIME type to a bare extension, for example "application/pdf"
                        // becomes "pdf". A type with no known extension yields null, and the
                        // contains check below then throws into the catch.
                        String type = mime.getExtensionFromMimeType(cR.getType(uri));

                        // The size is the provider's byte count kept as a string; the cloud URL
                        // and local path stay empty here.
                        Document doc = new Document(returnCursor.getString(nameIndex),
                                currenteDate, user.getName() + " " + user.getSurname(), user.getId(), "", type, "", "" + returnCursor.getString(sizeIndex), false);
                        // Closed before any image work, so the cursor is not held open while a
                        // bitmap is decoded.
                        returnCursor.close();

                        if (type.contains("jpeg") || type.contains("jpg") || type.contains("png")) {
                            // Orientation is read from the original URI, not the decoded bitmap,
                            // and the temp file's URI then replaces the loop variable. The
                            // DocumentToWrite therefore points at the rewritten image, while the
                            // name and size still describe the source file.
                            Bitmap bmp = Util.getCorrectlyOrientedImage(mView.getContext(), uri, 2048);
                            Bitmap rotated = rotate(bmp, uri);
                            uri =  Util.writeToTempImageAndGetPathUri(mView.getContext(), rotated);
                        }
                        docUrilist.add(new DocumentToWrite(doc, uri));
                    }

                    interactor.addPdfDocument(selectedFolder, docUrilist);

                } catch (Exception e) {
                    e.printStackTrace();
                    mView.hideLoaderDocument();
                    mView.showMessage(mView.getString(R.string.alert_error_title), mView.getString(R.string.alert_error_message));
                }

            }
        });


    }

    /**
     * Reads the EXIF orientation tag through FileUtils. When there is no EXIF data it defaults to
     * 1, which is normal orientation. Only the 90, 180 and 270 tags lead to a rotation; flipped
     * and transposed orientations return the bitmap unchanged.
     */
    private Bitmap rotate(Bitmap bitmap, Uri uri) {
        int orientation = 1;
        ExifInterface exif = FileUtils.getExifInterfaceFromUri(mView.getActivity(), uri);
        if (exif != null) {
            orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
        }

        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                bitmap = rotateBitmap(bitmap, 90);
                break;

            case ExifInterface.ORIENTATION_ROTATE_180:
                bitmap = rotateBitmap(bitmap, 180);
                break;

            case ExifInterface.ORIENTATION_ROTATE_270:
                bitmap = rotateBitmap(bitmap, 270);
                break;
        }
        return bitmap;
    }

    /**
     * Creates a new bitmap through a rotation matrix, with filtering enabled. For 90 or 270
     * degrees the dimensions swap; for example, a 4000x3000 source comes back as 3000x4000. The
     * source bitmap is not recycled here.
     */
    public static Bitmap rotateBitmap(Bitmap source, int angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(),
                matrix, true);
    }

    @Override
    public ArrayList<PreviewObject> getPreviewObjectList() {
        return mDataRepository.getPreviewObjectList();
    }

    @Override
    public void saveCurrentFolderIndex(int currentFolderIndex) {
        // Persists the index in the data source, so getSelectedFodlerIndex returns it later even
        // if the view has been recreated.
        mDataRepository.saveSelectedFolderIndex(currentFolderIndex);
    }

    @Override
    public int getSelectedFodlerIndex() {
        return mDataRepository.getSelectedFolderIndex();
    }

    @Override
    public void refreshFolderList(ArrayList<Folder> folderList) {
        // The list is cached before it is shown, so getFolderByPosition and getCachedFolderCount
        // index the same list the view displays.
        mDataRepository.setCachedFolderList(folderList);
        mView.showFolders(folderList);
    }

    @Override
    public void refreshFolderDocuments(ArrayList<Document> documentListArray) {
        mView.showFolderDocuments(documentListArray);
    }

    @Override
    public AuthPermission getAuthPermission() {
        return mDataRepository.getAuthPermission();

    }

    @Override
    public void shareExternalServer(Folder folder, Document document) {
        mView.showLoader();
        String apiTarget = getAuthPermission().getApi_target();
        if(apiTarget.equalsIgnoreCase("abd")){
            interactor.sendToABD(folder,document);
        }else{
            mView.hideLoader();
        }

    }

    @Override
    public void onApiReturnCode(int code) {
        mView.hideLoader();
        if (code != 200) {
            String title = mView.getString(R.string.upload_server_error);
            String message = mView.getString(R.string.upload_server_error_sub);
            mView.showMessage(title, message);
        } else {
            String title = mView.getString(R.string.upload_server_completed);
            String message = mView.getString(R.string.upload_server_completed_sub);
            mView.showMessage(title, message);
        }
    }

    @Override
    public String getAdminID() {
        // Falls back to the current user's id when Util.isStringNull reports the admin id as
        // unset, so the result is never the unset admin value itself.
        String id_admin = mDataRepository.getAuthPermission().getId_admin();
        if(Util.isStringNull(id_admin)){
            return getCurrentUser().getId();
        }else{
            return id_admin;
        }
    }

    @Override
    public void onPDFUploaded() {
        // Hides the document loader, which is the same one the catch in uploadPdfAttached hides on
        // failure.
        mView.hideLoaderDocument();
    }

    @Override
    public void uploadPhotos(Folder selectedFolder, ArrayList<PreviewObject> previewObjectArrayList) {

        DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
        Calendar cal = Calendar.getInstance();
        String currenteDate = dateFormat.format(cal.getTime());

        User user = getCurrentUser();

        ArrayList<Document> mylist = new ArrayList<>();
        int entry = 1;
        for (PreviewObject previewObject : previewObjectArrayList) {

            // Names are numbered from 1 in list order; for example, the third photo becomes
            // "<timestamp> - 3".
            String name = Util.getCurrentTimestamp() + " - " + (entry);
            // The size is whole kilobytes by integer division, so 1,500,000 bytes is stored as
            // "1464". Because it passes through Integer.parseInt, the quotient must fit in an int.
            Document doc = new Document(name,
                    currenteDate, user.getName() + " " + user.getSurname(), user.getId(), previewObject.getCloudURL(), "jpg", "",
                    "" + Integer.parseInt("" + previewObject.getFile().length() / 1024), false,
                    Util.getCurrentTimestamp(), user.getName() + " " + user.getSurname());

            mylist.add(doc);
            entry++;
        }

        interactor.uploadPhotos(selectedFolder, mylist);

    }

    @Override
    public void getFolderDocuments(String folderID) {
        // Same interactor call as retrieveFiles, but this one raises the loader first.
        mView.showLoader();
        interactor.retrieveFiles(folderID);
    }

    @Override
    public void uploadDocument(Folder folder, Document currentDocument, ArrayList<ProjectMember> projectMembers) {

        mView.showLoaderPercentage();

        User user = getCurrentUser();
        DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
        Calendar cal = Calendar.getInstance();
        String currenteDate = dateFormat.format(cal.getTime());

        // The regex-escaped dot splits the whole absolute path, so "/sdcard/a.b/report.final.pdf"
        // gives "pdf". A path with no dot returns the entire path as the extension.
        String[] myImageUrl = new File(currentDocument.getLocalUrl()).getAbsolutePath().split("\\.");

        String ext = myImageUrl[myImageUrl.length - 1];

        Document doc = new Document(currentDocument.getName(), currenteDate, user.getName() + " " + user.getSurname(), user.getId(), "", ext,
                currentDocument.getLocalUrl(), currentDocument.getSizeByte(), true);

        mView.hideLoaderPercentage(200);

        StoragePermissionManager.validatePermission(mView.getActivity(), new StoragePermissionManager.OnPermissionGrantedListener() {
            @Override
            public void onPermissionGranted() {
                interactor.addNewDocument(folder, doc, projectMembers);
            }
        });


    }

    @Override
    public void newFolder(String name, Folder currentFolder) {

        // The folder stores both a client timestamp and ServerValue.TIMESTAMP, which Firebase
        // replaces with the server's time when it is written. The creator is the dynamic user id,
        // not the plain user id.
        Folder folder = new Folder(name, getDynamicUserID(), false, Util.getCurrentTimestamp(), ServerValue.TIMESTAMP);

        // When a folder is currently open, the new folder takes that folder's id; with no open
        // folder, the id is left as the constructor sets it.
        if (currentFolder != null) {
            folder.setIdFolder(currentFolder.getIdFolder());
        }

        interactor.addNewFolder(folder);
    }


    @Override
    public Project getSelectedProject() {
        return mDataRepository.getSelectedProject();
    }

    @Override
    public User getCurrentUser() {
        return mDataRepository.getUser();
    }

    @Override
    public void retrieveFiles(Folder folder) {
        // Unlike getFolderDocuments, this raises no loader.
        interactor.retrieveFiles(folder.getIdFolder());
    }

    @Override
    public void getProjectMembers() {
        mView.showLoader();
        interactor.getProjectMembers();
    }

    @Override
    public void onMemberProjectRetrieved(ArrayList<ProjectMember> projectMembers, int code) {
        mView.hideLoader();
        if (code != 200) {
            String title = mView.getString(R.string.alert_error_title);
            String message = mView.getString(R.string.alert_error_message);
            mView.showMessage(title, message);
        } else {
            mView.showFirstFilePopUp(projectMembers);
        }
    }

    @Override
    public Folder getFolderByPosition(int position) {
        // Reads the list last cached by refreshFolderList; a position outside it throws
        // IndexOutOfBoundsException.
        return mDataRepository.getCachedFolderList().get(position);
    }

    @Override
    public int getCachedFolderCount() {
        return mDataRepository.getCachedFolderList().size();
    }

    @Override
    public void onUploadFileCompleted(int code) {
        mView.hideLoaderPercentage(code);
        if (code != 200) {
            String title = mView.getString(R.string.alert_error_title);
            String message = mView.getString(R.string.alert_error_message);
            mView.showMessage(title, message);
        } else {
            mView.disableNotificationAtSelectedFolder();
        }
    }

    @Override
    public void disableNotificationDocument(Folder folder, Document document) {
        interactor.disableNotificationDocument(folder, document);
    }

    @Override
    public void disableNotificationFolder(Folder folder) {
        interactor.disableNotificationFolder(folder);
    }

    @Override
    public void openFile(Document currentDocument) {

        Project project = getSelectedProject();
        String extension = currentDocument.getExtension();

        //firebase analytics
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(mView.getContext());
        Bundle bundle = new Bundle();
        bundle.putString("user_id", getDynamicUserID());
        bundle.putString("user_name", getCurrentUser().getName() + " " + getCurrentUser().getSurname());
        bundle.putString("doc_id", currentDocument.getIdContent());
        bundle.putString("doc_urlCloud", "" + currentDocument.getUrlCloud().substring(78));
        firebaseAnalytics.logEvent("opened_documents", bundle);

        StoragePermissionManager.validatePermission(mView.getActivity(), new StoragePermissionManager.OnPermissionGrantedListener() {
            @Override
            public void onPermissionGranted() {
                downloadFile(currentDocument);
            }
        });


    }

    @Override
    public void downloadFile(Document currentDocument) {
        Util.showLoaderPercentage(mView.getActivity());
        interactor.downloadFile(currentDocument);
    }

    @Override
    public void onFileDownlaoded(int code, File file, String ext) {
        Util.hideLoaderPercentage(mView.getActivity(), 300);
        if (code != 200) {
            String title = mView.getResources().getString(R.string.alert_error_title);
            String message = mView.getResources().getString(R.string.alert_error_message);
            mView.showMessage(title, message);
        } else {
            openDownloadedFile(file, ext);
        }

    }

    @Override
    public void getFileUserVisualizer(Document currentDocument) {
        mView.showLoader();

        interactor.getFileUserVisualizer(currentDocument);
    }

    @Override
    public void onFileUserRetrieved(int code, ArrayList<UserVisualizationRelationship> userRelationshipList) {
        mView.hideLoader();
        if (code != 200) {
            String title = mView.getResources().getString(R.string.alert_error_title);
            String message = mView.getResources().getString(R.string.alert_error_message);
            mView.showMessage(title, message);
        } else {
            mView.showFileUserList(userRelationshipList);
        }
    }

    @Override
    public void onUserListClicked(boolean isChecked, UserVisualizationRelationship userVisualizationRelationship, Folder currentFolder, Document currentDocument) {
        interactor.onUserListClicked(isChecked, userVisualizationRelationship, currentFolder, currentDocument);
    }

    @Override
    public void chooseFile() {

        StoragePermissionManager.validatePermission(mView.getActivity(), new StoragePermissionManager.OnPermissionGrantedListener() {
            @Override
            public void onPermissionGranted() {
                new MaterialFilePicker()
                        .withSupportFragment(mView)
                        .withRequestCode(0)
                        .withFilter(Pattern.compile("^.*.(pdf|txt|png|jpg|jpeg|doc|ppt|xls|zip|wav|.3gp|mpeg|mp4)$")) // Filtering files and directories by file name using regexp
                        .withHiddenFiles(false) // Show hidden files and folders
                        .start();
            }
        });


    }

    @Override
    public void closeLoader() {
        mView.hideLoader();
    }

    @Override
    public void handleEmptyStateAndLoaderOnFirstDownloadData(int currentDocumentCount) {
        mView.handleEmptyStateAndLoaderOnFirstDownloadData(currentDocumentCount);
    }

    @Override
    public void delete(Folder currentFolder, Document currentDocument) {
        mView.showLoader();
        interactor.delete(currentFolder, currentDocument);
    }

    @Override
    public void deleteFolder(Folder currentFolder) {
        mView.showLoader();
        interactor.deleteFolder(currentFolder);
    }

    @Override
    public void onDeleteComplete(int code) {
        mView.hideLoader();
        if (code != 200) {
            String title = mView.getResources().getString(R.string.alert_error_title);
            String message = mView.getResources().getString(R.string.alert_error_message);
            mView.showMessage(title, message);
        }
    }

    @Override
    public void shortLink(String pos, String docUrlCloud) {
        interactor.shortLink(pos, docUrlCloud);
    }

    @Override
    public void onCompletedShortLink(String pos, String shortLink, int error) {
        if (error == 200) {
            mView.setShortLink(pos, shortLink);
        }
    }

    /**
     * "pdf" or ".PDF" opens in the app's PDF viewer, and "jpg", "jpeg" or "png" opens in the image
     * viewer. Anything else, for example "docx", is handed to an external app.
     */
    private void openDownloadedFile(File file, String ext) {
        if (ext.equalsIgnoreCase("pdf") || ext.equalsIgnoreCase(".pdf")) {
            mView.showPDFFile(file);
        } else if (ext.equalsIgnoreCase("jpeg") || ext.equalsIgnoreCase("png") || ext.equalsIgnoreCase("jpg")) {
            mView.showImageFile(file);
        } else {
            selecteIntentFile(file, ext);

        }
    }

    private void selecteIntentFile(File file, String ext) {
        // NEW_TASK lets the intent start from a non-activity context. If no installed app handles
        // the MIME type, startActivity throws and nothing here catches it.
        Intent intent = getDataTypeIntent(file, ext);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mView.startActivity(intent);
    }

    @Override
    public void shareOut(Document currentDocument) {

        if (mDataRepository.getAuthPermission().getPermission()) {
            //firebase analytics
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(mView.getActivity());
            Bundle bundle = new Bundle();
            bundle.putString("user_id", getDynamicUserID());
            bundle.putString("user_name", getCurrentUser().getName() + " " + getCurrentUser().getSurname());
            bundle.putString("doc_id", currentDocument.getIdContent());
            bundle.putString("doc_urlCloud", "" + currentDocument.getUrlCloud().substring(78));
            firebaseAnalytics.logEvent("shared_out_documents", bundle);

            StoragePermissionManager.validatePermission(mView.getActivity(), new StoragePermissionManager.OnPermissionGrantedListener() {
                @Override
                public void onPermissionGranted() {
                    interactor.downloadFileForShareOut(currentDocument);
                }
            });
        } else {

            DateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
            Date dateobj = new Date();
            // Stays empty if the package lookup fails, so the record is still written, just
            // without a version.
            String version = "";
            try {
                PackageInfo pInfo = mView.getActivity().getPackageManager().getPackageInfo(mView.getActivity().getPackageName(), 0);
                version = "Android " + pInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            String uuid = Settings.Secure.getString(mView.getActivity().getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            AuthPermission authPermission = mDataRepository.getAuthPermission();
            // The user for the record and the dialog takes its name from the auth permission and
            // its id from the repository user, with an empty surname.
            User user = new User();
            user.setName(authPermission.getName());
            user.setSurname("");
            user.setId(mDataRepository.getUser().getId());
            SendinBlueUtils.writeTagToSB(SendinBlueUtils.ACCESS_DENIED);
            // The entry text is the local time followed by " - PERMISSION DENIED", for example
            // "05/03/2024 14:02:11 - PERMISSION DENIED"; the device type comes from
            // Util.checkTabletOrSmartphone.
            interactor.writeAccess(user, df.format(dateobj) + " - PERMISSION DENIED", version, uuid, Util.checkTabletOrSmartphone(mView.getActivity()));
            // The message is read through the DataRepository singleton's splash activity, not
            // through the view.
            String message = DataRepository.getInstance().getSplashActivity().getString(R.string.auth_permission_default_message);
            String title = mView.getResources().getString(R.string.new_version_available_title);
            mView.showEndTrialMessage(title, message, user);
        }
    }

    /**
     * On 200, tags the share in SendinBlue and reuses the typed intent from getDataTypeIntent,
     * switching it to ACTION_SEND with the FileProvider URI as the stream and a read grant. A
     * chooser then lets the user pick the target app.
     */
    public void onFileDownlaodedForShare(int code, File file, String extension) {
        mView.hideLoaderPercentage(200);
        if (code != 200) {
            String title = mView.getResources().getString(R.string.alert_error_title);
            String message = mView.getResources().getString(R.string.alert_error_message);
            mView.showMessage(title, message);
        } else {
            SendinBlueUtils.writeTagToSB(SendinBlueUtils.OUT_SHARING);

            Intent intent = getDataTypeIntent(file, extension);
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(mView.getContext(), mView.getContext().getApplicationContext().getPackageName() + ".provider", file));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            String title = "Share to";
            // Create intent to show the chooser dialog for choose application to share
            Intent chooser = Intent.createChooser(intent, title);
            mView.startActivity(chooser);
        }
    }

    @Override
    public void saveEndTrialChoice(String oldAppChoice, User user) {
        Activity myActivity = mView.getActivity();
        DateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        Date dateobj = new Date();
        String version = "";
        try {
            PackageInfo pInfo = myActivity.getPackageManager().getPackageInfo(myActivity.getPackageName(), 0);
            version = "Android " + pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String uuid = Settings.Secure.getString(myActivity.getApplicationContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        interactor.saveEndTrialChoice(user, df.format(dateobj) + " - " + oldAppChoice, version, uuid, Util.checkTabletOrSmartphone(myActivity));
    }


    @Override
    public void shareOutFile(File file, Document currentDocument) {
        //firebase analytics
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(mView.getActivity());
        Bundle bundle = new Bundle();
        bundle.putString("user_id", getDynamicUserID());
        bundle.putString("user_name", getCurrentUser().getName() + " " + getCurrentUser().getSurname());
        bundle.putString("doc_id", currentDocument.getIdContent());
        bundle.putString("doc_urlCloud", "" + currentDocument.getUrlCloud().substring(78));
        firebaseAnalytics.logEvent("shared_out_documents_preview", bundle);

        String ext = file.getAbsolutePath();
        // Keeps the dot, for example "/cache/report.pdf" gives ".pdf". A path with no dot makes
        // lastIndexOf return -1, and substring then throws.
        ext = ext.substring(ext.lastIndexOf("."));

        Intent intent = getDataTypeIntent(file, ext);
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(mView.getContext(), mView.getContext().getApplicationContext().getPackageName() + ".provider", file));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        SendinBlueUtils.writeTagToSB(SendinBlueUtils.OUT_SHARING);

        if (mDataRepository.getAuthPermission().getPermission()) {

            String title = "Share to";
            // Create intent to show the chooser dialog for choose application to share
            Intent chooser = Intent.createChooser(intent, title);
            mView.startActivity(chooser);
        } else {

            DateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
            Date dateobj = new Date();
            String version = "";
            try {
                PackageInfo pInfo = mView.getActivity().getPackageManager().getPackageInfo(mView.getActivity().getPackageName(), 0);
                version = "Android " + pInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            String uuid = Settings.Secure.getString(mView.getActivity().getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            AuthPermission authPermission = mDataRepository.getAuthPermission();
            User user = new User();
            user.setName(authPermission.getName());
            user.setSurname("");
            user.setId(mDataRepository.getUser().getId());
            SendinBlueUtils.writeTagToSB(SendinBlueUtils.ACCESS_DENIED);
            interactor.writeAccess(user, df.format(dateobj) + " - PERMISSION DENIED", version, uuid, Util.checkTabletOrSmartphone(mView.getActivity()));
            String message = DataRepository.getInstance().getSplashActivity().getString(R.string.auth_permission_default_message);
            String title = mView.getResources().getString(R.string.new_version_available_title);
            mView.showEndTrialMessage(title, message, user);
        }
    }

    @Override
    public String getDynamicUserID() {
        return mDataRepository.getDynamicUserID();
    }


    private Intent getDataTypeIntent(File file, String ext) {

        Uri uri = FileProvider.getUriForFile(mView.getContext(),
                "" + mView.getContext().getApplicationContext().getPackageName() + ".provider",
                file);

        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Stored extensions have no leading dot, e.g. "docx"; they get one here.
        if (!ext.startsWith(".")) ext = "." + ext;
        if (ext.equalsIgnoreCase(".doc") || ext.equalsIgnoreCase(".docx")) {
            // Word document
            intent.setDataAndType(uri, "application/msword");
        } else if (ext.equalsIgnoreCase(".pdf")) {
            // PDF file
            intent.setDataAndType(uri, "application/pdf");
        } else if (ext.equalsIgnoreCase(".ppt") || ext.equalsIgnoreCase(".pptx")) {
            // Powerpoint file
            intent.setDataAndType(uri, "application/vnd.ms-powerpoint");
        } else if (ext.equalsIgnoreCase(".xls") || ext.equalsIgnoreCase(".xlsx")) {
            // Excel file
            intent.setDataAndType(uri, "application/vnd.ms-excel");
        } else if (ext.equalsIgnoreCase(".zip") || ext.equalsIgnoreCase(".rar")) {
            // ZIP or RAR archive
            intent.setDataAndType(uri, "application/zip");
        } else if (ext.equalsIgnoreCase(".rtf")) {
            // RTF file
            intent.setDataAndType(uri, "application/rtf");
        } else if (ext.equalsIgnoreCase(".wav") || ext.equalsIgnoreCase(".mp3")) {
            // WAV audio file
            intent.setDataAndType(uri, "audio/x-wav");
        } else if (ext.equalsIgnoreCase(".gif")) {
            // GIF file
            intent.setDataAndType(uri, "image/gif");
        } else if (ext.equalsIgnoreCase(".jpg") || ext.equalsIgnoreCase(".jpeg") || ext.equalsIgnoreCase(".png")) {
            // JPG file
            intent.setDataAndType(uri, "image/jpeg");
        } else if (ext.equalsIgnoreCase(".txt")) {
            // Text file
            intent.setDataAndType(uri, "text/plain");
        } else if (ext.equalsIgnoreCase(".3gp") || ext.equalsIgnoreCase(".mpg") ||
                ext.equalsIgnoreCase(".mpeg") || ext.equalsIgnoreCase(".mpe") || ext.equalsIgnoreCase(".mp4") || ext.equalsIgnoreCase(".avi")) {
            // Video files
            intent.setDataAndType(uri, "video/*");
        } else {
            intent.setDataAndType(uri, "*/*");
        }
        return intent;
    }

    @Override
    public boolean isAppReviewDisplayedInSession() {
        return DataRepository.getInstance().isAppReviewDisplayedInSession();
    }

    @Override
    public void setAppReviewDisplayedInSession(boolean appReviewDisplayedInSession) {
        DataRepository.getInstance().setAppReviewDisplayedInSession(appReviewDisplayedInSession);
    }

    @Override
    public boolean isCustomer() {
        return DataRepository.getInstance().isCustomer();
    }

    @Override
    public void openPhotoGallery() {
        interactor.retrievePhotos();
    }

    @Override
    public void refreshFolderPhotos(ArrayList<Document> documentListArray) {

        Intent intent = new Intent(mView.getContext(), ImageGalleryActivity.class);
        ArrayList<String> imgList = new ArrayList<>();

        for (Document document : documentListArray) {
            imgList.add(document.getUrlCloud());
        }

        Bundle extras = new Bundle();
        extras.putStringArrayList("KEY_IMAGES", imgList);
        extras.putString("KEY_TITLE", mView.getActivity().getResources().getString(R.string.photo_folder_name));
        intent.putExtras(extras);
        mView.getActivity().startActivity(intent);
    }
}

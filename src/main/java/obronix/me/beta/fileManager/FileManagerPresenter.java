/*
 * Presenter between a file-manager view and an interactor. Each user action (list, rename, delete,
 * create folder, upload, download) usually shows the view's loader, builds FileManagerItem records
 * where needed and hands the work to the interactor. The interactor's results come back through
 * the callback methods here, which hide the loader and update the view. The current directory is
 * not held here: it is read from and written to the data source as the parent item, and every new
 * item takes its parent id from it, or null when there is none. The user and the selected project
 * also come from the data source and are stamped on each new record.
 */
package obronix.me.beta.fileManager;

import obronix.me.beta.R;
import obronix.me.beta.cameraBurst.PreviewObject;
import obronix.me.beta.cameraBurst.Util.FileManagerItem2Upload;
import obronix.me.beta.data.source.DataRepository;
import obronix.me.beta.data.source.DataSource;
import obronix.me.beta.data.source.model.Project;
import obronix.me.beta.data.source.model.User;
import obronix.me.beta.fileManager.models.FileManagerItem;
import obronix.me.beta.fileManager.popups.FileManagerPopupHandler;
import obronix.me.beta.fileManager.utils.FileManagerUtils;
import obronix.me.beta.utils.Util;
import obronix.me.beta.utils.permissions.StoragePermissionManager;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import androidx.core.util.Preconditions;

import com.google.firebase.Timestamp;

import java.io.File;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class FileManagerPresenter implements FileManagerContract.Presenter {

    private DataSource mDataRepository;
    private FileManagerView mView;
    private FileManagerInteractor interactor;

    /**
     * Both collaborators are null-checked first. The view is then handed this presenter, and the
     * interactor is built with it so that its results call back into the methods below.
     */
    public FileManagerPresenter(DataSource dataSource, FileManagerView Woview) {
        mView = Preconditions.checkNotNull(Woview);
        mDataRepository = Preconditions.checkNotNull(dataSource);
        mView.setPresenter(this);
        interactor = new FileManagerInteractor(this);
    }

    @Override public void start() {
        // The first listing is requested with a null parent path and canDuplicate false.
        getFileSystemItems(null,false);
    }

    @Override
    public Activity getActivityMethod() {
        return mView.getActivityMethod();
    }

    @Override
    public User getUser() {

        return mDataRepository.getUser();
    }

    @Override
    public Project getSelectedProject() {
        return mDataRepository.getSelectedProject();
    }

    @Override
    public void getFileSystemItems(String parent_path, boolean canDuplicate) {
        // The loader shown here is hidden in onFileSystemItemsRetrieved once the interactor
        // reports the items.
        mView.showLoader();
        interactor.getFileSystemItems(parent_path,canDuplicate);

    }

    @Override
    public void onFileSystemItemsRetrieved(ArrayList<FileManagerItem> items) {
        mView.hideLoader();
        mView.onFileSystemItemsRetrieved(items);
    }

    @Override
    public void renameFileManagerItem(FileManagerItem item, String newName) {
        mView.showLoader();
        interactor.renameFile(item,newName);
    }

    @Override
    public void setParentItem(FileManagerItem item) {
        mDataRepository.setFileManagerItemParent(item);
    }

    /**
     * With no stored parent, navigating back offers the app's close popup and hides the loader at
     * once. Otherwise the parent's record is fetched from the interactor by its id.
     */
    @Override
    public void getBack(boolean canDuplicate) {
        mView.showLoader();
        FileManagerItem item = this.getParentItem();
        if (item == null) {
            mView.hideLoader();
            FileManagerPopupHandler.closeAppPopup(getActivityMethod());
        }
        else{
            String id = this.getParentItem().getItemID();

            interactor.getSpecificItem(id,canDuplicate);

        }

    }

    @Override
    public void onSpecificItemRetrieved(FileManagerItem item) {

    }

    @Override
    public void createNewFolder(String name) {
        mView.showLoader();
        String random_file_id = Util.getRandomKey();
        String parent_item_id = null;

        if (this.getParentItem()!= null){
            parent_item_id = this.getParentItem().getItemID();
        }

        // Folder record: no URL, size 0, empty mime type, no file path and type "folder". The
        // owner is the user's "name surname" and id, linked to the parent id (null with no parent)
        // and the selected project. Each id slot gets its own fresh random key.
        FileManagerItem folderToUpload = new FileManagerItem(
                null,
                false,
                (long) 0,
                Util.getRandomKey(),
                "",
                name,
                Util.getRandomKey(),
                getUser().getName()+" "+getUser().getSurname(),
                getUser().getId(),
                parent_item_id,
                getSelectedProject().getId(),
                null,
                Timestamp.now(),
                "folder");

      ArrayList<FileManagerItem> itemsToupload = new ArrayList<>();
        itemsToupload.add(folderToUpload);


      // The folder goes through the same list-based API upload as other items, as a one-element
      // list with the flag false.
      interactor.uploadFileManagerItemsViaAPI(itemsToupload,false);
    }

    /**
     * Each preview in the repository's list becomes a "file" record of type image/png with the
     * preview's cloud URL. Its size is the local file's length, and one random key fills both id
     * slots.
     */
    @Override
    public void uploadPhotos() {
        String  date = new SimpleDateFormat("dd/MM/yyyy").format(Calendar.getInstance().getTime());

        User user = getUser();

        ArrayList<PreviewObject> arrayList = new ArrayList<>();

        // The parent is read once, so every photo in the batch lands in the same directory.
        FileManagerItem parent_item = getParentItem();

        HashMap<Object, ArrayList<String>> items = new HashMap<>();

        ArrayList<PreviewObject> previewObjectList = mDataRepository.getPreviewObjectList();

        ArrayList<FileManagerItem> fileItems = new ArrayList<>();

        for (PreviewObject preview : previewObjectList){

            String random_file_id = Util.getRandomKey();

            String name = preview.getName();

            // Storage path is userId/projectId/name. For example, user "u1", project "p9" and
            // preview "a.png" give "u1/p9/a.png".
            String file_path = getUser().getId()+"/"+getSelectedProject().getId()+"/"+name;

            String parent_item_id = null;

            if (parent_item != null){
                parent_item_id = parent_item.getItemID();
            }
            FileManagerItem newFile = new FileManagerItem(
                    preview.getCloudURL(),
                    false,
                    preview.getFile().length(),
                    random_file_id,
                    "image/png",
                    name,
                    random_file_id,
                    user.getName()+" "+user.getSurname(),
                    user.getId(),
                    parent_item_id,
                    getSelectedProject().getId(),
                    file_path,
                    Timestamp.now(),
                    "file");

            fileItems.add(newFile);

        }

        // The whole list is passed in one call once every preview has been converted.
        interactor.uploadPhotos(fileItems);




    }

    /**
     * Lets the interactor detach whatever listener it holds.
     */
    @Override public void killListener() {

        interactor.killListener();
    }

    @Override
    public void saveParentItem(FileManagerItem item) {
        mDataRepository.setFileManagerItemParent(item);
    }

    @Override
    public FileManagerItem getParentItem() {

        return mDataRepository.getFileManagerItemParent();
    }

    @Override

    public void deleteItem(ArrayList<FileManagerItem> items) {
        // The loader is shown before the interactor starts deleting the given items.
        mView.showLoader();
       interactor.deleteItem(items);
    }

    @Override
    public void downloadAndOpenFile(FileManagerItem item) {

        interactor.downloadFile(item);
    }

    @Override
    public void onFileDownlaoded(int code, File file, String mimeType) {

        // The percentage loader is hidden first, whatever the outcome of the download.
        Util.hideLoaderPercentage(mView.getActivity(), 300);
        // Only HTTP 200 opens the file. Any other code, such as 404 or 500, shows the download
        // error alert instead.
        if (code != HttpURLConnection.HTTP_OK) {
            String title = mView.getResources().getString(R.string.alert_error_title);
            String message = mView.getResources().getString(R.string.file_manager_error_download);
            mView.showMessage(title,message);
        }
        else{
            mView.showFile(file, mimeType);
        }
    }

    @Override
    public void uploadMultipleFiles(ArrayList<Uri> uriArray) {

        String  date = new SimpleDateFormat("dd/MM/yyyy").format(Calendar.getInstance().getTime());

        // The work runs inside the permission callback, so nothing is read or uploaded until
        // storage permission is granted.
        StoragePermissionManager.validatePermission(this.mView.getActivityMethod(), new StoragePermissionManager.OnPermissionGrantedListener() {
            @Override public void onPermissionGranted() {
                try {
                    FileManagerItem currentDirectory = getParentItem();

                    ArrayList<FileManagerItem2Upload> arrayListForUpload = new ArrayList<>();
                    for (Uri uri_temp : uriArray) {

                    // The display name comes from the first row of the content resolver's query
                    // for this uri.
                    Cursor returnCursor = mView.getActivityMethod().getContentResolver().query(uri_temp, null, null, null, null);
                        String displayName;
                        try {
                        int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                        int sizeIndex = returnCursor.getColumnIndex(OpenableColumns.SIZE);
                        returnCursor.moveToFirst();
                        displayName = returnCursor.getString(nameIndex);
                        } finally {
                            // Closing in finally releases the cursor even when reading the name
                            // throws.
                            returnCursor.close();
                        }

                        MimeTypeMap.getSingleton();
                        // The mime type is taken from the content resolver for the uri. It may be
                        // null, which the image check below allows for.
                        String mimeType = mView.getActivityMethod().getContentResolver().getType(uri_temp);

                        String parent_item_id = null;

                        if (getParentItem() != null) {
                            parent_item_id = getParentItem().getItemID();
                        }


                        ParcelFileDescriptor inputPFD = mView.getActivityMethod().getContentResolver().openFileDescriptor(uri_temp, "r");

                        // The size comes from the descriptor's stat size. This is -1 when the
                        // descriptor is not a regular file, and that value is stored as is. The
                        // descriptor is closed straight after.
                        long fileSize = inputPFD.getStatSize();

                        inputPFD.close();

                        User user = getUser();

                    // The record is built from the source uri's size, mime type and name, before
                    // any image is replaced by a temporary copy.
                    FileManagerItem fileItem = new FileManagerItem(
                        null,
                        false,
                        fileSize,
                        Util.getRandomKey(),
                        mimeType,
                        displayName,
                        Util.getRandomKey(), user.getName() + " " + user.getSurname(),
                        user.getId(),
                        parent_item_id,
                        getSelectedProject().getId(),
                        null,
                        Timestamp.now(),
                        "file");

                    // Images are re-oriented and written to a temporary file before upload
                    if (mimeType != null && (mimeType.contains("jpeg") || mimeType.contains("jpg") || mimeType.contains("png")))

                    {
                        Bitmap bitmap = Util.getCorrectlyOrientedImage(mView.getContext(), uri_temp, 2048);
                        Bitmap rotated = FileManagerUtils.rotate(getActivityMethod(), bitmap, uri_temp);
                        // From here on, uri_temp points to the temporary image. That uri, not the
                        // picked one, is paired with the record for upload.
                        uri_temp = Util.writeToTempImageAndGetPathUri(mView.getContext(), rotated);
                    }


                    FileManagerItem2Upload itemToUpload = new FileManagerItem2Upload(fileItem, uri_temp);

                    arrayListForUpload.add(itemToUpload);

                }
                // The interactor receives the whole batch in one call, after every uri has been
                // processed.
                interactor.uploadMutipleFiles(arrayListForUpload);
                }
                catch (
                        Exception e){
                    // A failure on any one uri abandons the whole batch. Nothing reaches the
                    // interactor; the view ends its wait and shows the error.
                    e.printStackTrace();
                    // Calling the view's completion handler here ends the same wait that a
                    // successful upload ends through onMultipleFilesUploaded.
                    mView.onMultipleFilesUploaded();
                    mView.showMessage(mView.getResources().getString(R.string.alert_error_title), mView.getResources().getString(R.string.alert_error_message));
                }
            }
        });

    }

    @Override
    public void onMultipleFilesUploaded() {
        // Forwards the interactor's completion of a multi-file upload to the view.
        mView.onMultipleFilesUploaded();
    }

    @Override
    public String getAdminID(){
        // The admin id comes from the repository singleton's auth permission, not from the data
        // source given to the constructor.
        return DataRepository.getInstance().getAuthPermission().getId_admin();
    }

    @Override
    public String getDynamicUserID() {
        return mDataRepository.getDynamicUserID();
    }

    @Override
    public void setFileItemToShareFM(FileManagerItem fileItemToShare) {
        // The item to share is kept in the data source, so whatever reads it later gets this item.
        mDataRepository.setFileItemToShareFM(fileItemToShare);
    }




}

/*
 * Declares the two sides of the file manager screen. The view shows loaders, messages, listings
 * and opened files, and the presenter handles navigation, folder creation, uploads, downloads,
 * renames and deletion. The presenter also supplies the user, project, parent folder and activity
 * that FileManagerInteractor reads on each call. It receives that class's results through
 * saveParentItem, onFileSystemItemsRetrieved, onFileDownlaoded and onMultipleFilesUploaded.
 */
package obronix.me.beta.fileManager;

import obronix.me.beta.BasePresenter;
import obronix.me.beta.BaseView;
import obronix.me.beta.data.source.model.Project;
import obronix.me.beta.data.source.model.User;
import obronix.me.beta.fileManager.models.FileManagerItem;

import android.app.Activity;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;

public interface FileManagerContract {

    interface View extends BaseView<Presenter> {

        Activity getActivityMethod();

        void showMessage(String message, String title);

        void showLoader();

        void hideLoader();

        void onFileSystemItemsRetrieved(ArrayList<FileManagerItem> items);

        void onMultipleFilesUploaded();

        void showToast(String message);


        void showFile(File file, String id);
    }

    interface Presenter extends BasePresenter {

        void saveParentItem(FileManagerItem itemFileManager);

        FileManagerItem getParentItem();

        /**
         * maskByDeletedField is matched against each item's deleted field, so true lists only
         * deleted items; a null itemID lists the user's root items.
         */
        void getFileSystemItems(String itemID, boolean maskByDeletedField);

        void setFileItemToShareFM(FileManagerItem fileManagerItem);

        void onFileSystemItemsRetrieved(ArrayList<FileManagerItem> items);

        void onSpecificItemRetrieved(FileManagerItem item);

        void killListener();

        void createNewFolder(String name);

        void uploadPhotos();

        Project getSelectedProject();

        User getUser();

        String getDynamicUserID();

        String getAdminID();

        void downloadAndOpenFile(FileManagerItem fileManagerItem);

        /**
         * FileManagerInteractor passes 200 with the local file and mime type on success, and 500
         * with both null on any failure.
         */
        void onFileDownlaoded(int code, File file, String mimeType);

        void getBack(boolean isBinModeActive);

        void deleteItem(ArrayList<FileManagerItem> items);

        void uploadMultipleFiles(ArrayList<Uri> listUri);

        void renameFileManagerItem(FileManagerItem selectedItem, String newName);

        void setParentItem(FileManagerItem fileManagerItem);

        Activity getActivityMethod();

        void onMultipleFilesUploaded();
    }

}

/*
 * Declares the two sides of the image upload screen: a presenter that uploads a file to a folder,
 * loads project members and exposes repository data, and a view that shows loaders, messages and
 * the sent state.
 */
package obronix.me.beta.documents.showDocuments.uploadImage;

import obronix.me.beta.BasePresenter;
import obronix.me.beta.BaseView;
import obronix.me.beta.data.source.model.Project;
import obronix.me.beta.data.source.model.ProjectMember;
import obronix.me.beta.data.source.model.User;
import obronix.me.beta.documents.showDocuments.model.Folder;

import android.graphics.drawable.Drawable;

import ja.burhanrashid52.photoeditor.PhotoEditor;

import java.io.File;
import java.util.ArrayList;

public interface UploadImageContract
{

    interface Presenter extends BasePresenter
    {

        int getSelectedFolderIndex();

        void uploadImage(Folder folder, String path, String name, ArrayList<ProjectMember> users);

        /**
         * error is a status code; the presenter treats 200 as success and any other value as
         * failure.
         */
        void onUploadPhotoCompleted(int error);

        void getProjectMembers();

        Project getSelectedProject();

        User getCurrentUser();

        /**
         * userList is null when error is not 200.
         */
        void onMemberProjectRetrieved(ArrayList<ProjectMember> userList, int error);

        Folder getFolderByPosition(int position);

        /**
         * Returns a new image file, or null if creating it fails.
         */
        File saveImage(PhotoEditor mPhotoEditor);

        String getDynamicUserID();

        void onUploadImageCompleted(int error);
    }

    interface View extends BaseView<Presenter>
    {

        void showLoader();

        void showLoaderPercentage();

        void hideLoader();

        void hideLoaderPercentage(int error);

        void showMessage(String title, String message);

        void onImageSent();

        void showMessageDialog(String title, String message, Drawable iconResIdInt);

        void disableNotificationAtSelectedFolder();
    }

}

/*
 * Defines both sides of the documents screen's presenter and view pair. The Presenter takes user
 * actions and data-layer results; the View renders what the presenter produces. Request methods
 * such as retrieveFolders and shortLink sit beside callbacks named on..., which carry a status or
 * error code. isSmartphone is the switch DocumentsView reads to pick its tablet or smartphone
 * child.
 */
package obronix.me.beta.documents.showDocuments;

import obronix.me.beta.BasePresenter;
import obronix.me.beta.BaseView;
import obronix.me.beta.cameraBurst.PreviewObject;
import obronix.me.beta.data.source.model.Project;
import obronix.me.beta.data.source.model.ProjectMember;
import obronix.me.beta.data.source.model.User;
import obronix.me.beta.data.source.model.UserVisualizationRelationship;
import obronix.me.beta.documents.showDocuments.model.Document;
import obronix.me.beta.documents.showDocuments.model.Folder;
import obronix.me.beta.splash.model.AuthPermission;

import android.app.Activity;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;

public interface ShowDocumentsContract {

    /**
     * DocumentsView and the children it creates share one instance, handed out through
     * setPresenter.
     */
    interface Presenter extends BasePresenter {
        void retrieveFolders();

        void uploadPdfAttached(Folder folderToUploadFile, ArrayList<Uri> pdfSelectedList);

        void openFile(Document document);

        void refreshFolderList(ArrayList<Folder> folderList);

        void delete(Folder activeFolder, Document documentToDelete);

        void newFolder(String newFolderName, Folder parentFolder);

        void retrieveFiles(Folder activeFolder);

        void deleteFolder(Folder parentFolder);

        void chooseFile();

        void openPhotoGallery();

        void saveCurrentFolderIndex(int currentFolderIndex);

        int getSelectedFodlerIndex();

        void refreshFolderPhotos(ArrayList<Document> folderDocumentList);

        void uploadPhotos(Folder activeFolder, ArrayList<PreviewObject> selectedFiles);

        void closeLoader();

        /**
         * DocumentsView reads this on nearly every call to choose between its tablet and
         * smartphone child.
         */
        boolean isSmartphone();

        void refreshFolderDocuments(ArrayList<Document> folderDocumentList);

        void downloadFile(Document selectedDocument);

        void shareOutFile(File fileObject, Document selectedDocument);

        void shareExternalServer(Folder parentFolder, Document documentToShare);

        void getFileUserVisualizer(Document selectedDocument);

        /**
         * Returns the number of cached folders.
         */
        int getCachedFolderCount();

        void getFolderDocuments(String folderPathToCheck);

        String getAdminID();

        String getDynamicUserID();

        Folder getFolderByPosition(int position);

        void onMemberProjectRetrieved(ArrayList<ProjectMember> projectMemberList, int errorCode);

        ArrayList<PreviewObject> getPreviewObjectList();

        void setAppReviewDisplayedInSession(boolean isAppReviewDisplayedInSession);

        void shareOut(Document selectedDocument);

        boolean isAppReviewDisplayedInSession();

        void showInAppReview();

        void saveEndTrialChoice(String action, User currentUser);

        boolean isCustomer();

        void onUserListClicked(boolean isCustomer, UserVisualizationRelationship userInvite, Folder userListFolder, Document userlistFile);

        void uploadDocument(Folder activeFolder, Document selectedDocument, ArrayList<ProjectMember> usersToNotify);

        /**
         * Takes a long link and a file name. onCompletedShortLink carries the result with an error
         * code, and the view's setShortLink turns a link and name into a share intent.
         */
        void shortLink(String longLink, String longURIFileName);

        void onCompletedShortLink(String shortLink, String longLinkFileName, int errorCode);

        void onPDFUploaded();

        void onFileUserRetrieved(int errorCode, ArrayList<UserVisualizationRelationship> userList);

        void getProjectMembers();

        void disableNotificationFolder(Folder parentFolder);

        void disableNotificationDocument(Folder parentFolder, Document documentToDownload);

        AuthPermission getAuthPermission();

        Project getSelectedProject();

        void onDeleteComplete(int statusCode);

        void onFileDownlaoded(int statusCode, File fileObjectToShare, String filePath);

        User getCurrentUser();

        void onApiReturnCode(int statusCode);

        void handleEmptyStateAndLoaderOnFirstDownloadData(int listSize);

        void onUploadFileCompleted(int statusCode);
    }

    /**
     * The BaseView type argument ties a view to this Presenter type, which DocumentsView receives
     * in setPresenter.
     */
    interface View extends BaseView<Presenter> {
        void showFolders(ArrayList<Folder> folderList);

        void showFolderDocuments(ArrayList<Document> documentList);

        void showLoader();

        void hideLoader();

        void showLoaderPercentage();

        /**
         * DocumentsView passes this value straight to Util.hideLoaderPercentage together with the
         * activity.
         */
        void hideLoaderPercentage(int percentage);

        void showMessage(String title, String message);

        void showPDFFile(File document);

        void showImageFile(File image);

        int getSelectedFodlerIndex();

        void showFileUserList(ArrayList<UserVisualizationRelationship> userList);

        void showEndTrialMessage(String endTrialHeader, String endTrialBody, User currentUser);

        void hideLoaderDocument();

        /**
         * DocumentsView can return null here when no child fragment can supply the activity.
         */
        Activity getActivityMethod();

        void handleEmptyStateAndLoaderOnFirstDownloadData(int folderListSize);

        void disableNotificationAtSelectedFolder();

        void setShortLink(String shareableLink, String fileName);
    }
}

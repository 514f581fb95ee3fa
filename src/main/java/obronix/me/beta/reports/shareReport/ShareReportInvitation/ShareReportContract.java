/*
 * Declares the two halves of the share-invitation screen's view–presenter pair. Folder loading is
 * asynchronous: the presenter's getAllFolders starts it, and the result reaches the view's
 * onFoldersRetrieved through the presenter's own onFoldersRetrieved, with showLoader and
 * hideLoader bracketing the wait.
 */
package obronix.me.beta.reports.shareReport.ShareReportInvitation;

import obronix.me.beta.BasePresenter;
import obronix.me.beta.BaseView;
import obronix.me.beta.data.source.model.Project;
import obronix.me.beta.data.source.model.User;
import obronix.me.beta.documents.showDocuments.model.Folder;

import android.app.Activity;

import java.util.ArrayList;

public interface ShareReportContract {

    interface View extends BaseView<ShareReportContract.Presenter>{

        void showLoader();

        void hideLoader();

        Activity getActivityMethod();

        void onFoldersRetrieved(ArrayList<Folder> folders);
    }

    interface Presenter extends BasePresenter{

        Activity getActivityMethod();

        User getUser();

        /**
         * Takes one boolean per shareable section, then the chosen folder IDs, so callers must
         * pass the flags in exactly this order.
         */
        void shareProject(
                String email,
                boolean journal, boolean cse, boolean
                        inspection,boolean accounting,
                boolean gallery,boolean tasks,boolean attendances, boolean folders,  ArrayList<String> folderIDs);
        Project getSelectedProject();

        String getDynamicUserID();

        void getAllFolders();

        void onFoldersRetrieved(ArrayList<Folder> folders);
    }

}

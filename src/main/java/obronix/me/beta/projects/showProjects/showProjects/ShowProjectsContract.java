/*
 * Declares the two halves of the project list screen: a view that shows projects, messages, a
 * loader and tutorial videos, and a presenter that loads, edits, deletes, archives and creates
 * projects. Callbacks such as onRetrieveDataCompleted, onProjectUpdated and onProjectDeleted carry
 * an int result code that the presenter uses to tell success from failure.
 */
package obronix.me.beta.projects.showProjects.showProjects;

import obronix.me.beta.BasePresenter;
import obronix.me.beta.BaseView;
import obronix.me.beta.data.source.model.Project;
import obronix.me.beta.data.source.model.User;
import obronix.me.beta.splash.model.AuthPermission;

import android.app.Activity;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

public interface ShowProjectsContract {

    /**
     * Display side, which the presenter drives; getActivity and getFragment give the presenter an
     * Android context for starting screens or dialogs.
     */
    interface View extends BaseView<Presenter> {
        Activity getActivity();
        void showMessage(String title, String message);
        void showProjects(ArrayList<Project> projectList);
        void refresh();
        void notifyAlterModifyProject(Uri fileUri);
        void showLoader();
        void hideLoader();
        Fragment getFragment();
        void showVideoTutorial(String url);
        void onDynamicUserIDSet();
        void hideUploadDialog();
        void showMessaggeAccessDenied(String message);
    }

    /**
     * Logic side, which the view calls for user actions; the on... methods are callbacks that
     * receive results after asynchronous work finishes.
     */
    interface Presenter extends BasePresenter {
        void retrieveProjects();
        void saveLicenseInformation();
        String getProjectKey();
        void setProjectKey(String key);
        Activity getActivity();
        boolean isFreeSiteAllowed(int numOfProjects);
        void updateProject(Project project, boolean hasImageBeenUpload);
        void deleteProject(Project project);
        void archiveProject(Project project);
        void getVideoLink(String videoKey);
        /**
         * resultCode follows HTTP-style values: the interactor passes 200 when both reads succeed
         * and 500 when either is cancelled.
         */
        void onRetrieveDataCompleted(ArrayList<Project> projectList,int resultCode);
        AuthPermission getAuthPermission();
        void onProjectUpdated(int resultCode);
        void onProjectDeleted(int resultCode);
        void onSiteCreated();
        Project getSelectedProject();
        void setProjectToShare(Project project);
        void setCurrentProject(Project selectedProject);
        boolean isSmartphone();
        User getCurrentUser();
        void writeFacebookOpenProjectEvent();
        User getUser();
        void setDyanamicUserID();
        /**
         * Each argument becomes a field on the new project record; the creating user becomes its
         * owner.
         */
        void createNewSite(String siteName, String place, String company, String customer, String dl, String cse, String contractor, String rup);
        void onVideoLinkReceived(int resultCode, String videoUrl);
        boolean isCustomer();
        void onIDAdminRetrieved(String id);
        String getIDAdmin();
    }
}

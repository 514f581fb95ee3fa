/*
 * Presenter for a screen that lists the user's projects. It passes view requests to a
 * ShowProjectsInteractor and handles the callbacks the interactor sends back, updating the view
 * and the shared data repository. Most requests show the view's loader, and the matching callback
 * hides it. The repository holds state that other screens also read: the user, the selected
 * project, the project to share, the new project key and the dynamic user ID. start must run
 * before any call that uses the interactor, because the interactor is only created there.
 */
package obronix.me.beta.projects.showProjects.showProjects;

import obronix.me.beta.R;
import obronix.me.beta.data.source.DataRepository;
import obronix.me.beta.data.source.DataSource;
import obronix.me.beta.data.source.model.Project;
import obronix.me.beta.data.source.model.User;
import obronix.me.beta.projectInvitation.InvitationActivity;
import obronix.me.beta.splash.model.Access;
import obronix.me.beta.splash.model.AuthPermission;
import obronix.me.beta.utils.BigQueryManager;
import obronix.me.beta.utils.SendinBlueUtils;
import obronix.me.beta.utils.Util;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import androidx.core.util.Preconditions;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ShowProjectsPresenter implements ShowProjectsContract.Presenter {

    private ShowProjectsContract.View mView;
    private DataSource mDataRepository;
    /**
     * Stays null until start; calling retrieveProjects, updateProject, deleteProject or similar
     * methods earlier throws a NullPointerException.
     */
    private ShowProjectsInteractor interactor;

    /**
     * The presenter registers itself with the view here. The repository passed in is used only
     * until start replaces it.
     */
    public ShowProjectsPresenter(ShowProjectsContract.View view,  DataSource mDataRepository) {
        mView = Preconditions.checkNotNull(view);
        mView.setPresenter(this);
        this.mDataRepository = mDataRepository;
    }

    @Override
    public void start() {
        interactor = new ShowProjectsInteractor(mView.getActivity(), this);
        // Replaces the repository given to the constructor with the DataRepository singleton, so
        // from here on every mDataRepository call goes to that instance.
        mDataRepository = DataRepository.getInstance();
        retrieveProjects();
    }

    @Override
    public User getCurrentUser(){
        return mDataRepository.getUser();
    }

    @Override
    public void retrieveProjects() {
        try {
            mView.showLoader();
        } catch ( Exception e ){
            // Failing to show the loader is ignored
        }
        // The request is sent even if showing the loader failed; the result comes back through
        // onRetrieveDataCompleted.
        interactor.retrieveProjects(getCurrentUser());
    }

    // -------------------------------
    // Handling of the http response
    // -------------------------------

    @Override
    public void onRetrieveDataCompleted(ArrayList<Project> projects, int statusCode) {
        // Only 200 counts as success. The loader is hidden for every code; on any other code the
        // stored project list is left unchanged.
        mView.hideLoader();
        if (statusCode != 200) {
            String title = mView.getActivity().getString(R.string.alert_error_title);
            String message = mView.getActivity().getString(R.string.alert_error_message);
            mView.showMessage(title,message);
        } else {
            mView.showProjects(projects);
            mDataRepository.setProjects(projects);
        }
    }

    /**
     *  Set the selected project in the DataRepository
     */
    @Override
    public void setCurrentProject(Project project){
        mDataRepository.setSelectedProject(project);
    }

    @Override
    public AuthPermission getAuthPermission() {
        // Reads the singleton directly rather than mDataRepository, so it gives the same result
        // before and after start.
        return DataRepository.getInstance().getAuthPermission();
    }

    /////////////////////////////////
    //    Management of upload     //
    ///////////////////////////////

    @Override
    public void updateProject(Project project, boolean updateImage) {
        mView.showLoader();
        interactor.updateProject(project, updateImage);
    }

    @Override
    public void onProjectUpdated(int code) {
        // Only 200 counts as success and tags the contact; any other code is logged as a failed
        // update. In both cases the loader and the upload dialog are hidden.
        if(code == 200) {
            SendinBlueUtils.writeTagToSB(SendinBlueUtils.PROJECT);
            writeProjectsEvent(BigQueryManager.Events.Projects.UPDATE, BigQueryManager.Events.Statuses.COMPLETE, "");
        }else
            writeProjectsEvent(BigQueryManager.Events.Projects.UPDATE, BigQueryManager.Events.Statuses.FAILED, "");
        mView.hideLoader();
        mView.hideUploadDialog();
    }

    /////////////////////////////////
    //     Management of delete    //
    ///////////////////////////////

    @Override
    public void deleteProject(Project project) {
        mView.showLoader();
        interactor.deleteProject(project);
    }

    @Override
    public void archiveProject(Project project) {
        mView.showLoader();
        // Toggles the archived flag on the passed object itself and sends it through the normal
        // update path. The answer arrives in onProjectUpdated, which also logs an UPDATE event.
        project.setArchived(!project.isArchived());
        interactor.updateProject(project, false);
        // Logged as complete right after the request is sent, before the server has answered.
        writeProjectsEvent(BigQueryManager.Events.Projects.ARCHIVE, BigQueryManager.Events.Statuses.COMPLETE, "");
    }

    @Override
    public Activity getActivity() {
        return mView.getActivity();
    }

    @Override
    public void onProjectDeleted(int code) {
        // The code is never checked, so every result hides the loader, refreshes the list and logs
        // a completed delete.
        mView.hideLoader();
        mView.refresh();
        writeProjectsEvent(BigQueryManager.Events.Projects.DELETE, BigQueryManager.Events.Statuses.COMPLETE, "");
    }

    @Override
    public void getVideoLink (String source) {
        interactor.getLink (source);
    }

    @Override
    public void onVideoLinkReceived(int code, String link) {
        // The code is ignored; the link is shown whatever the status.
        mView.showVideoTutorial(link);
    }

    @Override
    public boolean isSmartphone() {
        // Returns the flag last stored in the repository; getSelectedProject refreshes it whenever
        // an activity is attached.
        return mDataRepository.isSmartphone();
    }

    @Override
    public void createNewSite (String name, String address, String city, String zip, String province, String country, String phone, String email) {
        interactor.createSite(name, address, city, zip, province, country, phone, email);
    }

    @Override
    public void setProjectKey(String projectKey) {
        mDataRepository.setNewProjectKey(projectKey);
    }

    @Override
    public String getProjectKey() {
        return mDataRepository.getNewProjectKey();
    }

    @Override
    public User getUser() {
        return mDataRepository.getUser();
    }

    @Override
    public void setProjectToShare(Project project) {
        mDataRepository.setProjectToShare(project);
        // The project is stored in the repository before InvitationActivity is started.
        mView.getActivity().startActivity(new Intent(mView.getActivity(), InvitationActivity.class));
    }

    @Override
    public void onSiteCreated() {
        SendinBlueUtils.writeTagToSB(SendinBlueUtils.PROJECT);
        mView.refresh();
    }

    @Override
    public String getIDAdmin() {
        return mDataRepository.getAuthPermission().getId_admin();
    }

    /**
     * Sets the DATAREPOSITORY.dynamicUserID to the ID of the project creator (if exists),
     * otherwise to the ID of the current user
    **/
    @Override
    public void setDyanamicUserID() {
        User currentUser = getUser();

        // Requires a selected project; a null one throws here. getSelectedProject also refreshes
        // the smartphone flag. Example: a creator ID of "" or null makes the current user's ID the
        // dynamic user ID.
        String projectCreatorId = getSelectedProject().getProjectCreatorId();

        if (projectCreatorId != null && !projectCreatorId.equalsIgnoreCase("")){
            // A project creator ID is set
            onIDAdminRetrieved(projectCreatorId);
        } else {
            // No project creator ID: use the current user
            onIDAdminRetrieved(currentUser.getId());
        }
    }

    @Override
    public Project getSelectedProject() {
        // Side effect: each call re-detects smartphone or tablet, but only while the view has an
        // activity.
        if (mView.getActivity() != null)
            mDataRepository.setSmartphone(Util.isSmartphone(mView.getActivity()));
        return mDataRepository.getSelectedProject();
    }

    @Override
    public void onIDAdminRetrieved(String idAdmin) {
        mDataRepository.setDynamicUserID(idAdmin);
        mView.onDynamicUserIDSet();
    }

    @Override
    public void writeFacebookOpenProjectEvent() {
        interactor.writeFacebookOpenProjectEvent();
    }

    /**
     * Save the information about the opening of the app that will be the information about the
     * software license of use in each module. The information are:
     *
     * - app version + device (smart/tab);
     * - timestamp;
     * - user name and surname;
     * - device id;
     * - device model
     */
    @Override
    public void saveLicenseInformation() {
        String app_version = "";
        // Day/month/year with 24-hour time, formatted in the device's default time zone.
        DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        Date date = new Date();

        Activity activity = mView.getActivity();
        // If the package lookup fails, app_version stays empty, so the version field starts with "
        // - " followed by the device type.
        try {
            app_version = "Android " + activity.getPackageManager().getPackageInfo(
                    activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        String android_Id = Settings.Secure.getString(
                activity.getApplicationContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);

        User user = DataRepository.getInstance().getUser();

        // The Access fields are, in order: version and device type, timestamp, full name, Android
        // ID and device model.
        Access access = new Access(app_version + " - " + Util.checkTabletOrSmartphone(activity),
                dateFormat.format(date),
                user.getName() + " " + user.getSurname(),
                android_Id,
                Build.MODEL);
        // The record is saved under the current user's ID.
        interactor.saveLicenseInformation(access, user.getId());

    }

    @Override
    public boolean isCustomer() {
        return mDataRepository.getAuthPermission().isCustomer();
    }

    private void writeProjectsEvent(BigQueryManager.Events.Projects event,
                                    BigQueryManager.Events.Statuses status, String eventName){
        try {
            // requireContext throws when the fragment is not attached. The catch only logs it, so
            // a failed analytics write never breaks the calling flow.
            BigQueryManager.writeProjectsEvent(mView.getFragment().requireContext(),
                    event, status, eventName);
        } catch (Exception e){
            Log.e("ShowProjectsPresenter", "Error in sending projects event", e);
        }
    }

    /**
     * Returns if a new free site is allowed
     * @param customerSiteSize the number of sites
     * @return if a new site is allowed
     */
    @Override
    public boolean isFreeSiteAllowed(int customerSiteSize) {
        // The free limit is below three sites. For example, 2 existing sites gives true, while 3
        // or more gives false.
        return customerSiteSize < 3;
    }
}

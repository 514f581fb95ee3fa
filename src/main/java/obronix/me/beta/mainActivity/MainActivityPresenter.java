/*
 * Connects MainActivity to the data layer. The presenter forwards data requests to
 * MainActvityInteractor and reads or writes shared state in the DataSource repository. getProject
 * shows the loader and starts an asynchronous read. The interactor answers through
 * onProjectInfoRetrieved: a non-200 code hides the loader and closes the app with an error, while
 * 200 stores the project and initialises the view. Most other methods pass straight through to the
 * repository.
 */
package obronix.me.beta.mainActivity;

import obronix.me.beta.R;
import obronix.me.beta.data.source.DataSource;
import obronix.me.beta.data.source.model.Project;
import obronix.me.beta.data.source.model.User;
import obronix.me.beta.profile.printSettings.model.PrintSettingModel;
import obronix.me.beta.splash.model.AuthPermission;
import obronix.me.beta.utils.Util;

import android.widget.LinearLayout;

public class MainActivityPresenter {

    //Members
    private MainActivity mView;
    private MainActvityInteractor interactor;
    private DataSource mDataRepo;


    //Constructor
    public MainActivityPresenter(MainActivity view, DataSource repo) {
        mView = view;
        this.mDataRepo = repo;
        // The interactor keeps this presenter and calls back into it, so the presenter must exist
        // before any request is made.
        interactor = new MainActvityInteractor(this);


    }

    public void getProject(String projectId){
        mView.showLoader();
        interactor.getProject(projectId);
    }

    public AuthPermission getAuthPermission(){
        return mDataRepo.getAuthPermission();
    }

    public void onProjectInfoRetrieved(int responseCode, Project selected_project){

        // Any code other than 200 ends the session; the interactor reports both a missing project
        // and a cancelled read as 500.
        if(responseCode != 200){
            mView.hideLoader();
            String title = mView.getString(R.string.alert_error_title);
            String message = mView.getString(R.string.alert_error_message);
            mView.showMessageAndCloseApp(title, message);
        }
        else {
            // The project is stored in the repository before the view initialises, so view code
            // can read it back through getSelectedProject.
            mDataRepo.setSelectedProject(selected_project);
            mView.initViewWithProjectInfo("");
        }
    }

    public void retrievePrintSettings(){
        interactor.retrievePrintSettings();
    }

    public String getAdminID() {
        String id_admin = getAuthPermission().getId_admin();
        // When the permission carries no admin id according to Util.isStringNull, the user's own
        // id is used instead, so print settings are looked up under the user.
        return Util.isStringNull(id_admin)?getUser().getId():id_admin;
    }

    public void savePrintSettings(PrintSettingModel printSettingModel) {
        mDataRepo.savePrintSetteings(printSettingModel);
    }

    public User getUser(){
        return mDataRepo.getUser();
    }

    public void setSelectedTab(int selectedTab) {
        mDataRepo.setSelectedTab(selectedTab);
    }

    public int getSelectedTab() {
        return mDataRepo.getSelectedTab();
    }

    Project getSelectedProject() {
        return mDataRepo.getSelectedProject();
    }

    public String getDynamicUserID() {
        return mDataRepo.getDynamicUserID();
    }

    public void saveTabLayout(LinearLayout linearLayout){
        mDataRepo.setTabLayout(linearLayout);
    }

    public LinearLayout getTabLayout(){
        return mDataRepo.getTabLayout();
    }
}

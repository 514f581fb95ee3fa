/*
 * Mediates between the share-invitation fragments, the DataSource repository and
 * ShareReportInteractor. It turns the view's checkbox flags into a ProjectAuth attached to a copy
 * of the selected project. It also forwards folder loading to the interactor while the loader is
 * shown, and answers the interactor's context lookups from the view or the repository.
 */
package obronix.me.beta.reports.shareReport.ShareReportInvitation;

import obronix.me.beta.data.source.DataSource;
import obronix.me.beta.data.source.model.Project;
import obronix.me.beta.data.source.model.ProjectAuth;
import obronix.me.beta.data.source.model.User;
import obronix.me.beta.documents.showDocuments.model.Folder;

import android.app.Activity;

import androidx.core.util.Preconditions;

import java.util.ArrayList;

public class ShareReportPresenter implements ShareReportContract.Presenter{

    private ShareReportInteractor interactor;
    private DataSource mDataRepository;
    private ShareReportContract.View mView;

    public ShareReportPresenter(DataSource dataRepository, ShareReportContract.View view) {
        // Both dependencies must be non-null, or checkNotNull throws. The view receives this
        // presenter before the interactor exists, so nothing may call into the presenter until the
        // constructor has finished.
        this.mView = Preconditions.checkNotNull(view);
        this.mDataRepository=Preconditions.checkNotNull(dataRepository);
        view.setPresenter(this);
        this.interactor= new ShareReportInteractor(this);
    }

    @Override
    public void start() {

    }

    @Override
    public void shareProject(String email,
                             boolean journal, boolean cse, boolean
                                 inspection,boolean accounting,
                             boolean gallery,boolean tasks,boolean attendances,
                             boolean folders, ArrayList<String> folderIDs) {

        // Works on what clone() returns rather than on the repository's selected project, so the
        // sharing type and the new ProjectAuth are set on the returned object. The sharing type is
        // always "external" on this path.
        Project project = (Project) getSelectedProject().clone();

        ProjectAuth projectProjectAuth=new ProjectAuth();
        projectProjectAuth.setEmail(email);

        project.setTypeOfSharing("external");
        projectProjectAuth.setJournal(journal);
        projectProjectAuth.setCSEVisible(cse);
        projectProjectAuth.setInspection(inspection);
        projectProjectAuth.setAccounting(accounting);
        projectProjectAuth.setGallery(gallery);
        projectProjectAuth.setTasks(tasks);
        projectProjectAuth.setAttendances(attendances);
        projectProjectAuth.setFolders(folders);
        projectProjectAuth.setFolderIDs(folderIDs);
        project.setProjectAuth(projectProjectAuth);
        interactor.shareProject(project);

    }

    @Override
    public User getUser() {
        return mDataRepository.getUser();
    }

    @Override
    public Activity getActivityMethod() {
        return mView.getActivityMethod();
    }


    @Override
    public void getAllFolders() {

        // The loader shown here is hidden in onFoldersRetrieved, which the interactor calls on
        // both success and cancellation.
        mView.showLoader();
        interactor.getAllFolders();

    }

    @Override
    public void onFoldersRetrieved(ArrayList<Folder> folders) {
        mView.hideLoader();
        mView.onFoldersRetrieved(folders);
    }

    @Override
    public Project getSelectedProject() {
        return mDataRepository.getSelectedProject();
    }

    @Override
    public String getDynamicUserID() {
        return mDataRepository.getDynamicUserID();
    }

}

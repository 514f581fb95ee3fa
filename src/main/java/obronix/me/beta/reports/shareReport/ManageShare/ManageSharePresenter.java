/*
 * Connects ManageShareView to ManageShareInteractor for the project selected in the data
 * repository. Each load shows the loader, and the interactor's onListRetrived callback hides it
 * and passes the list to the view. A removal also shows the loader, and the interactor's
 * completion calls refresh, which runs start and so loads the list again.
 */
package obronix.me.beta.reports.shareReport.ManageShare;

import obronix.me.beta.data.source.DataSource;
import obronix.me.beta.data.source.model.Project;
import obronix.me.beta.data.source.model.ProjectAuth;

import androidx.annotation.NonNull;
import androidx.core.util.Preconditions;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;

public class ManageSharePresenter implements ManageShareContract.Presenter {

    private DataSource mDataRepository;
    private ManageShareView mView;
    private ManageShareInteractor interactor;

    public ManageSharePresenter(@NonNull DataSource dataRepository, @NonNull ManageShareView view) {
        mView = Preconditions.checkNotNull(view);
        mDataRepository = Preconditions.checkNotNull(dataRepository);
        // The presenter registers itself with the view here, so the view can reach it before start
        // is called.
        mView.setPresenter(this);
        interactor = new ManageShareInteractor(this);
    }

    @Override
    public void start() {
        retrieveList();
    }

    @Override
    public void retrieveList() {
        mView.showLoader();
        interactor.retrieveList();
    }

    @Override
    public void onListRetrived(ArrayList<ProjectAuth> projectAuths) {
        mView.hideLoader();
        mView.onListRetrived(projectAuths);
    }

    @Override
    public Project getProject() {
        // This is read on each call, so the interactor works on whichever project is selected at
        // that moment.
        return mDataRepository.getSelectedProject();
    }

    @Override
    public void removeSharing(ProjectAuth projectAuth) {
        mView.showLoader();
        interactor.removeSharing(projectAuth);
    }

    @Override
    public void refresh() {
        start();
    }

    @Override
    public Fragment getFragment() {
        return mView;
    }
}

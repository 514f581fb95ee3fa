/*
 * Contract between the share-management screen and its presenter. The view shows or hides a loader
 * and receives the list of people the project is shared with. The presenter loads that list,
 * removes one sharing entry, reloads, and gives access to the selected project and its fragment.
 */
package obronix.me.beta.reports.shareReport.ManageShare;

import obronix.me.beta.BasePresenter;
import obronix.me.beta.BaseView;
import obronix.me.beta.data.source.model.Project;
import obronix.me.beta.data.source.model.ProjectAuth;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

public interface ManageShareContract {
    interface View extends BaseView<Presenter> {
        void showLoader();

        void hideLoader();

        void onListRetrived(ArrayList<ProjectAuth> authList);

        Activity getActivityMethod();
    }

    interface Presenter extends BasePresenter {

        void retrieveList();

        /**
         * Called by the interactor when a read ends, whether it succeeded or was cancelled.
         */
        void onListRetrived(ArrayList<ProjectAuth> authList);

        Project getProject();

        void removeSharing(ProjectAuth auth);

        void refresh();

        Fragment getFragment();
    }
}

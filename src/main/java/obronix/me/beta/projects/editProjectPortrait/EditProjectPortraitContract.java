/*
 * Defines the two sides of the edit-project screen. The view shows messages, loading state and the
 * chosen image. The presenter takes update requests and supplies the current user, project and
 * admin id.
 */
package obronix.me.beta.projects.editProjectPortrait;

import obronix.me.beta.BasePresenter;
import obronix.me.beta.BaseView;
import obronix.me.beta.data.source.model.Project;
import obronix.me.beta.data.source.model.User;

import android.app.Activity;
import android.net.Uri;

import androidx.fragment.app.Fragment;

public interface EditProjectPortraitContract {

    interface View extends BaseView<Presenter> {

        Fragment getFragment();
        Activity getActivity();
        void setActivity(Activity actiivty);
        void showMessage(String title, String message);
        void updateImage(Uri path);
        void hideLoader();
        void showLoader();

    }

    interface Presenter extends BasePresenter {

        void updateProject(Activity activity, Project pro, boolean ischanged);
        /**
         * The presenter treats status 200 as success and any other value as failure. On failure
         * the project may be null.
         */
        void onProjectUpdated(int status, Project pro);
        User getCurrentUser();
        Project getCurrentProject();
        String getADMINID();

    }
}

/*
 * Defines the agreement between the edit-profile fragment and its presenter: the view shows data,
 * the loader and dialogs and takes a picked image, while the presenter reads the current user and
 * project and sends an update whose outcome comes back as a numeric status.
 */
package obronix.me.beta.profile.editProfile;

import obronix.me.beta.BasePresenter;
import obronix.me.beta.BaseView;
import obronix.me.beta.data.source.model.Project;
import obronix.me.beta.data.source.model.User;

import android.app.Activity;
import android.net.Uri;

import androidx.fragment.app.Fragment;

public interface EditProfileContract {

    interface View extends BaseView<Presenter> {

        Fragment getFragment();

        void setActivity(Activity activity);

        void showEditedProfile(User userEdited);

        void showLoader();

        void hideLoader();

        void showMessage(String title, String message);

        Activity getActivity();

        void updateImage(Uri uri);
    }

    interface Presenter extends BasePresenter {

        User getCurrentUser();

        Project getCurrentProject();

        void updateProfile(Activity activity, User user, boolean hasImageBeenUploaded);

        /**
         * A status of 200 means success; the presenter treats any other value as failure.
         */
        void onProfileUpdated(int statusCode, User user);
    }
}

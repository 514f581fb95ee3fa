/*
 * Pairs the splash screen's view and presenter interfaces. The view only displays things:
 * messages, an update popup, an end-trial prompt and navigation onward. The presenter receives the
 * interactor's asynchronous results through callbacks that carry an int status code, 200 for
 * success and 500 for failure. Those callbacks arrive with a user object and auth permission that
 * later steps read back.
 */
package obronix.me.beta.splash;

import obronix.me.beta.BasePresenter;
import obronix.me.beta.BaseView;
import obronix.me.beta.data.source.model.User;
import obronix.me.beta.splash.model.AuthPermission;

import android.app.Activity;

public interface SplashContract {

    interface View extends BaseView<Presenter> {

        void showMessage(String title, String message);

        void goToNextActivity();

        void showUpdatePopup(String newVersion, String releaseNotes);

        void showEndTrialMessage(String message1, String link, User user);
    }

    interface Presenter extends BasePresenter {

        void setUser(User user);

        User getUser();

        /**
         * A null user comes with code 500.
         */
        void onUserInfoRetrieved(int code, User user);

        /**
         * The id is passed even on failure, so the presenter can still identify the signed-in
         * user.
         */
        void onPermissionRetrieved(int code , AuthPermission authPermission, String id);

        void readDataFromVersionControl();

        void onVersionCodeRead(int code, int versionCode);

        void onDeepLinkAppOpenReceived(String link);

        void showEndTrialAfterSurvey(Activity context);

        void saveEndTrialChoice(String action, User user);

        AuthPermission getAuthPermission();

        void checkScreenSize();

        void onMySelfRetrieved(int code, String creatorId);

        Activity getSplashActivity();
    }
}

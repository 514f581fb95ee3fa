/*
 * Declares the login screen's view and presenter pair. The view shows messages, the loader and the
 * Google button state, and moves on to the next screen. The presenter extends the shared signup
 * presenter, re-declaring some of its methods, and adds email login, password reset,
 * incomplete-signup logging, Google sign-in and first-project creation.
 */
package obronix.me.beta.login;

import obronix.me.beta.BaseView;
import obronix.me.beta.data.source.model.User;
import obronix.me.beta.signup.BaseSignupPresenter;
import obronix.me.beta.splash.model.AuthPermission;

import android.content.Intent;

public interface LoginContract {

    interface View extends BaseView<Presenter> {

        void onGoogleButtonChecked(boolean isVictor);

        void goToNextActivity();

        void showMessage(String title, String message);

        void showLoader();

        void hideLoader();
    }

    interface Presenter extends BaseSignupPresenter {

        void loginUserWithEmail(String email, String password);

        @Override
        void setUser(User user);

        @Override
        void setFirebaseToken(String token);

        void retrievePassword(String email);

        void onEmailRetrieved(int code);

        void saveUncompleteSignupAccess();

        void saveItself(Presenter presenter);

        @Override
        void setAuthPermission(AuthPermission authPermission);

        @Override
        void onLoginCompleted(int code);

        void googleSignIn(Intent data);

        void saveFirstProject(String name);
    }
}

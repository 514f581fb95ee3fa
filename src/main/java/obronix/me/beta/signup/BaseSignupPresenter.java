package obronix.me.beta.signup;

import obronix.me.beta.BasePresenter;
import obronix.me.beta.data.source.model.Project;
import obronix.me.beta.data.source.model.User;
import obronix.me.beta.splash.model.AuthPermission;

/**
 * What LoginSignupInteractorUtil calls back on the login and the e-mail signup presenters.
 * Codes are HTTP-like: 200 on success, 400/500 on failure.
 */
public interface BaseSignupPresenter extends BasePresenter {

    void setFirebaseToken(String token);

    void setUser(User user);

    void onAuthComplete(int code, String userID);

    String getDeepLink();

    void setAuthPermission(AuthPermission authPermission);

    void showLoader();

    void onFirstProjectCreated(int code, Project project);

    String getIDAdmin();

    void onLoginCompleted(int code);

    void onGoogleButtonChecked(boolean visibility);

    void googleButtonCheck();
}

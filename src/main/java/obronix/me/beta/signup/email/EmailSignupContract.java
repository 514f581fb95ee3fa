/*
 * Declares the two sides of the email signup screen: the View shows progress, messages and page
 * changes and exposes its Activity, while the Presenter collects the user's fields step by step,
 * runs signup and the first-project save, and receives their status codes.
 */
package obronix.me.beta.signup.email;

import obronix.me.beta.BaseView;
import obronix.me.beta.data.source.model.Project;
import obronix.me.beta.signup.BaseSignupPresenter;

import android.app.Activity;

public interface EmailSignupContract {

  interface View extends BaseView<Presenter> {
    void showLoader();

    void hideLoader();

    void showMessage(String title, String message);

    void goNextView();

    void onFirstProjectCreated();

    Activity getActivityMethod();
  }

  interface Presenter extends BaseSignupPresenter{

    void createNewUser();

    void setUserName(String name, String surname);

    void setUserCredentials(String email, String password);

    void setUserPhone(String phoneNumber);

    String getFirebaseToken();

    void userSignup();

    Activity getActivityMethod();

    void saveFirstProject(String ProjectName);

    void onFirstProjectCreated(int status, Project projectArrayList);
  }
}

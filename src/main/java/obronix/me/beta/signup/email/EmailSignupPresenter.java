/*
 * Drives the email signup by keeping one User that the view's pages fill in step by step. The
 * phone step triggers the actual signup through the interactor. Results come back through
 * onAuthComplete and onFirstProjectCreated, which hide the loader and either advance the view or
 * show an error dialog. Tokens, the user, permissions and deep links go through the DataSource.
 * start must run before any signup or project save, because it creates the interactor.
 */
package obronix.me.beta.signup.email;

import obronix.me.beta.R;
import obronix.me.beta.data.source.DataSource;
import obronix.me.beta.data.source.model.Project;
import obronix.me.beta.data.source.model.User;
import obronix.me.beta.signup.utils.SignupPresenterUtil;
import obronix.me.beta.splash.model.AuthPermission;
import obronix.me.beta.utils.BigQueryManager;
import obronix.me.beta.utils.BigQueryManager.Events;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.util.Preconditions;

import java.util.Locale;

public class EmailSignupPresenter implements EmailSignupContract.Presenter {


  private DataSource mDataRepo;
  private EmailSignupView mView;

  private EmailSignupInteractor interactor;

  private User user;

  public EmailSignupPresenter(@NonNull EmailSignupView mView, @NonNull DataSource dataSource) {
    this.mView = Preconditions.checkNotNull(mView);
    this.mDataRepo = dataSource;
    // The view stores this presenter and also registers it in DataRepository, so a recreated view
    // can find it again in onResume.
    mView.setPresenter(this);
    this.createNewUser();
  }

  @Override
  public void start() {
    // Called from the view's onResume, so a new interactor, with a helper bound to the current
    // Activity, is built on every resume.
    interactor = new EmailSignupInteractor(this);
  }

  @Override
  public void createNewUser() {
    user = new User();
  }

  @Override
  public void setUserName(String name, String surname) {
    user.setName(name);
    user.setSurname(surname);
  }

  @Override
  public void setUserCredentials(String email, String password) {
    user.setEmail(email);
    user.setPassword(password);
  }

  @Override
  public void setUserPhone(String phoneNumber) {
    // The phone is the last field collected, so setting it starts signup at once.
    user.setPhoneNumber(phoneNumber);
    userSignup();
  }

  @Override
  public String getFirebaseToken() {
    return mDataRepo.getFirebaseToken();
  }

  @Override
  public void setFirebaseToken(String firebaseToken) {
    mDataRepo.setFirebaseToken(firebaseToken);
  }

  @Override
  public void userSignup() {
    mView.showLoader();
    user.setFirebaseToken(getFirebaseToken());
    user.setLanguage(Locale.getDefault().getLanguage());
    user.setOperativeSystem("ANDROID");
    user.setCompany("");
    user.setUrlImage("");
    interactor.signUp(user);
  }

  @Override
  public void googleButtonCheck(){}

  @Override
  public void onGoogleButtonChecked(boolean visibility) {

  }

  @Override
  public void setUser(User user){
    mDataRepo.setUser(user);
  }

  @Override
  public void onAuthComplete(int status, String id) {
    mView.hideLoader();
    // 200 and 201 both advance the view to the project page; only 200 also calls
    // setVersionBuildEB. Any other code, such as the 400 from a failed Firebase create, logs a
    // credentials failure and shows the error dialog, whose OK button moves the pager back one
    // page.
    switch(status) {
      case 200 :
        writeSignupEvent(Events.Signup.COMPLETED, Events.Statuses.COMPLETE, "");
        mView.goNextView();
        interactor.setVersionBuildEB();
        break;
      case 201 :
        writeSignupEvent(Events.Signup.COMPLETED, Events.Statuses.COMPLETE, "");
        mView.goNextView();
        break;
      default:
        writeSignupEvent(Events.Signup.CREDENTIALS, Events.Statuses.FAILED, "");
        String title = getActivityMethod().getResources().getString(R.string.title_error);
        String message = getActivityMethod().getResources().getString(R.string.subtitle_error);
        mView.showMessage(title, message);
    }
  }

  @Override
  public void onLoginCompleted(int status) { }

  @Override
  public void setAuthPermission(AuthPermission authPermission) {
    mDataRepo.setAuthPermission(authPermission);
  }

  @Override
  public String getDeepLink() {
    // A missing deep link comes back as an empty string, so callers never get null.
    String deepLink = mDataRepo.getDeepLink();
    if (deepLink != null) {
      return deepLink;
    }
    return "";
  }

  @Override
  public void saveFirstProject(String ProjectName) {
    interactor.saveFirstProject(ProjectName);
  }

  @Override
  public String getIDAdmin() {
    return mDataRepo.getAuthPermission().getId_admin();
  }

  @Override
  public void onFirstProjectCreated(int status, Project projectArrayList) {
    mView.hideLoader();
    // On 200 the created project goes to SignupPresenterUtil before the view opens MainActivity;
    // any other status shows an alert instead.
    if (status == 200) {
      SignupPresenterUtil.onFirstProjectCreated(projectArrayList);
      mView.onFirstProjectCreated();
    } else {
      String title = getActivityMethod().getResources().getString(R.string.alert_error_title);
      String message = getActivityMethod().getResources().getString(R.string.alert_error_message);
      mView.showMessage(title, message);
    }
  }

  @Override
  public Activity getActivityMethod() {
    return mView.getActivityMethod();
  }

  @Override
  public void showLoader() {
    mView.showLoader();
  }

  /**
   * Any exception, including requireContext throwing when the fragment is detached, is caught and
   * logged so analytics never breaks the signup flow.
   */
  private void writeSignupEvent(Events.Signup event, Events.Statuses status, String message){
    try {
      BigQueryManager.writeSignupEvent(mView.requireContext(), event, status, message);
    } catch (Exception e){
      Log.e("EmailSignupPresenter", "Error in sending signup event", e);
    }
  }
}

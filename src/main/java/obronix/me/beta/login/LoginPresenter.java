/*
 * Drives the login screen. It takes actions from LoginView, shows the loader, hands the work to a
 * LoginInteractor and turns the returned codes into messages, navigation and BigQueryManager
 * events. Email-login results map to four outcomes, each with a matching event. A successful
 * Google auth creates a "Tutorial" first project and then sets the build version. The presenter
 * also stores the user, token and auth permission in the data repository, and logs incomplete
 * signup accesses with the app version and device id.
 */
package obronix.me.beta.login;

import obronix.me.beta.R;
import obronix.me.beta.data.source.DataRepository;
import obronix.me.beta.data.source.DataSource;
import obronix.me.beta.data.source.model.Project;
import obronix.me.beta.data.source.model.User;
import obronix.me.beta.login.model.UnauthenticatedAccess;
import obronix.me.beta.signup.utils.SignupPresenterUtil;
import obronix.me.beta.splash.model.AuthPermission;
import obronix.me.beta.utils.BigQueryManager;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.util.Log;

import androidx.core.util.Preconditions;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LoginPresenter implements LoginContract.Presenter {

    private LoginInteractor interactor;
    private LoginView mView;
    private DataSource mDataRepository;

    public LoginPresenter(LoginView loginView, DataSource dataSource) {
        // A null view is rejected with a NullPointerException before the presenter registers
        // itself with it.
        mView = Preconditions.checkNotNull(loginView);
        mView.setPresenter(this);
        mDataRepository = dataSource;
    }

    @Override
    public void start() {
        // The interactor is only created here, so start must run before any method that calls
        // interactor.
        interactor = new LoginInteractor(mView.getActivity(), this);
        googleButtonCheck();
    }

    @Override
    public void loginUserWithEmail(final String email, final String password) {
        mView.showLoader();
        // The event is written before sign-in begins, so it is logged whatever the outcome.
        interactor.writeFirebaseLoginSignupEvent("myaedes_login_email");
        interactor.loginUserWithEmail(email, password);
    }

    @Override
    public void setUser(User user) {
        mDataRepository.setUser(user);
    }

    @Override
    public void setFirebaseToken(String token) {
        mDataRepository.setFirebaseToken(token);
    }

    @Override
    public void onLoginCompleted(int code) {

        mView.hideLoader();

        // Codes come from LoginInteractor: 200 success, 400 a cancelled read or missing user
        // record, 401 a failure message mentioning the password, and anything else a wrong email.
        switch (code){

            case 200: //Login riuscito
                // Navigation happens before the event is written; writeLoginEvent catches its own
                // failures, so they cannot block the move.
                mView.goToNextActivity();
                writeLoginEvent(
                        BigQueryManager.Events.Login.LOGGED,
                        BigQueryManager.Events.Statuses.COMPLETE,
                        ""
                );
                return;

            case 400: //Errore
                // For 400 the generic alert message is both shown and logged as the error text.
                String title = mView.getActivity().getResources().getString(R.string.login_error_title);
                String subTitle = mView.getActivity().getResources().getString(R.string.alert_error_message);
                mView.showMessage(title, subTitle);
                writeLoginEvent(
                        BigQueryManager.Events.Login.CREDENTIALS,
                        BigQueryManager.Events.Statuses.FAILED,
                        subTitle
                );
                return;

            case 401: //Password errata
                String userExistsTitle = mView.getActivity().getResources().getString(R.string.login_error_title);
                String userExistsSubTitle = mView.getActivity().getResources().getString(R.string.login_error_password);
                mView.showMessage(userExistsTitle, userExistsSubTitle);
                writeLoginEvent(
                        BigQueryManager.Events.Login.CREDENTIALS,
                        BigQueryManager.Events.Statuses.PASSWORD_ERROR,
                        userExistsSubTitle
                );
                return;

            default: //Username (email) errata
                // The default branch handles 404 and any other unlisted code.
                String defTitle = mView.getActivity().getResources().getString(R.string.login_error_title);
                String defSubtitle = mView.getActivity().getResources().getString(R.string.login_error_messaggio);
                mView.showMessage(defTitle, defSubtitle);
                writeLoginEvent(
                        BigQueryManager.Events.Login.CREDENTIALS,
                        BigQueryManager.Events.Statuses.EMAIL_ERROR,
                        defSubtitle
                );
        }

    }

    @Override
    public void retrievePassword(String email) {
        mView.showLoader();
        interactor.retrievePassword(email);
    }

    @Override
    public void onEmailRetrieved(int code) {

        mView.hideLoader();

        // Any code other than 200, such as the interactor's 500, shows the error title and
        // message.
        if(code != 200) { //error
            String title = mView.getActivity().getResources().getString(R.string.retrieve_password_error_title);
            String subTitle = mView.getActivity().getResources().getString(R.string.retrieve_password_error_messagge);
            mView.showMessage(title, subTitle);
        } else { //successful
            String title = mView.getActivity().getResources().getString(R.string.retrieve_password_title);
            String subTitle = mView.getActivity().getResources().getString(R.string.retrieve_password_messagge);
            mView.showMessage(title, subTitle);
        }

    }

    @Override
    public void saveUncompleteSignupAccess() {

        // This stamp is stored inside the record and carries slashes and the time, unlike the
        // dd_MM_yyyy day key the interactor uses in the path.
        DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        Date date = new Date();

        String myapp_version;
        try {
            // The version label is "Android " plus versionName, or an empty string if the package
            // lookup fails.
            myapp_version = "Android "+mView.getActivity().getPackageManager().getPackageInfo(mView.getActivity().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            myapp_version = "";
        }
        String android_id = Settings.Secure.getString(mView.getActivity().getApplicationContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        Log.i("TTT", ""+android_id);
        UnauthenticatedAccess user = new UnauthenticatedAccess(myapp_version, dateFormat.format(date), android_id);
        // The event is logged before the access record is written.
        interactor.writeFirebaseLoginSignupEvent("myaedes_login_signup");
        interactor.saveUncompleteSignupAccess(user);
    }

    @Override
    public void saveItself(LoginContract.Presenter presenter){
        DataRepository.getInstance().setLoginPresenter(presenter);
    }

    @Override
    public void setAuthPermission(AuthPermission authPermission) {
        mDataRepository.setAuthPermission(authPermission);
    }

    @Override
    public void googleSignIn(Intent data) {
        interactor.writeFirebaseLoginSignupEvent("myaedes_login_google");
        interactor.googleSignIn(data);
    }

    @Override
    public void onAuthComplete(int code, String userID) {
        mView.hideLoader();

        if (code != 200) {
            String title = mView.getActivity().getResources().getString(R.string.title_error);
            String errorMessage = mView.getActivity().getResources().getString(R.string.subtitle_error);
            mView.showMessage(title, errorMessage);
        } else {
            // A successful auth creates a first project named "Tutorial" and then sets the build
            // version.
            saveFirstProject("Tutorial");
            interactor.setVersionBuildEB();
        }
    }

    @Override
    public void saveFirstProject(String name) {
        interactor.saveFirstProject(name);
    }

    @Override
    public String getDeepLink() {
        String deepLink = mDataRepository.getDeepLink();
        // A null deep link is returned as an empty string, so callers need not check for null.
        return deepLink != null ? deepLink : "";
    }

    @Override
    public void showLoader() {
        mView.showLoader();
    }

    @Override
    public void onFirstProjectCreated(int code, Project mProject) {
        mView.hideLoader();

        if (code != 200) {
            String title = mView.getActivity().getResources().getString(R.string.alert_error_title);
            String errorMessage = mView.getActivity().getResources().getString(R.string.alert_error_message);
            mView.showMessage(title, errorMessage);
        } else {
            // SignupPresenterUtil handles the created project before the view is told.
            SignupPresenterUtil.onFirstProjectCreated(mProject);

            mView.onFirstProjectCreated();
        }
    }

    @Override
    public String getIDAdmin() {
        // There is no fallback here: a missing admin id is returned as null.
        return mDataRepository.getAuthPermission().getId_admin();
    }

    @Override
    public void onGoogleButtonChecked(boolean isVictor) {
        mView.onGoogleButtonChecked(isVictor);
    }

    @Override
    public void googleButtonCheck() {
        interactor.googleButtonCheck();
    }

    private void writeLoginEvent(final BigQueryManager.Events.Login event,
                                 final BigQueryManager.Events.Statuses status,
                                 final String errorMessage) {
        try {
            // Any exception, including the IllegalStateException that requireContext throws when
            // the fragment is detached, is logged and swallowed so the login flow carries on.
            BigQueryManager.writeLoginEvent(
                    mView.requireContext(),
                    event,
                    status,
                    errorMessage
            );
        }
        catch (Exception e) {
            Log.e("LoginPresenter", "Error in sending login event", e);
        }
    }

}

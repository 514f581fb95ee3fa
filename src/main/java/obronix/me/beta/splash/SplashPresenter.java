/*
 * Runs the splash startup sequence: once the Firebase messaging token arrives, it stores the
 * device class, records first-run consent, waits half a second, reads notification extras from the
 * launching intent and asks the interactor for the minimum version. The interactor answers through
 * the on...Read/Retrieved callbacks, which chain the version check, the optional tutorial, a
 * Firebase auth-state listener, the permission check, user info and finally navigation. State
 * shared between these callbacks lives in the notification fields and in the DataSource (user,
 * permission, plan, customer flag, dynamic id). Every Activity lookup goes through getActivity,
 * which falls back to the splash activity held by DataRepository when the view has none.
 */
package obronix.me.beta.splash;

import obronix.me.beta.R;
import obronix.me.beta.data.source.DataRepository;
import obronix.me.beta.data.source.DataSource;
import obronix.me.beta.data.source.model.User;
import obronix.me.beta.login.LoginActivity;
import obronix.me.beta.mainActivity.MainActivity;
import obronix.me.beta.projects.MyProjectsActivity;
import obronix.me.beta.splash.model.AuthPermission;
import obronix.me.beta.splash.model.GDPRInfo;
import obronix.me.beta.tutorial.splash.NewSplashScreenActivity;
import obronix.me.beta.utils.BigQueryManager;
import obronix.me.beta.utils.SendinBlueUtils;
import obronix.me.beta.utils.Util;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.messaging.FirebaseMessaging;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The interactor calls back into this presenter asynchronously, so the order of the steps below is
 * set by when each interactor response arrives.
 */
public class SplashPresenter implements SplashContract.Presenter{

    // strutture dati
    private DataSource mDataRepo;

    //Context, intent and view
    private Intent intent;
    /**
     * Fragment-side view; the constructor registers this presenter on it, and it falls back to the
     * DataRepository copy when its own reference is null.
     */
    private SplashView mView;

    //Interactor
    private SplashInteractor interactor;

    /**
     * Kept in a field so the anonymous listener can remove itself after opening the login screen.
     */
    FirebaseAuth.AuthStateListener listener = null;
    /**
     * Filled in showSplash from the launching activity's extras and read later by
     * onUserInfoRetrieved and onMySelfRetrieved.
     */
    private String typeNot;
    private String projectID;
    /**
     * True only when the launching intent's extras contain a "type" key; reset to false on each
     * splash run.
     */
    private boolean isActivityStartedByNotification;

    public SplashPresenter(DataSource mDataRepo, SplashView mView, Intent intent) {

        //Orizzontale fra livelli
        this.mView = mView;
        this.intent = intent;

        //Verticale
        this.interactor = new SplashInteractor(this);
        this.mDataRepo = mDataRepo;

        // setPresenter also stores this presenter in the DataRepository singleton, which
        // SplashView reads whenever its own presenter field is null.
        this.mView.setPresenter(this);
    }

    /**
     * Interface Method (Overriding)
     */
    @Override
    public void start() {

        // onUserInfoRetrieved sets interactor to null before navigating, so a later restart from
        // onResume must recreate it.
        if(interactor == null) interactor = new SplashInteractor(this);

        Log.i("SplashTrace", "***START");

        //Recupero il token di Firebase
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        // If the token task failed, getResult throws; the exception is swallowed
                        // so the flow continues with an empty token.
                        String token = "";
                        try {
                            token = task.getResult();
                        }catch (Exception e){}
                        mDataRepo.setFirebaseToken(token);
                        // checkScreenSize only schedules the delayed splash work, so saveGDPRCheck
                        // runs before the timer fires.
                        checkScreenSize();
                        saveGDPRCheck();
                    }
                });



    }

    /**
     * Interface Method (Overriding)
     */

    @Override
    public void checkScreenSize() {
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

        mDataRepo.setSmartphone(Util.isSmartphone(getActivity()));

        // Width and height in inches come from pixels divided by physical dpi; e.g. 1080 px at 440
        // dpi gives 2.45, 2340 px at 440 dpi gives 5.32, and the diagonal is about 5.86.
        double x = Math.pow(dm.widthPixels/dm.xdpi,2);
        double y = Math.pow(dm.heightPixels/dm.ydpi,2);
        double screenInches = Math.sqrt(x+y);
        Log.d("debug","Screen inches : " + screenInches);
        // Rounds the diagonal to tenths as an integer, so 5.857 becomes 59.
        int intScreenInches = (int) Math.round(screenInches*10);

        showSplash();
    }

    private void showSplash(){

        // TimerTask runs on the timer's own background thread after 500 ms; cancelling inside run
        // ends that thread after the single execution, and everything started from run begins off
        // the main thread.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timer.cancel();

                Activity activity = getActivity();
                Util.setCostants(activity);

                isActivityStartedByNotification = false;
                // Uses the current activity's intent here, not the intent passed to the
                // constructor (that one is used only for deep links).
                Intent intent = activity.getIntent();

                 if(intent != null) {
                    Bundle extras = intent.getExtras();
                    if (extras != null) {
                        // The "type" key alone marks a notification launch; Bundle.getString
                        // returns null for a missing projectID.
                        if (extras.containsKey("type")) {
                            typeNot = extras.getString("type");
                            projectID = extras.getString("projectID");
                            isActivityStartedByNotification = true;
                        }
                    }
                }

                // The result comes back through onVersionCodeRead.
                readDataFromVersionControl();

                }
        }, 500);
    }


    /**
     * Interface Method (Overriding)
     */
    @Override
    public void readDataFromVersionControl() {

        interactor.readDataFromVersionControl();

    }

    /**
     * Interface Method (Overriding)
     */
    @Override
    public void onUserInfoRetrieved(int status, User user) {

        Activity activity = getActivity();

        // Any status other than 200 shows the generic error and logs a failed login event; no
        // navigation happens.
        if(status != 200) {

            String title = activity.getString(R.string.alert_error_title);
            String message = activity.getString(R.string.alert_error_message);
            mView.showMessage(title, message);
            //Logging event to BigQuery
            writeLoginEvent(BigQueryManager.Events.Login.LOGGED, BigQueryManager.Events.Statuses.FAILED, message);

        }
        else {

            // Stored first, so the repository already holds the user when writeAccess and later
            // screens read it.
            mDataRepo.setUser(user);

            String appVersionInfo = "";
            int appVerCode = 0;
            // Timestamp uses day/month/year with 24-hour hours, minutes and seconds.
            DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
            Date date = new Date();

            //Device Info - Get Current app Version and code
            try {
                // If the package lookup fails, the access is still written with an empty version
                // string and code 0.
                PackageInfo pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
                appVersionInfo = "Android " + pInfo.versionName;

                appVerCode = pInfo.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            String deviceId = Settings.Secure.getString(activity.getApplicationContext().getContentResolver(),
                    android.provider.Settings.Secure.ANDROID_ID);

            if(interactor == null) interactor = new SplashInteractor(this);

            interactor.writeAccess(user, dateFormat.format(date), appVersionInfo,deviceId, Util.checkTabletOrSmartphone(activity),appVerCode );

            // Three routes: notification type "93" (case-insensitive) opens the project list and
            // returns before the completed-login event is logged; any other notification type asks
            // for the caller's identity, answered in onMySelfRetrieved; no notification goes to
            // goToNextActivity.
            if(isActivityStartedByNotification){
                if (typeNot.equalsIgnoreCase("93")) { //Vuol dire che devo andare in un progetto
                    Intent intent = new Intent(activity, MyProjectsActivity.class);
                    activity.startActivity(intent);
                    return;
                } else {
                    // dovro eseguire una chiamata per recuperare she si tratta di un manager o no
                    interactor.retrieveMySelf(projectID);
                }
            }
            else {
                Log.i("splashTrace", "***splash presenter 2");
                // After this, checkUserAuth skips its deep-link call and the other paths recreate
                // the interactor before using it.
                interactor = null;
                mView.goToNextActivity();
            }

            //Logging event to BigQuery
            writeLoginEvent(BigQueryManager.Events.Login.LOGGED, BigQueryManager.Events.Statuses.COMPLETE, "");
        }

    }

    /**
     * Interface Method (Overriding)
     */
    @Override
    public void onMySelfRetrieved(int status, String id) {

        Activity activity = getActivity();

        // Stored before the status check, so even a failed response replaces the repository's
        // dynamic id.
        mDataRepo.setDynamicUserID(id);

        if(status != 200) {

            String title = activity.getString(R.string.alert_error_title);
            String message = activity.getString(R.string.alert_error_message);
            mView.showMessage(title, message);

        }else{

            // Passes the notification type and project id on under the same extra keys they were
            // read from.
            Intent intent = new Intent(activity, MainActivity.class);
            intent.putExtra("type", typeNot);
            intent.putExtra("projectID", projectID);
            activity.startActivity(intent);

        }

    }

    /**
     * Interface Method (Overriding)
     */
    @Override
    public User getUser() {
        return mDataRepo.getUser();
    }

    /**
     * Interface Method (Overriding) Read max version code available and check the current version code
     * If current one is lower then min one then shows alert message otherwise check user auth
     */

    @Override
    public void onVersionCodeRead(int status, int minVersionCode) {

        // When package info cannot be read, the version check is skipped and authentication
        // continues.
        PackageInfo pInfo = null;
        Activity activity = getActivity();

        try {
            pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            checkUserAuth();
            e.printStackTrace();
            return;
        }

        int currentVersionCode = pInfo.versionCode;

        if(status == 200){

                // Only a 200 response with the installed code below the minimum shows the update
                // popup, and the flow stops there; e.g. installed 41, minimum 42 shows the popup,
                // while 42 against 42 continues to checkUserAuth.
                if(currentVersionCode<minVersionCode){

                    //showVersionCodeAlert
                    String title = mView.getString(R.string.new_version_available_title);
                    String message = mView.getString(R.string.new_version_available);
                    mView.showUpdatePopup(title, message);

                }else{

                    //checkUserAuth
                    checkUserAuth();

                }
        }else{
            checkUserAuth();
        }
    }

    /**
     * Handles any deep link, then chooses between the mandatory tutorial screen and the login
     * sequence.
     */
    private void checkUserAuth(){

        //Deeplink
        Activity activity = getActivity();

        if(interactor != null){
            // Passes the intent given to the constructor; the answer arrives in
            // onDeepLinkAppOpenReceived.
            interactor.getOnDeepLinkReceived(intent, activity);
        }

        // Read shared preferences for GDPR and tutorial state
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        boolean isGDPRChecked = sp.getBoolean("agreed", false);
        boolean isTutorialChecked = sp.getBoolean("ended_tutorial_mandatory", false);
        // Tablets always go to login; smartphones whose language is neither "it" nor "es" go to
        // login; an "it" or "es" smartphone without "ended_tutorial_mandatory" set opens the
        // tutorial instead, e.g. a phone in "es" on first run.
        if (!Util.isSmartphone(getActivity())){
                goToLoginSequence();
        } else {
            String language = Util.getLocalLanguage();
            if (!language.equalsIgnoreCase("it") && !language.equalsIgnoreCase("es")){
                goToLoginSequence();
            } else {
                    if (!isTutorialChecked){
                        Activity activityCtx = getActivity();
                        // On this branch no auth listener is attached, so this method does not
                        // continue to login or permission checks.
                        activityCtx.startActivity(new Intent(getActivity(), NewSplashScreenActivity.class));
                    } else {
                        goToLoginSequence();
                    }
            }


        }
    }

    /**
     * Attaches an auth-state listener that either opens login or requests the user's permission
     * from the interactor.
     */
    public void goToLoginSequence(){
        FirebaseAuth auth = FirebaseAuth.getInstance();

        // Captured because inside the anonymous listener `this` refers to the listener, while
        // SplashInteractor needs the presenter.
        SplashPresenter presenter = this;

        //Listener on the Firebase Auth state: without a logged in user the Login activity is opened,
        //otherwise the log in permission of the user is checked.
        listener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(FirebaseAuth firebaseAuth) {
                //If there isn't a logged in user, we can open the login activity
                if (firebaseAuth.getCurrentUser() == null){
                    Activity mActivity = getActivity();
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    // These flags clear the existing task so login becomes the only activity in
                    // it.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    mActivity.startActivity(intent);
                    // Removed only on the no-user branch; with a signed-in user the listener stays
                    // registered, so a later auth change calls getAuthPermission again.
                    auth.removeAuthStateListener(listener);
                } else {
                    if(interactor == null) interactor = new SplashInteractor(presenter);
                    //When the user is logged in, we can check for his permission to log in in the app
                    interactor.getAuthPermission();
                }
            }
        };
        auth.addAuthStateListener(listener);
    }

    /**
     * Interface Method (Overriding)
     */
    @Override
    public void onPermissionRetrieved(int status, AuthPermission authPermission, String errorMessage) {

        Activity activity = getActivity();

        // Saved before the status check, so error responses also replace the stored permission.
        saveAuthPermissionToDatarepository(authPermission);

        // Status 500 shows the generic error; any other non-200 status ends the flow with nothing
        // shown.
        if(status != 200) {

            if(status == 500) {

                String title = activity.getString(R.string.alert_error_title);
                String message = activity.getString(R.string.alert_error_message);
                mView.showMessage(title, message);

            }else{
                // DO NOTHING
            }
        }else{

            // Granted permission records the access, stores the customer flag and plan, then
            // requests user info, answered in onUserInfoRetrieved.
            if(authPermission != null && authPermission.getPermission()){
                //write also to SB how many user are logged in
                SendinBlueUtils.writeLastAccessToSB();
                saveIsCustomerToDatarepository(authPermission.isCustomer());
                savePlanToDatarepository(authPermission.getPlan());

                interactor.retrieveUserInfo();

            }else{
                // A denied permission whose message equals this exact text (case-insensitive)
                // follows the same path as a granted one; any other message shows the end-of-trial
                // dialog.
                if (authPermission.getMessage().equalsIgnoreCase("Prova terminata")){

                    SendinBlueUtils.writeLastAccessToSB();
                    saveIsCustomerToDatarepository(authPermission.isCustomer());
                    savePlanToDatarepository(authPermission.getPlan());
                    interactor.retrieveUserInfo();

                } else {
                    showEndTrialAfterSurvey(activity);
                }
            }

        }

    }

    /**
     * Records a denied access for the stored user and shows the end-of-trial dialog; SplashView
     * also calls this from onActivityResult.
     */
    @Override
    public void showEndTrialAfterSurvey(Activity activity){
        AuthPermission authPermission = getAuthPermission();
        String message = "";
        User user = null;
        DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        Date date = new Date();

        //Device Info - Get Current app Version and code
        String appVersionInfo = "";
        String deviceId = "";
        int appVerCode = 0;

        try {
            PackageInfo pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            appVersionInfo = "Android " + pInfo.versionName;

            appVerCode = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

         deviceId = Settings.Secure.getString(activity.getApplicationContext().getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID);

        // The dialog's user carries the permission's name, an empty surname and the id of the user
        // already in the repository, so a stored user must exist.
        user = new User();
        user.setName(authPermission.getName());
        user.setSurname("");
        user.setId(mDataRepo.getUser().getId());

        SendinBlueUtils.writeTagToSB(SendinBlueUtils.ACCESS_DENIED);

        // " - PERMISSION DENIED" is appended to the timestamp to mark this access in the written
        // record.
        interactor.writeAccess(user, dateFormat.format(date) + " - PERMISSION DENIED", appVersionInfo,deviceId, Util.checkTabletOrSmartphone(activity),appVerCode );

        // An empty permission message is replaced by the default string resource, resolved through
        // the splash activity in DataRepository.
        message = authPermission.getMessage().equalsIgnoreCase("") ? DataRepository.getInstance().getSplashActivity().getString(R.string.auth_permission_default_message) : authPermission.getMessage();

        // The dialog title reuses the new-version title resource.
        String title = activity.getResources().getString(R.string.new_version_available_title);

        mView.showEndTrialMessage(title, message, user);
    }

    /**
     * Get current Activity
     * @return
     */
    private Activity getActivity(){

        // Prefers the view's activity and falls back to the splash activity stored in
        // DataRepository, e.g. while the fragment is detached.
        return mView.getActivity() != null
                ? mView.getActivity()
                : DataRepository.getInstance().getSplashActivity();

    }

    /**
     * Save the plan info to the Data Repository
     * @param plan
     */
    private void savePlanToDatarepository(String plan){
        mDataRepo.setPlan(plan);
    }

    /**
     * Save user type (customer not cost.) to the Data Repository
     * @param isCustomer
     */
    private void saveIsCustomerToDatarepository(boolean isCustomer){
        mDataRepo.setIsCustomer(isCustomer);
    }

    /**
     * Save the auth permission to the Data Repository
     * @param object
     */
    private void saveAuthPermissionToDatarepository(AuthPermission object){
        mDataRepo.setAuthPermission(object);
    }

    /**
     * Save the final choice made by the user
     * @param choice
     */
    @Override
    public void saveEndTrialChoice(String choice, User user) {
        Activity activity = getActivity();
        String appVersionInfo = "";
        DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        Date date = new Date();

        //Device Info - Get Current app Version
        try {

            PackageInfo pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            appVersionInfo = "Android " + pInfo.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        String deviceId = Settings.Secure.getString(activity.getApplicationContext().getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID);

        interactor.saveEndTrialChoice(user, dateFormat.format(date) + " - "+ choice, appVersionInfo, deviceId, Util.checkTabletOrSmartphone(activity));


    }

    /**
     * Get the authPermission from the Data Repository
     * @return
     */
    @Override
    public AuthPermission getAuthPermission(){
        return mDataRepo.getAuthPermission();
    }

    /**
     * Interface Method (Overriding)
     */
    @Override
    public Activity getSplashActivity() {
        return DataRepository.getInstance().getSplashActivity();
    }

    /**
     * Interface Method (Overriding)
     * @param user
     */
    @Override
    public void setUser(User user) {
        mDataRepo.setUser(user);
    }

    /**
     * Interface Method (Overriding)
     */
    @Override
    public void onDeepLinkAppOpenReceived(String deepLink) {
        Log.i("DDDEEE", "" + deepLink);

        // A null deep link is ignored.
        if (deepLink != null) {

            DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
            // The second format gives an underscore-separated day key, passed alongside the full
            // timestamp.
            DateFormat dateFormat2 = new SimpleDateFormat("dd_MM_yyyy");
            Date date = new Date();

            try {

                // With a stored user, its email and id are sent; without one, the email is empty
                // and the device ID takes the id position.
                if (mDataRepo.getUser() != null)
                    interactor.writePushAccess(dateFormat2.format(date), dateFormat.format(date), mDataRepo.getUser().getEmail(), deepLink, mDataRepo.getUser().getId());
                else {
                    String deviceId = Settings.Secure.getString(getActivity().getApplicationContext().getContentResolver(),
                            Settings.Secure.ANDROID_ID);
                    interactor.writePushAccess(dateFormat2.format(date), dateFormat.format(date), "", deepLink, deviceId);
                }
            } catch (Exception e) {
            }


        }
    }
    /**
     * On the first run only (preference "agreed" still false), sends version, timestamp with
     * device language, device ID and deep link, then sets the flag; any exception aborts silently
     * and leaves the flag false, so the next start tries again.
     */
    public void saveGDPRCheck(){
        try {
            DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
            Date date = new Date();

            String appVersionInfo = "Android " + getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
            String deviceId = Settings.Secure.getString(getActivity().getApplicationContext().getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            String choice = Util.getLocalLanguage();

            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
            Boolean firstTime = sp.getBoolean("agreed", false);

            if (!firstTime) {

                GDPRInfo info = new GDPRInfo(appVersionInfo, dateFormat.format(date) + " - " + choice, deviceId, mDataRepo.getDeepLink());
                interactor.saveIdentifier(info);

                SharedPreferences.Editor editor = sp.edit();
                editor.putBoolean("agreed", true);
                // commit writes synchronously, so the flag is on disk before this method returns.
                editor.commit();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Sends the same device data as saveGDPRCheck but with a plain timestamp and no preference
     * gate; on lookup failure version and device ID stay empty.
     */
    public void saveFirstOpenIdentifier() {
        String appVersionInfo = "";
        String deviceId = "";
        DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        Date date = new Date();

        //Device Info
        try {
            appVersionInfo = "Android " + getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
            deviceId = Settings.Secure.getString(getActivity().getApplicationContext().getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }

        GDPRInfo info = new GDPRInfo(appVersionInfo, dateFormat.format(date), deviceId, mDataRepo.getDeepLink());
        interactor.saveFirstOpenIdentifier(info);
    }

    /**
     * Method that allow to write in BigQuery the events in the login attempt
     *
     * @param step      The step of the log in process
     * @param status    The result about the step done by the user
     * @param errorCode The generic error code associated to the description of the error (if it occurs)
     */
    private void writeLoginEvent(BigQueryManager.Events.Login step, BigQueryManager.Events.Statuses status, String errorCode) {
        try {
            // A logging failure is only written to the log and never interrupts the login flow.
            BigQueryManager.writeLoginEvent(mView.requireContext(), step, status, errorCode);
        } catch (Exception e) {
            Log.e("SplashPresenter", "Error in sending login event", e);
        }
    }

}

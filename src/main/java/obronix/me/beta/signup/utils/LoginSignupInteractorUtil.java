package obronix.me.beta.signup.utils;

import obronix.me.beta.R;
import obronix.me.beta.data.source.DataRepository;
import obronix.me.beta.data.source.model.Project;
import obronix.me.beta.data.source.model.ProjectMember;
import obronix.me.beta.data.source.model.User;
import obronix.me.beta.signup.BaseSignupPresenter;
import obronix.me.beta.signup.model.SignupInfo;
import obronix.me.beta.splash.model.Access;
import obronix.me.beta.splash.model.AuthPermission;
import obronix.me.beta.utils.FacebookEventManager;
import obronix.me.beta.utils.FirebaseUtil;
import obronix.me.beta.utils.SendinBlueUtils;
import obronix.me.beta.utils.StringUtil;
import obronix.me.beta.utils.UserUtils;
import obronix.me.beta.utils.Util;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.messaging.FirebaseMessaging;
import com.onesignal.OneSignal;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class LoginSignupInteractorUtil {

    /**
     * The activity
     */
    private Activity activity;
    /**
     * The presenter
     */
    private BaseSignupPresenter presenter;

    /**
     * Constructor with parameters
     *
     * @param activity  The activity
     * @param presenter The signup presenter
     */
    public LoginSignupInteractorUtil(Activity activity, BaseSignupPresenter presenter) {
        this.activity = activity;
        this.presenter = presenter;
    }

    /**
     * Method that makes the signup in Firebase
     *
     * @param currentUser The user to register
     */
    public void signup(final User currentUser) {
        User newUser = currentUser;
        if (newUser == null) {
            newUser = new User();
        }

        //Set user id
        String myID = Util.convert2FirebaseURL(FirebaseAuth.getInstance().getCurrentUser().getUid());

        // facebook analytics
        FacebookEventManager.writeRegistrationEvent(activity);

        newUser.setId(myID);
        // set firebase crashlytics per fix crash
        FirebaseCrashlytics firebaseCrashlytics = FirebaseCrashlytics.getInstance();
        firebaseCrashlytics.setUserId(myID);
        firebaseCrashlytics.setCustomKey("name", newUser.getName() + " " + newUser.getSurname());
        final User finalUser = newUser;
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                // Get new FCM registration token. A failed fetch gives "" and signup goes on.
                String token = task.isSuccessful() ? task.getResult() : "";

                presenter.setFirebaseToken(token);
                //Set Firebase Token
                finalUser.setFirebaseToken(token);
                finalUser.setOperativeSystem("ANDROID");

                //Create Firebase Database reference
                DatabaseReference dbReference = FirebaseDatabase.getInstance().getReference();
                Map<String, Object> updateObjects = new HashMap<>();
                updateObjects.put(activity.getResources().getString(R.string.table_users) + "/" + myID, finalUser);
                writeAccess(finalUser, updateObjects);
                writeUserPermission(finalUser, updateObjects);
                dbReference.updateChildren(updateObjects, new DatabaseReference.CompletionListener() {
                    @Override
                    public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                        if (databaseError != null) {
                            presenter.onAuthComplete(500, "");
                            return;
                        }
                        //Once the signup is written, set the user in OneSignal
                        writeToOneSignal(finalUser);
                        writeFirebaseSignupEvent(finalUser);
                        writeUserSignupInfo(finalUser);
                        //Finally notify that the signup was completed
                        presenter.setUser(finalUser);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    writeSendinBlue(finalUser);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    presenter.onAuthComplete(200, "");
                                }
                            }
                        }).start();
                    }
                });
            }
        });
    }

    /**
     * Method that writes the signup event in Firebase
     *
     * @param user The current user
     */
    public void writeFirebaseSignupEvent(User user) {
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(activity);
        Bundle bundle = new Bundle();
        bundle.putString("user_id", user.getId());
        bundle.putString("user_name", user.getName() + " " + user.getSurname());
        firebaseAnalytics.logEvent("myaedes_signup_" + user.getLanguage(), bundle);
    }

    /**
     * Method that adds the user access to the Firebase update map
     *
     * @param currentUser          The current user
     * @param firebaseUpdateObject The map of updates to write in Firebase
     */
    private void writeAccess(User currentUser, Map<String, Object> firebaseUpdateObject) {
        SimpleDateFormat dateformat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        Date date = new Date();
        //Variables
        String versionName = "";
        int versionCode = 0;
        PackageManager manager = activity.getPackageManager();
        PackageInfo info = null;
        //--get the package info--
        try {
            info = manager.getPackageInfo(activity.getPackageName(), 0);
            versionName = "Android " + info.versionName;
            versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String UniqueDeviceID = Settings.Secure.getString(activity.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);

        Access newAccess = new Access(versionName + " - " +
                Util.checkTabletOrSmartphone(activity),
                dateformat.format(date) + " - SIGNUP", currentUser.getName() + " " + currentUser.getSurname(), UniqueDeviceID, Build.MODEL);

        //Store the information in Firebase
        DatabaseReference dbReference = FirebaseDatabase.getInstance().getReference();
        String key = dbReference.push().getKey();
        firebaseUpdateObject.put("accesses/" + currentUser.getId() + "/" + key, newAccess);
    }

    /**
     * Method that writes the signup information in Firebase
     *
     * @param currentUser The current user
     */
    private void writeUserSignupInfo(User currentUser) {
        //Insert Firebase Database object
        Map<String, Object> firebaseUpdateObject = new HashMap<>();

        SimpleDateFormat dateformat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        Date today = new Date();
        String deviceID = "";
        String language = "";
        String country = "";
        try {
            deviceID = Settings.Secure.getString(activity.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            language = Locale.getDefault().getLanguage();
            country = Locale.getDefault().getCountry();
        } catch (Exception e) {

        }

        SignupInfo newSignupInfo = new SignupInfo(dateformat.format(today), currentUser.getName() + " " +
                currentUser.getSurname(), currentUser.getEmail(),
                currentUser.getId(),
                "Android",
                deviceID,
                language,
                country);

        firebaseUpdateObject.put("signup_info/" + new SimpleDateFormat("dd_MM_yyyy").format(new Date()) + "/" + currentUser.getId(), newSignupInfo);

        //Create Firebase Database reference
        DatabaseReference dbReference = FirebaseDatabase.getInstance().getReference();
        dbReference.updateChildren(firebaseUpdateObject)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                    }
                });
    }

    /**
     * Method for write the user information in One Signal
     *
     * @param user The user to register in OneSignal
     */
    private void writeToOneSignal(User user) {
        OneSignal.setExternalUserId(user.getId(), new OneSignal.OSExternalUserIdUpdateCompletionHandler() {
            @Override
            public void onSuccess(JSONObject results) {
                OneSignal.sendTag("Name", user.getName());
                OneSignal.sendTag("Email", user.getEmail());
            }

            @Override
            public void onFailure(OneSignal.ExternalIdError error) {
            }
        });
    }

    /**
     * Method that writes the user information in SIB
     *
     * @param user The user to register in SIB
     */
    public void writeSendinBlue(User user) {
        SendinBlueUtils.createContact(user);
        presenter.onAuthComplete(200, "");
    }

    /**
     * Method that adds the user permissions to the Firebase update map
     *
     * @param user                 The current user
     * @param firebaseUpdateObject The map of updates to write in Firebase
     */
    private void writeUserPermission(User user, Map<String, Object> firebaseUpdateObject) {
        AuthPermission authPermission = new AuthPermission(true,
                "", user.getName() + " " + user.getSurname(), "",
                false, "FREE", true, true, false, false, true, presenter.getDeepLink(), "", true, false,
                "", false, false, true, false, false);
        presenter.setAuthPermission(authPermission);
        firebaseUpdateObject.put("auth_permission/" + user.getId(), authPermission);
    }

    /**
     * @param data The activity data for google sign in
     */
    public void googleSignIn(Intent data) {
        // Create a Google Sign In completed listener
        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);

        try {
            // Google Sign In was successful, authenticate with Firebase
            GoogleSignInAccount account = task.getResult(ApiException.class);
            FirebaseAuth.getInstance().signOut();
            AuthCredential credential = GoogleAuthProvider.getCredential(account.getIdToken(), null);
            FirebaseAuth.getInstance().signInWithCredential(credential)
                    .addOnSuccessListener(activity, authResult -> getUser(account, authResult))
                    .addOnFailureListener(activity, e -> {
                        Log.i("GGGGGGGG", "OnFailureListener: " + e.getLocalizedMessage());
                        presenter.onAuthComplete(500, "");
                    });

        } catch (ApiException e) {
            // Google Sign In failed
            Log.i("GGGGGGGG", "ApiException: " + e.getLocalizedMessage());
            presenter.onAuthComplete(500, "");
        }
    }

    private void getUser(GoogleSignInAccount account, AuthResult authResult) {
        long userCreationDate = FirebaseUtil.getUserCreationTimestamp(authResult);
        String userLeadDate = UserUtils.INSTANCE.getUserCreationDate(userCreationDate);
        presenter.showLoader();
        FirebaseDatabase.getInstance().getReference()
                .child(activity.getString(R.string.table_users))
                .child(Util.convert2FirebaseURL(authResult.getUser().getUid()))
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        User user = dataSnapshot.getValue(User.class);
                        if (user == null) {
                            user = new User(account.getGivenName(), account.getFamilyName(), account.getEmail(), "", "", "", account.getPhotoUrl() == null ? "" : StringUtil.substringBefore(account.getPhotoUrl().toString(), '='),
                                    account.getIdToken(), Locale.getDefault().getLanguage(), "ANDROID", "google.com", userLeadDate);
                            signup(user);
                        } else {
                            user.setId(Util.convert2FirebaseURL(authResult.getUser().getUid()));
                            user.setLeadDate(userLeadDate);
                            completeLogIn(user, Util.convert2FirebaseURL(authResult.getUser().getUid()));
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        presenter.onAuthComplete(500, "");
                    }
                });
    }

    /**
     * Method to save the first project.
     *
     * @param projectName The project name
     */
    public void saveFirstProject(String projectName) {
        //Get the current user
        User user = DataRepository.getInstance().getUser();

        //Prepare the FirstProject before save it
        Project currentProject = new Project();
        currentProject.setName(projectName);
        currentProject.setProjectCreatorId(user.getId());
        currentProject.setGeneralContactor("");
        currentProject.setCustomer("");
        currentProject.setSubcontractor("");
        currentProject.setImageUrl("");
        currentProject.setStartDate("");
        currentProject.setEndDate("");
        currentProject.setNote("");
        currentProject.setMyRole("");
        currentProject.setPlace("");
        currentProject.setCompany("");
        currentProject.setCustomer("");
        currentProject.setDl("");
        currentProject.setCse("");
        currentProject.setContractor("");
        currentProject.setRup("");
        currentProject.setNewFileManager(true);

        saveFirstProject(currentProject, user);
    }

    /**
     * @param currentProject The project to save in Firebase
     * @param user           The current user
     */
    private void saveFirstProject(Project currentProject, User user) {
        //Create DatabaseReference
        DatabaseReference dbReference = FirebaseDatabase.getInstance().getReference();
        //Insert Firebase Database object
        Map<String, Object> firebaseUpdateObject = new HashMap<>();
        //Create the key for the database reference insert
        String key = dbReference.push().getKey();

        //Create the object that will be insert in Firebase Database
        firebaseUpdateObject.put("projects/" + user.getId() + "/" + key, currentProject);

        //Check if the user is Secondary User and if it's necessary to save the project
        String idAdmin = presenter.getIDAdmin();
        if (idAdmin != null && !idAdmin.equalsIgnoreCase("") && !idAdmin.equalsIgnoreCase(user.getId())) {
            firebaseUpdateObject.put("projects/" + idAdmin + "/" + key, currentProject);
        }
        ProjectMember projectMember = new ProjectMember(user.getName(), user.getSurname(), "", false, "");
        firebaseUpdateObject.put(activity.getString(R.string.table_project_member) + "/"
                + key + "/" + user.getId(), projectMember);

        //Insert the object in Firebase Database
        dbReference.updateChildren(firebaseUpdateObject)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        //Assign the key to the project
                        currentProject.setId(key);
                        //Save in the application the selected project
                        presenter.onFirstProjectCreated(200, currentProject);
                        //Save in SENDINBLUE the Project
                        SendinBlueUtils.writeNumberProjectToSB(1, SendinBlueUtils.PROJECT);
                        SendinBlueUtils.writeTagToSB(SendinBlueUtils.PROJECT);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        //Here we have error in Firebase Database
                        presenter.onFirstProjectCreated(400, currentProject);
                    }
                });

    }

    /**
     * Insert version and build contact in EB
     */
    public void setVersionBuildEB() {
        String versionName = "";
        int versionCode = 0;
        PackageManager manager = activity.getPackageManager();
        PackageInfo info = null;
        //--get the package info--
        try {
            info = manager.getPackageInfo(activity.getPackageName(), 0);
            versionName = "Android " + info.versionName;
            versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        SendinBlueUtils.writeVersionToSB(versionName, versionCode);
    }

    /**
     * Method that login the user and continue the login process
     *
     * @param user  The current user
     * @param myID  The current user ID
     */
    public void completeLogIn(User user, String myID) {
        FirebaseCrashlytics firebaseCrashlytics = FirebaseCrashlytics.getInstance();
        firebaseCrashlytics.setUserId(myID);
        firebaseCrashlytics.setCustomKey("name", user.getName() + " " + user.getSurname());

        // Get new FCM registration token
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                // Get new FCM registration token. A failed fetch gives "" and login goes on.
                String token = task.isSuccessful() ? task.getResult() : "";

                FirebaseDatabase.getInstance().getReference()
                        .child(activity.getString(R.string.table_users))
                        .child(myID)
                        .child("firebaseToken")
                        .setValue(token);
                //Set the Firebase Token for the current user
                presenter.setUser(user);
                presenter.setFirebaseToken(token);
                //Set the current user info in Sendinblue
                SendinBlueUtils.writeLastAccessToSB();
                //Set the one signal information
                writeToOneSignal(user);
                //Write and update the current access in Firebase
                writeLoginAccess(user);
                loginUpdateUser(user);
                //Start the application
                FirebaseDatabase.getInstance().getReference().child("auth_permission")
                        .child(myID)
                        .addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                AuthPermission newPermission = dataSnapshot.getValue(AuthPermission.class);
                                presenter.setAuthPermission(newPermission);
                                presenter.onLoginCompleted(200);
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                                presenter.onLoginCompleted(400);
                            }
                        });
            }
        });
    }

    /**
     * Method that writes the login access in Firebase
     *
     * @param currentUser The current user
     */
    private void writeLoginAccess(User currentUser) {
        SimpleDateFormat dateformat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        Date date = new Date();
        //Variables
        String versionName = "";
        int versionCode = 0;
        PackageManager manager = activity.getPackageManager();
        PackageInfo info = null;
        //--get the package info--
        try {
            info = manager.getPackageInfo(activity.getPackageName(), 0);
            versionName = "Android " + info.versionName;
            versionCode = info.versionCode;
            //SendinBlue Update
            SendinBlueUtils.writeVersionToSB(versionName, versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String UniqueDeviceID = Settings.Secure.getString(activity.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        //Create the access
        Access newAccess = new Access(versionName + " - " + Util.checkTabletOrSmartphone(activity),
                dateformat.format(date) + " - LOGIN",
                currentUser.getName() + " " + currentUser.getSurname(),
                UniqueDeviceID,
                Build.MODEL);

        //Store the information in Firebase
        DatabaseReference dbReference = FirebaseDatabase.getInstance().getReference();
        String key = dbReference.push().getKey();
        Map<String, Object> firebaseUpdateObject = new HashMap<>();
        firebaseUpdateObject.put("accesses/" + currentUser.getId() + "/" + key, newAccess);
        dbReference.updateChildren(firebaseUpdateObject);
    }

    /**
     * Writes the user's password to the user node in Firebase
     *
     * @param user The current user
     */
    private void loginUpdateUser(User user) {
        FirebaseDatabase.getInstance()
                .getReference()
                .child("users")
                .child(user.getId())
                .child("password")
                .setValue(user.getPassword());
    }

    /**
     * Logs an analytics event with no parameters
     *
     * @param eventName The event name
     */
    public void writeFirebaseLoginSignupEvent(String eventName) {
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(activity);
        Bundle bundle = new Bundle();
        firebaseAnalytics.logEvent(eventName, bundle);
    }

    /**
     * Reads from the static data whether the Google sign in button is enabled
     */
    public void googleButtonCheck() {
        FirebaseDatabase.getInstance()
                .getReference()
                .child("_static_data")
                .child("googleSignIn")
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        presenter.onGoogleButtonChecked(dataSnapshot.getValue(Boolean.class));
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
    }
}

/*
 * Reads and writes the Firebase Realtime Database for the splash flow and reports each read back
 * to the presenter with a status code. The reads cover the user record, auth permission, the
 * Android version code and a project's creator. The writes log accesses, end-trial choices, push
 * opens, GDPR and first-open records, and deep-link opens. Several methods read the current
 * Firebase user, so a signed-in session is expected. retrieveMySelf reads the presenter's user,
 * which getAuthPermission sets first.
 */
package obronix.me.beta.splash;

import obronix.me.beta.data.source.model.Project;
import obronix.me.beta.data.source.model.User;
import obronix.me.beta.splash.model.Access;
import obronix.me.beta.splash.model.AuthPermission;
import obronix.me.beta.splash.model.GDPRInfo;
import obronix.me.beta.splash.model.PushAccess;
import obronix.me.beta.utils.SendinBlueUtils;
import obronix.me.beta.utils.Util;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.google.firebase.messaging.FirebaseMessaging;
import com.onesignal.OneSignal;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SplashInteractor {

    /**
     * Every asynchronous result is delivered to this presenter, usually on the main thread through
     * Firebase callbacks.
     */
    private SplashContract.Presenter mPresenter;

    public SplashInteractor(SplashContract.Presenter presenter) {
        mPresenter = presenter;
    }

    /**
     * The user record is read only after the messaging token fetch has completed. An existing
     * record gets the token and id set on it, the token is saved back to the database, the record
     * is linked to OneSignal and it is reported as 200. A missing record or a cancelled read is
     * reported as 500 with null.
     */
    public void retrieveUserInfo() {

        final FirebaseAuth mAuth = FirebaseAuth.getInstance();
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(@NonNull Task<String> task) {
                // A failed fetch gives "", as in SplashPresenter.start, and the flow goes on.
                final String token = task.isSuccessful() ? task.getResult() : "";
                // The same converted uid is used as the key under users and auth_permission, so
                // both reads refer to one person.
                final String id = Util.convert2FirebaseURL(mAuth.getCurrentUser().getUid());
                final DatabaseReference mRef = FirebaseDatabase.getInstance().getReference("users").child(id);
                mRef.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        mRef.removeEventListener(this);
                        User user = dataSnapshot.getValue(User.class);
                        if (user == null) {
                            mPresenter.onUserInfoRetrieved(500, null);
                            return;
                        }
                        user.setFirebaseToken(token);
                        user.setId(id);
                        // Writing the token back keeps the stored copy in step with the device,
                        // which the in-memory user alone would not do.
                        FirebaseDatabase.getInstance().getReference("users").child(id).child("firebaseToken").setValue(token);
                        Log.i("marcoAP", "***Splash interactor respnse");
                        writeToOneSignal(user);
                        mPresenter.onUserInfoRetrieved(200, user);
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {
                        mPresenter.onUserInfoRetrieved(500, null);
                    }
                });
            }
        });
    }

    /**
     * Reads projects/<current user id>/<id> once and reports the project's creator id. A missing
     * project, or a null or empty creator, falls back to the current user's own id. On cancellation
     * the presenter gets no callback.
     */
    public void retrieveMySelf(String id) {
        // The user must already be set on the presenter, because its id is the parent key of the
        // project path.
        final User user = mPresenter.getUser();
        FirebaseDatabase.getInstance().getReference("projects").child(user.getId()).child(id).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                Project currentProject = dataSnapshot.getValue(Project.class);
                String pcid = currentProject != null ? currentProject.getProjectCreatorId() : null;
                if(pcid == null || pcid.equalsIgnoreCase(""))
                    pcid = user.getId();

                mPresenter.onMySelfRetrieved(200, pcid);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError e) {
            }
        });
    }

    /**
     * The value is stored as a string and parsed, so "42" becomes 42. This uses a persistent
     * listener, which is removed inside the first onDataChange, after the presenter is called.
     * Later changes are therefore not delivered. A cancelled read is reported as 500.
     */
    public void readDataFromVersionControl(){

        final DatabaseReference database = FirebaseDatabase.getInstance()
                .getReference().child("version_control").child("android");
        database.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                String value = dataSnapshot.getValue(String.class);
                Integer versionCode = Integer.parseInt(value);

                mPresenter.onVersionCodeRead(200, versionCode);
                database.removeEventListener(this);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                Log.i("marcoAP", databaseError.toString());
                mPresenter.onVersionCodeRead(500, 0);
            }
        });
    }


    /**
     * Records one access entry, labelled "className - platform", with the user's full name as
     * "name surname", the version name and the device model. It also passes the version code to an
     * external utility.
     */
    public void writeAccess(User user, String action, String className, String versionName, String platform, int versionCode) {
        Access myAccess = new Access(className + " - " + platform, action , user.getName() + " " + user.getSurname(), versionName, Build.MODEL);
        // push().getKey() only generates a unique, time-ordered key on the client and writes
        // nothing, so every call adds a new entry instead of replacing one.
        String newKey = FirebaseDatabase.getInstance().getReference().push().getKey();
        SendinBlueUtils.writeVersionToSB(className, versionCode);

        Map<String, Object> childUpdates = new HashMap<>();
        childUpdates.put("accesses/" + user.getId() + "/" + newKey, myAccess);
        // updateChildren with a slash path writes only that leaf and leaves sibling entries under
        // accesses untouched.
        FirebaseDatabase.getInstance().getReference().updateChildren(childUpdates);
    }

    /**
     * Tags Crashlytics reports with the converted uid, then reads auth_permission/<id> once.
     * Before reporting, it always stores a minimal user holding only the id and the email on the
     * presenter, even when no permission exists, so later steps have a user. A missing record or a
     * cancelled read is reported as 500.
     */
    public void getAuthPermission() {
        final FirebaseAuth mAuth = FirebaseAuth.getInstance();
        final String id = Util.convert2FirebaseURL(mAuth.getCurrentUser().getUid());
        final FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        crashlytics.setUserId(id);
        final DatabaseReference mRef = FirebaseDatabase.getInstance().getReference("auth_permission").child(id);
        mRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                AuthPermission auth = dataSnapshot.getValue(AuthPermission.class);
                User user = new User();
                user.setId(id);
                user.setEmail(mAuth.getCurrentUser().getEmail());
                mPresenter.setUser(user);
                if (auth == null) {
                    mPresenter.onPermissionRetrieved(500, null, id);
                    return;
                }
                // The permission's name is attached to crash reports so they can be matched to an
                // account.
                crashlytics.setCustomKey("name", auth.getName());
                mRef.removeEventListener(this);
                mPresenter.onPermissionRetrieved(200, auth, id);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                mPresenter.onPermissionRetrieved(500, null, id);
            }
        });
    }

    /**
     * Links this OneSignal device to the user id. Name and email tags are sent only once linking
     * succeeds, and a failure is silently ignored.
     */
    private void writeToOneSignal(final User user) {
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
     * Builds the same record shape as writeAccess but files it under end_trial, and it does not
     * pass on any version code.
     */
    public void saveEndTrialChoice(User user, String action, String className, String versionName, String platform) {

        Access myAccess = new Access(className + " - " + platform, action , user.getName() + " " + user.getSurname(), versionName, Build.MODEL);
        String newKey = FirebaseDatabase.getInstance().getReference().push().getKey();

        Map<String, Object> childUpdates = new HashMap<>();
        childUpdates.put("end_trial/" + user.getId() + "/" + newKey, myAccess);
        FirebaseDatabase.getInstance().getReference().updateChildren(childUpdates);
    }

    /**
     * The path uses the given ids with no generated key, so a second open for the same id and
     * userId pair overwrites the first.
     */
    public void writePushAccess(String id, String date, String projectId, String notification, String userId) {
        PushAccess pushAcc = new PushAccess(projectId, date, notification);
        Map<String, Object> childUpdates = new HashMap<>();
        childUpdates.put("push_opens/" + id + "/" + userId, pushAcc);
        FirebaseDatabase.getInstance().getReference().updateChildren(childUpdates);
    }

    /**
     * Stores the GDPR info in a day bucket and grants a trial permission to the same id in a
     * single update.
     */
    public void saveIdentifier(GDPRInfo gdprInfo) {
        String newKey = FirebaseDatabase.getInstance().getReference().push().getKey();
        // The day key is formatted day_month_year with underscores, and its value comes from the
        // device's current date and default time zone.
        DateFormat userDateFormat = new SimpleDateFormat("dd_MM_yyyy");
        Date date = new Date();
        Map<String, Object> childUpdates = new HashMap<>();
        childUpdates.put("gdpr_check/" + userDateFormat.format(date) + "/" + gdprInfo.getId() + "/" + newKey, gdprInfo);
        // A new trial permission record with fixed starting values and the plan "FREE", written
        // under trial/auth_permission rather than the auth_permission path that getAuthPermission
        // reads.
        AuthPermission startTrial = new AuthPermission(true, "" , gdprInfo.getId(), "", false, "FREE", false, false, false, false, true, "", "", true, false, "", false, false, true, false, false);
        childUpdates.put("trial/auth_permission/" + gdprInfo.getId(), startTrial);
        // Both paths are in one updateChildren call, so the GDPR record and the trial grant are
        // written together or not at all. The result listeners take no action.
        FirebaseDatabase.getInstance().getReference().updateChildren(childUpdates).addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void result) {

                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                    }
                });
    }

    /**
     * Same day-bucketed record as saveIdentifier, under first_open_direct, with no trial
     * permission.
     */
    public void saveFirstOpenIdentifier(GDPRInfo gdprInfo) {
        String newKey = FirebaseDatabase.getInstance().getReference().push().getKey();
        DateFormat userDateFormat = new SimpleDateFormat("dd_MM_yyyy");
        Date date = new Date();
        Map<String, Object> childUpdates = new HashMap<>();
        childUpdates.put("first_open_direct/" + userDateFormat.format(date) + "/" + gdprInfo.getId() + "/" + newKey, gdprInfo);
        FirebaseDatabase.getInstance().getReference().updateChildren(childUpdates).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void result) {

            }
        })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                    }
                });
    }

    /**
     * Resolves the dynamic link that launched the activity. The listeners are bound to the
     * activity, so they are dropped if it stops before the lookup finishes. A named link open is
     * stored under _static_data/deep_links/<day>/<android id>, so each device keeps one entry per
     * day and a later open overwrites the earlier one.
     */
    public void getOnDeepLinkReceived(final Intent intent, final Activity context) {

        FirebaseDynamicLinks.getInstance()
                .getDynamicLink(intent)
                .addOnSuccessListener(context, new OnSuccessListener<PendingDynamicLinkData>() {
                    @Override
                    public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {


                        if (pendingDynamicLinkData != null) {
                            pendingDynamicLinkData.getLink();
                            // "default_link_name" is used when the bundle has no
                            // dynamic_link_link_name entry. A link without the nested bundles is
                            // not recorded.
                            Bundle scionData = pendingDynamicLinkData.getExtensions().getBundle("scionData");
                            Bundle appOpen = scionData != null ? scionData.getBundle("dynamic_link_app_open") : null;
                            String linkName = appOpen != null ? appOpen.getString("dynamic_link_link_name", "default_link_name") : null;

                            if(linkName != null){

                                // The full timestamp is stored inside the record, while the
                                // day-only format builds the path key.
                                SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                                DateFormat userDateFormat = new SimpleDateFormat("dd_MM_yyyy");

                                Date date = new Date();
                                try{
                                    // ANDROID_ID identifies the device without needing a signed-in
                                    // user. Any failure while reading it or writing the record is
                                    // logged, and the link is then dropped.
                                    String androidId = Settings.Secure.getString(context.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
                                    PushAccess pushAcc = new PushAccess(androidId, formatter.format(date), linkName);
                                    Map<String, Object> childUpdates = new HashMap<>();
                                    childUpdates.put("_static_data/deep_links/" + userDateFormat.format(date) + "/" + androidId, pushAcc);
                                    FirebaseDatabase.getInstance().getReference().updateChildren(childUpdates);
                                }catch (Exception e){
                                    Log.i("LLLLL", "catch"+e.getLocalizedMessage());
                                }
                            }
                        } else {
                            Log.i("LLLLL", "else");
                        }
                    }
                })
                .addOnFailureListener(context, new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                    }
                });

    }

}

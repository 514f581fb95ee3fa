/*
 * Robolectric tests of where SplashActivity sends the user on start-up. Each test launches the
 * splash in a prepared state and follows it to the next screen, or checks that it started none.
 * The state is prepared by writing or removing database records, setting a shared preference,
 * choosing resource qualifiers, or signing up first so that a user is signed in. The records the
 * splash writes along the way are read back by path. Every test starts from AppHost.reset().
 */
package obronix.me.beta.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.Button;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import obronix.me.beta.AppHost;
import obronix.me.beta.R;
import obronix.me.beta.login.LoginActivity;
import obronix.me.beta.projects.MyProjectsActivity;
import obronix.me.beta.tutorial.splash.NewSplashScreenActivity;

@RunWith(RobolectricTestRunner.class)
public class SplashStartTest {
    @Before
    public void setUp() throws Exception {
        AppHost.reset();
    }

    @Test
    public void freshInstallOpensLoginAndRecordsTheDevice() {
        SplashActivity splash = AppHost.launchSplash().get();
        LoginActivity login = AppHost.follow(splash, LoginActivity.class).get();
        assertNotNull(login.findViewById(R.id.etEmail));
        // A fresh start records agreement in the default shared preferences under agreed.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(splash).getBoolean("agreed", false));
        String device = Settings.Secure.getString(splash.getContentResolver(), Settings.Secure.ANDROID_ID);
        // The GDPR check is filed under today's dd_MM_yyyy key and the device's ANDROID_ID, and it
        // must hold exactly one entry.
        Map<?, ?> checks = (Map<?, ?>) AppHost.read("gdpr_check/" + new SimpleDateFormat("dd_MM_yyyy").format(new Date()) + "/" + device);
        assertEquals(1, checks.size());
        // A trial permission keyed by the device rather than by a user carries the FREE licence
        // while no one is signed in.
        Map<?, ?> trial = (Map<?, ?>) AppHost.read("trial/auth_permission/" + device);
        assertEquals("FREE", trial.get("licence"));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    @Test
    @Config(qualifiers = "it")
    public void italianPhoneOpensTheTutorialUntilItIsDone() {
        // With the it qualifier, the first launch must go to the tutorial.
        AppHost.follow(AppHost.launchSplash().get(), NewSplashScreenActivity.class);
        // commit() writes the flag synchronously, so the second splash launch reads it and goes to
        // login instead.
        PreferenceManager.getDefaultSharedPreferences(androidx.test.core.app.ApplicationProvider.getApplicationContext())
                .edit().putBoolean("ended_tutorial_mandatory", true).commit();
        AppHost.follow(AppHost.launchSplash().get(), LoginActivity.class);
    }

    @Test
    @Config(qualifiers = "it-sw800dp-w1280dp-h800dp-land")
    public void italianTabletOpensLogin() {
        // Same language as the phone test but a large landscape configuration; the test passes
        // when AppHost.startToLogin reaches login.
        AppHost.startToLogin();
    }

    @Test
    public void olderVersionThanTheMinimumShowsTheUpdatePopupAndStops() {
        // Written before the splash starts, so its version check reads this value; the splash must
        // then show new_version_available and start nothing.
        FirebaseDatabase.getInstance().getReference("version_control/android").setValue("2");
        SplashActivity splash = AppHost.launchSplash().get();
        AppHost.waitFor("the update popup", () -> ShadowDialog.getLatestDialog() != null);
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(AppHost.texts(popup.getWindow().getDecorView()).contains(splash.getString(R.string.new_version_available)));
        assertNull(Shadows.shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void signedInRestartOpensProjectList() {
        AppHost.signUpAndOpenProject();
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // A restart with the account still signed in lands on the project list, which must show
        // the project made at sign-up.
        MyProjectsActivity projects = AppHost.restartSignedIn().get();
        AppHost.waitFor("the project in the list", () -> AppHost.texts(projects.getWindow().getDecorView()).contains(AppHost.PROJECT));
        assertEquals(AppHost.FCM_TOKEN, AppHost.read("users/" + uid + "/firebaseToken"));
        // There are two access entries, one from sign-up and one from this restart, and the FCM
        // token is written again.
        assertEquals(2, ((Map<?, ?>) AppHost.read("accesses/" + uid)).size());
    }

    @Test
    public void signedInUserWhoseRecordIsGoneGetsTheError() {
        AppHost.signUpAndOpenProject();
        // With the user's record removed before launch, start-up ends in the generic error dialog
        // and no next screen.
        FirebaseDatabase.getInstance().getReference("users/" + FirebaseAuth.getInstance().getCurrentUser().getUid()).removeValue();
        SplashActivity splash = AppHost.launchSplash().get();
        AppHost.waitFor("the error dialog", () -> ShadowDialog.getLatestDialog() != null
                && AppHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(splash.getString(R.string.alert_error_message)));
        assertNull(Shadows.shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void signedInUserWithoutAPermissionRecordGetsTheError() {
        AppHost.signUpAndOpenProject();
        // The outcome is the same when the missing record is the permission one.
        FirebaseDatabase.getInstance().getReference("auth_permission/" + FirebaseAuth.getInstance().getCurrentUser().getUid()).removeValue();
        SplashActivity splash = AppHost.launchSplash().get();
        AppHost.waitFor("the error dialog", () -> ShadowDialog.getLatestDialog() != null
                && AppHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(splash.getString(R.string.alert_error_message)));
        assertNull(Shadows.shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void notificationStartOpensTheProjectItNames() {
        AppHost.signUpAndOpenProject();
        String projectId = obronix.me.beta.data.source.DataRepository.getInstance().getSelectedProject().getId();
        // newProcess is called between sign-up and the notification start, and the project id read
        // before it is what the extras carry.
        AppHost.newProcess();
        // An explicit component, given by class name, with the extras the test sends for a
        // notification: type 12 and the project id.
        android.content.Intent push = new android.content.Intent().setClassName("obronix.me.beta", SplashActivity.class.getName())
                .putExtra("type", "12").putExtra("projectID", projectId);
        SplashActivity splash = AppHost.launch(SplashActivity.class, push).get();
        obronix.me.beta.mainActivity.MainActivity main = AppHost.follow(splash, obronix.me.beta.mainActivity.MainActivity.class).get();
        AppHost.waitFor("the project's name", () -> AppHost.texts(main.getWindow().getDecorView()).contains(AppHost.PROJECT));
        // The repository's selected project must be the one named in the extras.
        assertEquals(projectId, obronix.me.beta.data.source.DataRepository.getInstance().getSelectedProject().getId());
    }

    @Test
    public void endedTrialShowsTheEndTrialDialogAndStaysOnSplash() {
        AppHost.signUpAndOpenProject();
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // With permission false and a message, the splash's dialog must show that very message
        // text.
        FirebaseDatabase.getInstance().getReference("auth_permission/" + uid + "/permission").setValue(false);
        FirebaseDatabase.getInstance().getReference("auth_permission/" + uid + "/message").setValue("Licenza scaduta");
        SplashActivity splash = AppHost.launchSplash().get();
        AppHost.waitFor("the end-trial dialog", () -> ShadowDialog.getLatestDialog() != null
                && AppHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Licenza scaduta"));
        assertNull(Shadows.shadowOf(splash).getNextStartedActivity());

        Dialog dialog = ShadowDialog.getLatestDialog();
        // Every button of the dialog whose label equals go_to_site is clicked.
        for (Button b : AppHost.views(dialog.getWindow().getDecorView(), Button.class))
            if (b.getText().toString().equals(splash.getString(R.string.go_to_site))) b.performClick();
        // The click must start an activity whose data is the purchase_price_link_EndTrial string,
        // and the choice must be recorded under end_trial for the uid with Purchase in its text.
        assertEquals(splash.getString(R.string.purchase_price_link_EndTrial), Shadows.shadowOf(splash).getNextStartedActivity().getDataString());
        AppHost.waitFor("the recorded choice", () -> String.valueOf(AppHost.read("end_trial/" + uid)).contains("Purchase"));
    }
}

/*
 * Tests the profile screen reached from the project list: the name and mail, the plan line showing
 * the special-code text when _static_data/special_code holds the uid and the licence otherwise,
 * the screens and links it starts, logout and the tablet landscape path. Data the profile reads
 * when it opens is written before AppHost.restartSignedIn, so the reopened list and profile load
 * it. openProfile is also used by EditProfileTest in the same package.
 */
package obronix.me.beta.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import obronix.me.beta.AppHost;
import obronix.me.beta.R;
import obronix.me.beta.contacts.ContactActivity;
import obronix.me.beta.data.source.DataRepository;
import obronix.me.beta.login.LoginActivity;
import obronix.me.beta.profile.editProfile.EditProfileActivity;
import obronix.me.beta.profile.printSettings.PrintSettingsActivity;
import obronix.me.beta.projects.MyProjectsActivity;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    @Before
    public void setUp() throws Exception {
        AppHost.reset();
    }

    /** Signed up, restarted: the project list, then its profile icon. */
    static ProfileActivity openProfile() {
        AppHost.signUpAndOpenProject();
        MyProjectsActivity projects = AppHost.restartSignedIn().get();
        projects.findViewById(R.id.profile).performClick();
        return AppHost.follow(projects, ProfileActivity.class).get();
    }

    @Test
    public void profileShowsUserSpecialCodeAndOpensUpdates() {
        AppHost.signUpAndOpenProject();
        String uid = DataRepository.getInstance().getUser().getId();
        // A special code and has_news true are stored for the uid before restart, so the profile
        // reads both when it opens.
        FirebaseDatabase.getInstance().getReference("_static_data/special_code").child(uid).setValue("CANTIERE10");
        FirebaseDatabase.getInstance().getReference("myaedes_updates").child(uid).child("has_news").setValue(true);
        MyProjectsActivity projects = AppHost.restartSignedIn().get();
        projects.findViewById(R.id.profile).performClick();
        ProfileActivity profile = AppHost.follow(projects, ProfileActivity.class).get();

        assertEquals(AppHost.NAME + " " + AppHost.SURNAME, ((TextView) profile.findViewById(R.id.profileName)).getText().toString());
        assertEquals(AppHost.EMAIL, ((TextView) profile.findViewById(R.id.profileMail)).getText().toString());
        TextView plan = profile.findViewById(R.id.profilePlan);
        // The plan line changes to profile_special_code_text only after the code is read, so it is
        // polled.
        AppHost.waitFor("special code", () -> plan.getText().toString().equals(profile.getString(R.string.profile_special_code_text)));
        assertEquals(View.VISIBLE, plan.getVisibility());

        // purchase_plans starts an ACTION_VIEW intent; after that tap the notification icon is
        // gone and has_news is written back as false, which is polled because that write is
        // asynchronous.
        profile.findViewById(R.id.purchase_plans).performClick();
        Intent browser = AppHost.nextStarted(profile);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(View.GONE, profile.findViewById(R.id.icon_notification).getVisibility());
        AppHost.waitFor("has_news cleared", () -> Boolean.FALSE.equals(AppHost.read("myaedes_updates/" + uid + "/has_news")));

        // nextStarted takes the started intents in order, one per tap; the contacts intent must
        // also carry source set to settings.
        profile.findViewById(R.id.editProfile).performClick();
        assertEquals(EditProfileActivity.class.getName(), AppHost.nextStarted(profile).getComponent().getClassName());
        profile.findViewById(R.id.print_settings).performClick();
        assertEquals(PrintSettingsActivity.class.getName(), AppHost.nextStarted(profile).getComponent().getClassName());
        profile.findViewById(R.id.contacts).performClick();
        Intent contacts = AppHost.nextStarted(profile);
        assertEquals(ContactActivity.class.getName(), contacts.getComponent().getClassName());
        assertEquals("settings", contacts.getStringExtra("source"));
    }

    @Test
    public void closingTheProfileBeforeItsSpecialCodeArrives() {
        AppHost.signUpAndOpenProject();
        String uid = DataRepository.getInstance().getUser().getId();
        FirebaseDatabase.getInstance().getReference("_static_data/special_code").child(uid).setValue("CANTIERE10");
        MyProjectsActivity projects = AppHost.restartSignedIn().get();
        projects.findViewById(R.id.profile).performClick();
        // The intent is taken from the list instead of followed, so the activity can be built and
        // torn down by hand while the special-code read is still pending.
        Intent open = AppHost.nextStarted(projects);
        // The read of the special code is still on its way while the user closes the screen.
        ActivityController<ProfileActivity> profile = Robolectric.buildActivity(ProfileActivity.class, open).create().start().resume();
        profile.get().findViewById(R.id.profileBack).performClick();
        profile.pause().stop().destroy();
        // Idling the main looper after destroy lets the pending read's callback run against the
        // destroyed activity; the test passes if nothing throws and the activity reports
        // destroyed.
        ShadowLooper.idleMainLooper();
        assertTrue(profile.get().isDestroyed());
    }

    @Test
    public void licenceIsShownWithoutSpecialCode() {
        ProfileActivity profile = openProfile();
        TextView plan = profile.findViewById(R.id.profilePlan);
        // With no special code stored, the plan line shows licence_text, a space, then the licence
        // from the auth permission.
        assertEquals(View.VISIBLE, plan.getVisibility());
        assertEquals(profile.getString(R.string.licence_text) + " " + DataRepository.getInstance().getAuthPermission().getLicence(),
                plan.getText().toString());
    }

    @Test
    public void logoutSignsOutAndOpensLogin() {
        ProfileActivity profile = openProfile();
        // Sign-out is checked right after the tap, with no wait, along with LoginActivity being
        // started and the profile finishing.
        profile.findViewById(R.id.logout).performClick();
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals(LoginActivity.class.getName(), AppHost.nextStarted(profile).getComponent().getClassName());
        assertTrue(profile.isFinishing());
    }

    @Test
    @Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
    public void tabletOpensTheProfileInLandscapeFromItsProjectList() {
        AppHost.signUpAndOpenProject();
        MyProjectsActivity projects = AppHost.restartSignedIn().get();
        // The tablet's project list (ShowProjectsViewTablet) has its own profile icon.
        projects.getSupportFragmentManager().findFragmentById(R.id.contentFrame).requireView().findViewById(R.id.profile).performClick();
        ProfileActivity profile = AppHost.follow(projects, ProfileActivity.class).get();
        // The profile requests landscape here, and with no news stored its notification icon stays
        // hidden.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, profile.getRequestedOrientation());
        assertEquals(AppHost.NAME + " " + AppHost.SURNAME, ((TextView) profile.findViewById(R.id.profileName)).getText().toString());
        assertEquals(View.GONE, profile.findViewById(R.id.icon_notification).getVisibility());
    }
}

/*
 * Robolectric tests of e-mail sign-up, driven page by page through SignupActivity's pager with
 * AppHost helpers. The pages are name, then e-mail and password, then phone, then project name, at
 * the indexes 0 to 3 that the tests pass. A full sign-up is checked against the user, access,
 * permission, sign-up-info, project and member records it writes. The failing paths are checked
 * for the app's own messages, for creating no account and for staying on their page. Every test
 * starts from AppHost.reset().
 */
package obronix.me.beta.signup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import obronix.me.beta.AppHost;
import obronix.me.beta.R;
import obronix.me.beta.data.source.DataRepository;
import obronix.me.beta.data.source.model.Project;
import obronix.me.beta.login.LoginActivity;
import obronix.me.beta.mainActivity.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class EmailSignupTest {
    @Before
    public void setUp() throws Exception {
        AppHost.reset();
    }

    @Test
    public void signupWritesTheUsersRecordsAndOpensTheFirstProject() {
        MainActivity main = AppHost.signUpAndOpenProject().get();
        // The uid of the signed-in account is the key for every record read below.
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        assertEquals(AppHost.EMAIL, FirebaseAuth.getInstance().getCurrentUser().getEmail());

        Map<?, ?> user = (Map<?, ?>) AppHost.read("users/" + uid);
        assertEquals(AppHost.NAME, user.get("name"));
        assertEquals(AppHost.SURNAME, user.get("surname"));
        // Any calling code of one to three digits is accepted before the phone digits, which are
        // spliced into the pattern as they stand; with Italy picked, +39 followed by PHONE
        // matches.
        assertTrue(((String) user.get("phoneNumber")).matches("\\+\\d{1,3}" + AppHost.PHONE));
        assertEquals(AppHost.FCM_TOKEN, user.get("firebaseToken"));
        // Only the SIGNUP marker is looked for in the text of the access record, whatever else it
        // holds.
        assertTrue(String.valueOf(AppHost.read("accesses/" + uid)).contains(" - SIGNUP"));
        Map<?, ?> permission = (Map<?, ?>) AppHost.read("auth_permission/" + uid);
        assertEquals(true, permission.get("permission"));
        assertEquals("FREE", permission.get("licence"));
        // signup_info is keyed by the current day in dd_MM_yyyy form, built here with the device's
        // default time zone.
        String today = new SimpleDateFormat("dd_MM_yyyy").format(new Date());
        AppHost.waitFor("signup_info", () -> AppHost.read("signup_info/" + today + "/" + uid) != null);

        Project project = DataRepository.getInstance().getSelectedProject();
        assertEquals(AppHost.PROJECT, AppHost.read("projects/" + uid + "/" + project.getId() + "/name"));
        assertEquals(AppHost.NAME, AppHost.read("project_member/" + project.getId() + "/" + uid + "/name"));
        // For the creator of the project, the repository's dynamic user id is expected to be the
        // signed-in uid.
        assertEquals(uid, DataRepository.getInstance().getDynamicUserID());
        AppHost.waitFor("the e-mail contact", () -> AppHost.outbox().contains(AppHost.EMAIL));
    }

    @Test
    public void badEmailAndShortPasswordShowTheAppsMessages() {
        LoginActivity login = AppHost.startToLogin().get();
        login.findViewById(R.id.signup).performClick();
        SignupActivity signup = AppHost.follow(login, SignupActivity.class).get();
        AppHost.fillSignupPage(signup, 0, R.id.etName, AppHost.NAME, R.id.etSurname, AppHost.SURNAME);

        // An address without an @ must put login_alert_error_email on the e-mail field.
        AppHost.fillSignupPage(signup, 1, R.id.etEmail, "mario.rossi.example.com", R.id.etPassword, AppHost.PASSWORD);
        View page = AppHost.signupPage(signup, 1, R.id.etEmail);
        assertEquals(signup.getString(R.string.login_alert_error_email), ((EditText) page.findViewById(R.id.etEmail)).getError());
        // With a valid address, a five-character password must put password_insert_error on the
        // password field.
        AppHost.fillSignupPage(signup, 1, R.id.etEmail, AppHost.EMAIL, R.id.etPassword, "12345");
        assertEquals(signup.getString(R.string.password_insert_error), ((EditText) page.findViewById(R.id.etPassword)).getError());

        // Only with both values valid does the pager reach the phone page, index 2.
        AppHost.fillSignupPage(signup, 1, R.id.etEmail, AppHost.EMAIL, R.id.etPassword, AppHost.PASSWORD);
        AppHost.signupPage(signup, 2, R.id.etPhone);
        // Getting past the first pages creates no account and starts no activity yet.
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(Shadows.shadowOf(signup).getNextStartedActivity());
    }

    @Test
    public void emailAlreadyInUseShowsTheErrorAndStaysOnThePhonePage() {
        // The first full sign-up registers AppHost.EMAIL; signing out leaves that account in
        // place, so the second attempt uses an address that is already taken.
        AppHost.signUpAndOpenProject();
        FirebaseAuth.getInstance().signOut();
        LoginActivity login = AppHost.startToLogin().get();
        login.findViewById(R.id.signup).performClick();
        SignupActivity signup = AppHost.follow(login, SignupActivity.class).get();
        AppHost.fillSignupPage(signup, 0, R.id.etName, "Luigi", R.id.etSurname, "Verdi");
        AppHost.fillSignupPage(signup, 1, R.id.etEmail, AppHost.EMAIL, R.id.etPassword, "another77");
        AppHost.fillSignupPage(signup, 2, R.id.etPhone, "3339876543", 0, null);
        // The dialog counts only once its text contains subtitle_error, not merely once some
        // dialog is shown.
        AppHost.waitFor("the error dialog", () -> ShadowDialog.getLatestDialog() != null
                && AppHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(signup.getString(R.string.subtitle_error)));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        // After the failure the pager stays at index 2, the phone page from which the last step
        // was sent.
        assertEquals(2, ((androidx.viewpager.widget.ViewPager) signup.findViewById(R.id.view_pager)).getCurrentItem());
    }

    @Test
    public void countryPickedOnThePhonePageGivesTheNumberItsCallingCode() {
        LoginActivity login = AppHost.startToLogin().get();
        login.findViewById(R.id.signup).performClick();
        SignupActivity signup = AppHost.follow(login, SignupActivity.class).get();
        AppHost.fillSignupPage(signup, 0, R.id.etName, AppHost.NAME, R.id.etSurname, AppHost.SURNAME);
        AppHost.fillSignupPage(signup, 1, R.id.etEmail, AppHost.EMAIL, R.id.etPassword, AppHost.PASSWORD);
        // The country picker is an AlertDialog whose items are matched by their text; the item
        // reading Italy (+39) is clicked by its position.
        AppHost.signupPage(signup, 2, R.id.etPhone).findViewById(R.id.country_code_picker).performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        ListAdapter countries = picker.getListView().getAdapter();
        for (int i = 0; i < countries.getCount(); i++)
            if (countries.getItem(i).toString().equals("Italy (+39)")) Shadows.shadowOf(picker).clickOnItem(i);
        AppHost.fillSignupPage(signup, 2, R.id.etPhone, AppHost.PHONE, 0, null);
        AppHost.signupPage(signup, 3, R.id.etProjectName);
        // The stored number joins the picked calling code to the typed digits, and it is already
        // written by the time the project-name page, index 3, is shown.
        assertEquals("+39" + AppHost.PHONE, AppHost.read("users/" + FirebaseAuth.getInstance().getCurrentUser().getUid() + "/phoneNumber"));
    }
}

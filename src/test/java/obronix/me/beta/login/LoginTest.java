/*
 * Checks the login screen's paths for an account created through the app: email and password
 * login, input and credential errors, a missing user record, the password reset, and Google
 * sign-in that is cancelled, creates a new user or returns an existing one. setUp leaves each test
 * at the login screen of a new start, with uid holding the signed-up account's id.
 * signInWithGoogle starts another login screen and answers the Google picker with an account built
 * by the test. The Google tests therefore first write the googleSignIn flag that makes the button
 * visible.
 */
package obronix.me.beta.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.standin.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.HashSet;

import obronix.me.beta.AppHost;
import obronix.me.beta.R;
import obronix.me.beta.data.source.DataRepository;
import obronix.me.beta.mainActivity.MainActivity;
import obronix.me.beta.projects.MyProjectsActivity;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private LoginActivity login;
    private String uid;

    /** A user who signed up through the app, then signed out, at the login screen of a new start. */
    @Before
    public void setUp() throws Exception {
        AppHost.reset();
        AppHost.signUpAndOpenProject();
        // The uid is read before signOut, after which getCurrentUser is null.
        uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        FirebaseAuth.getInstance().signOut();
        // The login screen is reached from a new start, not from the signed-in session.
        AppHost.newProcess();
        login = AppHost.startToLogin().get();
    }

    /**
     * Types both fields and presses next; the caller waits for whatever follows.
     */
    private void logIn(String email, String password) {
        AppHost.type(login.findViewById(R.id.etEmail), email);
        AppHost.type(login.findViewById(R.id.etPassword), password);
        login.findViewById(R.id.loginNext).performClick();
    }

    private String dialogText() {
        // Only a dialog that is showing counts, so an earlier, dismissed dialog is not read again.
        AppHost.waitFor("a dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return AppHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    @Test
    public void rightPasswordOpensProjectListWithTheUsersProjects() throws Exception {
        logIn(AppHost.EMAIL, AppHost.PASSWORD);
        MyProjectsActivity projects = AppHost.follow(login, MyProjectsActivity.class).get();
        AppHost.waitFor("the project in the list", () -> AppHost.texts(projects.getWindow().getDecorView()).contains(AppHost.PROJECT));
        assertEquals(uid, DataRepository.getInstance().getUser().getId());
        // The user's access log must contain an entry with the " - LOGIN" marker.
        AppHost.waitFor("the LOGIN access", () -> String.valueOf(AppHost.read("accesses/" + uid)).contains(" - LOGIN"));
        assertEquals("FREE", DataRepository.getInstance().getAuthPermission().getLicence());
        // Login stores the device's messaging token on the user record.
        assertEquals(AppHost.FCM_TOKEN, AppHost.read("users/" + uid + "/firebaseToken"));
    }

    @Test
    public void badInputAndWrongPasswordShowTheAppsErrors() {
        // An address with nothing after the @ fails the email check, and a five-character password
        // fails the password check; neither starts another screen.
        logIn("mario.rossi@", AppHost.PASSWORD);
        assertEquals(login.getString(R.string.login_alert_error_email), ((EditText) login.findViewById(R.id.etEmail)).getError());
        logIn(AppHost.EMAIL, "12345");
        assertEquals(login.getString(R.string.password_invalid_error), ((EditText) login.findViewById(R.id.etPassword)).getError());
        assertNull(Shadows.shadowOf(login).getNextStartedActivity());

        logIn(AppHost.EMAIL, "wrong-password");
        assertTrue(dialogText().contains(login.getString(R.string.login_error_password)));
        // Dismissed so the next dialogText waits for the dialog of the following attempt instead
        // of reading this one.
        ShadowDialog.getLatestDialog().dismiss();
        // An address with no account gets a different message than a wrong password, and neither
        // attempt signs anyone in.
        logIn("luigi.verdi@example.com", AppHost.PASSWORD);
        assertTrue(dialogText().contains(login.getString(R.string.login_error_messaggio)));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(Shadows.shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void accountWhoseUserRecordIsGoneShowsTheError() {
        // The auth account still exists but its users record does not, so the credentials match
        // yet the app shows its general error and stays on the login screen.
        FirebaseDatabase.getInstance().getReference("users/" + uid).removeValue();
        logIn(AppHost.EMAIL, AppHost.PASSWORD);
        assertTrue(dialogText().contains(login.getString(R.string.alert_error_message)));
        assertNull(Shadows.shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void resetPasswordSendsTheResetEmail() throws Exception {
        login.findViewById(R.id.forgetPasswordText).performClick();
        Dialog input = ShadowDialog.getLatestDialog();
        // The dialog's first EditText gets the email, and its first Button sends the request.
        AppHost.type(AppHost.views(input.getWindow().getDecorView(), EditText.class).get(0), AppHost.EMAIL);
        AppHost.views(input.getWindow().getDecorView(), android.widget.Button.class).get(0).performClick();
        assertTrue(dialogText().contains(login.getString(R.string.retrieve_password_messagge)));
        // Backend records each requested reset in this file, which must name the account's email.
        File resets = Backend.file("firebase-auth-password-resets.txt");
        assertTrue(new String(Files.readAllBytes(resets.toPath())).contains(AppHost.EMAIL));
    }

    @Test
    public void googleSignInThatDoesNotCompleteStaysOnLogin() throws Exception {
        // With googleSignIn unset the button starts hidden; after the flag is written, a new login
        // screen must be started for the button to show.
        AppHost.waitFor("the Google button hidden", () -> login.findViewById(R.id.relative_google).getVisibility() == View.GONE);
        FirebaseDatabase.getInstance().getReference("_static_data/googleSignIn").setValue(true);
        login = AppHost.startToLogin().get();
        View google = login.findViewById(R.id.relative_google);
        AppHost.waitFor("the Google button check", () -> true);
        assertEquals(View.VISIBLE, google.getVisibility());
        google.performClick();
        Intent picker = Shadows.shadowOf(login).getNextStartedActivity();
        // The picker is Google's sign-in hub activity; cancelling it with no data leaves no user
        // and starts nothing.
        assertTrue(picker.getComponent().getClassName().endsWith("SignInHubActivity"));
        Shadows.shadowOf(login).receiveResult(picker, Activity.RESULT_CANCELED, null);
        AppHost.waitFor("the Google result", () -> true);
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(Shadows.shadowOf(login).getNextStartedActivity());
    }

    /**
     * A tap on the Google button of a new login screen, and Google's sign-in screen handing back the
     * account of Giulia Bianchi (with a photo) and its id token, a JWT whose payload carries her claims.
     */
    private void signInWithGoogle() {
        signInWithGoogle("https://lh3.googleusercontent.com/a/giulia=s96-c");
    }

    /** The same with the account's photo URL, null for an account without a profile photo. */
    private void signInWithGoogle(String photo) {
        login = AppHost.startToLogin().get();
        login.findViewById(R.id.relative_google).performClick();
        Intent picker = Shadows.shadowOf(login).getNextStartedActivity();
        // The claims carry the account's email, names and verified flag; the picture claim is
        // included only when photo is non-null.
        String claims = "{\"iss\":\"https://accounts.google.com\",\"sub\":\"109876543210987654321\","
                + "\"email\":\"giulia.bianchi@gmail.com\",\"email_verified\":true,\"name\":\"Giulia Bianchi\","
                + (photo == null ? "" : "\"picture\":\"" + photo + "\",") + "\"given_name\":\"Giulia\",\"family_name\":\"Bianchi\"}";
        // The id token has three dot-joined parts, the middle one being the claims in unpadded
        // URL-safe Base64.
        String idToken = "eyJhbGciOiJSUzI1NiIsInR5cCI6IkpXVCJ9."
                + Base64.getUrlEncoder().withoutPadding().encodeToString(claims.getBytes(StandardCharsets.UTF_8)) + ".c2lnbmF0dXJl";
        // The account expires an hour from now, given in epoch seconds.
        GoogleSignInAccount account = GoogleSignInAccount.zaa("109876543210987654321", idToken, "giulia.bianchi@gmail.com",
                "Giulia Bianchi", "Giulia", "Bianchi", photo == null ? null : Uri.parse(photo),
                System.currentTimeMillis() / 1000 + 3600, "109876543210987654321", new HashSet<>());
        Shadows.shadowOf(login).receiveResult(picker, Activity.RESULT_OK, new Intent()
                .putExtra("googleSignInStatus", Status.RESULT_SUCCESS).putExtra("googleSignInAccount", account));
    }

    @Test
    public void googleSignInSignsUpANewUserThenOpensTheProjectList() throws Exception {
        FirebaseDatabase.getInstance().getReference("_static_data/googleSignIn").setValue(true);
        signInWithGoogle();
        // A new Google user is taken straight to MainActivity, not to the project list.
        AppHost.follow(login, MainActivity.class);
        String googleUid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        assertEquals(googleUid, DataRepository.getInstance().getUser().getId());
        assertEquals("Giulia", AppHost.read("users/" + googleUid + "/name"));
        assertEquals("giulia.bianchi@gmail.com", AppHost.read("users/" + googleUid + "/email"));
        // The stored image URL drops everything from the '=' on, so the "=s96-c" suffix of the
        // photo URL is cut off.
        assertEquals("https://lh3.googleusercontent.com/a/giulia", AppHost.read("users/" + googleUid + "/urlImage"));
        assertEquals("FREE", AppHost.read("auth_permission/" + googleUid + "/licence"));
        // Signing up also creates a project named Tutorial.
        assertTrue(String.valueOf(AppHost.read("projects/" + googleUid)).contains("Tutorial"));

        FirebaseAuth.getInstance().signOut();
        AppHost.newProcess();
        // Signing in again with the same account reaches the project list and keeps the same uid.
        signInWithGoogle();
        MyProjectsActivity projects = AppHost.follow(login, MyProjectsActivity.class).get();
        AppHost.waitFor("the first project in the list", () -> AppHost.texts(projects.getWindow().getDecorView()).contains("Tutorial"));
        assertEquals(googleUid, FirebaseAuth.getInstance().getCurrentUser().getUid());
    }

    @Test
    public void googleSignInOfAnAccountWithoutAPhotoSignsUp() throws Exception {
        FirebaseDatabase.getInstance().getReference("_static_data/googleSignIn").setValue(true);
        signInWithGoogle(null);
        AppHost.follow(login, MainActivity.class);
        // Without a photo, the stored image URL is an empty string.
        assertEquals("", AppHost.read("users/" + FirebaseAuth.getInstance().getCurrentUser().getUid() + "/urlImage"));
    }
}

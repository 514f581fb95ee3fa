/*
 * Opens the letterhead form from the profile screen with a newly signed-up user and checks two
 * paths. A full save, with a logo supplied through a gallery result from the test, writes
 * letterhead_Info and a stored PNG, and the saved values show again on reopening. A save by a user
 * with a plan writes nothing under letterhead_Info and logs the denial; the dialog's buy button
 * then logs the click and opens the purchase link. setUp must finish first so that uid holds the
 * id used in every database path.
 */
package obronix.me.beta.letterhead;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;

import com.google.firebase.standin.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import obronix.me.beta.AppHost;
import obronix.me.beta.R;
import obronix.me.beta.data.source.DataRepository;
import obronix.me.beta.firebase.Db;
import obronix.me.beta.profile.ProfileActivity;

/**
 * Native graphics make Bitmap.compress write real PNG bytes, so the stored logo file is non-empty
 * and keeps its fill colour.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LetterheadTest {
    private String uid;

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
        AppHost.signUpAndOpenProject();
        uid = DataRepository.getInstance().getUser().getId();
    }

    /** The profile's letterhead entry opens LetterHeadActivity with its form loaded. */
    private LetterHeadActivity openFromProfile() {
        ProfileActivity profile = AppHost.launch(ProfileActivity.class, new Intent()).get();
        profile.findViewById(R.id.letterHeadProfile).performClick();
        LetterHeadActivity activity = AppHost.follow(profile, LetterHeadActivity.class).get();
        // Returned only once the company name field exists, so callers can type into the form
        // straight away.
        AppHost.waitFor("the letterhead form", () -> activity.findViewById(R.id.CompanyNameEditText) != null);
        return activity;
    }

    /**
     * Sets the text directly, with no key events.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void editWithLogoSavesAndReloads() throws Exception {
        LetterHeadActivity activity = openFromProfile();
        type(activity, R.id.CompanyNameEditText, "Edilnord Srl");
        type(activity, R.id.emailSignupEditText, "info@edilnord.example");
        type(activity, R.id.pivaEditText, "IT01234567890");
        type(activity, R.id.cityEditText, "Milano");
        type(activity, R.id.provinciaEditText, "");   // left empty: saved as ""
        type(activity, R.id.addressEditText, "Via Roma 1");

        // The logo: the gallery picker answers with a picture.
        activity.findViewById(R.id.logoImage).performClick();
        // The logo click must have started a pick for a result; the test answers it below in place
        // of a real gallery.
        Intent pick = Shadows.shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // A 40 by 20 PNG filled with 0xff295073 is written to the cache directory and returned as
        // a file Uri.
        File png = new File(activity.getCacheDir(), "logo.png");
        Bitmap bmp = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(0xff295073);
        try (FileOutputStream out = new FileOutputStream(png)) { bmp.compress(Bitmap.CompressFormat.PNG, 100, out); }
        Shadows.shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));

        activity.findViewById(R.id.save_button).performClick();
        AppHost.waitFor("letterhead_Info written", () -> AppHost.read("letterhead_Info/" + uid) != null);
        @SuppressWarnings("unchecked")
        Map<String, Object> info = (Map<String, Object>) AppHost.read("letterhead_Info/" + uid);
        assertEquals("Edilnord Srl", info.get("companyName"));
        assertEquals("Milano", info.get("city"));
        assertEquals("", info.get("province"));
        // The saved colour is the logo's fill without its alpha byte: 0xff295073 gives "#295073".
        assertEquals("#295073", info.get("color"));
        // The name field joins the user's name and surname with one space.
        assertEquals(AppHost.NAME + " " + AppHost.SURNAME, info.get("name"));
        String url = (String) info.get("imageCloudPath");
        // The download URL is mapped back to its storage object path, which must lie under the
        // user's letter_image folder with a .png name, and the stored file must hold bytes.
        String object = Backend.storagePathOf(url);
        assertTrue(object, object.startsWith(uid + "/letter_image/") && object.endsWith(".png"));
        assertTrue(new File(Backend.storageDir(), object).length() > 0);
        Dialog done = ShadowDialog.getLatestDialog();
        assertTrue(AppHost.texts(done.getWindow().getDecorView()).contains(activity.getString(R.string.letterhead_succes)));

        // Opened again, the form shows what was saved.
        LetterHeadActivity again = openFromProfile();
        // The address is checked only after the company name shows the saved value, so the form
        // has been filled by then.
        AppHost.waitFor("the saved letterhead shown", () ->
                "Edilnord Srl".equals(((EditText) again.findViewById(R.id.CompanyNameEditText)).getText().toString()));
        assertEquals("Via Roma 1", ((EditText) again.findViewById(R.id.addressEditText)).getText().toString());
    }

    /** A user with a plan (auth_permission's plan, kept by the start) may not change the letterhead. */
    @Test
    public void planGateLogsTheDenialAndTheBuyClick() {
        // The plan is set in memory only; the start is not run again.
        DataRepository.getInstance().setPlan("Base");
        LetterHeadActivity activity = openFromProfile();
        type(activity, R.id.CompanyNameEditText, "Edilnord Srl");
        activity.findViewById(R.id.save_button).performClick();
        // The denial is logged in the database, and letterhead_Info stays empty.
        AppHost.waitFor("denial logged", () -> AppHost.read("letterhead_permissions_denied") != null);
        assertNull(AppHost.read("letterhead_Info/" + uid));
        Dialog gate = ShadowDialog.getLatestDialog();
        String texts = AppHost.texts(gate.getWindow().getDecorView());
        assertTrue(texts, texts.contains(activity.getString(R.string.letterhead_permission_message)));

        clickText(gate.getWindow().getDecorView(), activity.getString(R.string.letterhead_purchase));
        AppHost.waitFor("buy click logged", () -> AppHost.read("letterhead_purchase_clicks") != null);
        // The buy click starts an intent whose data is the purchase link string.
        Intent browser = Shadows.shadowOf(activity).getNextStartedActivity();
        assertNotNull(browser);
        assertEquals(activity.getString(R.string.purchase_price_link_letterHead), browser.getDataString());
    }

    /**
     * Walks the view tree depth-first and clicks each TextView whose text equals the given text,
     * Buttons included as TextView subclasses; return only stops descending into a matched view,
     * so every match is clicked.
     */
    static void clickText(android.view.View v, String text) {
        if (v instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) v).getText())) {
            v.performClick();
            return;
        }
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) clickText(((android.view.ViewGroup) v).getChildAt(i), text);
    }
}

/*
 * Saves three print titles from PrintSettingsActivity, then finds them in print_settings/uid, in a
 * fresh launch of the same screen and in DataRepository once MainActivity has loaded them. A
 * second test saves after the activity has been recreated. Each test signs up and opens a project
 * first, so DataRepository holds the user whose id keys the stored node.
 */
package obronix.me.beta.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;

import obronix.me.beta.AppHost;
import obronix.me.beta.R;
import obronix.me.beta.data.source.DataRepository;
import obronix.me.beta.mainActivity.MainActivity;
import obronix.me.beta.profile.printSettings.PrintSettingsActivity;

@RunWith(RobolectricTestRunner.class)
public class PrintSettingsTest {
    @Before
    public void setUp() throws Exception {
        AppHost.reset();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void printSettingsAreSavedReloadedAndReadForThePdfs() {
        AppHost.signUpAndOpenProject();
        String uid = DataRepository.getInstance().getUser().getId();
        Context context = ApplicationProvider.getApplicationContext();
        PrintSettingsActivity settings = AppHost.launch(PrintSettingsActivity.class, new Intent(context, PrintSettingsActivity.class)).get();
        ((EditText) settings.findViewById(R.id.journal)).setText("Giornale dei lavori");
        ((EditText) settings.findViewById(R.id.cse)).setText("Verbale di coordinamento");
        ((EditText) settings.findViewById(R.id.inspection)).setText("Sopralluogo");
        // new_signup_next is the save button on this screen; the tap finishes the activity at
        // once, before the write shows up in the database.
        settings.findViewById(R.id.new_signup_next).performClick();
        assertTrue(settings.isFinishing());

        // The write is asynchronous, so the node is polled before its three values are compared.
        AppHost.waitFor("print settings stored", () -> AppHost.read("print_settings/" + uid) != null);
        Map<String, Object> stored = (Map<String, Object>) AppHost.read("print_settings/" + uid);
        assertEquals("Giornale dei lavori", stored.get("journal"));
        assertEquals("Verbale di coordinamento", stored.get("cse"));
        assertEquals("Sopralluogo", stored.get("inspection"));

        PrintSettingsActivity again = AppHost.launch(PrintSettingsActivity.class, new Intent(context, PrintSettingsActivity.class)).get();
        EditText cse = again.findViewById(R.id.cse);
        // The new launch fills its fields from the stored node asynchronously; once cse shows its
        // text, inspection is read without another wait.
        AppHost.waitFor("stored texts shown", () -> "Verbale di coordinamento".equals(cse.getText().toString()));
        assertEquals("Sopralluogo", ((EditText) again.findViewById(R.id.inspection)).getText().toString());

        // MainActivity is launched only so it reads the print settings into DataRepository; the
        // wait lasts until getPrintSettings is non-null.
        AppHost.launch(MainActivity.class, new Intent(context, MainActivity.class));
        AppHost.waitFor("print settings read by the main screen", () -> DataRepository.getInstance().getPrintSettings() != null);
        assertEquals("Giornale dei lavori", DataRepository.getInstance().getPrintSettings().getJournal());
    }

    @Test
    public void printSettingsAreSavedAfterTheScreenIsRecreated() {
        AppHost.signUpAndOpenProject();
        String uid = DataRepository.getInstance().getUser().getId();
        ActivityController<PrintSettingsActivity> c = AppHost.launch(PrintSettingsActivity.class,
                new Intent(ApplicationProvider.getApplicationContext(), PrintSettingsActivity.class));
        // recreate destroys and rebuilds the activity, so the field and button below are taken
        // from c.get after it, not from the earlier instance.
        c.recreate();
        ((EditText) c.get().findViewById(R.id.journal)).setText("Giornale dei lavori");
        c.get().findViewById(R.id.new_signup_next).performClick();
        // Only the journal child is polled and compared, since it is the one field set after
        // recreation.
        AppHost.waitFor("print settings stored", () -> AppHost.read("print_settings/" + uid + "/journal") != null);
        assertEquals("Giornale dei lavori", AppHost.read("print_settings/" + uid + "/journal"));
    }
}

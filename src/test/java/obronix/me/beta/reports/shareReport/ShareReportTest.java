/*
 * Robolectric tests that drive report sharing through the UI and then read back what it stored.
 * Each test clicks a report tile's share button in MainActivity, keeps the intent that click
 * starts, and launches ShareReportActivity with it. The invitation screen takes an address, and
 * the visibility-options screen sets what the invitee may see. The permission record and the
 * reverse share record are then read by path. Launching the same intent again once a share exists
 * is expected to show the management list, where the share is edited or removed.
 */
package obronix.me.beta.reports.shareReport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;
import java.util.Map;

import obronix.me.beta.AppHost;
import obronix.me.beta.R;
import obronix.me.beta.data.source.DataRepository;
import obronix.me.beta.mainActivity.MainActivity;
import obronix.me.beta.reports.ReportsHost;
import obronix.me.beta.reports.shareReport.ManageShare.ManageShareView;
import obronix.me.beta.reports.shareReport.ShareReportInvitation.ShareReportView;
import obronix.me.beta.reports.shareReport.ShareReportInvitation.ShareReportViewVisibilityOption;

@RunWith(RobolectricTestRunner.class)
public class ShareReportTest {
    /**
     * Captured when JUnit builds the test instance, which it does once per test method, so
     * tearDown can put back the locale that was in force before the test switched to Locale.ITALY.
     */
    private final Locale locale = Locale.getDefault();

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so each one signs up and opens its own project from a reset
        // host.
        AppHost.reset();
    }

    @After
    public void tearDown() {
        // Locale.setDefault is process-wide, and @After also runs after a failed test, so the
        // Italian locale never leaks into the next test.
        Locale.setDefault(locale);
    }

    /**
     * Returns the text of http-outbox.jsonl in the app's files directory, or an empty string while
     * that file does not exist, so a contains() check on it is simply false until something has
     * been written.
     */
    private static String outbox(MainActivity main) throws Exception {
        File f = new File(main.getFilesDir(), "http-outbox.jsonl");
        return f.exists() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8) : "";
    }

    /** The permission flag of a stored ProjectAuth, by its bean name in any case. */
    private static Object flag(Object auth, String name) {
        // Treats the stored record as a map and returns the value of the first key equal to name
        // ignoring case, so flag(auth, "cseVisible") also matches a key stored as CseVisible; null
        // comes back when no key matches, while a null auth throws at entrySet.
        for (Map.Entry<?, ?> e : ((Map<?, ?>) auth).entrySet())
            if (String.valueOf(e.getKey()).equalsIgnoreCase(name)) return e.getValue();
        return null;
    }

    /** Share a project: from the site journal tile's share button, invite an address (a bad one first), edit the share, remove it. */
    @Test
    public void projectIsSharedWithAnOutsideEmailEditedAndRemoved() throws Exception {
        MainActivity main = AppHost.signUpAndOpenProject().get();
        // Set after sign-up and before the report tab opens; tearDown undoes it.
        Locale.setDefault(Locale.ITALY);
        GridView grid = ReportsHost.openReportTab(main);
        View tile = ReportsHost.tile(grid, main.getString(R.string.journal_folder_title));
        // The journal tile offers sharing, while the employees tile keeps its share button
        // INVISIBLE, which holds its place in the layout, rather than GONE.
        assertEquals(View.VISIBLE, tile.findViewById(R.id.share_button).getVisibility());
        assertEquals(View.INVISIBLE, ReportsHost.tile(grid, main.getString(R.string.report_choice_employees))
                .findViewById(R.id.share_button).getVisibility());
        tile.findViewById(R.id.share_button).performClick();
        // This intent is kept and replayed for every later launch, so all three
        // ShareReportActivity instances address the same report of the same project.
        Intent share = AppHost.nextStarted(main);
        ShareReportActivity activity = AppHost.launch(ShareReportActivity.class, share).get();

        ShareReportView invite = ReportsHost.shown(activity, ShareReportView.class);
        EditText email = invite.getView().findViewById(R.id.text_email);
        // An address with nothing after the @ must put an error on the field; the second click,
        // with a full address, moves on to the options screen.
        email.setText("giulia.neri@");
        invite.getView().findViewById(R.id.button_next).performClick();
        assertNotNull(email.getError());
        // The capital letters stay: the outbox is searched for the address exactly as typed, while
        // the stored key below is all lower case.
        email.setText("Giulia.Neri@example.com");
        invite.getView().findViewById(R.id.button_next).performClick();

        ShareReportViewVisibilityOption options = ReportsHost.shown(activity, ShareReportViewVisibilityOption.class);
        // The journal option arrives already checked; also checking the verbale box is what makes
        // the inspection flag true below.
        assertTrue(((CheckBox) options.getView().findViewById(R.id.checkGiornale)).isChecked());
        ((CheckBox) options.getView().findViewById(R.id.checkVerbale)).setChecked(true);
        options.getView().findViewById(R.id.share_button).performClick();
        // Runs any work queued on the main looper before the stored records are read.
        ShadowLooper.idleMainLooper();

        String projectId = DataRepository.getInstance().getSelectedProject().getId();
        String key = "giuliapunneri@examplepuncom";
        Object auth = AppHost.read("projects_hierarchy/" + projectId + "/" + key);
        assertEquals(Boolean.TRUE, flag(auth, "journal"));
        assertEquals(Boolean.TRUE, flag(auth, "inspection"));
        // The unchecked accounting option is stored as an explicit false, not left out, so flag
        // returns FALSE rather than null.
        assertEquals(Boolean.FALSE, flag(auth, "accounting"));
        // The reverse record, keyed by invitee and then by project, marks an address outside the
        // app as an external share and carries the project's name.
        Map<?, ?> shared = (Map<?, ?>) AppHost.read("projects_shared/" + key + "/" + projectId);
        assertEquals("external", shared.get("typeOfSharing"));
        assertEquals(AppHost.PROJECT, shared.get("name"));
        // The invitation e-mail may reach the outbox after the share itself, so it is waited for;
        // a read error inside the condition becomes an AssertionError and fails the test.
        AppHost.waitFor("invitation e-mail", () -> {
            try {
                return outbox(main).contains("Giulia.Neri@example.com");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });

        // With a share now stored, the same intent is expected to open the management list instead
        // of the invitation screen.
        ShareReportActivity again = AppHost.launch(ShareReportActivity.class, share).get();
        ManageShareView manage = ReportsHost.shown(again, ManageShareView.class);
        ListView rows = manage.getView().findViewById(R.id.itemList);
        AppHost.waitFor("share listed", () -> rows.getAdapter().getCount() == 1);
        assertTrue(AppHost.texts(rows.getAdapter().getView(0, null, rows)).contains("Giulia.Neri@example.com"));

        // A row click opens a dialog, and its modifyButton leads back to the options screen,
        // filled from the stored share.
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        ReportsHost.dialogWith(R.id.modifyButton).findViewById(R.id.modifyButton).performClick();
        ShadowLooper.idleMainLooper();
        ShareReportViewVisibilityOption edit = ReportsHost.shown(again, ShareReportViewVisibilityOption.class);
        // The verbale choice saved by the first share must come back checked, which shows that the
        // options were loaded and not reset.
        assertTrue(((CheckBox) edit.getView().findViewById(R.id.checkVerbale)).isChecked());
        ((CheckBox) edit.getView().findViewById(R.id.checkCSE)).setChecked(true);
        edit.getView().findViewById(R.id.share_button).performClick();
        // The edit counts as done once cseVisible reads true under the same key, so the share was
        // updated in place and not added again.
        AppHost.waitFor("updated share", () -> Boolean.TRUE.equals(
                flag(AppHost.read("projects_hierarchy/" + projectId + "/" + key), "cseVisible")));

        ShareReportActivity third = AppHost.launch(ShareReportActivity.class, share).get();
        ManageShareView list = ReportsHost.shown(third, ManageShareView.class);
        ListView shares = list.getView().findViewById(R.id.itemList);
        AppHost.waitFor("share listed", () -> shares.getAdapter().getCount() == 1);
        shares.performItemClick(shares.getAdapter().getView(0, null, shares), 0, 0);
        // modShare in the row dialog removes the share, and the list must drop to zero rows.
        ReportsHost.dialogWith(R.id.modShare).findViewById(R.id.modShare).performClick();
        AppHost.waitFor("share removed", () -> shares.getAdapter().getCount() == 0);
        // Both parents read back as null, not as empty maps: once the only share is gone, the
        // database keeps no node under either path.
        assertNull(AppHost.read("projects_hierarchy/" + projectId));
        assertNull(AppHost.read("projects_shared/" + key));
    }

    /** A project that keeps its files in folders: the share's folders are chosen in the folder popup. */
    @Test
    public void foldersAreChosenForAProjectWithFolders() {
        MainActivity main = AppHost.signUpAndOpenProject().get();
        DataRepository.getInstance().getSelectedProject().setNewFileManager(false); // made before the new file manager
        Locale.setDefault(Locale.ITALY);
        GridView grid = ReportsHost.openReportTab(main);
        // This time the share starts from the CSE tile.
        ReportsHost.tile(grid, main.getString(R.string.report_choice_cse)).findViewById(R.id.share_button).performClick();
        ShareReportActivity activity = AppHost.launch(ShareReportActivity.class, AppHost.nextStarted(main)).get();
        ShareReportView invite = ReportsHost.shown(activity, ShareReportView.class);
        AppHost.type(invite.getView().findViewById(R.id.text_email), "luca.neri@example.com");
        invite.getView().findViewById(R.id.button_next).performClick();

        ShareReportViewVisibilityOption options = ReportsHost.shown(activity, ShareReportViewVisibilityOption.class);
        CheckBox folders = options.getView().findViewById(R.id.checkFolders);
        // For a project on the older file layout, the folders option is both visible and already
        // checked; clicking it opens the folder popup, and after confirming it must still be
        // checked.
        assertTrue(folders.isShown() && folders.isChecked());
        folders.performClick();
        android.app.Dialog popup = ReportsHost.dialogWith(R.id.relative_confirm_add);
        ListView rows = popup.findViewById(R.id.itemList);
        // Each row is built fresh from the adapter with no convert view, and only the row whose
        // texts include the journal folder title gets its checkbox clicked.
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            View row = rows.getAdapter().getView(i, null, rows);
            if (AppHost.texts(row).contains(main.getString(R.string.journal_folder_title))) row.findViewById(R.id.checkObject).performClick();
        }
        popup.findViewById(R.id.relative_confirm_add).performClick();
        assertTrue(folders.isChecked());
        options.getView().findViewById(R.id.share_button).performClick();

        String projectId = DataRepository.getInstance().getSelectedProject().getId();
        Object auth = AppHost.read("projects_hierarchy/" + projectId + "/lucapunneri@examplepuncom");
        assertEquals(Boolean.TRUE, flag(auth, "cseVisible"));
        assertEquals(Boolean.TRUE, flag(auth, "folders"));
        // Copying the stored ids into a TreeSet makes the check independent of the order in which
        // they are stored; exactly two ids must be present.
        assertEquals("[CSE, Giornali]", String.valueOf(new java.util.TreeSet<>((java.util.List<?>) flag(auth, "folderIDs"))));
    }

    /** Both share screens turned (the activity recreated): the invitation still goes out and the share is still listed. */
    @Test
    public void shareScreensSurviveRecreation() {
        MainActivity main = AppHost.signUpAndOpenProject().get();
        GridView grid = ReportsHost.openReportTab(main);
        ReportsHost.tile(grid, main.getString(R.string.journal_folder_title)).findViewById(R.id.share_button).performClick();
        Intent share = AppHost.nextStarted(main);
        // recreate() destroys and rebuilds the activity as a rotation would, and the looper is
        // idled so the rebuilt screen has shown its first view before that view is looked up.
        ActivityController<ShareReportActivity> first = AppHost.launch(ShareReportActivity.class, share).recreate();
        ShadowLooper.idleMainLooper();
        ShareReportView invite = ReportsHost.shown(first.get(), ShareReportView.class);
        AppHost.type(invite.getView().findViewById(R.id.text_email), "marco.gialli@example.com");
        invite.getView().findViewById(R.id.button_next).performClick();
        ShareReportViewVisibilityOption options = ReportsHost.shown(first.get(), ShareReportViewVisibilityOption.class);
        assertTrue(((CheckBox) options.getView().findViewById(R.id.checkGiornale)).isChecked());
        options.getView().findViewById(R.id.share_button).performClick();
        ShadowLooper.idleMainLooper();
        String projectId = DataRepository.getInstance().getSelectedProject().getId();
        // The flow survives the rebuild: the share written from the recreated screen carries the
        // journal permission.
        assertEquals(Boolean.TRUE, flag(AppHost.read("projects_hierarchy/" + projectId + "/marcopungialli@examplepuncom"), "journal"));

        // The second launch is recreated too, and the management list must still load the one
        // share, showing the address typed above.
        ActivityController<ShareReportActivity> again = AppHost.launch(ShareReportActivity.class, share).recreate();
        ShadowLooper.idleMainLooper();
        ListView rows = ReportsHost.shown(again.get(), ManageShareView.class).getView().findViewById(R.id.itemList);
        AppHost.waitFor("share listed", () -> rows.getAdapter().getCount() == 1);
        assertTrue(AppHost.texts(rows.getAdapter().getView(0, null, rows)).contains("marco.gialli@example.com"));
    }
}

/*
 * Robolectric tests that drive the project home screen through AppHost and check both what the
 * grid shows and what is stored under projects/<uid>. Each test signs up with one project, may
 * seed more data with Db.put, and restarts the signed-in home. It then waits on the list helper
 * for the grid fragment before tapping rows, row menus and dialogs. names turns the grid into one
 * comparable string, menu taps one entry of a row's menu dialog, and project finds a stored
 * project by name. The uid field is only valid after setUp, so the helpers that read it depend on
 * setUp running first.
 */
package obronix.me.beta.projects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import obronix.me.beta.AppHost;
import obronix.me.beta.R;
import obronix.me.beta.data.source.DataRepository;
import obronix.me.beta.firebase.Db;
import obronix.me.beta.mainActivity.MainActivity;
import obronix.me.beta.projects.editProjectPortrait.EditProjectPortraitActivity;
import obronix.me.beta.projects.showProjects.showProjects.ShowProjectsPortraitView;

@RunWith(RobolectricTestRunner.class)
public class ProjectsTest {
    /**
     * Id of the user signed up in setUp; project looks up stored projects in the projects/<uid>
     * subtree under this id.
     */
    private String uid;

    @Before
    public void setUp() throws Exception {
        // Clears the shared app state before signing up, so no previous test's user or projects
        // leak into this one.
        AppHost.reset();
        AppHost.signUpAndOpenProject();
        // Read after the sign-up, because before it the repository holds no user.
        uid = DataRepository.getInstance().getUser().getId();
    }

    /** The tests that switch to Italian leave the JVM's default as Robolectric set it. */
    @org.junit.After
    public void tearDown() {
        java.util.Locale.setDefault(java.util.Locale.US);
    }

    private static ShowProjectsPortraitView list(MyProjectsActivity home) {
        ShowProjectsPortraitView[] v = new ShowProjectsPortraitView[1];
        // waitFor polls until project_frame holds the portrait list fragment; the one-element
        // array carries the result out of the lambda, which cannot assign a local.
        AppHost.waitFor("project list", () -> (v[0] = (ShowProjectsPortraitView) home.getSupportFragmentManager().findFragmentById(R.id.project_frame)) != null);
        return v[0];
    }

    private static GridView grid(ShowProjectsPortraitView v) {
        return v.getView().findViewById(R.id.projectsGridView);
    }

    /** The names the grid shows, joined by ";". */
    private static String names(ShowProjectsPortraitView v) {
        GridView g = grid(v);
        StringBuilder sb = new StringBuilder();
        // A hidden grid, or one without an adapter, yields an empty string, so a waitFor on names
        // keeps polling until projects appear. With two projects A and B the result is "A;B;", and
        // the expected values therefore end in ";".
        if (g.getVisibility() == View.VISIBLE && g.getAdapter() != null)
            for (int i = 0; i < g.getAdapter().getCount(); i++)
                sb.append(((TextView) g.getAdapter().getView(i, null, g).findViewById(R.id.projectTitle)).getText()).append(';');
        return sb.toString();
    }

    private static void menu(ShowProjectsPortraitView v, int position, int item) {
        GridView g = grid(v);
        // Clicks the menu icon on a freshly built row, which only works if the adapter attaches
        // the listener to the view it returns; the item is then looked up in the dialog that click
        // opened.
        g.getAdapter().getView(position, null, g).findViewById(R.id.project_menu).performClick();
        ShadowDialog.getLatestDialog().findViewById(item).performClick();
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> project(String name) {
        // The whole subtree is a map from project id to project map. The loop returns the first
        // project whose name matches, or null when none does.
        Map<String, Object> all = (Map<String, Object>) AppHost.read("projects/" + uid);
        for (Object p : all.values())
            if (name.equals(((Map<String, Object>) p).get("name"))) return (Map<String, Object>) p;
        return null;
    }

    @Test
    public void createSearchArchiveRestoreAndOpen() {
        MyProjectsActivity home = AppHost.restartSignedIn().get();
        ShowProjectsPortraitView v = list(home);
        // After sign-up the user has exactly one project, named AppHost.PROJECT.
        AppHost.waitFor("first project", () -> names(v).equals(AppHost.PROJECT + ";"));

        v.getView().findViewById(R.id.add_project).performClick();
        Dialog create = ShadowDialog.getLatestDialog();
        // Pressing next with an empty name must set an error and leave the dialog open, which the
        // next two assertions check.
        create.findViewById(R.id.new_inspection_next).performClick();
        assertNotNull(((EditText) create.findViewById(R.id.inspectionNameEditText)).getError());
        assertTrue(create.isShowing());
        ((EditText) create.findViewById(R.id.inspectionNameEditText)).setText("Cantiere Milano");
        ((EditText) create.findViewById(R.id.noteEditText)).setText("Via Dante 3");
        create.findViewById(R.id.new_inspection_next).performClick();
        // The new project is expected before the existing one in the grid.
        AppHost.waitFor("two projects", () -> names(v).equals("Cantiere Milano;" + AppHost.PROJECT + ";"));
        Map<String, Object> milano = project("Cantiere Milano");
        // The note field is stored as "place", and the creator is the signed-up user.
        assertEquals("Via Dante 3", milano.get("place"));
        assertEquals(uid, milano.get("projectCreatorId"));

        ((SearchView) v.getView().findViewById(R.id.searchItem)).setQuery("mil", false);
        // The lowercase query "mil" must match a name with a capital M, so the filter ignores
        // case. Passing false to setQuery filters on text change without a submit.
        AppHost.waitFor("search", () -> names(v).equals("Cantiere Milano;"));
        ((SearchView) v.getView().findViewById(R.id.searchItem)).setQuery("", false);
        // An empty query brings back the full list in its original order.
        AppHost.waitFor("search cleared", () -> names(v).equals("Cantiere Milano;" + AppHost.PROJECT + ";"));

        menu(v, 0, R.id.new_menu_archive);
        // Archiving takes the project out of the main grid and stores archived=true.
        AppHost.waitFor("archived", () -> names(v).equals(AppHost.PROJECT + ";"));
        assertEquals(true, project("Cantiere Milano").get("archived"));
        TextView toggle = v.getView().findViewById(R.id.showProjectArchived);
        assertEquals(View.VISIBLE, v.getView().findViewById(R.id.parent_archived).getVisibility());
        // The toggle switches the grid to archived projects only, and the result is asserted
        // without waiting.
        toggle.performClick();
        assertEquals("Cantiere Milano;", names(v));
        // The same menu item on an archived project restores it. The archived section then hides
        // again because no archived project is left.
        menu(v, 0, R.id.new_menu_archive);
        AppHost.waitFor("restored", () -> names(v).equals("Cantiere Milano;" + AppHost.PROJECT + ";"));
        assertEquals(false, project("Cantiere Milano").get("archived"));
        assertEquals(View.GONE, v.getView().findViewById(R.id.parent_archived).getVisibility());

        GridView g = grid(v);
        // Tapping a row opens MainActivity with that project selected. The dynamic user id equals
        // the signer's own id because the user owns the project.
        g.getAdapter().getView(0, null, g).performClick();
        AppHost.follow(home, MainActivity.class);
        assertEquals("Cantiere Milano", DataRepository.getInstance().getSelectedProject().getName());
        assertEquals(uid, DataRepository.getInstance().getDynamicUserID());
    }

    @Test
    public void editWithANewImage() throws Exception {
        MyProjectsActivity home = AppHost.restartSignedIn().get();
        ShowProjectsPortraitView v = list(home);
        AppHost.waitFor("first project", () -> names(v).equals(AppHost.PROJECT + ";"));
        // The id of the only project, used later to locate its uploaded image.
        String pid = DataRepository.getInstance().getProjects().get(0).getId();
        menu(v, 0, R.id.new_menu_modify);
        EditProjectPortraitActivity edit = AppHost.follow(home, EditProjectPortraitActivity.class).get();
        EditText title = edit.findViewById(R.id.projectNameEditText);
        assertEquals(AppHost.PROJECT, title.getText().toString());

        // Saving with an empty title must be blocked with an error before the image and new title
        // are set.
        title.setText("");
        edit.findViewById(R.id.new_project_1_next).performClick();
        assertNotNull(title.getError());

        edit.findViewById(R.id.add_image_new_project).performClick();
        // The image button must start an ACTION_PICK activity for a result; that pending request
        // is answered below.
        Intent pick = org.robolectric.Shadows.shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // A real 40x30 PNG in the app's files directory gives the upload actual bytes.
        File png = new File(edit.getFilesDir(), "cantiere.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        // The provider has to be registered first so that getUriForFile resolves the packageName +
        // ".provider" authority.
        Screens.installFileProvider(edit);
        Uri picked = androidx.core.content.FileProvider.getUriForFile(edit, edit.getPackageName() + ".provider", png);
        // Delivers the picked image as a successful result of the pending pick request.
        org.robolectric.Shadows.shadowOf(edit).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent().setData(picked));
        title.setText("Cantiere Roma Nord");
        ((EditText) edit.findViewById(R.id.customerEditText)).setText("Comune di Roma");
        edit.findViewById(R.id.new_project_1_next).performClick();

        // Saving is asynchronous, so the test waits until the latest dialog shows the "updated"
        // message and then taps its OK button.
        AppHost.waitFor("saved", () -> ShadowDialog.getLatestDialog() != null && AppHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(edit.getString(R.string.project_success_titile_updated)));
        Screens.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), edit.getString(android.R.string.ok));
        assertTrue(edit.isFinishing());
        Map<String, Object> saved = project("Cantiere Roma Nord");
        assertEquals("Comune di Roma", saved.get("customer"));
        // The image is stored as projects/<pid>_project.png, and the download URL carries the
        // path's slash encoded as %2F.
        assertTrue(String.valueOf(saved.get("imageUrl")), String.valueOf(saved.get("imageUrl")).contains("projects%2F" + pid + "_project.png"));
        assertTrue(new File(com.google.firebase.standin.Backend.storageDir(), "projects/" + pid + "_project.png").length() > 0);
    }

    @Test
    public void customersDeleteAndShareFreeUsersHitTheLimit() throws Exception {
        // Seeds two extra projects: p2 as a whole Project object that is then named, and p3 with
        // only a name.
        Db.put("projects/" + uid + "/p2", new obronix.me.beta.data.source.model.Project());
        Db.put("projects/" + uid + "/p2/name", "Cantiere Napoli");
        Db.put("projects/" + uid + "/p3/name", "Cantiere Torino");
        MyProjectsActivity home = AppHost.restartSignedIn().get();
        ShowProjectsPortraitView v = list(home);
        AppHost.waitFor("three projects", () -> names(v).split(";").length == 3);
        v.getView().findViewById(R.id.add_project).performClick();
        // Without the customer permission, add opens a different dialog that has no name field.
        assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.inspectionNameEditText));
        GridView g = grid(v);
        g.getAdapter().getView(0, null, g).findViewById(R.id.project_menu).performClick();
        // The delete entry of a row menu is hidden for a user without the permission.
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.new_menu_delete).getVisibility());

        // Grants the customer permission, then finishes and restarts the home so the permission is
        // read again.
        Db.put("auth_permission/" + uid + "/customer", true);
        home.finish();
        MyProjectsActivity again = AppHost.restartSignedIn().get();
        ShowProjectsPortraitView w = list(again);
        // Expected order: Napoli, the sign-up project, then Torino.
        AppHost.waitFor("three projects", () -> names(w).equals("Cantiere Napoli;" + AppHost.PROJECT + ";Cantiere Torino;"));
        // Deletes the project at position 0 (Napoli) after confirming with OK, and its node p2
        // must be gone from storage.
        menu(w, 0, R.id.new_menu_delete);
        Screens.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), again.getString(android.R.string.ok));
        AppHost.waitFor("deleted", () -> names(w).equals(AppHost.PROJECT + ";Cantiere Torino;"));
        assertNull(AppHost.read("projects/" + uid + "/p2"));

        // Position 0 is now the sign-up project; sharing it opens the invitation screen with that
        // project set to share.
        menu(w, 0, R.id.share_modify);
        AppHost.follow(again, obronix.me.beta.projectInvitation.InvitationActivity.class);
        assertEquals(AppHost.PROJECT, DataRepository.getInstance().getProjectToShare().getName());
    }

    @Test
    public void newsBadgeForItalianUsers() {
        org.robolectric.android.controller.ActivityController<MyProjectsActivity> home = AppHost.restartSignedIn();
        View badge = home.get().findViewById(R.id.update_notification_text);
        AppHost.waitFor("list", () -> names(list(home.get())).equals(AppHost.PROJECT + ";"));
        // Under the US default locale the news badge stays hidden.
        assertEquals(View.GONE, badge.getVisibility());
        // Switching to the Italian locale and cycling pause/resume makes the home check again and
        // show the badge.
        java.util.Locale.setDefault(java.util.Locale.ITALY);
        home.pause().resume();
        AppHost.waitFor("news shown", () -> badge.getVisibility() == View.VISIBLE);
        // After the updates entry for this user is written, another resume hides the badge.
        Db.put("myaedes_updates/" + uid + "/read", false);
        home.pause().resume();
        AppHost.waitFor("news read", () -> badge.getVisibility() == View.GONE);
        home.get().findViewById(R.id.profile).performClick();
        Intent profile = AppHost.nextStarted(home.get());
        assertEquals(obronix.me.beta.profile.ProfileActivity.class.getName(), profile.getComponent().getClassName());
        // The default of true makes sure isNews was actually sent as false, not just left absent.
        assertEquals(false, profile.getBooleanExtra("isNews", true));
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
    public void tabletListAndLogout() {
        MyProjectsActivity home = AppHost.restartSignedIn().get();
        AppHost.waitFor("tablet list", () -> home.getSupportFragmentManager().findFragmentById(R.id.contentFrame) instanceof obronix.me.beta.projects.showProjects.showProjects.ShowProjectsViewTablet
                && AppHost.texts(home.findViewById(R.id.contentFrame)).contains(AppHost.PROJECT));
        // Logout opens the login screen, signs the user out and finishes the home.
        home.findViewById(R.id.logout_layout).performClick();
        AppHost.follow(home, obronix.me.beta.login.LoginActivity.class);
        assertNull(com.google.firebase.auth.FirebaseAuth.getInstance().getCurrentUser());
        assertTrue(home.isFinishing());
    }

    @Test
    public void aRecreatedHomeKeepsOneWorkingList() {
        org.robolectric.android.controller.ActivityController<MyProjectsActivity> home = AppHost.restartSignedIn();
        AppHost.waitFor("list", () -> names(list(home.get())).equals(AppHost.PROJECT + ";"));
        // After recreation the list is fetched again from the new activity instance, and exactly
        // one portrait list fragment may be attached.
        home.recreate();
        ShowProjectsPortraitView v = list(home.get());
        AppHost.waitFor("list again", () -> names(v).equals(AppHost.PROJECT + ";"));
        assertEquals(1, home.get().getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof ShowProjectsPortraitView).count());
    }

    @Test
    public void anOldProjectTakesEndDatesFromItsStart() throws Exception {
        // Gives the selected project a start date in dd/MM/yyyy form before the home loads it.
        Db.put("projects/" + uid + "/" + DataRepository.getInstance().getSelectedProject().getId() + "/startDate", "02/03/2020");
        MyProjectsActivity home = AppHost.restartSignedIn().get();
        ShowProjectsPortraitView v = list(home);
        AppHost.waitFor("first project", () -> names(v).equals(AppHost.PROJECT + ";"));
        menu(v, 0, R.id.new_menu_modify);
        EditProjectPortraitActivity edit = AppHost.follow(home, EditProjectPortraitActivity.class).get();
        // The end-date picker of phases 3-4 must use the start date as its minimum. The start date
        // is parsed in the default locale and time zone.
        edit.findViewById(R.id.phase_3_4_endDate_layout).performClick();
        android.app.DatePickerDialog picker = (android.app.DatePickerDialog) ShadowDialog.getLatestDialog();
        assertEquals(new java.text.SimpleDateFormat("dd/MM/yyyy").parse("02/03/2020").getTime(), picker.getDatePicker().getMinDate());
    }
}

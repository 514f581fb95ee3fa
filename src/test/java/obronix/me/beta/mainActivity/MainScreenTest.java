/*
 * Drives a project's main screen under Robolectric with a French locale, after signing up and
 * opening a project through AppHost. barItem finds the bottom bar's item views, select taps one
 * and flushes fragment transactions, and shown waits until a fragment sits in frame_container, so
 * each tab test reads the screen the tap produced. Rights and permissions are written to the
 * database before AppHost.restartSignedIn, so the reopened screen builds its bar from them. The
 * rest checks the exit dialog, the home icon, the terms dialog for a given device id and the
 * tablet side panel.
 */
package obronix.me.beta.mainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import obronix.me.beta.AppHost;
import obronix.me.beta.R;
import obronix.me.beta.checklist.choiceTemplate.ChecklistTemplateView;
import obronix.me.beta.fileManager.FileManagerView;
import obronix.me.beta.gallery.GalleryView;
import obronix.me.beta.letterhead.LetterHeadActivity;
import obronix.me.beta.login.LoginActivity;
import obronix.me.beta.projects.MyProjectsActivity;
import obronix.me.beta.reports.reportChoice.ReportChoiceView;
import obronix.me.beta.task.calendarView.CalendarView;

/** The main screen of a project. French phone: the bar's second item is not disabled (as for de/ar/en), and no tutorial on start. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "fr")
public class MainScreenTest {
    /**
     * Every test here calls signUpAndOpenProject again after this reset, so none relies on a user
     * or project another test created.
     */
    @Before
    public void setUp() throws Exception {
        AppHost.reset();
    }

    /**
     * The tab's screen is attached by a fragment transaction that may not have run yet, so the
     * container is polled until it holds a fragment before that same lookup is returned.
     */
    private static Fragment shown(MainActivity main) {
        AppHost.waitFor("the tab's screen", () -> main.getSupportFragmentManager().findFragmentById(R.id.frame_container) != null);
        return main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    /** The bottom bar's item view at position. */
    private static android.view.View barItem(MainActivity main, int position) {
        // The item views are taken from the first LinearLayout inside the bar whose child count
        // equals getItemsCount; with 5 items, a row of 5 children is chosen and its child at
        // position returned.
        AHBottomNavigation bar = main.findViewById(R.id.bottom_navigation);
        for (android.widget.LinearLayout row : AppHost.views(bar, android.widget.LinearLayout.class))
            if (row.getChildCount() == bar.getItemsCount()) return row.getChildAt(position);
        // Reached when no LinearLayout inside the bar has exactly getItemsCount children.
        throw new AssertionError("no bar items");
    }

    /** A tap on the bar's item (a disabled item takes no taps); the screen then shown. */
    private static Class<?> select(MainActivity main, int position) {
        android.view.View item = barItem(main, position);
        // A disabled item is not clicked, so the previous tab stays in the container and its class
        // is returned; englishDisablesTheSecondItem relies on this to get ReportChoiceView back.
        if (item.isEnabled()) item.performClick();
        // Without running pending transactions here, shown could find the previous tab's fragment
        // still in the container and return its class.
        main.getSupportFragmentManager().executePendingTransactions();
        return shown(main).getClass();
    }

    @Test
    public void openingAProjectShowsEachTabsFirstScreen() {
        AppHost.signUpAndOpenProject();
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // hideChecklist false and showActivity true are stored after the first sign-up and read on
        // restart, which gives the bar five items: reports, checklist, gallery, file manager and
        // calendar at positions 0 to 4.
        FirebaseDatabase.getInstance().getReference("auth_permission/" + uid + "/hideChecklist").setValue(false);
        FirebaseDatabase.getInstance().getReference("auth_permission/" + uid + "/showActivity").setValue(true);
        MyProjectsActivity projects = AppHost.restartSignedIn().get();
        MainActivity main = AppHost.openProject(projects, AppHost.PROJECT).get();

        assertEquals(5, ((AHBottomNavigation) main.findViewById(R.id.bottom_navigation)).getItemsCount());
        // Position 0's screen is shown on opening, before any tap.
        assertEquals(ReportChoiceView.class, shown(main).getClass());
        assertEquals(ChecklistTemplateView.class, select(main, 1));
        assertEquals(GalleryView.class, select(main, 2));
        assertEquals(FileManagerView.class, select(main, 3));
        assertEquals(CalendarView.class, select(main, 4));
        // Coming back to position 0 last checks that the first tab can be selected again after the
        // other four.
        assertEquals(ReportChoiceView.class, select(main, 0));
    }

    @Test
    public void withoutChecklistAndActivityTheBarShiftsToGalleryAndDocuments() {
        MainActivity main = AppHost.signUpAndOpenProject().get();
        // With neither permission written the bar has three items, so gallery moves from position
        // 2 to 1 and the file manager from 3 to 2.
        assertEquals(3, ((AHBottomNavigation) main.findViewById(R.id.bottom_navigation)).getItemsCount());
        assertEquals(GalleryView.class, select(main, 1));
        assertEquals(FileManagerView.class, select(main, 2));
    }

    @Test
    @Config(qualifiers = "en")
    public void englishDisablesTheSecondItem() {
        MainActivity main = AppHost.signUpAndOpenProject().get();
        // Under the en qualifier position 1 is disabled while 2 stays enabled; select then skips
        // the tap on 1, so the reports screen is still shown.
        assertTrue(!barItem(main, 1).isEnabled() && barItem(main, 2).isEnabled());
        assertEquals(ReportChoiceView.class, select(main, 1));
    }

    @Test
    public void sharedProjectWithoutGalleryRightsDisablesTheGallery() {
        AppHost.signUpAndOpenProject();
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // The project node lives under the owner's uid and the selected project's id, the same
        // path the rights below are written to.
        String path = "projects/" + uid + "/" + obronix.me.beta.data.source.DataRepository.getInstance().getSelectedProject().getId();
        FirebaseDatabase.getInstance().getReference(path + "/typeOfSharing").setValue("shared");
        java.util.Map<String, Object> rights = new java.util.HashMap<>();
        rights.put("gallery", false);
        rights.put("tasks", true);
        rights.put("folders", true);
        FirebaseDatabase.getInstance().getReference(path + "/projectAuth").setValue(rights);
        MainActivity main = AppHost.openProject(AppHost.restartSignedIn().get(), AppHost.PROJECT).get();
        // tasks true is read back from projectAuth after the restart, while gallery false leaves
        // item 1 disabled and item 2 still opens the file manager.
        assertTrue(obronix.me.beta.data.source.DataRepository.getInstance().getSelectedProject().getProjectAuth().isTasks());
        assertTrue(!barItem(main, 1).isEnabled());
        assertEquals(FileManagerView.class, select(main, 2));
    }

    @Test
    public void phoneHomeIconGoesBackToProjectListAndBackAsksToExit() {
        MainActivity main = AppHost.signUpAndOpenProject().get();
        // Back on this screen shows an exit dialog instead of finishing; cancel closes it and the
        // activity keeps running.
        main.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        exit.findViewById(R.id.exit_cancel).performClick();
        assertTrue(!exit.isShowing() && !main.isFinishing());

        // The home icon starts the project list and finishes this screen; the list's texts are
        // then polled until the project's name appears.
        main.findViewById(R.id.home_icon).performClick();
        MyProjectsActivity projects = AppHost.follow(main, MyProjectsActivity.class).get();
        assertTrue(main.isFinishing());
        AppHost.waitFor("the project in the list", () -> AppHost.texts(projects.getWindow().getDecorView()).contains(AppHost.PROJECT));
    }

    @Test
    public void bannedDeviceGetsTheTermsDialogThatCannotBeDismissed() {
        // The device id is set before sign-up because the terms dialog is expected while the
        // project opens, and isCancelable must report false for it.
        android.provider.Settings.Secure.putString(androidx.test.core.app.ApplicationProvider.getApplicationContext().getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID, "95816b05e94decd5");
        AppHost.signUpAndOpenProject();
        Dialog terms = ShadowDialog.getLatestDialog();
        assertTrue(AppHost.texts(terms.getWindow().getDecorView()).contains("termini e condizioni"));
        assertTrue(!Shadows.shadowOf(terms).isCancelable());
    }

    /**
     * Tablet landscape qualifiers with an Italian locale show the side panel;
     * getNextStartedActivity removes each started intent as it is read, so the two taps are
     * checked in order.
     */
    @Test
    @Config(qualifiers = "it-sw800dp-w1280dp-h800dp-land")
    public void tabletPanelOpensLetterheadProjectsAndLogsOut() {
        MainActivity main = AppHost.signUpAndOpenProject().get();
        main.findViewById(R.id.letterhead_relative).performClick();
        assertEquals(LetterHeadActivity.class.getName(), Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.goProjectActivity).performClick();
        assertEquals(MyProjectsActivity.class.getName(), Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Logout is tried on a freshly reopened main screen; it must lead to LoginActivity and
        // leave no signed-in Firebase user.
        MainActivity again = AppHost.openProject(AppHost.restartSignedIn().get(), AppHost.PROJECT).get();
        again.findViewById(R.id.relativeLogout).performClick();
        AppHost.follow(again, LoginActivity.class);
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }
}

/*
 * Robolectric tests of the intro popup that appears when a signed-up user's app restarts onto the
 * project list. Each test signs up and restarts, then reads the popup through pager(), which takes
 * the newest dialog, and page(), which builds one page from the pager's adapter. The first test
 * finds the licence page by its subtitle text and checks its read-more and close controls. The
 * second sets the default locale to Italy and expects a third, contact page whose two controls
 * start a message link and a dialer.
 */
package obronix.me.beta.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.test.core.app.ApplicationProvider;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Locale;

import obronix.me.beta.AppHost;
import obronix.me.beta.R;
import obronix.me.beta.projects.MyProjectsActivity;

@RunWith(RobolectricTestRunner.class)
public class IntroPopupTest {
    /**
     * Read each time JUnit builds the instance for a test, so it holds the locale from before that
     * test changes it. tearDown puts it back because Locale.setDefault is JVM-wide and would carry
     * Italian into later tests.
     */
    private final Locale locale = Locale.getDefault();

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
    }

    @After
    public void tearDown() {
        Locale.setDefault(locale);
    }

    /** The intro popup the project list shows to a user without a plan, and its pager's pages. */
    static ViewPager pager() {
        // This is Robolectric's most recent dialog, so it only finds the popup if called right
        // after the restart and before any other dialog is shown. If no dialog was shown at all,
        // this throws rather than failing the assertion.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog.findViewById(R.id.pager);
    }

    /** Instantiates every page of the pager, as swiping does, and returns the one with the given page layout id. */
    static View page(ViewPager pager, int position) {
        // Only the page at the given position is built, with the pager itself as container. The
        // position must lie between 0 and getCount() - 1, and the cast expects an adapter whose
        // pages are views.
        PagerAdapter adapter = pager.getAdapter();
        Object page = adapter.instantiateItem(pager, position);
        assertNotNull("page " + position, page);
        return (View) page;
    }

    @Test
    public void projectListShowsLicenceAndDashboardPages() {
        AppHost.signUpAndOpenProject();
        MyProjectsActivity projects = AppHost.restartSignedIn().get();
        ViewPager pager = pager();
        assertEquals(2, pager.getAdapter().getCount());
        // The licence page is found by its subtitle text rather than its index, so the test holds
        // whatever order the two pages have. Pages without a subtitle are skipped, and if both
        // matched, the second would win.
        View licence = null;
        for (int i = 0; i < 2; i++) {
            View page = page(pager, i);
            if (page.findViewById(R.id.subtitle) != null
                    && projects.getText(R.string.intro_popup_lic_1).toString().equals(((android.widget.TextView) page.findViewById(R.id.subtitle)).getText().toString()))
                licence = page;
        }
        assertNotNull(licence);

        // subtitle4 is the read-more control: it must start a VIEW intent on the
        // freepopup_preventive_url string.
        licence.findViewById(R.id.subtitle4).performClick();
        Intent readMore = AppHost.nextStarted(projects);
        assertEquals(Intent.ACTION_VIEW, readMore.getAction());
        assertEquals(projects.getString(R.string.freepopup_preventive_url), readMore.getDataString());

        // Taken before the close click so that the same dialog can be checked as dismissed
        // afterwards.
        Dialog dialog = ShadowDialog.getLatestDialog();
        licence.findViewById(R.id.generate_relative).performClick();
        assertFalse(dialog.isShowing());
        // The close tag is sent asynchronously, so the test polls the outbox instead of checking
        // at once.
        AppHost.waitFor("close tag sent", () -> AppHost.outbox().contains("Popup Licence Close"));
    }

    @Test
    public void italianUsersAlsoGetTheContactPage() {
        AppHost.signUpAndOpenProject();
        // An Italian phone whose user has been through the tutorial starts on the project list.
        Locale.setDefault(Locale.ITALY);
        // Both the locale and the preference must be in place before the restart, since the popup
        // is built then. commit() writes synchronously, whereas apply() could still be pending
        // when the restarted activity reads the preference.
        PreferenceManager.getDefaultSharedPreferences(ApplicationProvider.getApplicationContext()).edit()
                .putBoolean("ended_tutorial_mandatory", true).commit();
        ActivityController<MyProjectsActivity> projects = AppHost.restartSignedIn();

        ViewPager pager = pager();
        // The Italian locale adds one page to the two of the first test, and the contact page is
        // the last one, at index 2.
        assertEquals(3, pager.getAdapter().getCount());
        View contact = page(pager, 2);
        assertEquals(projects.get().getText(R.string.intro_popup_ch_1).toString(),
                ((android.widget.TextView) contact.findViewById(R.id.subtitle)).getText().toString());
        // On this page subtitle4 is expected to start an intent whose data string is
        // contact_us_wa_message, and generate_relative a DIAL intent.
        contact.findViewById(R.id.subtitle4).performClick();
        assertEquals(projects.get().getString(R.string.contact_us_wa_message), AppHost.nextStarted(projects.get()).getDataString());
        contact.findViewById(R.id.generate_relative).performClick();
        assertEquals(Intent.ACTION_DIAL, AppHost.nextStarted(projects.get()).getAction());
    }
}

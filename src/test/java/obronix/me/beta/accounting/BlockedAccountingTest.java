/*
 * Robolectric test of the screen shown when accounting is disabled in the account's permissions.
 * After turning the permission off through DataRepository, it selects the attendance entry in the
 * report grid and checks that the blocked fragment appears instead of the records list. It then
 * answers the call-me question twice. Refusing stores nothing, while accepting stores one request
 * under the day and user id and shows a toast.
 */
package obronix.me.beta.accounting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import obronix.me.beta.AppHost;
import obronix.me.beta.R;
import obronix.me.beta.accounting.BlockedAccountingScreen.BlockedAccountingView;
import obronix.me.beta.data.source.DataRepository;
import obronix.me.beta.mainActivity.MainActivity;

/** Accounting not enabled for the account: the attendance choice shows the blocked screen and stores a "call me" request. */
@RunWith(RobolectricTestRunner.class)
public class BlockedAccountingTest {

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
    }

    @Test
    public void blockedScreenStoresCallMeRequest() {
        MainActivity main = AppHost.signUpAndOpenProject().get();
        // Permission switched off before the grid is used, so opening accounting lands on the
        // blocked screen.
        DataRepository.getInstance().getAuthPermission().setAccounting(false);

        // English phone: the report grid offers the attendance, which opens accounting for an account without attendances
        GridView grid = main.getSupportFragmentManager().findFragmentByTag("ReportChoiceView") != null
                ? main.getSupportFragmentManager().findFragmentByTag("ReportChoiceView").getView().findViewById(R.id.gridview)
                : main.findViewById(R.id.gridview);
        // Every grid item whose texts include this title gets clicked.
        String attendance = main.getString(R.string.attendance_title);
        for (int i = 0; i < grid.getAdapter().getCount(); i++)
            if (AppHost.texts(grid.getAdapter().getView(i, null, grid)).contains(attendance)) grid.performItemClick(null, i, i);
        ShadowLooper.idleMainLooper();
        BlockedAccountingView blocked = Ui.waitFragment(main, BlockedAccountingView.class);
        assertNull(Ui.fragment(main, AccountingListSmartphone.class));
        assertTrue(AppHost.texts(blocked.getView()).contains(main.getString(R.string.acc_blocked_2)));

        String uid = DataRepository.getInstance().getUser().getId();
        // Day key in the form dd_MM_yyyy: 3 March 2026 becomes 03_03_2026, the segment used in the
        // accounting_requests path.
        String day = new SimpleDateFormat("dd_MM_yyyy").format(new Date());

        // "No" closes the question and stores nothing
        blocked.getView().findViewById(R.id.request_info).performClick();
        ShadowLooper.idleMainLooper();
        Ui.click(Ui.dialogView(), main.getString(android.R.string.no));
        // After "No" the request path still reads null.
        assertNull(AppHost.read("accounting_requests/" + day + "/" + uid));

        // "call me" stores the request with the user's name
        blocked.getView().findViewById(R.id.request_info).performClick();
        ShadowLooper.idleMainLooper();
        Ui.click(Ui.dialogView(), main.getString(R.string.accounting_request_call_me));
        AppHost.waitFor("the request", () -> AppHost.read("accounting_requests/" + day + "/" + uid) != null);
        Map<?, ?> requests = (Map<?, ?>) AppHost.read("accounting_requests/" + day + "/" + uid);
        // Exactly one entry under the day and user, whose text must contain the signed-up user's
        // name and surname.
        assertEquals(1, requests.size());
        assertTrue(requests.values().iterator().next().toString().contains(AppHost.NAME + " " + AppHost.SURNAME));
        assertEquals(main.getString(R.string.acc_check_email), ShadowToast.getTextOfLatestToast());
    }
}

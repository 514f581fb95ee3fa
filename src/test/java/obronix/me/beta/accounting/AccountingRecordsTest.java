package obronix.me.beta.accounting;

import android.view.View;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.Locale;

import obronix.me.beta.AppHost;
import obronix.me.beta.R;
import obronix.me.beta.mainActivity.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class AccountingRecordsTest {
    private final Locale locale = Locale.getDefault();

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
    }

    @After
    public void tearDown() {
        Locale.setDefault(locale);
    }

    /** The report tab in Italian, then the grid's "Contabilità" item, as a user taps them. */
    static AccountingView openAccounting(MainActivity main, String item) {
        Locale.setDefault(Locale.ITALY);
        ((AHBottomNavigation) main.findViewById(R.id.bottom_navigation)).setCurrentItem(0);
        ShadowLooper.idleMainLooper();
        Fragment choice = main.getSupportFragmentManager().findFragmentByTag("ReportChoiceView");
        GridView grid = choice.getView().findViewById(R.id.gridview);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View cell = grid.getAdapter().getView(i, null, grid);
            if (AppHost.texts(cell).contains(item)) {
                grid.performItemClick(cell, i, i);
                break;
            }
        }
        ShadowLooper.idleMainLooper();
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof AccountingView) return (AccountingView) f;
        throw new AssertionError("no AccountingView");
    }

    @Test
    public void explore() {
        MainActivity main = AppHost.signUpAndOpenProject().get();
        AccountingView view = openAccounting(main, main.getString(R.string.report_choice_accounting_module));
        AppHost.waitFor("form", () -> {
            for (Fragment f : view.getChildFragmentManager().getFragments()) System.out.println("child " + f);
            for (Fragment f : main.getSupportFragmentManager().getFragments()) System.out.println("top " + f);
            return false;
        });
    }
}

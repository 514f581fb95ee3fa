package obronix.me.beta.reports.journal_dm;

import android.view.View;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import obronix.me.beta.AppHost;
import obronix.me.beta.R;
import obronix.me.beta.mainActivity.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class ProbeA1Test {
    @Before
    public void setUp() throws Exception {
        AppHost.reset();
    }

    @Test
    public void probe() {
        MainActivity main = AppHost.signUpAndOpenProject().get();
        ((AHBottomNavigation) main.findViewById(R.id.bottom_navigation)).setCurrentItem(0);
        ShadowLooper.idleMainLooper();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) System.out.println("PROBE top " + f);
        Fragment choice = main.getSupportFragmentManager().findFragmentByTag("ReportChoiceView");
        GridView grid = choice.getView().findViewById(R.id.gridview);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View cell = grid.getAdapter().getView(i, null, grid);
            System.out.println("PROBE tile " + i + ": " + AppHost.texts(cell).replace('\n', '|'));
        }
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View cell = grid.getAdapter().getView(i, null, grid);
            if (AppHost.texts(cell).contains(main.getString(R.string.journal_folder_title))) {
                grid.performItemClick(cell, i, i);
                break;
            }
        }
        AppHost.waitFor("x", () -> { ShadowLooper.idleMainLooper(); return true; });
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            System.out.println("PROBE top " + f);
            if (f.getView() != null) System.out.println("PROBE texts " + AppHost.texts(f.getView()).replace('\n', '|'));
        }
    }
}

package obronix.me.beta.reports;

import android.app.Dialog;
import android.view.View;
import android.widget.GridView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import obronix.me.beta.AppHost;
import obronix.me.beta.R;
import obronix.me.beta.reports.reportChoice.ReportChoiceView;

/** Steps of the journal DM, report choice and share tests: the report tab, its tiles, the screen shown. */
public final class ReportsHost {
    private ReportsHost() {}

    /** Taps the bottom bar's report tab and returns the module grid. */
    public static GridView openReportTab(FragmentActivity main) {
        ((AHBottomNavigation) main.findViewById(R.id.bottom_navigation)).setCurrentItem(0);
        ShadowLooper.idleMainLooper();
        return shown(main, ReportChoiceView.class).getView().findViewById(R.id.gridview);
    }

    /** The cell of the grid whose label is label (null if none). */
    public static View tile(GridView grid, String label) {
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View cell = grid.getAdapter().getView(i, null, grid);
            if (AppHost.texts(cell).startsWith(label + "\n")) return cell;
        }
        return null;
    }

    public static void tapTile(GridView grid, String label) {
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View cell = grid.getAdapter().getView(i, null, grid);
            if (AppHost.texts(cell).startsWith(label + "\n")) {
                grid.performItemClick(cell, i, i);
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no tile " + label);
    }

    /** The fragment of class cls the activity shows, waiting for it. */
    public static <T extends Fragment> T shown(FragmentActivity activity, Class<T> cls) {
        Object[] found = new Object[1];
        AppHost.waitFor(cls.getSimpleName(), () -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments())
                if (cls.isInstance(f) && f.isResumed()) found[0] = f;
            return found[0] != null;
        });
        return cls.cast(found[0]);
    }

    /** The dialog shown last, waiting until it shows a view with id. */
    public static Dialog dialogWith(int id) {
        Dialog[] d = new Dialog[1];
        AppHost.waitFor("a dialog with " + id, () -> (d[0] = ShadowDialog.getLatestDialog()) != null
                && d[0].isShowing() && d[0].findViewById(id) != null);
        return d[0];
    }

    /** The permission screen Dexter opens: the user allows; its transparent activity reports it. */
    public static void allowCamera() {
        android.app.Application app = androidx.test.core.app.ApplicationProvider.getApplicationContext();
        org.robolectric.Shadows.shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA);
        ShadowLooper.idleMainLooper();
        android.content.Intent next = org.robolectric.Shadows.shadowOf(app).peekNextStartedActivity();
        if (next != null && next.getComponent().getClassName().endsWith("DexterActivity")) {
            org.robolectric.Shadows.shadowOf(app).getNextStartedActivity();
            org.robolectric.Robolectric.buildActivity(com.karumi.dexter.DexterActivity.class, next).setup();
        }
        ShadowLooper.idleMainLooper();
    }
}

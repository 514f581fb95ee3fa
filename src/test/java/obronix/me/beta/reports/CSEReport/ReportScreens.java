package obronix.me.beta.reports.CSEReport;

import android.view.View;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import org.robolectric.shadows.ShadowLooper;

import obronix.me.beta.AppHost;
import obronix.me.beta.R;
import obronix.me.beta.mainActivity.MainActivity;

/** What the CSE and diary report tests add to inspectionReport.Steps: the grid and the file-manager entries. */
public final class ReportScreens {
    private ReportScreens() {}

    /** The report tab, then the grid item with the label, as a user taps them. */
    public static void openFromGrid(MainActivity main, String label) {
        ((AHBottomNavigation) main.findViewById(R.id.bottom_navigation)).setCurrentItem(0);
        ShadowLooper.idleMainLooper();
        Fragment choice = main.getSupportFragmentManager().findFragmentByTag("ReportChoiceView");
        GridView grid = choice.getView().findViewById(R.id.gridview);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View cell = grid.getAdapter().getView(i, null, grid);
            if (AppHost.texts(cell).contains(label)) {
                grid.performItemClick(cell, i, i);
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no grid item " + label);
    }

    /** The file-manager entries (Firestore collection the upload endpoint fills), as text. */
    public static String fileManagerItems() {
        StringBuilder sb = new StringBuilder();
        boolean[] done = new boolean[1];
        FirebaseFirestore.getInstance().collection("fileManager").get().addOnCompleteListener(task -> {
            if (task.isSuccessful())
                for (DocumentSnapshot d : task.getResult().getDocuments()) sb.append(d.getData()).append('\n');
            done[0] = true;
        });
        AppHost.waitFor("file manager read", () -> done[0]);
        return sb.toString();
    }
}

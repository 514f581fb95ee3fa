package obronix.me.beta.projects;

import android.app.Activity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.test.core.app.ApplicationProvider;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.LinkedHashMap;
import java.util.Map;

import obronix.me.beta.AppHost;
import obronix.me.beta.R;

/** Steps shared by area 6's tests: the bottom bar, popup menus, list rows, the Firestore stand-in. */
public final class Screens {
    private Screens() {}

    /** Taps the bottom-bar tab whose title is the string titleId. */
    public static void tab(Activity main, int titleId) {
        AHBottomNavigation bar = main.findViewById(R.id.bottom_navigation);
        for (int i = 0; i < bar.getItemsCount(); i++)
            if (bar.getItem(i).getTitle(main).equals(main.getString(titleId))) {
                bar.setCurrentItem(i);
                ShadowLooper.idleMainLooper();
                return;
            }
        throw new AssertionError("no tab " + main.getString(titleId));
    }

    /** Picks the entry titled title of the popup menu shown last. */
    public static void popupItem(String title) {
        android.app.Application app = ApplicationProvider.getApplicationContext();
        AppHost.waitFor("popup menu", () -> Shadows.shadowOf(app).getLatestPopupWindow() != null);
        PopupWindow popup = Shadows.shadowOf(app).getLatestPopupWindow();
        ListView items = (ListView) popup.getContentView();
        ListAdapter a = items.getAdapter();
        for (int i = 0; i < a.getCount(); i++)
            if (String.valueOf(a.getItem(i)).equals(title)) {
                items.performItemClick(a.getView(i, null, items), i, a.getItemId(i));
                popup.dismiss();
                ShadowLooper.idleMainLooper();
                return;
            }
        throw new AssertionError("no menu item " + title);
    }

    /** The row view of the list at position, laid out as the list would. */
    public static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** Taps the row at position of the list. */
    public static void clickRow(ListView list, int position) {
        list.performItemClick(row(list, position), position, list.getAdapter().getItemId(position));
        ShadowLooper.idleMainLooper();
    }

    /** The documents of the Firestore collection, by id. */
    public static Map<String, Map<String, Object>> firestore(String collection) {
        Task<QuerySnapshot> task = FirebaseFirestore.getInstance().collection(collection).get();
        AppHost.waitFor("read of " + collection, task::isComplete);
        Map<String, Map<String, Object>> out = new LinkedHashMap<>();
        for (DocumentSnapshot d : task.getResult().getDocuments()) out.put(d.getId(), d.getData());
        return out;
    }
}

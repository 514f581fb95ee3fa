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

/** Steps shared by the projects, documents, file manager and certificates tests: the bottom bar, popup menus, list rows, the Firestore stand-in. */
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

    /** The fragment of class cls the activity shows, once it is resumed. */
    public static <T extends androidx.fragment.app.Fragment> T shown(androidx.fragment.app.FragmentActivity activity, Class<T> cls) {
        Object[] found = new Object[1];
        AppHost.waitFor(cls.getSimpleName(), () -> {
            for (androidx.fragment.app.Fragment f : activity.getSupportFragmentManager().getFragments())
                if (cls.isInstance(f) && f.isResumed()) found[0] = f;
            return found[0] != null;
        });
        return cls.cast(found[0]);
    }

    /** Opens the report tab and taps the module tile whose label is label. */
    public static void reportTile(androidx.fragment.app.FragmentActivity main, String label) {
        ((AHBottomNavigation) main.findViewById(R.id.bottom_navigation)).setCurrentItem(0);
        ShadowLooper.idleMainLooper();
        android.widget.GridView grid = shown(main, obronix.me.beta.reports.reportChoice.ReportChoiceView.class).getView().findViewById(R.id.gridview);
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

    /** Taps the view under root whose text is text (e.g. a dialog button). */
    public static void clickText(View root, String text) {
        if (root instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) root).getText())
                && root.getVisibility() == View.VISIBLE) {
            root.performClick();
            ShadowLooper.idleMainLooper();
            return;
        }
        if (root instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                View child = ((android.view.ViewGroup) root).getChildAt(i);
                if (AppHost.texts(child).contains(text)) {
                    clickText(child, text);
                    return;
                }
            }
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

    /** The app's FileProvider, as the host creates it from the manifest (with its uri grants and paths). */
    public static void installFileProvider(Activity activity) throws Exception {
        android.content.pm.ProviderInfo info = activity.getPackageManager().getProviderInfo(
                new android.content.ComponentName(activity, obronix.me.beta.utils.GenericFileProvider.class),
                android.content.pm.PackageManager.GET_META_DATA);
        info.grantUriPermissions = true;
        org.robolectric.Robolectric.buildContentProvider(obronix.me.beta.utils.GenericFileProvider.class).create(info);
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

package obronix.me.beta.accounting;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Locale;

import obronix.me.beta.AppHost;
import obronix.me.beta.R;
import obronix.me.beta.data.source.DataRepository;
import obronix.me.beta.mainActivity.MainActivity;

/** What the accounting, gallery and camera tests do on screens: taps by text, dialogs, fragments, and reads of the back end. */
public final class Ui {
    private Ui() {}

    /** The first fragment of the class, searched in the activity and all child managers. */
    public static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> cls) {
        T[] found = find(activity.getSupportFragmentManager(), cls);
        return found == null ? null : found[0];
    }

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T[] find(FragmentManager fm, Class<T> cls) {
        for (Fragment f : fm.getFragments()) {
            if (cls.isInstance(f)) {
                T[] a = (T[]) java.lang.reflect.Array.newInstance(cls, 1);
                a[0] = (T) f;
                return a;
            }
            T[] child = f.isAdded() ? find(f.getChildFragmentManager(), cls) : null;
            if (child != null) return child;
        }
        return null;
    }

    public static <T extends Fragment> T waitFragment(FragmentActivity activity, Class<T> cls) {
        AppHost.waitFor(cls.getSimpleName(), () -> fragment(activity, cls) != null && fragment(activity, cls).getView() != null);
        return fragment(activity, cls);
    }

    /** The visible view under root whose text is exactly text. */
    public static View byText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = byText(((ViewGroup) root).getChildAt(i), text);
                if (v != null) return v;
            }
        return null;
    }

    public static void click(View root, String text) {
        View v = byText(root, text);
        if (v == null) throw new AssertionError("No view with text '" + text + "' in:\n" + AppHost.texts(root));
        v.performClick();
        ShadowLooper.idleMainLooper();
    }

    public static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d == null || !d.isShowing()) throw new AssertionError("no dialog showing");
        return d;
    }

    public static View dialogView() {
        return dialog().getWindow().getDecorView();
    }

    /** The menu of a record section's only item, then the action picked in it. */
    public static void onlyItemAction(ListView list, int action) {
        AppHost.waitFor("the item on the record", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        list.getAdapter().getView(0, null, list).findViewById(R.id.relative_delete).performClick();
        ShadowLooper.idleMainLooper();
        dialogView().findViewById(action).performClick();
        ShadowLooper.idleMainLooper();
    }

    public static String projectId() {
        return DataRepository.getInstance().getSelectedProject().getId();
    }

    public static String dynamicUserId() {
        return DataRepository.getInstance().getDynamicUserID();
    }

    /** The report tab with the app in Italian (where the grid offers the accounting module), then the grid item. */
    public static AccountingView openFromReportChoice(MainActivity main, String item) {
        Locale.setDefault(Locale.ITALY);
        ((AHBottomNavigation) main.findViewById(R.id.bottom_navigation)).setCurrentItem(0);
        ShadowLooper.idleMainLooper();
        Fragment choice = main.getSupportFragmentManager().findFragmentByTag("ReportChoiceView");
        GridView grid = choice.getView().findViewById(R.id.gridview);
        boolean clicked = false;
        for (int i = 0; i < grid.getAdapter().getCount() && !clicked; i++) {
            View cell = grid.getAdapter().getView(i, null, grid);
            if (AppHost.texts(cell).contains(item)) {
                grid.performItemClick(cell, i, i);
                clicked = true;
            }
        }
        if (!clicked) throw new AssertionError("no grid item " + item);
        ShadowLooper.idleMainLooper();
        return waitFragment(main, AccountingView.class);
    }

    /** Lays the activity's window out tall, so lists and grids create their rows. */
    public static void layout(android.app.Activity activity) {
        layout(activity.getWindow().getDecorView());
    }

    public static void layout(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 6000);
    }

    /** All views under root with the id, in layout order. */
    public static java.util.List<View> all(View root, int id) {
        java.util.List<View> out = new java.util.ArrayList<>();
        if (root.getId() == id) out.add(root);
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) out.addAll(all(((ViewGroup) root).getChildAt(i), id));
        return out;
    }

    /** A file stored in the Storage stand-in, as an upload by the app; returns its download URL. */
    public static String storedImage(String path, int color) {
        String[] url = new String[1];
        com.google.firebase.storage.StorageReference ref = com.google.firebase.storage.FirebaseStorage.getInstance().getReference().child(path);
        ref.putBytes(obronix.me.beta.camera.CameraFeed.jpeg(color))
                .continueWithTask(t -> ref.getDownloadUrl())
                .addOnSuccessListener(u -> url[0] = u.toString());
        AppHost.waitFor("upload of " + path, () -> url[0] != null);
        return url[0];
    }
}

/*
 * Seeds two photo records straight into the database under the signed-in user's project and walks
 * one scenario through the Gallery tab: the day headers, the empty-selection share warning,
 * selecting and deleting one day's photo, sharing the remaining one, editing it and saving a copy,
 * and a removal made outside the app. Each step waits on either the records under base() or the
 * views found by cells and shows, which lay the window out before searching it.
 */
package obronix.me.beta.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import obronix.me.beta.AppHost;
import obronix.me.beta.R;
import obronix.me.beta.accounting.Ui;
import obronix.me.beta.camera.edit.EditActivity;
import obronix.me.beta.mainActivity.MainActivity;

/** The Gallery tab: photos by day, select and delete, the empty-selection share, view and edit a photo. */
@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
    /**
     * The two values are exactly seven days apart (604,800,000 ms), both at noon UTC, so a device
     * zone within twelve hours of UTC keeps each on the day the headers are checked against.
     */
    private static final long JAN_1 = 1767268800000L, JAN_8 = 1767873600000L; // noon UTC

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
    }

    /**
     * Parent of the opened project's photo records; a read of it gives a map keyed by photo key,
     * whose size the test counts.
     */
    private static String base() {
        return "gallery/" + Ui.dynamicUserId() + "/" + Ui.projectId();
    }

    /**
     * Writes one photo record as another client would; idling the main looper lets the app's
     * listeners receive it before the test looks at the screen.
     */
    private static void photoOf(String key, long when, int color) {
        Map<String, Object> photo = new HashMap<>();
        photo.put("url", Ui.storedImage(Ui.projectId() + "/" + key, color));
        photo.put("unixTimestamp", when);
        photo.put("userName", AppHost.NAME);
        photo.put("userSurname", AppHost.SURNAME);
        FirebaseDatabase.getInstance().getReference(base() + "/" + key).setValue(photo);
        ShadowLooper.idleMainLooper();
    }

    private static boolean shows(MainActivity main, String text) {
        Ui.layout(main);
        return AppHost.texts(main.getWindow().getDecorView()).contains(text);
    }

    /**
     * Every view with the relativeParent id in the window; the test counts each as one photo cell,
     * so after the two seeds it expects two.
     */
    private static List<View> cells(MainActivity main) {
        Ui.layout(main);
        return Ui.all(main.getWindow().getDecorView(), R.id.relativeParent);
    }

    @Test
    public void photosByDaySelectDeleteViewAndEdit() {
        MainActivity main = AppHost.signUpAndOpenProject().get();
        // Set on the in-memory permission only, with no database write, before the share button is
        // used.
        obronix.me.beta.data.source.DataRepository.getInstance().getAuthPermission().setWhatsapp_share(true);
        photoOf("p1", JAN_1, android.graphics.Color.RED);
        photoOf("p2", JAN_8, android.graphics.Color.BLUE);

        ((AHBottomNavigation) main.findViewById(R.id.bottom_navigation)).setCurrentItem(1);
        ShadowLooper.idleMainLooper();
        GalleryView gallery = Ui.waitFragment(main, GalleryView.class);
        View root = gallery.getView();
        AppHost.waitFor("two days", () -> shows(main, "1 January 2026") && shows(main, "8 January 2026"));
        assertEquals(2, cells(main).size());

        // selection mode; sharing with nothing selected only warns
        root.findViewById(R.id.goToSelectionMode).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, root.findViewById(R.id.bottom_relative).getVisibility());
        root.findViewById(R.id.share).performClick();
        assertEquals(main.getString(R.string.whatsapp_share_error), ShadowToast.getTextOfLatestToast());

        // select the photo of 01/01 and delete it
        for (View cell : cells(main)) {
            // A cell's grandparent is taken as its day section; cells whose section lacks the
            // first day's header are skipped, so only that photo is selected, as the next
            // assertion checks.
            if (Ui.byText((View) cell.getParent().getParent(), "1 January 2026") == null) continue;
            cell.performClick();
        }
        assertEquals(1, obronix.me.beta.data.source.DataRepository.getInstance().getPhotosGallerySelected().size());
        root.findViewById(R.id.delete).performClick();
        ShadowLooper.idleMainLooper();
        Ui.dialogView().findViewById(R.id.delete_action).performClick();
        // Waits until one record is left in the database and the first day's header has left the
        // screen.
        AppHost.waitFor("deleted", () -> ((Map<?, ?>) AppHost.read(base())).size() == 1 && !shows(main, "1 January 2026"));
        assertTrue(((Map<?, ?>) AppHost.read(base())).containsKey("p2"));

        // share the photo left to WhatsApp: downloaded, put in the media store, sent with the share intent
        root.findViewById(R.id.goToSelectionMode).performClick();
        ShadowLooper.idleMainLooper();
        cells(main).get(0).performClick();
        root.findViewById(R.id.share).performClick();
        Intent[] chooser = new Intent[1];
        AppHost.waitFor("the share", () -> {
            // Each poll takes the next started activity and drops it unless it is a chooser.
            org.robolectric.shadows.ShadowActivity.IntentForResult r = Shadows.shadowOf(main).getNextStartedActivityForResult();
            if (r != null && Intent.ACTION_CHOOSER.equals(r.intent.getAction())) chooser[0] = r.intent;
            return chooser[0] != null;
        });
        // The chooser wraps the share intent itself, which must send multiple streams to the
        // messaging app's package with exactly one file attached.
        Intent send = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertTrue(send.getPackage().startsWith("com.whatsapp"));
        assertEquals(1, send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());

        // view the photo left, edit it and save: the new photo is uploaded and listed in the gallery
        while (Shadows.shadowOf(main).getNextStartedActivityForResult() != null) ;
        cells(main).get(0).performClick();
        ShadowLooper.idleMainLooper();
        Ui.dialogView().findViewById(R.id.modifyIcon).performClick();
        Intent[] edit = new Intent[1];
        AppHost.waitFor("the editor", () -> {
            org.robolectric.shadows.ShadowActivity.IntentForResult r = Shadows.shadowOf(main).getNextStartedActivityForResult();
            if (r != null) edit[0] = r.intent;
            return edit[0] != null;
        });
        assertEquals(EditActivity.class.getName(), edit[0].getComponent().getClassName());
        assertNotNull(obronix.me.beta.data.source.DataRepository.getInstance().getCurrentPhoto());
        assertEquals(64, obronix.me.beta.data.source.DataRepository.getInstance().getCurrentPhoto().getWidth());
        // The editor is launched by hand with the captured intent, and its result is handed back
        // to MainActivity with receiveResult, since Robolectric runs neither on its own.
        EditActivity editor = AppHost.launch(EditActivity.class, edit[0]).get();
        editor.findViewById(R.id.img_photo_rotate_right).performClick();
        editor.findViewById(R.id.fab_photo_done).performClick();
        AppHost.waitFor("the editor closed", editor::isFinishing);
        Shadows.shadowOf(main).receiveResult(edit[0], Activity.RESULT_OK, Shadows.shadowOf(editor).getResultIntent());
        AppHost.waitFor("the saved photo stored", () -> ((Map<?, ?>) AppHost.read(base())).size() == 2);
        Map<?, ?> saved = null;
        // The edited copy is found by elimination: it is the record whose key is not p2, a key the
        // test did not choose.
        for (Map.Entry<?, ?> e : ((Map<?, ?>) AppHost.read(base())).entrySet())
            if (!"p2".equals(e.getKey())) saved = (Map<?, ?>) e.getValue();
        assertTrue(String.valueOf(saved.get("url")).startsWith("http"));
        assertEquals(AppHost.NAME, saved.get("userName"));
        AppHost.waitFor("listed", () -> cells(main).size() == 2);

        // another device removes the photo of 08/01: it leaves the gallery
        FirebaseDatabase.getInstance().getReference(base() + "/p2").removeValue();
        // The removal reaches the screen only through the app's listener, so both the cell count
        // and the second day's header must change.
        AppHost.waitFor("removed", () -> cells(main).size() == 1 && !shows(main, "8 January 2026"));
    }
}

package obronix.me.beta.reports.inspectionReport;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.List;

import obronix.me.beta.AppHost;
import obronix.me.beta.R;
import obronix.me.beta.reports.reportChoice.ReportChoiceView;

/** Steps the report and attendance tests share: the report grid, screens, popups, rows, back-end reads and PDF text. */
public final class Steps {
    private Steps() {}

    /** The report tab, then the grid tile with the label, as a user taps them. */
    public static void openTile(FragmentActivity main, String label) {
        ((AHBottomNavigation) main.findViewById(R.id.bottom_navigation)).setCurrentItem(0);
        ShadowLooper.idleMainLooper();
        GridView grid = shown(main, ReportChoiceView.class).getView().findViewById(R.id.gridview);
        tapRow(grid, label);
    }

    /** Waits for a resumed fragment of the class anywhere in the activity. */
    public static <T extends Fragment> T shown(FragmentActivity activity, Class<T> cls) {
        Object[] found = new Object[1];
        AppHost.waitFor(cls.getSimpleName(), () -> (found[0] = find(activity.getSupportFragmentManager(), cls)) != null);
        return cls.cast(found[0]);
    }

    private static Fragment find(FragmentManager fm, Class<?> cls) {
        for (Fragment f : fm.getFragments()) {
            if (cls.isInstance(f) && f.isResumed() && f.getView() != null) return f;
            Fragment inner = find(f.getChildFragmentManager(), cls);
            if (inner != null) return inner;
        }
        return null;
    }

    /** The newest showing dialog that holds a view with the id. */
    public static Dialog dialogWith(int id) {
        Dialog[] found = new Dialog[1];
        AppHost.waitFor("a popup with " + id, () -> {
            List<Dialog> shown = ShadowDialog.getShownDialogs();
            for (int i = shown.size() - 1; i >= 0 && found[0] == null; i--)
                if (shown.get(i).isShowing() && shown.get(i).findViewById(id) != null) found[0] = shown.get(i);
            return found[0] != null;
        });
        return found[0];
    }

    public static void type(Dialog dialog, int id, String text) {
        ((TextView) dialog.findViewById(id)).setText(text);
    }

    /** The texts of every row the list's adapter holds. */
    public static String rows(AdapterView<?> list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            sb.append(AppHost.texts(list.getAdapter().getView(i, null, list))).append("|");
        return sb.toString();
    }

    /** Taps the row (or tile) whose texts contain text. */
    public static void tapRow(AdapterView<?> list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (AppHost.texts(row).contains(text)) {
                list.performItemClick(row, i, i);
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no row " + text + " in " + rows(list));
    }

    /** One read of the back-end node, as the app reads it. */
    public static DataSnapshot read(String path) {
        DataSnapshot[] snap = new DataSnapshot[1];
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                snap[0] = dataSnapshot;
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        AppHost.waitFor("read " + path, () -> snap[0] != null);
        return snap[0];
    }

    public static int count(DataSnapshot snap) {
        int n = 0;
        for (DataSnapshot ignored : snap.getChildren()) n++;
        return n;
    }

    /** Waits until the back-end node has count children and returns it. */
    public static DataSnapshot children(String path, int count) {
        DataSnapshot[] snap = new DataSnapshot[1];
        AppHost.waitFor(count + " children at " + path, () -> count(snap[0] = read(path)) == count);
        return snap[0];
    }

    /** Waits for the task (the stand-ins complete on the main looper) and returns its result. */
    public static <T> T await(com.google.android.gms.tasks.Task<T> task) {
        AppHost.waitFor("a back-end task", task::isComplete);
        if (!task.isSuccessful()) throw new AssertionError(task.getException());
        return task.getResult();
    }

    /**
     * Dexter's permission screen as the system runs it: the user allows (camera and storage), and the transparent activity
     * Dexter starts is created so it reports the grant.
     */
    public static void allowPermissions() {
        android.app.Application app = androidx.test.core.app.ApplicationProvider.getApplicationContext();
        org.robolectric.Shadows.shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA,
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowLooper.idleMainLooper();
        android.content.Intent next = org.robolectric.Shadows.shadowOf(app).peekNextStartedActivity();
        if (next != null && next.getComponent() != null && next.getComponent().getClassName().endsWith("DexterActivity")) {
            org.robolectric.Shadows.shadowOf(app).getNextStartedActivity();
            org.robolectric.Robolectric.buildActivity(com.karumi.dexter.DexterActivity.class, next).setup();
        }
        ShadowLooper.idleMainLooper();
    }

    /** The text of every page of the PDF file. */
    public static String pdfText(File pdf) throws Exception {
        PdfReader reader = new PdfReader(pdf.getAbsolutePath());
        try {
            PdfTextExtractor extractor = new PdfTextExtractor(reader);
            StringBuilder sb = new StringBuilder();
            for (int p = 1; p <= reader.getNumberOfPages(); p++) sb.append(extractor.getTextFromPage(p)).append('\n');
            return sb.toString();
        } finally {
            reader.close();
        }
    }

    /** The PDF files under dir (the Storage stand-in keeps one file per uploaded object). */
    public static List<File> pdfs(File dir, List<File> out) {
        File[] files = dir.listFiles();
        if (files != null)
            for (File f : files) {
                if (f.isDirectory()) pdfs(f, out);
                else if (f.getName().endsWith(".pdf")) out.add(f);
            }
        return out;
    }
}

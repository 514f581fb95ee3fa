package obronix.me.beta.reports.CSEReport;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.List;

import obronix.me.beta.AppHost;
import obronix.me.beta.R;
import obronix.me.beta.mainActivity.MainActivity;

/** What the report tests of area 2 share: finding screens, popups, rows, back-end nodes and PDF text. */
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

    /** Waits for a resumed fragment of the class anywhere in the activity. */
    public static <T extends Fragment> T fragment(MainActivity main, Class<T> cls) {
        Object[] found = new Object[1];
        AppHost.waitFor(cls.getSimpleName(), () -> (found[0] = find(main.getSupportFragmentManager(), cls)) != null);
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
            for (int i = shown.size() - 1; i >= 0; i--)
                if (shown.get(i).isShowing() && shown.get(i).findViewById(id) != null) {
                    found[0] = shown.get(i);
                    return true;
                }
            return false;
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

    /** Taps the row of the list whose texts contain text. */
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

    /** Waits until the back-end node has count children and returns it. */
    public static DataSnapshot children(String path, int count) {
        DataSnapshot[] snap = new DataSnapshot[1];
        AppHost.waitFor(count + " children at " + path, () -> count(snap[0] = read(path)) == count);
        return snap[0];
    }

    public static int count(DataSnapshot snap) {
        int n = 0;
        for (DataSnapshot ignored : snap.getChildren()) n++;
        return n;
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

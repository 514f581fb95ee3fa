package obronix.me.beta.fileManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.core.content.FileProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import obronix.me.beta.AppHost;
import obronix.me.beta.R;
import obronix.me.beta.mainActivity.MainActivity;
import obronix.me.beta.projects.Screens;

@RunWith(RobolectricTestRunner.class)
public class FileManagerTest {
    private MainActivity main;
    private FileManagerView view;

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
        main = AppHost.signUpAndOpenProject().get();
        Screens.installFileProvider(main);
        Screens.tab(main, R.string.bottom_doc);
        view = (FileManagerView) main.getSupportFragmentManager().findFragmentByTag("FileManagerView");
        AppHost.waitFor("empty root", () -> view.getView().findViewById(R.id.empty_layout).getVisibility() == View.VISIBLE);
    }

    private ListView list() {
        return view.getView().findViewById(R.id.documentList);
    }

    private String names() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list().getAdapter().getCount(); i++)
            sb.append(((android.widget.TextView) Screens.row(list(), i).findViewById(R.id.pdfName)).getText()).append(';');
        return sb.toString();
    }

    private void newFolder(String name) {
        view.getView().findViewById(R.id.add_file).performClick();
        Screens.popupItem("Nuova cartella");
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.noteEditText)).setText(name);
        dialog.findViewById(R.id.feedback_save).performClick();
    }

    private static Map<String, Object> item(String name) {
        for (Map<String, Object> d : Screens.firestore("fileManager").values())
            if (name.equals(d.get("name"))) return d;
        return null;
    }

    @Test
    public void foldersFilesRenameBinAndRestore() throws Exception {
        newFolder("");
        newFolder("Verbali");
        newFolder("Foto");
        AppHost.waitFor("two folders", () -> names().equals("Foto;Verbali;"));
        assertEquals(2, Screens.firestore("fileManager").size());
        assertEquals("folder", item("Verbali").get("type"));

        Screens.clickRow(list(), 1);
        AppHost.waitFor("inside Verbali", () -> "Verbali".equals(((android.widget.TextView) view.getView().findViewById(R.id.documents_title)).getText().toString()));
        File a = new File(main.getFilesDir(), "verbale.pdf"), b = new File(main.getFilesDir(), "nota.txt");
        try (FileOutputStream out = new FileOutputStream(a)) { out.write("%PDF-1.4 verbale".getBytes()); }
        try (FileOutputStream out = new FileOutputStream(b)) { out.write("nota di cantiere".getBytes()); }
        Intent picked = new Intent();
        picked.setClipData(new ClipData("files", new String[]{"*/*"}, new ClipData.Item(FileProvider.getUriForFile(main, main.getPackageName() + ".provider", a))));
        picked.getClipData().addItem(new ClipData.Item(FileProvider.getUriForFile(main, main.getPackageName() + ".provider", b)));
        view.onActivityResult(871, android.app.Activity.RESULT_OK, picked);
        AppHost.waitFor("two files in Verbali", () -> names().equals("nota.txt;verbale.pdf;"));
        String verbali = (String) item("Verbali").get("itemID");
        assertEquals(verbali, item("verbale.pdf").get("parentID"));
        assertTrue(String.valueOf(item("nota.txt").get("cloudURL")).contains("nota.txt"));

        Screens.row(list(), 0).findViewById(R.id.relative_option).performClick();
        Screens.popupItem("Rinomina");
        Dialog rename = ShadowDialog.getLatestDialog();
        assertEquals("nota", ((EditText) rename.findViewById(R.id.noteEditText)).getText().toString());
        ((EditText) rename.findViewById(R.id.noteEditText)).setText("appunti");
        rename.findViewById(R.id.feedback_save).performClick();
        AppHost.waitFor("renamed", () -> names().equals("appunti.txt;verbale.pdf;"));

        view.getView().findViewById(R.id.relative_option).performClick();
        AppHost.waitFor("back at the root", () -> names().equals("Foto;Verbali;"));
        Screens.row(list(), 0).findViewById(R.id.relative_option).performClick();
        Screens.popupItem("Elimina");
        AppHost.waitFor("Foto binned", () -> names().equals("Verbali;"));
        assertEquals(true, item("Foto").get("deleted"));

        view.getView().findViewById(R.id.linear_bin).performClick();
        AppHost.waitFor("bin lists it", () -> names().equals("Foto;"));
        Screens.row(list(), 0).findViewById(R.id.relative_option).performClick();
        Screens.popupItem("Ripristina");
        Dialog restore = ShadowDialog.getLatestDialog();
        ListView folders = restore.findViewById(R.id.documentList);
        AppHost.waitFor("folders to restore into", () -> folders.getAdapter() != null && folders.getAdapter().getCount() == 1);
        Screens.clickRow(folders, 0);
        AppHost.waitFor("inside Verbali", () -> restore.findViewById(R.id.parent_back).getVisibility() == View.VISIBLE);
        restore.findViewById(R.id.confirm).performClick();
        AppHost.waitFor("restored", () -> !restore.isShowing());
        assertEquals(false, item("Foto").get("deleted"));
        assertEquals(verbali, item("Foto").get("parentID"));
    }
}

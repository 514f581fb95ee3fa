/*
 * Exercises the documents tab of a freshly opened project. setUp opens the tab and waits for the
 * empty root. Each test then builds folders and files through the add menu, row option menus and
 * simulated picker results. Results are checked two ways: names() reads the list rows' pdfName
 * text, and item() finds a stored fileManager document by its name field. Move, restore and share
 * flows wait for their dialog or screen lists to load before confirming. The sharing tests seed
 * contacts under contacts/<uid> and drive ShareFMActivity.
 */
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
import obronix.me.beta.contacts.model.Contact;
import obronix.me.beta.fileManager.shareFile.ShareFMActivity;
import obronix.me.beta.firebase.Db;
import obronix.me.beta.mainActivity.MainActivity;
import obronix.me.beta.projects.Screens;

@RunWith(RobolectricTestRunner.class)
public class FileManagerTest {
    private MainActivity main;
    /**
     * The documents fragment is found by tag once in setUp and shared by every helper.
     */
    private FileManagerView view;

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
        main = AppHost.signUpAndOpenProject().get();
        // Installed before any pick, so pick() can build URIs under the package name plus
        // ".provider".
        Screens.installFileProvider(main);
        Screens.tab(main, R.string.bottom_doc);
        view = (FileManagerView) main.getSupportFragmentManager().findFragmentByTag("FileManagerView");
        // Each test starts from an empty root.
        AppHost.waitFor("empty root", () -> view.getView().findViewById(R.id.empty_layout).getVisibility() == View.VISIBLE);
    }

    private ListView list() {
        // Looked up again from the fragment's view on every call.
        return view.getView().findViewById(R.id.documentList);
    }

    private String names() {
        // Joins each row's shown name followed by ';'. For example, two folders give
        // "Foto;Verbali;", and an empty list gives "".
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

    /** The option menu of the list's row at position, then its item named so. */
    private void rowMenu(int position, String item) {
        Screens.row(list(), position).findViewById(R.id.relative_option).performClick();
        Screens.popupItem(item);
    }

    /** Opens the folder of the list's row at position and waits for its title. */
    private void openFolder(int position, String name) {
        Screens.clickRow(list(), position);
        AppHost.waitFor("inside " + name, () -> name.equals(((android.widget.TextView) view.getView().findViewById(R.id.documents_title)).getText().toString()));
    }

    /** The files handed back by the system's file picker. */
    private void pick(File... files) {
        Intent picked = new Intent();
        // Builds the multi-select form of a picker result. The first file creates the ClipData and
        // each later file is appended. With no files, the intent carries no clip data.
        for (File f : files) {
            ClipData.Item item = new ClipData.Item(FileProvider.getUriForFile(main, main.getPackageName() + ".provider", f));
            if (picked.getClipData() == null) picked.setClipData(new ClipData("files", new String[]{"*/*"}, item));
            else picked.getClipData().addItem(item);
        }
        // Delivered straight to the fragment with request code 871 and RESULT_OK.
        view.onActivityResult(871, android.app.Activity.RESULT_OK, picked);
    }

    /**
     * Returns the first stored document whose name field equals name, or null when none matches.
     */
    private static Map<String, Object> item(String name) {
        for (Map<String, Object> d : Screens.firestore("fileManager").values())
            if (name.equals(d.get("name"))) return d;
        return null;
    }

    @Test
    public void foldersFilesRenameBinAndRestore() throws Exception {
        // A folder with an empty name must not be created, as the stored count of 2 below shows.
        newFolder("");
        newFolder("Verbali");
        newFolder("Foto");
        AppHost.waitFor("two folders", () -> names().equals("Foto;Verbali;"));
        assertEquals(2, Screens.firestore("fileManager").size());
        assertEquals("folder", item("Verbali").get("type"));

        openFolder(1, "Verbali");
        File a = new File(main.getFilesDir(), "verbale.pdf"), b = new File(main.getFilesDir(), "nota.txt");
        try (FileOutputStream out = new FileOutputStream(a)) { out.write("%PDF-1.4 verbale".getBytes()); }
        try (FileOutputStream out = new FileOutputStream(b)) { out.write("nota di cantiere".getBytes()); }
        pick(a, b);
        AppHost.waitFor("two files in Verbali", () -> names().equals("nota.txt;verbale.pdf;"));
        // The folder's itemID is what files created inside it carry as their parentID.
        String verbali = (String) item("Verbali").get("itemID");
        assertEquals(verbali, item("verbale.pdf").get("parentID"));
        assertTrue(String.valueOf(item("nota.txt").get("cloudURL")).contains("nota.txt"));

        // Row 1 is verbale.pdf, given the order "nota.txt;verbale.pdf;".
        Screens.clickRow(list(), 1);
        AppHost.waitFor("pdf shown", () -> view.getView().findViewById(R.id.pdfLayout).getVisibility() == View.VISIBLE);
        view.getView().findViewById(R.id.back_layout_pdf).performClick();

        rowMenu(0, "Rinomina");
        Dialog rename = ShadowDialog.getLatestDialog();
        // The rename field is prefilled without the extension. Entering "appunti" yields
        // "appunti.txt", so the extension is kept.
        assertEquals("nota", ((EditText) rename.findViewById(R.id.noteEditText)).getText().toString());
        ((EditText) rename.findViewById(R.id.noteEditText)).setText("appunti");
        rename.findViewById(R.id.feedback_save).performClick();
        AppHost.waitFor("renamed", () -> names().equals("appunti.txt;verbale.pdf;"));

        rowMenu(0, "Sposta");
        Dialog move = ShadowDialog.getLatestDialog();
        AppHost.waitFor("folders to move into", () -> ((ListView) move.findViewById(R.id.documentList)).getAdapter() != null);
        // Confirming without entering any folder moves the file to the root, which the null
        // parentID below confirms.
        move.findViewById(R.id.confirm).performClick();
        AppHost.waitFor("moved to the root", () -> names().equals("verbale.pdf;"));
        assertEquals(null, item("appunti.txt").get("parentID"));

        // This option button goes up from the folder to the root.
        view.getView().findViewById(R.id.relative_option).performClick();
        AppHost.waitFor("back at the root", () -> names().equals("Foto;Verbali;appunti.txt;"));
        rowMenu(0, "Elimina");
        AppHost.waitFor("Foto binned", () -> names().equals("Verbali;appunti.txt;"));
        // Deleting marks the document as deleted instead of removing it.
        assertEquals(true, item("Foto").get("deleted"));

        view.getView().findViewById(R.id.linear_bin).performClick();
        AppHost.waitFor("bin lists it", () -> names().equals("Foto;"));
        // Foto was at the root when binned, but it is restored into Verbali, so its parentID
        // becomes Verbali's id.
        Dialog restore = restoreFirstRowIntoTheOnlyFolder();
        AppHost.waitFor("restored", () -> !restore.isShowing());
        assertEquals(false, item("Foto").get("deleted"));
        assertEquals(verbali, item("Foto").get("parentID"));
    }

    /** The bin's first row restored into the one folder the restore dialog lists; returns the dialog. */
    private Dialog restoreFirstRowIntoTheOnlyFolder() {
        rowMenu(0, "Ripristina");
        Dialog restore = ShadowDialog.getLatestDialog();
        ListView folders = restore.findViewById(R.id.documentList);
        AppHost.waitFor("folders to restore into", () -> folders.getAdapter() != null && folders.getAdapter().getCount() == 1);
        Screens.clickRow(folders, 0);
        AppHost.waitFor("inside Verbali", () -> restore.findViewById(R.id.parent_back).getVisibility() == View.VISIBLE);
        restore.findViewById(R.id.confirm).performClick();
        return restore;
    }

    @Test
    public void folderMovedIntoItselfIsRefusedWithAnError() {
        newFolder("Verbali");
        AppHost.waitFor("folder", () -> names().equals("Verbali;"));
        rowMenu(0, "Sposta");
        Dialog move = ShadowDialog.getLatestDialog();
        ListView folders = move.findViewById(R.id.documentList);
        AppHost.waitFor("folders to move into", () -> folders.getAdapter() != null && folders.getAdapter().getCount() == 1);
        // Enters the folder being moved, so confirming asks to move Verbali into itself. The
        // expected outcome is a toast carrying alert_error_message.
        Screens.clickRow(folders, 0);
        AppHost.waitFor("inside Verbali", () -> move.findViewById(R.id.parent_back).getVisibility() == View.VISIBLE);
        move.findViewById(R.id.confirm).performClick();
        AppHost.waitFor("the error", () -> main.getString(R.string.alert_error_message).equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void fileBinnedInAFolderIsInTheBinAndRestoredThere() throws Exception {
        newFolder("Verbali");
        AppHost.waitFor("folder", () -> names().equals("Verbali;"));
        openFolder(0, "Verbali");
        File a = new File(main.getFilesDir(), "verbale.pdf");
        try (FileOutputStream out = new FileOutputStream(a)) { out.write("%PDF-1.4 verbale".getBytes()); }
        pick(a);
        AppHost.waitFor("file in Verbali", () -> names().equals("verbale.pdf;"));
        rowMenu(0, "Elimina");
        // The file leaves the folder's list once binned.
        AppHost.waitFor("binned", () -> list().getAdapter().getCount() == 0);

        view.getView().findViewById(R.id.linear_bin).performClick();
        AppHost.waitFor("bin lists it", () -> names().equals("verbale.pdf;"));
        restoreFirstRowIntoTheOnlyFolder();
        AppHost.waitFor("bin empty", () -> list().getAdapter().getCount() == 0);
        // Tapping the bin control again leaves the bin for the root list.
        view.getView().findViewById(R.id.linear_bin).performClick();
        AppHost.waitFor("root without it", () -> names().equals("Verbali;"));
        Screens.clickRow(list(), 0);
        // The restored file is back inside Verbali.
        AppHost.waitFor("back in Verbali", () -> names().equals("verbale.pdf;"));

        rowMenu(0, "Elimina");
        AppHost.waitFor("binned again", () -> list().getAdapter().getCount() == 0);
        view.getView().findViewById(R.id.relative_option).performClick();
        AppHost.waitFor("root", () -> names().equals("Verbali;"));
        // Bins the folder itself, while its file is already in the bin separately.
        rowMenu(0, "Elimina");
        AppHost.waitFor("folder binned", () -> list().getAdapter().getCount() == 0);
        view.getView().findViewById(R.id.linear_bin).performClick();
        AppHost.waitFor("bin lists both", () -> names().equals("Verbali;verbale.pdf;"));
        rowMenu(0, "Ripristina");
        Dialog restore = ShadowDialog.getLatestDialog();
        AppHost.waitFor("restore dialog at the root", () -> ((ListView) restore.findViewById(R.id.documentList)).getAdapter() != null);
        // Confirming at the dialog's root restores Verbali, the first row, to the root.
        restore.findViewById(R.id.confirm).performClick();
        AppHost.waitFor("bin empty again", () -> list().getAdapter().getCount() == 0);
        view.getView().findViewById(R.id.linear_bin).performClick();
        AppHost.waitFor("root lists the folder alone", () -> names().equals("Verbali;"));
        Screens.clickRow(list(), 0);
        // Restoring the folder also took the file out of the bin, as the empty bin and the
        // folder's contents show.
        AppHost.waitFor("the folder holds the file", () -> names().equals("verbale.pdf;"));
    }

    @Test
    public void backAtTheRootStaysThereWhenTheFolderLeftChanges() {
        newFolder("Verbali");
        AppHost.waitFor("folder", () -> names().equals("Verbali;"));
        openFolder(0, "Verbali");
        view.getView().findViewById(R.id.relative_option).performClick();
        // At the root, documents_title is hidden. The rename below must not bring back the folder
        // view that was left.
        AppHost.waitFor("back at the root", () -> view.getView().findViewById(R.id.documents_title).getVisibility() == View.GONE);

        rowMenu(0, "Rinomina");
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.noteEditText)).setText("Atti");
        rename.findViewById(R.id.feedback_save).performClick();
        AppHost.waitFor("renamed", () -> names().equals("Atti;"));
        newFolder("Foto");
        AppHost.waitFor("new folder at the root", () -> names().equals("Atti;Foto;"));
        assertEquals(View.GONE, view.getView().findViewById(R.id.documents_title).getVisibility());
    }

    @Test
    public void backKeyInTheBinGoesBackToTheRootList() {
        newFolder("Foto");
        newFolder("Verbali");
        AppHost.waitFor("two folders", () -> names().equals("Foto;Verbali;"));
        rowMenu(0, "Elimina");
        AppHost.waitFor("Foto binned", () -> names().equals("Verbali;"));
        view.getView().findViewById(R.id.linear_bin).performClick();
        AppHost.waitFor("bin lists it", () -> names().equals("Foto;"));
        // The back key is dispatched to the fragment's view while the bin is shown.
        view.getView().dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        AppHost.waitFor("the root list", () -> names().equals("Verbali;"));
    }

    @Test
    public void pickedFileThatCannotBeReadEndsTheWaitWithAnError() {
        // The file is never written, so reading the picked URI fails. The test waits for a dialog
        // whose texts include the error message.
        File gone = new File(main.getFilesDir(), "verbale.pdf");
        pick(gone);
        AppHost.waitFor("the error", () -> AppHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(main.getString(R.string.alert_error_message)));
    }

    /** A picker whose provider gives no mime type for the file it hands back. */
    public static class NoTypeProvider extends obronix.me.beta.utils.GenericFileProvider {
        /**
         * Returning null makes the resolver report no mime type for any URI from this provider.
         */
        @Override public String getType(Uri uri) { return null; }
    }

    @Test
    public void fileWithoutMimeTypeIsUploaded() throws Exception {
        // Copies the registered provider's info, so that the subclass is created under the same
        // authority and the URI below resolves to it.
        android.content.pm.ProviderInfo info = main.getPackageManager().getProviderInfo(new android.content.ComponentName(main,
                obronix.me.beta.utils.GenericFileProvider.class), android.content.pm.PackageManager.GET_META_DATA);
        // FileProvider refuses to attach unless grantUriPermissions is true.
        info.grantUriPermissions = true;
        org.robolectric.Robolectric.buildContentProvider(NoTypeProvider.class).create(info);
        File a = new File(main.getFilesDir(), "rilievo.dwg");
        try (FileOutputStream out = new FileOutputStream(a)) { out.write("rilievo".getBytes()); }
        view.onActivityResult(871, android.app.Activity.RESULT_OK, new Intent().setData(FileProvider.getUriForFile(main, info.authority, a)));
        AppHost.waitFor("file listed", () -> names().equals("rilievo.dwg;"));
    }

    /** Sets the permission (0 none, 1 view, 2 edit) of the share row at position, as its spinner does. */
    private static void permission(ListView rows, int position, int value) {
        android.widget.Spinner spinner = Screens.row(rows, position).findViewById(R.id.spinner1);
        spinner.getOnItemSelectedListener().onItemSelected(spinner, null, value, value);
    }

    private org.robolectric.android.controller.ActivityController<ShareFMActivity> openShare(int row) {
        rowMenu(row, "Condividi");
        return AppHost.follow(main, ShareFMActivity.class);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void shareWithViewAndEditRightsThenChange() {
        String uid = obronix.me.beta.data.source.DataRepository.getInstance().getUser().getId();
        Db.put("contacts/" + uid + "/c1", new Contact("Anna Bianchi", "anna@edil.it", "", "", ""));
        Db.put("contacts/" + uid + "/c2", new Contact("Bruno Neri", "bruno@neri.it", "", "", ""));
        newFolder("Verbali");
        AppHost.waitFor("folder", () -> names().equals("Verbali;"));

        org.robolectric.android.controller.ActivityController<ShareFMActivity> shareScreen = openShare(0);
        ShareFMActivity share = shareScreen.get();
        ListView rows = share.findViewById(R.id.documentList);
        AppHost.waitFor("contacts listed", () -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2);
        // The contact order in the list is not fixed, so Anna's row is found by her email text.
        int anna = AppHost.texts(Screens.row(rows, 0)).contains("anna@edil.it") ? 0 : 1;
        permission(rows, anna, 1);
        // With two rows, the other row is 1 - anna.
        permission(rows, 1 - anna, 2);
        share.findViewById(R.id.confirm).performClick();
        AppHost.waitFor("shared", share::isFinishing);
        // Finishes the share activity's lifecycle before the stored folder is read.
        shareScreen.pause().stop().destroy();
        Map<String, Object> folder = item("Verbali");
        // Both lists are joined so that a failing assertion shows them.
        String rights = folder.get("allowedAccessIDs") + " " + folder.get("editorIDs");
        assertTrue(rights, rights.contains("anna@edil") && rights.contains("bruno@neri"));
        // Bruno must be an editor while Anna has view access only.
        assertTrue(rights, String.valueOf(folder.get("editorIDs")).contains("bruno@neri") && !String.valueOf(folder.get("editorIDs")).contains("anna@edil"));

        // Waits until the list's item shows three allowed-access entries before reopening, so the
        // second share screen starts from the saved rights.
        AppHost.waitFor("item updated", () -> ((obronix.me.beta.fileManager.adapters.FileSystemItemAdapter) list().getAdapter()).getItem(0).getFileManagerItem().getListAllowedAccessIDs().size() == 3);
        ShareFMActivity again = openShare(0).get();
        ListView rows2 = again.findViewById(R.id.documentList);
        AppHost.waitFor("shares listed", () -> rows2.getAdapter() != null && rows2.getAdapter().getCount() == 2);
        int anna2 = AppHost.texts(Screens.row(rows2, 0)).contains("anna@edil.it") ? 0 : 1;
        // On reopening, Anna's spinner shows the view right, 1, that was saved.
        assertEquals(1, ((android.widget.Spinner) Screens.row(rows2, anna2).findViewById(R.id.spinner1)).getSelectedItemPosition());
        permission(rows2, anna2, 2);
        permission(rows2, 1 - anna2, 0);
        again.findViewById(R.id.confirm).performClick();
        // Passes once Anna is an editor and Bruno has lost access altogether.
        AppHost.waitFor("changed", () -> {
            Map<String, Object> f = item("Verbali");
            return String.valueOf(f.get("editorIDs")).contains("anna@edil") && !String.valueOf(f.get("allowedAccessIDs")).contains("bruno@neri");
        });
    }

    @Test
    public void burstPhotosGoIntoTheFolder() {
        android.app.Application app = androidx.test.core.app.ApplicationProvider.getApplicationContext();
        // With the camera permission granted, the "Scatta foto" option goes on to start the burst
        // camera.
        org.robolectric.Shadows.shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA);
        view.getView().findViewById(R.id.add_file).performClick();
        Screens.popupItem("Scatta foto");
        // A one-element array lets the lambda keep the intent. The wait polls because the start
        // can come after the popup tap returns.
        Intent[] started = new Intent[1];
        AppHost.waitFor("the burst camera", () -> {
            org.robolectric.shadows.ShadowActivity.IntentForResult r = org.robolectric.Shadows.shadowOf(main).getNextStartedActivityForResult();
            if (r != null) started[0] = r.intent;
            return started[0] != null;
        });
        obronix.me.beta.cameraBurst.CameraBurstActivity burst = AppHost.launch(obronix.me.beta.cameraBurst.CameraBurstActivity.class, started[0]).get();
        com.otaliastudios.cameraview.CameraView camera = burst.findViewById(R.id.camera);
        // Each photo is shot in its own colour right after the capture button is pressed.
        for (int color : new int[]{android.graphics.Color.RED, android.graphics.Color.BLUE}) {
            burst.findViewById(R.id.capture).performClick();
            obronix.me.beta.camera.CameraFeed.shoot(camera, color);
        }
        AppHost.waitFor("two previews", () -> ((androidx.recyclerview.widget.RecyclerView) burst.findViewById(R.id.rvAnimals)).getAdapter().getItemCount() == 2);
        burst.findViewById(R.id.save_photo_button).performClick();
        AppHost.waitFor("uploaded and closed", burst::isFinishing);
        // The test launched the burst activity itself, so its result is delivered to main by hand.
        org.robolectric.Shadows.shadowOf(main).receiveResult(started[0], android.app.Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(burst).getResultIntent());
        AppHost.waitFor("two photos listed", () -> list().getAdapter().getCount() == 2);
        // Both stored photos must be PNG files with an http URL.
        for (Map<String, Object> d : Screens.firestore("fileManager").values()) {
            assertEquals("image/png", d.get("mimeType"));
            assertTrue(String.valueOf(d.get("cloudURL")).startsWith("http"));
        }
    }

    @Test
    public void contactWithoutEmailIsNotOfferedForSharing() {
        String uid = obronix.me.beta.data.source.DataRepository.getInstance().getUser().getId();
        Db.put("contacts/" + uid + "/c1", new Contact("Anna Bianchi", "anna@edil.it", "", "", ""));
        // Bruno has only a phone number and a null email.
        Db.put("contacts/" + uid + "/c2", new Contact("Bruno Neri", null, "333 1234567", "", ""));
        newFolder("Verbali");
        AppHost.waitFor("folder", () -> names().equals("Verbali;"));
        ListView rows = openShare(0).get().findViewById(R.id.documentList);
        // Only one row appears, because Bruno's contact has no email.
        AppHost.waitFor("contacts listed", () -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1);
        assertTrue(AppHost.texts(Screens.row(rows, 0)).contains("anna@edil.it"));
    }
}

/*
 * Robolectric tests for the phone and tablet Documents tab of a project whose newFileManager flag
 * is false. setUp signs up and opens a project, then clears the flag both in the database and on
 * the cached Project. It also stores the folder_list/folder_detail path prefix in base and
 * switches to the documents tab. Helpers read row texts, create and open folders through their
 * dialogs and look up folder keys by name in the database. The tests drive the screens by taps and
 * hand-delivered activity results, then poll the UI and the database until the expected folders,
 * documents, shares or started intents appear.
 */
package obronix.me.beta.documents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ClipData;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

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
import obronix.me.beta.data.source.DataRepository;
import obronix.me.beta.data.source.model.Project;
import obronix.me.beta.data.source.model.ProjectMember;
import obronix.me.beta.documents.showDocuments.smartphoneView.FileListSmartphoneFragment;
import obronix.me.beta.documents.showDocuments.uploadImage.UploadImageActivity;
import obronix.me.beta.firebase.Db;
import obronix.me.beta.mainActivity.MainActivity;
import obronix.me.beta.projects.Screens;

/** The Documents tab of a project made before the new file manager (newFileManager false), on a phone. */
@RunWith(RobolectricTestRunner.class)
public class DocumentsTest {
    /**
     * Set afresh by setUp for every test and used as the host of the documents fragments and of
     * started intents.
     */
    private MainActivity main;
    /**
     * Path prefix "<dynamic user id>/<project id>" shared by the folder_list and folder_detail
     * reads in these tests.
     */
    private String base;

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
        main = AppHost.signUpAndOpenProject().get();
        Screens.installFileProvider(main);
        DataRepository repo = DataRepository.getInstance();
        Project project = repo.getSelectedProject();
        // The flag is written to the database and also set on the in-memory Project, so code
        // reading either source sees the old file manager.
        Db.put("projects/" + repo.getUser().getId() + "/" + project.getId() + "/newFileManager", false);
        project.setNewFileManager(false);
        base = repo.getDynamicUserID() + "/" + project.getId();
        Screens.tab(main, R.string.bottom_doc);
    }

    private Fragment shown(String tag) {
        return main.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Each row's text for the given view id is followed by ';', so two rows "A" and "B" give
     * "A;B;". The trailing ';' lets contains("Fatture;") miss "Fatture 2026;". A list that is not
     * VISIBLE yields "", which keeps waits on it polling.
     */
    private static String names(ListView list, int id) {
        StringBuilder sb = new StringBuilder();
        if (list.getVisibility() == View.VISIBLE)
            for (int i = 0; i < list.getAdapter().getCount(); i++)
                sb.append(((TextView) Screens.row(list, i).findViewById(id)).getText()).append(';');
        return sb.toString();
    }

    /**
     * Returns the index of the first row whose folder name equals name exactly, and fails the test
     * with an AssertionError if there is none.
     */
    private static int position(ListView folders, String name) {
        for (int i = 0; i < folders.getAdapter().getCount(); i++)
            if (((TextView) Screens.row(folders, i).findViewById(R.id.folderName)).getText().toString().equals(name)) return i;
        throw new AssertionError("no folder " + name);
    }

    /**
     * Acts on whichever dialog is latest, so it serves both the new-folder and the rename dialog
     * as long as they share these two view ids.
     */
    private void nameFolder(String name) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.folderNameEditText)).setText(name);
        dialog.findViewById(R.id.new_folder_next).performClick();
    }

    /** Adds a folder of that name on the folder list and opens it. */
    private FileListSmartphoneFragment openNewFolder(String name) {
        // Waits for the new name to appear before clicking, since the row only exists once the
        // database write comes back. The fragment is then read from frameLayout, where the file
        // list is expected to replace the folder list.
        View folders = shown("folderListSmartphoneFragment").getView();
        ListView list = folders.findViewById(R.id.folderList);
        folders.findViewById(R.id.add_folder).performClick();
        nameFolder(name);
        AppHost.waitFor("folder", () -> names(list, R.id.folderName).contains(name + ";"));
        Screens.clickRow(list, position(list, name));
        return (FileListSmartphoneFragment) main.getSupportFragmentManager().findFragmentById(R.id.frameLayout);
    }

    /**
     * Folders are stored as a map from generated key to folder data. This returns the key of an
     * entry whose name matches, or null when the node is absent or no entry matches. If names
     * repeat, it is whichever match the map yields first.
     */
    @SuppressWarnings("unchecked")
    private String folderId(String name) {
        Map<String, Object> all = (Map<String, Object>) AppHost.read("folder_list/" + base);
        if (all != null)
            for (Map.Entry<String, Object> e : all.entrySet())
                if (name.equals(((Map<String, Object>) e.getValue()).get("name"))) return e.getKey();
        return null;
    }

    @Test
    public void foldersAndTheirDocuments() throws Exception {
        View folders = shown("folderListSmartphoneFragment").getView();
        ListView list = folders.findViewById(R.id.folderList);

        folders.findViewById(R.id.add_folder).performClick();
        // An empty name must set an error on the field and leave the dialog open, which is why the
        // next nameFolder call can reuse it.
        nameFolder("");
        assertNotNull(((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.folderNameEditText)).getError());
        nameFolder("Contratti");
        folders.findViewById(R.id.add_folder).performClick();
        nameFolder("Fatture");
        AppHost.waitFor("two folders", () -> names(list, R.id.folderName).contains("Contratti;") && names(list, R.id.folderName).contains("Fatture;"));
        // Checks that the folder was written to folder_list and not only shown.
        assertNotNull(folderId("Contratti"));

        // Tapping a row's folder icon opens the folder menu whose rename and delete entries are
        // used below.
        Screens.row(list, position(list, "Fatture")).findViewById(R.id.folderImage).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.folder_rename).performClick();
        nameFolder("Fatture 2026");
        AppHost.waitFor("renamed", () -> names(list, R.id.folderName).contains("Fatture 2026;"));
        // After the rename no entry carries the old name, so the name is replaced rather than a
        // second folder added.
        assertNull(folderId("Fatture"));

        // The key is read before deleting, because after deletion the lookup by name could only
        // return null.
        String contratti = folderId("Contratti");
        Screens.row(list, position(list, "Contratti")).findViewById(R.id.folderImage).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.folder_delete).performClick();
        AppHost.waitFor("deleted", () -> !names(list, R.id.folderName).contains("Contratti;"));
        assertNull(AppHost.read("folder_list/" + base + "/" + contratti));

        Screens.clickRow(list, position(list, "Fatture 2026"));
        FileListSmartphoneFragment files = (FileListSmartphoneFragment) main.getSupportFragmentManager().findFragmentById(R.id.frameLayout);
        assertEquals("Fatture 2026", ((TextView) files.getView().findViewById(R.id.documents_title)).getText().toString());
        ListView docs = files.getView().findViewById(R.id.documentList);

        File a = new File(main.getFilesDir(), "fattura-1.pdf"), b = new File(main.getFilesDir(), "fattura-2.pdf");
        try (FileOutputStream out = new FileOutputStream(a)) { out.write("%PDF-1.4 uno".getBytes()); }
        try (FileOutputStream out = new FileOutputStream(b)) { out.write("%PDF-1.4 due".getBytes()); }
        files.getView().findViewById(R.id.add_file).performClick();
        Intent picked = new Intent();
        // Both files are offered through FileProvider URIs in one ClipData, the shape a
        // multi-select picker returns.
        picked.setClipData(new ClipData("pdf", new String[]{"application/pdf"}, new ClipData.Item(FileProvider.getUriForFile(main, main.getPackageName() + ".provider", a))));
        picked.getClipData().addItem(new ClipData.Item(FileProvider.getUriForFile(main, main.getPackageName() + ".provider", b)));
        // The picker result is delivered by calling onActivityResult directly with this request
        // code and RESULT_OK.
        files.onActivityResult(871, android.app.Activity.RESULT_OK, picked);
        // Both orders are accepted because the test does not pin the order in which the two
        // uploads are listed.
        AppHost.waitFor("two documents", () -> names(docs, R.id.pdfName).equals("fattura-1.pdf;fattura-2.pdf;") || names(docs, R.id.pdfName).equals("fattura-2.pdf;fattura-1.pdf;"));
        String fattureId = folderId("Fatture 2026");
        assertEquals(2, ((Map<?, ?>) AppHost.read("folder_detail/" + base + "/" + fattureId)).size());

        Screens.row(docs, 0).findViewById(R.id.pdfModIcon).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.new_menu_delete).performClick();
        // split(";") drops trailing empty strings: "x;" gives ["x"] and "" gives [""], both of
        // length 1. The isEmpty check is what rules out a hidden or empty list.
        AppHost.waitFor("one document", () -> names(docs, R.id.pdfName).split(";").length == 1 && !names(docs, R.id.pdfName).isEmpty());
        assertEquals(1, ((Map<?, ?>) AppHost.read("folder_detail/" + base + "/" + fattureId)).size());

        // The one remaining document is opened to check that the PDF view appears.
        Screens.clickRow(docs, 0);
        AppHost.waitFor("pdf shown", () -> files.getView().findViewById(R.id.pdfLayout).getVisibility() == View.VISIBLE);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void uploadedFileIsSharedWithTheChosenMembers() throws Exception {
        String pid = DataRepository.getInstance().getSelectedProject().getId();
        // Two members are written so the test can share with one and check that the other gets
        // nothing.
        Db.put("project_member/" + pid + "/anna01", new ProjectMember("Anna", "Verdi", "Geometra", false, ""));
        Db.put("project_member/" + pid + "/bruno02", new ProjectMember("Bruno", "Neri", "Capocantiere", false, ""));
        FileListSmartphoneFragment files = openNewFolder("Relazioni");

        files.getView().findViewById(R.id.add_file).performClick();
        androidx.appcompat.app.AlertDialog choice = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        // Index 3 of the add-file choice list leads to the upload popup whose name label the next
        // line waits for.
        Screens.clickRow(choice.getListView(), 3);
        Dialog first = ShadowDialog.getLatestDialog();
        AppHost.waitFor("first popup", () -> first.findViewById(R.id.upload_file_name_label) != null);
        first.findViewById(R.id.new_file_phase_1_2_next).performClick();
        // Pressing next before any file is chosen must put an error on the file name label.
        assertNotNull(((TextView) first.findViewById(R.id.upload_file_name_label)).getError());
        Dialog second = chooseReport(files, first);
        ListView members = second.findViewById(R.id.new_file_email_selection);
        AppHost.waitFor("members listed", () -> members.getChildCount() == 2);
        // Ticks the second member row, whichever member the adapter placed there.
        members.getChildAt(1).findViewById(R.id.check).performClick();
        second.findViewById(R.id.new_file_phase_2_2_next).performClick();

        ListView docs = files.getView().findViewById(R.id.documentList);
        AppHost.waitFor("uploaded", () -> names(docs, R.id.pdfName).equals("relazione.pdf;"));
        String folder = folderId("Relazioni");
        // The ticked member is read from the adapter because the two members' order is not fixed;
        // other is then the unticked one.
        String chosen = ((ProjectMember) members.getAdapter().getItem(1)).getIdMember();
        String other = chosen.equals("anna01") ? "bruno02" : "anna01";
        // Sharing must copy the folder into the chosen member's folder_detail and folder_list
        // under the same folder key, and write nothing for the other member.
        AppHost.waitFor("shared", () -> AppHost.read("folder_detail/" + chosen + "/" + pid + "/" + folder) != null);
        assertNull(AppHost.read("folder_detail/" + other + "/" + pid + "/" + folder));
        assertEquals("Relazioni", AppHost.read("folder_list/" + chosen + "/" + pid + "/" + folder + "/name"));
        // Only one file was uploaded, so any document in the owner's folder is the uploaded one.
        Map<String, Object> doc = (Map<String, Object>) ((Map<String, Object>) AppHost.read("folder_detail/" + base + "/" + folder)).values().iterator().next();
        assertTrue(String.valueOf(doc.get("urlCloud")).contains("relazione.pdf"));
    }

    /** Picks relazione.pdf in the upload popup and goes on to the members popup, which it returns. */
    private Dialog chooseReport(FileListSmartphoneFragment files, Dialog first) throws Exception {
        // The file is written before the result is delivered, because the result only carries its
        // absolute path under the result_file_path extra. The first popup must already be showing,
        // and the dialog returned is whatever is latest after next is pressed.
        first.findViewById(R.id.upload_file_layout).performClick();
        File report = new File(main.getFilesDir(), "relazione.pdf");
        try (FileOutputStream out = new FileOutputStream(report)) { out.write("%PDF-1.4 relazione".getBytes()); }
        files.onActivityResult(0, android.app.Activity.RESULT_OK, new Intent().putExtra("result_file_path", report.getAbsolutePath()));
        first.findViewById(R.id.new_file_phase_1_2_next).performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void selectAllSharesWithMembersBelowTheFold() throws Exception {
        String pid = DataRepository.getInstance().getSelectedProject().getId();
        // The loop from 10 to 21 writes twelve members, m10 to m21, more than the list lays out at
        // once.
        for (int i = 10; i < 22; i++)
            Db.put("project_member/" + pid + "/m" + i, new ProjectMember("Operaio", "N" + i, "Manovale", false, ""));
        FileListSmartphoneFragment files = openNewFolder("Relazioni");

        files.getView().findViewById(R.id.add_file).performClick();
        Screens.clickRow(((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView(), 3);
        Dialog first = ShadowDialog.getLatestDialog();
        AppHost.waitFor("first popup", () -> first.findViewById(R.id.upload_file_name_label) != null);
        Dialog second = chooseReport(files, first);
        ListView members = second.findViewById(R.id.new_file_email_selection);
        AppHost.waitFor("members listed", () -> members.getAdapter() != null && members.getAdapter().getCount() == 12 && members.getChildCount() > 0);
        // Fewer than twelve child views means some members are not on screen. checkAll must
        // therefore reach adapter items that have no row view.
        assertTrue(members.getChildCount() < 12);
        second.findViewById(R.id.checkAll).performClick();
        second.findViewById(R.id.new_file_phase_2_2_next).performClick();

        ListView docs = files.getView().findViewById(R.id.documentList);
        AppHost.waitFor("uploaded", () -> names(docs, R.id.pdfName).equals("relazione.pdf;"));
        String folder = folderId("Relazioni");
        // Polls until each of the twelve members has a copy of the folder.
        AppHost.waitFor("shared with all", () -> {
            for (int i = 10; i < 22; i++)
                if (AppHost.read("folder_detail/m" + i + "/" + pid + "/" + folder) == null) return false;
            return true;
        });
    }

    @Test
    public void openShareOutAndThePhotosGallery() throws Exception {
        View folders = shown("folderListSmartphoneFragment").getView();
        ListView list = folders.findViewById(R.id.folderList);
        String photo = com.google.firebase.standin.Backend.storageUrl(DataRepository.getInstance().getUser().getId() + "/camera/scatto-0001.jpg");
        // A folder is written under the key Photos and named by the photo_folder_name string, with
        // one picture whose urlCloud is the storage URL built above.
        Db.put("folder_list/" + base + "/Photos", new obronix.me.beta.documents.showDocuments.model.Folder(main.getString(R.string.photo_folder_name), DataRepository.getInstance().getUser().getId(), false, "1", 1L));
        Db.put("folder_detail/" + base + "/Photos/s1/urlCloud", photo);
        Db.put("folder_detail/" + base + "/Photos/s1/name", "scatto-0001.jpg");
        folders.findViewById(R.id.add_folder).performClick();
        nameFolder("Foto cantiere");
        AppHost.waitFor("folders", () -> names(list, R.id.folderName).contains("Foto cantiere;") && list.getAdapter().getCount() == 2);

        // Tapping the photo folder must start the image gallery with the stored picture URL as the
        // first KEY_IMAGES entry instead of opening a file list.
        Screens.clickRow(list, position(list, main.getString(R.string.photo_folder_name)));
        Intent gallery = AppHost.nextStarted(main);
        assertEquals(com.etiennelawlor.imagegallery.library.activities.ImageGalleryActivity.class.getName(), gallery.getComponent().getClassName());
        assertEquals(photo, gallery.getStringArrayListExtra("KEY_IMAGES").get(0));

        Screens.clickRow(list, position(list, "Foto cantiere"));
        FileListSmartphoneFragment files = (FileListSmartphoneFragment) main.getSupportFragmentManager().findFragmentById(R.id.frameLayout);
        String uid = DataRepository.getInstance().getUser().getId();
        // A real 20x20 PNG is written at the storage path the document's URL points to, and its
        // byte length becomes the stored size.
        File png = new File(com.google.firebase.standin.Backend.storageDir(), uid + "/TASK_DOCUMENT_FOLDER/d1/ponteggio.png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            android.graphics.Bitmap.createBitmap(20, 20, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        String url = com.google.firebase.standin.Backend.storageUrl(uid + "/TASK_DOCUMENT_FOLDER/d1/ponteggio.png");
        Db.put("folder_detail/" + base + "/" + folderId("Foto cantiere") + "/d1", new obronix.me.beta.documents.showDocuments.model.Document(
                "ponteggio.png", "12/03/2026", "Anna Verdi", "anna01", url, "png", "", "" + png.length(), false));
        ListView docs = files.getView().findViewById(R.id.documentList);
        AppHost.waitFor("listed", () -> names(docs, R.id.pdfName).equals("ponteggio.png;"));

        // Opening the image shows the image preview, and back_preview closes it so the row menu
        // can be used next.
        Screens.clickRow(docs, 0);
        AppHost.waitFor("image shown", () -> files.getView().findViewById(R.id.imageLayout).getVisibility() == View.VISIBLE);
        files.getView().findViewById(R.id.back_preview).performClick();

        Screens.row(docs, 0).findViewById(R.id.pdfModIcon).performClick();
        // The plain share entry must start a chooser wrapping an ACTION_SEND intent.
        ShadowDialog.getLatestDialog().findViewById(R.id.new_menu_share).performClick();
        Intent chooser = AppHost.nextStarted(main);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        Screens.row(docs, 0).findViewById(R.id.pdfModIcon).performClick();
        // With the default API target, the share-out entry opens ContactActivity with the document
        // passed as the myDocument extra.
        ShadowDialog.getLatestDialog().findViewById(R.id.new_menu_share_out).performClick();
        Intent contacts = AppHost.nextStarted(main);
        assertEquals(obronix.me.beta.contacts.ContactActivity.class.getName(), contacts.getComponent().getClassName());
        assertEquals("ponteggio.png", ((obronix.me.beta.documents.showDocuments.model.Document) contacts.getSerializableExtra("myDocument")).getName());

        // Once an API target is set, the same menu entry is relabelled share_alfresco and pushes
        // the file to a server instead. The outbox must then hold a request with this marker and
        // the file name. The target is cleared afterwards so the next steps see the default again.
        DataRepository.getInstance().getAuthPermission().setApi_target("abd");
        Screens.row(docs, 0).findViewById(R.id.pdfModIcon).performClick();
        TextView push = ShadowDialog.getLatestDialog().findViewById(R.id.new_menu_share_out);
        assertEquals(main.getString(R.string.share_alfresco), push.getText().toString());
        push.performClick();
        AppHost.waitFor("pushed", () -> AppHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(main.getString(R.string.upload_server_completed)));
        assertTrue(AppHost.outbox().matches("(?s).*demoacdat500.*\"fileName\":\"ponteggio.png\".*"));
        DataRepository.getInstance().getAuthPermission().setApi_target("");

        // With permission turned off, sharing must log an entry under accesses/<uid>. It must also
        // show a dialog whose contact_us choice starts an ACTION_VIEW intent and logs under
        // end_trial/<uid>.
        DataRepository.getInstance().getAuthPermission().setPermission(false);
        Screens.row(docs, 0).findViewById(R.id.pdfModIcon).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.new_menu_share).performClick();
        AppHost.waitFor("access denied logged", () -> AppHost.read("accesses/" + uid) != null);
        Screens.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), main.getString(R.string.contact_us));
        assertEquals(Intent.ACTION_VIEW, AppHost.nextStarted(main).getAction());
        AppHost.waitFor("choice logged", () -> AppHost.read("end_trial/" + uid) != null);
    }

    @Test
    public void burstPhotosIntoAFolder() {
        android.app.Application app = androidx.test.core.app.ApplicationProvider.getApplicationContext();
        // CAMERA is granted to the application before the camera option is chosen.
        org.robolectric.Shadows.shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA);
        FileListSmartphoneFragment files = openNewFolder("Sopralluogo");
        files.getView().findViewById(R.id.add_file).performClick();
        // Index 2 of the add-file choice list is the option that starts the burst camera for a
        // result.
        Screens.clickRow(((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView(), 2);
        // A one-element array holds the captured intent because the polling lambda cannot assign a
        // local variable.
        Intent[] started = new Intent[1];
        AppHost.waitFor("the burst camera", () -> {
            org.robolectric.shadows.ShadowActivity.IntentForResult r = org.robolectric.Shadows.shadowOf(main).getNextStartedActivityForResult();
            if (r != null) started[0] = r.intent;
            return started[0] != null;
        });
        // Robolectric does not start the requested activity by itself, so the burst screen is
        // launched by hand with the captured intent.
        obronix.me.beta.cameraBurst.CameraBurstActivity burst = AppHost.launch(obronix.me.beta.cameraBurst.CameraBurstActivity.class, started[0]).get();
        com.otaliastudios.cameraview.CameraView camera = burst.findViewById(R.id.camera);
        for (int color : new int[]{android.graphics.Color.RED, android.graphics.Color.BLUE}) {
            burst.findViewById(R.id.capture).performClick();
            // Each capture click is followed by feeding one solid-colour frame to the camera view,
            // giving two photos for the two colours.
            obronix.me.beta.camera.CameraFeed.shoot(camera, color);
        }
        AppHost.waitFor("two previews", () -> ((androidx.recyclerview.widget.RecyclerView) burst.findViewById(R.id.rvAnimals)).getAdapter().getItemCount() == 2);
        burst.findViewById(R.id.save_photo_button).performClick();
        AppHost.waitFor("uploaded and closed", burst::isFinishing);
        // The burst screen's result is handed back to the main activity explicitly, under the
        // original intent, so the fragment can list the uploaded photos.
        org.robolectric.Shadows.shadowOf(main).receiveResult(started[0], android.app.Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(burst).getResultIntent());
        ListView docs = files.getView().findViewById(R.id.documentList);
        AppHost.waitFor("two photos listed", () -> docs.getVisibility() == View.VISIBLE && docs.getAdapter().getCount() == 2);
        // Both photos must also be stored as two entries under the folder in folder_detail.
        assertEquals(2, ((Map<?, ?>) AppHost.read("folder_detail/" + base + "/" + folderId("Sopralluogo"))).size());
    }

    @Test
    public void aFixedFolderInAReusedRowOffersNoEdit() {
        // A fixed folder is written under the INSPECTION_FOLDER key; the list shows it with the
        // report_choice_inspection label, which is how its position is found below.
        Db.put("folder_list/" + base + "/" + obronix.me.beta.utils.Costants.INSPECTION_FOLDER, new obronix.me.beta.documents.showDocuments.model.Folder("Verbali", DataRepository.getInstance().getUser().getId(), false, "1", 1L));
        View folders = shown("folderListSmartphoneFragment").getView();
        ListView list = folders.findViewById(R.id.folderList);
        folders.findViewById(R.id.add_folder).performClick();
        nameFolder("Contratti");
        AppHost.waitFor("folders", () -> list.getAdapter().getCount() == 2);
        // The user folder's row view is passed as convertView when the adapter binds the fixed
        // folder, the reuse a scrolling ListView performs.
        View row = Screens.row(list, position(list, "Contratti"));
        Dialog shown = ShadowDialog.getLatestDialog();
        list.getAdapter().getView(position(list, main.getString(R.string.report_choice_inspection)), row, list).findViewById(R.id.folderImage).performClick();
        // The latest dialog must still be the one shown before the tap, so the reused row's icon
        // may not open the edit menu for a fixed folder.
        assertEquals(shown, ShadowDialog.getLatestDialog());
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
    public void onATabletBackFromAPdfOffersAddingFilesAgain() throws Exception {
        String uid = DataRepository.getInstance().getUser().getId();
        File pdf = new File(com.google.firebase.standin.Backend.storageDir(), uid + "/d1/relazione.pdf");
        pdf.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(pdf)) { out.write("%PDF-1.4 relazione".getBytes()); }
        Db.put("folder_list/" + base + "/f1", new obronix.me.beta.documents.showDocuments.model.Folder("Relazioni", uid, false, "1", 1L));
        // The document URL points at the file written above, so opening it can show a real PDF.
        Db.put("folder_detail/" + base + "/f1/d1", new obronix.me.beta.documents.showDocuments.model.Document("relazione.pdf", "12/03/2026", "Anna Verdi", "anna01",
                com.google.firebase.standin.Backend.storageUrl(uid + "/d1/relazione.pdf"), "pdf", "", "" + pdf.length(), false));
        View tablet = Screens.shown(main, obronix.me.beta.documents.showDocuments.DocumentsViewTablet.class).getView();
        ListView folders = tablet.findViewById(R.id.folderList), docs = tablet.findViewById(R.id.documentList);
        AppHost.waitFor("folder", () -> folders.getAdapter().getCount() == 1);
        Screens.clickRow(folders, 0);
        AppHost.waitFor("listed", () -> docs.getAdapter().getCount() == 1);
        Screens.clickRow(docs, 0);
        AppHost.waitFor("pdf shown", () -> tablet.findViewById(R.id.pdfLayout).getVisibility() == View.VISIBLE);
        tablet.findViewById(R.id.back_layout_pdf).performClick();
        // After leaving the PDF view the add-file button must be visible again.
        assertEquals(View.VISIBLE, tablet.findViewById(R.id.add_file).getVisibility());
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
    public void onATabletAHiddenFolderDoesNotFillTheFirstOne() {
        String uid = DataRepository.getInstance().getUser().getId();
        // Accounting is turned off before the two folders, A1 and SAL, are written, each with one
        // document.
        DataRepository.getInstance().getAuthPermission().setAccounting(false);
        for (String f : new String[]{"A1", "SAL"}) {
            Db.put("folder_list/" + base + "/" + f, new obronix.me.beta.documents.showDocuments.model.Folder(f, uid, false, "1", 1L));
            Db.put("folder_detail/" + base + "/" + f + "/d1", new obronix.me.beta.documents.showDocuments.model.Document("doc-" + f + ".pdf", "12/03/2026", "Anna Verdi", "anna01", "", "pdf", "", "12", false));
        }
        ListView docs = Screens.shown(main, obronix.me.beta.documents.showDocuments.DocumentsViewTablet.class).getView().findViewById(R.id.documentList);
        AppHost.waitFor("listed", () -> docs.getVisibility() == View.VISIBLE && docs.getAdapter().getCount() == 1);
        // Only A1's document may be listed; SAL's document must not be added to the first folder's
        // list.
        assertEquals("doc-A1.pdf;", names(docs, R.id.fileName));
    }

    /** Taps "take a photo" in a new folder, with a camera app on the device; returns the photo screen. */
    private org.robolectric.android.controller.ActivityController<UploadImageActivity> openPhotoScreen() {
        FileListSmartphoneFragment files = openNewFolder("Foto");
        // A camera activity with a DEFAULT-category ACTION_IMAGE_CAPTURE filter is registered so
        // the capture intent has an activity to resolve to.
        android.content.ComponentName camera = new android.content.ComponentName("com.example.camera", "com.example.camera.Capture");
        org.robolectric.Shadows.shadowOf(main.getPackageManager()).addActivityIfNotPresent(camera);
        android.content.IntentFilter capture = new android.content.IntentFilter(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        org.robolectric.Shadows.shadowOf(main.getPackageManager()).addIntentFilterForActivity(camera, capture);
        files.getView().findViewById(R.id.add_file).performClick();
        // Index 1 of the add-file choice list is "take a photo", which opens UploadImageActivity;
        // the controller is returned so tests can recreate it.
        Screens.clickRow(((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView(), 1);
        return AppHost.follow(main, UploadImageActivity.class);
    }

    /** The system recreates the photo screen while the camera app is in front: the camera is not opened again and the photo taken reaches the editor. */
    @Test
    public void photoReachesTheEditorAfterRecreation() {
        org.robolectric.android.controller.ActivityController<UploadImageActivity> controller = openPhotoScreen();
        org.robolectric.shadows.ShadowActivity.IntentForResult shot = org.robolectric.Shadows.shadowOf(controller.get()).getNextStartedActivityForResult();
        // The photo file name is taken from the EXTRA_OUTPUT URI before recreation, because the
        // result delivered later carries no data.
        String file = ((android.net.Uri) shot.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT)).getLastPathSegment();

        controller.recreate();
        UploadImageActivity photo = controller.get();
        // Every start-for-result request made after recreation is drained, and none may be another
        // image capture.
        for (org.robolectric.shadows.ShadowActivity.IntentForResult r; (r = org.robolectric.Shadows.shadowOf(photo).getNextStartedActivityForResult()) != null; )
            assertNotEquals("the camera is not opened again", android.provider.MediaStore.ACTION_IMAGE_CAPTURE, r.intent.getAction());
        // The result is sent to the recreated activity under the original request code. The editor
        // can only find the photo if the output path survived recreation.
        org.robolectric.Shadows.shadowOf(photo).callOnActivityResult(shot.requestCode, android.app.Activity.RESULT_OK, new Intent());
        // Idling the main looper lets the pending fragment transaction add the UploadImageView
        // editor before it is looked up.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        Fragment editor = photo.getSupportFragmentManager().findFragmentByTag("UploadImageView");
        assertEquals(file, new File(editor.getArguments().getString("image")).getName());
    }

    /** The user cancels the camera of "take a photo": the documents show again and the empty photo screen is closed. */
    @Test
    public void cancelledPhotoClosesItsScreen() {
        UploadImageActivity photo = openPhotoScreen().get();
        Intent shot = org.robolectric.Shadows.shadowOf(photo).getNextStartedActivityForResult().intent;
        // A cancelled capture with no data must start MainActivity again and finish the photo
        // screen.
        org.robolectric.Shadows.shadowOf(photo).receiveResult(shot, android.app.Activity.RESULT_CANCELED, null);
        assertEquals(MainActivity.class.getName(), org.robolectric.Shadows.shadowOf(photo).getNextStartedActivity().getComponent().getClassName());
        assertTrue("the empty photo screen is closed", photo.isFinishing());
    }
}

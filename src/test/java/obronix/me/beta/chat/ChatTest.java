/*
 * Exercises the chat screen in both the phone and the tablet layout. Each test signs up, opens a
 * project and attaches ChatView to MainActivity through openChat. It then acts through the views
 * and reads the resulting database nodes under list_chat, detail_chat and notification. The
 * conversation key is taken as the first child of the user's list_chat rows, and most tests first
 * open the single welcome conversation that a new user gets. The photo tests go through
 * AddImageActivity, whose capture request the test answers itself after registering a camera
 * activity with the package manager; they cover a normal send, recreation before the result
 * arrives, and a cancelled capture.
 */
package obronix.me.beta.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.standin.Backend;

import ja.burhanrashid52.photoeditor.PhotoEditorView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import obronix.me.beta.AppHost;
import obronix.me.beta.R;
import obronix.me.beta.chat.addImage.AddImageActivity;
import obronix.me.beta.chat.smartphone.ChatViewListMessaggesSmartphone;
import obronix.me.beta.data.source.DataRepository;
import obronix.me.beta.data.source.Injection;
import obronix.me.beta.firebase.Db;
import obronix.me.beta.mainActivity.MainActivity;
import obronix.me.beta.utils.ActivityUtils;
import obronix.me.beta.utils.Costants;

/**
 * The chat on a phone. Nothing in MainActivity's bar opens it (its third tab is the gallery), so
 * ChatView is placed where and as its own back button places it: MainActivity's frame_container,
 * tag "ChatView".
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatTest {
    /**
     * The receiver id that the welcome conversation's row must carry; it is also the key of that
     * participant's own list_chat rows.
     */
    private static final String ASSISTANT = "7ey7UTR7OSX5QRid8DFERj4EiGk2";
    /**
     * main and the two ids are set in setUp after sign-up, so every database path built in the
     * tests is scoped to this run's user and project.
     */
    private MainActivity main;
    private String me, project;

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
        main = AppHost.signUpAndOpenProject().get();
        me = DataRepository.getInstance().getUser().getId();
        project = DataRepository.getInstance().getSelectedProject().getId();
    }

    private ListView openChat() {
        // The wiring follows the app: the presenter gets the repository from Injection together
        // with the view, and the fragment is added to frame_container under the tag "ChatView".
        ChatView chat = ChatView.newInstance();
        chat.setPresenter(new ChatPresenter(Injection.provideDataRepository(main), chat));
        ActivityUtils.addFragmentToActivityWithTag(main.getSupportFragmentManager(), chat, R.id.frame_container, "ChatView");
        // Runs the pending fragment transaction so the dialog list exists when it is looked up.
        ShadowLooper.idleMainLooper();
        ListView dialogs = main.findViewById(R.id.dialogList);
        assertNotNull(dialogs);
        return dialogs;
    }

    private static IntentFilter filter(String action) {
        IntentFilter f = new IntentFilter(action);
        // Implicit activity intents are resolved only against filters that declare
        // CATEGORY_DEFAULT; without it the registered camera would not match ACTION_IMAGE_CAPTURE.
        f.addCategory(Intent.CATEGORY_DEFAULT);
        return f;
    }

    private static int count(DataSnapshot s) {
        // Counts children one at a time; a node with no children yields 0.
        int n = 0;
        for (DataSnapshot c : s.getChildren()) n++;
        return n;
    }

    private int shownMessages() {
        RecyclerView list = main.findViewById(R.id.messagesList);
        // Reports 0 while the conversation view or its adapter does not exist yet. Wait conditions
        // can therefore call it before any conversation is open without throwing.
        return list == null || list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    @Test
    public void listOpenAndSendTexts() {
        ListView dialogs = openChat();
        // A new user's list gets the assistant's welcome conversation.
        AppHost.waitFor("the welcome conversation", () -> dialogs.getAdapter() != null && dialogs.getAdapter().getCount() == 1);
        assertTrue(AppHost.texts(dialogs).contains("Lucia Ferraro"));
        DataSnapshot rows = Db.snapshot("list_chat/" + project + "/" + me);
        // Takes the first child key; with only the welcome row present, that choice is
        // unambiguous.
        String comm = rows.getChildren().iterator().next().getKey();
        assertEquals(ASSISTANT, AppHost.read("list_chat/" + project + "/" + me + "/" + comm + "/receiverUserId"));

        // Opening the conversation must clear hasNews on the user's own row, as checked next.
        dialogs.performItemClick(dialogs.getChildAt(0), 0, 0);
        AppHost.waitFor("the welcome message", () -> shownMessages() == 1);
        assertEquals(Boolean.FALSE, AppHost.read("list_chat/" + project + "/" + me + "/" + comm + "/hasNews"));

        EditText input = main.findViewById(R.id.input_edit);
        // The later total of 3 counts the welcome message plus the two non-empty texts, so this
        // empty send must add nothing.
        input.setText("");                                  // empty: nothing is sent
        main.findViewById(R.id.send_icon).performClick();
        input.setText("Ciao, serve il ponteggio");
        main.findViewById(R.id.send_icon).performClick();
        // Checked right after the first send: the input is cleared once its text has been taken.
        assertEquals("", input.getText().toString());
        input.setText("Domani alle 8");
        main.findViewById(R.id.send_icon).performClick();
        AppHost.waitFor("both texts shown", () -> shownMessages() == 3);

        DataSnapshot messages = Db.snapshot("detail_chat/" + comm);
        assertEquals(3, count(messages));
        StringBuilder contents = new StringBuilder();
        for (DataSnapshot m : messages.getChildren()) contents.append(Db.field(m, "content")).append('|');
        assertTrue(contents.toString(), contents.toString().contains("Ciao, serve il ponteggio|") && contents.toString().contains("Domani alle 8|"));
        // The assistant's copy of the row lives under its own project key; each text left a chat notification.
        assertEquals(me, AppHost.read("list_chat/-MRyTWuL4WLWg9XC9RqY/" + ASSISTANT + "/" + comm + "/receiverUserId"));
        // lastMessage holds the newest text, so the second send replaced the first.
        assertEquals("Domani alle 8", AppHost.read("list_chat/" + project + "/" + me + "/" + comm + "/lastMessage"));
        DataSnapshot notifications = Db.snapshot("notification");
        // Exactly two notifications: one per text sent, and none for the skipped empty send or the
        // welcome message.
        assertEquals(2, count(notifications));
        for (DataSnapshot n : notifications.getChildren()) {
            assertEquals(Costants.NOTIFICATION_CHAT, Db.field(n, "type"));
            assertEquals(ASSISTANT, Db.field(n, "receiverId"));
        }
    }

    /** On a tablet ChatView holds the list and the conversation side by side; the keyboard's send action sends. */
    @Test
    @Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
    public void tabletListAndConversationTogether() {
        ListView dialogs = openChat();
        // On this layout the welcome message is shown without clicking the row, so the list and
        // the conversation are awaited together.
        AppHost.waitFor("the welcome conversation and its message", () -> dialogs.getAdapter() != null
                && dialogs.getAdapter().getCount() == 1 && shownMessages() == 1);
        String comm = Db.snapshot("list_chat/" + project + "/" + me).getChildren().iterator().next().getKey();
        EditText input = main.findViewById(R.id.input_edit);
        input.setText("Consegna del ferro alle 10");
        // Sends through the keyboard's send action instead of the send icon; the detail count of 2
        // below is the welcome message plus this text.
        input.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEND);
        AppHost.waitFor("the text shown", () -> shownMessages() == 2);
        assertEquals("", input.getText().toString());
        assertEquals("Consegna del ferro alle 10", AppHost.read("list_chat/" + project + "/" + me + "/" + comm + "/lastMessage"));
        assertEquals(2, count(Db.snapshot("detail_chat/" + comm)));
    }

    private static Map<String, Object> collaborator(String name, String surname, String role) {
        // Writes only name, surname and role, the fields the member picker reads back.
        Map<String, Object> c = new HashMap<>();
        c.put("name", name);
        c.put("surname", surname);
        c.put("role", role);
        return c;
    }

    @Test
    public void newConversationWithAProjectMember() {
        // The user is seeded as a collaborator too, so the picker's count of 2 checks that the
        // user is left out.
        Db.put("project_collaborators/" + project + "/" + me, collaborator(AppHost.NAME, AppHost.SURNAME, "Admin"));
        Db.put("project_collaborators/" + project + "/uidLuca", collaborator("Luca", "Bianchi", "Capocantiere"));
        Db.put("project_collaborators/" + project + "/uidAnna", collaborator("Anna", "Verdi", "Geometra"));
        ListView dialogs = openChat();
        AppHost.waitFor("the welcome conversation", () -> dialogs.getAdapter() != null && dialogs.getAdapter().getCount() == 1);

        main.findViewById(R.id.add_chat).performClick();
        AppHost.waitFor("the member picker", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.userListInvitation) != null);
        ListView members = ShadowDialog.getLatestDialog().findViewById(R.id.userListInvitation);
        assertEquals(2, members.getAdapter().getCount());   // the user himself is not offered
        String shown = AppHost.texts(members);
        assertTrue(shown, shown.contains("Anna") && shown.contains("Luca") && !shown.contains(AppHost.NAME));
        // Picks index 0 or 1 according to which name comes first in the collected row texts.
        int anna = shown.indexOf("Anna") < shown.indexOf("Luca") ? 0 : 1;
        members.performItemClick(members.getChildAt(anna), anna, anna);

        AppHost.waitFor("the new conversation listed", () -> dialogs.getAdapter().getCount() == 2);
        assertTrue(AppHost.texts(dialogs).contains("Anna"));
        // Exactly one row exists on the chosen member's side, and each side's row points at the
        // other user, so the new conversation is mirrored under one key.
        DataSnapshot hers = Db.snapshot("list_chat/" + project + "/uidAnna");
        assertEquals(1, count(hers));
        String comm = hers.getChildren().iterator().next().getKey();
        assertEquals("uidAnna", AppHost.read("list_chat/" + project + "/" + me + "/" + comm + "/receiverUserId"));
        assertEquals(me, AppHost.read("list_chat/" + project + "/uidAnna/" + comm + "/receiverUserId"));
    }

    @Test
    public void sendAPhotoFromTheCamera() throws Exception {
        ListView dialogs = openChat();
        AppHost.waitFor("the welcome conversation", () -> dialogs.getAdapter() != null && dialogs.getAdapter().getCount() == 1);
        dialogs.performItemClick(dialogs.getChildAt(0), 0, 0);
        AppHost.waitFor("the welcome message", () -> shownMessages() == 1);
        String comm = Db.snapshot("list_chat/" + project + "/" + me).getChildren().iterator().next().getKey();

        // A camera app is installed.
        Shadows.shadowOf(main.getPackageManager()).addActivityIfNotPresent(new ComponentName("com.example.camera", "com.example.camera.Capture"));
        // Registers an activity that answers ACTION_IMAGE_CAPTURE, so the photo button finds a
        // camera to start.
        Shadows.shadowOf(main.getPackageManager()).addIntentFilterForActivity(new ComponentName("com.example.camera", "com.example.camera.Capture"),
                filter(MediaStore.ACTION_IMAGE_CAPTURE));
        main.findViewById(R.id.add_photo_button_layout).performClick();
        AddImageActivity add = AppHost.follow(main, AddImageActivity.class).get();
        // AddImageActivity starts the capture itself; the EXTRA_OUTPUT URI in its request is where
        // the photo must be written.
        Intent capture = Shadows.shadowOf(add).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri out = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Bitmap photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xffcc8800);
        // Writes a 64 by 48 JPEG at quality 90 into the output URI before the result is sent, as a
        // camera would; the result intent stays empty because the photo is already in the URI.
        try (OutputStream os = add.getContentResolver().openOutputStream(out)) { photo.compress(Bitmap.CompressFormat.JPEG, 90, os); }
        Shadows.shadowOf(add).receiveResult(capture, Activity.RESULT_OK, new Intent());
        ShadowLooper.idleMainLooper();

        add.findViewById(R.id.send_image_chat).performClick();
        // Two messages: the welcome message and the photo.
        AppHost.waitFor("the photo message", () -> count(Db.snapshot("detail_chat/" + comm)) == 2);
        String url = null;
        // The photo message is the one sent by this user. Its urlImage is mapped back to a storage
        // path to check both where and whether the file was stored.
        for (DataSnapshot m : Db.snapshot("detail_chat/" + comm).getChildren())
            if (me.equals(Db.field(m, "senderID"))) url = (String) Db.field(m, "urlImage");
        String object = Backend.storagePathOf(url);
        assertTrue(object, object.startsWith("chat/" + project + "/" + comm + "/"));
        assertTrue(new File(Backend.storageDir(), object).length() > 0);
        // For a photo, lastMessage is the image_message string and not a URL.
        assertEquals(add.getString(R.string.image_message), AppHost.read("list_chat/" + project + "/" + me + "/" + comm + "/lastMessage"));
        AppHost.waitFor("the editor closed", add::isFinishing);
    }

    /** Opens the welcome conversation and taps its photo button, with a camera app on the device; returns the editor activity. */
    private ActivityController<AddImageActivity> openPhotoEditor() {
        // Shared by the recreation test and the cancel test, which differ only in how the capture
        // request is answered.
        ListView dialogs = openChat();
        AppHost.waitFor("the welcome conversation", () -> dialogs.getAdapter() != null && dialogs.getAdapter().getCount() == 1);
        dialogs.performItemClick(dialogs.getChildAt(0), 0, 0);
        AppHost.waitFor("the welcome message", () -> shownMessages() == 1);
        Shadows.shadowOf(main.getPackageManager()).addActivityIfNotPresent(new ComponentName("com.example.camera", "com.example.camera.Capture"));
        Shadows.shadowOf(main.getPackageManager()).addIntentFilterForActivity(new ComponentName("com.example.camera", "com.example.camera.Capture"),
                filter(MediaStore.ACTION_IMAGE_CAPTURE));
        main.findViewById(R.id.add_photo_button_layout).performClick();
        return AppHost.follow(main, AddImageActivity.class);
    }

    /** The system recreates the editor activity while the camera app is in front: the photo taken still reaches the editor. */
    @Test
    public void photoReachesTheEditorAfterRecreation() throws Exception {
        ActivityController<AddImageActivity> controller = openPhotoEditor();
        // Kept from before the recreation so its requestCode can be replayed on the new instance.
        ShadowActivity.IntentForResult capture = Shadows.shadowOf(controller.get()).getNextStartedActivityForResult();
        Uri out = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Bitmap photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xffcc8800);
        try (OutputStream os = main.getContentResolver().openOutputStream(out)) { photo.compress(Bitmap.CompressFormat.JPEG, 90, os); }

        // Recreates the activity after the file is written but before the result arrives, so the
        // new instance must still know the output URI.
        controller.recreate();
        AddImageActivity add = controller.get();
        // Delivered straight to the recreated instance with the original request code; the width
        // of 64 checked below ties the shown bitmap to the file written earlier.
        Shadows.shadowOf(add).callOnActivityResult(capture.requestCode, Activity.RESULT_OK, new Intent());
        ShadowLooper.idleMainLooper();
        PhotoEditorView editor = add.findViewById(R.id.photo_editor_view);
        Bitmap shown = ((BitmapDrawable) editor.getSource().getDrawable()).getBitmap();
        assertNotNull("the photo taken is shown", shown);
        assertEquals(64, shown.getWidth());
    }

    /** The user cancels the camera: the chat shows again and the empty editor screen is closed. */
    @Test
    public void cancelledCaptureClosesTheEditorScreen() {
        AddImageActivity add = openPhotoEditor().get();
        Intent capture = Shadows.shadowOf(add).getNextStartedActivityForResult().intent;
        // Cancelled, with no data intent.
        Shadows.shadowOf(add).receiveResult(capture, Activity.RESULT_CANCELED, null);
        ShadowLooper.idleMainLooper();
        // On cancel the editor starts MainActivity and then finishes.
        assertEquals(MainActivity.class.getName(), Shadows.shadowOf(add).getNextStartedActivity().getComponent().getClassName());
        assertTrue("the empty editor screen is closed", add.isFinishing());
    }
}

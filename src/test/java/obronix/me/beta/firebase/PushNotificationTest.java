/*
 * Drives the app's messaging service with messages built by the test while a project is open in
 * MainActivity, then reads the bottom bar's badges to check that only a document message for that
 * project marks the documents tab. setUp must run first: it resets the app, signs up, opens a
 * project and creates the service. push then delivers one message and idles the main looper, and
 * badge reads a tab's badge text through reflection.
 */
package obronix.me.beta.firebase;

import static org.junit.Assert.assertEquals;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.aurelhubert.ahbottomnavigation.notification.AHNotification;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.List;

import obronix.me.beta.AppHost;
import obronix.me.beta.R;
import obronix.me.beta.data.source.DataRepository;
import obronix.me.beta.firebase.Firebase.MyFirebaseMessagingService;
import obronix.me.beta.mainActivity.MainActivity;
import obronix.me.beta.utils.Costants;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {
    private MainActivity main;
    private MyFirebaseMessagingService service;

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
        main = AppHost.signUpAndOpenProject().get();
        service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
    }

    /**
     * Builds a message with a fixed sender, title and body; the type and projectID keys are added
     * only when non-null, so push(null, null) sends a message with neither.
     */
    private void push(String type, String projectId) {
        RemoteMessage.Builder b = new RemoteMessage.Builder("sender@fcm.googleapis.com").addData("title", "myOBRONIX").addData("body", "Nuovo documento");
        if (type != null) b.addData("type", type);
        if (projectId != null) b.addData("projectID", projectId);
        service.onMessageReceived(b.build());
        ShadowLooper.idleMainLooper();
    }

    /**
     * Reads the bar's private notifications list, which holds one entry per tab position, and
     * gives "" for an empty badge, so an unset badge and a cleared one compare equal.
     */
    @SuppressWarnings("unchecked")
    private String badge(int position) throws Exception {
        AHBottomNavigation bar = main.findViewById(R.id.bottom_navigation);
        Field f = AHBottomNavigation.class.getDeclaredField("notifications");
        f.setAccessible(true);
        AHNotification n = ((List<AHNotification>) f.get(bar)).get(position);
        return n.isEmpty() ? "" : n.getText();
    }

    /** A document message for the open project puts a badge on the documents tab; others do not. */
    @Test
    public void documentMessageForTheOpenProjectShowsTheDocumentsBadge() throws Exception {
        String projectId = DataRepository.getInstance().getSelectedProject().getId();
        AHBottomNavigation bar = main.findViewById(R.id.bottom_navigation);
        // With five tabs the documents tab is index 3, otherwise index 2; every badge assertion
        // below uses this index.
        int documents = bar.getItemsCount() == 5 ? 3 : 2;   // the checklist tab shifts it by one

        push(Costants.NOTIFICATION_CHAT, projectId);
        push(Costants.NOTIFICATION_DOCUMENT, "-OtherProject");
        push(null, null);
        assertEquals("", badge(documents));

        // The id is upper-cased here, so the badge assertion holds only if the app matches project
        // ids without regard to case.
        push(Costants.NOTIFICATION_DOCUMENT, projectId.toUpperCase());
        assertEquals(main.getString(R.string.bottom_item_notification), badge(documents));
        for (int i = 0; i < bar.getItemsCount(); i++)
            if (i != documents) assertEquals("", badge(i));
    }
}

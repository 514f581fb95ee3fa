/*
 * Receives Firebase Cloud Messaging messages and logs their data and notification payloads. It
 * then passes the data payload's type and projectID values to the rest of the app as a local
 * broadcast. Both values fall back to empty strings when they are missing or the payload can't be
 * read, so every broadcast carries both extras.
 */
package obronix.me.beta.firebase.Firebase;

import obronix.me.beta.utils.Costants;

import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Stays empty unless the data payload holds a projectID.
        String projectID = "";
        Log.i("devAPO", "sono nel on recevie");

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
            remoteMessage.getMessageType();
        }

        // These are read from the data payload, not the notification; Map.get gives null for a
        // missing key.
        String title = remoteMessage.getData().get("title");
        String body = remoteMessage.getData().get("body");
        String click_action = remoteMessage.getData().get("click_action");

        Log.i("devAPNot", "title: " + title);
        Log.i("devAPNot", "Click action: " + click_action);

        String type = "";
        try {
            Map<String, String> map = remoteMessage.getData();
            JSONObject jsonObj = new JSONObject(map);
            Log.e("JSON_OBJECT", jsonObj.toString());
            // A missing key falls back to an empty string, so each value is read on its own.
            type = jsonObj.optString("type", "");
            projectID = jsonObj.optString("projectID", "");
        } catch (Exception e) {
            Log.e(TAG, "Unable to read message data payload", e);
        }

        // Only receivers registered with LocalBroadcastManager for this action, inside this
        // process, get the intent.
        Intent sendBroadIntent = new Intent(Costants.CODE_LOCAL_BROADCAST_NOTIFICATION);
        sendBroadIntent.putExtra("type", type);
        sendBroadIntent.putExtra("projectID", projectID);
        LocalBroadcastManager.getInstance(MyFirebaseMessagingService.this).sendBroadcast(sendBroadIntent);

    }

}

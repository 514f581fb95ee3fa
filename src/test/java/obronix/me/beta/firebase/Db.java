package obronix.me.beta.firebase;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import android.widget.GridView;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import obronix.me.beta.AppHost;
import obronix.me.beta.R;
import obronix.me.beta.data.source.DataRepository;
import obronix.me.beta.mainActivity.MainActivity;
import obronix.me.beta.projects.MyProjectsActivity;

/** Reads and writes the Realtime Database stand-in through the Firebase API, for the tests. */
public final class Db {
    private Db() {}

    public static DataSnapshot snapshot(String path) {
        DataSnapshot[] out = new DataSnapshot[1];
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override public void onDataChange(DataSnapshot s) { out[0] = s; }
            @Override public void onCancelled(DatabaseError e) { throw new AssertionError(e.getMessage()); }
        });
        for (int i = 0; i < 50 && out[0] == null; i++) ShadowLooper.idleMainLooper();
        if (out[0] == null) throw new AssertionError("no answer for " + path);
        return out[0];
    }

    /** The child key of a snapshot's map value. */
    public static Object field(DataSnapshot s, String key) {
        Object v = s.getValue();
        return v instanceof java.util.Map ? ((java.util.Map<?, ?>) v).get(key) : null;
    }

    /**
     * The back office turns on the Checklist and Activity tabs for the user (auth_permission flags, off
     * on a new account); the app reads them at its next start: restart, open the project from the list.
     */
    public static ActivityController<MainActivity> enableChecklistAndActivityAndReopen() {
        String uid = DataRepository.getInstance().getUser().getId();
        put("auth_permission/" + uid + "/hideChecklist", false);
        put("auth_permission/" + uid + "/showActivity", true);
        MyProjectsActivity list = AppHost.restartSignedIn().get();
        GridView projects = list.findViewById(R.id.projectsGridView);
        AppHost.waitFor("the project list", () -> projects.getAdapter() != null && projects.getAdapter().getCount() > 0);
        projects.getAdapter().getView(0, null, projects).performClick();
        return AppHost.follow(list, MainActivity.class);
    }

    /** Writes as the back end's owner would (data the app only reads, e.g. standard templates). */
    public static void put(String path, Object value) {
        FirebaseDatabase.getInstance().getReference(path).setValue(value);
        ShadowLooper.idleMainLooper();
    }
}

/*
 * Sets up a workspace admin with two workspace members, one of them already a project
 * collaborator, then opens the invitation screen from the project list's menu, swaps which member
 * is checked and saves. It then checks project_collaborators, each member's copy of the project
 * under projects, the fileManagerShare document in Firestore and the share_new event in the
 * BigQuery rows file. person builds a member map and row lays out the list so its rows exist.
 */
package obronix.me.beta.projectInvitation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.test.core.app.ApplicationProvider;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.standin.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import obronix.me.beta.AppHost;
import obronix.me.beta.R;
import obronix.me.beta.data.source.DataRepository;
import obronix.me.beta.data.source.model.Project;
import obronix.me.beta.projects.MyProjectsActivity;
import obronix.me.beta.projects.showProjects.showProjects.ShowProjectsPortraitView;

@RunWith(RobolectricTestRunner.class)
public class InvitationTest {
    @Before
    public void setUp() throws Exception {
        AppHost.reset();
    }

    /**
     * Every member gets the same company, and a new mutable map is returned each time, so a caller
     * such as bruno can add an id.
     */
    static Map<String, Object> person(String name, String surname, String role) {
        Map<String, Object> p = new HashMap<>();
        p.put("name", name);
        p.put("surname", surname);
        p.put("role", role);
        p.put("company", "Edil Srl");
        return p;
    }

    /**
     * A ListView creates its row views only when laid out, so it is measured and laid out at 1080
     * by 1920 first; position counts visible children, which works here because both rows fit.
     */
    static View row(ListView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.getChildAt(position);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void collaboratorsChosenFromTheWorkspaceAreSaved() {
        // The device's id, which every real device has (BigQuery events carry it).
        Settings.Secure.putString(ApplicationProvider.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        AppHost.signUpAndOpenProject();
        String uid = DataRepository.getInstance().getUser().getId();
        Project project = DataRepository.getInstance().getSelectedProject();
        // What the server holds for a workspace admin: the admin id, the workspace, one collaborator already in.
        DatabaseReference db = FirebaseDatabase.getInstance().getReference();
        db.child("auth_permission").child(uid).child("id_admin").setValue(uid);
        // The admin's own entry is stored too, yet the list is expected to show only two people,
        // Anna and Bruno.
        db.child("workspaces").child(uid).child(uid).setValue(person(AppHost.NAME, AppHost.SURNAME, "Admin"));
        db.child("workspaces").child(uid).child("u-anna").setValue(person("Anna", "Bianchi", "Geometra"));
        db.child("workspaces").child(uid).child("u-bruno").setValue(person("Bruno", "Neri", "Preposto"));
        Map<String, Object> bruno = person("Bruno", "Neri", "Preposto");
        bruno.put("id", "u-bruno");
        // Bruno starts as a collaborator with his own copy of the project, so his row starts
        // checked and unchecking him must remove both.
        db.child("project_collaborators").child(project.getId()).child("u-bruno").setValue(bruno);
        db.child("projects").child("u-bruno").child(project.getId()).setValue(project);

        MyProjectsActivity projects = AppHost.restartSignedIn().get();
        ShowProjectsPortraitView list = null;
        for (Fragment f : projects.getSupportFragmentManager().getFragments())
            if (f instanceof ShowProjectsPortraitView) list = (ShowProjectsPortraitView) f;
        // The portrait list fragment is found among the manager's fragments and its menu handler
        // called directly; share_modify in the resulting dialog starts InvitationActivity.
        list.onProjectMenuIconClicked(project);
        ShadowDialog.getLatestDialog().findViewById(R.id.share_modify).performClick();
        InvitationActivity invitation = AppHost.follow(projects, InvitationActivity.class).get();

        ListView people = invitation.findViewById(R.id.listWorkspaceInvitation);
        // The adapter appears only after the workspace read, so the wait needs both a non-null
        // adapter and a count of 2.
        AppHost.waitFor("workspace people listed", () -> people.getAdapter() != null && people.getAdapter().getCount() == 2);
        View anna = row(people, 0), brunoRow = row(people, 1);
        assertEquals("Anna Bianchi", ((TextView) anna.findViewById(R.id.inviteToWorkspaceItemName)).getText().toString());
        assertFalse(((CheckBox) anna.findViewById(R.id.checkInvitee)).isChecked());
        assertTrue(((CheckBox) brunoRow.findViewById(R.id.checkInvitee)).isChecked());

        // Each click toggles a box: Anna becomes checked and Bruno unchecked; saving then finishes
        // the activity, which the wait watches.
        anna.findViewById(R.id.checkInvitee).performClick();
        brunoRow.findViewById(R.id.checkInvitee).performClick();
        invitation.findViewById(R.id.inviteToWorkspace).performClick();
        AppHost.waitFor("invitation saved", invitation::isFinishing);

        Map<String, Object> collaborators = (Map<String, Object>) AppHost.read("project_collaborators/" + project.getId());
        // After the swap only Anna is left, so the collaborators map has one key and Bruno's
        // project copy is gone.
        assertEquals(1, collaborators.size());
        assertEquals("Anna", ((Map<String, Object>) collaborators.get("u-anna")).get("name"));
        assertEquals(AppHost.PROJECT, AppHost.read("projects/u-anna/" + project.getId() + "/name"));
        assertNull(AppHost.read("projects/u-bruno/" + project.getId()));
        // The owner's own copy of the project is kept.
        assertEquals(AppHost.PROJECT, AppHost.read("projects/" + uid + "/" + project.getId() + "/name"));

        Object[] shared = {null};
        // Each poll starts a new Firestore query and tests whatever the last finished query stored
        // in shared[0], so early polls can see null or an older list.
        AppHost.waitFor("file manager share updated", () -> {
            FirebaseFirestore.getInstance().collection("fileManagerShare").whereEqualTo("projectID", project.getId()).get()
                    .addOnSuccessListener((QuerySnapshot q) -> shared[0] = q.getDocuments().isEmpty() ? null : q.getDocuments().get(0).getData().get("workspaceUserIDs"));
            return shared[0] != null && ((List<Object>) shared[0]).contains("u-anna");
        });
        List<Object> users = (List<Object>) shared[0];
        // The admin's uid stays in the share list and Bruno's id is gone.
        assertTrue(users.toString(), users.contains(uid) && !users.contains("u-bruno"));
        AppHost.waitFor("share event in BigQuery", () -> {
            File rows = Backend.file("bigquery-rows.jsonl");
            try {
                // The rows file is matched with (?s), so share_new and complete may sit on
                // different lines; an IOException fails the test instead of retrying.
                return rows.isFile() && Backend.readText(new FileInputStream(rows)).matches("(?s).*share_new.*complete.*");
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        });
    }
}

/*
 * A Robolectric test of ShareView's member dialog for one journal. It seeds two members of the
 * selected project in the Firebase database, one already linked to the journal, then opens
 * ShareView and waits for the dialog's list. The checkboxes start from that link. Toggling them
 * writes the links and the members' journal_list entries, adding Anna and removing Bruno, while
 * the sharer's own member entry stays. row() lays the list out so that its rows exist.
 */
package obronix.me.beta.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import obronix.me.beta.AppHost;
import obronix.me.beta.R;
import obronix.me.beta.data.source.DataRepository;
import obronix.me.beta.data.source.model.ProjectMember;
import obronix.me.beta.mainActivity.MainActivity;
import obronix.me.beta.utils.share.ShareView;
import obronix.me.beta.utils.share.model.ShareDocument;

@RunWith(RobolectricTestRunner.class)
public class ShareViewTest {
    @Before
    public void setUp() throws Exception {
        AppHost.reset();
    }

    /**
     * A ListView makes its row views only when it is laid out, so it is measured and laid out at a
     * fixed 1080 by 1920 before a child is read. getChildAt counts visible rows, which matches the
     * adapter position here only because both rows fit from the top.
     */
    static View row(ListView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.getChildAt(position);
    }

    @Test
    public void membersToggledSeeTheReportOrNot() {
        MainActivity main = AppHost.signUpAndOpenProject().get();
        String uid = DataRepository.getInstance().getUser().getId();
        String pid = DataRepository.getInstance().getSelectedProject().getId();
        DatabaseReference db = FirebaseDatabase.getInstance().getReference();
        // The third value shows after the dash in the row label; Bruno's null is expected to show
        // as the direttore_lavori string instead.
        db.child("project_member").child(pid).child("m-anna").setValue(new ProjectMember("Anna", "Bianchi", "Geometra", false, ""));
        db.child("project_member").child(pid).child("m-bruno").setValue(new ProjectMember("Bruno", "Neri", null, false, ""));
        // Linking Bruno, and not Anna, to journal-1 is what makes his box start checked and hers
        // unchecked.
        db.child("report_user_relationship").child("journal-1").child("m-bruno").setValue(new ProjectMember("Bruno", "Neri", null, false, ""));

        // What a journal form's share button does.
        new ShareView(main, new ShareDocument("journal-1", "Giornale 12/03", uid, "DL", "journal_list"));
        // The dialog appears only once the members are loaded, so the test waits for a dialog
        // holding the list. The ShareDocument's last value, journal_list, is the root under which
        // the test later looks for each member's copy of the journal.
        AppHost.waitFor("members dialog", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.new_file_email_selection) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView members = dialog.findViewById(R.id.new_file_email_selection);
        // There are two rows even though the signed-in user also has a project_member entry, so
        // the list is expected to leave the sharer out.
        assertEquals(2, members.getAdapter().getCount());
        View anna = row(members, 0), bruno = row(members, 1);
        assertEquals("Anna Bianchi - Geometra", ((TextView) anna.findViewById(R.id.text_email)).getText().toString());
        assertEquals("Bruno Neri - " + main.getString(R.string.direttore_lavori), ((TextView) bruno.findViewById(R.id.text_email)).getText().toString());
        assertFalse(((CheckBox) anna.findViewById(R.id.check)).isChecked());
        assertTrue(((CheckBox) bruno.findViewById(R.id.check)).isChecked());

        // Each click toggles one member: Anna gains access to the journal and Bruno loses it.
        anna.findViewById(R.id.check).performClick();
        bruno.findViewById(R.id.check).performClick();
        // The writes are asynchronous; the checks below run once Anna's journal_list entry has
        // appeared.
        AppHost.waitFor("anna sees the journal", () -> AppHost.read("journal_list/m-anna/" + pid + "/journal-1") != null);
        assertEquals("Anna", AppHost.read("report_user_relationship/journal-1/m-anna/name"));
        assertNull(AppHost.read("report_user_relationship/journal-1/m-bruno"));
        assertNull(AppHost.read("journal_list/m-bruno/" + pid + "/journal-1"));
        // Toggling other members must not remove the sharer's own project membership.
        assertNotNull(AppHost.read("project_member/" + pid + "/" + uid));

        dialog.findViewById(R.id.new_file_phase_2_2_next).performClick();
        assertFalse(dialog.isShowing());
    }
}

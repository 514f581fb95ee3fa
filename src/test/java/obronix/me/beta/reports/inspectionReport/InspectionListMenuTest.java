/*
 * Robolectric test of the inspection report on a phone. It first uses the finding popup's AI
 * button and the sign pad inside the form. It then uses the list's row menu to duplicate and
 * rename an inspection. setUp resets the app, signs up, opens a project and keeps listPath, the
 * node listing this user's inspections for the project, while each inspection's contents are read
 * under inspection_detail/<key>. picture writes a small PNG and returns its path, which the test
 * hands back as the sign pad's result.
 */
package obronix.me.beta.reports.inspectionReport;

import static obronix.me.beta.reports.inspectionReport.Steps.children;
import static obronix.me.beta.reports.inspectionReport.Steps.dialogWith;
import static obronix.me.beta.reports.inspectionReport.Steps.read;
import static obronix.me.beta.reports.inspectionReport.Steps.rows;
import static obronix.me.beta.reports.inspectionReport.Steps.shown;
import static obronix.me.beta.reports.inspectionReport.Steps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

import obronix.me.beta.AppHost;
import obronix.me.beta.R;
import obronix.me.beta.data.source.DataRepository;
import obronix.me.beta.gallery.adapter.sign.SignActivity;
import obronix.me.beta.mainActivity.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class InspectionListMenuTest {
    private MainActivity main;
    private String listPath;

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
        main = AppHost.signUpAndOpenProject().get();
        DataRepository repo = DataRepository.getInstance();
        // Inspection list node for this user and project; its children are the inspections whose
        // keys name the detail nodes.
        listPath = "inspection_list/" + repo.getDynamicUserID() + "/" + repo.getSelectedProject().getId();
    }

    /** Phone form: a finding sent to the AI rewrite and back, a signature from the sign pad; then the list menu: duplicate, rename. */
    @Test
    public void aiNoteSignatureThenDuplicateAndRename() throws Exception {
        // Opening the tile goes straight to a form, and one inspection is already listed; its key
        // is taken for the detail paths.
        Steps.openTile(main, main.getString(R.string.report_choice_inspection));
        ReportFormView form = shown(main, ReportFormView.class);
        String id = children(listPath, 1).getChildren().iterator().next().getKey();

        form.getView().findViewById(R.id.add_task).performClick();
        Dialog finding = dialogWith(R.id.feedback_ai);
        TextView ai = finding.findViewById(R.id.feedback_ai);
        String label = ai.getText().toString();
        ai.performClick(); // empty note: nothing is sent
        // An unchanged label shows that tapping with an empty note started no request.
        assertEquals(label, ai.getText().toString());
        type(finding, R.id.feedbackNoteEditText, "Ponteggio incompleto");
        ai.performClick();
        // The label turning into the revert text is the sign that the answer came back, so the
        // test waits on it.
        AppHost.waitFor("AI answer", () -> main.getString(R.string.revert_button_text).equals(ai.getText().toString()));
        // After the answer, the note field must still hold the text as typed.
        assertEquals("Ponteggio incompleto", ((EditText) finding.findViewById(R.id.feedbackNoteEditText)).getText().toString());
        ai.performClick(); // back to the text as written
        // Tapping again restores the AI label, and the finding is then saved.
        assertEquals(main.getString(R.string.ai_button_text), ai.getText().toString());
        finding.findViewById(R.id.feedback_save).performClick();

        form.getView().findViewById(R.id.add_signatures).performClick();
        Dialog sign = dialogWith(R.id.photo_view);
        type(sign, R.id.feedbackNoteEditText, "Luca Verdi");
        sign.findViewById(R.id.photo_view).performClick();
        Intent pad = AppHost.nextStarted(main);
        assertEquals(SignActivity.class.getName(), pad.getComponent().getClassName());
        // The PNG path returned under the "result" extra is what the form receives from the pad.
        shadowOf(main).receiveResult(pad, Activity.RESULT_OK, new Intent().putExtra("result", picture("firma.png")));
        sign.findViewById(R.id.feedback_save).performClick();

        assertTrue(String.valueOf(children("inspection_detail/" + id + "/FoundThat", 1).getValue()).contains("Ponteggio incompleto"));
        // The sign gains its "/o/" link only once the upload ends after save, so this is waited
        // for instead of read once.
        AppHost.waitFor("sign uploaded", () -> String.valueOf(read("inspection_detail/" + id + "/Signs").getValue()).contains("/o/"));
        assertTrue(String.valueOf(read("inspection_detail/" + id + "/Signs").getValue()).contains("Luca Verdi"));
        AppHost.waitFor("sign shown", () -> rows(form.getView().findViewById(R.id.signatures_list)).contains("Luca Verdi"));

        form.getView().findViewById(R.id.relative_option).performClick();
        ReportListSmartphone list = shown(main, ReportListSmartphone.class);
        ListView reports = list.getView().findViewById(R.id.reportList);
        AppHost.waitFor("one inspection listed", () -> reports.getAdapter().getCount() == 1);
        // In this list, the row menu's modShare makes a copy of the inspection, so a second key
        // appears under listPath.
        menu(reports, 0).findViewById(R.id.modShare).performClick();
        String copy = null;
        // The copy is whichever key differs from the original inspection's.
        for (DataSnapshot s : children(listPath, 2).getChildren()) if (!s.getKey().equals(id)) copy = s.getKey();
        String copyPath = "inspection_detail/" + copy;
        // The copy must carry both the finding and the signature, not only the list entry.
        AppHost.waitFor("detail copied", () -> String.valueOf(read(copyPath + "/FoundThat").getValue()).contains("Ponteggio incompleto")
                && String.valueOf(read(copyPath + "/Signs").getValue()).contains("Luca Verdi"));
        AppHost.waitFor("two inspections listed", () -> reports.getAdapter().getCount() == 2);

        // The rename targets whatever inspection is at position 0, so the checks look only for the
        // new name in the list data and a count that stays at 2.
        menu(reports, 0).findViewById(R.id.modifyButton).performClick();
        Dialog rename = dialogWith(R.id.inspectionNameEditText);
        type(rename, R.id.inspectionNameEditText, "Verifica rinominata");
        rename.findViewById(R.id.new_inspection_next).performClick();
        AppHost.waitFor("renamed", () -> String.valueOf(read(listPath).getValue()).contains("Verifica rinominata"));
        children(listPath, 2);
        AppHost.waitFor("new name shown", () -> rows(reports).contains("Verifica rinominata"));
    }

    /**
     * Builds the row view at the given position, clicks its menu icon, and returns the menu dialog
     * found by modMenuDelete; callers click other buttons in it too.
     */
    private static Dialog menu(ListView reports, int position) {
        reports.getAdapter().getView(position, null, reports).findViewById(R.id.relative_menu_inspection).performClick();
        return dialogWith(R.id.modMenuDelete);
    }

    /** A small image file, as the sign pad or camera leaves it. */
    public static String picture(String name) throws Exception {
        File file = new File(androidx.test.core.app.ApplicationProvider.getApplicationContext().getCacheDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
        }
        return file.getAbsolutePath();
    }
}

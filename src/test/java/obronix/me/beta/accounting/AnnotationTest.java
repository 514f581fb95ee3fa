/*
 * Robolectric test of a record's annotation popup in the accounting form, run as one scenario
 * whose steps depend on each other. It reads the selected record from DataRepository to build the
 * Annotations path and drives the popup. A simulated speech-recognition result is fed back through
 * the activity's shadow. After each save, edit and delete it checks both the database node and the
 * annotation list.
 */
package obronix.me.beta.accounting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.Map;

import obronix.me.beta.AppHost;
import obronix.me.beta.R;
import obronix.me.beta.data.source.DataRepository;
import obronix.me.beta.mainActivity.MainActivity;

/** A text annotation on a record: an empty one is not stored; typed text, dictation, AI rewrite and its revert; stored, listed, edited, deleted. */
@RunWith(RobolectricTestRunner.class)
public class AnnotationTest {
    /**
     * Default locale captured so tearDown can restore it.
     */
    private final Locale locale = Locale.getDefault();

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
    }

    @After
    public void tearDown() {
        Locale.setDefault(locale);
    }

    @Test
    public void textDictationAndAiRewrite() {
        MainActivity main = AppHost.signUpAndOpenProject().get();
        Ui.openFromReportChoice(main, main.getString(R.string.report_choice_accounting_module));
        AccountingFormView form = Ui.waitFragment(main, AccountingFormView.class);
        String record = DataRepository.getInstance().getSelectedAccountanteRecord();
        // Every database check in this test reads this node, which reads as null while the record
        // has no annotations.
        String annotations = "accounting_detail/" + Ui.projectId() + "/" + record + "/Annotations";

        // saving an empty annotation only closes the popup
        form.getView().findViewById(R.id.add_annotation).performClick();
        ShadowLooper.idleMainLooper();
        Ui.dialogView().findViewById(R.id.feedback_save).performClick();
        ShadowLooper.idleMainLooper();
        // The node still reads null, so the empty save wrote no child.
        assertNull(AppHost.read(annotations));

        while (Shadows.shadowOf(main).getNextStartedActivityForResult() != null) ;
        // The loop above emptied the queue of activities started for a result, so the next entry
        // read is the recogniser started by the microphone.
        form.getView().findViewById(R.id.add_annotation).performClick();
        ShadowLooper.idleMainLooper();
        View popup = Ui.dialogView();
        EditText note = popup.findViewById(R.id.feedbackNoteEditText);
        note.setText("Posa delle armature");

        // dictation: the recogniser's result is appended
        popup.findViewById(R.id.microphone).performClick();
        Intent speech = Shadows.shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, speech.getAction());
        // The recogniser reply carries a single result, and the popup joins it to the existing
        // text with a space, giving the sentence checked next.
        Shadows.shadowOf(main).receiveResult(speech, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("completata al primo piano"))));
        assertEquals("Posa delle armature completata al primo piano", note.getText().toString());

        // AI rewrite, then back to the user's text
        TextView ai = popup.findViewById(R.id.accounting_annotation_ai);
        ai.performClick();
        // The label switching to the revert text signals that the AI text has arrived; a second
        // click must restore the user's text and the AI label.
        AppHost.waitFor("the AI text", () -> main.getString(R.string.revert_button_text).contentEquals(ai.getText()));
        ai.performClick();
        assertEquals("Posa delle armature completata al primo piano", note.getText().toString());
        assertEquals(main.getString(R.string.ai_button_text), ai.getText().toString());

        popup.findViewById(R.id.feedback_save).performClick();
        AppHost.waitFor("the annotation", () -> AppHost.read(annotations) != null);
        // The annotation is stored under a generated key, so the node's only child is taken
        // whatever its key.
        Map<?, ?> stored = (Map<?, ?>) ((Map<?, ?>) AppHost.read(annotations)).values().iterator().next();
        assertEquals("Posa delle armature completata al primo piano", stored.get("note"));
        android.widget.ListView list = form.getView().findViewById(R.id.annotation_list);
        // A row view is built from the adapter directly and its texts are searched, which checks
        // what the list would display.
        AppHost.waitFor("listed", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1
                && AppHost.texts(list.getAdapter().getView(0, null, list)).contains("Posa delle armature"));

        // edit it from its menu, then delete it
        list.getAdapter().getView(0, null, list).findViewById(R.id.feedEditIcon).performClick();
        ShadowLooper.idleMainLooper();
        // The item menu's modify entry opens the note popup again, filled with the stored text.
        Ui.dialogView().findViewById(R.id.modifyButton).performClick();
        ShadowLooper.idleMainLooper();
        EditText edited = Ui.dialogView().findViewById(R.id.feedbackNoteEditText);
        assertEquals("Posa delle armature completata al primo piano", edited.getText().toString());
        edited.setText("Posa delle armature completata");
        Ui.dialogView().findViewById(R.id.feedback_save).performClick();
        AppHost.waitFor("the annotation changed", () -> "Posa delle armature completata".equals(
                ((Map<?, ?>) ((Map<?, ?>) AppHost.read(annotations)).values().iterator().next()).get("note")));
        // Still one child after the edit, so editing rewrote the existing annotation instead of
        // adding another.
        assertEquals(1, ((Map<?, ?>) AppHost.read(annotations)).size());
        list.getAdapter().getView(0, null, list).findViewById(R.id.feedEditIcon).performClick();
        ShadowLooper.idleMainLooper();
        // Deleting the last annotation leaves the node null, and the list adapter must drop to
        // zero rows.
        Ui.dialogView().findViewById(R.id.modMenuDelete).performClick();
        AppHost.waitFor("the annotation deleted", () -> AppHost.read(annotations) == null && list.getAdapter().getCount() == 0);
    }
}

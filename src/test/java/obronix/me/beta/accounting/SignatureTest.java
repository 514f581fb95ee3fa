/*
 * Tests a signature added to an accounting record: the record's sign popup launches SignActivity
 * for a result, a stroke is drawn on its pad and the saved image file is passed back to the main
 * activity. After name and role are filled in, the save stores the signature under the record's
 * Signs node with a cloud URL. Robolectric's shadows record the started activity and deliver the
 * result by hand, since nothing else links the two activities here.
 */
package obronix.me.beta.accounting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.Locale;
import java.util.Map;

import obronix.me.beta.AppHost;
import obronix.me.beta.R;
import obronix.me.beta.data.source.DataRepository;
import obronix.me.beta.gallery.adapter.sign.SignActivity;
import obronix.me.beta.mainActivity.MainActivity;

/** A signature on a record: name and role, the signature drawn on SignActivity's pad, uploaded and stored. */
@RunWith(RobolectricTestRunner.class)
public class SignatureTest {
    /**
     * Captured per test instance so tearDown can undo the Italian locale set by
     * Ui.openFromReportChoice.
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

    /**
     * Draws one synthetic stroke: a down at (50,50), ten moves 16 ms apart ending at (50+10×20,
     * 50+10×7) = (250,120), and an up at that same point 200 ms after the down.
     */
    private static void stroke(View pad) {
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
        for (int i = 1; i <= 10; i++)
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, 50 + i * 20, 50 + i * 7, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 250, 120, 0));
        // Runs whatever the pad posted in response to the touches.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void signatureDrawnAndStoredOnRecord() {
        MainActivity main = AppHost.signUpAndOpenProject().get();
        Ui.openFromReportChoice(main, main.getString(R.string.report_choice_accounting_module));
        AccountingFormView form = Ui.waitFragment(main, AccountingFormView.class);
        String record = DataRepository.getInstance().getSelectedAccountanteRecord();

        while (Shadows.shadowOf(main).getNextStartedActivityForResult() != null) ;
        form.getView().findViewById(R.id.sign_section_add).performClick();
        ShadowLooper.idleMainLooper();
        View popup = Ui.dialogView();
        // Tapping the photo view starts SignActivity for a result.
        popup.findViewById(R.id.photo_view).performClick();
        Intent signIntent = Shadows.shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(SignActivity.class.getName(), signIntent.getComponent().getClassName());
        // Launched with the recorded intent, so SignActivity gets the extras the popup sent.
        SignActivity sign = AppHost.launch(SignActivity.class, signIntent).get();
        // Gives the pad a real size so the touch coordinates fall inside it.
        Ui.layout(sign);
        stroke(sign.findViewById(R.id.signature_pad));
        // The save button is checked as enabled only after the stroke has been drawn.
        assertTrue(sign.findViewById(R.id.save_button).isEnabled());
        sign.findViewById(R.id.save_button).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(sign.isFinishing());
        Intent drawn = Shadows.shadowOf(sign).getResultIntent();
        // The result's "result" extra is a file path, and the file must hold the drawn image, so
        // its length is above zero.
        assertTrue(new File(drawn.getStringExtra("result")).length() > 0);
        // Hands the result back to main as the activity-result callback would, which fills the
        // popup with the signature.
        Shadows.shadowOf(main).receiveResult(signIntent, Activity.RESULT_OK, drawn);

        ((EditText) popup.findViewById(R.id.nameEditText)).setText("Anna Neri");
        ((EditText) popup.findViewById(R.id.roleEditText)).setText("Direttore dei lavori");
        popup.findViewById(R.id.feedback_save).performClick();
        String signs = "accounting_detail/" + Ui.projectId() + "/" + record + "/Signs";
        AppHost.waitFor("the signature stored", () -> AppHost.read(signs) != null);
        Map<?, ?> stored = (Map<?, ?>) ((Map<?, ?>) AppHost.read(signs)).values().iterator().next();
        assertEquals("Anna Neri", stored.get("name"));
        assertEquals("Direttore dei lavori", stored.get("role"));
        // A stored cloudUrl shows that the image was uploaded before the signature was saved.
        assertTrue(String.valueOf(stored.get("cloudUrl")).startsWith("http"));
    }
}

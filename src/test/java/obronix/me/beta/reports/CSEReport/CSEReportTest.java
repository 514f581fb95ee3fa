package obronix.me.beta.reports.CSEReport;

import static obronix.me.beta.reports.CSEReport.ReportScreens.children;
import static obronix.me.beta.reports.CSEReport.ReportScreens.dialogWith;
import static obronix.me.beta.reports.CSEReport.ReportScreens.fragment;
import static obronix.me.beta.reports.CSEReport.ReportScreens.pdfText;
import static obronix.me.beta.reports.CSEReport.ReportScreens.pdfs;
import static obronix.me.beta.reports.CSEReport.ReportScreens.read;
import static obronix.me.beta.reports.CSEReport.ReportScreens.rows;
import static obronix.me.beta.reports.CSEReport.ReportScreens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import obronix.me.beta.AppHost;
import obronix.me.beta.R;
import obronix.me.beta.data.source.DataRepository;
import obronix.me.beta.data.source.model.LetterheadInfo;
import obronix.me.beta.mainActivity.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class CSEReportTest {
    private MainActivity main;
    private String listPath;

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
        main = AppHost.signUpAndOpenProject().get();
        DataRepository repo = DataRepository.getInstance();
        listPath = "cse_list/" + repo.getDynamicUserID() + "/" + repo.getSelectedProject().getId();
    }

    /** First report after signup: header, text rows, PDF with the letterhead; then the list and a new report. */
    @Test
    public void firstReportHeaderRowsPdfThenList() throws Exception {
        LetterheadInfo letterhead = new LetterheadInfo();
        letterhead.setCompanyName("Studio Bianchi");
        FirebaseDatabase.getInstance().getReference("letterhead_Info/" + DataRepository.getInstance().getUser().getId()).setValue(letterhead);

        ReportScreens.openFromGrid(main, main.getString(R.string.report_choice_cse));
        CSEFormView form = fragment(main, CSEFormView.class);
        String id = children(listPath, 1).getChildren().iterator().next().getKey();

        form.getView().findViewById(R.id.cse_info_card).performClick();
        Dialog info = dialogWith(R.id.inspectorEditText);
        type(info, R.id.noteEditText, "Via Roma 1");
        type(info, R.id.companyEditText, "Edil Srl");
        type(info, R.id.customerEditText, "Comune di Roma");
        type(info, R.id.inspectorEditText, "Ing. Bianchi");
        info.findViewById(R.id.feedback_save).performClick();

        addRow(form, R.id.add_productions, "Getto solaio", "Piano secondo");
        addRow(form, R.id.add_observation, "1", "Ponteggio da completare");
        addRow(form, R.id.add_observation, "2", "Parapetti mancanti");

        AppHost.waitFor("rows shown", () -> rows(form.getView().findViewById(R.id.observation_list)).contains("Parapetti mancanti"));
        assertTrue(rows(form.getView().findViewById(R.id.productions_list)).contains("Getto solaio"));
        assertEquals("Via Roma 1", ((TextView) form.getView().findViewById(R.id.noteEditText)).getText().toString());
        assertEquals(2, ReportScreens.count(read("cse_detail/" + id + "/Observations")));
        assertTrue(read("cse_detail/" + id + "/CseInfo").getValue().toString().contains("Edil Srl"));

        form.getView().findViewById(R.id.generate_pdf).performClick();
        Dialog done = dialogWith(R.id.documents_title);
        String pdfName = ((TextView) done.findViewById(R.id.documents_title)).getText().toString();
        assertTrue(pdfName.endsWith(".pdf"));
        children("updates_list/" + DataRepository.getInstance().getUser().getId(), 1);
        List<File> uploaded = pdfs(new File(ApplicationProvider.getApplicationContext().getFilesDir(), "firebase-storage"), new ArrayList<>());
        assertEquals(1, uploaded.size());
        String text = pdfText(uploaded.get(0));
        for (String s : new String[]{"Via Roma 1", "Edil Srl", "Comune di Roma", "Ing. Bianchi", "Getto solaio", "Ponteggio da completare", "Parapetti mancanti", "Studio Bianchi"})
            assertTrue(s + " in " + text, text.contains(s));

        done.dismiss();
        form.getView().findViewById(R.id.relative_option).performClick();
        CSEListSmartphone list = fragment(main, CSEListSmartphone.class);
        list.getView().findViewById(R.id.create_new_instance).performClick();
        Dialog name = dialogWith(R.id.inspectionNameEditText);
        type(name, R.id.inspectionNameEditText, "");
        name.findViewById(R.id.new_inspection_next).performClick();
        assertNotNull(((EditText) name.findViewById(R.id.inspectionNameEditText)).getError());
        assertTrue(name.isShowing());
        type(name, R.id.inspectionNameEditText, "Verbale B");
        name.findViewById(R.id.new_inspection_next).performClick();

        children(listPath, 2);
        ListView reports = list.getView().findViewById(R.id.reportList);
        AppHost.waitFor("two reports listed", () -> reports.getAdapter().getCount() == 2);
        assertTrue(rows(reports).contains("Verbale B"));
    }

    private static void addRow(CSEFormView form, int button, String first, String second) {
        form.getView().findViewById(button).performClick();
        Dialog popup = dialogWith(R.id.inspectorNameEditText);
        type(popup, R.id.inspectorNameEditText, first);
        type(popup, R.id.inspectorRoleEditText, second);
        popup.findViewById(R.id.new_inspector_next).performClick();
    }
}

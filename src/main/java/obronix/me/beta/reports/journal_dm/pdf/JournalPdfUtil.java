/*
 * Starts building a PDF of journal days for one project. createPdf stores its arguments in static
 * fields and then asks for storage permission. Once permission is granted, the callback keeps the
 * screen on, creates a file named from the date and project name, and starts AsyncMakePdfJournalDM
 * with the stored state. Because that state is static, a second createPdf before the callback
 * fires replaces what the first one stored.
 */
package obronix.me.beta.reports.journal_dm.pdf;

import obronix.me.beta.R;
import obronix.me.beta.data.source.model.LetterheadInfo;
import obronix.me.beta.data.source.model.Project;
import obronix.me.beta.reports.journal_dm.form.JournalDMFormPresenter;
import obronix.me.beta.reports.journal_dm.models.JournalPrintObject;
import obronix.me.beta.utils.FileUtils;
import obronix.me.beta.utils.permissions.StoragePermissionManager;

import android.app.Activity;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;

public class JournalPdfUtil {

    /**
     * These static fields carry state from createPdf to the permission callback, which runs later;
     * each createPdf call overwrites all of them.
     */
    private static String currentProjectName;
    private static Activity mActivity;
    private static JournalDMFormPresenter mPresenter;
    private static String currentDate;
    private static LetterheadInfo letterHead;
    private static Project mProject;

    private static void PrintDocument(String path) {
        try {
            // Exceptions thrown while building or starting the task are only printed, so the user
            // gets no message in that case.
            new AsyncMakePdfJournalDM(mPresenter, letterHead, mActivity, path, currentJournalsDetail, mProject)
                    .execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void createPdf(LetterheadInfo letterHead, Activity mActivity, JournalDMFormPresenter mPresenter, ArrayList<JournalPrintObject> journalsDetail, String currentDate, Project currentProject) {
        currentJournalsDetail = journalsDetail;
        JournalPdfUtil.mActivity = mActivity;
        JournalPdfUtil.mPresenter = mPresenter;
        JournalPdfUtil.currentDate = currentDate;
        // currentProject must not be null, because getName is called on it right here.
        JournalPdfUtil.currentProjectName = currentProject.getName();
        JournalPdfUtil.letterHead = letterHead;
        JournalPdfUtil.mProject = currentProject;
        getStoragePermissionGranted();
    }

    private static ArrayList<JournalPrintObject> currentJournalsDetail;

    private static void getStoragePermissionGranted() {
        StoragePermissionManager.validatePermission(mActivity, new StoragePermissionManager.OnPermissionGrantedListener() {
            @Override
            public void onPermissionGranted() {
                // The keep-screen-on flag is added here and is not cleared anywhere in this class.
                mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                String path = null;
                try {
                    // Runs of whitespace collapse to one space and each slash becomes an
                    // underscore. For example, date "dd/MM/yyyy" and project "Site  A/B" give the
                    // file name "dd_MM_yyyy_Site A_B".
                    String filename = currentDate.replaceAll("\\s+"," ").replaceAll("/", "_") + "_" + currentProjectName.replaceAll("\\s+"," ").replaceAll("/", "_");
                    path = FileUtils.createPDFFile(mActivity, filename).getAbsolutePath();
                    PrintDocument(path);
                } catch (IOException e) {
                    e.printStackTrace();
                    // If the file cannot be created, the user sees a generic error toast and no
                    // PDF task is started.
                    Toast.makeText(mActivity, mActivity.getString(R.string.general_text_error), Toast.LENGTH_LONG).show();
                }
            }
        });
    }
}

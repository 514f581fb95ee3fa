/*
 * Collects the inputs for one accounting or journal PDF into static fields, asks for storage
 * permission, then creates the output file and starts a background task that writes the PDF. Each
 * createPdf overload stores its arguments and calls getStoragePermissionGranted. The permission
 * callback builds the file name from the stored date and project name and hands the path to
 * PrintDocument, which picks the accounting or journal task by mIsAccounting. All state is static,
 * so each call overwrites what the previous one stored.
 */
package obronix.me.beta.accounting.pdf;

import obronix.me.beta.R;
import obronix.me.beta.accounting.AccountingPresenter;
import obronix.me.beta.accounting.model.PrintObject;
import obronix.me.beta.data.source.model.LetterheadInfo;
import obronix.me.beta.data.source.model.Project;
import obronix.me.beta.utils.FileUtils;
import obronix.me.beta.utils.permissions.StoragePermissionManager;

import android.app.Activity;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class AccountingPdfUtil {
    /**
     * These fields are read later, inside the permission callback. A second createPdf call made
     * before that callback runs replaces the values from the first call.
     */
    private static ArrayList<PrintObject> currentAccountingDetails;
    private static Activity mActivity;
    private static AccountingPresenter mPresenter;
    private static String currentDate;
    private static String currentName;
    private static String currentProjectName;
    private static String currentProjectPlace;
    private static Project mProject;
    private static LetterheadInfo letterHead;
    private static boolean mIsAccounting;
    private static String signPath;

    /**
     * The accounting task ignores its execute argument, so an empty array is passed. Any exception
     * while creating or starting a task is only printed, so no PDF is made and no message is
     * shown.
     */
    private static void PrintDocument(String path) {
        try {
            if (mIsAccounting) {
                new AsyncMakePdfAccounting(mPresenter, letterHead, mActivity, path, currentAccountingDetails, currentDate, currentName,
                        currentProjectName, currentProjectPlace, signPath).execute(new ArrayList[0]);
            } else {
                new AsyncMakePdfAccJournal(mPresenter, letterHead, mActivity, path, currentAccountingDetails, currentDate, currentName,
                        mProject).execute(new ArrayList[0]);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void createPdf(boolean isAccounting, LetterheadInfo letter, Activity mActivity, AccountingPresenter mPresenter,
                                 ArrayList<PrintObject> currentAccountingDetails, String currentDate,
                                 String currentName, String currentProjectName, String currentProjectPlace, String signPath) {
        mIsAccounting = isAccounting;
        AccountingPdfUtil.currentAccountingDetails = currentAccountingDetails;
        AccountingPdfUtil.mActivity = mActivity;
        AccountingPdfUtil.mPresenter = mPresenter;
        AccountingPdfUtil.currentDate = currentDate;
        AccountingPdfUtil.currentName = currentName;
        AccountingPdfUtil.currentProjectName = currentProjectName;
        AccountingPdfUtil.currentProjectPlace = currentProjectPlace;
        AccountingPdfUtil.letterHead = letter;
        AccountingPdfUtil.signPath = signPath;

        getStoragePermissionGranted();
    }

    /**
     * This overload does not assign currentProjectPlace or signPath, so they keep whatever an
     * earlier call stored. project must not be null, because its name is read below to build the
     * file name.
     */
    public static void createPdf(boolean isAccounting, LetterheadInfo letter, Activity mActivity, AccountingPresenter mPresenter,
                                 ArrayList<PrintObject> currentAccountingDetails, String currentDate,
                                 String currentName, Project project) {
        mIsAccounting = isAccounting;
        AccountingPdfUtil.currentAccountingDetails = currentAccountingDetails;
        AccountingPdfUtil.mActivity = mActivity;
        AccountingPdfUtil.mPresenter = mPresenter;
        AccountingPdfUtil.currentDate = currentDate;
        AccountingPdfUtil.currentName = currentName;
        AccountingPdfUtil.mProject = project;
        AccountingPdfUtil.currentProjectName = mProject.getName();
        AccountingPdfUtil.letterHead = letter;

        getStoragePermissionGranted();
    }

    /**
     * Nothing is written until the listener's onPermissionGranted runs. It reads the static fields
     * at that moment, not as they were when createPdf was called.
     */
    private static void getStoragePermissionGranted() {
        StoragePermissionManager.validatePermission(mActivity, new StoragePermissionManager.OnPermissionGrantedListener() {
            @Override
            public void onPermissionGranted() {
                // The screen stays on while the file is generated. This flag is not cleared here:
                // MainActivity, which hosts accounting, keeps the screen on for its whole life.
                mActivity.getWindow()
                        .addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

                try {
                    // Joins the date and project name with an underscore. Each run of whitespace
                    // collapses to one space and each slash becomes an underscore, so neither can
                    // add a directory level. For example, date "d/m/y" and project "North  Site"
                    // give "d_m_y_North Site".
                    File file = FileUtils.createPDFFile(mActivity,
                            currentDate.replaceAll("\\s+", " ").replaceAll("/", "_") + "_"
                                    + currentProjectName.replaceAll("\\s+", " ").replaceAll("/", "_"));
                    PrintDocument(file.getAbsolutePath());

                } catch (IOException e) {
                    e.printStackTrace();
                    // If the file cannot be created, no task starts and the user sees only the
                    // generic error toast.
                    Toast.makeText(mActivity, mActivity.getString(R.string.general_text_error), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

}

/*
 * Starts the PDF export of one checklist or of a list of checklists. The public entry points store
 * their arguments in static fields and then ask for storage permission. Once permission is
 * granted, the callback creates a file named from the date or date range and hands its path to the
 * matching async task. Both paths take the project name and place from the presenter's selected
 * project. Because the state is static, a second call made before the callback runs overwrites the
 * values of the first.
 */
package obronix.me.beta.checklist.pdf;

import obronix.me.beta.checklist.POJOs.models.Checklist;
import obronix.me.beta.checklist.form.ChecklistFormPresenter;
import obronix.me.beta.data.source.model.LetterheadInfo;
import obronix.me.beta.data.source.model.Project;
import obronix.me.beta.utils.FileUtils;
import obronix.me.beta.utils.permissions.StoragePermissionManager;

import android.app.Activity;
import android.view.WindowManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class ChecklistPdfUtil {

    /**
     * These hold only the most recent call's inputs, which the permission callback reads later.
     */
    private static Activity mActivity;
    private static ChecklistFormPresenter mPresenter;

    private static Project mProject;
    private static Checklist currentChecklist;
    private static ArrayList<Checklist> currentChecklists;
    private static String currentDate, currentName, currentProjectName, currentProjectPlace, mStartDate, mEndDate;
    private static LetterheadInfo letterHead;

    /**
     * Any exception is printed and the PDF is not started, including when there is no selected
     * project.
     */
    private static void PrintDocument(String mCurrentPath) {
        try {
            Project selectedProject = mPresenter.getSelectedProject();

            new AsyncMakePdfChecklist(mPresenter, letterHead, mActivity, mCurrentPath, currentChecklist, selectedProject.getName(), selectedProject.getPlace()).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void PrintAggregateDocument(String mCurrentPath) {
        try {
            Project selectedProject = mPresenter.getSelectedProject();

            new AsyncMakeAggregatePdfChecklist(mPresenter, letterHead, mActivity, mCurrentPath, currentChecklists, selectedProject.getName(), selectedProject.getPlace()).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Stores the single-checklist inputs and requests permission. The file name comes from
     * currentDate.
     */
    public static void createPdf(LetterheadInfo letterHead, Activity mActivity, ChecklistFormPresenter mPresenter, Checklist currentChecklist, String currentDate, String currentName, String currentProjectName, String currentProjectPlace) {

        ChecklistPdfUtil.currentChecklist = currentChecklist;

        ChecklistPdfUtil.mActivity = mActivity;
        ChecklistPdfUtil.mPresenter = mPresenter;

        ChecklistPdfUtil.currentDate = currentDate;
        ChecklistPdfUtil.currentName = currentName;
        ChecklistPdfUtil.currentProjectName = currentProjectName;
        ChecklistPdfUtil.currentProjectPlace = currentProjectPlace;
        ChecklistPdfUtil.letterHead = letterHead;

        getStoragePermissionGranted(false);
    }

    /**
     * Stores the list and the date range used for the file name, then requests permission.
     */
    public static void createAggregatePdf(LetterheadInfo letterHead, Activity mActivity, ChecklistFormPresenter mPresenter, ArrayList<Checklist> currentChecklists, String mStartDate, String mEndDate) {
        ChecklistPdfUtil.currentChecklists = currentChecklists;

        ChecklistPdfUtil.mActivity = mActivity;
        ChecklistPdfUtil.mPresenter = mPresenter;

        ChecklistPdfUtil.mStartDate = mStartDate;
        ChecklistPdfUtil.mEndDate = mEndDate;
        ChecklistPdfUtil.letterHead = letterHead;

        getStoragePermissionGranted(true);
    }

    // Storage permission check before creating the PDF file
    private static void getStoragePermissionGranted(boolean isAggregate) {
        StoragePermissionManager.validatePermission(mActivity, new StoragePermissionManager.OnPermissionGrantedListener() {
            @Override
            public void onPermissionGranted() {
                // Keeps the screen on while the PDF is being built. Nothing in this class clears
                // the flag again.
                mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                try {

                    if (isAggregate){
                        // Collapses each run of whitespace to one space and turns "/" into "_",
                        // since a slash would be read as a folder separator. For example, "x/y"
                        // and "z/w" give the name "x_y - z_w".
                        File filePath = FileUtils.createPDFFile(mActivity, (mStartDate + " - " + mEndDate).replaceAll("\\s+", " ").replaceAll("/", "_"));
                        PrintAggregateDocument(filePath.getAbsolutePath());
                    }else{
                        File filePath = FileUtils.createPDFFile(mActivity, (currentDate).replaceAll("\\s+", " ").replaceAll("/", "_"));
                        PrintDocument(filePath.getAbsolutePath());
                    }


                } catch (IOException e) {
                    // If the file cannot be created, the exception is printed and no PDF task is
                    // started.
                    e.printStackTrace();
                }
            }
        });
    }

}

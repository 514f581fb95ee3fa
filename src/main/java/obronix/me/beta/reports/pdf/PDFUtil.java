/*
 * Builds a PDF for one report at a time, which can be an inspection, diary, journal, CSE or covid
 * report. Each createPdf overload stores its report, detail, presenter, letterhead, project and
 * activity in static fields and clears the main objects of the four other kinds. It then asks for
 * storage permission. When permission is granted, the callback works out the report kind from
 * which main object is still set, creates a file named after that report, and starts the matching
 * async builder. All state is static and shared, so a second createPdf call made before the
 * callback runs replaces the data of the first.
 */
package obronix.me.beta.reports.pdf;

import obronix.me.beta.R;
import obronix.me.beta.data.source.model.LetterheadInfo;
import obronix.me.beta.data.source.model.Project;
import obronix.me.beta.reports.CSEReport.CSEPresenter;
import obronix.me.beta.reports.CSEReport.model.CSE;
import obronix.me.beta.reports.CSEReport.model.CSEDetail;
import obronix.me.beta.reports.CovidReport.ReportCovidPresenter;
import obronix.me.beta.reports.CovidReport.model.CovidDetail;
import obronix.me.beta.reports.dailyReport.JournalPresenter;
import obronix.me.beta.reports.dailyReport.model.Journal;
import obronix.me.beta.reports.dailyReport.model.JournalDetail;
import obronix.me.beta.reports.diaryReport.DiaryPresenter;
import obronix.me.beta.reports.diaryReport.model.Diary;
import obronix.me.beta.reports.diaryReport.model.DiaryDetail;
import obronix.me.beta.reports.inspectionReport.ReportPresenter;
import obronix.me.beta.reports.inspectionReport.model.Inspection;
import obronix.me.beta.reports.inspectionReport.model.InspectionDetail;
import obronix.me.beta.utils.FileUtils;
import obronix.me.beta.utils.permissions.StoragePermissionManager;

import android.app.Activity;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;

public class PDFUtil {

    private static InspectionDetail currentInspectionDetail;

    private static Inspection currentInspection;

    private static DiaryDetail currentDiaryDetail;

    private static Diary currentDiary;

    private static JournalDetail currentJournalDetail;

    private static Journal currentJournal;

    private static CSE currentCse;

    private static CSEDetail currentCSEDetail;

    /**
     * Covid reports use the Inspection type but have their own field, so the dispatch after
     * permission can tell them apart from plain inspections.
     */
    private static Inspection currentCovid;

    private static CovidDetail currentCovidDetail;

    /**
     * Used to create the file, set window flags and show toasts, and handed to every builder.
     */
    private static Activity mActivity;

    private static ReportPresenter mPresenter;

    private static DiaryPresenter mPresenterDiary;

    private static JournalPresenter mPresenterJournal;

    private static CSEPresenter mPresenterCSE;

    private static ReportCovidPresenter mPresenterCovid;

    private static LetterheadInfo letterHead;

    /**
     * Shared by all kinds, but only the inspection and CSE builders receive it.
     */
    private static Project mProject;

    /**
     * Builds the inspection PDF from the stored static state. Any exception from construction or
     * execute is printed and swallowed, so the user sees no error.
     */
    private static void PrintDocument(String path) {
        try {
            AsyncMakePdf asyncMakePdf = new AsyncMakePdf(letterHead, mActivity, currentInspection, currentInspectionDetail, path, mPresenter, mProject);
            // A zero-length ArrayList array is passed, so the builder works only from what its
            // constructor received.
            asyncMakePdf.execute(new ArrayList[0]);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Diary variant. Unlike the inspection and CSE builders, it gets no project.
     */
    private static void PrintDocumentDiary(String path) {
        try {
            AsyncMakePdfDiary asyncMakePdfDiary = new AsyncMakePdfDiary(letterHead, mActivity, currentDiary, currentDiaryDetail, path, mPresenterDiary);
            asyncMakePdfDiary.execute(new ArrayList[0]);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void PrintDocumentJournal(String path) {
        try {
            AsyncMakePdfJournal asyncMakePdfJournal = new AsyncMakePdfJournal(letterHead, mActivity, currentJournal, currentJournalDetail, path, mPresenterJournal);
            asyncMakePdfJournal.execute(new ArrayList[0]);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * CSE variant. Like the inspection builder, it also receives mProject.
     */
    private static void PrintDocumentCSE(String path) {
        try {
            AsyncMakePdfCSE asyncMakePdfCSE = new AsyncMakePdfCSE(letterHead, mActivity, currentCse, currentCSEDetail, path, mPresenterCSE, mProject);
            asyncMakePdfCSE.execute(new ArrayList[0]);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void PrintDocumentCovid(String path) {
        try {
            AsyncMakePdfCovid asyncMakePdfCovid = new AsyncMakePdfCovid(letterHead, mActivity, currentCovid, currentCovidDetail, path, mPresenterCovid);
            asyncMakePdfCovid.execute(new ArrayList[0]);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores an inspection request. Detail fields of other kinds are left as they were, because
     * dispatch checks only the main objects.
     */
    public static void createPdf(LetterheadInfo letterhead, Activity activity, Inspection mCurrentInspection, InspectionDetail mCurrentInspectionDetail, ReportPresenter mReportPresenter, Project project) {

        currentInspection = mCurrentInspection;
        currentInspectionDetail = mCurrentInspectionDetail;
        mActivity = activity;
        mPresenter = mReportPresenter;
        // Nulling the other four main objects makes the inspection branch the one taken once
        // permission is granted.
        currentDiary = null;
        currentJournal = null;
        currentCse = null;
        currentCovid = null;
        letterHead  = letterhead;
        mProject = project;
        getStoragePermissionGranted();
    }

    public static void createPdf(LetterheadInfo letterhead, Activity activity, Diary mCurrentDiary, DiaryDetail mCurrentDiaryDetail, DiaryPresenter mReportPresenter, Project project) {

        currentDiary = mCurrentDiary;
        currentDiaryDetail = mCurrentDiaryDetail;
        mActivity = activity;
        mPresenterDiary = mReportPresenter;
        currentInspection = null;
        currentJournal = null;
        currentCse = null;
        currentCovid = null;
        letterHead  = letterhead;
        mProject = project;
        getStoragePermissionGranted();
    }


    public static void createPdf(LetterheadInfo letterhead, Activity activity, Journal mCurrentJournal, JournalDetail mCurrentJournalDetail, JournalPresenter mReportPresenter, Project project) {

        currentJournal = mCurrentJournal;
        currentJournalDetail = mCurrentJournalDetail;
        mActivity = activity;
        mPresenterJournal = mReportPresenter;
        currentInspection = null;
        currentDiary = null;
        currentCse = null;
        currentCovid = null;
        letterHead  = letterhead;
        mProject = project;
        getStoragePermissionGranted();
    }

    public static void createPdf(LetterheadInfo letterhead, Activity activity, CSE mCurrentCSE, CSEDetail mCurrentCSEDetail, CSEPresenter mReportPresenter, Project project) {

        currentCse = mCurrentCSE;
        currentCSEDetail = mCurrentCSEDetail;
        mActivity = activity;
        mPresenterCSE = mReportPresenter;
        currentInspection = null;
        currentDiary = null;
        currentJournal = null;
        currentCovid = null;
        letterHead  = letterhead;
        mProject = project;
        getStoragePermissionGranted();
    }

    /**
     * Takes an Inspection like the first overload and is told apart by its detail and presenter
     * types. The report goes into currentCovid, not currentInspection.
     */
    public static void createPdf(LetterheadInfo letterhead, Activity activity, Inspection mCurrentCovid, CovidDetail mCurrentCovidDetail, ReportCovidPresenter mReportPresenter, Project project) {

        currentCovid = mCurrentCovid;
        currentCovidDetail = mCurrentCovidDetail;
        mActivity = activity;
        mPresenterCovid = mReportPresenter;
        currentInspection = null;
        currentDiary = null;
        currentJournal = null;
        currentCse = null;
        letterHead  = letterhead;
        mProject = project;
        getStoragePermissionGranted();
    }

    /**
     * The permission manager calls back once storage access is available. All work that depends on
     * permission happens inside that callback, using whatever the static fields hold at that
     * moment.
     */
    private static void getStoragePermissionGranted() {

        StoragePermissionManager.validatePermission(mActivity, new StoragePermissionManager.OnPermissionGrantedListener() {
            @Override
            public void onPermissionGranted() {

                // Keeps the screen from sleeping while the PDF is produced. Nothing here clears
                // the flag again.
                mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

                try {

                    // Each branch requires the other four main objects to be null. The createPdf
                    // overloads always leave exactly that state.
                    if(currentDiary == null && currentJournal == null && currentCse == null && currentCovid == null) {

                        // The file name is the report name with each run of whitespace collapsed
                        // to one space and each slash turned into an underscore, so "Site  A/B"
                        // becomes "Site A_B".
                        String path = FileUtils.createPDFFile(mActivity, currentInspection.getName().replaceAll("\\s+", " ").replaceAll("/", "_")).getAbsolutePath();
                        PrintDocument(path);
                    }
                    else if(currentInspection == null && currentJournal == null && currentCse == null && currentCovid == null) {

                        String path = FileUtils.createPDFFile(mActivity, currentDiary.getName().replaceAll("\\s+", " ").replaceAll("/", "_")).getAbsolutePath();
                        PrintDocumentDiary(path);
                    }
                    else if(currentInspection == null && currentDiary == null && currentCse == null && currentCovid == null) {

                        String path = FileUtils.createPDFFile(mActivity, currentJournal.getName().replaceAll("\\s+", " ").replaceAll("/", "_")).getAbsolutePath();
                        PrintDocumentJournal(path);
                    }
                    else if(currentInspection == null && currentDiary == null && currentJournal == null && currentCovid == null) {

                        String path = FileUtils.createPDFFile(mActivity, currentCse.getName().replaceAll("\\s+", " ").replaceAll("/", "_")).getAbsolutePath();
                        PrintDocumentCSE(path);
                    }
                    else {
                        String path = FileUtils.createPDFFile(mActivity, currentCovid.getName().replaceAll("\\s+", " ").replaceAll("/", "_")).getAbsolutePath();
                        PrintDocumentCovid(path);
                    }

                } catch (IOException e) {
                    // Only IOException from file creation lands here. Failures while starting the
                    // builder are caught inside the PrintDocument methods instead.
                    e.printStackTrace();
                    Toast.makeText(mActivity, mActivity.getString(R.string.general_text_error), Toast.LENGTH_LONG).show();
                }

            }

        });
    }

}

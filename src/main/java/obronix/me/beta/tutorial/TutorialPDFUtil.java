/*
 * Keeps the inspection, letterhead, activity, tutorial presenter and project for PDF generation in
 * static fields, so the private printing helpers can build an asynchronous PDF task from them
 * without taking arguments. The two public entry points fill this shared state for one inspection
 * and clear the diary, journal, CSE and COVID report fields. They then ask the view to show the
 * PDF without permission and drop the activity reference; the tutorial variant also records a tag
 * through TutorialSendinBlueUtil. Because all state is static, each call overwrites whatever an
 * earlier call stored.
 */
package obronix.me.beta.tutorial;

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
import obronix.me.beta.reports.pdf.AsyncMakePdfCSE;
import obronix.me.beta.reports.pdf.AsyncMakePdfCovid;
import obronix.me.beta.reports.pdf.AsyncMakePdfDiary;
import obronix.me.beta.reports.pdf.AsyncMakePdfJournal;

import android.app.Activity;

import java.util.ArrayList;

public class TutorialPDFUtil {

    private static ReportPresenter mPresenter;
    private static CSEPresenter mPresenterCSE;
    private static ReportCovidPresenter mPresenterCovid;
    private static Activity mActivity;
    private static Inspection currentInspection;
    private static Inspection currentCovid;
    private static InspectionDetail currentInspectionDetail;
    private static CSEDetail currentCSEDetail;
    private static CovidDetail currentCovidDetail;
    private static Diary currentDiary;
    private static JournalPresenter mPresenterJournal;
    private static LetterheadInfo letterHead;
    private static DiaryPresenter mPresenterDiary;
    private static DiaryDetail currentDiaryDetail;
    private static Journal currentJournal;
    private static JournalDetail currentJournalDetail;
    private static CSE currentCse;
    private static Project mProject;
    private static TutorialReportPresenter mTutorialReportPresenter;


    /**
     * Builds the inspection PDF task from the static letterhead, activity, inspection, detail,
     * tutorial presenter and project, passing letterValue through; the empty ArrayList array is
     * the whole argument list given to execute. Any exception while building or starting the task
     * is printed and swallowed, so the caller never sees the failure.
     */
    private static void PrintDocument(String letterValue) {
        try {
            new TutorialAsyncMakePdf(letterHead, mActivity, currentInspection, currentInspectionDetail, letterValue,mTutorialReportPresenter,mProject).execute(new ArrayList[0]);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Follows the same pattern as PrintDocument but reads the diary, diary detail and diary
     * presenter fields; currentDiary is null right after either createPdf method has run.
     */
    private static void PrintDocumentDiary(String letterValue) {
        try {
            new AsyncMakePdfDiary(letterHead, mActivity, currentDiary, currentDiaryDetail, letterValue, mPresenterDiary).execute(new ArrayList[0]);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Journal version of the same pattern, using the journal, journal detail and journal presenter
     * fields.
     */
    private static void PrintDocumentJournal(String letterValue) {
        try {
            new AsyncMakePdfJournal(letterHead, mActivity, currentJournal, currentJournalDetail, letterValue, mPresenterJournal).execute(new ArrayList[0]);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * CSE version, which passes mProject to the task in addition to the CSE fields.
     */
    private static void PrintDocumentCSE(String letterValue) {
        try {
            new AsyncMakePdfCSE(letterHead, mActivity, currentCse, currentCSEDetail, letterValue, mPresenterCSE,mProject).execute(new ArrayList[0]);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * COVID version; currentCovid is typed Inspection and is paired with the separate
     * currentCovidDetail.
     */
    private static void PrintDocumentCovid(String letterValue) {
        try {
            new AsyncMakePdfCovid(letterHead, mActivity, currentCovid, currentCovidDetail, letterValue, mPresenterCovid).execute(new ArrayList[0]);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the arguments in the static fields and nulls the other report types, so only the
     * inspection is current. showPDFWithoutPermission runs while mActivity is still set. The
     * activity is nulled as soon as that call returns, so any later read of mActivity, including
     * reads by the PrintDocument helpers, gets null.
     */
    public static void createPdfOffline(LetterheadInfo letter, Activity mActivity, Inspection currentInspection, InspectionDetail currentInspectionDetail, TutorialReportPresenter presenter, Project mProject, TutorialReportView tutorialReportView) {
        TutorialPDFUtil.currentInspection= currentInspection;
        TutorialPDFUtil.currentInspectionDetail=currentInspectionDetail;
        TutorialPDFUtil.mActivity=mActivity;
        TutorialPDFUtil.mTutorialReportPresenter=presenter;
        TutorialPDFUtil.currentDiary=null;
        TutorialPDFUtil.currentJournal=null;
        TutorialPDFUtil.currentCse=null;
        TutorialPDFUtil.currentCovid=null;
        TutorialPDFUtil.letterHead=letter;
        TutorialPDFUtil.mProject=mProject;
        tutorialReportView.showPDFWithoutPermission();
        TutorialPDFUtil.mActivity=null;
    }
    /**
     * Does the same state setup and view call as createPdfOffline, then writes the "TpdfDenied"
     * tag, after the activity has already been cleared.
     */
    public static void createPdfTutorial(LetterheadInfo letter, Activity mActivity, Inspection currentInspection, InspectionDetail currentInspectionDetail, TutorialReportPresenter presenter, Project mProject, TutorialReportView tutorialReportView) {
        TutorialPDFUtil.currentInspection= currentInspection;
        TutorialPDFUtil.currentInspectionDetail=currentInspectionDetail;
        TutorialPDFUtil.mActivity=mActivity;
        TutorialPDFUtil.mTutorialReportPresenter=presenter;
        TutorialPDFUtil.currentDiary=null;
        TutorialPDFUtil.currentJournal=null;
        TutorialPDFUtil.currentCse=null;
        TutorialPDFUtil.currentCovid=null;
        TutorialPDFUtil.letterHead=letter;
        TutorialPDFUtil.mProject=mProject;
        tutorialReportView.showPDFWithoutPermission();
        TutorialPDFUtil.mActivity=null;
        TutorialSendinBlueUtil.writeTagToSB("TpdfDenied");
    }
}

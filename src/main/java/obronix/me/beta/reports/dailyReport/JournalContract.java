/*
 * Declares the two sides of a view and presenter pair for the journal screens, with View extending
 * BaseView typed to Presenter and Presenter extending BasePresenter. View only receives output:
 * journal lists, refreshed sub-lists for feedback, signatures, measures and workers, letterhead
 * data, messages, and loader and dialog toggles. Presenter receives user actions such as creating,
 * deleting and loading journals, saving or deleting workers, measures and feedback, building and
 * uploading a PDF, plus completion callbacks. Many methods appear on both sides with identical
 * signatures, so implementations can pass a result from Presenter to View unchanged.
 */
package obronix.me.beta.reports.dailyReport;

import obronix.me.beta.BasePresenter;
import obronix.me.beta.BaseView;
import obronix.me.beta.data.source.model.LetterheadInfo;
import obronix.me.beta.data.source.model.Project;
import obronix.me.beta.data.source.model.User;
import obronix.me.beta.reports.dailyReport.adapter.FeedbacksAdapter;
import obronix.me.beta.reports.dailyReport.model.Feedback;
import obronix.me.beta.reports.dailyReport.model.Journal;
import obronix.me.beta.reports.dailyReport.model.JournalDetail;
import obronix.me.beta.reports.dailyReport.model.JournalInfo;
import obronix.me.beta.reports.dailyReport.model.Measure;
import obronix.me.beta.reports.dailyReport.model.Worker;
import obronix.me.beta.splash.model.AuthPermission;

import android.app.Activity;

import java.util.ArrayList;

public interface JournalContract {
    /**
     * Besides data refreshes, View exposes getSelectedJournalIndex, the only query a presenter can
     * make of it here.
     */
    interface View extends BaseView<Presenter> {
        void showJournals(ArrayList<Journal> journals);

        /**
         * Takes only a count, so the view must decide from that number alone between its empty
         * state and its list.
         */
        void handleEmptyStateAndLoaderOnFirstDownloadData(int journalSize);

        int getSelectedJournalIndex();

        void refreshAnnotations(ArrayList<Feedback> feedbacks);

        void showDocumentsPopUp();

        void showMessage(String title, String message);

        void onLetterHeadRetrieved(LetterheadInfo letterHead);

        void refreshSign(ArrayList<Feedback> feedbacks);

        void refreshMeasures(ArrayList<Measure> measures);

        void refreshWorkers(ArrayList<Worker> workers);

        void refreshInfo(JournalInfo journalInfo);

        void showLoader();
        void hideLoader();
        void showLoaderPercentage();
        /**
         * Unlike hideLoader, this takes an int progress argument, so callers pass a value even
         * when hiding.
         */
        void hideLoaderPercentage(int progress);
        void showDialog();
        void hideDialog();
    }

    /**
     * Presenter mixes actions, callbacks and accessors for shared state such as the activity, the
     * selected project, the current user, the plan and the auth permission.
     */
    interface Presenter extends BasePresenter {
        void retrieveJournals();

        void refreshJournalList(ArrayList<Journal> journals);

        boolean isSmartphone();

        /**
         * Receives the id of a saved journal together with a size, both supplied by the caller.
         */
        void onSavedJournal(String journalId, int size);

        void handleEmptyStateAndLoaderOnFirstDownloadData(int journalSize);

        Activity getActivity();

        Project getSelectedProject();

        User getCurrentUser();

        void getJournalById(String journalId);

        void refreshInfo(JournalInfo info);

        void refreshAnnotations(ArrayList<Feedback> feedbacks);

        void refreshSign(ArrayList<Feedback> feedbacks);

        void refreshMeasures(ArrayList<Measure> measures);

        void refreshWorkers(ArrayList<Worker> workers);

        /**
         * Takes every part of a journal detail in one call, next to the five single-part refresh
         * methods above.
         */
        void refreshAll(JournalInfo journalInfo, ArrayList<Feedback> feedbacksAnnotation, ArrayList<Measure> measures, ArrayList<Worker> workers, ArrayList<Feedback> feedbacksSigns);

        /**
         * The worker is passed beside its name, surname and task as separate strings, so
         * implementations get both the existing object and the edited values.
         */
        void saveWorker(Journal journal, Worker worker, String name, String surname, String task);

        void saveMeasure(Journal journal, Measure measure, String date, String code, String name, String quantity, String unit);

        /**
         * Receives the feedback to replace, the list it belongs to and the adapter showing it, so
         * one call can update both data and display.
         */
        void replaceFeedbackData(Feedback feedbackToReplace, ArrayList<Feedback> feedbackList, FeedbacksAdapter feedbacksAdapter);

        void deleteFeedback(Journal journal, Feedback feedback, int adapterSize);

        void deleteJournal(Journal journal);

        void newJournal(String name, Journal journal);

        void saveFeedback(Journal journal, Feedback feedback, int adapterSize);

        /**
         * These completion callbacks each carry an adapterSize, the same value the feedback save
         * and delete methods receive.
         */
        void onFeedbackUploadCompleted(int adapterSize);

        void onAddCompleted(int adapterSize);

        void onUploadFileCompleted(int adapterSize);

        void onReadCompleted(int adapterSize);

        void deleteWorker(Journal journal, Worker worker);

        void deleteMeasure(Journal journal, Measure measure);

        void saveJournalInfo(Journal journal, JournalInfo info);

        void onRemoveCompleted(int adapterSize);

        void getLetterHead();

        void onLetterHeadRetrieved(LetterheadInfo letterHead);

        /**
         * Needs the letterhead, an activity, the journal and its detail together; getLetterHead
         * and onLetterHeadRetrieved are the declared way to obtain the letterhead first.
         */
        void createPdf(LetterheadInfo letterHead, Activity activity, Journal journal, JournalDetail journalDetail);

        void writeFacebookCreateReportEvent(Activity activity);

        /**
         * Takes only a date string with no slashes, so the PDF to upload must be identified from
         * state the presenter already holds.
         */
        void uploadPdf(String dateNoSlash);

        void showLoader();
        void hideLoader();
        void showLoaderPercentage();
        void hideLoaderPercentage(int progress);

        String getPlan();

        AuthPermission getAuthPermission();

        int getSelectedJournalIndex();

        void retrieveJournalDetail(Journal journal);

        String getJournalString();

        void showDialog();
        void hideDialog();

        /**
         * Returns the user id as a String, alongside getCurrentUser, which returns a full User.
         */
        String getDynamicUserID();
    }
}

/*
 * Declares the two halves of the diary screen: View is implemented by the UI side and Presenter by
 * the side that drives it. Most refresh and loader calls appear on both sides with the same names
 * and parameter types, so the presenter can pass each update on to the view one to one. The
 * presenter also owns the diary operations, such as create, save, delete, detail loading, and PDF
 * creation and upload. It exposes shared session state too, such as the current user, the selected
 * project and the plan.
 */
package obronix.me.beta.reports.diaryReport;

import obronix.me.beta.BasePresenter;
import obronix.me.beta.BaseView;
import obronix.me.beta.data.source.model.LetterheadInfo;
import obronix.me.beta.data.source.model.Project;
import obronix.me.beta.data.source.model.User;
import obronix.me.beta.reports.diaryReport.adapter.FeedbacksAdapter;
import obronix.me.beta.reports.diaryReport.model.Diary;
import obronix.me.beta.reports.diaryReport.model.DiaryDetail;
import obronix.me.beta.reports.diaryReport.model.DiaryInfo;
import obronix.me.beta.reports.diaryReport.model.Feedback;
import obronix.me.beta.reports.diaryReport.model.Measure;
import obronix.me.beta.reports.diaryReport.model.WorkerCont;
import obronix.me.beta.splash.model.AuthPermission;

import android.app.Activity;

import java.util.ArrayList;

/**
 * This specifies the contract between the view and the presenter.
 */
public interface DiaryContract {

    /**
     * Implemented by the UI side. It receives data and loader or dialog commands, and reports back
     * the selected diary index.
     */
    interface View extends BaseView<DiaryContract.Presenter> {

        void showDiaries(ArrayList<Diary> diaries);

        void showMessage(String title, String msg);

        void refreshInfo(DiaryInfo info);

        void refreshAnnotations(ArrayList<Feedback> annotations);

        void refreshMeasures(ArrayList<Measure> measures);

        void refreshWorkers(ArrayList<WorkerCont> workers);

        void refreshObservations(ArrayList<Feedback> observations);

        void refreshSign(ArrayList<Feedback> signs);

        void hideDialog();

        void showDialog();

        void showLoader();

        void hideLoader();

        void showLoaderPercentage();

        void hideLoaderPercentage(int percentage);

        /**
         * Lets the presenter ask which row of the diary list is selected; the list fragment keeps
         * this as the last tapped position, starting at 0.
         */
        int getSelectedDiaryIndex();

        void handleEmptyStateAndLoaderOnFirstDownloadData(int pageSize);

        void showDocumentsPopUp();

        void onLetterHeadRetrieved(LetterheadInfo ltr);

    }

    /**
     * Implemented by the logic side. Besides forwarding refreshes, it receives completion
     * callbacks carrying row counts and runs the create, save and delete operations the screens
     * request.
     */
    interface Presenter extends BasePresenter {

        /**
         * The list fragment calls this with a null diary from its new-diary popup and with the
         * chosen diary from its modify popup, so the second argument tells the two cases apart.
         */
        void newDiary(String name, Diary selectedDiary);

        /**
         * Takes all six parts of a diary at once, matching the six single-part refresh methods
         * below.
         */
        void refreshAll(DiaryInfo info, ArrayList<Feedback> annotations, ArrayList<Measure> measures, ArrayList<WorkerCont> workers, ArrayList<Feedback> observationsUrls, ArrayList<Feedback> signsUrls);

        void refreshInfo(DiaryInfo info );

        void refreshAnnotations(ArrayList<Feedback> annotations);

        void refreshMeasures(ArrayList<Measure> measures);

        void refreshWorkers(ArrayList<WorkerCont> workers);

        void refreshObservations(ArrayList<Feedback> observations);

        void refreshSign(ArrayList<Feedback> signs);

        /**
         * These completion callbacks receive a count of affected rows rather than the rows
         * themselves.
         */
        void onAddCompleted(int rowsUpdated);

        void onFeedbackUploadCompleted(int rowsUpdated);

        void onRemoveCompleted(int rowsDeleted);

        void refreshDiaryList(ArrayList<Diary> diaries);

        void onReadCompleted(int rowsLoaded);

        void showLoader();

        void hideLoader();

        void showLoaderPercentage();

        void hideLoaderPercentage(int percentage);

        void showDialog();

        void hideDialog();

        void saveDiaryInfo(Diary selectedDiary, DiaryInfo updatedInfo);

        Activity getActivity();

        void retrieveDiaries();

        /**
         * Stops the updates that start subscribed to.
         */
        void stop();

        void saveFeedback(Diary selectedDiary, Feedback feedback, int requestCode);

        void saveWorker(Diary selectedDiary, WorkerCont workerCont, String name, String role, String company);

        void saveMeasure(Diary selectedDiary, Measure measure, String safetyMeasure, String riskLevel, String shortDescription, String workActivity, String detailedDescription);

        void deleteFeedback(Diary selectedDiary, Feedback feedback, int requestCode);

        void deleteWorker(Diary selectedDiary, WorkerCont workers);

        void deleteMeasure(Diary selectedDiary, Measure measures);

        /**
         * Called from the list fragment's menu popup with the diary whose menu was opened.
         */
        void deleteDiary(Diary diary);

        void onSavedDiary(String savedDiaryID, int requestCode);

        void onUploadFileCompleted(int rowsAdded);

        void getDiaryByID(String mSelectedDiaryID);

        String getPlan();

        int getSelectedDiaryIndex();

        User getCurrentUser();

        Project getSelectedProject();

        void handleEmptyStateAndLoaderOnFirstDownloadData(int pageSize);

        boolean isSmartphone();

        void retrieveDiaryDetail(Diary entity);

        void createPdf(LetterheadInfo letterheadInfo, Activity activity, Diary diary, DiaryDetail diaryDetail);

        String getDynamicUserID();

        void getLetterHead();

        String getDiaryString();

        void onLetterHeadRetrieved(LetterheadInfo ltr);

        AuthPermission getAuthPermission();

        /**
         * Receives the adapter together with its list, so the presenter can update both the data
         * and the adapter in one call.
         */
        void replaceFeedbackData(Feedback selectedFeedback, ArrayList<Feedback> annotations, FeedbacksAdapter diaryAnnotationsAdapter);

        void writeFacebookCreateReportEvent(Activity activity);

        void uploadPdf(String title);

    }
}

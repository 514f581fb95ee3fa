/*
 * Presenter that sits between DiaryView and DiaryInteractor for the diary report. The view calls
 * its request methods, which build model objects stamped with the current timestamp, show a loader
 * and hand them to the interactor. The interactor answers through the on...Completed and
 * refresh... callbacks. This class forwards those to the view, hides the loader and shows a
 * generic error dialog when a result code signals failure. The data source supplies the selected
 * project, the user and the dynamic user id, and every method that uses the interactor needs
 * start() to have run first.
 */
package obronix.me.beta.reports.diaryReport;

import obronix.me.beta.R;
import obronix.me.beta.data.source.DataRepository;
import obronix.me.beta.data.source.DataSource;
import obronix.me.beta.data.source.model.LetterheadInfo;
import obronix.me.beta.data.source.model.Project;
import obronix.me.beta.data.source.model.User;
import obronix.me.beta.documents.showDocuments.model.Document;
import obronix.me.beta.reports.diaryReport.adapter.FeedbacksAdapter;
import obronix.me.beta.reports.diaryReport.model.Diary;
import obronix.me.beta.reports.diaryReport.model.DiaryDetail;
import obronix.me.beta.reports.diaryReport.model.DiaryInfo;
import obronix.me.beta.reports.diaryReport.model.Feedback;
import obronix.me.beta.reports.diaryReport.model.Measure;
import obronix.me.beta.reports.diaryReport.model.WorkerCont;
import obronix.me.beta.reports.pdf.PDFUtil;
import obronix.me.beta.splash.model.AuthPermission;
import obronix.me.beta.utils.Util;
import obronix.me.beta.utils.permissions.StoragePermissionManager;

import android.app.Activity;

import androidx.core.util.Preconditions;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DiaryPresenter implements DiaryContract.Presenter {

    /**
     * Injected source for project, user, permission and device-type data; only getPlan reads from
     * the DataRepository singleton instead.
     */
    private DataSource mDataRepository;
    private DiaryView mView;
    private DiaryInteractor interactor;


    /**
     * Preconditions.checkNotNull throws NullPointerException on a null view, while the data source
     * is stored unchecked. The presenter registers itself with the view here, so the view can
     * reach it as soon as construction ends.
     */
    public DiaryPresenter(DiaryView diaryView, DataSource dataRepository) {
        this.mView = Preconditions.checkNotNull(diaryView);
        this.mView.setPresenter(this);
        this.mDataRepository = dataRepository;
    }

    @Override
    public void start() {
        // The interactor is created here and not in the constructor, so every method that uses it
        // needs start() to have run first. DiaryView calls start() from onResume; each resume
        // reloads the list on the same interactor, which detaches its old listeners first.
        if (interactor == null) interactor = new DiaryInteractor(this);
        retrieveDiaries();
    }

    @Override
    public void stop() {
        // Throws NullPointerException if start() never ran, because the interactor is only created
        // there.
        interactor.removeListener();
    }

    @Override
    public void retrieveDiaries() {
        // The loader stays until a later callback, such as
        // handleEmptyStateAndLoaderOnFirstDownloadData or onReadCompleted, hides it.
        mView.showLoader();
        interactor.retrieveDiaries();
    }

    @Override
    public void newDiary(String diaryName, Diary existingDiary) {
        // A new Diary is built in both branches and always gets a fresh timestamp; the passed
        // existing diary is never modified.
        Diary diary = new Diary();
        diary.setTimestamp(Util.getCurrentTimestamp());

        // When editing, only the name changes: creator, role and diary id are copied so the saved
        // record keeps the existing diary's identity. Without an existing diary the id stays
        // unset, the role is empty and the creator is the current user's dynamic id.
        if (existingDiary != null) {
            diary.setName(diaryName);
            diary.setCreatedById(existingDiary.getCreatedById());
            diary.setRole(existingDiary.getRole());
            diary.setDiaryId(existingDiary.getDiaryId());
        } else {
            diary.setName(diaryName);
            diary.setRole("");
            diary.setCreatedById(getDynamicUserID());
        }

        // The save is issued only from the granted callback, so nothing reaches the interactor
        // until storage permission is granted.
        StoragePermissionManager.validatePermission(mView.getActivity(), new StoragePermissionManager.OnPermissionGrantedListener() {
            @Override
            public void onPermissionGranted() {
                // Two-digit day, two-digit month and four-digit year separated by slashes, using
                // the device's default locale and time zone.
                String currentTime = new SimpleDateFormat("dd/MM/yyyy").format(Calendar.getInstance().getTime());
                // Assumes a project is selected, since a null project would throw here. A missing
                // place or company is sent as an empty string, never as null.
                Project project = getSelectedProject();
                String formattedPlace = "";
                if (project.getPlace() != null) {
                    formattedPlace = project.getPlace();
                }
                String formattedCompany = "";
                if (project.getCompany() != null) {
                    formattedCompany = project.getCompany();
                }

                interactor.addNewDiary(diary, formattedPlace, formattedCompany, currentTime);
            }
        });
    }

    @Override
    public Project getSelectedProject() {
        return mDataRepository.getSelectedProject();
    }

    @Override
    public User getCurrentUser() {
        return mDataRepository.getUser();
    }

    @Override
    public int getSelectedDiaryIndex() {
        // The view takes the index from the tablet fragment or from the smartphone list, depending
        // on the device.
        return mView.getSelectedDiaryIndex();
    }

    @Override
    public void retrieveDiaryDetail(Diary diary) {
        mView.showLoader();
        // getDiaryByID sends the same detail request by raw id but does not show the loader.
        interactor.retrieveDiaryDetail(diary.getDiaryId());
    }

    @Override
    public void handleEmptyStateAndLoaderOnFirstDownloadData(int countDiaries) {
        mView.handleEmptyStateAndLoaderOnFirstDownloadData(countDiaries);
    }

    @Override
    public void refreshDiaryList(ArrayList<Diary> diaries) {
        mView.showDiaries(diaries);
    }

    @Override
    public void onAddCompleted(int code) {
        mView.hideLoader();
        // Any code other than 200 counts as a failure here, unlike onReadCompleted.
        if (code != 200) {
            String errorTitle = mView.getString(R.string.alert_error_title);
            String errorMessage = mView.getString(R.string.alert_error_message);

            mView.showMessage(errorTitle, errorMessage);
        }
    }

    @Override
    public void onReadCompleted(int code) {
        mView.hideLoader();
        // Only 500 raises the error dialog; any other code only hides the loader. For example, 404
        // hides the loader and shows nothing.
        if (code == 500) {
            String errorTitle = mView.getString(R.string.alert_error_title);
            String errorMessage = mView.getString(R.string.alert_error_message);

            mView.showMessage(errorTitle, errorMessage);
        }
    }

    @Override
    public void onSavedDiary(String diaryName , int code) {
        // Unlike onAddCompleted, the loader is left untouched on both outcomes.
        if (code != 200) {
            String errorTitle = mView.getString(R.string.alert_error_title);
            String errorMessage = mView.getString(R.string.alert_error_message);

            mView.showMessage(errorTitle, errorMessage);
        }
    }

    @Override
    public void onFeedbackUploadCompleted(int code) {
        // The result code itself, not a percentage, is passed to hideLoaderPercentage, and this
        // happens before the error check.
        mView.hideLoaderPercentage(code);

        if (code != 200) {
            String errorTitle = mView.getString(R.string.alert_error_title);
            String errorMessage = mView.getString(R.string.alert_error_message);

            mView.showMessage(errorTitle, errorMessage);
        }
    }

    @Override
    public void createPdf(LetterheadInfo letter, Activity activity, Diary diary, DiaryDetail diaryDetail) {
        // The PDF build receives this presenter and the repository's selected project, along with
        // the caller's letterhead, activity, diary and detail.
        PDFUtil.createPdf(letter, activity, diary, diaryDetail, this, mDataRepository.getSelectedProject());
    }

    @Override
    public void showLoader() {
        mView.showLoader();
    }

    @Override
    public void hideLoader() {
        mView.hideLoader();
    }

    @Override
    public void uploadPdf(String path) {
        String currentTime = new SimpleDateFormat("dd/MM/yyyy").format(Calendar.getInstance().getTime());
        // The extension is the text after the last dot. "/files/diary.v2.pdf" splits into three
        // parts and gives "pdf", and a path with no dot yields the whole path.
        String[] parts = path.split("\\.");
        String extension = parts[parts.length - 1];

        // File.length() returns 0 when the file does not exist, so the size string is then "0".
        File file = new File(path);

        User currentUser = mDataRepository.getUser();
        // First name and surname are joined with one space; a null part is written out as "null"
        // by string concatenation.
        String creatorName = currentUser.getName() + " " + currentUser.getSurname();
        // The size goes in as a decimal string of bytes, so 20480 becomes "20480".
        Document document = new Document(file.getName(), currentTime, creatorName, getDynamicUserID(),
                "", extension, path, "" + file.length(), true);
        interactor.uploadDiary(document);
    }

    /**
     * The PDF progress dialog opened by showDialog is closed on any result, before the error
     * message or the documents pop-up appears.
     */
    @Override
    public void onUploadFileCompleted(int code) {
        hideDialog();
        if (code != 200) {
            String errorTitle = mView.getString(R.string.alert_error_title);
            String errorMessage = mView.getString(R.string.alert_error_message);

            mView.showMessage(errorTitle, errorMessage);
        } else {
            mView.showDocumentsPopUp();
        }
    }

    @Override
    public void showLoaderPercentage() {
        mView.showLoaderPercentage();
    }

    @Override
    public void hideLoaderPercentage(int percentage) {
        mView.hideLoaderPercentage(percentage);
    }

    @Override
    public void refreshInfo(DiaryInfo diaryInfo) {
        mView.refreshInfo(diaryInfo);
    }

    @Override
    public void refreshAnnotations(ArrayList<Feedback> annotations) {
        mView.refreshAnnotations(annotations);
    }

    @Override
    public void refreshSign(ArrayList<Feedback> sign) {
        mView.refreshSign(sign);
    }

    @Override
    public void refreshObservations(ArrayList<Feedback> observatoions) {
        mView.refreshObservations(observatoions);
    }

    @Override
    public void saveMeasure(Diary diary, Measure existingMeasure, String measureName, String untiMeasure, String existingMeasurement, String annotation, String realMeasurement) {
        // A new Measure is always built with a fresh timestamp. When editing, the existing measure
        // id is copied so the saved record carries it; otherwise the id stays unset.
        Measure newMeasure = new Measure(measureName, untiMeasure, existingMeasurement, annotation, realMeasurement, Util.getCurrentTimestamp());
        if (existingMeasure != null) {
            newMeasure.setMeasureId(existingMeasure.getMeasureId());
        }
        mView.showLoader();
        interactor.saveMeasure(diary, newMeasure);
    }

    @Override
    public void saveWorker(Diary diary, WorkerCont existingWorkerCont, String workerContName, String workerContTask, String workerContAnnotation) {
        // Same pattern as saveMeasure: a fresh worker record each time, with the id copied only
        // when an existing worker is passed.
        WorkerCont newWorkerCont = new WorkerCont(workerContName, workerContTask, workerContAnnotation, Util.getCurrentTimestamp());
        if (existingWorkerCont != null) {
            newWorkerCont.setIdWorker(existingWorkerCont.getIdWorker());
        }

        mView.showLoader();
        interactor.saveWorker(diary, newWorkerCont);
    }

    @Override
    public void replaceFeedbackData(Feedback existingFeedback, ArrayList<Feedback> newFeedback, FeedbacksAdapter deleteFeedbackAdapter) {
        // Works on a copy of the adapter's list, so the adapter's own list is untouched until
        // replaceData.
        List<Feedback> oldFeedback = new ArrayList<>(deleteFeedbackAdapter.getList());

        // The existing feedback is appended both to the copy and to the caller's newFeedback list,
        // which is changed in place. For example, with [a, b] in the adapter and existing c, the
        // adapter gets [a, b, c] and newFeedback gains c at its end.
        oldFeedback.add(existingFeedback);
        newFeedback.add(existingFeedback);

        deleteFeedbackAdapter.replaceData(new ArrayList<>(oldFeedback));
    }

    @Override
    public void deleteDiary(Diary diary) {
        mView.showLoader();
        interactor.deleteDiary(diary);
    }

    /**
     * The loader is hidden here for every result.
     */
    @Override
    public void onRemoveCompleted(int code) {
        if (code!=200) {
            hideLoader();
            String errorTitle = mView.getString(R.string.alert_error_title);
            String errorMessage = mView.getString(R.string.alert_error_message);

            mView.showMessage(errorTitle, errorMessage);
        } else {
            hideLoader();
        }
    }

    @Override
    public void saveDiaryInfo(Diary diary, DiaryInfo diaryInfo) {
        mView.showLoader();
        interactor.saveInfo(diary, diaryInfo);
    }

    @Override
    public void saveFeedback(Diary diary, Feedback feedback, int type) {
        mView.showLoader();
        interactor.addNewFeedback(diary, feedback, type);
    }

    @Override
    public void refreshAll(DiaryInfo diaryInfo, ArrayList<Feedback> annotations, ArrayList<Measure> measures, ArrayList<WorkerCont> workerConts, ArrayList<Feedback> observations, ArrayList<Feedback> sign) {
        // All six sections are refreshed first, and the loader is hidden once at the end.
        mView.refreshInfo(diaryInfo);
        mView.refreshAnnotations(annotations);
        mView.refreshMeasures(measures);
        mView.refreshWorkers(workerConts);
        mView.refreshObservations(observations);
        mView.refreshSign(sign);
        mView.hideLoader();
    }

    @Override
    public void deleteFeedback(Diary currentDiary, Feedback deleteFeedback, int type) {
        mView.showLoader();
        interactor.deleteFeedback(currentDiary, deleteFeedback, type);
    }

    @Override
    public void deleteMeasure(Diary currentDiary, Measure deleteMeasure) {
        mView.showLoader();
        interactor.deleteMeasure(currentDiary, deleteMeasure);
    }

    @Override
    public void deleteWorker(Diary currentDiary, WorkerCont deleteWorker) {
        mView.showLoader();
        interactor.deleteWorkers(currentDiary, deleteWorker);
    }

    @Override
    public void refreshMeasures(ArrayList<Measure> measures) {
        mView.refreshMeasures(measures);
    }

    @Override
    public void refreshWorkers(ArrayList<WorkerCont> workerConts) {
        mView.refreshWorkers(workerConts);
    }

    @Override
    public void showDialog() {
        mView.showDialog();
    }

    @Override
    public void hideDialog() {
        mView.hideDialog();
    }

    @Override
    public void getLetterHead() {
        interactor.retrieveLetterHead();
    }

    @Override
    public void onLetterHeadRetrieved(LetterheadInfo letterheadInfo) {
        mView.onLetterHeadRetrieved(letterheadInfo);
    }


    @Override
    public String getDiaryString() {
        return mView.getString(R.string.diary_folder_name);
    }

    @Override
    public boolean isSmartphone() {
        return mDataRepository.isSmartphone();
    }

    @Override
    public void getDiaryByID(String newDiaryID) {
        // Same request as retrieveDiaryDetail, but it takes an id string and shows no loader.
        interactor.retrieveDiaryDetail(newDiaryID);
    }

    @Override
    public String getPlan() {
        // Reads the plan from the DataRepository singleton, not from the injected data source.
        return DataRepository.getInstance().getPlan();
    }

    @Override
    public void writeFacebookCreateReportEvent(Activity activity) {
        interactor.writeFacebookCreateReportEvent(activity);
    }

    @Override
    public String getDynamicUserID() {
        return mDataRepository.getDynamicUserID();
    }

    @Override
    public Activity getActivity() {
        return mView.getActivity();
    }

    @Override
    public AuthPermission getAuthPermission() {
        return mDataRepository.getAuthPermission();
    }
}

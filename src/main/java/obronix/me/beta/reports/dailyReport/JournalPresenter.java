/*
 * Connects the daily-report screen to a JournalInteractor. Most view actions, such as creating,
 * saving or deleting journals, measures, workers and feedback, show the loader and then pass the
 * request to the interactor. The interactor answers through the on...Completed and refresh...
 * methods, which hide the loader, show a generic error dialog on a non-success code, or push data
 * to the view. Project, user and permission data come from the DataSource given to the
 * constructor, while getPlan reads the DataRepository singleton instead. The interactor exists
 * only after start(), so start must run before any method that uses it.
 */
package obronix.me.beta.reports.dailyReport;

import obronix.me.beta.R;
import obronix.me.beta.data.source.DataRepository;
import obronix.me.beta.data.source.DataSource;
import obronix.me.beta.data.source.model.LetterheadInfo;
import obronix.me.beta.data.source.model.Project;
import obronix.me.beta.data.source.model.User;
import obronix.me.beta.documents.showDocuments.model.Document;
import obronix.me.beta.reports.dailyReport.adapter.FeedbacksAdapter;
import obronix.me.beta.reports.dailyReport.model.Feedback;
import obronix.me.beta.reports.dailyReport.model.Journal;
import obronix.me.beta.reports.dailyReport.model.JournalDetail;
import obronix.me.beta.reports.dailyReport.model.JournalInfo;
import obronix.me.beta.reports.dailyReport.model.Measure;
import obronix.me.beta.reports.dailyReport.model.Worker;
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

public class JournalPresenter implements JournalContract.Presenter {

    /**
     * Stays null until start(); every interactor call before that would throw a
     * NullPointerException.
     */
    private JournalInteractor interactor;
    private JournalView mView;
    private DataSource mDataRepository;

    public JournalPresenter(JournalView view, DataSource dataRepository) {
        // checkNotNull throws on a null view, so mView is never null afterwards; the view is then
        // told about this presenter so it can route its calls back here.
        mView = Preconditions.checkNotNull(view);
        mView.setPresenter(this);
        // Not null-checked, unlike the view; every project, user and permission lookup depends on
        // it.
        this.mDataRepository = dataRepository;
    }

    @Override
    public void start() {
        // The interactor is created here rather than in the constructor. Every method that uses it
        // needs start() to have run first. The view calls start() from onResume; each resume
        // reloads the list on the same interactor, which detaches its old listeners first.
        if (interactor == null) interactor= new JournalInteractor(this);
        retrieveJournals();
    }

    @Override
    public void retrieveJournals() {
        // Shown before the request; it is hidden later by onReadCompleted or by the view's
        // handleEmptyStateAndLoaderOnFirstDownloadData.
        mView.showLoader();
        interactor.retrieveJournals();
    }

    @Override
    public void newJournal(String name, Journal template) {
        // Name and timestamp are always fresh. With a template, the journal reuses its creator,
        // role and journal id. Without one, it gets an empty role and the current user's dynamic
        // ID as creator.
        final Journal journal = new Journal();
        journal.setTimestamp(Util.getCurrentTimestamp());
        journal.setName(name);
        if(template != null) {
            journal.setCreatedById(template.getCreatedById());
            journal.setRole(template.getRole());
            journal.setJournalId(template.getJournalId());
        }
        else {
            journal.setRole("");
            journal.setCreatedById(getDynamicUserID());
        }

        // Ask for storage permission, then insert the journal once it is granted
        StoragePermissionManager
                .validatePermission(mView.getActivity(),
                        new StoragePermissionManager.OnPermissionGrantedListener() {
                            @Override
                            public void onPermissionGranted() {
                                // Formatted inside the callback, so the date is taken when
                                // permission is granted, not when newJournal was called: two-digit
                                // day, two-digit month and four-digit year, separated by slashes,
                                // in the device's default time zone.
                                String date = new SimpleDateFormat("dd/MM/yyyy").format(Calendar.getInstance().getTime());
                                // A selected project must exist here, because its place and
                                // company are read from it without a null check.
                                Project mProject = getSelectedProject();
                                // Take the place and company of the selected project
                                String place = mProject.getPlace() != null ? mProject.getPlace() : "";
                                String company = mProject.getCompany() != null ? mProject.getCompany() : "";
                                interactor.addNewJournal(journal, place, date, company);
                            }
                        });
    }

    @Override
    public Project getSelectedProject(){
        return mDataRepository.getSelectedProject();
    }

    @Override
    public User getCurrentUser(){
        return mDataRepository.getUser();
    }

    @Override
    public int getSelectedJournalIndex() {
        // Delegated to whichever child screen the view is showing for the current device mode.
        return mView.getSelectedJournalIndex();
    }

    @Override
    public void retrieveJournalDetail(Journal journal) {
        mView.showLoader();
        // Detail is requested by id only; the loader stays up until a callback such as refreshAll
        // or onReadCompleted hides it.
        interactor.retrieveJournalDetail(journal.getJournalId());
    }

    @Override
    public String getDynamicUserID() {
        return mDataRepository.getDynamicUserID();
    }

    @Override
    public void handleEmptyStateAndLoaderOnFirstDownloadData(int journalSize) {
        mView.handleEmptyStateAndLoaderOnFirstDownloadData(journalSize);
    }

    @Override
    public void refreshJournalList(ArrayList<Journal> journals) {
        mView.showJournals(journals);
    }

    @Override
    public void onAddCompleted(int errorCode) {
        mView.hideLoader();
        // Any code other than 200 counts as failure; the loader is hidden first in both cases.
        if (errorCode != 200)
            mView.showMessage(mView.getString(R.string.alert_error_title), mView.getString(R.string.alert_error_message));
    }

    @Override
    public void onReadCompleted(int errorCode) {
        mView.hideLoader();
        // Unlike the other handlers, only 500 shows the error dialog; any other code, for example
        // 404, just hides the loader.
        if(errorCode == 500)
            mView.showMessage(mView.getString(R.string.alert_error_title), mView.getString(R.string.alert_error_message));
    }

    @Override
    public void onSavedJournal(String text, int errorCode) {
        // The text argument is not used, and the loader is not touched here.
        if (errorCode != 200) {
            mView.showMessage(mView.getString(R.string.alert_error_title), mView.getString(R.string.alert_error_message));
        }
    }

    @Override
    public void onFeedbackUploadCompleted(int errorCode) {
        // The error code itself is passed as the percentage argument, so a result of 500 reaches
        // the view as 500.
        mView.hideLoaderPercentage(errorCode);
        if (errorCode != 200)
            mView.showMessage(mView.getString(R.string.alert_error_title), mView.getString(R.string.alert_error_message));
    }

    @Override
    public void createPdf(LetterheadInfo letterheadInfo, Activity activity, Journal journal, JournalDetail detail) {
        // Passes this presenter so PDFUtil can use the presenter methods; the project is read
        // straight from the repository, the same value getSelectedProject returns.
        PDFUtil.createPdf(letterheadInfo, activity, journal, detail, this, mDataRepository.getSelectedProject());
    }

    @Override
    public void showLoader(){
        mView.showLoader();
    }

    @Override
    public void hideLoader(){
        mView.hideLoader();
    }

    @Override
    public void uploadPdf(String pathname) {
        String date = new SimpleDateFormat("dd/MM/yyyy").format(Calendar.getInstance().getTime());
        // Splits on a literal dot (the regex is escaped) and takes the last piece: "report.pdf"
        // gives "pdf". A path without a dot yields the whole path. "a." yields "a", because split
        // drops trailing empty strings.
        String[] type = pathname.split("\\.");
        String extension = type[type.length-1];
        File pdfFile =  new File(pathname);
        User currentUser = mDataRepository.getUser();
        // The uploader is shown as "Name Surname", and the size is the file length in bytes as
        // text; File.length returns 0 for a missing file, giving "0".
        Document document =
                new Document(pdfFile.getName() , date,
                        currentUser.getName() + " " + currentUser.getSurname(), getDynamicUserID(), "", extension, pathname, pdfFile.length() + "", true);

        // Upload the pdf
        interactor.uploadJournal(document);
    }

    @Override
    public void onUploadFileCompleted(int errorCode) {
        // On failure the PDF progress dialog stays open behind the error; on success it is closed
        // before the documents pop-up appears.
        if (errorCode != 200){
            mView.showMessage(mView.getString(R.string.alert_error_title), mView.getString(R.string.alert_error_message));
        } else {
            hideDialog();
            mView.showDocumentsPopUp();
        }
    }

    @Override
    public void showLoaderPercentage(){
        mView.showLoaderPercentage();
    }

    @Override
    public void hideLoaderPercentage(int percentage){
        mView.hideLoaderPercentage(percentage);
    }

    @Override
    public void refreshInfo(JournalInfo journalInfo) {
        mView.refreshInfo(journalInfo);
    }

    @Override
    public void refreshAnnotations(ArrayList<Feedback> notes) {
        mView.refreshAnnotations(notes);
    }

    @Override
    public void refreshSign(ArrayList<Feedback> signs) {
        mView.refreshSign(signs);
    }

    @Override
    public void saveMeasure(Journal journal, Measure measure, String name, String units, String value, String contractValue, String contractUnit) {
        // A new Measure with a fresh timestamp is always built. When editing, it only copies the
        // existing id and never modifies the passed measure; a null measure leaves the id unset.
        Measure newMeasure = new Measure(name, units, value, contractValue, contractUnit, Util.getCurrentTimestamp());
        if(measure != null)
            newMeasure.setMeasureId(measure.getMeasureId());
        mView.showLoader();
        interactor.saveMeasure(journal, newMeasure);
    }

    @Override
    public void saveWorker(Journal journal, Worker worker, String company, String firstName, String lastName) {
        // Follows the same pattern as saveMeasure: a fresh Worker gets a new timestamp and
        // inherits the id of the worker being edited, if any.
        Worker newWorker = new Worker(company, firstName, lastName, Util.getCurrentTimestamp());
        if(worker != null)
            newWorker.setIdWorker(worker.getIdWorker());
        mView.showLoader();
        interactor.saveWorker(journal, newWorker);
    }

    @Override
    public void replaceFeedbackData(Feedback feedback, ArrayList<Feedback> data, FeedbacksAdapter mAnnotationsAdapter) {
        // Appends the feedback both to a copy of the adapter's list and to the caller's data list,
        // then gives the adapter another fresh copy. Calling this twice with the same feedback
        // adds it twice to each list.
        List<Feedback> mItems = new ArrayList<>(mAnnotationsAdapter.getList());
        mItems.add(feedback);
        data.add(feedback);
        mAnnotationsAdapter.replaceData(new ArrayList<>(mItems));
    }

    @Override
    public void deleteJournal(Journal journal) {
        mView.showLoader();
        interactor.deleteJournal(journal);
    }

    @Override
    public void onRemoveCompleted(int errorCode) {
        // The loader is hidden for every result; on failure the error dialog is shown too.
        hideLoader();
        if(errorCode != 200){
            mView.showMessage(mView.getString(R.string.alert_error_title), mView.getString(R.string.alert_error_message));
        }
    }

    @Override
    public void saveJournalInfo(Journal journal, JournalInfo info) {
        mView.showLoader();
        interactor.saveInfo(journal, info);
    }

    @Override
    public void saveFeedback(Journal journal, Feedback feedback, int position) {
        mView.showLoader();
        interactor.addNewFeedback(journal, feedback, position);
    }

    @Override
    public void refreshAll(JournalInfo journalInfo, ArrayList<Feedback> notes, ArrayList<Measure> measures, ArrayList<Worker> workers, ArrayList<Feedback> sign) {
        // All five sections are refreshed before the loader is hidden, so the loader covers the
        // whole update.
        mView.refreshInfo(journalInfo);
        mView.refreshAnnotations(notes);
        mView.refreshMeasures(measures);
        mView.refreshWorkers(workers);
        mView.refreshSign(sign);
        mView.hideLoader();
    }

    @Override
    public void deleteFeedback(Journal journal, Feedback feedback, int position) {
        mView.showLoader();
        interactor.deleteFeedback(journal, feedback, position);
    }

    @Override
    public void deleteMeasure(Journal journal, Measure measure) {
        mView.showLoader();
        interactor.deleteMeasure(journal, measure);
    }

    @Override
    public void deleteWorker(Journal journal, Worker worker) {
        mView.showLoader();
        interactor.deleteWorkers(journal, worker);
    }

    @Override
    public void refreshMeasures(ArrayList<Measure> measures) {
        mView.refreshMeasures(measures);
    }

    @Override
    public void refreshWorkers(ArrayList<Worker> workers) {
        mView.refreshWorkers(workers);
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
    public void getLetterHead(){
        // No loader is shown; the result is forwarded to the view through onLetterHeadRetrieved.
        interactor.retrieveLetterHead();
    }

    @Override
    public void onLetterHeadRetrieved(LetterheadInfo letterheadInfo) {
        mView.onLetterHeadRetrieved(letterheadInfo);
    }

    @Override
    public String getJournalString() {
        // The label comes from a string resource through the view, so it follows the device
        // language.
        return mView.getString(R.string.journal_folder_name);
    }

    @Override
    public boolean isSmartphone() {
        return mDataRepository.isSmartphone();
    }

    @Override
    public void getJournalById(String id) {
        // Uses the same interactor call as retrieveJournalDetail but takes the id directly and
        // shows no loader.
        interactor.retrieveJournalDetail(id);
    }

    @Override
    public String getPlan() {
        // Reads the global DataRepository instance rather than the DataSource passed to the
        // constructor.
        return DataRepository.getInstance().getPlan();
    }

    @Override
    public void writeFacebookCreateReportEvent(Activity activity) {
        interactor.writeFacebookCreateReportEvent(activity);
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

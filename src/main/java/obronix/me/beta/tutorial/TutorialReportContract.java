/*
 * Defines the contract between the tutorial inspection-report screen and its presenter. View
 * receives section data, loader, dialog and message state, and document pop-ups. Presenter loads,
 * saves, deletes and duplicates inspections, inspectors, feedback and attached PDFs, and creates
 * the report PDF. Many methods appear on both sides with matching arguments, for example the
 * refresh methods, the loader and dialog calls, onLetterHeadRetrieved, getSelectedInspectionIndex
 * and handleEmptyStateAndLoaderOnFirstDownloadData.
 */
package obronix.me.beta.tutorial;

import obronix.me.beta.BasePresenter;
import obronix.me.beta.BaseView;
import obronix.me.beta.data.source.model.LetterheadInfo;
import obronix.me.beta.data.source.model.Project;
import obronix.me.beta.data.source.model.User;
import obronix.me.beta.documents.showDocuments.model.Document;
import obronix.me.beta.reports.inspectionReport.adapter.FeedbacksAdapter;
import obronix.me.beta.reports.inspectionReport.model.Feedback;
import obronix.me.beta.reports.inspectionReport.model.Inspection;
import obronix.me.beta.reports.inspectionReport.model.InspectionDetail;
import obronix.me.beta.reports.inspectionReport.model.InspectionInfo;
import obronix.me.beta.reports.inspectionReport.model.Inspector;

import android.app.Activity;
import android.net.Uri;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public interface TutorialReportContract {
    /**
     * BaseView is parameterised with this contract's Presenter, which ties each view to the
     * matching presenter type.
     */
    interface View extends BaseView<Presenter> {

        void onLetterHeadRetrieved(LetterheadInfo letterHead);

        /**
         * Each refresh method carries the data for one inspection section: the info, the
         * inspectors, the attached PDF documents, or one of four Feedback lists (comments,
         * attachments, found-that entries and signatures).
         */
        void refreshInfo(InspectionInfo info);

        void refreshInspectors(ArrayList<Inspector> inspectors);

        void refreshPdfAttached(ArrayList<Document> documents);

        void refreshComment(ArrayList<Feedback> comments);

        void refreshAttachment(ArrayList<Feedback> signs);

        void refreshFoundThat(ArrayList<Feedback> foundThat);

        void refreshSign(ArrayList<Feedback> foundThat);

        /**
         * There are two loader styles; hideLoaderPercentage takes an int argument, while
         * hideLoader takes none.
         */
        void showLoader();

        void showLoaderPercentage();

        void hideLoader();

        void showInspections(ArrayList<Inspection> reports);

        void hideLoaderPercentage(int i);

        void handleEmptyStateAndLoaderOnFirstDownloadData(int numberOfDataDownloadsPerSubscription);

        /**
         * Takes the added Inspection, whereas the Presenter method of the same name also takes an
         * int.
         */
        void onFirstInspectionAdded(Inspection inspection);

        int getSelectedInspectionIndex();

        void showDocumentsPopUp(Document document);

        void showDialog();

        void hideDialog();

        void showMessage(String successRemovedInspection, String s);

        void checkPdfCount();
    }

    /**
     * The Presenter side adds persistence, selection and callback methods on top of BasePresenter.
     */
    interface Presenter extends BasePresenter {

        void newInspection(String phaseID, Inspection inspection);

        void addFirstInspection();

        /**
         * Takes every section at once, including a feedbacks list that has no single-section
         * refresh method of its own.
         */
        void refreshAll(InspectionInfo info, ArrayList<Inspector> inspectors, ArrayList<Feedback> feedbacks, ArrayList<Feedback> comments, ArrayList<Feedback> foundThat, ArrayList<Feedback> signs, ArrayList<Document> documentsList);

        void refreshInfo(InspectionInfo info);

        void refreshInspectors(ArrayList<Inspector> inspectors);

        void refreshPdfAttached(ArrayList<Document> documents);

        void refreshComment(ArrayList<Feedback> comments);

        void refreshAttachment(ArrayList<Feedback> attachments);

        void refreshFoundThat(ArrayList<Feedback> foundThat);

        void refreshSign(ArrayList<Feedback> signs);

        void refreshInspectionList(ArrayList<Inspection> inspections);

        void saveInspectionInfo(Inspection inspection, InspectionInfo info);

        /**
         * The List<? extends Uri> parameter accepts lists typed with any Uri subtype; code is an
         * int supplied by the caller.
         */
        void saveMultipleImages(Inspection inspection, int code, List<? extends Uri> mSelected, Activity activity);

        void retrieveInspections();

        void deleteInspection(Inspection inspection);

        void duplicate(Inspection inspection);

        void retrieveInspectionDetail(Inspection inspection);

        void getReportByID(String reportID);

        void getLetterHead();

        void deleteInspector(Inspection inspection, Inspector inspectionRtmp);

        /**
         * The first and last names are passed separately from the Inspector object.
         */
        void saveInspector(Inspection inspection, Inspector inspector, String firstName, String lastName);

        void replaceFeedbackData(Feedback oldFeedbackRtmp, ArrayList<Feedback> feedbacks, FeedbacksAdapter feedbacksAdapter);

        /**
         * feedbackType is an int passed with the Feedback, and deleteFeedback takes the same
         * argument.
         */
        void saveFeedback(Inspection inspection, Feedback feedback, int feedbackType);

        void deleteFeedback(Inspection inspection, Feedback feedback, int feedbackType);

        void uploadPdfAttached(Activity activity, Uri uri, String type);

        /**
         * Needs both the stored id and the url of the attached PDF.
         */
        void deletePdfAttached(String id, String url);

        void saveCurrentInspectionId(String id);

        void uploadPdf(String inspectionId);

        void showLoader();

        void showLoaderPercentage();

        void showDialog();

        void hideDialog();

        Activity getActivity();

        void hideLoader();

        void hideLoaderPercentage(int i);

        /**
         * Selection can be set by report id or by index, and it can be read back through
         * getSelectedReportId and getSelectedInspectionIndex.
         */
        void setSelectedReportId(String id);

        void setSelectedReport(int index);

        String getSelectedReportId();

        Project getSelectedProject();

        LinearLayout getTabLayout();

        void writeFacebookCreateReportEvent(Activity activity);

        /**
         * Both PDF methods take only the letterhead, activity, inspection and detail; the
         * TutorialPDFUtil methods additionally need a presenter, project and view.
         */
        void createPdfOffline(LetterheadInfo letterHead, Activity activity, Inspection currentInspection, InspectionDetail currentInspectionDetail);

        void createPdf(LetterheadInfo letterHead, Activity activity, Inspection currentInspection, InspectionDetail currentInspectionDetail);

        String getPlan();

        void shareOutFile(Uri uri, Document document);

        int getSelectedInspectionIndex();

        void handleEmptyStateAndLoaderOnFirstDownloadData(int numberOfDataDownloadsPerSubscription);

        /**
         * The sign-up inspection flag is read with isFromSignupInspection and can only be cleared
         * through this interface.
         */
        void setIsFromSignupInspection_false();

        boolean isFromSignupInspection();

        /**
         * The completion callbacks report a count, a created inspection ID or an uploaded Document
         * back to the presenter.
         */
        void onSavedInspection(String createdInspectionID, int itemCount);

        void onFirstInspectionAdded(int i, Inspection inspection);

        void onLetterHeadRetrieved(LetterheadInfo letterHead);

        void onReadCompleted(int itemCount);

        void onAddCompleted(int i);

        void onRemoveCompleted(int i);

        void onFeedbackUploadCompleted(int i);

        void onUploadFileCompleted(int itemCount, Document doc);

        void onPdfsAttachedUploadCompleted(int i);

        /**
         * Gives access to the current user, the device type and a dynamic user ID.
         */
        User getCurrentUser();

        boolean isSmartphone();

        String getDynamicUserID();

        String getInspectionString();

    }
}

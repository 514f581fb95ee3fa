/*
 * Defines the contract between the inspection report screen and its presenter. View lists what the
 * presenter can ask the screen to show: the inspection list, detail sections, loaders, dialogs and
 * messages. Presenter lists the actions the screen can request and the callbacks through which
 * finished work reports back. Many completion callbacks and the loader-hiding methods take a
 * numberOfProcessingSteps count. Detail data travels as InspectionInfo, Inspector lists, Feedback
 * lists and Document lists, either in one refreshAll call or section by section.
 */
package obronix.me.beta.reports.inspectionReport;

import obronix.me.beta.BasePresenter;
import obronix.me.beta.BaseView;
import obronix.me.beta.cameraBurst.PreviewObject;
import obronix.me.beta.data.source.model.LetterheadInfo;
import obronix.me.beta.data.source.model.Project;
import obronix.me.beta.data.source.model.User;
import obronix.me.beta.documents.showDocuments.model.Document;
import obronix.me.beta.gallery.model.ItemGallery;
import obronix.me.beta.gallery.model.PhotoGallery;
import obronix.me.beta.reports.inspectionReport.adapter.FeedbacksAdapter;
import obronix.me.beta.reports.inspectionReport.model.Feedback;
import obronix.me.beta.reports.inspectionReport.model.Inspection;
import obronix.me.beta.reports.inspectionReport.model.InspectionDetail;
import obronix.me.beta.reports.inspectionReport.model.InspectionInfo;
import obronix.me.beta.reports.inspectionReport.model.Inspector;
import obronix.me.beta.splash.model.AuthPermission;

import android.app.Activity;
import android.net.Uri;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public interface ReportContract {

    /**
     * The View is bound to this contract's Presenter type through BaseView.
     */
    interface View extends BaseView<Presenter> {

        void showInspections(ArrayList<Inspection> inspections);

        void showDocumentsPopUp(Document document);

        /**
         * In ReportListSmartphone, the method of the same name returns the list position of the
         * last tapped row, or 0 before any tap.
         */
        int getSelectedInspectionIndex();

        /**
         * Hiding the percentage loader takes a numberOfProcessingSteps count, while showing it
         * takes none.
         */
        void hideLoaderPercentage(int numberOfProcessingSteps);

        void showLoaderPercentage();

        void showLoader();

        void hideDialog();

        void showDialog();

        void hideLoader();

        /**
         * There is one refresh method for each detail section: info, inspectors, attachments,
         * signs, comments, found-that items and attached PDFs.
         */
        void refreshInfo(InspectionInfo info);

        void refreshInspectors(ArrayList<Inspector> inspectors);

        void refreshAttachment(ArrayList<Feedback> attachments);

        void refreshSign(ArrayList<Feedback> signs);

        void refreshComment(ArrayList<Feedback> comments);

        void refreshFoundThat(ArrayList<Feedback> foundThat);

        void refreshPdfAttached(ArrayList<Document> pdfs);

        void checkPdfCount();

        void onLetterHeadRetrieved(LetterheadInfo letterheadInfo);

        void onItemGalleryRetrieved(ArrayList<ItemGallery> items);

        /**
         * The View version receives only the inspection, while the Presenter callback of the same
         * name also receives numberOfProcessingSteps.
         */
        void onFirstInspectionAdded(Inspection inspection);

        void handleEmptyStateAndLoaderOnFirstDownloadData(int numberOfProcessingSteps);

        void showMessage(String title, String description);
    }

    interface Presenter extends BasePresenter {

        void writeFacebookCreateReportEvent(Activity activity);

        void addFirstInspection();

        void removeAllPreviewObjectList();

        void getReportByID(String projectID);

        Activity getActivity();

        /**
         * The adapter is passed along with the list, so one call hands over both the data to
         * change and the adapter showing it.
         */
        void replaceFeedbackData(Feedback feedback, ArrayList<Feedback> feedbacks, FeedbacksAdapter adapter);

        void retrieveInspectionDetail(Inspection inspection);

        void retrieveInspections();

        void deleteInspection(Inspection inspection);

        void retrieveGalleryItems();

        /**
         * The letterhead passed here comes in through getLetterHead and the onLetterHeadRetrieved
         * callbacks.
         */
        void createPdf(LetterheadInfo letterheadInfo, Activity context, Inspection inspection, InspectionDetail inspectionDetail);

        /**
         * Visibility flags for each form section live on the presenter as set/is pairs. The info
         * pair is named setIsInfoVisibleInsp and isInfoVisibleInsp.
         */
        void setPresentsVisible(boolean isPresentsVisible);

        void setIsInfoVisibleInsp(boolean isInfoVisibleInsp);

        void setCommentVisible(boolean isCommentVisible);

        void setFoundThatVisible(boolean isFoundThatVisible);

        void setSignVisible(boolean isSignVisible);

        void setAttachPicVisible(boolean isAttachPicVisible);

        void setPdfVisible(boolean isPdfVisibile);

        boolean isPresentsVisible();

        boolean isInfoVisibleInsp();

        boolean isCommentVisible();

        boolean isFoundThatVisible();

        boolean isSignVisible();

        boolean isAttachPicVisible();

        boolean isPdfVisible();

        ArrayList<PreviewObject> getPreviewObjectList();

        Project getSelectedProject();

        /**
         * setSelectedReport takes an int, while the id pair below works with a string.
         * ReportListSmartphone sets the id from the tapped inspection's getIdInspection.
         */
        void setSelectedReport(int selectedReport);

        String getSelectedReportId();

        void setSelectedReportId(String selectedReportId);

        void setGalleryPhotoList(ArrayList<PhotoGallery> arrayList);

        void uploadPdf(String type);

        /**
         * ReportListSmartphone passes null as the inspection when creating a new one, and the
         * existing inspection when renaming.
         */
        void newInspection(String name, Inspection inspection);

        /**
         * These loader and dialog methods mirror the View methods of the same names.
         */
        void showLoaderPercentage();

        void showLoader();

        void showDialog();

        void hideDialog();

        void hideLoader();

        void hideLoaderPercentage(int numberOfProcessingSteps);

        void handleEmptyStateAndLoaderOnFirstDownloadData(int numberOfProcessingSteps);

        /**
         * Completion callbacks for remove, add and read, each carrying the numberOfProcessingSteps
         * count.
         */
        void onRemoveCompleted(int numberOfProcessingSteps);

        void onAddCompleted(int numberOfProcessingSteps);

        void onReadCompleted(int numberOfProcessingSteps);

        void deleteInspector(Inspection inspection, Inspector inspector);

        void saveInspector(Inspection inspection, Inspector inspector, String nameAndSurname, String role);

        void saveInspectionInfo(Inspection inspection, InspectionInfo info);

        /**
         * saveFeedback and deleteFeedback take an int type alongside the feedback.
         * saveMultipleImages and addGalleryPhotoFromFeedbackPopup take the same kind of int type.
         */
        void saveFeedback(Inspection inspection, Feedback feedback, int type);

        void deleteFeedback(Inspection inspection, Feedback feedback, int type);

        void saveCurrentInspectionId(String inspectionId);

        /**
         * The wildcard accepts a list of any Uri subtype.
         */
        void saveMultipleImages(Inspection inspection, int type, List<? extends Uri> imagesURI, Activity context);

        void uploadPdfAttached(Activity context, Uri uri, String nameFolder);

        void deletePdfAttached(String fileName, String project_id);

        void onPdfsAttachedUploadCompleted(int numberOfProcessingSteps);

        void onUploadFileCompleted(int numberOfProcessingSteps, Document pdfAttached);

        void onFeedbackUploadCompleted(int numberOfProcessingSteps);

        /**
         * Receives the report id and an int report type for image handling.
         */
        void onSavedInspection(String idReportForImage, int typeReportForImage);

        void onFirstInspectionAdded(int numberOfProcessingSteps, Inspection inspection);

        /**
         * All seven section payloads arrive in one call. Note the order here: attachments,
         * comments, founds, sign, then pdfs.
         */
        void refreshAll(InspectionInfo info,
                        ArrayList<Inspector> inspectors,
                        ArrayList<Feedback> attachments,
                        ArrayList<Feedback> comments,
                        ArrayList<Feedback> founds,
                        ArrayList<Feedback> sign,
                        ArrayList<Document> pdfs);

        void refreshPdfAttached(ArrayList<Document> pdfs);

        void refreshSign(ArrayList<Feedback> feedbacks);

        void refreshComment(ArrayList<Feedback> feedbacks);

        void refreshFoundThat(ArrayList<Feedback> feedbacks);

        void refreshAttachment(ArrayList<Feedback> feedbacks);

        void refreshInspectionList(ArrayList<Inspection> feedbacks);

        void refreshInfo(InspectionInfo info);

        void refreshInspectors(ArrayList<Inspector> inspectors);

        /**
         * Called from the Duplicate entry in the row menu of ReportListSmartphone.
         */
        void duplicate(Inspection inspection);

        /**
         * Accessors for the current user's id, plan, admin id and permissions.
         */
        String getDynamicUserID();

        String getPlan();

        String getAdminID();

        AuthPermission getAuthPermission();

        void uploadCameraBurstPhotos(Inspection inspection);

        /**
         * The signup flag can only be cleared through this interface, never set.
         */
        void setIsFromSignupInspection_false();

        String getInspectionString();

        boolean isFromSignupInspection();

        User getCurrentUser();

        void addGalleryPhotoFromFeedbackPopup(Inspection inspection, int type);

        void addGalleryPhotoToReport(Inspection report, ArrayList<PhotoGallery> photoGalleryList);

        void getLetterHead();

        int getSelectedInspectionIndex();

        boolean isSmartphone();

        void onItemGalleryRetrieved(ArrayList<ItemGallery> items);

        void onLetterHeadRetrieved(LetterheadInfo letterheadInfo);

        /**
         * ReportListSmartphone makes this layout visible on every resume when the presenter and
         * layout are both present.
         */
        LinearLayout getTabLayout();
    }
}

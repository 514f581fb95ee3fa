/*
 * Declares the two sides of the accounting screens' MVP pair. The View only renders what it is
 * handed: the loader, dialogs, the record list, each content section, attendance and the documents
 * popup. The Presenter holds the selection, the section visibility flags and the cached records,
 * answers the interactor's questions about the current project, user and record, and relays
 * results to the view. Completion callbacks such as onAddCompleted, onReadCompleted and
 * onUploadFileCompleted carry an HTTP-style status. Many methods share a name on both sides, so
 * data goes interactor, then presenter, then view under the same name.
 */
package obronix.me.beta.accounting;

import obronix.me.beta.BasePresenter;
import obronix.me.beta.BaseView;
import obronix.me.beta.accounting.model.Accounting;
import obronix.me.beta.accounting.model.Annotation;
import obronix.me.beta.accounting.model.Attachment;
import obronix.me.beta.accounting.model.Equipment;
import obronix.me.beta.accounting.model.Material;
import obronix.me.beta.accounting.model.PrintObject;
import obronix.me.beta.accounting.model.Production;
import obronix.me.beta.accounting.model.Sign;
import obronix.me.beta.accounting.model.Worker;
import obronix.me.beta.accounting.util.AddAttachmentPopup;
import obronix.me.beta.data.source.model.LetterheadInfo;
import obronix.me.beta.data.source.model.Project;
import obronix.me.beta.data.source.model.User;
import obronix.me.beta.documents.showDocuments.model.Document;
import obronix.me.beta.gallery.model.PhotoGallery;
import obronix.me.beta.splash.model.AuthPermission;

import android.app.Activity;
import android.net.Uri;
import android.widget.LinearLayout;

import java.util.ArrayList;

/**
 * Pairs the accounting screens (records list, record form, tablet split view) with their
 * presenter. The records live under accounting_list and their content under accounting_detail.
 */
public interface AccountingContract {

    /**
     * Every refresh method takes the whole current list of one section, not a change to it. The
     * interactor rebuilds all seven lists from the full record snapshot on each database change.
     */
    interface View extends BaseView<Presenter> {
        void showLoader();
        void hideLoader();
        void showDialog();
        void hideDialog();
        void showAccountings(ArrayList<Accounting> accountings);
        /**
         * Index into the record list last shown. The interactor loads a record's content only when
         * 0 <= index < list size, so -1 or an index past the end loads nothing.
         */
        int getSelectedAccountingIndex();
        void showMessage(String title, String message);
        /**
         * Receives the size of the project's record list, which is 0 when the project has no
         * records yet.
         */
        void handleEmptyStateAndLoaderOnFirstDownloadData(int listSize);
        void refreshProcesses(ArrayList<Production> productions);
        void refreshWorkers(ArrayList<Worker> workers);
        void refreshMaterials(ArrayList<Material> materials);
        void refreshAnnotations(ArrayList<Annotation> annotations);
        void refreshAttachments(ArrayList<Attachment> attachments);
        void refreshSigns(ArrayList<Sign> signs);
        void refreshEquipments(ArrayList<Equipment> equipments);
        void refreshAccountingInfo(Accounting accounting);
        void showDocumentsPopUp(Document document);
        void onFirstAccJournalAdded(Accounting accounting);
        /**
         * startDate and endDate are the range that was asked for. isAggregated true means each
         * worker appears once, with the hours of every matching record summed.
         */
        void onAttendanceRetrieved(ArrayList<Worker> workers, String startDate, String endDate, boolean isAggregated);
    }

    /**
     * Mixes three kinds of members: queries the interactor reads to build database paths (project,
     * dynamic user, record id, current user), commands coming from the view, and completion
     * callbacks coming from the interactor.
     */
    interface Presenter extends BasePresenter {
        boolean isSmartphone();
        String getAdminID();
        void newAccounting(String name, Accounting inheritAccounting);
        void retrieveAccountings();
        void stop();
        void addGalleryPhotoFromFeedbackPopup(Accounting accounting, int autoLinkNumber);
        User getCurrentUser();
        Project getSelectedProject();
        int getSelectedAccountingIndex();
        /**
         * Called with 200 or 500 after every database write that goes through the interactor's
         * update helper, deletes included.
         */
        void onAddCompleted(int httpRequestStatus);
        void refreshAccountingList(ArrayList<Accounting> list);
        void onReadCompleted(int httpRequestStatus);
        void handleEmptyStateAndLoaderOnFirstDownloadData(int listSize);
        String getPlan();
        String getAccountantRecordID();
        Project getSelectedProjet();
        void editProduction(Production production);
        void saveAnnotation(Annotation annotation);
        void editMaterial(Material material);
        /**
         * Gets 200 when the registry cloud function answered with success, the HTTP code of any
         * other answer, and 400 when no response arrived at all.
         */
        void onUpdatedRegistryItemCompleted(int httpRequestStatus);
        void modifyItem(Object data);
        boolean getAnnotationVisibility();
        void setAnnotationVisibility(boolean visibility);
        boolean getSignVisibility();
        void addEquipment(Equipment item);
        void addWorker(Worker item);
        boolean isAccountingVisible();
        void retrieveAttendance(Accounting accounting, String selectedDate, String now, boolean isAllegableActivated);
        void onAttendanceRetrieved(ArrayList<Worker> list, String startDate, String endDate, boolean isAccJournalGenerator);
        void setSignVisibility(boolean visibility);
        void saveSign(Sign sign);
        void saveAttachment(Attachment attachment, Uri imageUri);
        void getAccountingByID(String id);
        void refreshProcesses(ArrayList<Production> list);
        void refreshWorkers(ArrayList<Worker> list);
        void refreshAccountingInfo(Accounting accounting);
        void refreshAll(ArrayList<Production> processList, ArrayList<Equipment> equipmentList, ArrayList<Worker> workerList, ArrayList<Material> materialList, ArrayList<Annotation> annotationList, ArrayList<Attachment> attachmentList, ArrayList<Sign> signList);
        void refreshEquipments(ArrayList<Equipment> list);
        void refreshMaterials(ArrayList<Material> list);
        void refreshAnnotations(ArrayList<Annotation> list);
        void refreshAttachments(ArrayList<Attachment> list);
        void refreshSigns(ArrayList<Sign> list);
        void setProductionListVisible(boolean visible);
        void setWorkerListVisible(boolean visible);
        void setEquipmentListVisible(boolean visible);
        void setAttachmentVisibility(boolean visible);
        boolean getAttachmentVisibility();
        boolean getProductionListVisible();
        boolean getWorkerListVisible();
        boolean getEquipmentListVisible();
        boolean getMaterialListVisible();
        void setMaterialListVisible(boolean visible);
        void deleteItem(Object data);
        String getSelectedAccountantID();
        void deleteAccounting(Accounting accounting);
        void setSelectedAccountingModule(Accounting accounting);
        Accounting getSelectedAccountingModule();
        void printAccountingModule(String startDate, String endDate, boolean isProduction, boolean isEquipment, boolean isWorker, boolean isMaterial);
        void printJournalModule(String startDate, String endDate, boolean isProduction, boolean isEquipment, boolean isWorker, boolean isMaterial);
        void onLetterHeadRetrieved(LetterheadInfo letterHeadInfo);
        /**
         * The interactor always passes 200 here once the print data has been collected.
         */
        void onAccountingPrintDataRetrieved(int httpRequestStatus, ArrayList<PrintObject> accountings);
        void onJournalPrintDataRetrieved(int httpRequestStatus, ArrayList<PrintObject> accountings);
        /**
         * The interactor uses this list to match record ids, to filter attendance by record date
         * and to collect print data, so it should hold the records that were last listed.
         */
        ArrayList<Accounting> getCachedAccountingModuleList();
        void showDialog();
        void hideDialog();
        void uploadPdf(String uriDoc, boolean isAccounting);
        /**
         * Gets 500 when either the Storage upload or the following database write fails.
         */
        void onUploadFileCompleted(int httpRequestStatus, Document doc);
        String getAccountingString(boolean isAccounting);
        boolean isAccountingAccessable();
        void setSignPath(String path);
        String getSignPath();
        void getAttachmentName(Activity activity, Uri uri, AddAttachmentPopup callback);
        boolean isAccounting();
        void setSelectedAccountantRecord(String selectedAccountantRecord);
        boolean isJournalLegacy();
        String getDynamicUserID();
        void setIsFromSignupAccJournal_false();
        boolean isFromSignupAccJournal();
        void addFirstAccJournal();
        /**
         * The Accounting passed back already carries the key it was saved under.
         */
        void onFirstAccJournalAdded(int httpRequestStatus, Accounting accounting);
        Activity getActivity();
        LinearLayout getTabLayout();
        void duplicate(Accounting accounting);
        void writeAttendanceAnalytics();
        /**
         * The interactor reads this list and then calls resetPhotosReport before the write result
         * is known.
         */
        ArrayList<PhotoGallery> getPhotosReport();
        void resetPhotosReport();
        boolean isJournalAccounting();
        AuthPermission getAuthPermission();
    }
}

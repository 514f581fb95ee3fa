/*
 * Declares the two sides of the CSE report screen's view–presenter pair. View shows or hides
 * dialogs and loaders, receives the CSE list and each section of a selected report, and reports
 * which CSE is selected. Presenter exposes report operations: create, duplicate, delete, saving
 * and deleting section entries, images, attached PDFs and PDF generation. It also declares
 * callbacks such as onReadCompleted, onAddCompleted and refreshAll, several of which share their
 * names and parameter types with the View's methods. Only signatures are declared here; nothing in
 * this file enforces an order of calls.
 */
package obronix.me.beta.reports.CSEReport;

import obronix.me.beta.BasePresenter;
import obronix.me.beta.BaseView;
import obronix.me.beta.cameraBurst.PreviewObject;
import obronix.me.beta.data.source.model.LetterheadInfo;
import obronix.me.beta.data.source.model.Project;
import obronix.me.beta.data.source.model.User;
import obronix.me.beta.documents.showDocuments.model.Document;
import obronix.me.beta.gallery.model.ItemGallery;
import obronix.me.beta.gallery.model.PhotoGallery;
import obronix.me.beta.reports.CSEReport.model.CSE;
import obronix.me.beta.reports.CSEReport.model.CSEDetail;
import obronix.me.beta.reports.CSEReport.model.CSEInfo;
import obronix.me.beta.reports.CSEReport.model.TextAndImage;
import obronix.me.beta.reports.CSEReport.model.TextAndText;
import obronix.me.beta.reports.CSEReport.model.TwoTextAndImage;
import obronix.me.beta.splash.model.AuthPermission;

import android.app.Activity;
import android.net.Uri;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public interface CSEContract {

    /**
     * Each refresh method receives one section of the report as a whole list, not a single changed
     * entry.
     */
    interface View extends BaseView<Presenter> {

        void showDialog();

        void hideDialog();

        void showCses(ArrayList<CSE> cses);

        void showLoader();

        void hideLoader();

        void showLoaderPercentage();

        void hideLoaderPercentage(int count);

        void showMessage(String title, String message);

        void onFirstCSEAdded(CSE cse);

        void refreshInfo(CSEInfo cseInfo);

        void refreshPresents(ArrayList<TextAndText> presents);

        void refreshCustomerPresents(ArrayList<TextAndText> customerPresents);

        void refreshDelegates(ArrayList<TextAndText> delegates);

        void refreshObservations(ArrayList<TextAndText> observations);

        void refreshProductions(ArrayList<TextAndText> productions);

        void refreshFoundThat(ArrayList<TwoTextAndImage> foundThat);

        void refreshSigns(ArrayList<TextAndImage> signs);

        void handleEmptyStateAndLoaderOnFirstDownloadData(int i);

        void checkPdfCount();

        void refreshPdfAttached(ArrayList<Document> pdfAttached);

        /**
         * Presenter declares the same method, so either side can answer which CSE is selected.
         */
        int getSelectedCseIndex();

        void onLetterHeadRetrieved(LetterheadInfo letterheadInfo);

        void onItemGalleryRetrieved(ArrayList<ItemGallery> itemGalleries);

        void showDocumentsPopUp(Document document);
    }

    /**
     * Besides commands, Presenter declares callbacks that take an int result or the loaded data;
     * many of them match View methods of the same name.
     */
    interface Presenter extends BasePresenter {

        User getCurrentUser();

        String getPlan();

        String getAdminID();

        String getDynamicUserID();

        String getCSEString();

        ArrayList<PreviewObject> getPreviewObjectList();

        void removeAllPreviewObjectList();

        AuthPermission getAuthPermission();

        Activity getActivity();

        void retrieveCses();

        boolean isFromSignupCSE();

        void setIsFromSignupCSE_false();

        void setPhotosSelectedFromGallery(ArrayList<PhotoGallery> photoGalleries);

        ArrayList<PhotoGallery> getPhotosSelectedFromGallery();

        void setGalleryPhotoList(ArrayList<PhotoGallery> photoGalleries);

        /**
         * cseToDuplicate may be null; CSEListSmartphone passes null when creating a report from
         * scratch and passes the chosen CSE from its modify menu.
         */
        void newCSE(String cseName, CSE cseToDuplicate);

        void saveCseInfo(CSE cse, CSEInfo cseInfo);

        void retrieveCSE(String reportId);

        /**
         * This is the only save method taking a TextAndText, although the View shows five separate
         * TextAndText sections; besides the CSE and the entry, it takes tag, category and type.
         */
        void saveTextAndText(CSE cse, TextAndText textAndText, String tag, String category, int type);

        void deleteTextAndText(CSE cse, TextAndText textAndText, int type);

        void saveSign(CSE cse, TextAndImage signAndText);

        void deleteSign(CSE cse, TextAndImage signAndText);

        void saveMultipleImages(CSE cse, List<? extends Uri> uris, Activity activity);

        void saveFoundThat(CSE cse, TwoTextAndImage twoTextAndImage);

        void deleteFoundThat(CSE cse, TwoTextAndImage twoTextAndImage);

        void uploadSingleImageFromGalleryAddFoundThat(CSE cse, TwoTextAndImage twoTextAndImage);

        /**
         * setSelectedReport takes an index, while setSelectedReportId takes the report's id
         * string; CSEListSmartphone sets the id when a row is tapped.
         */
        void setSelectedReport(int i);

        Project getSelectedProject();

        boolean isSmartphone();

        void deleteCSE(CSE cse);

        void duplicate(CSE cse);

        /**
         * getLetterHead returns nothing; a LetterheadInfo reaches the presenter through
         * onLetterHeadRetrieved and the view through its own onLetterHeadRetrieved.
         */
        void createPdf(LetterheadInfo letterhead, Activity activity, CSE selectedCSE, CSEDetail cseDetail);

        void getLetterHead();

        LinearLayout getTabLayout();

        String getSelectedReportId();

        void setSelectedReportId(String selectedReportId);

        int getSelectedCseIndex();

        void uploadCameraBurstPhotos(CSE selectedCSE);

        void writeFacebookCreateReportEvent(Activity activity);

        void deletePdfAttached(String idCSE, String fileName);

        void uploadPdfAttached(Activity activity, Uri data, String fileName);

        void retrieveGalleryItems();

        void showDialog();

        void hideDialog();

        void showLoader();

        void hideLoader();

        /**
         * onReadCompleted, onRemoveCompleted and onAddCompleted, as well as the result argument of
         * onFirstCSEAdded and onUploadFileCompleted, carry an int whose values this interface does
         * not define.
         */
        void onReadCompleted(int i);

        void handleEmptyStateAndLoaderOnFirstDownloadData(int i);

        void onRemoveCompleted(int i);

        void onLetterHeadRetrieved(LetterheadInfo item);

        void onFirstCSEAdded(int result, CSE cse);

        void onAddCompleted(int result);

        void refreshCseList(ArrayList<CSE> cses);

        void retrieveCSEDetail(CSE cse);

        /**
         * Takes the info plus eight lists in the same order as the View's refresh methods, from
         * refreshPresents through refreshPdfAttached.
         */
        void refreshAll(CSEInfo csEinfo,ArrayList<TextAndText> mPresentList,ArrayList<TextAndText> mCustomerPresentList,ArrayList<TextAndText> mDelegateList,ArrayList<TextAndText> mObservationAndDromedicList,ArrayList<TextAndText> mProductionList,ArrayList<TwoTextAndImage> mFoundThatAndImageList,ArrayList<TextAndImage> mSignsAndImageList,ArrayList<Document> mPdfUrlList);

        void refreshInfo(CSEInfo cseInfo);

        void refreshPresents(ArrayList<TextAndText> presents);

        void refreshCustomerPresents(ArrayList<TextAndText> customerPresents);

        void refreshDelegates(ArrayList<TextAndText> delegates);

        void refreshObservations(ArrayList<TextAndText> observations);

        void refreshProductions(ArrayList<TextAndText> productions);

        void refreshFoundThat(ArrayList<TwoTextAndImage> foundThat);

        void refreshSigns(ArrayList<TextAndImage> signs);

        void refreshPdfAttached(ArrayList<Document> pdfAttached);

        void addFirstCSE();

        void uploadPdf(String url);

        void onUploadFileCompleted(int result, Document cseDocument);

        void onItemGalleryRetrieved(ArrayList<ItemGallery> itemGalleries);

        void addGalleryPhotoToReport(CSE cse, ArrayList<PhotoGallery> photoGalleries);

        void addGalleryPhotoFromFeedbackPopup(CSE cse, int i);

        void onPdfsAttachedUploadCompleted(int result);
    }
}

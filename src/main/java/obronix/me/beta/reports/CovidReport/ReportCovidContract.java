/*
 * Defines the paired interfaces for the COVID report screens: the Presenter takes user actions and
 * data-layer callbacks, and the View receives the refreshed data to display. In the list fragment,
 * the presenter gets actions such as newInspection, duplicate and deleteInspection, while data
 * reaches the screen through showInspections. Both interfaces declare getSelectedInspectionIndex;
 * in the list fragment that value is the position of the last tapped row.
 */
package obronix.me.beta.reports.CovidReport;

import obronix.me.beta.BasePresenter;
import obronix.me.beta.BaseView;
import obronix.me.beta.data.source.model.LetterheadInfo;
import obronix.me.beta.data.source.model.Project;
import obronix.me.beta.data.source.model.User;
import obronix.me.beta.documents.showDocuments.model.Document;
import obronix.me.beta.reports.CovidReport.model.CheckFirebase;
import obronix.me.beta.reports.CovidReport.model.CheckObject;
import obronix.me.beta.reports.CovidReport.model.ChecklistInfo;
import obronix.me.beta.reports.CovidReport.model.CovidDetail;
import obronix.me.beta.reports.CovidReport.model.TextAndImage;
import obronix.me.beta.reports.inspectionReport.model.Inspection;

import android.app.Activity;
import android.widget.LinearLayout;

import java.util.ArrayList;

public interface ReportCovidContract {
    interface View extends BaseView<Presenter> {
        void showInspections(ArrayList<Inspection> inspections);

        void refreshInfo(ChecklistInfo checklistInfo);

        /**
         * Sections 1 to 8 each take their own CheckObject list; they line up with checks1 to
         * checks8 in Presenter.refreshAll.
         */
        void refreshSection1(ArrayList<CheckObject> checks);

        void refreshSection2(ArrayList<CheckObject> checks);

        void refreshSection3(ArrayList<CheckObject> checks);

        void refreshSection4(ArrayList<CheckObject> checks);

        void refreshSection5(ArrayList<CheckObject> checks);

        void refreshSection6(ArrayList<CheckObject> checks);

        void refreshSection7(ArrayList<CheckObject> checks);

        void refreshSection8(ArrayList<CheckObject> checks);

        void refreshSigns(ArrayList<TextAndImage> signs);

        void onLetterHeadRetrieved(LetterheadInfo info);

        void onFirstCovidAdded(Inspection insp);

        void handleEmptyStateAndLoaderOnFirstDownloadData(int i);

        void showDocumentsPopUp(Document doc);

        void showMessage(String title, String message);

        void showLoader();

        void hideLoader();

        void showDialog();

        void hideDialog();

        int getSelectedInspectionIndex();
    }

    /**
     * Implementations are handed to the list fragment through setPresenter, and the fragment calls
     * them from its click handlers.
     */
    interface Presenter extends BasePresenter {
        void retrieveInspections();

        void retrieveInspectionDetail(Inspection inspection);

        void refreshInspectionList(ArrayList<Inspection> inspections);

        void deleteInspection(Inspection clickedInspection);

        void duplicate(Inspection clicked);

        /**
         * The list fragment passes null as clicked when it creates an inspection and passes the
         * existing inspection when it renames one.
         */
        void newInspection(String name, Inspection clicked);

        void showDialog();

        void hideDialog();

        void writeGeneralInfo(ChecklistInfo info);

        void writeCheck(CheckObject check);

        void setSelectedReportId(String reportId);

        /**
         * The checks arrive here as CheckFirebase lists, but the View's section methods take
         * CheckObject lists, so an implementation must convert between the two types before
         * refreshing sections 1 to 8.
         */
        void refreshAll(ChecklistInfo info, ArrayList<CheckFirebase> checks1, ArrayList<CheckFirebase> checks2, ArrayList<CheckFirebase> checks3,
                        ArrayList<CheckFirebase> checks4, ArrayList<CheckFirebase> checks5, ArrayList<CheckFirebase> checks6,
                        ArrayList<CheckFirebase> checks7, ArrayList<CheckFirebase> checks8, ArrayList<TextAndImage> signs);

        void refreshSigns(ArrayList<TextAndImage> signs);

        void saveSign(Inspection insp, TextAndImage role);

        void deleteSign(Inspection insp, TextAndImage role);

        User getCurrentUser();

        void onAddCompleted(int i);

        void onReadCompleted(int i);

        void onRemoveCompleted(int i);

        boolean isSmartphone();

        String getCovidString();

        String getPlan();

        String getDynamicUserID();

        void createPdf(LetterheadInfo info, Activity act, Inspection insp, CovidDetail detail);

        void getLetterHead();


        void onLetterHeadRetrieved(LetterheadInfo info);

        void writeFacebookCreateReportEvent(Activity activity);

        /**
         * The list fragment checks this for null before showing it, so returning null is tolerated
         * there.
         */
        LinearLayout getTabLayout();

        Project getSelectedProject();

        boolean isFromSignupCovid();

        void addFirstCovid();

        void onFirstCovidAdded(int choice, Inspection insp);

        void handleEmptyStateAndLoaderOnFirstDownloadData(int i);

        void getCovidByID(String ID);

        void uploadPdf(String filename);

        void onUploadFileCompleted(int result, Document doc);

        void setIsFromSignupCovid_false();

        int getSelectedInspectionIndex();
    }
}

/*
 * Presenter that sits between a checklist-report screen and an interactor that does the backend
 * work, keeping a repository for the selected project, the user, the cached report list and flags.
 * Most actions show the view's loader and hand off to the interactor. Results come back through
 * callbacks that hide the loader, or in the upload case the dialog, and show a generic error alert
 * on failure. refreshAll rebuilds eight sections of default check items from string resources and
 * overlays stored values by 1-based id before pushing them to the view. The constructor must run
 * first: it registers the presenter with the view and builds the interactor from the view's
 * activity.
 */
package obronix.me.beta.reports.CovidReport;

import obronix.me.beta.R;
import obronix.me.beta.data.source.DataRepository;
import obronix.me.beta.data.source.DataSource;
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
import obronix.me.beta.reports.pdf.PDFUtil;
import obronix.me.beta.utils.Util;
import obronix.me.beta.utils.permissions.StoragePermissionManager;

import android.app.Activity;
import android.widget.LinearLayout;

import androidx.core.util.Preconditions;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Listens to user actions from the UI, retrieves the data and updates the
 * UI as required.
 */

public class ReportCovidPresenter implements ReportCovidContract.Presenter {

    /**
     * Required non-null by the constructor; every UI update, string resource lookup and the
     * interactor's activity come from this view.
     */
    private ReportCovidView mView;
    /**
     * Source of the selected project, the current user, the dynamic user ID and the cached list;
     * unlike the view it is not null-checked, so a null would only fail on the first delegated
     * call.
     */
    private DataSource mDataRepository;
    /**
     * Built in the constructor with this presenter as its callback target; its results arrive
     * through the on...Completed, onLetterHeadRetrieved and onFirstCovidAdded methods.
     */
    private ReportCovidInteractor interactor;

    @Override
    public Project getSelectedProject() {
        return mDataRepository.getSelectedProject();
    }

    @Override
    public User getCurrentUser() {
        return mDataRepository.getUser();
    }

    /**
     * The view must already be able to return its activity here, because the interactor is created
     * from it at the end of construction.
     */
    public ReportCovidPresenter(ReportCovidView obronixView, DataSource dataRepository) {

        // checkNotNull throws NullPointerException for a null view, so a presenter never exists
        // without one.
        mView = Preconditions.checkNotNull(obronixView);
        // The view receives this presenter before the interactor exists, so the view should not
        // call into the presenter during setPresenter in a way that reaches the interactor.
        mView.setPresenter(this);
        mDataRepository = dataRepository;
        interactor = new ReportCovidInteractor(mView.getActivity(), this);
    }

    @Override
    public void start() {

        // Loading the report list is the only start-up work; the loader it shows stays until
        // onReadCompleted.
        retrieveInspections();
    }

    /*
    ============================= PUBLIC METHODS ====================================
     */

    /**
     * Retrieve the list of inspections from the backend
     */
    @Override
    public void retrieveInspections() {

        // The loader goes up before the request so it covers the whole backend read;
        // onReadCompleted takes it down.
        mView.showLoader();
        interactor.retrieveInspections();
    }

    /**
     * Retrieve the selected inspection index from the view
     * @return integer - selected index
     */
    @Override
    public int getSelectedInspectionIndex() {
        return mView.getSelectedInspectionIndex();
    }

    /**
     * Update the inspection list
     * @param list - updated inspection list
     */
    @Override
    public void refreshInspectionList(ArrayList<Inspection> list) {

        // cache the updated inspection list
        mDataRepository.setCachedInspectionList(list);

        // The list is cached before being shown, so the repository and the screen hold the same
        // list.
        mView.showInspections(list);
    }

    /**
     * Handle any errors from reading items
     * @param resultCode - error code
     */
    @Override
    public void onReadCompleted(int resultCode) {

        mView.hideLoader();

        // Only code 500 raises the alert; any other code, including other failures, just hides the
        // loader silently.
        if(resultCode == 500) { //FAILED TO READ

            // All failure paths in this presenter use the same generic title and message
            // resources.
            String title = mView.getResources().getString(R.string.alert_error_title);
            String message = mView.getResources().getString(R.string.alert_error_message);

            mView.showMessage(title, message);
        }
    }

    @Override
    public void newInspection(String name, Inspection newInspection) {

        // A fresh object is always built; name and timestamp come from here, and only creator,
        // role and id are taken from the passed inspection.
        final Inspection inspection = new Inspection();

        inspection.setTimestamp(Util.getCurrentTimestamp());

        // With an existing inspection its id is carried over; without one the id stays unset, the
        // role is empty and the creator is the dynamic user ID.
        if(newInspection != null){

            inspection.setName(name);
            inspection.setCreatedById(newInspection.getCreatedById());
            inspection.setRole(newInspection.getRole());
            inspection.setIdInspection(newInspection.getIdInspection());

        } else {

            inspection.setName(name);
            inspection.setRole("");
            inspection.setCreatedById(getDynamicUserID());
        }

        // The add only happens after storage permission is granted; if it is refused, no loader is
        // shown and nothing is sent. The inspection is final because the listener captures it.
        StoragePermissionManager.validatePermission(mView.getActivity(), new StoragePermissionManager.OnPermissionGrantedListener() {
            @Override
            public void onPermissionGranted() {
                //Permission ok

                mView.showLoader();

                // The date is taken when permission is granted, not when the method was called, as
                // zero-padded day/month/four-digit year.
                String date = new SimpleDateFormat("dd/MM/yyyy").format(Calendar.getInstance().getTime());
                // The selected project is assumed non-null; only a null place is handled, by
                // sending an empty string.
                Project project = getSelectedProject();

                if(project.getPlace() != null){
                    interactor.addNewInspection(inspection, project.getPlace(), date);
                }else{
                    interactor.addNewInspection(inspection, "", date);
                }


            }
        });

    }

    @Override
    public void handleEmptyStateAndLoaderOnFirstDownloadData(int resultCode) {

        // Passes the first-download result code straight to the view, which decides between empty
        // state and loader.
        mView.handleEmptyStateAndLoaderOnFirstDownloadData(resultCode);
    }

    /**
     * The loader stays up until onRemoveCompleted reports a result.
     */
    @Override
    public void deleteInspection(Inspection inspection) {

        // The outcome, success or failure, is reported through onRemoveCompleted.
        mView.showLoader();
        interactor.deleteInspection(inspection);
    }

    /**
     * Handle any errors from deleting items
     * @param resultCode - error code
     */
    @Override
    public void onRemoveCompleted(int resultCode) {

        mView.hideLoader();

        // The loader is hidden on any code; any code other than 200 also shows the alert.
        if(resultCode != 200) {

            String title = mView.getResources().getString(R.string.alert_error_title);
            String message = mView.getResources().getString(R.string.alert_error_message);

            mView.showMessage(title, message);
        }
    }

    /**
     * Retrieve the details of the inspection object selected by user
     * @param inspection - the inspection object
     */
    @Override
    public void retrieveInspectionDetail(Inspection inspection) {

        // The inspection must be non-null; only its id is sent. refreshAll ends by hiding the
        // loader shown here.
        mView.showLoader();
        interactor.retrieveInspectionDetail(inspection.getIdInspection());
    }

    @Override
    public void getLetterHead() {
        // No loader is shown; the letterhead comes back through onLetterHeadRetrieved and is
        // passed on to the view.
        interactor.retrieveLetterHead();
    }

    @Override
    public void onLetterHeadRetrieved(LetterheadInfo letterheadInfo) {
        mView.onLetterHeadRetrieved(letterheadInfo);
    }

    @Override
    public void createPdf(LetterheadInfo letterHead, Activity activity, Inspection inspection, CovidDetail covidDetail) {

        // This presenter is handed to PDFUtil along with the repository's selected project, so the
        // PDF step can call back into it.
        PDFUtil.createPdf(letterHead, activity, inspection, covidDetail, this, mDataRepository.getSelectedProject());
    }

    @Override
    public void showDialog() {

        mView.showDialog();

    }

    /**
     * The upload dialog is hidden on any result; only code 200 shows the documents pop-up, and
     * every other code shows the alert.
     */
    @Override
    public void onUploadFileCompleted(int resultCode, Document document) {
        // The upload dialog is hidden on any result; the documents pop-up is shown only on 200.
        hideDialog();
        if (resultCode == 200) {
            mView.showDocumentsPopUp(document);
        }
        else {

            String title = mView.getResources().getString(R.string.alert_error_title);
            String message = mView.getResources().getString(R.string.alert_error_message);

            mView.showMessage(title, message);
        }
    }

    @Override
    public void hideDialog() {

        mView.hideDialog();
    }

    @Override
    public void getCovidByID(String covidId) {
        // Same interactor call as retrieveInspectionDetail, but it takes the id directly and shows
        // no loader.
        interactor.retrieveInspectionDetail(covidId);
    }

    @Override
    public String getCovidString() {
        return mView.getResources().getString(R.string.covid_folder_name);
    }

    @Override
    public void uploadPdf(String pdfPath) {

        // The upload date uses the same day/month/year pattern as report names.
        String date = new SimpleDateFormat("dd/MM/yyyy").format(Calendar.getInstance().getTime());
        // The dot is escaped because split takes a regular expression; "/a/report.v2.pdf" splits
        // into "/a/report", "v2", "pdf".
        String[] filePathArray = pdfPath.split("\\.");
        int lastPosition = filePathArray.length - 1;

        // The last piece becomes the file type, "pdf" in the example; a path without a dot yields
        // the whole path as the type.
        String fileType = filePathArray[lastPosition];
        File file = new File(pdfPath);
        User user = mDataRepository.getUser();

        // The uploader name is "name surname", and the size is the decimal text of File.length(),
        // which is 0 if the file does not exist. The user from the repository must be non-null.
        Document document = new Document(file.getName(), date, user.getName()+" "+user.getSurname(), getDynamicUserID(), "", fileType, pdfPath, file.length()+"", true);

        // The upload result returns through onUploadFileCompleted, which hides the dialog.
        interactor.uploadCovid(document);
    }

    @Override
    public void refreshAll(ChecklistInfo checklistInfo, ArrayList<CheckFirebase> section1, ArrayList<CheckFirebase> section2, ArrayList<CheckFirebase> section3, ArrayList<CheckFirebase> section4, ArrayList<CheckFirebase> section5, ArrayList<CheckFirebase> section6, ArrayList<CheckFirebase> section7, ArrayList<CheckFirebase> section8, ArrayList<TextAndImage> signs) {

        // One list per section; they start empty and are filled with defaults before stored values
        // are applied.
        ArrayList<CheckObject> s1 = new ArrayList<>();
        ArrayList<CheckObject> s2 = new ArrayList<>();
        ArrayList<CheckObject> s3 = new ArrayList<>();
        ArrayList<CheckObject> s4 = new ArrayList<>();
        ArrayList<CheckObject> s5 = new ArrayList<>();
        ArrayList<CheckObject> s6 = new ArrayList<>();
        ArrayList<CheckObject> s7 = new ArrayList<>();
        ArrayList<CheckObject> s8 = new ArrayList<>();

        // Must run before the loops below, which index into these lists; afterwards the sections
        // hold 5, 3, 3, 5, 5, 8, 2 and 2 items.
        initCheckObjects(s1, s2, s3, s4, s5, s6, s7, s8);

        // stored ids are 1-based positions within each section
        for (CheckFirebase checkFirebase : section1) {

            // A stored id of "3" maps to index 2, the third item. A non-numeric id throws
            // NumberFormatException and an id outside 1 to the section size throws
            // IndexOutOfBoundsException, so the view is not refreshed and the loader stays up. A
            // repeated id overwrites the earlier value, and items with no stored entry keep their
            // defaults.
            int id = Integer.parseInt(checkFirebase.getId()) - 1;
            s1.get(id).setValue(checkFirebase.getValue());
            s1.get(id).setNote(checkFirebase.getNote());

        }

        for (CheckFirebase checkFirebase : section2) {

            // Same mapping for section 2, whose valid ids are 1 to 3.
            int id = Integer.parseInt(checkFirebase.getId()) - 1;
            s2.get(id).setValue(checkFirebase.getValue());
            s2.get(id).setNote(checkFirebase.getNote());

        }

        for (CheckFirebase checkFirebase : section3) {

            int id = Integer.parseInt(checkFirebase.getId()) - 1;
            s3.get(id).setValue(checkFirebase.getValue());
            s3.get(id).setNote(checkFirebase.getNote());

        }

        for (CheckFirebase checkFirebase : section4) {

            int id = Integer.parseInt(checkFirebase.getId()) - 1;
            s4.get(id).setValue(checkFirebase.getValue());
            s4.get(id).setNote(checkFirebase.getNote());

        }

        for (CheckFirebase checkFirebase : section5) {

            int id = Integer.parseInt(checkFirebase.getId()) - 1;
            s5.get(id).setValue(checkFirebase.getValue());
            s5.get(id).setNote(checkFirebase.getNote());

        }

        for (CheckFirebase checkFirebase : section6) {

            // Section 6 is the largest, so its ids range from 1 to 8.
            int id = Integer.parseInt(checkFirebase.getId()) - 1;
            s6.get(id).setValue(checkFirebase.getValue());
            s6.get(id).setNote(checkFirebase.getNote());

        }

        for (CheckFirebase checkFirebase : section7) {

            int id = Integer.parseInt(checkFirebase.getId()) - 1;
            s7.get(id).setValue(checkFirebase.getValue());
            s7.get(id).setNote(checkFirebase.getNote());

        }

        for (CheckFirebase checkFirebase : section8) {

            int id = Integer.parseInt(checkFirebase.getId()) - 1;
            s8.get(id).setValue(checkFirebase.getValue());
            s8.get(id).setNote(checkFirebase.getNote());

        }


        // The view is updated in a fixed order of general info, sections 1 to 8, then signs; the
        // loader is hidden last, only after every section has been pushed.
        mView.refreshInfo(checklistInfo);
        mView.refreshSection1(s1);
        mView.refreshSection2(s2);
        mView.refreshSection3(s3);
        mView.refreshSection4(s4);
        mView.refreshSection5(s5);
        mView.refreshSection6(s6);
        mView.refreshSection7(s7);
        mView.refreshSection8(s8);
        mView.refreshSigns(signs);
        mView.hideLoader();
    }

    @Override
    public void writeCheck(CheckObject check) {
        // Writes a single check item through the interactor without showing the loader.
        interactor.writeCheck(check);
    }

    @Override
    public void writeGeneralInfo(ChecklistInfo checklistInfo) {

        // Like writeCheck, this write shows no loader and has no result callback in this
        // presenter.
        interactor.writeGeneralInfo(checklistInfo);
    }

    @Override
    public boolean isSmartphone() {
        return mDataRepository.isSmartphone();
    }

    /**
     * Fill each section list with its default check items
     */
    private void initCheckObjects(ArrayList<CheckObject> s1, ArrayList<CheckObject> s2, ArrayList<CheckObject> s3, ArrayList<CheckObject> s4, ArrayList<CheckObject> s5, ArrayList<CheckObject> s6, ArrayList<CheckObject> s7, ArrayList<CheckObject> s8) {

        /* =================================================================================================== */
        /* SECTION 1 */

        CheckObject c3 = new CheckObject(mView.getResources().getString(R.string.covid_1_long), mView.getResources().getString(R.string.covid_1_short), "", mView.getResources().getString(R.string.covid_1_advice), "", "section1", 1);
        // Each item is built from long text, short text, an empty string, advice text or an empty
        // string, another empty string, its section tag and its 1-based position; the positions
        // are the ids refreshAll reads.
        CheckObject c4 = new CheckObject(mView.getResources().getString(R.string.covid_2_long), mView.getResources().getString(R.string.covid_2_short), "", mView.getResources().getString(R.string.covid_2_advice), "", "section1", 2);
        CheckObject c5 = new CheckObject(mView.getResources().getString(R.string.covid_3_long), mView.getResources().getString(R.string.covid_3_short), "", mView.getResources().getString(R.string.covid_3_advice), "", "section1", 3);
        CheckObject c6 = new CheckObject(mView.getResources().getString(R.string.covid_4_long), mView.getResources().getString(R.string.covid_4_short), "", mView.getResources().getString(R.string.covid_4_advice), "", "section1", 4);
        CheckObject c7 = new CheckObject(mView.getResources().getString(R.string.covid_5_long), mView.getResources().getString(R.string.covid_5_short), "", mView.getResources().getString(R.string.covid_5_advice), "", "section1", 5);


        // Items are added in position order, so list index equals position minus one; refreshAll
        // relies on this.
        s1.add(c3);
        s1.add(c4);
        s1.add(c5);
        s1.add(c6);
        s1.add(c7);

        /* =================================================================================================== */
        /* SECTION 2 */

        CheckObject c8 = new CheckObject(mView.getResources().getString(R.string.covid_section2_long0), mView.getResources().getString(R.string.covid_section2_short0), "", mView.getResources().getString(R.string.covid_section2_advice0), "", "section2", 1);
        CheckObject c9 = new CheckObject(mView.getResources().getString(R.string.covid_section2_long1), mView.getResources().getString(R.string.covid_section2_short1), "", mView.getResources().getString(R.string.covid_section2_advice1), "", "section2", 2);
        CheckObject c10 = new CheckObject(mView.getResources().getString(R.string.covid_section2_long2), mView.getResources().getString(R.string.covid_section2_short2), "", mView.getResources().getString(R.string.covid_section2_advice2), "", "section2", 3);

        s2.add(c8);
        s2.add(c9);
        s2.add(c10);

        /* =================================================================================================== */
        /* SECTION 3 */
        CheckObject c11 = new CheckObject(mView.getResources().getString(R.string.covid_section3_long0), mView.getResources().getString(R.string.covid_section3_short0), "", mView.getResources().getString(R.string.covid_section3_advice0), "", "section3", 1);
        // Items with no advice resource pass an empty string in the advice slot.
        CheckObject c12 = new CheckObject(mView.getResources().getString(R.string.covid_section3_long1), mView.getResources().getString(R.string.covid_section3_short1), "", "", "", "section3", 2);
        CheckObject c13 = new CheckObject(mView.getResources().getString(R.string.covid_section3_long2), mView.getResources().getString(R.string.covid_section3_short2), "", "", "", "section3", 3);
        s3.add(c11);
        s3.add(c12);
        s3.add(c13);

        /* =================================================================================================== */
        /* SECTION 4 */
        CheckObject c14 = new CheckObject(mView.getResources().getString(R.string.covid_section4_long0), mView.getResources().getString(R.string.covid_section4_short0), "", "", "", "section4", 1);
        // Section 4 gives advice only to its fifth item; the other four use empty strings.
        CheckObject c15 = new CheckObject(mView.getResources().getString(R.string.covid_section4_long1), mView.getResources().getString(R.string.covid_section4_short1), "", "", "", "section4", 2);
        CheckObject c16 = new CheckObject(mView.getResources().getString(R.string.covid_section4_long2), mView.getResources().getString(R.string.covid_section4_short2), "", "", "", "section4", 3);
        CheckObject c17 = new CheckObject(mView.getResources().getString(R.string.covid_section4_long3), mView.getResources().getString(R.string.covid_section4_short3), "", "", "", "section4", 4);
        CheckObject c18 = new CheckObject(mView.getResources().getString(R.string.covid_section4_long4), mView.getResources().getString(R.string.covid_section4_short4), "", mView.getResources().getString(R.string.covid_section4_advice4), "", "section4", 5);

        s4.add(c14);
        s4.add(c15);
        s4.add(c16);
        s4.add(c17);
        s4.add(c18);

        /* =================================================================================================== */
        /* SECTION 5 */
        CheckObject c19 = new CheckObject(mView.getResources().getString(R.string.covid_section5_long0), mView.getResources().getString(R.string.covid_section5_short0), "", "", "", "section5", 1);
        CheckObject c20 = new CheckObject(mView.getResources().getString(R.string.covid_section5_long1), mView.getResources().getString(R.string.covid_section5_short1), "", "", "", "section5", 2);
        CheckObject c21 = new CheckObject(mView.getResources().getString(R.string.covid_section5_long2), mView.getResources().getString(R.string.covid_section5_short2), "", "", "", "section5", 3);
        CheckObject c22 = new CheckObject(mView.getResources().getString(R.string.covid_section5_long3), mView.getResources().getString(R.string.covid_section5_short3), "", mView.getResources().getString(R.string.covid_section5_advice2), "", "section5", 4);
        CheckObject c23 = new CheckObject(mView.getResources().getString(R.string.covid_section5_long4), mView.getResources().getString(R.string.covid_section5_short4), "", "", "", "section5", 5);

        s5.add(c19);
        s5.add(c20);
        s5.add(c21);
        s5.add(c22);
        s5.add(c23);

        /* =================================================================================================== */
        /* SECTION 6 */

        CheckObject c24 = new CheckObject(mView.getResources().getString(R.string.covid_section6_long0), mView.getResources().getString(R.string.covid_section6_short0), "", "", "", "section6", 1);
        CheckObject c25 = new CheckObject(mView.getResources().getString(R.string.covid_section6_long1), mView.getResources().getString(R.string.covid_section6_short1), "", "", "", "section6", 2);
        CheckObject c26 = new CheckObject(mView.getResources().getString(R.string.covid_section6_long2), mView.getResources().getString(R.string.covid_section6_short2), "", mView.getResources().getString(R.string.covid_section6_advice1), "", "section6", 3);
        CheckObject c27 = new CheckObject(mView.getResources().getString(R.string.covid_section6_long3), mView.getResources().getString(R.string.covid_section6_short3), "", "", "", "section6", 4);
        CheckObject c28 = new CheckObject(mView.getResources().getString(R.string.covid_section6_long4), mView.getResources().getString(R.string.covid_section6_short4), "", "", "", "section6", 5);
        CheckObject c29 = new CheckObject(mView.getResources().getString(R.string.covid_section6_long5), mView.getResources().getString(R.string.covid_section6_short5), "", mView.getResources().getString(R.string.covid_section6_advice5), "", "section6", 6);
        CheckObject c30 = new CheckObject(mView.getResources().getString(R.string.covid_section6_long6), mView.getResources().getString(R.string.covid_section6_short6), "", "", "", "section6", 7);
        CheckObject c31 = new CheckObject(mView.getResources().getString(R.string.covid_section6_long7), mView.getResources().getString(R.string.covid_section6_short7), "", "", "", "section6", 8);


        // Eight items; stored section 6 ids must fall within 1 to 8.
        s6.add(c24);
        s6.add(c25);
        s6.add(c26);
        s6.add(c27);
        s6.add(c28);
        s6.add(c29);
        s6.add(c30);
        s6.add(c31);

        /* =================================================================================================== */
        /* SECTION 7 */
        CheckObject c32 = new CheckObject(mView.getResources().getString(R.string.covid_section7_long0), mView.getResources().getString(R.string.covid_section7_short0), "", "", "", "section7", 1);
        CheckObject c33 = new CheckObject(mView.getResources().getString(R.string.covid_section7_long1), mView.getResources().getString(R.string.covid_section7_short1), "", "", "", "section7", 2);

        // Section 7 has only two items, so only ids 1 and 2 are valid there.
        s7.add(c32);
        s7.add(c33);

        /* =================================================================================================== */
        /* SECTION 8 */
        CheckObject c34 = new CheckObject(mView.getResources().getString(R.string.covid_section8_long0), mView.getResources().getString(R.string.covid_section8_short0), "", "", "", "section8", 1);
        CheckObject c35 = new CheckObject(mView.getResources().getString(R.string.covid_section8_long1), mView.getResources().getString(R.string.covid_section8_short1), "", "", "", "section8", 2);

        // Section 8 also has two items.
        s8.add(c34);
        s8.add(c35);
    }



    /**
     * Handle the completion of adding an inspection
     * @param resultCode  - add transaction result code
     */
    @Override
    public void onAddCompleted(int resultCode) {

        mView.hideLoader();

        // Unlike onReadCompleted, any code other than 200 shows the alert here.
        if(resultCode != 200) {

            String title = mView.getResources().getString(R.string.alert_error_title);
            String message = mView.getResources().getString(R.string.alert_error_message);

            mView.showMessage(title, message);
        }
    }

    @Override
    public String getPlan() {

        // The plan comes from the DataRepository singleton, not from the repository passed to the
        // constructor.
        return DataRepository.getInstance().getPlan();
    }

    @Override
    public void refreshSigns(ArrayList<TextAndImage> signs) {
        // Only refreshes the sign list in the view; no loader or backend call is involved.
        mView.refreshSigns(signs);
    }

    @Override
    public void saveSign(Inspection inspection, TextAndImage sign) {

        // The loader is shown before the sign is sent; no callback in this presenter hides it.
        mView.showLoader();
        interactor.addNewSign(inspection, sign);
    }

    @Override
    public void deleteSign(Inspection inspection, TextAndImage sign) {

        // The same loader pattern as saveSign, for removal.
        mView.showLoader();
        interactor.deleteSign(inspection, sign);
    }

    /**
     * Write the create report FB event
     * @param activity - the activity reference
     */
    @Override
    public void writeFacebookCreateReportEvent(Activity activity){

        // Passes the activity straight to the interactor to log a report-creation event.
        interactor.writeFacebookCreateReportEvent( activity);
    }

    /**
     * Retrieve the dynamic user ID
     * @return - String dynamic userID
     */
    @Override
    public String getDynamicUserID() {

        // Used both as the creator of new reports and as the uploader id of documents.
        return mDataRepository.getDynamicUserID();
    }

    @Override
    public void setSelectedReportId(String selectedReportId) {
        this.mDataRepository.setSelectedReportId(selectedReportId);
    }

    @Override
    public void setIsFromSignupCovid_false() {
        // Clears the sign-up flag in the repository; no setter for true is offered here.
        this.mDataRepository.setIsFromSignupCovid(false);
    }

    @Override
    public boolean isFromSignupCovid() {
        return this.mDataRepository.getIsFromSignupCovid();
    }

    /**
     * Creates a first report without the storage-permission check that newInspection performs; its
     * id stays unset and its name is the current date.
     */
    @Override
    public void addFirstCovid() {

        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        Date resultdate = new Date();
        final Inspection inspection = new Inspection();

        inspection.setTimestamp(Util.getCurrentTimestamp());

        // The name is today's date in the same day/month/year pattern used for the date sent
        // below.
        inspection.setName(sdf.format(resultdate));
        inspection.setRole("");
        inspection.setCreatedById(getDynamicUserID());

        mView.showLoader();
        // The date is formatted again from the Calendar, so it normally matches the name unless
        // midnight passes between the two calls.
        String date = sdf.format(Calendar.getInstance().getTime());
        Project project = getSelectedProject();

        // A null place is replaced by an empty string, as in newInspection.
        if(project.getPlace() != null){
            interactor.addFirstCovid(inspection, project.getPlace(), date);
        }else{
            interactor.addFirstCovid(inspection, "", date);
        }
    }

    /**
     * The loader is hidden; on failure an alert is shown instead of notifying the view.
     */
    @Override
    public void onFirstCovidAdded(int resultCode, Inspection inspection) {
        // The loader is hidden whatever the result code.
        mView.hideLoader();
        if(resultCode != 200) {
            String title = mView.getResources().getString(R.string.alert_error_title);
            String message = mView.getResources().getString(R.string.alert_error_message);
            mView.showMessage(title, message);
            // The early return means the view hears of the new report only when the code is 200.
            return;
        }
        mView.onFirstCovidAdded(inspection);
    }

    @Override
    public LinearLayout getTabLayout() {
        // Returns the tab layout stored in the repository, not one built by this presenter.
        return mDataRepository.getTabLayout();
    }

    @Override
    public void duplicate(Inspection inspection) {
        // The loader is shown before the copy is even built; the new object gets a fresh timestamp
        // and a date name.
        mView.showLoader();
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        Date resultdate = new Date();
        final Inspection newInspection = new Inspection();

        newInspection.setTimestamp(Util.getCurrentTimestamp());

        newInspection.setName(sdf.format(resultdate));
        newInspection.setRole(inspection.getRole());
        newInspection.setCreatedById(inspection.getCreatedById());
        // Role, creator and id are taken from the source, so the interactor receives the source
        // report's id with the new name.
        newInspection.setIdInspection(inspection.getIdInspection());

        interactor.duplicateReportCovidDetail(newInspection);
    }
}

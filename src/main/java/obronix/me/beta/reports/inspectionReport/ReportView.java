/*
 * A fragment that hosts the inspection report screen and passes the presenter's callbacks to one
 * of three child fragments, chosen by device type. On smartphones it shows a list fragment. When
 * the presenter reports a signup flow, it instead prepares a form fragment, which is only shown
 * after the presenter answers with onFirstInspectionAdded. On tablets it shows a single tablet
 * fragment. The presenter is handed to whichever child is created, and it is built in onResume if
 * none was injected. Most callbacks branch on isSmartphone and forward to the form or tablet
 * child, and on smartphones they are dropped when no form is set.
 */
package obronix.me.beta.reports.inspectionReport;

import obronix.me.beta.R;
import obronix.me.beta.data.source.Injection;
import obronix.me.beta.data.source.model.LetterheadInfo;
import obronix.me.beta.documents.showDocuments.model.Document;
import obronix.me.beta.gallery.adapter.GalleryInterface;
import obronix.me.beta.gallery.model.ItemGallery;
import obronix.me.beta.gallery.model.PhotoGallery;
import obronix.me.beta.gallery.popup.GalleryPopupInterface;
import obronix.me.beta.reports.inspectionReport.model.Feedback;
import obronix.me.beta.reports.inspectionReport.model.Inspection;
import obronix.me.beta.reports.inspectionReport.model.InspectionInfo;
import obronix.me.beta.reports.inspectionReport.model.Inspector;
import obronix.me.beta.utils.BigQueryManager;
import obronix.me.beta.utils.Util;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.yarolegovich.lovelydialog.LovelyStandardDialog;

import java.util.ArrayList;

/**
 * Acts as the presenter's single View and as the gallery listener, then routes each call to the
 * child fragment that owns the matching UI.
 */
public class ReportView extends Fragment implements ReportContract.View, GalleryInterface, GalleryPopupInterface {

    /**
     * Shared with every child fragment; it may be null in onCreateView, because onResume, which
     * creates it when missing, runs after onCreateView in the fragment lifecycle.
     */
    private ReportContract.Presenter mPresenter;
    private ReportListSmartphone listReportSmartphone;
    private FrameLayout frameLayout;
    /**
     * Begun in onCreateView and kept, because the signup branch leaves it uncommitted until
     * onFirstInspectionAdded.
     */
    private FragmentTransaction transaction;
    private ProgressDialog      dialog;
    /**
     * Set either by the signup branch of onCreateView or from outside through setReportFormView;
     * on smartphones every form-related callback goes here.
     */
    private ReportFormView reportFormView;
    private ReportViewTablet reportViewTablet;

    public static ReportView newInstance(){
        return new ReportView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Creating the presenter only when missing keeps one passed in through setPresenter, or
        // one from an earlier resume; start still runs on every resume.
        if(mPresenter==null) {
            mPresenter = new ReportPresenter(this, Injection.provideDataRepository(getContext()));
        }
        mPresenter.start();

    }

    @Override
    public void setPresenter(ReportContract.Presenter presenter) {
        mPresenter=presenter;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.report_general_view, container, false);

        frameLayout = (FrameLayout) rootView.findViewById(R.id.frameLayout);
        // Each branch below either commits this transaction now or, in the signup case, leaves it
        // open for onFirstInspectionAdded.
        transaction = getFragmentManager().beginTransaction();
        if(Util.isSmartphone(getActivity())){

            // Coming from signup: the form is shown once the first inspection has been added
            if(mPresenter!=null && mPresenter.isFromSignupInspection()){
                reportFormView=new ReportFormView();
                reportFormView.setPresenter(mPresenter);
                reportFormView.setReportView(this);
                // Nothing is placed in the frame yet; onFirstInspectionAdded later sets the
                // returned inspection on this form and commits it.
                mPresenter.addFirstInspection();

            }else {
                listReportSmartphone = new ReportListSmartphone();
                listReportSmartphone.setPresenter(mPresenter);
                listReportSmartphone.setReportView(this);
                transaction.replace(R.id.frameLayout, listReportSmartphone);
                // The replace is not put on the back stack, so Back does not bring back an empty
                // frame.
                transaction.disallowAddToBackStack();
                transaction.commit();

            }

        }
        else {
            reportViewTablet = new ReportViewTablet();
            reportViewTablet.setPresenter(mPresenter);
            reportViewTablet.setReportView(this);
            transaction.replace(R.id.frameLayout, reportViewTablet);
            transaction.disallowAddToBackStack();
            transaction.commit();
        }

        // Logged on every view creation, before any inspection is known, so its fields are empty.
        writeInspectionEvent(BigQueryManager.Events.Inspection.OPEN_SINGLE,
                BigQueryManager.Events.Statuses.START, "",
                "", null, "", "");

        return rootView;
    }

    @Override
    public void showInspections(ArrayList<Inspection> inspections) {
        // The tablet branch has no null check because reportViewTablet is always created on
        // tablets in onCreateView.
        if(mPresenter.isSmartphone()){
            if(listReportSmartphone!=null)
                listReportSmartphone.showInspections(inspections);
        }
        else {
            reportViewTablet.showInspections(inspections);
        }
    }

    @Override
    public void showLoader() {
        Util.showLoader(getActivity());
    }

    @Override
    public void hideLoader() {
        Util.hideLoader();
    }

    @Override
    public int getSelectedInspectionIndex() {
        // Returns 0 when the list was never created, as in the signup flow.
        if(mPresenter.isSmartphone())
            return listReportSmartphone == null ? 0: listReportSmartphone.getSelectedInspectionIndex();
        else {
            return reportViewTablet.getSelectedInspectionIndex();
        }
    }

    @Override
    public void handleEmptyStateAndLoaderOnFirstDownloadData(int n) {
        // The loader is hidden in every case. For example, n = 0 on a phone with the list shows
        // the empty state, n = 3 on a phone only hides the loader, and a tablet receives n and
        // decides for itself.
        hideLoader();
        if(mPresenter.isSmartphone()&& n==0 && listReportSmartphone!=null)
            listReportSmartphone.showEmptyState();
        else if(!mPresenter.isSmartphone()){
            reportViewTablet.handleEmptyStateAndLoaderOnFirstDownloadData(n);
        }

    }

    @Override
    public void showMessage(String title, String message) {
        // Builds a vertical two-colour dialog whose OK listener does nothing of its own.
        new LovelyStandardDialog(getContext(), LovelyStandardDialog.ButtonLayout.VERTICAL)
                .setTopColorRes(R.color.myOBRONIX_primary)
                .setButtonsColorRes(R.color.myOBRONIX_secondary)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                })
                .show();
    }

    @Override
    public void showLoaderPercentage() {
        Util.showLoaderPercentage(getActivity());
    }

    @Override
    public void hideLoaderPercentage(int percentage) {
        Util.hideLoaderPercentage(getActivity(),percentage);
    }

    @Override
    public void showDocumentsPopUp(Document document) {
        // On smartphones document popups go to the form, not the list, and are ignored until a
        // form is set.
        if(mPresenter.isSmartphone()){
            if(reportFormView!=null)
                reportFormView.showDocumentsPopUp(document);
        }
        else {
           if(!mPresenter.isSmartphone()){
               reportViewTablet.showDocumentsPopUp(document);
           }
        }



    }

    @Override
    public void refreshInfo(InspectionInfo insp) {
       if(mPresenter.isSmartphone()){
            if(reportFormView!=null)
                reportFormView.refreshInfo(insp);
        }
        else {
            if(!mPresenter.isSmartphone()){
                reportViewTablet.refreshInfo(insp);
            }
        }


    }

    /**
     * Lets another component register the form it opened, so that later presenter callbacks reach
     * that form.
     */
    public void setReportFormView(ReportFormView reportFormView) {
        this.reportFormView=reportFormView;
    }

    @Override
    public void refreshInspectors(ArrayList<Inspector> inspectorArrayList) {
        if(mPresenter.isSmartphone()){
            if(reportFormView!=null)
                reportFormView.refreshInspectors(inspectorArrayList);
        }
        else {
            if(!mPresenter.isSmartphone()){
                reportViewTablet.refreshInspectors(inspectorArrayList);
            }
        }
    }

    @Override
    public void refreshFoundThat(ArrayList<Feedback> feedbacks) {
        if(mPresenter.isSmartphone()){
            if(reportFormView!=null)
                reportFormView.refreshFoundThat(feedbacks);
        }
        else {
            if(!mPresenter.isSmartphone()){
                reportViewTablet.refreshFoundThat(feedbacks);
            }
        }
    }

    @Override
    public void refreshComment(ArrayList<Feedback> feedbacks) {
        if(mPresenter.isSmartphone()){
            if(reportFormView!=null)
                reportFormView.refreshComment(feedbacks);
        }
        else {
            if(!mPresenter.isSmartphone()){
                reportViewTablet.refreshComment(feedbacks);
            }
        }

    }

    @Override
    public void refreshAttachment(ArrayList<Feedback> feedbacks) {
        if(mPresenter.isSmartphone()){
            if(reportFormView!=null)
                reportFormView.refreshAttachment(feedbacks);
        }
        else {
            if(!mPresenter.isSmartphone()){
                reportViewTablet.refreshAttachment(feedbacks);
            }
        }
    }

    @Override
    public void refreshSign(ArrayList<Feedback> feedbacks) {
        if(mPresenter.isSmartphone()){
            if(reportFormView!=null)
                reportFormView.refreshSign(feedbacks);
        }
        else {
            if(!mPresenter.isSmartphone()){
                reportViewTablet.refreshSign(feedbacks);
            }
        }
    }

    @Override
    public void showDialog() {
        // Not cancelable, so only hideDialog can close it while the PDF work runs.
        dialog=new ProgressDialog(getActivity(), R.style.MyAlertDialogStyle);
        dialog.setCancelable(false);
        dialog.setMessage(getResources().getString(R.string.dialog_pdf));
        Log.i("HITT","Ci passo "+getActivity());
        dialog.show();
    }


    @Override
    public void refreshPdfAttached(ArrayList<Document> documents) {
        if(mPresenter.isSmartphone()){
            if(reportFormView!=null)
                reportFormView.refreshPdfAttached(documents);
        }
        else {
            if(!mPresenter.isSmartphone()){
                reportViewTablet.refreshPdfAttached(documents);
            }
        }
    }

    @Override
    public void checkPdfCount() {
        if(mPresenter.isSmartphone()){
            if(reportFormView!=null)
                reportFormView.checkPdfCount();
        }
        else {
            if(!mPresenter.isSmartphone()){
                reportViewTablet.checkPdfCount();
            }
        }

    }

    @Override
    public void hideDialog() {
        // Requires a prior showDialog, because dialog is null before the first one and again after
        // a dismissal here.
        if(dialog.isShowing()){
            dialog.dismiss();
            dialog=null;
        }

    }

    @Override
    public void onLetterHeadRetrieved(LetterheadInfo letterheadInfo) {
        // Letterhead data follows the same routing: the form on phones, the tablet fragment
        // otherwise.
        if(mPresenter.isSmartphone()){
            if(reportFormView!=null)
                reportFormView.onLetterHeadRetrieved(letterheadInfo);
        }
        else {
            if(!mPresenter.isSmartphone()){
                reportViewTablet.onLetterHeadRetrieved(letterheadInfo);
            }
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Activity results delivered to this host fragment are handed to the child that handles
        // them, not processed here.
        if(mPresenter.isSmartphone()){
            if(reportFormView!=null)
                reportFormView.onActivityResult(requestCode, resultCode, data);
        }
        else {
            if(!mPresenter.isSmartphone()){
                reportViewTablet.onActivityResult(requestCode, resultCode, data);
            }
        }


    }

    @Override
    public void onFirstInspectionAdded(Inspection inspection) {
        // Depends on the signup branch of onCreateView having created reportFormView and left the
        // stored transaction open. The inspection and selected id are set before the commit, so
        // the form has them by the time its lifecycle runs.
        reportFormView.setInspection(inspection);

        mPresenter.setSelectedReportId(inspection.getIdInspection());

        transaction.replace(R.id.frameLayout, reportFormView);
        transaction.disallowAddToBackStack();
        transaction.commit();
    }

    @Override
    public void onItemGalleryRetrieved(ArrayList<ItemGallery> items) {
        // The smartphone form method has a different name from this callback, while the tablet
        // child uses the same name.
        if(mPresenter.isSmartphone()){
            if(reportFormView!=null)
                reportFormView.onGalleryItemsRetrieved(items);
        }
        else {
            if(!mPresenter.isSmartphone()){
                reportViewTablet.onItemGalleryRetrieved(items);
            }
        }

    }

    /**
     * Long taps in the gallery have no effect in this screen.
     */
    @Override
    public void onLongTapListener() {

    }

    @Override
    public void onItemSelected(PhotoGallery item) {
        // Gallery selection changes, like the deselect and close events below, are forwarded with
        // the same device routing.
        if(mPresenter.isSmartphone()){
            if(reportFormView!=null)
                reportFormView.onItemSelected(item);
        }
        else {
            if(!mPresenter.isSmartphone()){
                reportViewTablet.onItemSelected(item);
            }
        }

    }

    @Override
    public void onItemDeselected(PhotoGallery item) {
        if(mPresenter.isSmartphone()){
            if(reportFormView!=null)
                reportFormView.onItemDeselected(item);
        }
        else {
            if(!mPresenter.isSmartphone()){
                reportViewTablet.onItemDeselected(item);
            }
        }

    }

    @Override
    public void onGalleryClosed() {
        if(mPresenter.isSmartphone()){
            if(reportFormView!=null)
                reportFormView.onGalleryClosed();
        }
        else {
            if(!mPresenter.isSmartphone()){
                reportViewTablet.onGalleryClosed();
            }
        }
    }

    private void writeInspectionEvent(BigQueryManager.Events.Inspection event,
                                      BigQueryManager.Events.Statuses status,
                                      String eventDescription,
                                      String cloudURL, Integer size, String notes, String notesBackup){
        // Any exception is logged and swallowed, including requireContext failing when the
        // fragment is detached, so analytics errors never interrupt view creation.
        try {
            BigQueryManager.writeInspectionEvent(requireContext(), event, status,
                    eventDescription, cloudURL, size,"","");
        } catch (Exception e) {
            Log.e("ReportView", "Error in sending inspection event", e);
        }
    }

}

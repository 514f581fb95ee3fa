/*
 * Hosts the tutorial's inspection report screen as a fragment that the presenter drives through
 * the view contract. The presenter must be set before the view is created or resumed, since
 * onCreateView and onResume both call it. On a smartphone, onCreateView builds a
 * TutorialReportFormView, hands it the same presenter and asks the presenter to add a first
 * inspection; when onFirstInspectionAdded comes back, the form view is placed into the frame
 * layout. Most refresh and popup callbacks are passed on to either the smartphone form view or the
 * tablet view, chosen by the presenter's isSmartphone check.
 */
package obronix.me.beta.tutorial;

import obronix.me.beta.R;
import obronix.me.beta.data.source.model.LetterheadInfo;
import obronix.me.beta.documents.showDocuments.model.Document;
import obronix.me.beta.reports.inspectionReport.ReportListSmartphone;
import obronix.me.beta.reports.inspectionReport.ReportViewTablet;
import obronix.me.beta.reports.inspectionReport.model.Feedback;
import obronix.me.beta.reports.inspectionReport.model.Inspection;
import obronix.me.beta.reports.inspectionReport.model.InspectionInfo;
import obronix.me.beta.reports.inspectionReport.model.Inspector;
import obronix.me.beta.utils.Util;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.yarolegovich.lovelydialog.LovelyStandardDialog;

import java.util.ArrayList;

public class TutorialReportView extends Fragment implements TutorialReportContract.View{

    private TutorialReportContract.Presenter mPresenter;
    /**
     * List view used to show inspections, the empty state and the selected index; every use checks
     * it for null first.
     */
    private ReportListSmartphone listReportSmartphone;
    /**
     * Target for forwarded callbacks when the presenter reports a non-smartphone device; each use
     * checks it for null.
     */
    private ReportViewTablet reportViewTablet;

    private FrameLayout frameLayout;

    /**
     * Smartphone target for forwarded callbacks, created in onCreateView on smartphones or
     * supplied through setReportFormView.
     */
    private TutorialReportFormView reportFormView;
    /**
     * Begun in onCreateView and committed in onFirstInspectionAdded; a FragmentTransaction can be
     * committed only once, so a second commit on this instance throws IllegalStateException.
     */
    private FragmentTransaction transaction;


    private ProgressDialog dialog;

    private AlertDialog alertDialogGuide;


    public static TutorialReportView newInstance() {
        return new TutorialReportView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The presenter is restarted on every resume, not only the first one.
        mPresenter.start();
    }

    @Override
    public void setPresenter(TutorialReportContract.Presenter presenter) {
        mPresenter = presenter;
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
        View view = inflater.inflate(R.layout.report_general_view, container, false);

        frameLayout = view.findViewById(R.id.frameLayout);
        // Opened here but committed later in onFirstInspectionAdded, once the presenter has
        // supplied an inspection.
        transaction = getFragmentManager().beginTransaction();

        if (Util.isSmartphone(getActivity())) {

            reportFormView = new TutorialReportFormView();
            // The form view gets the same presenter before the first inspection is requested, so
            // both views talk to one presenter.
            reportFormView.setPresenter(mPresenter);

            // The result arrives through onFirstInspectionAdded, which places the form view; on a
            // tablet nothing is requested here.
            mPresenter.addFirstInspection();

        }

        return view;
    }

    @Override
    public void showInspections(ArrayList<Inspection> inspections) {
        if (listReportSmartphone != null) {
            listReportSmartphone.showInspections(inspections);
        }
    }

    @Override
    public void hideLoader() {
        Util.hideLoader();
    }

    @Override
    public int getSelectedInspectionIndex() {
        // Falls back to index 0 when no smartphone list is attached.
        return listReportSmartphone == null ? 0 : listReportSmartphone.getSelectedInspectionIndex();
    }

    @Override
    public void showLoader() {
    }

    @Override
    public void handleEmptyStateAndLoaderOnFirstDownloadData(final int userSelectedInspectionIndex) {
        // The loader is hidden even when there is no list to show the empty state on.
        hideLoader();
        if (listReportSmartphone != null) {
            listReportSmartphone.showEmptyState();
        }
    }

    @Override
    public void showMessage(String title, String message) {
        // The OK button's listener is empty, so pressing it adds no action of its own.
        new LovelyStandardDialog(getContext(), LovelyStandardDialog.ButtonLayout.VERTICAL)
                .setTopColorRes(R.color.myOBRONIX_primary)
                .setButtonsColorRes(R.color.myOBRONIX_secondary)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                })
                .show();
    }

    public void step6() {

        // Forwards to the form view's step5 with no null check, so reportFormView must already be
        // set.
        reportFormView.step5();
    }


    @Override
    public void showLoaderPercentage() {
        Util.showLoaderPercentage(getActivity());
    }

    @Override
    public void hideLoaderPercentage(int percentage) {
        // The percentage is passed to Util together with the current activity.
        Util.hideLoaderPercentage(getActivity(),percentage);
    }

    @Override
    public void showDocumentsPopUp(Document document) {
        // The refresh and forward methods below share this rule. On smartphones the call is
        // dropped while no form view exists. On other devices it goes to the tablet view, if one exists.
        if (mPresenter.isSmartphone() && reportFormView != null) {
            reportFormView.showDocumentsPopUp(document);
        } else if (!mPresenter.isSmartphone() && reportViewTablet != null) {
            reportViewTablet.showDocumentsPopUp(document);
        }
    }

    public void showPDFWithoutPermission(){
        // No null check here either: the form view must exist before this is called.
        reportFormView.showPDFWithoutPermission();
    }

    @Override
    public void refreshInfo(InspectionInfo inspectionInfo) {
        if (mPresenter.isSmartphone() && reportFormView != null) {
            reportFormView.refreshInfo(inspectionInfo);
        } else if (!mPresenter.isSmartphone() && reportViewTablet != null) {
            reportViewTablet.refreshInfo(inspectionInfo);
        }
    }

    /**
     * Replaces any form view built in onCreateView; forwarded callbacks then go to this instance.
     */
    public void setReportFormView(TutorialReportFormView reportFormView) {
        this.reportFormView = reportFormView;
    }

    @Override
    public void refreshInspectors(ArrayList<Inspector> inspectors) {
        if (mPresenter.isSmartphone() && reportFormView != null) {
            reportFormView.refreshInspectors(inspectors);
        } else if (!mPresenter.isSmartphone() && reportViewTablet != null) {
            reportViewTablet.refreshInspectors(inspectors);
        }
    }

    @Override
    public void refreshFoundThat(ArrayList<Feedback> feedback) {
        if (mPresenter.isSmartphone() && reportFormView != null) {
            reportFormView.refreshFoundThat(feedback);
        } else if (!mPresenter.isSmartphone() && reportViewTablet != null) {
            reportViewTablet.refreshFoundThat(feedback);
        }
    }

    @Override
    public void refreshComment(ArrayList<Feedback> feedback) {
        if (mPresenter.isSmartphone() && reportFormView != null) {

            reportFormView.refreshComment(feedback);
        } else if (!mPresenter.isSmartphone() && reportViewTablet != null) {
            reportViewTablet.refreshComment(feedback);
        }
    }

    @Override
    public void refreshAttachment(ArrayList<Feedback> feedback) {
        if (mPresenter.isSmartphone() && reportFormView != null) {
            reportFormView.refreshAttachment(feedback);
        } else if (!mPresenter.isSmartphone() && reportViewTablet != null) {
            reportViewTablet.refreshAttachment(feedback);
        }
    }

    @Override
    public void refreshSign(ArrayList<Feedback> feedback) {
        if (mPresenter.isSmartphone() && reportFormView != null) {
            reportFormView.refreshSign(feedback);
        } else if (!mPresenter.isSmartphone() && reportViewTablet != null) {
            reportViewTablet.refreshSign(feedback);
        }
    }

    @Override
    public void showDialog() {


            // Unlike the refresh methods there is no device or null check, so the form view must
            // exist even on a tablet.
            reportFormView.showLoaderPDF();

    }

 @Override
    public void refreshPdfAttached(ArrayList<Document> feedback) {
        if (mPresenter.isSmartphone() && reportFormView != null) {
            reportFormView.refreshPdfAttached(feedback);
        } else if (!mPresenter.isSmartphone() && reportViewTablet != null) {
            reportViewTablet.refreshPdfAttached(feedback);
        }
    }

    @Override
    public void checkPdfCount() {
        if(mPresenter.isSmartphone() && reportFormView != null) {
            reportFormView.checkPdfCount();
        }else if (!mPresenter.isSmartphone() && reportViewTablet != null) {
            reportViewTablet.checkPdfCount();
        }
    }

    @Override
    public void hideDialog( ) {

           // Same rule as showDialog: reportFormView must be set.
           reportFormView.hideLoaderPDF();
    }

    @Override
    public void onLetterHeadRetrieved(LetterheadInfo letterheadInfo) {
        if (mPresenter.isSmartphone() && reportFormView != null) {
            reportFormView.onLetterHeadRetrieved(letterheadInfo);
        } else if (!mPresenter.isSmartphone() && reportViewTablet != null) {
            reportViewTablet.onLetterHeadRetrieved(letterheadInfo);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On a smartphone with no form view the activity result is dropped.
        if (mPresenter.isSmartphone() && reportFormView != null) {
            reportFormView.onActivityResult(requestCode, resultCode, data);
        } else if (!mPresenter.isSmartphone() && reportViewTablet != null) {
            reportViewTablet.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onFirstInspectionAdded(Inspection inspection) {

        // Needs reportFormView, which onCreateView creates on smartphones before it asks for the
        // first inspection.
        reportFormView.setInspection(inspection);
        // The new inspection's id becomes the presenter's selected report.
        mPresenter.setSelectedReportId(inspection.getIdInspection());
        transaction.replace(R.id.frameLayout,reportFormView);
        // The replacement is kept off the back stack, so Back does not bring back the empty frame.
        transaction.disallowAddToBackStack();
        transaction.commit();

    }

}

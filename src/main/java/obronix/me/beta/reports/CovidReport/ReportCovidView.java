/*
 * A fragment that acts as the view for a ReportCovidContract presenter and passes each presenter
 * callback to one child fragment, chosen by device type. In onCreateView the presenter picks one
 * of three cases: a tablet child, a smartphone list, or a smartphone form. The smartphone form is
 * attached only later, when the presenter calls onFirstCovidAdded, using the transaction begun in
 * onCreateView. That ordering requires onCreateView to run before onFirstCovidAdded. On a
 * smartphone, form callbacks are dropped while covidFormView is null; on a tablet, all of them go
 * to the tablet child.
 */
package obronix.me.beta.reports.CovidReport;

import obronix.me.beta.R;
import obronix.me.beta.data.source.Injection;
import obronix.me.beta.data.source.model.LetterheadInfo;
import obronix.me.beta.documents.showDocuments.model.Document;
import obronix.me.beta.mainActivity.DraggableFragment;
import obronix.me.beta.reports.CovidReport.model.CheckObject;
import obronix.me.beta.reports.CovidReport.model.ChecklistInfo;
import obronix.me.beta.reports.CovidReport.model.TextAndImage;
import obronix.me.beta.reports.inspectionReport.model.Inspection;
import obronix.me.beta.utils.Util;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentTransaction;

import com.yarolegovich.lovelydialog.LovelyStandardDialog;

import java.util.ArrayList;

public class ReportCovidView extends DraggableFragment implements ReportCovidContract.View {
    /**
     * Progress dialog replaced on every showDialog call; hideDialog acts on the most recent one.
     */
    private ProgressDialog dialog;
    /**
     * Begun in onCreateView. The list and tablet paths commit it at once. The sign-up path leaves
     * it open until onFirstCovidAdded replaces the frame and commits.
     */
    private FragmentTransaction transaction;
    private ReportCovidContract.Presenter mPresenter;
    /**
     * Set in the sign-up path of onCreateView or from outside through setCovidFormView. While it
     * is null, every smartphone form callback is skipped.
     */
    private CovidFormView covidFormView;
    private CovidListSmartphone covidListSmartphone;
    private ReportCovidViewTablet reportCovidViewTablet;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the system recreates this screen no presenter was set; the new one registers itself.
        if (mPresenter == null)
            new ReportCovidPresenter(this, Injection.provideDataRepository(getActivity()));
    }

    @Override
    public void onResume() {
        super.onResume();
        // The presenter is restarted on every resume; onCreate has made one if setPresenter was
        // not called.
        mPresenter.start();
    }

    @Override
    public void showDialog() {
        // setCancelable(false) stops Back and outside taps from closing the dialog, so only
        // hideDialog removes it.
        dialog = new ProgressDialog(getActivity(), R.style.MyAlertDialogStyle);
        dialog.setCancelable(false);
        dialog.setMessage(getResources().getString(R.string.dialog_pdf));
        dialog.show();
    }

    @Override
    public void hideDialog() {
        // The dialog is dismissed only while it is showing, so a second call does nothing.
        if (dialog.isShowing())
            dialog.dismiss();
    }

    @Override
    public void showMessage(String error_title, String error_subtitle) {
        // The OK listener is empty, so the message dialog triggers no follow-up action.
        new LovelyStandardDialog(getContext(), LovelyStandardDialog.ButtonLayout.VERTICAL)
                .setTopColorRes(R.color.myOBRONIX_primary)
                .setButtonsColorRes(R.color.myOBRONIX_secondary)
                .setTitle(error_title)
                .setMessage(error_subtitle)
                .setPositiveButton(android.R.string.ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                })
                .show();
    }

    /**
     * Android needs a public no-argument constructor to recreate a fragment after process death or
     * a configuration change.
     */
    public ReportCovidView() {
    }

    /**
     * A presenter is expected through setPresenter. If none is set, onCreate builds one.
     */
    public static ReportCovidView newInstance() {
        return new ReportCovidView();
    }

    @Override
    public void setPresenter(ReportCovidContract.Presenter presenter) {
        mPresenter = presenter;
    }

    public void setCovidFormView(CovidFormView covidFormView) {
        this.covidFormView = covidFormView;
    }

    /**
     * The frame is filled in one of three ways: a tablet child, a smartphone list, or (after
     * sign-up) a form shown only once the first record exists.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.report_covid_view, container, false);
        transaction = getFragmentManager().beginTransaction();
        // mPresenter is read here; it is set by setPresenter or, on recreation, by onCreate.
        if (mPresenter.isSmartphone()) {
            // The form is built and wired but not added yet. addFirstCovid asks the presenter to
            // create the first record, and onFirstCovidAdded later shows the form through the
            // still-open transaction.
            if(mPresenter != null && mPresenter.isFromSignupCovid()) {
                covidFormView = new CovidFormView();
                covidFormView.setPresenter(mPresenter);
                covidFormView.setReportCovidView(this);
                mPresenter.addFirstCovid();
            } else {
                // In the default smartphone path the list replaces the frame content and is
                // committed immediately.
                covidListSmartphone = new CovidListSmartphone();
                covidListSmartphone.setPresenter(mPresenter);
                covidListSmartphone.setReportCovidView(this);
                transaction.replace(R.id.frameLayout, covidListSmartphone);
                // The replacement is not added to the back stack, so Back does not undo it.
                transaction.disallowAddToBackStack();
                transaction.commit();
            }
        } else {
            // The tablet child gets the presenter only. It has no back-reference to this fragment.
            reportCovidViewTablet = new ReportCovidViewTablet();
            reportCovidViewTablet.setPresenter(mPresenter);
            transaction.replace(R.id.frameLayout, reportCovidViewTablet);
            transaction.disallowAddToBackStack();
            transaction.commit();
        }
        return root;
    }

    @Override
    public int getSelectedInspectionIndex() {
        if (!mPresenter.isSmartphone())
            return reportCovidViewTablet.getSelectedInspectionIndex();
        if (covidListSmartphone == null) return 0;
        return covidListSmartphone.getSelectedInspectionIndex();
    }

    @Override
    public void showInspections(ArrayList<Inspection> inspections) {
        if (mPresenter.isSmartphone() && covidListSmartphone != null)
            covidListSmartphone.showInspections(inspections);
        if (!mPresenter.isSmartphone())
            reportCovidViewTablet.showInspections(inspections);
    }

    @Override
    public void handleEmptyStateAndLoaderOnFirstDownloadData(int size) {
        // The shared loader is hidden first, for every device and size.
        hideLoader();
        // A smartphone shows the empty state only for zero items, and only when the list is shown.
        // A tablet receives the size and decides itself.
        if (mPresenter.isSmartphone() && size == 0 && covidListSmartphone != null)
            covidListSmartphone.showEmptyState();
        else if (!mPresenter.isSmartphone())
            reportCovidViewTablet.handleEmptyStateAndLoaderOnFirstDownloadData(size);
    }

    @Override
    public void refreshSection1(ArrayList<CheckObject> row_list_check) {
        if (mPresenter.isSmartphone() && covidFormView != null)
            covidFormView.refreshSection1(row_list_check);
        if (!mPresenter.isSmartphone())
            reportCovidViewTablet.refreshSection1(row_list_check);
    }

    @Override
    public void refreshSection2(ArrayList<CheckObject> row_list_check) {
        if (mPresenter.isSmartphone() && covidFormView != null)
            covidFormView.refreshSection2(row_list_check);
        if (!mPresenter.isSmartphone())
            reportCovidViewTablet.refreshSection2(row_list_check);
    }

    @Override
    public void refreshSection3(ArrayList<CheckObject> row_list_check) {
        if (mPresenter.isSmartphone() && covidFormView != null)
            covidFormView.refreshSection3(row_list_check);
        if (!mPresenter.isSmartphone())
            reportCovidViewTablet.refreshSection3(row_list_check);
    }

    @Override
    public void refreshSection4(ArrayList<CheckObject> row_list_check) {
        if (mPresenter.isSmartphone() && covidFormView != null)
            covidFormView.refreshSection4(row_list_check);
        if (!mPresenter.isSmartphone())
            reportCovidViewTablet.refreshSection4(row_list_check);
    }

    @Override
    public void refreshSection5(ArrayList<CheckObject> row_list_check) {
        if (mPresenter.isSmartphone() && covidFormView != null)
            covidFormView.refreshSection5(row_list_check);
        if (!mPresenter.isSmartphone())
            reportCovidViewTablet.refreshSection5(row_list_check);
    }

    @Override
    public void refreshSection6(ArrayList<CheckObject> row_list_check) {
        if (mPresenter.isSmartphone() && covidFormView != null)
            covidFormView.refreshSection6(row_list_check);
        if (!mPresenter.isSmartphone())
            reportCovidViewTablet.refreshSection6(row_list_check);
    }

    @Override
    public void refreshSection7(ArrayList<CheckObject> row_list_check) {
        if (mPresenter.isSmartphone() && covidFormView != null)
            covidFormView.refreshSection7(row_list_check);
        if (!mPresenter.isSmartphone())
            reportCovidViewTablet.refreshSection7(row_list_check);
    }

    @Override
    public void refreshSection8(ArrayList<CheckObject> row_list_check) {
        if (mPresenter.isSmartphone() && covidFormView != null)
            covidFormView.refreshSection8(row_list_check);
        if (!mPresenter.isSmartphone())
            reportCovidViewTablet.refreshSection8(row_list_check);
    }

    @Override
    public void refreshInfo(ChecklistInfo info) {
        if (mPresenter.isSmartphone() && covidFormView != null)
            covidFormView.refreshInfo(info);
        if (!mPresenter.isSmartphone())
            reportCovidViewTablet.refreshInfo(info);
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
    public void onLetterHeadRetrieved(LetterheadInfo letterheadInfo) {
        if (mPresenter.isSmartphone() && covidFormView != null)
            covidFormView.onLetterHeadRetrieved(letterheadInfo);
        if (!mPresenter.isSmartphone())
            reportCovidViewTablet.onLetterHeadRetrieved(letterheadInfo);
    }

    @Override
    public void showDocumentsPopUp(Document d) {
        if (mPresenter.isSmartphone() && covidFormView != null)
            covidFormView.showDocumentsPopUp(d);
        if (!mPresenter.isSmartphone())
            reportCovidViewTablet.showDocumentsPopUp(d);
    }

    @Override
    public void refreshSigns(ArrayList<TextAndImage> row_list_signature) {
        if (mPresenter.isSmartphone() && covidFormView != null)
            covidFormView.refreshSigns(row_list_signature);
        if (!mPresenter.isSmartphone())
            reportCovidViewTablet.refreshSigns(row_list_signature);
    }

    @Override
    public void onFirstCovidAdded(Inspection inspection) {
        covidFormView.setSelectedInspection(inspection);
        mPresenter.setSelectedReportId(inspection.getIdInspection());
        mPresenter.setIsFromSignupCovid_false();
        transaction.replace(R.id.frameLayout, covidFormView);
        transaction.disallowAddToBackStack();
        transaction.commit();
    }
}

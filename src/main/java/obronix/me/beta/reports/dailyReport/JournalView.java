/*
 * Hosts the daily-report screen as a fragment. On creation it clears the back stack and places
 * either a JournalListSmartphone or a JournalViewTablet in R.id.frameLayout, depending on
 * presenter.isSmartphone(). Most JournalContract.View methods route the presenter's callbacks to
 * the active child. On tablets the target is journalViewTablet; on phones it is journalFormView
 * (supplied through setJournalFormView) or journalListSmartphone, and the call is skipped when
 * that target is null. The presenter must be set before onCreateView and onResume run, since both
 * call it.
 */
package obronix.me.beta.reports.dailyReport;

import obronix.me.beta.R;
import obronix.me.beta.data.source.model.LetterheadInfo;
import obronix.me.beta.mainActivity.DraggableFragment;
import obronix.me.beta.reports.dailyReport.adapter.FeedbacksAdapter;
import obronix.me.beta.reports.dailyReport.adapter.JournalsAdapter;
import obronix.me.beta.reports.dailyReport.adapter.MeasuresAdapter;
import obronix.me.beta.reports.dailyReport.adapter.MyListView;
import obronix.me.beta.reports.dailyReport.adapter.WorkersAdapter;
import obronix.me.beta.reports.dailyReport.model.Feedback;
import obronix.me.beta.reports.dailyReport.model.Journal;
import obronix.me.beta.reports.dailyReport.model.JournalInfo;
import obronix.me.beta.reports.dailyReport.model.Measure;
import obronix.me.beta.reports.dailyReport.model.Worker;
import obronix.me.beta.utils.Util;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.textfield.TextInputEditText;
import com.yarolegovich.lovelydialog.LovelyStandardDialog;

import java.util.ArrayList;

public class JournalView extends DraggableFragment implements JournalContract.View {

    private JournalsAdapter mJournalsAdapter;
    public static final int PICK_IMAGE = 1;
    /**
     * Null until showDialog creates it; each showDialog replaces it with a new instance.
     */
    private ProgressDialog dialog;
    private RelativeLayout leftView, rightView, info_card, backIcon, saveJournal, saveJournalContainer;
    private TextView titleTextView, createPDF, emptyStateTitle, emptyStateDescription,
            newJournal, dateTextView, inspectionDateLabelInfoCard, returnToReports;
    private ListView reportListView;
    private ImageView image, addMeasure, addWorker, infoModIcon, addInfo, emptyStateImage, addAnnotation, addSign;
    private ArrayList<Feedback> mAnnotations = new ArrayList<>();
    private ArrayList<Feedback> mSigns = new ArrayList<>();
    private ArrayList<Measure> mMeasures = new ArrayList<>();
    private ArrayList<Worker> mWorkers = new ArrayList<>();
    private FeedbacksAdapter mAnnotationsAdapter;
    private MyListView annotationListView, measuresListView, workersListView;
    private FeedbacksAdapter mSignAdapter;
    private MyListView signListView;
    @SuppressLint("StaticFieldLeak")
    static EditText companyEditText;
    @SuppressLint("StaticFieldLeak")
    static EditText placeEditText;
    @SuppressLint("StaticFieldLeak")
    static EditText securityEditText;
    @SuppressLint("StaticFieldLeak")
    static EditText weatherEditText;
    @SuppressLint("StaticFieldLeak")
    static EditText dlEditText;
    @SuppressLint("StaticFieldLeak")
    static EditText measureDescription;

    @SuppressLint("StaticFieldLeak")
    static EditText workersDescription;
    @SuppressLint("StaticFieldLeak")
    static TextInputEditText noteEdit;
    private MeasuresAdapter mMeasuresAdapter;
    private WorkersAdapter mWorkersAdapter;
    private EditText companyEditTextCard;
    private EditText placeEditTextInfoCard;
    private EditText dlEditTextCard;
    private EditText securityEditTextCard;
    private EditText weatherEditTextCard;
    private FrameLayout frameLayout;

    private String pathImage = null;
    private Resources resources;
    /**
     * Assigned through setPresenter, which the presenter's constructor calls on this view.
     */
    private JournalContract.Presenter mPresenter;
    private Context mContext;
    private ArrayList<Journal> mJournals = new ArrayList<>();
    private int selectedJournalIndex = 0;
    private JournalInfo mCurrentInfo;
    /**
     * Created only in tablet mode, so it stays null on phones; tablet branches call it without a
     * null check.
     */
    private JournalViewTablet journalViewTablet;
    /**
     * Created only in phone mode, so it stays null on tablets.
     */
    private JournalListSmartphone journalListSmartphone;
    /**
     * Set only from outside through setJournalFormView and may stay null, which is why phone
     * branches check it before use.
     */
    private JournalFormView journalFormView;
    private NestedScrollView scrollView;

    public void setJournalFormView(JournalFormView journalFormView) {
        this.journalFormView = journalFormView;
    }

    public JournalView() {
        // Required empty public constructor
    }

    public static JournalView newInstance() {
        return new JournalView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume restarts the presenter, which requests the journal list again.
        mPresenter.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissing on destroy covers a dialog still shown if pause did not close it; the field
        // itself is kept.
        if (dialog != null)
            dialog.dismiss();
    }

    @Override
    public void onPause() {
        super.onPause();
        // A PDF dialog open at pause is dismissed; a later hideDialog then sees it not showing and
        // does nothing.
        if (dialog != null)
            dialog.dismiss();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setPresenter(JournalContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.report_journal_view, container, false);
        // One pop is queued for each entry counted at the start; popBackStack is asynchronous, so
        // the entries are removed after this method returns.
        FragmentManager fm = getActivity().getSupportFragmentManager();
        for (int i = 0; i < fm.getBackStackEntryCount(); ++i) {
            fm.popBackStack();
        }
        // The child is replaced rather than added, so a repeated onCreateView leaves one child in
        // the container; it is also kept off the back stack.
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        if(mPresenter.isSmartphone()){
            journalListSmartphone = new JournalListSmartphone();
            journalListSmartphone.setPresenter(mPresenter);
            journalListSmartphone.setJournalView(this);
            fragmentTransaction.replace(R.id.frameLayout, journalListSmartphone);
            fragmentTransaction.disallowAddToBackStack();
            fragmentTransaction.commit();
        }
        else{
            journalViewTablet = new JournalViewTablet();
            journalViewTablet.setPresenter(mPresenter);
            fragmentTransaction.replace(R.id.frameLayout, journalViewTablet);
            fragmentTransaction.disallowAddToBackStack();
            fragmentTransaction.commit();
        }

        return root;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // super is not called. On phones the result is dropped when no form view is set; on
        // tablets it always goes to the tablet child.
        if(mPresenter.isSmartphone()){
            if(journalFormView != null)
                journalFormView.onActivityResult(requestCode, resultCode, data);
        }
        else
            journalViewTablet.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void showJournals(ArrayList<Journal> mJournals) {
        if(mPresenter.isSmartphone()){
            if(journalListSmartphone != null)
                journalListSmartphone.showJournals(mJournals);
        }
        else{
            journalViewTablet.showJournals(mJournals);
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
    public int getSelectedJournalIndex() {
        // The child for the current mode must exist, because neither branch checks for null.
        if(mPresenter.isSmartphone())
            return journalListSmartphone.getSelectedJournalIndex();
        else
            return journalViewTablet.getSelectedJournalIndex();
    }

    @Override
    public void handleEmptyStateAndLoaderOnFirstDownloadData(int journalSize) {
        // The loader is hidden first. On phones only a size of 0 changes the screen, through
        // showEmptyState; the tablet child receives the size itself.
        hideLoader();
        if(mPresenter.isSmartphone()){
            if(journalSize == 0){
                journalListSmartphone.showEmptyState();
            }
        }
        else{
            journalViewTablet.handleEmptyStateAndLoaderOnFirstDownloadData(journalSize);
        }
    }

    @Override
    public void showMessage(String title, String text) {
        // The OK listener is empty, so the dialog only informs the user and triggers no follow-up
        // action.
        new LovelyStandardDialog(getContext(), LovelyStandardDialog.ButtonLayout.VERTICAL)
                .setTopColorRes(R.color.myOBRONIX_primary)
                .setButtonsColorRes(R.color.myOBRONIX_secondary)
                .setTitle(title)
                .setMessage(text)
                .setPositiveButton(android.R.string.ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                })
                .show();
    }

    @Override
    public void showLoaderPercentage(){
        Util.showLoaderPercentage(getActivity());
    }

    @Override
    public void hideLoaderPercentage(int percentage){
        // The presenter also passes upload error codes through this parameter, not only
        // percentages.
        Util.hideLoaderPercentage(getActivity(), percentage);
    }

    @Override
    public void showDocumentsPopUp() {
        if(mPresenter.isSmartphone()){
            if(journalFormView != null)
                journalFormView.showDocumentsPopUp();
        }
        else{
            journalViewTablet.showDocumentsPopUp();
        }
    }

    @Override
    public void refreshInfo(JournalInfo journalInfo) {
        if(mPresenter.isSmartphone()){
            if(journalFormView != null)
                journalFormView.refreshInfo(journalInfo);
        }
        else{
            journalViewTablet.refreshInfo(journalInfo);
        }
    }

    @Override
    public void refreshWorkers(ArrayList<Worker> workers) {
        if(mPresenter.isSmartphone()){
            if(journalFormView != null)
                journalFormView.refreshWorkers(workers);
        }
        else{
            journalViewTablet.refreshWorkers(workers);
        }
    }

    @Override
    public void refreshMeasures(ArrayList<Measure> measures) {
        if(mPresenter.isSmartphone()){
            if(journalFormView != null)
                journalFormView.refreshMeasures(measures);
        }
        else{
            journalViewTablet.refreshMeasures(measures);
        }
    }

    @Override
    public void refreshAnnotations(ArrayList<Feedback> notes) {
        if(mPresenter.isSmartphone()){
            if(journalFormView != null)
                journalFormView.refreshAnnotations(notes);
        }
        else{
            journalViewTablet.refreshAnnotations(notes);
        }
    }

    @Override
    public void refreshSign(ArrayList<Feedback> signs) {
        if(mPresenter.isSmartphone()){
            if(journalFormView != null)
                journalFormView.refreshSign(signs);
        }
        else{
            journalViewTablet.refreshSign(signs);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept from attachment, so the fragment holds the context it was attached to.
        this.mContext = context;
    }

    @Override
    public void showDialog() {
        // Each call builds a new dialog; it is not cancelable, so back or an outside touch cannot
        // close it, and only hideDialog, onPause or onDestroy can.
        dialog = new ProgressDialog(getActivity(), R.style.MyAlertDialogStyle);
        dialog.setCancelable(false);
        dialog.setMessage(getResources().getString(R.string.dialog_pdf));
        dialog.show();
    }

    @Override
    public void hideDialog() {
        // Requires showDialog to have run at least once, since the field is null until then.
        if(dialog.isShowing()) dialog.dismiss();
    }

    @Override
    public void onLetterHeadRetrieved(LetterheadInfo letterHead) {
        // Same routing as the other callbacks: the phone form view when set, otherwise the tablet
        // child in tablet mode.
        if(mPresenter.isSmartphone()){
            if(journalFormView != null)
                journalFormView.onLetterHeadRetrieved(letterHead);
        }
        else{
            journalViewTablet.onLetterHeadRetrieved(letterHead);
        }
    }
}

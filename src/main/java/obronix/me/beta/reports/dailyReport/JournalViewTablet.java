/*
 * Fragment that shows a list of journals and, for the selected journal, an info card plus lists of
 * measures, workers, annotations and signatures. It acts as the view half of JournalContract:
 * clicks open dialogs whose save buttons pass the entered values, together with the journal at
 * selectedJournalIndex, to the presenter. The presenter answers through showJournals, refreshInfo
 * and the refresh methods, which replace adapter data. Voice input, photos and signatures come
 * back through onActivityResult, which writes into the static popup fields, image and pathImage
 * left by the last-opened dialog. PDF export first asks the presenter for the letterhead, then
 * builds a JournalDetail from what the screen currently shows.
 */
package obronix.me.beta.reports.dailyReport;

import obronix.me.beta.R;
import obronix.me.beta.camera.CameraUtils;
import obronix.me.beta.data.source.model.LetterheadInfo;
import obronix.me.beta.gallery.adapter.sign.SignActivity;
import obronix.me.beta.letterhead.LetterHeadActivity;
import obronix.me.beta.mainActivity.DraggableFragment;
import obronix.me.beta.mainActivity.MainActivity;
import obronix.me.beta.reports.dailyReport.adapter.FeedbacksAdapter;
import obronix.me.beta.reports.dailyReport.adapter.JournalsAdapter;
import obronix.me.beta.reports.dailyReport.adapter.MeasuresAdapter;
import obronix.me.beta.reports.dailyReport.adapter.MenuJournalModListener;
import obronix.me.beta.reports.dailyReport.adapter.MyListView;
import obronix.me.beta.reports.dailyReport.adapter.OnListClickListener;
import obronix.me.beta.reports.dailyReport.adapter.OnMeasureClickListener;
import obronix.me.beta.reports.dailyReport.adapter.OnWorkerClickListener;
import obronix.me.beta.reports.dailyReport.adapter.WorkersAdapter;
import obronix.me.beta.reports.dailyReport.model.Feedback;
import obronix.me.beta.reports.dailyReport.model.Journal;
import obronix.me.beta.reports.dailyReport.model.JournalDetail;
import obronix.me.beta.reports.dailyReport.model.JournalInfo;
import obronix.me.beta.reports.dailyReport.model.Measure;
import obronix.me.beta.reports.dailyReport.model.Worker;
import obronix.me.beta.reports.reportChoice.ReportChoiceView;
import obronix.me.beta.utils.ActivityUtils;
import obronix.me.beta.utils.Costants;
import obronix.me.beta.utils.Util;
import obronix.me.beta.utils.share.ShareView;
import obronix.me.beta.utils.share.model.ShareDocument;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.google.android.material.textfield.TextInputEditText;
import com.yarolegovich.lovelydialog.LovelyStandardDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Main UI for the journal screen.
 */
public class JournalViewTablet extends DraggableFragment implements JournalContract.View {

    /**
     * Set through setPresenter; every load, save and delete below goes through it. It has to be
     * set before onResume, because onResume calls start() on it without a null check.
     */
    private JournalContract.Presenter mPresenter;

    private RelativeLayout leftView;
    private RelativeLayout rightView;
    /**
     * Captured in onAttach and used only by showDocumentsPopUp to build its dialog.
     */
    private Context mContext;
    private RelativeLayout backIcon;
    private NestedScrollView scrollView;

    private ListView reportListView;
    private TextView createPDF;
    private TextView newJournal;
    private TextView returnToReports;

    /**
     * The info card and the addInfo icon are shown alternately: the card when the selected journal
     * has info, the icon when it has none. refreshInfo, the info popup's save button and a journal
     * list click switch between the two states.
     */
    private RelativeLayout info_card;
    private ImageView addInfo;
    private ImageView infoModIcon;
    private ImageView emptyStateImage;
    private TextView emptyStateTitle;
    private TextView emptyStateDescription;
    private TextView inspectionDateLabelInfoCard;
    /**
     * These card fields are disabled in onCreateView, so they only display values. Their text is
     * also what setInfoPopUp copies into the popup and what getCurrentJournalDetailFromView puts
     * into the PDF detail.
     */
    private EditText placeEditTextInfoCard;
    private EditText weatherEditTextCard;
    private EditText companyEditTextCard;
    private EditText dlEditTextCard;
    private EditText securityEditTextCard;


    private ImageView addAnnotation;
    private ImageView addMeasure;
    private ImageView addWorker;
    private ImageView addSign;

    private MyListView annotationListView;
    private MyListView measuresListView;
    private MyListView workersListView;
    private MyListView signListView;

    /**
     * Photo view of the most recently built feedback popup. onActivityResult loads a returned
     * photo or signature into it, so it must point at the dialog that launched that request.
     */
    private ImageView image;
    private Resources resources;
    /**
     * The info last delivered by refreshInfo, or null when the selected journal has none. The info
     * popup copies its id onto a newly built JournalInfo.
     */
    private JournalInfo mCurrentInfo;

    // Model
    private JournalsAdapter mJournalsAdapter;
    /**
     * Annotations and signatures share the FeedbacksAdapter class; each instance is told which
     * list it serves by Costants.ANNOTATION or Costants.SIGN in onCreate.
     */
    private FeedbacksAdapter mAnnotationsAdapter;
    private MeasuresAdapter mMeasuresAdapter;
    private WorkersAdapter mWorkersAdapter;
    private FeedbacksAdapter mSignAdapter;

    // Popup view
    static EditText placeEditText;
    /**
     * Like placeEditText above, these popup fields are static, so they are shared by all instances
     * of the class. Each is reassigned whenever its popup is built, and onActivityResult writes
     * recognized speech into whichever instance was assigned last.
     */
    static EditText companyEditText;
    static EditText weatherEditText;
    static  EditText dlEditText;
    static  EditText securityEditText;
    static EditText measureDescription;
    static EditText workersDescription;
    static TextInputEditText noteEdit;

    private TextView dateTextView;


    /**
     * Local path of a photo or signature returned to onActivityResult, waiting to be attached by
     * the feedback popup's save button. It is reset to null on save, on cancel and when the dialog
     * is cancelled, so a picture never carries over to the next popup.
     */
    private String pathImage = null;
    /**
     * Progress dialog created by showDialog during PDF creation; onPause and onDestroy dismiss it
     * when it exists.
     */
    private ProgressDialog dialog;
    /**
     * Position in mJournalsAdapter of the journal being edited. Every save and delete of info,
     * measures, workers and feedback reads getItem(selectedJournalIndex), so the value must follow
     * list changes; the journal delete handler adjusts it.
     */
    private int selectedJournalIndex = 0;

    /**
     * Backing lists handed to the adapters in onCreate. The refresh methods and clearView assign
     * new lists to these fields.
     */
    private ArrayList<Journal> mJournals = new ArrayList<>();
    private ArrayList<Feedback> mAnnotations = new ArrayList<>();
    private ArrayList<Feedback> mSigns = new ArrayList<>();
    private ArrayList<Measure> mMeasures = new ArrayList<>();
    private ArrayList<Worker> mWorkers = new ArrayList<>();

    private RelativeLayout saveJournalContainer;
    private RelativeLayout saveJournal;

    public static JournalViewTablet newInstance() {
        return new JournalViewTablet();
    }

    @Override
    public void onResume() {
        // start() runs on every resume, not only the first, so coming back from the letterhead,
        // signature or camera screen triggers it again.
        super.onResume();
        mPresenter.start();

    }

    /**
     * This method hides progress dialog if this fragment is already destroyed.
     */
    @Override
    public void onDestroy() {
        // Closes a PDF progress dialog still on screen so it does not outlive the fragment.
        super.onDestroy();
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * This method hides progress dialog when this fragment is paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        // Closes a PDF progress dialog still on screen when the fragment leaves the foreground.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * This method is used for configuration of list adapters (journal list, workers list, measurement list, feedbacks list).
     * It also sets the appropriate click listener for each list.
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapters are created here, before any view exists, so they keep their data if the
        // view is recreated; onCreateView only attaches them to the list views.
        mJournalsAdapter = new JournalsAdapter(mJournals, menuJournalItemListener);
        mMeasuresAdapter = new MeasuresAdapter(mMeasures, measureItemListener);
        mWorkersAdapter = new WorkersAdapter(mWorkers, workerItemListener);
        mAnnotationsAdapter = new FeedbacksAdapter(getActivity(), mAnnotations, Costants.ANNOTATION, listItemListener);
        mSignAdapter = new FeedbacksAdapter(getActivity(), mSigns, Costants.SIGN, listItemListener);
    }

    /**
     * This method binds the presenter to this {@link Fragment}.
     * @param presenter the journal presenter
     */
    @Override
    public void setPresenter(JournalContract.Presenter presenter) {
        mPresenter = presenter;

    }


    /**
     *  This method is used for loading UI view.
     *  It also set appropriate click listeners on the button view.
     *
     *  For example
     *
     *   {@link #createPDF} is used for generate pdf of a journal report.
     *
     *  {@link #newJournal} is used for create  a new journal report.
     *
     *  {@link #returnToReports} is used for handle interaction between reports and journal.
     *
     *  {@link #addInfo} is used for add {@link JournalInfo} on a journal report
     *
     *  {@link #infoModIcon} is used for modify report's information.
     *
     *  {@link #addMeasure} is used for add {@link Measure} on a journal report
     *
     * {@link #addWorker} is used for add {@link Worker} on a journal report
     *
     * {@link #addAnnotation} is used for add {@link Feedback} for annotation on a journal report
     *
     * {@link #addSign} is used for add {@link Feedback} for signature on a journal report.
     *
     * @return UI view.
     */
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View view = layoutInflater.inflate(R.layout.fragment_journal_report_view, container, false);
        leftView = view.findViewById(R.id.left_relative);
        rightView = view.findViewById(R.id.forms);
        backIcon = view.findViewById(R.id.backIcon);
        scrollView = view.findViewById(R.id.scrollView);
        TextView goToCartaIntestata = view.findViewById(R.id.goToCartaIntestata);
        // Opens the letterhead screen. When the user returns, onResume calls the presenter's
        // start() again.
        goToCartaIntestata.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), LetterHeadActivity.class);
                startActivity(intent);
            }
        });

        emptyStateImage = view.findViewById(R.id.emptyStateReportImage);
        emptyStateTitle = view.findViewById(R.id.emptyReportTitle);
        emptyStateDescription = view.findViewById(R.id.emptyReportDescription);

        info_card = view.findViewById(R.id.journal_info_card);
        placeEditTextInfoCard = view.findViewById(R.id.noteEditText);
        weatherEditTextCard = view.findViewById(R.id.weatherEditText);
        inspectionDateLabelInfoCard = view.findViewById(R.id.diary_date_label);
        companyEditTextCard = view.findViewById(R.id.companyEditText);
        dlEditTextCard = view.findViewById(R.id.dlEditText);
        securityEditTextCard = view.findViewById(R.id.securityEditText);
        infoModIcon = view.findViewById(R.id.info_mod_icon);

        // The info card is read-only; its values change only through the info popup or
        // refreshInfo.
        placeEditTextInfoCard.setEnabled(false);
        weatherEditTextCard.setEnabled(false);
        companyEditTextCard.setEnabled(false);
        dlEditTextCard.setEnabled(false);
        securityEditTextCard.setEnabled(false);

        createPDF = view.findViewById(R.id.generate_pdf);
        newJournal = view.findViewById(R.id.create_new_instance);
        addInfo = view.findViewById(R.id.add_info);
        returnToReports = view.findViewById(R.id.return_report);

        addAnnotation = view.findViewById(R.id.add_annotation);
        addMeasure = view.findViewById(R.id.add_measure);
        addWorker = view.findViewById(R.id.add_workers);
        addSign = view.findViewById(R.id.add_signatures);

        reportListView = view.findViewById(R.id.reportList);
        reportListView.setAdapter( mJournalsAdapter);

        annotationListView = view.findViewById(R.id.annotation_list);
        annotationListView.setAdapter(mAnnotationsAdapter);

        measuresListView = view.findViewById(R.id.measure_list);
        measuresListView.setAdapter(mMeasuresAdapter);

        workersListView = view.findViewById(R.id.worker_list);
        workersListView.setAdapter(mWorkersAdapter);

        signListView = view.findViewById(R.id.clean_list);
        signListView.setAdapter(mSignAdapter);

        // Cached so the add-annotation and add-sign listeners can read their title and hint
        // strings.
        resources = getActivity().getResources();


        /* Events listeners */

        createPDF.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records a create-report event, then asks for the letterhead. The PDF itself is
                // built later, in onLetterHeadRetrieved, from the screen's current contents.
                mPresenter.writeFacebookCreateReportEvent(getActivity());
                mPresenter.getLetterHead();
            }
        });

        /* Popup views */

        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
        // The builder above and this inflater are captured by every button listener below. Each
        // popup sets its own content view on the shared builder before calling create(), so popups
        // do not inherit each other's layouts.
        final LayoutInflater inflater = getLayoutInflater();

        newJournal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null journal makes the popup prefill today's date as the name, and the
                // presenter is asked to create a journal.
                setDiaryPopUp(dialogBuilder, inflater, null);
            }
        });


        returnToReports.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adds the report choice screen to frame_container under the tag
                // "ReportChoiceView".
                ReportChoiceView fragment = ReportChoiceView.newInstance();
                ActivityUtils.addFragmentToActivityWithTag(
                        getActivity().getSupportFragmentManager(),
                        fragment,
                        R.id.frame_container, "ReportChoiceView");
            }
        });

        infoModIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setInfoPopUp(dialogBuilder, inflater);
            }
        });

        addInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The card is blanked first because setInfoPopUp copies the card's texts into its
                // fields; without this the popup would open with stale values.
                placeEditTextInfoCard.setText("");
                companyEditTextCard.setText("");
                weatherEditTextCard.setText("");
                inspectionDateLabelInfoCard.setText("");
                dlEditTextCard.setText("");
                securityEditTextCard.setText("");
                setInfoPopUp(dialogBuilder, inflater);
            }
        });

        info_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setInfoPopUp(dialogBuilder, inflater);
            }
        });

        addMeasure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing null puts the measure popup into add mode: fields start empty and the
                // presenter gets a null original measure.
                setMeasurePopUp(null, dialogBuilder, inflater);
            }
        });

        addWorker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setWorkerPopUp(null, dialogBuilder, inflater);
            }
        });

        addAnnotation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Annotations and signatures share one popup; the type constant decides the
                // placeholder image, the voice request code and which list the presenter saves
                // into.
                setListPopUp(null, dialogBuilder, inflater,
                        Costants.ANNOTATION,
                        resources.getString(R.string.diary_add_annotation),
                        resources.getString(R.string.diary_annotation_edit));

            }
        });

        addSign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setListPopUp(null, dialogBuilder, inflater,
                        Costants.SIGN,
                        resources.getString(R.string.diary_add_sign),
                        resources.getString(R.string.diary_sign_edit));
            }
        });

        reportListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Selecting a journal first empties the four lists and shows the add-info icon, so
                // no data from the previous journal stays visible. Then the presenter is asked for
                // the new journal's detail, which arrives through refreshInfo and the refresh
                // methods.
                selectedJournalIndex = position;
                clearView();
                info_card.setVisibility(View.INVISIBLE);
                addInfo.setVisibility(View.VISIBLE);
                mPresenter.retrieveJournalDetail(mJournalsAdapter.getItem(selectedJournalIndex));
            }
        });

        // Single choice keeps exactly one journal highlighted; showJournals checks row 0 on first
        // load.
        reportListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shrink();
            }
        });

        setShrinkableView(leftView);
        setIdentity(2);

        // When the view is recreated while the adapter already holds journals, the empty state is
        // hidden at once instead of waiting for showJournals.
        if (mJournalsAdapter.getCount() > 0) {
            hideEmptyState();
            scrollView.setVisibility(View.VISIBLE);
        }

        return view;
    }


    /* Popup views */

    /**
     * This method is used for create popup view, in order to perform a new journal.
     * @param dialogBuilder
     * @param inflater
     * @param journal
     */
    private void setDiaryPopUp(AlertDialog.Builder dialogBuilder, LayoutInflater inflater, final Journal journal) {

        // Shared by newJournal's click: builds the name dialog and hands the name, plus the
        // journal when one is passed, to the presenter's newJournal.
        View dialogView = inflater.inflate(R.layout.new_journal_popup, null);
        dialogBuilder.setView(dialogView);
        final AlertDialog alertDialog = dialogBuilder.create();

        final EditText folderName = (EditText) dialogView.findViewById(R.id.diaryNameEditText);


        // The default name is the current date formatted as two-digit day and month and four-digit
        // year, separated by slashes. An existing journal's name replaces it below.
        String date = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
        folderName.setText(date);

        if (journal != null){
            folderName.setText(journal.getName());
        }

        folderName.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus){
                Util.keyboardManager(folderName, hasFocus, getActivity());
            }
        });

        TextView cancel = (TextView) dialogView.findViewById(R.id.new_diary_cancel);
        TextView save = (TextView) dialogView.findViewById(R.id.new_diary_next);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String title = folderName.getText().toString();
                // An empty name keeps the dialog open and shows the folder error on the field;
                // only a non-empty name reaches the presenter and closes the dialog.
                if (!title.isEmpty()) {
                    mPresenter.newJournal(title, journal);
                    alertDialog.dismiss();
                }
                else {
                    folderName.setError(getResources().getString(R.string.folder_error));
                }
            }
        });

        alertDialog.show();
        // Tapping outside cannot dismiss the dialog, so it closes only through cancel or a
        // successful save.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * This method shows a popup dialog for registering a new measure
     * and/or modifying a measure already present.
     * @param measure
     * @param dialogBuilder
     * @param inflater
     */
    private void setMeasurePopUp(final Measure measure, AlertDialog.Builder dialogBuilder, final LayoutInflater inflater) {

        View dialogView = inflater.inflate(R.layout.diary_mesures_popup, null);
        dialogBuilder.setView(dialogView);
        final AlertDialog alertDialog = dialogBuilder.create();

        // Stored in the static field so that onActivityResult can place the text recognized for
        // JOURNAL_DESCRIPTION_REC here.
        measureDescription = (EditText) dialogView.findViewById(R.id.feedbackNoteEditText);

        measureDescription.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus){
                Util.keyboardManager(measureDescription, hasFocus, getActivity());
            }
        });

        final ImageView voiceRecognition = (ImageView) dialogView.findViewById(R.id.microphone_measure);

        voiceRecognition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                // The result comes back to onActivityResult under this request code and is written
                // into measureDescription.
                voiceRecognition(Costants.JOURNAL_DESCRIPTION_REC);
            }
        });

        final EditText numEdit = (EditText) dialogView.findViewById(R.id.numEditText);

        numEdit.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus){
                Util.keyboardManager(numEdit, hasFocus, getActivity());
            }
        });

        final EditText heightEdit = (EditText) dialogView.findViewById(R.id.heightEditText);

        heightEdit.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus){
                Util.keyboardManager(heightEdit, hasFocus, getActivity());
            }
        });

        final EditText lengthEdit = (EditText) dialogView.findViewById(R.id.lengthEditText);

        lengthEdit.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus){
                Util.keyboardManager(lengthEdit, hasFocus, getActivity());
            }
        });

        final EditText widthEdit = (EditText) dialogView.findViewById(R.id.widthEditText);

        widthEdit.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus){
                Util.keyboardManager(widthEdit, hasFocus, getActivity());
            }
        });

        // In edit mode every field is prefilled from the measure, and that same measure object is
        // later passed to saveMeasure as the original.
        if (measure != null){
            measureDescription.setText(measure.getDescription());
            numEdit.setText(measure.getNum());
            heightEdit.setText(measure.getHeight());
            lengthEdit.setText(measure.getLength());
            widthEdit.setText(measure.getWidth());
        }


        TextView cancel = (TextView) dialogView.findViewById(R.id.diary_cancel);
        TextView save = (TextView) dialogView.findViewById(R.id.diary_next);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Journal currentJournal = mJournalsAdapter.getItem(selectedJournalIndex);

                // The presenter receives the journal at selectedJournalIndex, the original measure
                // (null when adding), then description, num, height, width and length, in that
                // order. Note that width comes before length here, unlike the order of the fields
                // in the popup.
                mPresenter.saveMeasure(currentJournal, measure, measureDescription.getText().toString(), numEdit.getText().toString(), heightEdit.getText().toString(), widthEdit.getText().toString(), lengthEdit.getText().toString());
                alertDialog.dismiss();
            }
        });

        alertDialog.show();

        // Screens at or below Costants.MIN_SCREEN_SIZE inches get the smaller popup dimensions;
        // larger screens get the regular ones. The size is set after show().
        if (Util.getScreenInches(getActivity())<= Costants.MIN_SCREEN_SIZE) {
            alertDialog.getWindow().setLayout((int) getActivity().getResources().getDimension(R.dimen.popup_smart_width), (int) getActivity().getResources().getDimension(R.dimen.popup_smart_height));
        }else {
            alertDialog.getWindow().setLayout((int) getActivity().getResources().getDimension(R.dimen.popup_width), (int) getActivity().getResources().getDimension(R.dimen.popup_height));
        }

        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * This method is used for show a "popup" dialog view for add/modify a {@link Worker}
     * @param worker
     * @param dialogBuilder
     * @param inflater
     */
    private void setWorkerPopUp(final Worker worker, AlertDialog.Builder dialogBuilder, final LayoutInflater inflater) {

        View dialogView = inflater.inflate(R.layout.journal_workers_popup, null);
        dialogBuilder.setView(dialogView);
        final AlertDialog alertDialog = dialogBuilder.create();

        // Stored in the static field so that onActivityResult can place the text recognized for
        // JOURNAL_DESCRIPTION_WORKER_REC here.
        workersDescription = (EditText) dialogView.findViewById(R.id.feedbackNoteEditText);

        workersDescription.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus){
                Util.keyboardManager(workersDescription, hasFocus, getActivity());
            }
        });

        final ImageView voiceRecognition = (ImageView) dialogView.findViewById(R.id.microphone_worker);

        voiceRecognition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                voiceRecognition(Costants.JOURNAL_DESCRIPTION_WORKER_REC);
            }
        });

        final EditText numEdit = (EditText) dialogView.findViewById(R.id.numWorkerEditText);

        numEdit.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus){
                Util.keyboardManager(numEdit, hasFocus, getActivity());
            }
        });

        final EditText hoursEdit = (EditText) dialogView.findViewById(R.id.hoursEditText);

        hoursEdit.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus){
                Util.keyboardManager(hoursEdit, hasFocus, getActivity());
            }
        });

        // In edit mode the fields are prefilled from the worker, and that worker is passed to
        // saveWorker as the original.
        if (worker != null){
            workersDescription.setText(worker.getDescription());
            numEdit.setText(worker.getNum());
            hoursEdit.setText(worker.getHours());
        }


        TextView cancel = (TextView) dialogView.findViewById(R.id.feedback_cancel);
        TextView save = (TextView) dialogView.findViewById(R.id.feedback_save);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Journal currentJournal = mJournalsAdapter.getItem(selectedJournalIndex);
                // The journal at selectedJournalIndex, the original worker (null when adding), and
                // the description, num and hours strings go to the presenter unvalidated; the
                // dialog closes right after.
                mPresenter.saveWorker(currentJournal, worker, workersDescription.getText().toString(),numEdit.getText().toString(), hoursEdit.getText().toString());
                alertDialog.dismiss();
            }
        });

        alertDialog.show();

        if (Util.getScreenInches(getActivity())<= Costants.MIN_SCREEN_SIZE) {
            alertDialog.getWindow().setLayout((int) getActivity().getResources().getDimension(R.dimen.popup_smart_width), (int) getActivity().getResources().getDimension(R.dimen.popup_smart_height));
        }else {
            alertDialog.getWindow().setLayout((int) getActivity().getResources().getDimension(R.dimen.popup_width), (int) getActivity().getResources().getDimension(R.dimen.popup_height));
        }

        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * This method is used for show a "popup" dialog view for add/modify a {@link JournalInfo}
     * @param dialogBuilder
     * @param inflater
     */
    private void setInfoPopUp(AlertDialog.Builder dialogBuilder, LayoutInflater inflater) {


        View dialogView = inflater.inflate(R.layout.journal_info_popup, null);
        dialogBuilder.setView(dialogView);
        final AlertDialog alertDialog = dialogBuilder.create();

        /* Layout views*/

        placeEditText = (EditText) dialogView.findViewById(R.id.noteEditText);
        // Each popup field starts from the info card's current text, so editing begins from the
        // values on screen. The addInfo handler blanks the card first to get an empty form.
        placeEditText.setText(placeEditTextInfoCard.getText());
        placeEditText.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus){
                Util.keyboardManager(placeEditText, hasFocus, getActivity());
            }
        });

        companyEditText = (EditText) dialogView.findViewById(R.id.companyEditText);
        companyEditText.setText(companyEditTextCard.getText());
        companyEditText.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus){
                Util.keyboardManager(companyEditText, hasFocus, getActivity());
            }
        });

        final ImageView placeVoiceRecognition = (ImageView) dialogView.findViewById(R.id.microphone_place);
        final ImageView companyVoiceRecognition = (ImageView) dialogView.findViewById(R.id.microphone_company);

        placeVoiceRecognition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                // Each microphone uses its own request code, so onActivityResult knows which
                // static field receives the recognized text.
                voiceRecognition(Costants.INFO_PLACE_REC);
            }
        });

        companyVoiceRecognition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                voiceRecognition(Costants.INFO_COMPANY_REC);
            }
        });

        dlEditText = (EditText) dialogView.findViewById(R.id.dlEditText);
        dlEditText.setText(dlEditTextCard.getText());
        dlEditText.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus){
                Util.keyboardManager(dlEditText, hasFocus, getActivity());
            }
        });

        ImageView dlVoiceRecognition = (ImageView) dialogView.findViewById(R.id.microphone_dl);

        dlVoiceRecognition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                voiceRecognition(Costants.INFO_DL_REC);
            }
        });

        securityEditText = (EditText) dialogView.findViewById(R.id.securityEditText);
        securityEditText.setText(securityEditTextCard.getText());
        securityEditText.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus){
                Util.keyboardManager(securityEditText, hasFocus, getActivity());
            }
        });

        final ImageView securityVoiceRecognition = (ImageView) dialogView.findViewById(R.id.microphone_security);

        securityVoiceRecognition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                voiceRecognition(Costants.INFO_SECURITY_REC);
            }
        });

        weatherEditText = (EditText) dialogView.findViewById(R.id.weatherEditText);


        weatherEditText.setText( weatherEditTextCard.getText());

         weatherEditText.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus){
                Util.keyboardManager( weatherEditText, hasFocus, getActivity());
            }
        });

        final ImageView weatherVoiceRecognition = (ImageView) dialogView.findViewById(R.id.microphone_weather);

        weatherVoiceRecognition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                voiceRecognition(Costants.INFO_WEATHER_REC);
            }
        });

        dateTextView = (TextView) dialogView.findViewById(R.id.inspection_date_label);

        // The date comes from the card label, not from mCurrentInfo, so it reflects any value
        // saved since the last refresh.
        dateTextView.setText(inspectionDateLabelInfoCard.getText());

        // The calendar starts at the current date each time the popup is built, so the picker
        // opens on today rather than on the date already shown.
        final Calendar myCalendar = Calendar.getInstance();

        dateTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Util.setDatePickerDialog supplies the date-set listener bound to dateTextView
                // and myCalendar; the picker starts at myCalendar's year, month and day.
                DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(), Util.setDatePickerDialog(dateTextView, myCalendar), myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.show();
            }
        });

        TextView cancel = (TextView) dialogView.findViewById(R.id.feedback_cancel);
        TextView save = (TextView) dialogView.findViewById(R.id.feedback_save);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String place = placeEditText.getText().toString();
                String company = companyEditText.getText().toString();
                String dl = dlEditText.getText().toString();
                String security = securityEditText.getText().toString();
                String weather = weatherEditText.getText().toString();
                String date = dateTextView.getText().toString();

                // The card is updated at once with the popup values, before the presenter saves
                // them, so the screen does not wait for a refresh.
                placeEditTextInfoCard.setText(place);
                companyEditTextCard.setText(company);
                dlEditTextCard.setText(dl);
                securityEditTextCard.setText(security);
                weatherEditTextCard.setText(weather);
                inspectionDateLabelInfoCard.setText(date);

                // A new JournalInfo is built on every save, stamped with the current time.
                JournalInfo journalInfo = new JournalInfo(place, date, weather, company, dl, security, Util.getCurrentTimestamp());

                // Copying the id of the info last shown by refreshInfo ties this save to that
                // record; without existing info no id is set.
                if (mCurrentInfo!= null){
                    journalInfo.setInfoId(mCurrentInfo.getInfoId());
                }

                // The card replaces the add-info icon immediately, matching the state refreshInfo
                // sets for non-null info.
                addInfo.setVisibility(View.GONE);
                info_card.setVisibility(View.VISIBLE);

               Journal currentJournal = mJournalsAdapter.getItem(selectedJournalIndex);
                mPresenter.saveJournalInfo(currentJournal, journalInfo);
                alertDialog.dismiss();
            }
        });

        alertDialog.show();

        if (Util.getScreenInches(getActivity())<= Costants.MIN_SCREEN_SIZE) {
            alertDialog.getWindow().setLayout((int) getActivity().getResources().getDimension(R.dimen.popup_smart_width), (int) getActivity().getResources().getDimension(R.dimen.popup_smart_height));
        }else {
            alertDialog.getWindow().setLayout((int) getActivity().getResources().getDimension(R.dimen.popup_width), (int) getActivity().getResources().getDimension(R.dimen.popup_height));
        }

        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));



    }

    /**
     * This method is used for show a "popup" dialog view for add/modify a {@link Feedback}
     * @param feedback
     * @param dialogBuilder
     * @param inflater
     * @param type
     * @param dialogTitle
     * @param hint
     */
    private void setListPopUp(final Feedback feedback, AlertDialog.Builder dialogBuilder, final LayoutInflater inflater, final int type, String dialogTitle, String hint) {

        // Used both to add (feedback null) and to modify an annotation or signature. The type
        // picks the placeholder, the voice code, the image action and the presenter list.
        View dialogView = inflater.inflate(R.layout.feedback_diary_popup, null);

        dialogBuilder.setView(dialogView);

        final AlertDialog alertDialog = dialogBuilder.create();

        image = dialogView.findViewById(R.id.photo_view);

        if (type == Costants.SIGN){
            // Signature popups show the signature drawable as a background until a signature image
            // is loaded.
            image.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.firma_due, null));
        }

        noteEdit = dialogView.findViewById(R.id.feedbackNoteEditText);
        noteEdit.setHint(hint);


        if (feedback != null) {

            noteEdit.setText(feedback.getNote());

            // An existing feedback clears the image resource first, then prefers its local image
            // URL and falls back to the cloud URL with a placeholder when the local one is null or
            // empty.
            image.setImageResource(android.R.color.transparent);

            if (feedback.getImageUrl() != null && !feedback.getImageUrl().equalsIgnoreCase("")) {

                Glide.with(getContext())
                        .load(feedback.getImageUrl())
                        .centerCrop()
                        .into(image);

            } else {

                Glide.with(getContext())
                        .load(feedback.getImageCloudUrl())
                        .placeholder(R.drawable.ph_image)
                        .centerCrop()
                        .into(image);

            }


        }

        noteEdit.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus){
                Util.keyboardManager(noteEdit, hasFocus, getActivity());
            }
        });


        TextView label = dialogView.findViewById(R.id.feedback_label);

        label.setText(dialogTitle);

        ImageView voice = dialogView.findViewById(R.id.microphone);

        voice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type == Costants.SIGN){
                voiceRecognition(Costants.VOICE_RECOGNITON_NOTE_SIGN);
                }else {
                voiceRecognition(Costants.VOICE_RECOGNITON_NOTE);
                }
            }
        });


        TextView cancel = (TextView) dialogView.findViewById(R.id.feedback_cancel);
        TextView save = (TextView) dialogView.findViewById(R.id.feedback_save);


        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                // Clearing pathImage on cancel keeps a picture taken in this dialog from attaching
                // to the next feedback saved.
                pathImage  = null;

            }
        });

        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                // The cancel listener also covers closing without the cancel button, for example
                // with the back key, since tapping outside is disabled.
                pathImage = null;
            }
        });

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // With no note and no new picture the dialog just closes; nothing is sent to the
                // presenter, even when editing an existing feedback.
                if ((noteEdit.getText().toString()).equalsIgnoreCase("") && pathImage == null){
                    alertDialog.dismiss();
                    return;
                }

                Feedback currentFeedback = null;

                // Editing keeps the original feedback id and cloud URL and takes the new local
                // path if a picture was picked, otherwise null. A new feedback gets an empty cloud
                // URL. The note and a fresh timestamp are always set.
                if (feedback != null) {
                    if (pathImage != null) {
                        currentFeedback = new Feedback(noteEdit.getText().toString(), pathImage,
                                feedback.getImageCloudUrl(), Util.getCurrentTimestamp());
                    } else {

                        currentFeedback = new Feedback(noteEdit.getText().toString(), null,
                                feedback.getImageCloudUrl(), Util.getCurrentTimestamp());
                    }

                    currentFeedback.setFeedbackId(feedback.getFeedbackId());
                } else {

                    if (pathImage != null) {
                        currentFeedback = new Feedback(noteEdit.getText().toString(), pathImage, "", Util.getCurrentTimestamp());
                    } else {

                        currentFeedback = new Feedback(noteEdit.getText().toString(), null, "", Util.getCurrentTimestamp());
                    }
                }

               Journal currentJournal = mJournalsAdapter.getItem(selectedJournalIndex);
                // pathImage is reset before the presenter call, so the next popup starts without a
                // picture whatever the save does.
                pathImage = null;

                // Only the ANNOTATION and SIGN types are saved and close the dialog; any other
                // type leaves the dialog open with nothing sent.
                switch (type) {
                    case Costants.ANNOTATION:
                        mPresenter.saveFeedback(currentJournal, currentFeedback, Costants.ANNOTATION);
                        alertDialog.dismiss();
                        break;
                    case Costants.SIGN:
                        mPresenter.saveFeedback(currentJournal, currentFeedback, Costants.SIGN);
                        alertDialog.dismiss();
                        break;
                    default:
                        break;
                }


            }
        });

        // The fragment reference is taken so CameraUtils can start the camera for this fragment,
        // which routes the result to onActivityResult here.
        final Fragment fragment = this;

        image = dialogView.findViewById(R.id.photo_view);

        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Signatures open SignActivity; any other type opens the camera. Both results
                // arrive in onActivityResult, which sets pathImage and loads it into image.
                if (type == Costants.SIGN){

                    Intent intent = new Intent(getActivity(), SignActivity.class);
                    startActivityForResult(intent, Costants.SIGN_ACTIVITY);
                }else{
                    CameraUtils.openCameraView(getActivity(), fragment);
                }


            }
        });

        alertDialog.show();

        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        if (Util.getScreenInches(getActivity())<= Costants.MIN_SCREEN_SIZE) {
            alertDialog.getWindow().setLayout((int) getActivity().getResources().getDimension(R.dimen.popup_smart_width), (int) getActivity().getResources().getDimension(R.dimen.popup_smart_height));
        }else {
            alertDialog.getWindow().setLayout((int) getActivity().getResources().getDimension(R.dimen.popup_width), (int) getActivity().getResources().getDimension(R.dimen.popup_height));
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Each branch matches a request code with RESULT_OK and writes into the static field
        // assigned when its popup was last built. Cancelled or failed requests fall through and
        // change nothing.
        if (requestCode == Costants.JOURNAL_DESCRIPTION_REC && resultCode == Activity.RESULT_OK) {

            Util.firstUpperLetter(measureDescription, data);
        }
        else if (requestCode == Costants.JOURNAL_DESCRIPTION_WORKER_REC && resultCode == Activity.RESULT_OK) {
            Util.firstUpperLetter(workersDescription, data);
        }
        else if (requestCode == Costants.VOICE_RECOGNITON_NOTE && resultCode == Activity.RESULT_OK) {
            Util.firstUpperLetter(noteEdit, data);
        }else if (requestCode == Costants.VOICE_RECOGNITON_NOTE_SIGN && resultCode == Activity.RESULT_OK) {
            // Signature notes, dl and security use nameUpperLetter; the other voice fields use
            // firstUpperLetter.
            Util.nameUpperLetter(noteEdit, data);
        }else if (requestCode == Costants.INFO_PLACE_REC && resultCode == Activity.RESULT_OK) {
            Util.firstUpperLetter(placeEditText, data);
        }else if (requestCode == Costants.INFO_COMPANY_REC && resultCode == Activity.RESULT_OK) {
            Util.firstUpperLetter(companyEditText, data);
        }else if (requestCode == Costants.INFO_WEATHER_REC && resultCode == Activity.RESULT_OK) {
            Util.firstUpperLetter(weatherEditText, data);
        }
        else if (requestCode == Costants.INFO_DL_REC && resultCode == Activity.RESULT_OK) {
            Util.nameUpperLetter(dlEditText, data);
        }
        else if (requestCode == Costants.INFO_SECURITY_REC && resultCode == Activity.RESULT_OK) {
            Util.nameUpperLetter(securityEditText, data);
        }else if ((requestCode == Costants.ADD_REPORT_PHOTO_CODE || requestCode == Costants.SIGN_ACTIVITY) && resultCode == Activity.RESULT_OK) {
            // The photo or signature path is read from the "result" extra. It is kept in pathImage
            // for the feedback popup's save button and loaded into image, whose background is made
            // transparent so the placeholder is replaced.
            pathImage = data.getStringExtra("result");
            image.setBackgroundResource(android.R.color.transparent);

            Glide.with(getContext())
                    .load(pathImage)
                    .centerCrop()
                    .into(image);
        }
    }

    /**
     * This method provides UI updates for journal list.
     * @param journals journal's array for populating {@link #mJournalsAdapter}.
     */
    @Override
    public void showJournals(ArrayList<Journal> journals) {

        // A non-empty list shows both panes and hides the empty state; an empty list shows the
        // empty state and hides both panes.
        if (journals.size() > 0){
            scrollView.setVisibility(View.VISIBLE);
            rightView.setVisibility(View.VISIBLE);
            hideEmptyState();
        }else
        {
            showEmptyState();
        }

        // The field now points at the presenter's list, and the adapter has its data replaced.
        // notifyDataSetInvalidated is called before replaceData, so any refresh after the swap
        // depends on replaceData.
        mJournals = journals;

        mJournalsAdapter.notifyDataSetInvalidated();
        mJournalsAdapter.replaceData(journals);


        // Row 0 is checked only when the selection is still at its initial position 0; a later
        // selection keeps its own highlight.
        if (journals.size() > 0 && selectedJournalIndex == 0) {
            reportListView.setItemChecked(0, true);
        }
    }

    /**
     * This method shows the loader.
     */
    @Override
    public void showLoader() {
        Util.showLoader(getActivity());
    }

    /**
     * This method hides the loader.
     */
    @Override
    public void hideLoader() {
        Util.hideLoader();
    }

    /**
     * This method provides position of the selected journal in the list.
     * @return {@link #selectedJournalIndex}
     */
    @Override
    public int getSelectedJournalIndex() {
        return selectedJournalIndex;
    }

    /**
     * This method hides the loader and shows the empty state when there are no journals.
     */
    @Override
    public void handleEmptyStateAndLoaderOnFirstDownloadData(int mJournalsSize) {

        // Called after the first data download: the loader is hidden either way, but the empty
        // state appears only for zero journals. A non-zero size leaves the panes to showJournals.
        hideLoader();


        if (mJournalsSize == 0){
            showEmptyState();
        }
    }

    private void showEmptyState(){

        // The panes are removed from layout while the empty-state views appear on top.
        rightView.setVisibility(View.GONE);
        scrollView.setVisibility(View.GONE);

        emptyStateImage.setVisibility(View.VISIBLE);
        emptyStateDescription.setVisibility(View.VISIBLE);
        emptyStateTitle.setVisibility(View.VISIBLE);
    }

    private void hideEmptyState(){

        rightView.setVisibility(View.VISIBLE);
        scrollView.setVisibility(View.VISIBLE);

        // The empty-state views become INVISIBLE rather than GONE, so they keep their layout space
        // while hidden.
        emptyStateImage.setVisibility(View.INVISIBLE);
        emptyStateDescription.setVisibility(View.INVISIBLE);
        emptyStateTitle.setVisibility(View.INVISIBLE);
    }

    /**
     * This method shows a dialog with the given title and message.
     * @param title
     * @param message
     */
    @Override
    public void showMessage(String title, String message) {
        // The OK button's listener is empty; the dialog closes on the press.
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

    /**
     * This method shows the loader with a percentage.
     */
    @Override
    public void showLoaderPercentage() {
        Util.showLoaderPercentage(getActivity());
    }

    /**
     * This method hides the loader with a percentage.
     */
    @Override
    public void hideLoaderPercentage(int percentage) {
        Util.hideLoaderPercentage(getActivity(), percentage);
    }

    /**
     * This method shows a pop up that leads to the documents section.
     */
    @Override
    public void showDocumentsPopUp() {

        try {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mContext);
            // The popup is built with mContext from onAttach. Any exception here, for example from
            // the cast to MainActivity, is caught, and the popup is then not shown.
            LayoutInflater inflater = getLayoutInflater();
            ((MainActivity)getActivity()).setBottomDocNotification();
            showDocumentsPopUp(dialogBuilder, inflater);
        }catch (Exception er)
        {
          //Empty Body
        }
    }

    private void showDocumentsPopUp(AlertDialog.Builder dialogBuilder, LayoutInflater inflater){

        // The pdf2doc button calls go2Documents on the host MainActivity; the close button only
        // dismisses the dialog.
        View dialogView = inflater.inflate(R.layout.new_pdf_popup, null);
        dialogBuilder.setView(dialogView);
        final AlertDialog alertDialog = dialogBuilder.create();

        TextView view = dialogView.findViewById(R.id.pdf2doc_button);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity)getActivity()).go2Documents();
                alertDialog.dismiss();
            }
        });

        TextView cancelView = dialogView.findViewById(R.id.pdf_close);

        cancelView .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.show();

    }

    /**
     * This method is used for update journal information view.
     * @param journalInfo
     */
    @Override
    public void refreshInfo(JournalInfo journalInfo) {

        // Non-null info is stored as mCurrentInfo and shown on the card with the add icon hidden.
        // Null clears mCurrentInfo and the card texts and shows the add icon, the same state a
        // journal click sets before loading.
        if (journalInfo != null){
            mCurrentInfo = journalInfo;
            info_card.setVisibility(View.VISIBLE);
            addInfo.setVisibility(View.GONE);
            placeEditTextInfoCard.setText(journalInfo.getPlace());
            weatherEditTextCard.setText(journalInfo.getWeather());
            inspectionDateLabelInfoCard.setText(journalInfo.getDate());
            companyEditTextCard.setText(journalInfo.getCompany());
            dlEditTextCard.setText(journalInfo.getDl());
            securityEditTextCard.setText(journalInfo.getSecurity());
        }else {
            mCurrentInfo = null;
            placeEditTextInfoCard.setText("");
            weatherEditTextCard.setText("");
            inspectionDateLabelInfoCard.setText("");
            companyEditTextCard.setText("");
            dlEditTextCard.setText("");
            securityEditTextCard.setText("");
            info_card.setVisibility(View.INVISIBLE);
            addInfo.setVisibility(View.VISIBLE);
        }

    }

    /**
     * This method is used for update journal workers list.
     * Update all UI changes at real time by passing by a new array {@code workers}.
     * @param workers {@link Worker} array.
     */
    @Override
    public void refreshWorkers(ArrayList<Worker> workers) {
        // Only the adapter's data is replaced with the passed list; the adapter, not the field, is
        // what the list view and getCurrentJournalDetailFromView read.
        mWorkers = new ArrayList<>();

        mWorkersAdapter.notifyDataSetInvalidated();
        mWorkersAdapter.replaceData(workers);

    }

    /**
     * This method is used for update journal measurement list.
     * Update all UI changes at real time by passing by a new array {@code measures}.
     * @param measures {@link Measure} array.
     */
    @Override
    public void refreshMeasures(ArrayList<Measure> measures) {

        // Only the adapter's data is replaced with the passed list; the PDF detail reads measures
        // back from the adapter.
        mMeasures = new ArrayList<>();

        mMeasuresAdapter.notifyDataSetInvalidated();
        mMeasuresAdapter.replaceData(measures);

    }

    /**
     * This method is used for update journal annotation list.
     * Update all UI changes at real time by passing by a new array {@code annotations}.
     * @param annotations {@link Feedback} array.
     */
    @Override
    public void refreshAnnotations(ArrayList<Feedback> annotations) {


        // Only the annotation adapter's data is replaced with the passed list.
        mAnnotations = new ArrayList<>();

        mAnnotationsAdapter.notifyDataSetInvalidated();
        mAnnotationsAdapter.replaceData(annotations);

    }

    /**
     * This method is used for update {@link Feedback} array for signature.
     * Update all UI changes at real time by passing by a new array {@code signs}.
     * @param signs {@link Feedback} array.
     */
    @Override
    public void refreshSign(ArrayList<Feedback> signs) {
        // Only the signature adapter's data is replaced with the passed list.
        mSigns = new ArrayList<>();
        mSignAdapter.notifyDataSetInvalidated();
        mSignAdapter.replaceData(signs);

    }

    /* Listeners */

    OnMeasureClickListener measureItemListener = new OnMeasureClickListener() {

        // Each item listener builds a fresh dialog builder when clicked, so menu popups never
        // share a builder with the popups opened from onCreateView.
        @Override
        public void onMeasureClick(Measure measure) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
            LayoutInflater inflater = getLayoutInflater();
            setMeasureMenuPopUp(dialogBuilder, inflater, measure);
        }
    };

    OnWorkerClickListener workerItemListener = new OnWorkerClickListener() {
        @Override
        public void onWorkerClick(Worker worker) {

            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
            LayoutInflater inflater = getLayoutInflater();
            setWorkerMenuPopUp(dialogBuilder, inflater, worker);
        }
    };

    /**
     * One listener serves both feedback adapters; the type passed in tells the menu whether it is
     * an annotation or a signature.
     */
    OnListClickListener listItemListener = new OnListClickListener() {
        @Override
        public void onFeedbackClick(Feedback feedback, int type) {

            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
            LayoutInflater inflater = getLayoutInflater();
            setFeedbackMenuPopUp(dialogBuilder, inflater, feedback, type);
        }
    };

    /**
     * Handles the per-journal menu icon in the journal list, separately from the row click that
     * selects a journal.
     */
    MenuJournalModListener menuJournalItemListener = new MenuJournalModListener() {
        @Override
        public void onJournalModClick(Journal journal) {

            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
            LayoutInflater inflater = getLayoutInflater();
            setJournalMenuPopUp(dialogBuilder, inflater, journal);
        }
    };

    /**
     * This method provides a menu journal pop up for modify, delete or share a {@link Journal}
     * @param dialogBuilder
     * @param inflater
     * @param journal
     */
    private void setJournalMenuPopUp(AlertDialog.Builder dialogBuilder, LayoutInflater inflater, final Journal journal) {


        View dialogView = inflater.inflate(R.layout.report_menu_popup, null);
        dialogBuilder.setView(dialogView);
        final AlertDialog alertDialog = dialogBuilder.create();

        TextView title = (TextView) dialogView.findViewById(R.id.modMenuLabel);
        // The shared report_menu_popup layout is used here with modify, delete and share; the
        // other item menus hide share.
        title.setText(journal.getName());

        TextView mod = (TextView) dialogView.findViewById(R.id.modifyButton);
        mod.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Modify reopens the name dialog with the journal, so the presenter's newJournal
                // receives the existing journal along with the new name.
                setJournalPopUp(dialogBuilder, inflater, journal);
                alertDialog.dismiss();
            }
        });

        TextView delete = (TextView) dialogView.findViewById(R.id.modMenuDelete);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The deleted journal is located by reference in the adapter; -1 means it was not
                // found.
                int deletedIndex = -1;
                for (int i = 0; i < mJournalsAdapter.getCount(); i++) {
                    if (mJournalsAdapter.getItem(i) == journal) {
                        deletedIndex = i;
                        break;
                    }
                }
                // Deleting a row above the selection moves the selection up by one, so it stays on
                // the same journal once the list shrinks. For example, with row 3 selected,
                // deleting row 1 leaves the selection at 2.
                if (deletedIndex != -1 && deletedIndex < selectedJournalIndex) {
                    selectedJournalIndex--;
                } else if (deletedIndex == selectedJournalIndex) {
                    // Deleting the selected row resets the selection to 0 and blanks the detail
                    // views, then loads the journal that will become row 0: row 1 when row 0 is
                    // deleted, otherwise row 0. Nothing is loaded when no such row exists, for
                    // example when the last journal is deleted.
                    selectedJournalIndex = 0;
                    clearView();
                    refreshInfo(null);
                    int nextIndex = deletedIndex == 0 ? 1 : 0;
                    if (nextIndex < mJournalsAdapter.getCount()) {
                        mPresenter.retrieveJournalDetail(mJournalsAdapter.getItem(nextIndex));
                    }
                }
                // The presenter is asked to delete only after the selection and detail reload have
                // been arranged against the adapter's current, not yet shrunk, contents.
                mPresenter.deleteJournal(journal);
                alertDialog.dismiss();
            }
        });

        TextView share = dialogView.findViewById(R.id.modShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The share screen gets the journal's id, name, creator id and role, plus the
                // "journal_list" label.
                ShareDocument document = new ShareDocument(
                        journal.getJournalId(),
                        journal.getName(),
                        journal.getCreatedById(),
                        journal.getRole(),
                        "journal_list");

                new ShareView(getActivity(), document);
            }
        });

        TextView cancel = (TextView) dialogView.findViewById(R.id.modMenuCancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        alertDialog.show();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }


    /**
     * Same name dialog as setDiaryPopUp, but with no default date name: a null journal leaves the
     * field empty, while a given journal prefills its name.
     */
    private void setJournalPopUp(AlertDialog.Builder dialogBuilder, LayoutInflater inflater, final Journal journal) {

        View dialogView = inflater.inflate(R.layout.new_journal_popup, null);
        dialogBuilder.setView(dialogView);
        final AlertDialog alertDialog = dialogBuilder.create();

        final EditText folderName = (EditText) dialogView.findViewById(R.id.diaryNameEditText);

        if (journal != null){
            folderName.setText(journal.getName());
        }

        folderName.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus){
                Util.keyboardManager(folderName, hasFocus, getActivity());
            }
        });

        TextView cancel = (TextView) dialogView.findViewById(R.id.new_diary_cancel);
        TextView save = (TextView) dialogView.findViewById(R.id.new_diary_next);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String title = folderName.getText().toString();
                if (!title.isEmpty()) {
                    mPresenter.newJournal(title, journal);
                    alertDialog.dismiss();
                }
                else {
                    folderName.setError(getResources().getString(R.string.folder_error));
                }
            }
        });

        alertDialog.show();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }



    private void setFeedbackMenuPopUp(AlertDialog.Builder dialogBuilder, LayoutInflater inflater, final Feedback feedback, final int type) {


        View dialogView = inflater.inflate(R.layout.report_menu_popup, null);
        dialogBuilder.setView(dialogView);
        final AlertDialog alertDialog = dialogBuilder.create();

        TextView share = dialogView.findViewById(R.id.modShare);
        share.setVisibility(View.GONE);

        TextView title = (TextView) dialogView.findViewById(R.id.modMenuLabel);
        // The menu title shows the feedback note; modify is relabelled with the report_mod string
        // and share is hidden.
        title.setText(feedback.getNote());

        TextView mod = (TextView) dialogView.findViewById(R.id.modifyButton);
        mod.setText(getResources().getString(R.string.report_mod));
        mod.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Modify reopens the feedback popup in edit mode with the type's own title and
                // hint; unknown types open nothing, but the menu still closes.
                switch (type){

                    case Costants.ANNOTATION:
                        setListPopUp(feedback, dialogBuilder, inflater, type, getActivity().getResources().getString(R.string.journal_annotation_mod), resources.getString(R.string.journal_annotation));
                        break;
                    case Costants.SIGN:
                        setListPopUp(feedback, dialogBuilder, inflater, type, getActivity().getResources().getString(R.string.journal_signatures_mod), resources.getString(R.string.journal_sign));
                        break;
                    default:
                        break;
                }

                alertDialog.dismiss();
            }
        });

        TextView delete = (TextView) dialogView.findViewById(R.id.modMenuDelete);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletion targets the journal at selectedJournalIndex, with the type choosing
                // which feedback list the presenter removes from.
                Journal currentJournal = mJournalsAdapter.getItem(selectedJournalIndex);

                mPresenter.deleteFeedback(currentJournal, feedback, type);
                alertDialog.dismiss();
            }
        });

        TextView cancel = (TextView) dialogView.findViewById(R.id.modMenuCancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        alertDialog.show();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    private void setMeasureMenuPopUp(AlertDialog.Builder dialogBuilder, LayoutInflater inflater, final Measure measure) {


        View dialogView = inflater.inflate(R.layout.report_menu_popup, null);
        dialogBuilder.setView(dialogView);
        final AlertDialog alertDialog = dialogBuilder.create();

        TextView share = dialogView.findViewById(R.id.modShare);
        share.setVisibility(View.GONE);

        TextView title = (TextView) dialogView.findViewById(R.id.modMenuLabel);
        // Same menu layout as for feedback, titled with the measure description; modify reopens
        // the measure popup in edit mode.
        title.setText(measure.getDescription());

        TextView mod = (TextView) dialogView.findViewById(R.id.modifyButton);
        mod.setText(getResources().getString(R.string.report_mod));
        mod.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                setMeasurePopUp(measure, dialogBuilder, inflater);
                alertDialog.dismiss();
            }
        });

        TextView delete = (TextView) dialogView.findViewById(R.id.modMenuDelete);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The measure is deleted from the journal at selectedJournalIndex.
                Journal currentJournal = mJournalsAdapter.getItem(selectedJournalIndex);

                mPresenter.deleteMeasure(currentJournal, measure);
                alertDialog.dismiss();
            }
        });

        TextView cancel = (TextView) dialogView.findViewById(R.id.modMenuCancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        alertDialog.show();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    private void setWorkerMenuPopUp(AlertDialog.Builder dialogBuilder, LayoutInflater inflater, final Worker worker) {


        View dialogView = inflater.inflate(R.layout.report_menu_popup, null);
        dialogBuilder.setView(dialogView);
        final AlertDialog alertDialog = dialogBuilder.create();


        TextView share = dialogView.findViewById(R.id.modShare);
        share.setVisibility(View.GONE);

        TextView title = (TextView) dialogView.findViewById(R.id.modMenuLabel);
        // Same menu layout, titled with the worker description; modify reopens the worker popup in
        // edit mode.
        title.setText(worker.getDescription());

        TextView mod = (TextView) dialogView.findViewById(R.id.modifyButton);
        mod.setText(getResources().getString(R.string.report_mod));
        mod.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setWorkerPopUp(worker, dialogBuilder, inflater);
                alertDialog.dismiss();
            }
        });

        TextView delete = (TextView) dialogView.findViewById(R.id.modMenuDelete);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The worker is deleted from the journal at selectedJournalIndex.
                Journal currentJournal = mJournalsAdapter.getItem(selectedJournalIndex);

                mPresenter.deleteWorker(currentJournal, worker);
                alertDialog.dismiss();
            }
        });

        TextView cancel = (TextView) dialogView.findViewById(R.id.modMenuCancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        alertDialog.show();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }



    /* Utils */

    private void voiceRecognition(int requestCode) {
        // Starts speech recognition with the free-form language model and a prompt; the text comes
        // back to onActivityResult under the given request code.
        try {
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                    RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getResources().getString(R.string.voice_recognition_text));
            startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException a) {
            // When no activity can handle speech recognition, ActivityNotFoundException is caught
            // and a store page is opened with ACTION_VIEW instead.
            Intent gotoMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("https://market.android.com/details?id=com.google.android.tts"));
            startActivity(gotoMarket);
        }
    }


    private void clearView() {

        // Fresh empty lists are given to all four detail adapters and each is notified, leaving
        // the lists empty until the presenter sends the next journal's detail.
        mAnnotations = new ArrayList<>();
        mMeasures = new ArrayList<>();
        mWorkers = new ArrayList<>();
        mSigns = new ArrayList<>();

        mAnnotationsAdapter.replaceData(mAnnotations);
        mMeasuresAdapter.replaceData(mMeasures);
        mWorkersAdapter.replaceData(mWorkers);
        mSignAdapter.replaceData(mSigns);

        mAnnotationsAdapter.notifyDataSetChanged();
        mMeasuresAdapter.notifyDataSetChanged();
        mWorkersAdapter.notifyDataSetChanged();
        mSignAdapter.notifyDataSetChanged();
    }

    private JournalDetail getCurrentJournalDetailFromView(){

        // Snapshot for the PDF: the info values come from the card texts and the four lists from
        // their adapters, so the document matches what is on screen, including card edits made
        // before the presenter refreshed.
        JournalDetail journalDetail = new JournalDetail();

        journalDetail.setPlace(placeEditTextInfoCard.getText().toString());
        journalDetail.setDate(inspectionDateLabelInfoCard.getText().toString());
        journalDetail.setWeather(weatherEditTextCard.getText().toString());
        journalDetail.setCompany(companyEditTextCard.getText().toString());
        journalDetail.setDl(dlEditTextCard.getText().toString());
        journalDetail.setSecurity(securityEditTextCard.getText().toString());

        journalDetail.setMeasures(mMeasuresAdapter.getList());
        journalDetail.setWorkers(mWorkersAdapter.getList());
        journalDetail.setAnnotation(mAnnotationsAdapter.getList());
        journalDetail.setSigns(mSignAdapter.getList());

        return journalDetail;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stored for showDocumentsPopUp.
        mContext = context;
    }

    /**
     * This method shows a progress dialog while the PDF is being created.
     */
    @Override
    public void showDialog() {

        // A new non-cancelable progress dialog is created on each call and stored in dialog, where
        // hideDialog, onPause and onDestroy can reach it.
        dialog = new ProgressDialog(getActivity(), R.style.MyAlertDialogStyle);
        dialog.setCancelable(false);
        dialog.setMessage(getResources().getString(R.string.dialog_pdf));
        dialog.show();
    }

    /**
     * This method hides the progress dialog if it is showing.
     */
    @Override
    public void hideDialog() {
        // Assumes showDialog has already created dialog; it is dismissed only if still showing.
        if (dialog.isShowing())
            dialog.dismiss();
    }

    /**
     * This method creates the PDF of the selected journal with the retrieved letterhead.
     * @param letterheadInfo the retrieved {@link LetterheadInfo}.
     */
    @Override
    public void onLetterHeadRetrieved(LetterheadInfo letterheadInfo) {

        // Second half of the PDF flow started by the createPDF button: the letterhead, the
        // activity, the selected journal and a snapshot of the current screen go to the
        // presenter's createPdf.
        Journal currentJournal = mJournalsAdapter.getItem(selectedJournalIndex);

        mPresenter.createPdf(letterheadInfo, getActivity(), currentJournal, getCurrentJournalDetailFromView());
    }
}

/*
 * Shows and edits one daily work journal as a fragment: an info card, lists of measures, workers,
 * annotations and signatures, and actions that rebuild the journal list or produce a PDF. Each
 * list has its own adapter, built in onCreate, that feeds a MyListView, and tapping a row opens a
 * modify/delete/cancel menu popup. Every add or edit popup collects its input and hands it, along
 * with selectedJournal, to the JournalContract presenter, while the public refresh methods load
 * data back into the card and the adapters. setPresenter and setSelectedJournal must run before
 * onCreate, which asks the presenter for the selected journal straight away. Voice input, camera
 * photos and drawn signatures come back through onActivityResult, which writes into the popup
 * fields that are currently open.
 */
package obronix.me.beta.reports.dailyReport;

import obronix.me.beta.R;
import obronix.me.beta.camera.CameraUtils;
import obronix.me.beta.data.source.Injection;
import obronix.me.beta.data.source.model.LetterheadInfo;
import obronix.me.beta.gallery.adapter.sign.SignActivity;
import obronix.me.beta.letterhead.LetterHeadActivity;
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
import obronix.me.beta.utils.ActivityUtils;
import obronix.me.beta.utils.Costants;
import obronix.me.beta.utils.Util;
import obronix.me.beta.utils.share.ShareView;
import obronix.me.beta.utils.share.model.ShareDocument;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.google.android.material.textfield.TextInputEditText;

import java.util.ArrayList;
import java.util.Calendar;

public class JournalFormView extends Fragment {

    /**
     * Receives every save, delete, share and PDF request; set through setPresenter, and still null
     * if that has not been called before onCreate.
     */
    private JournalContract.Presenter mPresenter;

    private NestedScrollView scrollView;

    // Common journal activity fields
    private ImageView infoModIcon;

    /**
     * Custom list views, each bound in onCreateView to the adapter of the same kind: annotations,
     * measures, workers and signatures.
     */
    private MyListView annotationListView, measuresListView, workersListView, signListView;

    private TextView returnToReports, newJournal, createPDF, createPDFTop;

    private RelativeLayout relative_back;

    private Resources resources;

    // Journal info card fields
    private LinearLayout info_card;

    /**
     * Read-only copies of the journal info shown on the card; setInfoPopUp copies them into the
     * popup and copies the edited values back on save.
     */
    private EditText placeEditTextInfoCard, companyEditTextCard, weatherEditTextCard, dlEditTextCard, securityEditTextCard;

    private TextView inspectionDateLabelInfoCard;

    // Views on popup info dialog
    static EditText placeEditText, companyEditText, weatherEditText, dlEditText,securityEditText;

    /**
     * Date label inside the info popup; setInfoPopUp reassigns it whenever the popup opens, and
     * the save handler reads it.
     */
    private TextView dateTextView;

    /**
     * Info most recently handed to refreshInfo; its id goes onto the JournalInfo built on save, so
     * an edit keeps the same record id instead of leaving it unset.
     */
    private JournalInfo mCurrentInfo;

    //End journal info card fields

    // Journal feedback card fields
    private ImageView addInfo, addMeasure, addWorker, addAnnotation, addSign;

    /**
     * Static, so it is shared by every instance of this fragment; setListPopUp points it at the
     * note field of the open popup, and onActivityResult writes voice results into it.
     */
    static TextInputEditText noteEdit;

    /**
     * Static fields reassigned each time the measure or worker popup opens, so a recognition
     * result always lands in the most recently opened popup.
     */
    static EditText measureDescription, workersDescription;

    // End journal feedback card fields

    // Empty fields view
    private ImageView emptyStateImage;

    private TextView emptyStateTitle, emptyStateDescription;

    //End empty fields view


    private Journal selectedJournal;

    /**
     * Local path of a photo or signature picked for the open annotation/sign popup; set in
     * onActivityResult, read on save, and reset to null on save, on the cancel button and on
     * dialog cancel so it cannot carry over to the next popup.
     */
    private String pathImage = null;

    private int selectedJournalIndex = 0;

    /**
     * Photo view of the open annotation/sign popup; onActivityResult loads the picked image into
     * it, so it has to belong to the dialog that started the camera or signature screen.
     */
    private ImageView image;

    private JournalsAdapter mJournalsAdapter;

    private ArrayList<Journal> mJournals = new ArrayList<>();

    private ArrayList<Feedback> mAnnotations = new ArrayList<>(),
                                    mSigns = new ArrayList<>();
    private ArrayList<Measure> mMeasures = new ArrayList<>();
    private ArrayList<Worker> mWorkers = new ArrayList<>();

    private MeasuresAdapter mMeasuresAdapter;
    private WorkersAdapter mWorkersAdapter;
    private FeedbacksAdapter mAnnotationsAdapter, mSignAdapter;


    //on measure click listener
    OnMeasureClickListener measureItemListener = new OnMeasureClickListener() {
        @Override
        public void onMeasureClick(Measure clickedMeasure) {
            //new pop up
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
            LayoutInflater inflater = getLayoutInflater();
            // Each row click makes a new builder and opens the edit/delete menu for the clicked
            // measure; the worker, feedback and journal listeners below follow the same pattern.
            setMeasureMenuPopUp(dialogBuilder,inflater,clickedMeasure);
        }
    };

    //on worker click listener
    OnWorkerClickListener workerItemListener = new OnWorkerClickListener() {
        @Override
        public void onWorkerClick(Worker clickedWorker) {
            //new pop up
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
            LayoutInflater inflater = getLayoutInflater();
            setWorkerMenuPopUp(dialogBuilder,inflater,clickedWorker);
        }
    };


    //on feedback note click item listener
    OnListClickListener listItemListener = new OnListClickListener() {
        @Override
        public void onFeedbackClick(Feedback clickedFeedback, int type) {
            //new pop up
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
            LayoutInflater inflater = getLayoutInflater();
            // The type argument, ANNOTATION or SIGN, comes from whichever FeedbacksAdapter raised
            // the click and decides which titles and save branch the menu uses later.
            setFeedbackMenuPopUp(dialogBuilder, inflater, clickedFeedback, type);
        }
    };
    //on journal click item
    MenuJournalModListener menuJournalItemListener = new MenuJournalModListener() {
        @Override
        public void onJournalModClick(Journal clickedJournal) {
            //new pop up
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
            LayoutInflater inflater = getLayoutInflater();
            setJournalMenuPopUp(dialogBuilder, inflater, clickedJournal);
        }
    };

    /**
     * Requires mPresenter and selectedJournal to be set before the fragment is created; a null
     * value in either throws here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts loading the journal before any views exist; the adapters are built right after,
        // on the shared list fields, so onCreateView can attach them.
        mPresenter.getJournalById(selectedJournal.getJournalId());
        mJournalsAdapter = new JournalsAdapter(mJournals, menuJournalItemListener);
        mMeasuresAdapter = new MeasuresAdapter(mMeasures, measureItemListener);
        mWorkersAdapter = new WorkersAdapter(mWorkers, workerItemListener);
        mAnnotationsAdapter = new FeedbacksAdapter(getActivity(), mAnnotations, Costants.ANNOTATION, listItemListener);
        // Annotations and signatures share one adapter class and are told apart by the Costants
        // type, which the adapter passes back in onFeedbackClick.
        mSignAdapter = new FeedbacksAdapter(getActivity(), mSigns, Costants.SIGN, listItemListener);
    }
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {

        // Builds the layout, wires every button to its popup or presenter call, and binds the four
        // list views to the adapters created in onCreate.
        View root = layoutInflater.inflate(R.layout.journal_form_view, container, false);

        // Opens the letterhead screen as a separate activity; nothing is returned to this
        // fragment.
        TextView carta = (TextView) root.findViewById(R.id.goToCartaIntestata);
        carta.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), LetterHeadActivity.class);
                startActivity(intent);
            }

        });

        emptyStateImage = (ImageView) root.findViewById(R.id.emptyStateReportImage);
        emptyStateTitle = (TextView) root.findViewById(R.id.emptyReportTitle);
        emptyStateDescription = (TextView) root.findViewById(R.id.emptyReportDescription);

        info_card = (LinearLayout) root.findViewById(R.id.journal_info_card);

        relative_back = (RelativeLayout) root.findViewById(R.id.relative_option);
        relative_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes back to the journal list by clearing every fragment, removing any leftover
                // fragment tagged JournalView, and adding a new JournalView with a new presenter
                // under the same tag so later lookups by tag find it.
                ActivityUtils.removeAllFragments(getFragmentManager());
                JournalView viewFragment = (JournalView) getFragmentManager().findFragmentByTag("JournalView");
                if (viewFragment != null){
                    getFragmentManager()
                            .beginTransaction()
                            .remove(viewFragment)
                            .commit();
                }
                // The new list screen gets its own presenter over the repository from Injection;
                // the presenter held by this fragment is not reused.
                JournalView fragment = JournalView.newInstance();
                fragment.setPresenter(
                        new JournalPresenter(fragment, Injection.provideDataRepository(getActivity()))
                );
                ActivityUtils.addFragmentToActivityWithTag(getFragmentManager(), fragment, R.id.frame_container, "JournalView");
            }
        });

        /**Informatve cards*/
        placeEditTextInfoCard = (EditText) root.findViewById(R.id.noteEditText);
        weatherEditTextCard = (EditText) root.findViewById(R.id.weatherEditText);
        inspectionDateLabelInfoCard = (TextView) root.findViewById(R.id.diary_date_label);
        companyEditTextCard = (EditText) root.findViewById(R.id.companyEditText);
        dlEditTextCard = (EditText) root.findViewById(R.id.dlEditText);
        securityEditTextCard = (EditText) root.findViewById(R.id.securityEditText);
        infoModIcon = (ImageView) root.findViewById(R.id.info_mod_icon);

        // Card fields are display-only; editing always goes through setInfoPopUp, which is opened
        // by tapping the card or the edit icon.
        placeEditTextInfoCard.setEnabled(false);
        weatherEditTextCard.setEnabled(false);
        companyEditTextCard.setEnabled(false);
        dlEditTextCard.setEnabled(false);
        securityEditTextCard.setEnabled(false);

        createPDF = (TextView) root.findViewById(R.id.generate_pdf);
        createPDFTop = (TextView) root.findViewById(R.id.generate_pdf_inspection_top);
        newJournal = (TextView) root.findViewById(R.id.create_new_instance);
        addInfo = (ImageView) root.findViewById(R.id.add_info);
        returnToReports = (TextView) root.findViewById(R.id.return_report);
        addAnnotation = (ImageView) root.findViewById(R.id.add_annotation);
        addMeasure = (ImageView) root.findViewById(R.id.add_measure);
        addWorker = (ImageView) root.findViewById(R.id.add_workers);
        addSign = (ImageView) root.findViewById(R.id.add_signatures);

        annotationListView = (MyListView) root.findViewById(R.id.annotation_list);
        annotationListView.setAdapter(mAnnotationsAdapter);

        measuresListView = (MyListView) root.findViewById(R.id.measure_list);
        measuresListView.setAdapter(mMeasuresAdapter);

        workersListView = (MyListView) root.findViewById(R.id.worker_list);
        workersListView.setAdapter(mWorkersAdapter);

        signListView = (MyListView) root.findViewById(R.id.clean_list);
        signListView.setAdapter(mSignAdapter);


        // Cached here because several dialog builders below read strings through this field rather
        // than through getResources().
        resources = getActivity().getResources();

        // Both PDF buttons only log an event and request the letterhead; the PDF is built later in
        // onLetterHeadRetrieved from the letterhead and a snapshot of the current view.
        createPDF.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.writeFacebookCreateReportEvent(getActivity());
                mPresenter.getLetterHead();
            }
        });

        createPDFTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.writeFacebookCreateReportEvent(getActivity());
                mPresenter.getLetterHead();
            }
        });

        // One builder and inflater are shared by every popup opened from this view; each popup
        // calls setView before create, so the newest layout replaces the previous one.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
        LayoutInflater inflater = getLayoutInflater();
        infoModIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //new pop up
                setInfoPopUp(dialogBuilder,inflater);
            }
        });

        addInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //pulisco i campi se presenti
                placeEditTextInfoCard.setText("");
                // Clears the card before opening the popup, because setInfoPopUp pre-fills the
                // popup from these fields; without this, stale text from an earlier journal could
                // reappear.
                companyEditTextCard.setText("");
                weatherEditTextCard.setText("");
                inspectionDateLabelInfoCard.setText("");
                dlEditTextCard.setText("");
                securityEditTextCard.setText("");
                //new pop up
                setInfoPopUp(dialogBuilder,inflater);

            }
        });

        info_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //new pop up
                setInfoPopUp(dialogBuilder,inflater);
            }
        });

        //open menu for measures
        addMeasure.setOnClickListener(new View.OnClickListener() {
            // Passing null as the measure opens the popup in add mode: the fields start empty and
            // the presenter gets null as the existing measure.
            @Override
            public void onClick(View v) {
                //new pop up
                setMeasurePopUp(null,dialogBuilder,inflater);
            }
        });

        //open menu for workers
        addWorker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //new pop up
                setWorkerPopUp(null,dialogBuilder,inflater);

            }
        });

        //open menu for local annotation
        addAnnotation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Annotation popup in add mode; the title and the hint text come from the diary
                // annotation strings.
                setListPopUp(null,dialogBuilder,inflater,Costants.ANNOTATION,  resources.getString(R.string.diary_add_annotation), resources.getString(R.string.diary_annotation_edit));
            }
        });

        //open menu for sign and objects
        addSign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same popup as for annotations but typed SIGN, which switches the photo view to a
                // signature placeholder, the photo tap to the signature screen, and the voice
                // request code.
                setListPopUp(null,dialogBuilder,inflater,Costants.SIGN,  resources.getString(R.string.diary_add_sign), resources.getString(R.string.diary_sign_edit));
            }
        });

        return root;
    }

    /**
     * Must be called before the fragment is created, because onCreate uses the presenter
     * immediately.
     */
    public void setPresenter(JournalContract.Presenter presenter) {
        mPresenter = presenter;
    }

    /**
     * Journal that all saves, deletes and the PDF act on; it must be set before onCreate, which
     * reads its id.
     */
    public void setSelectedJournal(Journal journal){selectedJournal = journal;}

    /**Set new journal pop up*/
    private void setDiaryPopUp(AlertDialog.Builder dialogBuilder, LayoutInflater inflater, Journal clickedJournal) {
        // Name dialog for a journal: pre-filled when a journal is given, and confirming with a
        // non-empty name calls newJournal with that journal, or with null when none is given.
        View dialogView = inflater.inflate(R.layout.new_journal_popup, null);
        dialogBuilder.setView(dialogView);
        final AlertDialog alertDialog = dialogBuilder.create();

        final EditText folderName = (EditText) dialogView.findViewById(R.id.diaryNameEditText);
        if (clickedJournal != null){
            folderName.setText(clickedJournal.getName());
        }
        folderName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Util.keyboardManager(folderName, hasFocus, getActivity());
            }
        });

        TextView cancel = (TextView) dialogView.findViewById(R.id.new_diary_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        TextView next = (TextView) dialogView.findViewById(R.id.new_diary_next);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = folderName.getText().toString();
                // An empty name keeps the dialog open and marks the field with an error; only a
                // non-empty name reaches the presenter.
                if (!name.isEmpty()) {
                    mPresenter.newJournal(name, clickedJournal);
                    alertDialog.dismiss();
                }else{
                    folderName.setError(getResources().getString(R.string.folder_error));
                }

            }
        });

        alertDialog.show();
        // Touching outside does not close the dialog, so it ends only through its own buttons or
        // the back key; the transparent window background lets the layout's own shape show.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
    }

    /**Set measure pop up*/
    private void setMeasurePopUp(final Measure currentMeasure, AlertDialog.Builder dialogBuilder, LayoutInflater inflater) {
        // Add/edit dialog for a measure; a non-null currentMeasure pre-fills the fields, and the
        // same object is passed to saveMeasure so the presenter can tell an edit from a new entry.
        View dialogView = inflater.inflate(R.layout.diary_mesures_popup, null);
        dialogBuilder.setView(dialogView);
        final AlertDialog alertDialog = dialogBuilder.create();

        // Assigned to the static field, not a local, because onActivityResult writes the voice
        // result for JOURNAL_DESCRIPTION_REC into it after the recognizer returns.
        measureDescription = (EditText) dialogView.findViewById(R.id.feedbackNoteEditText);
        measureDescription.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Util.keyboardManager(measureDescription, hasFocus, getActivity());
            }
        });

        ImageView microphone = (ImageView) dialogView.findViewById(R.id.microphone_measure);
        microphone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request code chosen here decides, in onActivityResult, which field receives
                // the recognized text.
                voiceRecognition(Costants.JOURNAL_DESCRIPTION_REC);
            }
        });

        final EditText number = (EditText) dialogView.findViewById(R.id.numEditText);
        number.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Util.keyboardManager(number, hasFocus, getActivity());
            }
        });
        final EditText height = (EditText) dialogView.findViewById(R.id.heightEditText);
        height.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Util.keyboardManager(height, hasFocus, getActivity());
            }
        });
        final EditText length = (EditText) dialogView.findViewById(R.id.lengthEditText);
        length.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Util.keyboardManager(length, hasFocus, getActivity());
            }
        });
        final EditText width = (EditText) dialogView.findViewById(R.id.widthEditText);
        width.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Util.keyboardManager(width, hasFocus, getActivity());
            }
        });

        // The number and size fields are filled straight from the measure's getters, which this
        // code treats as text.
        if (currentMeasure != null){
            measureDescription.setText(currentMeasure.getDescription());
            number.setText(currentMeasure.getNum());
            height.setText(currentMeasure.getHeight());
            length.setText(currentMeasure.getLength());
            width.setText(currentMeasure.getWidth());
        }

        //cancel pop up
        TextView cancel = (TextView) dialogView.findViewById(R.id.feedback_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        //save measure information
        TextView save = (TextView) dialogView.findViewById(R.id.feedback_save);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Journal tempJournal = selectedJournal;
                // Argument order is description, number, height, width, length; width comes before
                // length here even though the dialog lists length first, so a reorder must match
                // the presenter's signature.
                mPresenter.saveMeasure(tempJournal, currentMeasure, measureDescription.getText().toString(), number.getText().toString(), height.getText().toString(), width.getText().toString(), length.getText().toString());
                alertDialog.dismiss();
            }
        });

        alertDialog.show();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
    }

    /**Set worker pop up*/
    private void setWorkerPopUp(final Worker currentWorker, AlertDialog.Builder dialogBuilder, LayoutInflater inflater) {
        // Add/edit dialog for a worker entry, built the same way as the measure dialog but with
        // number and hours fields only.
        View dialogView = inflater.inflate(R.layout.journal_workers_popup, null);
        dialogBuilder.setView(dialogView);
        final AlertDialog alertDialog = dialogBuilder.create();

        // Static target for JOURNAL_DESCRIPTION_WORKER_REC results in onActivityResult.
        workersDescription = (EditText) dialogView.findViewById(R.id.feedbackNoteEditText);
        workersDescription.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Util.keyboardManager(workersDescription, hasFocus, getActivity());
            }
        });

        ImageView microphone = (ImageView) dialogView.findViewById(R.id.microphone_worker);
        microphone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                voiceRecognition(Costants.JOURNAL_DESCRIPTION_WORKER_REC);
            }
        });

        final EditText number = (EditText) dialogView.findViewById(R.id.numWorkerEditText);
        number.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Util.keyboardManager(number, hasFocus, getActivity());
            }
        });
        final EditText hours = (EditText) dialogView.findViewById(R.id.hoursEditText);
        hours.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Util.keyboardManager(hours, hasFocus, getActivity());
            }
        });

        // Edit mode: the number and hours text come from the existing worker, and the same worker
        // object is passed on to saveWorker.
        if (currentWorker != null){
            workersDescription.setText(currentWorker.getDescription());
            number.setText(currentWorker.getNum());
            hours.setText(currentWorker.getHours());
        }

        //cancel pop up
        TextView cancel = (TextView) dialogView.findViewById(R.id.feedback_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        //save worker information
        TextView save = (TextView) dialogView.findViewById(R.id.feedback_save);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Journal tempJournal = selectedJournal;
                // Saves against selectedJournal; the presenter decides between a new and an
                // existing worker from currentWorker, which is null in add mode.
                mPresenter.saveWorker(tempJournal, currentWorker, workersDescription.getText().toString(), number.getText().toString(), hours.getText().toString());
                alertDialog.dismiss();
            }
        });

        alertDialog.show();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
    }

    /**Set info pop up*/
    private void setInfoPopUp(AlertDialog.Builder dialogBuilder, LayoutInflater inflater) {
        // Edits the journal info in a popup seeded from the card; saving copies the values back to
        // the card, shows the card and sends a JournalInfo to the presenter.
        View dialogView = inflater.inflate(R.layout.journal_info_popup, null);
        dialogBuilder.setView(dialogView);
        final AlertDialog alertDialog = dialogBuilder.create();

        // Each popup field goes into a static field so onActivityResult can fill it from voice
        // input; the request codes map place, company, dl, security and weather to their own
        // fields.
        placeEditText = (EditText)dialogView.findViewById(R.id.noteEditText);
        placeEditText.setText(placeEditTextInfoCard.getText());
        placeEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Util.keyboardManager(placeEditText, hasFocus, getActivity());
            }
        });

        companyEditText = (EditText)dialogView.findViewById(R.id.companyEditText);
        companyEditText.setText(companyEditTextCard.getText());
        companyEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Util.keyboardManager(companyEditText, hasFocus, getActivity());
            }
        });

        // Voice buttons exist only for place, company, dl, security and weather; the date is
        // picked with a date dialog instead.
        ImageView microphone_place = (ImageView) dialogView.findViewById(R.id.microphone_place);
        ImageView microphone_company = (ImageView) dialogView.findViewById(R.id.microphone_company);
        microphone_place.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                voiceRecognition(Costants.INFO_PLACE_REC);
            }
        });
        microphone_company.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                voiceRecognition(Costants.INFO_COMPANY_REC);
            }
        });

        dlEditText = (EditText)dialogView.findViewById(R.id.dlEditText);
        dlEditText.setText(dlEditTextCard.getText());
        dlEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Util.keyboardManager(dlEditText, hasFocus, getActivity());
            }
        });

        ImageView microphone_dl = (ImageView) dialogView.findViewById(R.id.microphone_dl);
        microphone_dl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                voiceRecognition(Costants.INFO_DL_REC);
            }
        });

        securityEditText = (EditText)dialogView.findViewById(R.id.securityEditText);
        securityEditText.setText(securityEditTextCard.getText());
        securityEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Util.keyboardManager(securityEditText, hasFocus, getActivity());
            }
        });

        ImageView microphone_security = (ImageView) dialogView.findViewById(R.id.microphone_security);
        microphone_security.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                voiceRecognition(Costants.INFO_SECURITY_REC);
            }
        });

        weatherEditText = (EditText)dialogView.findViewById(R.id.weatherEditText);
        weatherEditText.setText(weatherEditTextCard.getText());
        weatherEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Util.keyboardManager(weatherEditText, hasFocus, getActivity());
            }
        });

        ImageView microphone_weather = (ImageView) dialogView.findViewById(R.id.microphone_weather);
        microphone_weather.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                voiceRecognition(Costants.INFO_WEATHER_REC);
            }
        });

        dateTextView = (TextView) dialogView.findViewById(R.id.inspection_date_label);
        dateTextView.setText(inspectionDateLabelInfoCard.getText());

        // Created once per popup, so the picker opens on the current date of that moment unless
        // the listener from Util.setDatePickerDialog changes the calendar.
        final Calendar myCalendar = Calendar.getInstance();

        dateTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Util.setDatePickerDialog builds the listener and receives the label and the
                // calendar; the chosen date is read back from dateTextView when the popup is
                // saved.
                new DatePickerDialog(getContext(), Util.setDatePickerDialog(dateTextView, myCalendar), myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });



        //cancel pop up
        TextView cancel = (TextView) dialogView.findViewById(R.id.feedback_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                alertDialog.dismiss();
            }
        });

        //save info
        TextView save = (TextView) dialogView.findViewById(R.id.feedback_save);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Reads the popup's fields, not the card's, and all six values are taken before
                // anything is written back.
                String place = placeEditText.getText().toString();
                String company = companyEditText.getText().toString();
                String dl = dlEditText.getText().toString();
                String security = securityEditText.getText().toString();
                String weather = weatherEditText.getText().toString();
                String date = dateTextView.getText().toString();

                // The card is updated at once, without waiting for the presenter, so the screen
                // shows the edit even before any refresh arrives.
                placeEditTextInfoCard.setText(place);
                companyEditTextCard.setText(company);
                dlEditTextCard.setText(dl);
                securityEditTextCard.setText(security);
                weatherEditTextCard.setText(weather);
                inspectionDateLabelInfoCard.setText(date);
                // Constructor order is place, date, weather, company, dl, security, timestamp,
                // which differs from the order the fields are read in above.
                JournalInfo newInfo = new JournalInfo(place, date, weather, company, dl, security, Util.getCurrentTimestamp());
                // Without an earlier refreshInfo, mCurrentInfo is null and the new info keeps no
                // id.
                if (mCurrentInfo != null) {
                    newInfo.setInfoId(mCurrentInfo.getInfoId());
                }


                // Swaps the add button for the card, the same visible state refreshInfo sets for
                // non-null info.
                addInfo.setVisibility(View.GONE);
                info_card.setVisibility(View.VISIBLE);
                Journal tempJournal = selectedJournal;
                mPresenter.saveJournalInfo(tempJournal, newInfo);
                alertDialog.dismiss();
            }
        });

        alertDialog.show();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
    }

    /**Set local note pop up*/
    private void setListPopUp(Feedback clickedFeedback, AlertDialog.Builder dialogBuilder, LayoutInflater inflater, int type, String title, String editTitle){
        // Shared add/edit popup for annotations and signatures: type picks the placeholder, voice
        // code, photo source and save branch, while title and editTitle fill the label and the
        // hint.
        View dialogView = inflater.inflate(R.layout.feedback_diary_popup, null);
        dialogBuilder.setView(dialogView);
        final AlertDialog alertDialog = dialogBuilder.create();

        // The popup's photo view goes into the field so onActivityResult can load the picked image
        // into this dialog.
        image = (ImageView) dialogView.findViewById(R.id.photo_view);

        if (type == Costants.SIGN){
            image.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.firma_due, null));
        }

        noteEdit = (TextInputEditText) dialogView.findViewById(R.id.feedbackNoteEditText);
        noteEdit.setHint(editTitle);
        // Edit mode clears the placeholder image and loads the feedback's local image if its path
        // is non-empty, otherwise the cloud image with a placeholder shown while loading.
        if (clickedFeedback != null){
            noteEdit.setText(clickedFeedback.getNote());
            image.setImageResource(android.R.color.transparent);

            if (clickedFeedback.getImageUrl() != null && !clickedFeedback.getImageUrl().equalsIgnoreCase("")) {
                Glide.with(getContext())
                        .load(clickedFeedback.getImageUrl())
                        .centerCrop()
                        .into(image);
            }else {
                Glide.with(getContext())
                        .load(clickedFeedback.getImageCloudUrl())
                        .placeholder(R.drawable.ph_image)
                        .centerCrop()
                        .into(image);
            }
        }

        noteEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Util.keyboardManager(noteEdit, hasFocus, getActivity());
            }
        });

        TextView feedbackTitle = (TextView) dialogView.findViewById(R.id.feedback_label);
        feedbackTitle.setText(title);

        //init the microphone to make voice recognition
        ImageView microphone = (ImageView) dialogView.findViewById(R.id.microphone);
        microphone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Signature notes use their own request code so onActivityResult formats the text
                // with nameUpperLetter rather than firstUpperLetter.
                if(type == Costants.SIGN){
                    voiceRecognition(Costants.VOICE_RECOGNITON_NOTE_SIGN);
                }else{
                    voiceRecognition(Costants.VOICE_RECOGNITON_NOTE);
                }

            }
        });

            //cancel pop up
            TextView cancel = (TextView) dialogView.findViewById(R.id.feedback_cancel);
            // Cancelling drops any photo picked in this popup so it cannot attach itself to the
            // next one.
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                    pathImage = null;
                }
            });
            // Also covers closing with the back key, which cancels the dialog without going
            // through the cancel button.
            alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    pathImage = null;
                }
            });

            //save note information
            TextView save = (TextView) dialogView.findViewById(R.id.feedback_save);
            save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A blank note with no picked image saves nothing and just closes; a note
                    // alone, an image alone, or both are saved.
                    if (noteEdit.getText().toString().equalsIgnoreCase("") && pathImage == null){
                        alertDialog.dismiss();
                    } else {
                        Feedback newFeedback;
                        // Editing keeps the feedback id and cloud URL of the clicked item; the
                        // local image is the new picked path, or null when none was picked, e.g. a
                        // text-only edit gives Feedback(note, null, cloudUrl, now).
                        if (clickedFeedback != null){
                            if (pathImage != null){
                                newFeedback = new Feedback(noteEdit.getText().toString(),pathImage,clickedFeedback.getImageCloudUrl(), Util.getCurrentTimestamp());
                            }else{
                                newFeedback = new Feedback(noteEdit.getText().toString(),null,clickedFeedback.getImageCloudUrl(), Util.getCurrentTimestamp());
                            }
                            newFeedback.setFeedbackId(clickedFeedback.getFeedbackId());
                        } else{
                            // A new entry has an empty cloud URL; its local image is the picked
                            // path or null.
                            if (pathImage != null){
                                newFeedback = new Feedback(noteEdit.getText().toString(),pathImage,"", Util.getCurrentTimestamp());
                            }else{
                                newFeedback = new Feedback(noteEdit.getText().toString(),null,"", Util.getCurrentTimestamp());
                            }
                        }
                        Journal tempJournal = selectedJournal;
                        // Cleared before saving so the picked path belongs to exactly one saved
                        // feedback.
                        pathImage = null;
                        // Only SIGN and ANNOTATION are handled; with any other type nothing is
                        // saved and the dialog stays open.
                        switch(type){
                            case Costants.SIGN:
                                mPresenter.saveFeedback(tempJournal, newFeedback, Costants.SIGN);
                                alertDialog.dismiss();
                                break;
                            case Costants.ANNOTATION:
                                mPresenter.saveFeedback(tempJournal, newFeedback, Costants.ANNOTATION);
                                alertDialog.dismiss();
                                break;
                        }
                    }
                }
            });

        // Kept as a field-free reference to this fragment so the camera helper can start its
        // activity from the fragment, sending the result back to onActivityResult here.
        final JournalFormView fragment = this;
        image = (ImageView)dialogView.findViewById(R.id.photo_view);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Signatures are drawn in SignActivity under request code SIGN_ACTIVITY; other
                // types open the camera, whose result comes back as ADD_REPORT_PHOTO_CODE.
                if (type == Costants.SIGN){
                    Intent intent = new Intent(getActivity(), SignActivity.class);
                    startActivityForResult(intent,Costants.SIGN_ACTIVITY);
                } else {
                    CameraUtils.openCameraView(getActivity(), fragment);
                }
            }
        });

        alertDialog.show();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Dispatches on request code, acting only on RESULT_OK; voice results go to the static
        // field of the popup that asked for them, and image results set pathImage and preview the
        // image.
        if (requestCode == Costants.JOURNAL_DESCRIPTION_REC && resultCode == Activity.RESULT_OK) {
            Util.firstUpperLetter(measureDescription, data);
        } else
        if (requestCode == Costants.JOURNAL_DESCRIPTION_WORKER_REC && resultCode == Activity.RESULT_OK) {
            Util.firstUpperLetter(workersDescription, data);
        } else
        if (requestCode == Costants.VOICE_RECOGNITON_NOTE && resultCode == Activity.RESULT_OK) {
            Util.firstUpperLetter(noteEdit, data);
        } else
        if (requestCode == Costants.VOICE_RECOGNITON_NOTE_SIGN && resultCode == Activity.RESULT_OK) {
            // Signature notes, dl and security use nameUpperLetter; description, note, place,
            // company and weather use firstUpperLetter.
            Util.nameUpperLetter(noteEdit, data);
        } else
        if (requestCode == Costants.INFO_PLACE_REC && resultCode == Activity.RESULT_OK) {
            Util.firstUpperLetter(placeEditText, data);
        } else
        if (requestCode == Costants.INFO_COMPANY_REC && resultCode == Activity.RESULT_OK) {
            Util.firstUpperLetter(companyEditText, data);
        } else
        if (requestCode == Costants.INFO_WEATHER_REC && resultCode == Activity.RESULT_OK) {
            Util.firstUpperLetter(weatherEditText, data);
        } else
        if (requestCode == Costants.INFO_DL_REC && resultCode == Activity.RESULT_OK) {
            Util.nameUpperLetter(dlEditText, data);
        } else
        if (requestCode == Costants.INFO_SECURITY_REC && resultCode == Activity.RESULT_OK) {
            Util.nameUpperLetter(securityEditText, data);
        } else if ((requestCode == Costants.ADD_REPORT_PHOTO_CODE || requestCode == Costants.SIGN_ACTIVITY) && resultCode == Activity.RESULT_OK) {
            // image picked from the camera or drawn in the sign screen
            pathImage = data.getStringExtra("result");
            // The camera and the signature screen both return the path in the "result" extra; the
            // placeholder background is cleared so only the loaded image shows.
            image.setBackgroundResource(android.R.color.transparent);
            Glide.with(getContext())
                    .load(pathImage)
                    .centerCrop()
                    .into(image);
        }
    }

    //pop up complete document
    public void showDocumentsPopUp() {

        // Marks the documents notification on the host activity and then shows the popup; any
        // exception, such as the host not being a MainActivity, ends the call with nothing shown.
        try {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
            LayoutInflater inflater = getLayoutInflater();
            ((MainActivity)getActivity()).setBottomDocNotification();
            showDocumentsPopUp(dialogBuilder, inflater);
        } catch (Exception e) {
        }
    }

    /**
     * Offers to jump to the documents section of MainActivity or to close; the dialog can be
     * closed by touching outside because it is not set otherwise.
     */
    private void showDocumentsPopUp(AlertDialog.Builder dialogBuilder, LayoutInflater inflater) {
        View dialogView = inflater.inflate(R.layout.new_pdf_popup, null);
        dialogBuilder.setView(dialogView);
        final AlertDialog alertDialog = dialogBuilder.create();

        TextView go2doc = (TextView) dialogView.findViewById(R.id.pdf2doc_button);
        go2doc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).go2Documents();
                alertDialog.dismiss();
            }
        });


        TextView close = (TextView) dialogView.findViewById(R.id.pdf_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        alertDialog.show();
    }

    public void refreshInfo(JournalInfo journalInfo) {
        // Non-null info fills the card, remembers the info for its id and hides the add button;
        // null hides the card and shows the add button instead.
        if (journalInfo != null) {
            mCurrentInfo = journalInfo;
            info_card.setVisibility(View.VISIBLE);
            addInfo.setVisibility(View.GONE);

            placeEditTextInfoCard.setText(journalInfo.getPlace());
            weatherEditTextCard.setText(journalInfo.getWeather());
            inspectionDateLabelInfoCard.setText(journalInfo.getDate());
            companyEditTextCard.setText(journalInfo.getCompany());
            dlEditTextCard.setText(journalInfo.getDl());
            securityEditTextCard.setText(journalInfo.getSecurity());
        } else {
            info_card.setVisibility(View.GONE);
            addInfo.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Loads new rows through the adapter's replaceData after invalidating its current data.
     */
    public void refreshWorkers(ArrayList<Worker> workers) {
        mWorkers = new ArrayList<>();
        mWorkersAdapter.notifyDataSetInvalidated();
        mWorkersAdapter.replaceData(workers);
    }

    /**
     * Same refresh pattern as for workers, for the measures list.
     */
    public void refreshMeasures(ArrayList<Measure> measures) {
        mMeasures = new ArrayList<>();
        mMeasuresAdapter.notifyDataSetInvalidated();
        mMeasuresAdapter.replaceData(measures);
    }

    /**
     * Same refresh pattern, for the annotations adapter.
     */
    public void refreshAnnotations(ArrayList<Feedback> annotations) {
        mAnnotations = new ArrayList<>();
        mAnnotationsAdapter.notifyDataSetInvalidated();
        mAnnotationsAdapter.replaceData(annotations);
    }

    /**
     * Same refresh pattern, for the signatures adapter.
     */
    public void refreshSign(ArrayList<Feedback> signs) {
        mSigns = new ArrayList<>();
        mSignAdapter.notifyDataSetInvalidated();
        mSignAdapter.replaceData(signs);
    }

    /**Set journal modify menu pop up*/
    private void setJournalMenuPopUp(AlertDialog.Builder dialogBuilder, LayoutInflater inflater, final Journal clickedJournal){
        // Menu for one journal: rename, delete, share or cancel, with the journal's name as its
        // label.
        View dialogView = inflater.inflate(R.layout.report_menu_popup, null);
        dialogBuilder.setView(dialogView);
        final AlertDialog alertDialog = dialogBuilder.create();
        TextView modShare = (TextView) dialogView.findViewById(R.id.modShare);
        TextView label = (TextView) dialogView.findViewById(R.id.modMenuLabel);
        label.setText(clickedJournal.getName());
        TextView modifyButton = (TextView) dialogView.findViewById(R.id.modifyButton);
        modifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the rename dialog on the same builder before dismissing this menu, so the
                // new dialog is built from the replaced view.
                setJournalPopUp(dialogBuilder,inflater,clickedJournal);
                alertDialog.dismiss();
            }
        });
        TextView deleteButton = (TextView) dialogView.findViewById(R.id.modMenuDelete);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletes the clicked journal through the presenter; this fragment's own views are
                // not changed here.
                mPresenter.deleteJournal(clickedJournal);
                alertDialog.dismiss();
            }
        });

        modShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // share
                ShareDocument shareDocument = new ShareDocument(clickedJournal.getJournalId(), clickedJournal.getName(), clickedJournal.getCreatedById(), clickedJournal.getRole(), "journal_list");
                // ShareView receives the journal's id, name, creator id, role and the
                // "journal_list" source string, and shows its own interface.
                new ShareView(getActivity(), shareDocument);
            }
        });

        TextView cancelButton = (TextView) dialogView.findViewById(R.id.modMenuCancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        alertDialog.show();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
    }

    /**
     * Rename dialog reached from the journal menu; a non-empty name calls newJournal with the
     * clicked journal, an empty one shows the folder error and keeps the dialog open.
     */
    private void setJournalPopUp(AlertDialog.Builder dialogBuilder, LayoutInflater inflater, Journal clickedJournal) {
        View dialogView = inflater.inflate(R.layout.new_journal_popup, null);
        dialogBuilder.setView(dialogView);
        final AlertDialog alertDialog = dialogBuilder.create();

        final EditText noteNumber = (EditText) dialogView.findViewById(R.id.diaryNameEditText);
        if (clickedJournal != null){
            noteNumber.setText(clickedJournal.getName());
        }
        noteNumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Util.keyboardManager(noteNumber, hasFocus, getActivity());
            }
        });

        TextView cancel = (TextView) dialogView.findViewById(R.id.new_diary_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        TextView next = (TextView) dialogView.findViewById(R.id.new_diary_next);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = noteNumber.getText().toString();
                if (!name.isEmpty()) {
                    mPresenter.newJournal(name, clickedJournal);
                    alertDialog.dismiss();
                }else{
                    noteNumber.setError(getResources().getString(R.string.folder_error));
                }

            }
        });

        alertDialog.show();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
    }

    /**Set local menu feedback */
    private void setFeedbackMenuPopUp(AlertDialog.Builder dialogBuilder, LayoutInflater inflater, final Feedback clickedFeedback, final int type){
        // Menu for an annotation or signature row, with share hidden; the note text is the label,
        // and type decides which edit titles are used.
        View dialogView = inflater.inflate(R.layout.report_menu_popup, null);
        dialogBuilder.setView(dialogView);
        final AlertDialog alertDialog = dialogBuilder.create();
        TextView modShare = (TextView) dialogView.findViewById(R.id.modShare);
        modShare.setVisibility(View.GONE);
        TextView label = (TextView) dialogView.findViewById(R.id.modMenuLabel);
        label.setText(clickedFeedback.getNote());
        TextView modifyButton = (TextView) dialogView.findViewById(R.id.modifyButton);
        modifyButton.setText(getResources().getString(R.string.report_mod));
        modifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reopens setListPopUp in edit mode with the clicked feedback; any type other than
                // SIGN or ANNOTATION opens nothing but still closes the menu.
                switch(type){
                    case Costants.SIGN:
                        setListPopUp(clickedFeedback,dialogBuilder,inflater,type, getActivity().getResources().getString(R.string.journal_signatures_mod), resources.getString(R.string.journal_sign));
                        break;
                    case Costants.ANNOTATION:
                        setListPopUp(clickedFeedback,dialogBuilder,inflater,type, getActivity().getResources().getString(R.string.journal_annotation_mod), resources.getString(R.string.journal_annotation));
                        break;
                }
                alertDialog.dismiss();
            }
        });

        TextView deleteButton = (TextView) dialogView.findViewById(R.id.modMenuDelete);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletes from selectedJournal, not from a journal carried by the feedback,
                // passing type so the presenter knows which list it came from.
                mPresenter.deleteFeedback(selectedJournal, clickedFeedback,type);
                alertDialog.dismiss();
            }
        });

        TextView cancelButton = (TextView) dialogView.findViewById(R.id.modMenuCancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
    }

    /**Set measure menu feedback */
    private void setMeasureMenuPopUp(AlertDialog.Builder dialogBuilder, LayoutInflater inflater, final Measure clickedMeasure){
        // Measure row menu with share hidden: modify reopens setMeasurePopUp pre-filled, delete
        // asks the presenter.
        View dialogView = inflater.inflate(R.layout.report_menu_popup, null);
        dialogBuilder.setView(dialogView);
        final AlertDialog alertDialog = dialogBuilder.create();
        TextView modShare = (TextView) dialogView.findViewById(R.id.modShare);
        modShare.setVisibility(View.GONE);
        TextView label = (TextView) dialogView.findViewById(R.id.modMenuLabel);
        label.setText(clickedMeasure.getDescription());
        TextView modifyButton = (TextView) dialogView.findViewById(R.id.modifyButton);
        modifyButton.setText(getResources().getString(R.string.report_mod));
        modifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setMeasurePopUp(clickedMeasure,dialogBuilder,inflater);
                alertDialog.dismiss();
            }
        });

        TextView deleteButton = (TextView) dialogView.findViewById(R.id.modMenuDelete);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletion always targets selectedJournal.
                mPresenter.deleteMeasure(selectedJournal, clickedMeasure);
                alertDialog.dismiss();
            }
        });

        TextView cancelButton = (TextView) dialogView.findViewById(R.id.modMenuCancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
    }

    /**Set worker menu feedback */
    private void setWorkerMenuPopUp(AlertDialog.Builder dialogBuilder, LayoutInflater inflater, final Worker clickedWorker){
        // Worker row menu, set up the same way as the measure menu.
        View dialogView = inflater.inflate(R.layout.report_menu_popup, null);
        dialogBuilder.setView(dialogView);
        final AlertDialog alertDialog = dialogBuilder.create();
        TextView modShare = (TextView) dialogView.findViewById(R.id.modShare);
        modShare.setVisibility(View.GONE);
        TextView label = (TextView) dialogView.findViewById(R.id.modMenuLabel);
        label.setText(clickedWorker.getDescription());
        TextView modifyButton = (TextView) dialogView.findViewById(R.id.modifyButton);
        modifyButton.setText(getResources().getString(R.string.report_mod));
        modifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setWorkerPopUp(clickedWorker,dialogBuilder,inflater);
                alertDialog.dismiss();
            }
        });

        TextView deleteButton = (TextView) dialogView.findViewById(R.id.modMenuDelete);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletion always targets selectedJournal.
                mPresenter.deleteWorker(selectedJournal, clickedWorker);
                alertDialog.dismiss();
            }
        });

        TextView cancelButton = (TextView) dialogView.findViewById(R.id.modMenuCancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
    }

    /**
     * Starts free-form speech recognition with a prompt; the recognized text comes back to
     * onActivityResult under the given request code, which picks the field it fills.
     */
    private void voiceRecognition(int code){
        //code = 1001 note result
        //code = 1032 sign result

        //method to start voice recognizer
        try {
            Intent intent = new Intent(
                    RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                    RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getResources().getString(R.string.voice_recognition_text));
            // Started from the fragment, so the result is delivered to this fragment's
            // onActivityResult.
            startActivityForResult(intent, code);
        } catch (ActivityNotFoundException a) {
            // When no app handles speech recognition, opens a store page for a speech package
            // instead, and no result comes back.
            Intent playStoreIntent = new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://market.android.com/details?id=com.google.android.tts"));
            startActivity(playStoreIntent);
        }
    }

    public void handleEmptyStateAndLoaderOnFirstDownloadData(int counter) {

    }

    /**
     * Points each list field at a new empty list and hands those lists to the adapters, leaving
     * all four sections empty.
     */
    private void clearView() {
        mAnnotations = new ArrayList<>();
        mMeasures = new ArrayList<>();
        mWorkers = new ArrayList<>();
        mSigns = new ArrayList<>();
        mAnnotationsAdapter.replaceData(mAnnotations);
        mMeasuresAdapter.replaceData(mMeasures);
        mWorkersAdapter.replaceData(mWorkers);
        mSignAdapter.replaceData(mSigns);
        // notifyDataSetChanged makes the list views redraw after the data swap.
        mAnnotationsAdapter.notifyDataSetChanged();
        mMeasuresAdapter.notifyDataSetChanged();
        mWorkersAdapter.notifyDataSetChanged();
        mSignAdapter.notifyDataSetChanged();
    }

    /**
     * Snapshot for the PDF taken from what is on screen: the info card's text and the lists
     * currently held by the four adapters, not from the presenter.
     */
    private JournalDetail getCurrentJournalDetailFromView() {
        JournalDetail data = new JournalDetail();

        data.setPlace(placeEditTextInfoCard.getText().toString());
        data.setDate(inspectionDateLabelInfoCard.getText().toString());
        data.setWeather(weatherEditTextCard.getText().toString());
        data.setCompany(companyEditTextCard.getText().toString());
        data.setDl(dlEditTextCard.getText().toString());
        data.setSecurity(securityEditTextCard.getText().toString());
        data.setMeasures(mMeasuresAdapter.getList());
        data.setWorkers(mWorkersAdapter.getList());
        data.setAnnotation(mAnnotationsAdapter.getList());
        data.setSigns(mSignAdapter.getList());
        return data;
    }

    /**
     * Called with the letterhead once it is available; builds the PDF for selectedJournal from
     * that letterhead and the current view snapshot.
     */
    public void onLetterHeadRetrieved(LetterheadInfo letterheadInfo) {
        Journal currentJournal = selectedJournal;

        mPresenter.createPdf(letterheadInfo, getActivity(), currentJournal, getCurrentJournalDetailFromView());
    }

}

/*
 * Shows one diary as an editable form: an info card (place, date, weather, company) plus five
 * lists for measures, workers, observations, annotations and signatures. Data arrives through the
 * public refresh methods, which fill the card and hand new lists to the adapters. Each add icon or
 * item tap opens an AlertDialog popup that passes the entered values to the presenter's save or
 * delete calls. Speech recognition, the camera and SignActivity return through onActivityResult,
 * which writes into views and the image path held in fields; the feedback popup's Save button
 * reads that path. PDF creation runs in two steps: a button asks the presenter for the letterhead,
 * and onLetterHeadRetrieved then sends the letterhead and a snapshot of the form to createPdf.
 */
package obronix.me.beta.reports.diaryReport;

import obronix.me.beta.R;
import obronix.me.beta.camera.CameraUtils;
import obronix.me.beta.data.source.Injection;
import obronix.me.beta.data.source.model.LetterheadInfo;
import obronix.me.beta.gallery.adapter.sign.SignActivity;
import obronix.me.beta.letterhead.LetterHeadActivity;
import obronix.me.beta.mainActivity.MainActivity;
import obronix.me.beta.reports.diaryReport.adapter.FeedbacksAdapter;
import obronix.me.beta.reports.diaryReport.adapter.MeasuresAdapter;
import obronix.me.beta.reports.diaryReport.adapter.MenuDiaryModListener;
import obronix.me.beta.reports.diaryReport.adapter.MyListView;
import obronix.me.beta.reports.diaryReport.adapter.OnListClickListener;
import obronix.me.beta.reports.diaryReport.adapter.OnMeasureClickListener;
import obronix.me.beta.reports.diaryReport.adapter.OnWorkerClickListener;
import obronix.me.beta.reports.diaryReport.adapter.WorkersAdapter;
import obronix.me.beta.reports.diaryReport.model.Diary;
import obronix.me.beta.reports.diaryReport.model.DiaryDetail;
import obronix.me.beta.reports.diaryReport.model.DiaryInfo;
import obronix.me.beta.reports.diaryReport.model.Feedback;
import obronix.me.beta.reports.diaryReport.model.Measure;
import obronix.me.beta.reports.diaryReport.model.WorkerCont;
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
import android.graphics.Color;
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

public class DiaryFormView extends Fragment {

    /**
     * Custom list views for the five sections. Each one gets its adapter in onCreateView, after
     * onCreate has built the adapters.
     */
    private MyListView measuresListView, workersListView, observationListView, annotationListView,signListView;

    private LinearLayout info_card;

    /**
     * The three feedback adapters are one class sharing one click listener, told apart by the type
     * constant given at construction. That type comes back in onFeedbackClick and decides where a
     * later edit or delete goes.
     */
    private FeedbacksAdapter mObservationsAdapter, mAnnotationsAdapter, mSignAdapter;
    private MeasuresAdapter mMeasuresAdapter;
    private WorkersAdapter mWorkersAdapter;

    /**
     * Local path of the last photo or signature returned to onActivityResult. The feedback popup's
     * Save reads it, and Save, the Cancel button and cancelling the dialog reset it to null, so a
     * picture chosen in one popup is not attached to the next one.
     */
    private String pathImage = null;

    /**
     * Set through setPresenter. It has to be set before onCreate runs, because onCreate calls it
     * at once.
     */
    private DiaryContract.Presenter mPresenter;

    /**
     * The diary this form shows. Every save, delete and PDF call passes it to the presenter. It
     * has to be set with setSelectedDiary before onCreate.
     */
    private Diary selectedDiary;

    private NestedScrollView scrollView;

    /**
     * These fields are static, so every instance of this fragment shares them. Each popup points
     * them at its newly inflated views, and onActivityResult writes recognized speech into
     * whichever views were assigned last.
     */
    static TextInputEditText noteEdit;
    static EditText placeEditText, weatherEditText, companyEditText, measureDescription, workersDescription;
    /**
     * Disabled card fields. They show the values from the last save or refreshInfo, seed the info
     * popup, and are read back when the PDF detail is built.
     */
    private EditText placeEditTextInfoCard, weatherEditTextCard, companyEditTextCard;
    /**
     * Photo view of the feedback popup opened most recently. onActivityResult loads a returned
     * picture into it.
     */
    private ImageView image;

    private ArrayList<Diary> mDiaries = new ArrayList<>();
    /**
     * Initial lists given to the adapters in onCreate. The refresh methods and clearView assign
     * new lists to these fields, so after a refresh a field and its adapter can hold different
     * lists. Code that needs the items on screen reads them through each adapter's getList.
     */
    private ArrayList<Feedback> mObservations = new ArrayList<>(),
            mAnnotations = new ArrayList<>(), mSigns = new ArrayList<>();
    private ArrayList<Measure> mMeasures = new ArrayList<>();
    private ArrayList<WorkerCont> mWorkerConts = new ArrayList<>();

    private TextView createPDF, createPDFTop, dateTextView, inspectionDateLabelInfoCard;
    private ImageView addInfo, addMeasure, addWorker, addObervation, addAnnotation, addSign,infoModIcon;

    /**
     * Info last received through refreshInfo. Its id is copied onto the next info saved from the
     * popup.
     */
    private DiaryInfo mCurrentInfo;

    /**
     * Kept from onCreateView. Click listeners read popup titles and hints from it later.
     */
    private Resources resources;

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts loading the diary before any view exists. Results arrive through the refresh
        // methods, which use views created in onCreateView. If mPresenter or selectedDiary is
        // still null here, this line throws a NullPointerException.
        mPresenter.getDiaryByID(selectedDiary.getDiaryId());
        // The item listeners passed here are instance fields. They are initialised when the
        // fragment is constructed, so they are already non-null here even though they are declared
        // at the end of the class.
        mMeasuresAdapter = new MeasuresAdapter(mMeasures,measureItemListener);
        mWorkersAdapter = new WorkersAdapter(mWorkerConts, workerItemListener);
        // Feedback types: 3 = signatures, 4 = observations, 5 = annotations
        mAnnotationsAdapter = new FeedbacksAdapter(getActivity(), mAnnotations, Costants.ANNOTATION,listItemListener);
        mObservationsAdapter = new FeedbacksAdapter(getActivity(), mObservations, Costants.OBSERVATION,listItemListener);
        mSignAdapter = new FeedbacksAdapter(getActivity(),mSigns,Costants.SIGN,listItemListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container; the fragment manager attaches the returned
        // root itself.
        View root = inflater.inflate(R.layout.diary_form_view, container, false);

        TextView goToLetterHead = (TextView) root.findViewById(R.id.goToCartaIntestata);
        goToLetterHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), LetterHeadActivity.class);
                startActivity(intent);
            }
        });

        info_card = (LinearLayout) root.findViewById(R.id.diary_info_card);

        // In this layout the card's place field has the noteEditText id. The info popup uses the
        // same id for its own place field.
        placeEditTextInfoCard = (EditText) root.findViewById(R.id.noteEditText);
        weatherEditTextCard = (EditText) root.findViewById(R.id.weatherEditText);
        inspectionDateLabelInfoCard = (TextView) root.findViewById(R.id.diary_date_label);
        companyEditTextCard = (EditText) root.findViewById(R.id.companyEditText);
        infoModIcon = (ImageView) root.findViewById(R.id.info_mod_icon);

        // The card is display only. All editing of the info goes through setInfoPopUp, which
        // copies these values in and writes the saved ones back here.
        placeEditTextInfoCard.setEnabled(false);
        weatherEditTextCard.setEnabled(false);
        companyEditTextCard.setEnabled(false);

        addInfo = (ImageView) root.findViewById(R.id.add_info);

        createPDF = (TextView) root.findViewById(R.id.generate_pdf);
        createPDFTop = (TextView) root.findViewById(R.id.generate_pdf_inspection_top);

        addAnnotation = (ImageView) root.findViewById(R.id.add_annotation);
        addMeasure = (ImageView) root.findViewById(R.id.add_measure);
        addWorker = (ImageView) root.findViewById(R.id.add_workers);
        addObervation = (ImageView) root.findViewById(R.id.add_observation);
        addSign = (ImageView)root.findViewById(R.id.add_signatures);

        annotationListView = (MyListView) root.findViewById(R.id.annotation_list);
        // The adapters already exist from onCreate, so each list is wired to its adapter before
        // any refresh brings data.
        annotationListView.setAdapter(mAnnotationsAdapter);

        observationListView = (MyListView) root.findViewById(R.id.observation_list);
        observationListView.setAdapter(mObservationsAdapter);

        measuresListView = (MyListView) root.findViewById(R.id.measure_list);
        measuresListView.setAdapter(mMeasuresAdapter);

        workersListView = (MyListView) root.findViewById(R.id.worker_list);
        workersListView.setAdapter(mWorkersAdapter);

        signListView = (MyListView)root.findViewById(R.id.clean_list);
        signListView.setAdapter(mSignAdapter);

        resources = getActivity().getResources();

        createPDF.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records a report-creation event through the presenter, then asks it for the
                // letterhead. The PDF itself is started in onLetterHeadRetrieved, which receives a
                // LetterheadInfo.
                mPresenter.writeFacebookCreateReportEvent(getActivity());
                mPresenter.getLetterHead();
            }
        });

        createPDFTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The top button behaves exactly like the bottom one.
                mPresenter.writeFacebookCreateReportEvent(getActivity());
                mPresenter.getLetterHead();
            }
        });

        RelativeLayout backToList = (RelativeLayout) root.findViewById(R.id.relative_option);
        backToList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rebuilds the diary list screen from scratch. First all fragments are removed.
                // Then any DiaryView still registered under its tag is removed. Finally a new
                // DiaryView, with its own DiaryPresenter over the data repository, is added to
                // frame_container under the same tag, so a later findFragmentByTag finds the new
                // instance.
                ActivityUtils.removeAllFragments(getFragmentManager());

                DiaryView diariesView =
                        (DiaryView) getFragmentManager().findFragmentByTag("DiaryView");

                if (diariesView != null) {
                    getFragmentManager().beginTransaction().remove(diariesView).commit();
                }

                diariesView = DiaryView.newInstance();
                DiaryPresenter diariesPresenter = new DiaryPresenter(diariesView,
                        Injection.provideDataRepository(getActivity()));
                diariesView.setPresenter(diariesPresenter);

                ActivityUtils.addFragmentToActivityWithTag(getFragmentManager(), diariesView,
                        R.id.frame_container, "DiaryView");
            }
        });

        // One builder and one inflater serve every popup opened from this screen. Each popup sets
        // its own content view on the builder before create(), so the most recent setView decides
        // what the next dialog shows.
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
        final LayoutInflater popupInflater = getLayoutInflater();

        infoModIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setInfoPopUp(dialogBuilder,popupInflater);
            }
        });

        addInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The card is cleared first because setInfoPopUp seeds its fields from the card. A
                // new info therefore opens in an empty popup.
                placeEditTextInfoCard.setText("");
                companyEditTextCard.setText("");
                weatherEditTextCard.setText("");
                inspectionDateLabelInfoCard.setText("");
                setInfoPopUp(dialogBuilder, popupInflater);
            }
        });

        info_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the card opens the same popup, filled with the values shown now.
                setInfoPopUp(dialogBuilder,popupInflater);
            }
        });

        addMeasure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Null means a new measure. The measure menu passes an existing measure here to
                // edit it.
                setMeasurePopUp(null,dialogBuilder,popupInflater);
            }
        });

        addWorker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Null means a new worker entry. The worker menu passes an existing one to edit
                // it.
                setWorkerPopUp(null,dialogBuilder,popupInflater);
            }
        });

        addObervation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null feedback opens the popup for a new item. The type constant decides where
                // Save sends the item, which request code the microphone uses and what tapping the
                // image does.
                setListPopUp(null,dialogBuilder,popupInflater,Costants.OBSERVATION,resources.getString(R.string.diary_add_observation),
                        resources.getString(R.string.diary_observation_edit));
            }
        });

        addAnnotation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setListPopUp(null,dialogBuilder,popupInflater,Costants.ANNOTATION,resources.getString(R.string.diary_add_annotation),
                        resources.getString(R.string.diary_annotation_edit));
            }
        });

        addSign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Signatures use the same feedback popup. With this type the image opens
                // SignActivity instead of the camera.
                setListPopUp(null,dialogBuilder,popupInflater,Costants.SIGN,resources.getString(R.string.diary_add_sign),
                        resources.getString(R.string.diary_sign_edit));
            }
        });

        return root;
    }

    public void setPresenter(DiaryContract.Presenter presenter) {
        mPresenter = presenter;
    }

    public void setSelectedDiary(Diary diary) {
        selectedDiary = diary;
    }

    /**
     * Builds a modal dialog to edit the diary info. Each field starts from the matching card
     * value, so the popup shows the current state. The popup's views are stored in static fields
     * so that onActivityResult can fill them from speech.
     */
    private void setInfoPopUp(AlertDialog.Builder builder, final LayoutInflater inflater){
        View infoView = inflater.inflate(R.layout.diary_info_popup, null);
        builder.setView(infoView);
        final AlertDialog pop = builder.create();

        placeEditText = (EditText)infoView.findViewById(R.id.noteEditText);
        placeEditText.setText(placeEditTextInfoCard.getText());

        placeEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // isFocus only mirrors hasFocus. Util.keyboardManager gets it together with the
                // field and the activity, and the same pattern repeats for every text field below.
                boolean isFocus = false;
                if (hasFocus){
                    isFocus = true;
                }
                Util.keyboardManager(placeEditText, isFocus,getActivity());
            }
        });

        companyEditText = (EditText)infoView.findViewById(R.id.companyEditText);
        companyEditText.setText(companyEditTextCard.getText());
        companyEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                boolean isFocus = false;
                if (hasFocus){
                    isFocus = true;
                }
                Util.keyboardManager(companyEditText, isFocus,getActivity());
            }
        });

        ImageView placeMicrophone = (ImageView)infoView.findViewById(R.id.microphone_place);
        ImageView companyMicrophone = (ImageView)infoView.findViewById(R.id.microphone_company);

        placeMicrophone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each microphone has its own request code so onActivityResult can send the text
                // to the right field: INFO_PLACE_REC fills place, INFO_COMPANY_REC fills company
                // and INFO_WEATHER_REC fills weather.
                voiceRecognition(Costants.INFO_PLACE_REC);
            }
        });

        companyMicrophone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                voiceRecognition(Costants.INFO_COMPANY_REC);
            }
        });

        weatherEditText = (EditText)infoView.findViewById(R.id.weatherEditText);
        weatherEditText.setText(weatherEditTextCard.getText());
        weatherEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                boolean isFocus = false;
                if (hasFocus){
                    isFocus = true;
                }
                Util.keyboardManager(weatherEditText, isFocus,getActivity());
            }
        });

        ImageView weatherMicrophone = (ImageView)infoView.findViewById(R.id.microphone_weather);
        weatherMicrophone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                voiceRecognition(Costants.INFO_WEATHER_REC);
            }
        });

        dateTextView = (TextView)infoView.findViewById(R.id.inspection_date_label);
        dateTextView.setText(inspectionDateLabelInfoCard.getText());

        // A fresh Calendar is created for each popup. The picker therefore always opens at today's
        // date, not at the date shown in the label.
        final Calendar myCalendar = Calendar.getInstance();

        dateTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Create DatePickerDialog and register a listener to the callback
                new DatePickerDialog(getContext(), Util.setDatePickerDialog(dateTextView,myCalendar),
                        // Set initial date to the one calculated earlier
                        myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH))
                        .show();
            }
        });

        TextView cancelButton = (TextView) infoView.findViewById(R.id.feedback_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.dismiss();
            }
        });

        TextView saveButton = (TextView)infoView.findViewById(R.id.feedback_save);

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup values go to the card before saving, so the screen changes at once.
                // The card is also what the PDF snapshot reads later.
                String place = placeEditText.getText().toString();
                String company = companyEditText.getText().toString();
                String weather = weatherEditText.getText().toString();
                String date = dateTextView.getText().toString();
                placeEditTextInfoCard.setText(place);
                companyEditTextCard.setText(company);
                weatherEditTextCard.setText(weather);
                inspectionDateLabelInfoCard.setText(date);

                // The date is the label text as shown; it is not parsed. The timestamp is taken at
                // the moment of saving.
                DiaryInfo newInfo = new
                        DiaryInfo(place,date,weather,company, Util.getCurrentTimestamp());
                // When an info was loaded before, its id is carried over to the new object. For a
                // first save, no id is set here.
                if(mCurrentInfo != null){
                    newInfo.setInfoId(mCurrentInfo.getInfoId());
                }

                // Swaps the add icon for the card, the same state refreshInfo sets for a non-null
                // info.
                addInfo.setVisibility(View.GONE);
                info_card.setVisibility(View.VISIBLE);

                Diary diary = selectedDiary;
                mPresenter.saveDiaryInfo(diary,newInfo);
                pop.dismiss();
            }
        });

        // Touching outside does not close the dialog, so Cancel and Save are the ways to close it
        // besides the back key.
        pop.show();
        pop.setCanceledOnTouchOutside(false);
        // A transparent window background lets the popup layout's own shape show instead of the
        // default dialog frame.
        pop.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Empties all five sections by giving each adapter a new empty list and notifying it. Here the
     * fields are reassigned too, so afterwards each field and its adapter refer to the same empty
     * list.
     */
    private void clearView(){
        mAnnotations = new ArrayList<>();
        mMeasures = new ArrayList<>();
        mWorkerConts = new ArrayList<>();
        mObservations = new ArrayList<>();
        mSigns = new ArrayList<>();
        mAnnotationsAdapter.replaceData(mAnnotations);
        mMeasuresAdapter.replaceData(mMeasures);
        mWorkersAdapter.replaceData(mWorkerConts);
        mObservationsAdapter.replaceData(mObservations);
        mSignAdapter.replaceData(mSigns);
        mAnnotationsAdapter.notifyDataSetChanged();
        mMeasuresAdapter.notifyDataSetChanged();
        mWorkersAdapter.notifyDataSetChanged();
        mObservationsAdapter.notifyDataSetChanged();
        mSignAdapter.notifyDataSetChanged();
    }

    /**
     * Starts system speech recognition with a free-form language model and a prompt. The request
     * code is the only thing that tells onActivityResult which field to fill, so each caller
     * passes its own constant.
     */
    private void voiceRecognition(int code){
        try {
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                    RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getResources().getString(R.string.voice_recognition_text));
            // Started from the fragment, so the result comes back to this fragment's
            // onActivityResult.
            startActivityForResult(intent, code);

        } catch (ActivityNotFoundException a) {
            // When no speech recognizer is installed, the launch throws ActivityNotFoundException.
            // A store page for a speech package is then opened with ACTION_VIEW, and no field gets
            // text.
            Intent intent =
                    new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://market.android.com/details?id=com.google" +
                                    ".android.tts"));
            startActivity(intent);
        }

    }

    /**
     * One edit dialog serves signatures, observations and annotations. A null f means create and a
     * non-null f means edit. The type picks the signature placeholder, the voice request code, the
     * image action and the presenter save target; title and hint only change what is displayed.
     */
    private void setListPopUp(final Feedback f, final AlertDialog.Builder builder, final LayoutInflater inflater,
                                  final int type, String title, String hint) {
        View feedbackView = inflater.inflate(R.layout.feedback_diary_popup, null);
        builder.setView(feedbackView);
        final AlertDialog pop = builder.create();

        image = (ImageView) feedbackView.findViewById(R.id.photo_view);
        // Signatures get a signature placeholder background. The other types keep the layout's
        // default.
        if(type == Costants.SIGN){
            image.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.firma_due, null));
        }

        noteEdit = (TextInputEditText) feedbackView.findViewById(R.id.feedbackNoteEditText);
        noteEdit.setHint(hint);

        if (f != null) {
            noteEdit.setText(f.getNote());
            // The image is cleared before loading so it does not show the placeholder picture
            // while Glide loads.
            image.setImageResource(android.R.color.transparent);

            // A non-empty local image path wins. Otherwise the cloud URL is loaded, with ph_image
            // as placeholder. An empty local path is handled the same way as null.
            if(f.getImageUrl() != null && !f.getImageUrl().equalsIgnoreCase("")){
                Glide.with(getContext())
                        .load(f.getImageUrl())
                        .centerCrop()
                        .into(image);
            } else {
                Glide.with(getContext())
                        .load(f.getImageCloudUrl())
                        .placeholder(R.drawable.ph_image)
                        .centerCrop()
                        .into(image);
            }
        }

        noteEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                boolean isFocus = false;
                if (hasFocus){
                    isFocus = true;
                }
                Util.keyboardManager(noteEdit, isFocus,getActivity());
            }
        });

        TextView feedbackLabel = (TextView) feedbackView.findViewById(R.id.feedback_label);
        feedbackLabel.setText(title);

        ImageView addFeedbackMicrophone = (ImageView) feedbackView.findViewById(R.id.microphone);
        addFeedbackMicrophone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Signature notes use their own request code, so onActivityResult formats them
                // with nameUpperLetter instead of firstUpperLetter.
                if(type == Costants.SIGN){
                    voiceRecognition(Costants.VOICE_RECOGNITON_NOTE_SIGN);
                } else{
                    voiceRecognition(Costants.VOICE_RECOGNITON_NOTE);
                }

            }
        });

        TextView cancelButton = (TextView) feedbackView.findViewById(R.id.feedback_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.dismiss();
                // dismiss() does not fire the OnCancelListener below, so the path is also reset
                // here. Both ways of leaving without saving drop a picture chosen in this popup.
                pathImage = null;
            }
        });
        pop.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                pathImage = null;
            }
        });

        TextView saveButton = (TextView) feedbackView.findViewById(R.id.feedback_save);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is saved when the note is empty and no picture came back; the dialog
                // just closes. Example: editing an item, clearing its note and picking no new
                // photo closes the popup, and the stored item keeps its old note.
                if ( (noteEdit.getText().toString().equalsIgnoreCase(""))  && (pathImage == null)) {
                    pop.dismiss();
                } else {
                    Feedback feedback;
                    // On edit, the feedback id and the existing cloud URL are kept, so the
                    // presenter gets the same item with a new note and timestamp. The local path
                    // is the newly returned picture, or null if none was chosen. New items start
                    // with an empty cloud URL.
                    if (f != null) {
                        if (pathImage != null) {
                            feedback = new Feedback(noteEdit.getText().toString(), pathImage,
                                    f.getImageCloudUrl(), Util.getCurrentTimestamp());
                        } else {
                            feedback = new Feedback(noteEdit.getText().toString(), null,
                                    f.getImageCloudUrl(), Util.getCurrentTimestamp());
                        }
                        feedback.setFeedbackId(f.getFeedbackId());

                    } else {
                        if (pathImage != null) {
                            feedback = new Feedback(noteEdit.getText().toString(), pathImage,
                                    "", Util.getCurrentTimestamp());
                        } else {
                            feedback = new Feedback(noteEdit.getText().toString(), null,
                                    "", Util.getCurrentTimestamp());
                        }

                    }

                    Diary diary = selectedDiary;
                    // Cleared before the switch, because the path is now held by the feedback
                    // object.
                    pathImage = null;
                    // A type other than the three constants saves nothing and leaves the dialog
                    // open, although pathImage is already cleared.
                    switch (type) {

                        case Costants.SIGN:
                            mPresenter.saveFeedback(diary, feedback, Costants.SIGN);
                            pop.dismiss();

                            break;
                        case Costants.OBSERVATION:
                            mPresenter.saveFeedback(diary, feedback,Costants.OBSERVATION);
                            pop.dismiss();
                            break;
                        case Costants.ANNOTATION:
                            mPresenter.saveFeedback(diary, feedback,Costants.ANNOTATION);
                            pop.dismiss();

                            break;
                    }
                }

            }
        });

        // Kept so the inner click listener can pass the fragment itself to CameraUtils.
        final Fragment fragment = this;
        // Looks up the same view again. The field keeps pointing at this popup's image, which is
        // where onActivityResult loads the result.
        image = (ImageView) feedbackView.findViewById(R.id.photo_view);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Signatures are drawn in SignActivity and come back under SIGN_ACTIVITY. Other
                // types open the camera. onActivityResult accepts both SIGN_ACTIVITY and
                // ADD_REPORT_PHOTO_CODE; it sets pathImage and shows the picture.
                if(type == Costants.SIGN){
                    Intent intent = new Intent(getActivity(), SignActivity.class);
                    startActivityForResult(intent,Costants.SIGN_ACTIVITY);
                }else{
                    CameraUtils.openCameraView(getActivity(), fragment);
                }
            }
        });

        pop.show();
        pop.setCanceledOnTouchOutside(false);
        pop.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Dialog to create a measure (measure null) or edit one. Its description field is stored in a
     * static field so that DIARY_DESCRIPTION_REC speech results can be written into it.
     */
    private void setMeasurePopUp(final Measure measure, final AlertDialog.Builder builder,
                                 final LayoutInflater inflater){
        View feedbackView = inflater.inflate(R.layout.diary_mesures_popup, null);
        builder.setView(feedbackView);
        final AlertDialog pop = builder.create();

        measureDescription = (EditText)feedbackView.findViewById(R.id.feedbackNoteEditText);

        // The microphone uses DIARY_DESCRIPTION_REC, which onActivityResult routes to
        // measureDescription.
        ImageView addM = (ImageView)feedbackView.findViewById(R.id.microphone_measure);
        addM.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                voiceRecognition(Costants.DIARY_DESCRIPTION_REC);
            }
        });

        measureDescription.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                boolean isFocus = false;
                if (hasFocus){
                    isFocus = true;
                }
                Util.keyboardManager(measureDescription, isFocus,getActivity());
            }
        });

        final EditText number = (EditText)feedbackView.findViewById(R.id.numEditText);
        number.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                boolean isFocus = false;
                if (hasFocus){
                    isFocus = true;
                }
                Util.keyboardManager(number, isFocus,getActivity());
            }
        });

        final EditText height = (EditText)feedbackView.findViewById(R.id.heightEditText);
        height.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                boolean isFocus = false;
                if (hasFocus){
                    isFocus = true;
                }
                Util.keyboardManager(height, isFocus,getActivity());
            }
        });

        final EditText length = (EditText)feedbackView.findViewById(R.id.lengthEditText);
        length.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                boolean isFocus = false;
                if (hasFocus){
                    isFocus = true;
                }
                Util.keyboardManager(length, isFocus,getActivity());
            }
        });

        final EditText width = (EditText)feedbackView.findViewById(R.id.widthEditText);
        width.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                boolean isFocus = false;
                if (hasFocus){
                    isFocus = true;
                }
                Util.keyboardManager(width, isFocus,getActivity());
            }
        });

        // Editing fills all five fields from the measure. A new measure starts empty.
        if(measure != null){
            measureDescription.setText(measure.getDescription());
            number.setText(measure.getNum());
            height.setText(measure.getHeight());
            length.setText(measure.getLength());
            width.setText(measure.getWidth());
        }

        TextView cancelButton = (TextView) feedbackView.findViewById(R.id.feedback_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.dismiss();
            }
        });

        TextView saveButton = (TextView) feedbackView.findViewById(R.id.feedback_save);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The original measure, or null, goes to the presenter with the raw strings in the
                // order description, number, height, width, length. Nothing is parsed or checked
                // here, so empty or non-numeric text reaches the presenter as typed.
                Diary diary = selectedDiary;
                mPresenter.saveMeasure(diary,measure,measureDescription.getText().toString(),
                        number.getText().toString(),height.getText().toString(),width.getText().toString(),
                        length.getText().toString());
                pop.dismiss();
            }
        });

        pop.show();
        pop.setCanceledOnTouchOutside(false);
        pop.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Dialog to create a worker entry (workerCont null) or edit one, with description, number and
     * hours. The description field goes to a static field for DIARY_DESCRIPTION_WORKER_REC speech
     * results.
     */
    private void setWorkerPopUp(final WorkerCont workerCont, final AlertDialog.Builder builder,
                                final LayoutInflater inflater){
        View feedbackView = inflater.inflate(R.layout.diary_workers_popup, null);
        builder.setView(feedbackView);
        final AlertDialog pop = builder.create();

        workersDescription = (EditText)feedbackView.findViewById(R.id.feedbackNoteEditText);
        workersDescription.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                boolean isFocus = false;
                if (hasFocus){
                    isFocus = true;
                }
                Util.keyboardManager(workersDescription, isFocus,getActivity());
            }
        });

        ImageView addM = (ImageView)feedbackView.findViewById(R.id.microphone_worker);
        addM.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                voiceRecognition(Costants.DIARY_DESCRIPTION_WORKER_REC);
            }
        });

        final EditText number = (EditText)feedbackView.findViewById(R.id.numWorkerEditText);
        number.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                boolean isFocus = false;
                if (hasFocus){
                    isFocus = true;
                }
                Util.keyboardManager(number, isFocus,getActivity());
            }
        });

        final EditText hours = (EditText)feedbackView.findViewById(R.id.hoursEditText);
        hours.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                boolean isFocus = false;
                if (hasFocus){
                    isFocus = true;
                }
                Util.keyboardManager(hours, isFocus,getActivity());
            }
        });

        // Editing fills description, number and hours. A new entry starts empty.
        if(workerCont != null){
            workersDescription.setText(workerCont.getDescription());
            number.setText(workerCont.getNum());
            hours.setText(workerCont.getHours());
        }

        TextView cancelButton = (TextView) feedbackView.findViewById(R.id.feedback_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.dismiss();
            }
        });

        TextView saveButton = (TextView) feedbackView.findViewById(R.id.feedback_save);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Diary diary = selectedDiary;
                // As with measures, the original entry or null goes to the presenter with the raw
                // strings: description, number, hours.
                mPresenter.saveWorker(diary,workerCont,workersDescription.getText().toString(),
                        number.getText().toString(), hours.getText().toString());
                pop.dismiss();
            }
        });

        pop.show();
        pop.setCanceledOnTouchOutside(false);
        pop.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Second step of PDF creation. With the letterhead in hand, the presenter gets the activity,
     * the selected diary and a snapshot of the form as it is now.
     */
    public void onLetterHeadRetrieved(LetterheadInfo letterheadInfo) {
        mPresenter.createPdf(letterheadInfo, getActivity(), selectedDiary, getCurrentDiaryDetailFromView());
    }

    /**
     * Snapshot of what the screen shows. The info comes from the card fields and the items from
     * the adapters' current lists, which after a refresh are the presenter's lists, not the fields
     * of this class.
     */
    private DiaryDetail getCurrentDiaryDetailFromView() {
        DiaryDetail diaryDetail = new DiaryDetail();

        diaryDetail.setPlace(placeEditTextInfoCard.getText().toString());
        diaryDetail.setDate(inspectionDateLabelInfoCard.getText().toString());
        diaryDetail.setWeather(weatherEditTextCard.getText().toString());
        diaryDetail.setCompany(companyEditTextCard.getText().toString());
        diaryDetail.setMeasures(mMeasuresAdapter.getList());
        diaryDetail.setObservation(mObservationsAdapter.getList());
        diaryDetail.setWorkerConts(mWorkersAdapter.getList());
        diaryDetail.setAnnotation(mAnnotationsAdapter.getList());
        diaryDetail.setSigns(mSignAdapter.getList());

        return diaryDetail;
    }

    /**
     * Installs the presenter's list in the adapter. The field is given a new empty list that the
     * adapter does not use. Invalidating before replaceData tells the list view to drop its rows
     * before the new list is installed. The other list refresh methods below follow the same
     * steps.
     */
    public void refreshSign(ArrayList<Feedback> items){
        mSigns = new ArrayList<>();
        mSignAdapter.notifyDataSetInvalidated();
        mSignAdapter.replaceData(items);
    }

    public void refreshObservations(ArrayList<Feedback> items) {
        mObservations = new ArrayList<>();
        mObservationsAdapter.notifyDataSetInvalidated();
        mObservationsAdapter.replaceData(items);
    }

    /**
     * A null info means the diary has no info yet: the card is hidden and the add icon shown, and
     * mCurrentInfo keeps any earlier value. Otherwise the info is remembered for its id and copied
     * to the card.
     */
    public void refreshInfo(DiaryInfo info){
        if (info != null){
            mCurrentInfo = info;
            info_card.setVisibility(View.VISIBLE);
            addInfo.setVisibility(View.GONE);
            placeEditTextInfoCard.setText(info.getPlace());
            weatherEditTextCard.setText(info.getWeather());
            inspectionDateLabelInfoCard.setText(info.getDate());
            companyEditTextCard.setText(info.getCompany());
        } else{
            info_card.setVisibility(View.GONE);
            addInfo.setVisibility(View.VISIBLE);
        }
    }

    public void refreshWorkers(ArrayList<WorkerCont> items){
        mWorkerConts = new ArrayList<>();
        mWorkersAdapter.notifyDataSetInvalidated();
        mWorkersAdapter.replaceData(items);

    }

    public void refreshMeasures(ArrayList<Measure> items){
        mMeasures = new ArrayList<>();
        mMeasuresAdapter.notifyDataSetInvalidated();
        mMeasuresAdapter.replaceData(items);

    }

    public void refreshAnnotations(ArrayList<Feedback> items) {
        mAnnotations = new ArrayList<>();
        mAnnotationsAdapter.notifyDataSetInvalidated();
        mAnnotationsAdapter.replaceData(items);
    }

    /**
     * Public entry point. It sets the document notification on MainActivity and shows the new-PDF
     * popup. Any exception, such as the host not being a MainActivity or the fragment being
     * detached, is caught and dropped, and then no popup appears.
     */
    public void showDocumentsPopUp(){
        try {
            final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
            final LayoutInflater inflater = getLayoutInflater();

            ((MainActivity)getActivity()).setBottomDocNotification();
            showDocumentsPopUp(dialogBuilder, inflater);
        }catch (Exception e){

        }

    }

    /**
     * Popup with two buttons: one sends MainActivity to its documents section and closes, the
     * other only closes. Unlike the edit popups, the background is set before show() and touching
     * outside still closes it.
     */
    private void showDocumentsPopUp(AlertDialog.Builder builder, LayoutInflater inflater){
        View pdfView = inflater.inflate(R.layout.new_pdf_popup, null);
        builder.setView(pdfView);
        final AlertDialog pop = builder.create();

        TextView pdf2DocButton = (TextView) pdfView.findViewById(R.id.pdf2doc_button);
        pdf2DocButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity activity = ((MainActivity)getActivity());
                activity.go2Documents();
                pop.dismiss();
            }
        });

        TextView close = (TextView)pdfView.findViewById(R.id.pdf_close);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.dismiss();
            }
        });

        pop.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        pop.show();
    }

    /**
     * Item menu for a feedback row. Share is hidden. Modify reopens setListPopUp with this
     * feedback and the same builder. Delete calls deleteFeedback with the selected diary and the
     * type.
     */
    private void setFeedbackMenuPopUp(final AlertDialog.Builder alertDialog, final LayoutInflater inflater,
                                      final Feedback feedback, final int type) {
        View menuView = inflater.inflate(R.layout.report_menu_popup, null);
        alertDialog.setView(menuView);
        final AlertDialog pop = alertDialog.create();

        TextView share = (TextView) menuView.findViewById(R.id.modShare);
        share.setVisibility(View.GONE);

        TextView report = (TextView) menuView.findViewById(R.id.modMenuLabel);
        report.setText(feedback.getNote());


        TextView modButton = (TextView) menuView.findViewById(R.id.modifyButton);
        modButton.setText(getResources().getString(R.string.report_mod));
        modButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The type picks the edit popup's title and hint. For any other type no edit popup
                // opens, but the menu still closes.
                switch (type) {

                    case Costants.SIGN:
                        setListPopUp(feedback, alertDialog, inflater, type,
                                getActivity().getResources().getString(R.string.diary_signatures_mod),
                                resources.getString(R.string.diary_sign));

                        break;
                    case Costants.OBSERVATION:
                        setListPopUp(feedback, alertDialog, inflater, type,
                                getActivity().getResources().getString(R.string.diary_observation_mod),
                                resources.getString(R.string.diary_observation));
                        break;
                    case Costants.ANNOTATION:
                        setListPopUp(feedback, alertDialog, inflater, type,
                                getActivity().getResources().getString(R.string.diary_annotation_mod),
                                resources.getString(R.string.diary_annotation));
                        break;
                }
                pop.dismiss();

            }
        });

        TextView deleteButton = (TextView) menuView.findViewById(R.id.modMenuDelete);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.deleteFeedback(selectedDiary, feedback,type);
                pop.dismiss();
            }
        });

        TextView popCancel = (TextView) menuView.findViewById(R.id.modMenuCancel);
        popCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.dismiss();
            }
        });

        pop.show();
        pop.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Item menu for a measure. Modify opens setMeasurePopUp with this measure, delete calls
     * deleteMeasure, and both close the menu.
     */
    private void setMeasureMenuPopUp(final AlertDialog.Builder alertDialog,
                                       final LayoutInflater inflater,
                                       final Measure measure) {
        View menuView = inflater.inflate(R.layout.report_menu_popup, null);
        alertDialog.setView(menuView);
        final AlertDialog pop = alertDialog.create();

        TextView share = (TextView) menuView.findViewById(R.id.modShare);
        share.setVisibility(View.GONE);

        TextView report = (TextView) menuView.findViewById(R.id.modMenuLabel);
        report.setText(measure.getDescription());


        TextView modButton = (TextView) menuView.findViewById(R.id.modifyButton);
        modButton.setText(getResources().getString(R.string.report_mod));
        modButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The builder passed in gets the edit popup's view, replacing the menu's view that
                // was set on it.
                setMeasurePopUp(measure,alertDialog,inflater);
                pop.dismiss();

            }
        });

        TextView deleteButton = (TextView) menuView.findViewById(R.id.modMenuDelete);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.deleteMeasure(selectedDiary, measure);
                pop.dismiss();
            }
        });

        TextView popCancel = (TextView) menuView.findViewById(R.id.modMenuCancel);
        popCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.dismiss();
            }
        });

        pop.show();
        pop.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Item menu for a worker entry, with the same layout and steps as the measure menu: modify
     * opens setWorkerPopUp, and delete calls deleteWorker.
     */
    private void setWorkerMenuPopUp(final AlertDialog.Builder alertDialog,
                                     final LayoutInflater inflater,
                                     final WorkerCont workerCont) {
        View menuView = inflater.inflate(R.layout.report_menu_popup, null);
        alertDialog.setView(menuView);
        final AlertDialog pop = alertDialog.create();

        TextView share = (TextView) menuView.findViewById(R.id.modShare);
        share.setVisibility(View.GONE);

        TextView report = (TextView) menuView.findViewById(R.id.modMenuLabel);
        report.setText(workerCont.getDescription());


        TextView modButton = (TextView) menuView.findViewById(R.id.modifyButton);
        modButton.setText(getResources().getString(R.string.report_mod));
        modButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                setWorkerPopUp(workerCont,alertDialog,inflater);
                pop.dismiss();

            }
        });

        TextView deleteButton = (TextView) menuView.findViewById(R.id.modMenuDelete);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.deleteWorker(selectedDiary, workerCont);
                pop.dismiss();
            }
        });

        TextView popCancel = (TextView) menuView.findViewById(R.id.modMenuCancel);
        popCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.dismiss();
            }
        });

        pop.show();
        pop.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Name dialog for a diary. A null diary creates one and a non-null diary edits it, both
     * through newDiary(name, diary). An empty name shows an error on the field and keeps the
     * dialog open. Names made only of spaces pass, since only isEmpty is checked.
     */
    private void setDiaryPopUp(AlertDialog.Builder builder, LayoutInflater inflater,
                               final Diary diary){
        View feedbackView = inflater.inflate(R.layout.new_diary_popup, null);
        builder.setView(feedbackView);
        final AlertDialog pop = builder.create();

        final EditText folderName = (EditText)feedbackView.findViewById(R.id.diaryNameEditText);
        if(diary != null){
            folderName.setText(diary.getName());
        }
        folderName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                boolean isFocus = false;
                if (hasFocus){
                    isFocus = true;
                }
                Util.keyboardManager(folderName, isFocus,getActivity());
            }
        });

        TextView cancelButton = (TextView) feedbackView.findViewById(R.id.new_diary_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.dismiss();
            }
        });

        TextView nextButton = (TextView) feedbackView.findViewById(R.id.new_diary_next);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = folderName.getText().toString();
                if (!name.isEmpty()) {
                    mPresenter.newDiary(name,diary);
                    pop.dismiss();
                } else {
                    folderName.setError(getResources().getString(R.string.folder_error));
                }
            }
        });
        pop.show();
        pop.setCanceledOnTouchOutside(false);
        pop.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Diary menu. Unlike the item menus, share stays visible. Modify opens the name dialog and
     * delete calls deleteDiary; both close the menu.
     */
    private void setDiaryMenuPopUp(final AlertDialog.Builder alertDialog, final LayoutInflater inflater,
                                   final Diary diary) {
        View menuView = inflater.inflate(R.layout.report_menu_popup, null);
        alertDialog.setView(menuView);
        final AlertDialog pop = alertDialog.create();

        TextView reportName = (TextView)menuView.findViewById(R.id.modMenuLabel);
        reportName.setText(diary.getName());

        TextView modButton = (TextView) menuView.findViewById(R.id.modifyButton);
        modButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDiaryPopUp(alertDialog,inflater,diary);
                pop.dismiss();
            }
        });

        TextView deleteButton = (TextView) menuView.findViewById(R.id.modMenuDelete);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.deleteDiary(diary);
                pop.dismiss();
            }
        });

        TextView shareButton = (TextView) menuView.findViewById(R.id.modShare);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The share document is built from the diary's id, name, creator id and role plus
                // the "diary_list" tag. ShareView takes over from here, and the menu stays open.
                ShareDocument document = new ShareDocument(diary.getDiaryId(),
                        diary.getName(), diary.getCreatedById(), diary.getRole(), "diary_list");
                new ShareView(getActivity(), document);
            }
        });

        TextView popCancel = (TextView) menuView.findViewById(R.id.modMenuCancel);
        popCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.dismiss();
            }
        });

        pop.show();
        pop.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Each tap makes a new builder, so the diary menu does not reuse the builder of an earlier
     * dialog.
     */
    MenuDiaryModListener menuDiaryItemListener = new MenuDiaryModListener() {
        @Override
        public void onDiaryModClick(Diary diary) {
            final AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
            final LayoutInflater inflater = getLayoutInflater();

            setDiaryMenuPopUp(alertDialog, inflater,diary);
        }

    };

    /**
     * Measure row tap: opens the measure menu with a new builder and inflater.
     */
    OnMeasureClickListener measureItemListener = new OnMeasureClickListener() {
        @Override
        public void onMeasureClick(Measure measure) {
            final AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
            final LayoutInflater inflater = getLayoutInflater();

            setMeasureMenuPopUp(alertDialog,inflater,measure);
        }
    };

    /**
     * Worker row tap: opens the worker menu with a new builder and inflater.
     */
    OnWorkerClickListener workerItemListener = new OnWorkerClickListener() {
        @Override
        public void onWorkerClick(WorkerCont workerCont) {
            final AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
            final LayoutInflater inflater = getLayoutInflater();

            setWorkerMenuPopUp(alertDialog,inflater,workerCont);
        }
    };

    /**
     * Feedback row tap. The adapter passes the type it was built with, which the menu needs for
     * the edit title and for deleteFeedback.
     */
    OnListClickListener listItemListener = new OnListClickListener() {
        @Override
        public void onFeedbackClick(Feedback feedback, int type) {
            final AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
            final LayoutInflater inflater = getLayoutInflater();

            setFeedbackMenuPopUp(alertDialog,inflater,feedback,type);
        }

    };

    /**
     * Routes each result by request code, and only results with RESULT_OK. A cancelled
     * recognition, photo or signature changes nothing. Speech text goes into the field of the
     * popup opened most recently, reached through the static fields.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == Costants.DIARY_DESCRIPTION_REC && resultCode == Activity.RESULT_OK) {
            Util.firstUpperLetter(measureDescription,data);
        } else if (requestCode == Costants.DIARY_DESCRIPTION_WORKER_REC && resultCode == Activity.RESULT_OK) {
            Util.firstUpperLetter(workersDescription,data);
        } else if(requestCode == Costants.VOICE_RECOGNITON_NOTE && resultCode == Activity.RESULT_OK) {
            Util.firstUpperLetter(noteEdit,data);
        } else if(requestCode == Costants.VOICE_RECOGNITON_NOTE_SIGN && resultCode == Activity.RESULT_OK) {
            // Signature notes are formatted with nameUpperLetter. Every other text field uses
            // firstUpperLetter.
            Util.nameUpperLetter(noteEdit,data);
        } else if (requestCode == Costants.INFO_PLACE_REC && resultCode == Activity.RESULT_OK) {
            Util.firstUpperLetter(placeEditText,data);
        } else if (requestCode == Costants.INFO_COMPANY_REC && resultCode == Activity.RESULT_OK) {
            Util.firstUpperLetter(companyEditText,data);
        }  else if (requestCode == Costants.INFO_WEATHER_REC && resultCode == Activity.RESULT_OK) {
            Util.firstUpperLetter(weatherEditText,data);
        } else if ((requestCode == Costants.ADD_REPORT_PHOTO_CODE || requestCode == Costants.SIGN_ACTIVITY) && resultCode == Activity.RESULT_OK) {
            // Photo from the camera or signature from SignActivity
            pathImage = data.getStringExtra("result");
            // The placeholder background is cleared so the returned picture replaces it. The path
            // stored just above is what the popup's Save attaches to the feedback.
            image.setBackgroundResource(android.R.color.transparent);

            // The returned path is loaded with centerCrop, the same way an existing feedback's
            // local image is shown.
            Glide.with(getContext())
                    .load(pathImage)
                    .centerCrop()
                    .into(image);
        }

    }

}

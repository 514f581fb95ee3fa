/*
 * Shows a two-pane diary report screen: a list of diaries on one side and, for the selected diary,
 * an info card plus lists of measures, workers, annotations, observations and signatures. It is
 * the view half of DiaryContract. Taps open popups whose save and delete buttons become presenter
 * calls, and the presenter pushes results back through showDiaries, refreshInfo and the refresh
 * methods, which swap data into the adapters. Every save, delete and PDF call picks the current
 * diary from the diaries adapter using the shared selectedDiaryIndex. Popups that start speech
 * recognition, the camera or the signature screen keep their target widgets in fields, so
 * onActivityResult can write the returned text or image back into them.
 */
package obronix.me.beta.reports.diaryReport;

import obronix.me.beta.R;
import obronix.me.beta.camera.CameraUtils;
import obronix.me.beta.data.source.model.LetterheadInfo;
import obronix.me.beta.gallery.adapter.sign.SignActivity;
import obronix.me.beta.letterhead.LetterHeadActivity;
import obronix.me.beta.mainActivity.DraggableFragment;
import obronix.me.beta.mainActivity.MainActivity;
import obronix.me.beta.reports.diaryReport.adapter.DiariesAdapter;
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

import com.bumptech.glide.Glide;
import com.google.android.material.textfield.TextInputEditText;
import com.yarolegovich.lovelydialog.LovelyStandardDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Besides implementing the contract view, this fragment uses its draggable base class:
 * onCreateView passes leftView to setShrinkableView and calls setIdentity(2), and the back icon
 * calls shrink().
 */
public class DiaryViewTablet extends DraggableFragment implements DiaryContract.View {

    private TextView emptyStateTitle;
    private TextView emptyStateDescription;
    /**
     * leftView is the pane handed to setShrinkableView; rightView holds the detail forms and is
     * hidden while the empty state is shown.
     */
    private RelativeLayout leftView, rightView;
    /**
     * The progress dialog shown while a PDF is being built. It stays null until showDialog runs,
     * and onPause and onDestroy dismiss it so it is not left attached to a window that is going
     * away.
     */
    private ProgressDialog dialog;

    /**
     * Local path of the photo or signature returned to onActivityResult for the feedback popup now
     * open. Null means no new image was picked. It is reset on cancel and on save, so a picked
     * image never carries over into the next popup.
     */
    private String pathImage = null;
    /**
     * The info card fields are disabled in onCreateView and only mirror the current DiaryInfo.
     * setInfoPopUp copies them into its inputs, its save button writes back into them, and
     * getCurrentDiaryDetailFromView reads them for the PDF.
     */
    private EditText companyEditTextCard;
    private EditText weatherEditTextCard;
    private EditText placeEditTextInfoCard;
    private TextView inspectionDateLabelInfoCard;

    private Resources resources;

    private NestedScrollView scrollView;

    /**
     * infoModIcon opens the info popup with the card's current values. addInfo is shown only while
     * the diary has no info, and it clears the card before opening the same popup.
     */
    private ImageView infoModIcon, addInfo;


    private TextView titleTextView;
    private RelativeLayout info_card;


    private TextView newDiary, createPDF, returnToReports;

    private RelativeLayout backIcon;
    private ListView reportListView;

    private ImageView addAnnotation, addObervation, addWorker, addMeasure, addSign, emptyStateImage;
    /**
     * Photo view of the most recently built feedback popup. onActivityResult loads the returned
     * image into whichever view this field holds at that moment.
     */
    private ImageView image;
    private MyListView annotationListView, observationListView, measuresListView, workersListView, signListView;


    private TextView dateTextView;
    private FeedbacksAdapter mSignAdapter, mAnnotationsAdapter, mObservationsAdapter;
    private MeasuresAdapter mMeasuresAdapter;
    private DiariesAdapter mDiariesAdapter;
    private DiaryContract.Presenter mPresenter;
    private WorkersAdapter mWorkersAdapter;
    /**
     * These inputs are reassigned each time the matching popup is built, so onActivityResult can
     * put recognized speech into the field of the popup opened last. Because they are static,
     * every instance of this class shares them.
     */
    static EditText placeEditText, weatherEditText, companyEditText;
    static EditText measureDescription, workersDescription;
    /**
     * Used by both the plain note recognition code and the signature name recognition code. Both
     * write into whichever feedback popup was built last.
     */
    static TextInputEditText noteEdit;
    /**
     * Set in onAttach and used as the dialog context in showDocumentsPopUp.
     */
    private Context mContext;

    // Adapters data
    private int selectedDiaryIndex = 0;
    /**
     * The adapters receive these lists in onCreate. Later, the refresh methods and clearView
     * assign new lists to the fields and hand data to the adapters through replaceData, so what is
     * on screen is read back through each adapter's getList, not through these fields.
     */
    private ArrayList<Diary> mDiaries = new ArrayList<>();
    private ArrayList<Feedback> mAnnotations = new ArrayList<>();
    private ArrayList<Feedback> mObservations = new ArrayList<>();
    private ArrayList<Feedback> mSigns = new ArrayList<>();
    private ArrayList<Measure> mMeasures = new ArrayList<>();
    private ArrayList<WorkerCont> mWorkerConts = new ArrayList<>();
    /**
     * The info last pushed by refreshInfo, or null when the selected diary has none. When the info
     * popup is saved, its id is copied onto the new DiaryInfo so the saved object carries the
     * existing info's id.
     */
    private DiaryInfo mCurrentInfo;


    /**
     * Builds the fragment with no arguments. setPresenter must be called before the fragment
     * resumes.
     */
    public static DiaryViewTablet newInstance() {
        return new DiaryViewTablet();
    }

    @Override
    public void onResume() {
        super.onResume();
        // start is called on every resume, not just the first one. mPresenter must already be set
        // through setPresenter, or this line throws a NullPointerException.
        mPresenter.start();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapters are built in onCreate, which runs before onCreateView, so they outlive view
        // recreation and onCreateView can bind them at once. The three feedback adapters share
        // listItemListener and differ only by their type constant, which onFeedbackClick receives
        // back to choose titles and the presenter type.
        mDiariesAdapter = new DiariesAdapter(mDiaries, menuDiaryItemListener);
        mMeasuresAdapter = new MeasuresAdapter(mMeasures, measureItemListener);
        mWorkersAdapter = new WorkersAdapter(mWorkerConts, workerItemListener);
        mAnnotationsAdapter = new FeedbacksAdapter(getActivity(), mAnnotations, Costants.ANNOTATION, listItemListener);
        mObservationsAdapter = new FeedbacksAdapter(getActivity(), mObservations, Costants.OBSERVATION, listItemListener);
        mSignAdapter = new FeedbacksAdapter(getActivity(), mSigns, Costants.SIGN, listItemListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // dialog is null until showDialog has run at least once.
        if (dialog != null)
            dialog.dismiss();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (dialog != null)
            dialog.dismiss();
    }

    @Override
    public void setPresenter(DiaryContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the layout, binds every widget, wires all click handlers, and attaches the
        // adapters created in onCreate to their lists.
        View root = inflater.inflate(R.layout.fragment_diary_report_view, container, false);
        leftView = root.findViewById(R.id.left_relative);
        rightView = root.findViewById(R.id.forms);
        backIcon = root.findViewById(R.id.backIcon);
        scrollView = root.findViewById(R.id.scrollView);
        TextView goToCartaIntestata = root.findViewById(R.id.goToCartaIntestata);
        goToCartaIntestata.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), LetterHeadActivity.class);
                startActivity(intent);
            }
        });


        emptyStateImage = root.findViewById(R.id.emptyStateReportImage);
        emptyStateTitle = root.findViewById(R.id.emptyReportTitle);
        emptyStateDescription = root.findViewById(R.id.emptyReportDescription);
        info_card = root.findViewById(R.id.diary_info_card);
        titleTextView= root.findViewById(R.id.diary_info_textView);
        placeEditTextInfoCard = root.findViewById(R.id.noteEditText);
        weatherEditTextCard = root.findViewById(R.id.weatherEditText);
        inspectionDateLabelInfoCard = root.findViewById(R.id.diary_date_label);
        companyEditTextCard = root.findViewById(R.id.companyEditText);
        infoModIcon = root.findViewById(R.id.info_mod_icon);
        // The card is display-only. All edits go through setInfoPopUp, whose save button writes
        // the values back here.
        placeEditTextInfoCard.setEnabled(false);
        weatherEditTextCard.setEnabled(false);
        companyEditTextCard.setEnabled(false);

        addInfo = root.findViewById(R.id.add_info);
        createPDF = root.findViewById(R.id.generate_pdf);
        newDiary = root.findViewById(R.id.create_new_instance);
        returnToReports = root.findViewById(R.id.return_report);
        addAnnotation = root.findViewById(R.id.add_annotation);
        addMeasure = root.findViewById(R.id.add_measure);
        addWorker = root.findViewById(R.id.add_workers);
        addObervation = root.findViewById(R.id.add_observation);

        addSign = root.findViewById(R.id.add_signatures);


        reportListView = root.findViewById(R.id.reportList);
        reportListView.setAdapter(mDiariesAdapter);
        annotationListView = root.findViewById(R.id.annotation_list);
        annotationListView.setAdapter(mAnnotationsAdapter);
        observationListView = root.findViewById(R.id.observation_list);
        observationListView.setAdapter(mObservationsAdapter);
        measuresListView = root.findViewById(R.id.measure_list);
        measuresListView.setAdapter(mMeasuresAdapter);
        workersListView = root.findViewById(R.id.worker_list);
        workersListView.setAdapter(mWorkersAdapter);
        signListView = root.findViewById(R.id.clean_list);
        signListView.setAdapter(mSignAdapter);
        // resources is cached here and later supplies popup titles and hints, including inside the
        // feedback menu.
        resources = getActivity().getResources();

        createPDF.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starting a PDF takes two steps. Here the presenter fetches the letterhead, and
                // when it answers with onLetterHeadRetrieved, createPdf is called with the current
                // diary.
                mPresenter.writeFacebookCreateReportEvent(getActivity());
                mPresenter.getLetterHead();
            }
        });
        // One builder and one inflater are shared by all add and edit popups started from this
        // view. Each popup calls setView on the builder again before create, so the dialog it
        // builds carries only its own inflated layout.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
        LayoutInflater layoutInflater = this.getLayoutInflater();
        newDiary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDiaryPopUp(dialogBuilder, layoutInflater, null);
            }
        });
        returnToReports.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ReportChoiceView reportChoiceView = ReportChoiceView.newInstance();
                ActivityUtils.addFragmentToActivityWithTag(
                        getActivity().getSupportFragmentManager(),
                        reportChoiceView,
                        R.id.frame_container,
                        "ReportChoiceView");
            }
        });

        infoModIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setInfoPopUp(dialogBuilder, layoutInflater);
            }
        });

        addInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The card is cleared first because setInfoPopUp seeds its inputs from the card,
                // so the popup opens blank for a diary with no info.
                placeEditTextInfoCard.setText("");
                companyEditTextCard.setText("");
                weatherEditTextCard.setText("");
                inspectionDateLabelInfoCard.setText("");
                setInfoPopUp(dialogBuilder, layoutInflater);
            }
        });

        info_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setInfoPopUp(dialogBuilder, layoutInflater);
            }
        });

        addMeasure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setMeasurePopUp(null, dialogBuilder, layoutInflater);
            }
        });

        addWorker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setWorkerPopUp(null, dialogBuilder, layoutInflater);
            }
        });

        addObervation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setListPopUp(null, dialogBuilder, layoutInflater, Costants.OBSERVATION, resources.getString(R.string.diary_add_observation), resources.getString(R.string.diary_observation_edit));
            }
        });

        addAnnotation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setListPopUp(null, dialogBuilder, layoutInflater, Costants.ANNOTATION, resources.getString(R.string.diary_add_annotation), resources.getString(R.string.diary_annotation_edit));
            }
        });

        addSign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setListPopUp(null, dialogBuilder, layoutInflater, Costants.SIGN, resources.getString(R.string.diary_add_sign), resources.getString(R.string.diary_sign_edit));
            }
        });

        reportListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Selecting a diary stores its row, empties every detail list, and shows the
                // add-info button in place of the card. It then asks the presenter for the detail,
                // which comes back through refreshInfo and the refresh methods.
                selectedDiaryIndex = i;
                clearView();
                info_card.setVisibility(View.INVISIBLE);
                addInfo.setVisibility(View.VISIBLE);
                mPresenter.retrieveDiaryDetail(mDiariesAdapter.getItem(selectedDiaryIndex));
            }
        });
        // Single choice keeps the selected row checked. showDiaries checks row 0 on its own when
        // nothing else has been selected.
        reportListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shrink();
            }
        });
        setShrinkableView(leftView);
        setIdentity(2);

        // The adapter survives view recreation, so if diaries are already loaded the empty state
        // is hidden at once instead of waiting for the presenter to call showDiaries again.
        if (mDiariesAdapter.getCount() > 0) {
            hideEmptyState();
            scrollView.setVisibility(View.VISIBLE);

        }

        return root;
    }

    /**
     * With oldDiary null this creates a diary, and the name field is pre-filled with today's date
     * as two-digit day and month and a four-digit year. With oldDiary set, the field shows its
     * current name, and the same oldDiary is passed to newDiary so the presenter gets the diary
     * being renamed.
     */
    private void setDiaryPopUp(AlertDialog.Builder dialogBuilder, LayoutInflater inflater, Diary oldDiary) {
        View dialogView = inflater.inflate(R.layout.new_diary_popup, null);
        dialogBuilder.setView(dialogView);

        AlertDialog alertDialog = dialogBuilder.create();
        final EditText folderName = dialogView.findViewById(R.id.diaryNameEditText);
        folderName.setText(new SimpleDateFormat("dd/MM/yyyy").format(new Date()));
        if (oldDiary != null)
            folderName.setText(oldDiary.getName());

        folderName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                Util.keyboardManager(folderName, b, getActivity());
            }
        });

        TextView cancel = dialogView.findViewById(R.id.new_diary_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });

        TextView next = dialogView.findViewById(R.id.new_diary_next);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String name = folderName.getText().toString();
                // An empty name sets an error on the field and leaves the dialog open. The check
                // does not trim, so a name made only of spaces is accepted.
                if (!name.isEmpty()) {
                    mPresenter.newDiary(name, oldDiary);
                    alertDialog.dismiss();
                } else {
                    folderName.setError(getResources().getString(R.string.folder_error));
                }
            }
        });

        alertDialog.show();
        // Touches outside do not close the popup, so it ends only through cancel or next. The
        // transparent window background lets the layout draw its own edges.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
    }

    /**
     * With mes null the popup creates a measure. Otherwise its five fields are pre-filled and mes
     * is passed to saveMeasure along with the new values. All values go to the presenter as raw
     * strings, with no parsing or numeric checks here.
     */
    private void setMeasurePopUp(Measure mes, AlertDialog.Builder dialogBuilder, LayoutInflater inflater) {

        View dialogView = inflater.inflate(R.layout.diary_mesures_popup, null);
        dialogBuilder.setView(dialogView);

        AlertDialog alertDialog = dialogBuilder.create();

        // Stored in the static field so that a DIARY_DESCRIPTION_REC result in onActivityResult
        // can write the recognized words into this popup's description.
        measureDescription = dialogView.findViewById(R.id.feedbackNoteEditText);
        ImageView micro_talk = dialogView.findViewById(R.id.microphone_measure);
        micro_talk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                voiceRecognition(Costants.DIARY_DESCRIPTION_REC);
            }
        });

        measureDescription.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                Util.keyboardManager(measureDescription, b, getActivity());
            }
        });
        final EditText num = dialogView.findViewById(R.id.numEditText);
        num.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                Util.keyboardManager(num, b, getActivity());
            }
        });
        final EditText height = dialogView.findViewById(R.id.heightEditText);
        height.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                Util.keyboardManager(height, b, getActivity());
            }
        });
        final EditText length = dialogView.findViewById(R.id.lengthEditText);
        length.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                Util.keyboardManager(length, b, getActivity());
            }
        });
        final EditText width = dialogView.findViewById(R.id.widthEditText);
        width.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                Util.keyboardManager(width, b, getActivity());
            }
        });

        if (mes != null) {
            measureDescription.setText(mes.getDescription());
            num.setText(mes.getNum());
            height.setText(mes.getHeight());
            length.setText(mes.getLength());
            width.setText(mes.getWidth());
        }
        TextView cancel = dialogView.findViewById(R.id.diary_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
        TextView save = dialogView.findViewById(R.id.diary_next);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The diary is read at save time using the current selectedDiaryIndex. Note that
                // saveMeasure takes width before length, which differs from the order the inputs
                // are filled.
                Diary currentDiary = mDiariesAdapter.getItem(selectedDiaryIndex);
                mPresenter.saveMeasure(currentDiary, mes, measureDescription.getText().toString(),
                        num.getText().toString(), height.getText().toString(),
                        width.getText().toString(), length.getText().toString());
                alertDialog.dismiss();
            }
        });


        alertDialog.show();

        // Screens at or below MIN_SCREEN_SIZE inches get the smaller popup dimensions, and larger
        // screens get the regular ones. The window is sized after show(), once it exists.
        if (Util.getScreenInches(getActivity()) <= Costants.MIN_SCREEN_SIZE) {
            alertDialog.getWindow().setLayout((int) getActivity().getResources().getDimension(R.dimen.popup_smart_width),
                    (int) getActivity().getResources().getDimension(R.dimen.popup_smart_height));
        } else {
            alertDialog.getWindow().setLayout((int) getActivity().getResources().getDimension(R.dimen.popup_width),
                    (int) getActivity().getResources().getDimension(R.dimen.popup_height));
        }
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

    }

    /**
     * Same pattern as the measure popup. With wor null it creates a worker entry, and otherwise it
     * pre-fills description, count and hours and hands wor to saveWorker for the edit.
     */
    private void setWorkerPopUp(WorkerCont wor, AlertDialog.Builder dialogBuilder, LayoutInflater inflater) {

        View dialogView = inflater.inflate(R.layout.diary_workers_popup, null);
        dialogBuilder.setView(dialogView);

        AlertDialog alertDialog = dialogBuilder.create();
        // Kept static so that a DIARY_DESCRIPTION_WORKER_REC result in onActivityResult lands in
        // this popup's description.
        workersDescription = dialogView.findViewById(R.id.feedbackNoteEditText);
        workersDescription.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                Util.keyboardManager(workersDescription, b, getActivity());
            }
        });

        ImageView micro_talk = dialogView.findViewById(R.id.microphone_worker);
        micro_talk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                voiceRecognition(Costants.DIARY_DESCRIPTION_WORKER_REC);
            }
        });

        final EditText num = dialogView.findViewById(R.id.numWorkerEditText);
        num.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                Util.keyboardManager(num, b, getActivity());
            }
        });
        final EditText hours = dialogView.findViewById(R.id.hoursEditText);
        hours.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                Util.keyboardManager(hours, b, getActivity());
            }
        });

        if (wor != null) {
            workersDescription.setText(wor.getDescription());
            num.setText(wor.getNum());
            hours.setText(wor.getHours());
        }
        TextView cancel = dialogView.findViewById(R.id.feedback_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
        TextView save = dialogView.findViewById(R.id.feedback_save);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Diary currentDiary = mDiariesAdapter.getItem(selectedDiaryIndex);
                mPresenter.saveWorker(currentDiary, wor, workersDescription.getText().toString(), num.getText().toString(), hours.getText().toString());
                alertDialog.dismiss();
            }
        });


        alertDialog.show();

        if (Util.getScreenInches(getActivity()) <= Costants.MIN_SCREEN_SIZE) {
            alertDialog.getWindow().setLayout((int) getActivity().getResources().getDimension(R.dimen.popup_smart_width),
                    (int) getActivity().getResources().getDimension(R.dimen.popup_smart_height));
        } else {
            alertDialog.getWindow().setLayout((int) getActivity().getResources().getDimension(R.dimen.popup_width),
                    (int) getActivity().getResources().getDimension(R.dimen.popup_height));
        }
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

    }

    /**
     * Opens the info editor seeded from the card. The place, company and weather inputs are stored
     * in static fields so their microphone results (INFO_PLACE_REC, INFO_COMPANY_REC,
     * INFO_WEATHER_REC) come back into them.
     */
    private void setInfoPopUp(AlertDialog.Builder dialogBuilder, LayoutInflater inflater) {

        View dialogView = inflater.inflate(R.layout.diary_info_popup, null);
        dialogBuilder.setView(dialogView);

        AlertDialog alertDialog = dialogBuilder.create();

        placeEditText = dialogView.findViewById(R.id.noteEditText);
        placeEditText.setText(placeEditTextInfoCard.getText());
        placeEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                Util.keyboardManager(placeEditText, b, getActivity());
            }
        });
        companyEditText = dialogView.findViewById(R.id.companyEditText);
        companyEditText.setText(companyEditTextCard.getText());
        companyEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                Util.keyboardManager(companyEditText, b, getActivity());
            }
        });
        ImageView micro_talk_place = dialogView.findViewById(R.id.microphone_place);
        ImageView micro_talk_company = dialogView.findViewById(R.id.microphone_company);

        micro_talk_place.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                voiceRecognition(Costants.INFO_PLACE_REC);
            }
        });

        micro_talk_company.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                voiceRecognition(Costants.INFO_COMPANY_REC);
            }
        });

        weatherEditText = dialogView.findViewById(R.id.weatherEditText);
        weatherEditText.setText(weatherEditTextCard.getText());
        weatherEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                Util.keyboardManager(weatherEditText, b, getActivity());
            }
        });
        ImageView micro_talk_weather = dialogView.findViewById(R.id.microphone_weather);
        micro_talk_weather.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                voiceRecognition(Costants.INFO_WEATHER_REC);
            }
        });

        // The date label copies the card's text. Tapping it opens a DatePickerDialog that starts
        // from today's date, because a fresh Calendar is made per popup, not from the date shown.
        // Util.setDatePickerDialog supplies the listener for the picked date.
        dateTextView = dialogView.findViewById(R.id.inspection_date_label);
        dateTextView.setText(inspectionDateLabelInfoCard.getText());

        final Calendar myCalendar = Calendar.getInstance();

        dateTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                new DatePickerDialog(getContext(), Util.setDatePickerDialog(dateTextView, myCalendar),
                        myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        TextView cancel = dialogView.findViewById(R.id.feedback_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
        TextView save = dialogView.findViewById(R.id.feedback_save);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The card is updated before the presenter is called, so the screen shows the new
                // values at once. getCurrentDiaryDetailFromView will read these same values.
                String place = placeEditText.getText().toString();
                String company = companyEditText.getText().toString();
                String weather = weatherEditText.getText().toString();
                String date = dateTextView.getText().toString();
                placeEditTextInfoCard.setText(place);
                companyEditTextCard.setText(company);
                weatherEditTextCard.setText(weather);
                inspectionDateLabelInfoCard.setText(date);

                // Arguments go in the order place, date, weather, company, then the current
                // timestamp. Reusing the previous info id is the only link to the existing record.
                DiaryInfo info = new DiaryInfo(place, date, weather, company, Util.getCurrentTimestamp());
                if (mCurrentInfo != null)
                    info.setInfoId(mCurrentInfo.getInfoId());
                // The card is shown right away, without waiting for the presenter to confirm the
                // save.
                addInfo.setVisibility(View.GONE);
                info_card.setVisibility(View.VISIBLE);
                Diary currentDiary = mDiariesAdapter.getItem(selectedDiaryIndex);
                mPresenter.saveDiaryInfo(currentDiary, info);
                alertDialog.dismiss();
            }
        });


        alertDialog.show();

        if (Util.getScreenInches(getActivity()) <= Costants.MIN_SCREEN_SIZE) {
            alertDialog.getWindow().setLayout((int) getActivity().getResources().getDimension(R.dimen.popup_smart_width),
                    (int) getActivity().getResources().getDimension(R.dimen.popup_smart_height));
        } else {
            alertDialog.getWindow().setLayout((int) getActivity().getResources().getDimension(R.dimen.popup_width),
                    (int) getActivity().getResources().getDimension(R.dimen.popup_height));
        }
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

    }

    /**
     * One popup serves annotations, observations and signatures. The type decides the placeholder
     * image, which speech request code the microphone uses, and whether tapping the image opens
     * the signature screen or the camera. With mCurrentFeedback set, the popup edits that entry.
     */
    private void setListPopUp(Feedback mCurrentFeedback, AlertDialog.Builder dialogBuilder, LayoutInflater inflater, int type, String title, String hint) {

        View dialogView = inflater.inflate(R.layout.feedback_diary_popup, null);
        dialogBuilder.setView(dialogView);

        AlertDialog alertDialog = dialogBuilder.create();
        DiaryViewTablet fragment = this;
        image = dialogView.findViewById(R.id.photo_view);
        // Signatures get a signature placeholder as the image background until a real image is
        // loaded.
        if (type == Costants.SIGN)
            image.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.firma_due, null));
        noteEdit = dialogView.findViewById(R.id.feedbackNoteEditText);
        noteEdit.setHint(hint);
        if (mCurrentFeedback != null) {
            noteEdit.setText(mCurrentFeedback.getNote());
            // When editing, a non-empty local image path takes priority. Otherwise the cloud URL
            // is loaded, with a placeholder while it downloads.
            image.setImageResource(android.R.color.transparent);
            if (mCurrentFeedback.getImageUrl() != null && !mCurrentFeedback.getImageUrl().equalsIgnoreCase("")) {
                Glide.with(getContext()).load(mCurrentFeedback.getImageUrl()).centerCrop().into(image);
            } else {
                Glide.with(getContext()).load(mCurrentFeedback.getImageCloudUrl()).placeholder(R.drawable.ph_image).centerCrop().into(image);

            }
        }
        noteEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                Util.keyboardManager(noteEdit, b, getActivity());
            }
        });
        TextView title_tv = dialogView.findViewById(R.id.feedback_label);
        title_tv.setText(title);

        ImageView micro_talk = dialogView.findViewById(R.id.microphone);
        micro_talk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Signature notes use their own request code, so onActivityResult formats them
                // with nameUpperLetter instead of firstUpperLetter.
                if (type == Costants.SIGN)
                    voiceRecognition(Costants.VOICE_RECOGNITON_NOTE_SIGN);
                else
                    voiceRecognition(Costants.VOICE_RECOGNITON_NOTE);
            }
        });


        TextView cancel = dialogView.findViewById(R.id.feedback_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
                // Both cancel and a back-press cancel reset pathImage, so an image picked in an
                // abandoned popup is not saved with the next one.
                pathImage = null;
            }
        });
        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                pathImage = null;
            }
        });
        TextView save = dialogView.findViewById(R.id.feedback_save);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty note with no new image closes the popup and sends nothing, even when an
                // existing entry is being edited.
                if (noteEdit.getText().toString().equalsIgnoreCase("") && pathImage == null) {
                    alertDialog.dismiss();
                    return;
                }
                Feedback modFeedback = null;
                // An edit keeps the entry's cloud URL and feedback id and sets a local path only
                // if a new image was picked. A new entry gets an empty cloud URL. For example,
                // editing an entry without touching the image gives (note, null, its cloud URL,
                // now) with the same id.
                if (mCurrentFeedback != null) {
                    if (pathImage != null)
                        modFeedback = new Feedback(noteEdit.getText().toString(), pathImage, mCurrentFeedback.getImageCloudUrl(), Util.getCurrentTimestamp());
                    else
                        modFeedback = new Feedback(noteEdit.getText().toString(), null, mCurrentFeedback.getImageCloudUrl(), Util.getCurrentTimestamp());
                    modFeedback.setFeedbackId(mCurrentFeedback.getFeedbackId());
                } else if (pathImage != null)
                    modFeedback = new Feedback(noteEdit.getText().toString(), pathImage, "", Util.getCurrentTimestamp());
                else
                    modFeedback = new Feedback(noteEdit.getText().toString(), null, "", Util.getCurrentTimestamp());


                Diary currentDiary = mDiariesAdapter.getItem(selectedDiaryIndex);
                // pathImage is cleared before dispatch. Every handled type saves and closes, and a
                // type not listed sends nothing and leaves the popup open.
                pathImage = null;
                switch (type) {
                    case Costants.OBSERVATION:
                        mPresenter.saveFeedback(currentDiary, modFeedback, Costants.OBSERVATION);
                        alertDialog.dismiss();
                        break;

                    case Costants.SIGN:
                        mPresenter.saveFeedback(currentDiary, modFeedback, Costants.SIGN);
                        alertDialog.dismiss();
                        break;

                    case Costants.ANNOTATION:
                        mPresenter.saveFeedback(currentDiary, modFeedback, Costants.ANNOTATION);
                        alertDialog.dismiss();
                        break;
                }

            }
        });

        // Signatures open SignActivity for SIGN_ACTIVITY, and the other types open the camera
        // through CameraUtils with this fragment. onActivityResult handles ADD_REPORT_PHOTO_CODE
        // and SIGN_ACTIVITY in the same way.
        image = dialogView.findViewById(R.id.photo_view);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (type == Costants.SIGN) {
                    Intent intent = new Intent(getActivity(), SignActivity.class);
                    startActivityForResult(intent, Costants.SIGN_ACTIVITY);
                } else
                    CameraUtils.openCameraView(getActivity(), fragment);
            }
        });


        alertDialog.show();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        if (Util.getScreenInches(getActivity()) <= Costants.MIN_SCREEN_SIZE) {
            alertDialog.getWindow().setLayout((int) getActivity().getResources().getDimension(R.dimen.popup_smart_width),
                    (int) getActivity().getResources().getDimension(R.dimen.popup_smart_height));
        } else {
            alertDialog.getWindow().setLayout((int) getActivity().getResources().getDimension(R.dimen.popup_width),
                    (int) getActivity().getResources().getDimension(R.dimen.popup_height));
        }
    }


    /**
     * Each speech request code is tied to the static input of the popup that asked for it. Only
     * RESULT_OK is handled, and any other code or result is ignored, with no call to super.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == Costants.DIARY_DESCRIPTION_REC && resultCode == Activity.RESULT_OK)
            Util.firstUpperLetter(measureDescription, data);
        else if (requestCode == Costants.DIARY_DESCRIPTION_WORKER_REC && resultCode == Activity.RESULT_OK)
            Util.firstUpperLetter(workersDescription, data);
        else if (requestCode == Costants.VOICE_RECOGNITON_NOTE && resultCode == Activity.RESULT_OK)
            Util.firstUpperLetter(noteEdit, data);
        else if (requestCode == Costants.VOICE_RECOGNITON_NOTE_SIGN && resultCode == Activity.RESULT_OK)
            Util.nameUpperLetter(noteEdit, data);
        else if (requestCode == Costants.INFO_PLACE_REC && resultCode == Activity.RESULT_OK)
            Util.firstUpperLetter(placeEditText, data);
        else if (requestCode == Costants.INFO_COMPANY_REC && resultCode == Activity.RESULT_OK)
            Util.firstUpperLetter(companyEditText, data);
        else if (requestCode == Costants.INFO_WEATHER_REC && resultCode == Activity.RESULT_OK)
            Util.firstUpperLetter(weatherEditText, data);
        else if ((requestCode == Costants.ADD_REPORT_PHOTO_CODE || requestCode == Costants.SIGN_ACTIVITY) && resultCode == Activity.RESULT_OK) {
            // The path comes from the result extra and is kept until save or cancel. It is shown
            // in the image view of the feedback popup built last, after its placeholder background
            // is cleared.
            pathImage = data.getStringExtra("result");//path image
            image.setBackgroundResource(android.R.color.transparent);
            Glide.with(getContext()).load(pathImage).centerCrop().into(image);
        }

    }

    /**
     * Toggles the empty state from the list size, then hands the new list to the diaries adapter.
     * Row 0 is checked only while selectedDiaryIndex is 0, so a reload does not move the check
     * away from a different selected row.
     */
    @Override
    public void showDiaries(ArrayList<Diary> diaries) {
        if (diaries.size() > 0) {
            scrollView.setVisibility(View.VISIBLE);
            rightView.setVisibility(View.VISIBLE);
            hideEmptyState();
        } else {
            showEmptyState();
        }

        mDiaries = diaries;
        mDiariesAdapter.notifyDataSetInvalidated();
        mDiariesAdapter.replaceData(diaries);
        if (diaries.size() > 0 && selectedDiaryIndex == 0) {
            reportListView.setItemChecked(0, true);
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


    /**
     * Index into the diaries adapter's current list. Item clicks set it, and diary deletion keeps
     * it in step, as traced in setDiaryMenuPopUp.
     */
    @Override
    public int getSelectedDiaryIndex() {
        return selectedDiaryIndex;
    }

    @Override
    public void handleEmptyStateAndLoaderOnFirstDownloadData(int diariesLength) {
        hideLoader();
        if (diariesLength == 0)
            showEmptyState();
    }

    /**
     * Hides both detail areas and shows the empty-state image and texts.
     */
    private void showEmptyState() {
        rightView.setVisibility(View.GONE);
        scrollView.setVisibility(View.GONE);
        emptyStateImage.setVisibility(View.VISIBLE);
        emptyStateDescription.setVisibility(View.VISIBLE);
        emptyStateTitle.setVisibility(View.VISIBLE);
    }


    /**
     * The empty-state views are made INVISIBLE, not GONE, so they keep their space in the layout.
     */
    private void hideEmptyState() {
        rightView.setVisibility(View.VISIBLE);
        scrollView.setVisibility(View.VISIBLE);
        emptyStateImage.setVisibility(View.INVISIBLE);
        emptyStateDescription.setVisibility(View.INVISIBLE);
        emptyStateTitle.setVisibility(View.INVISIBLE);
    }


    @Override
    public void showMessage(String title, String message) {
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
    public void hideLoaderPercentage(int percent) {
        Util.hideLoaderPercentage(getActivity(), percent);
    }

    /**
     * Marks the bottom documents notification on the host, which is cast to MainActivity, and then
     * shows the PDF-ready popup. Any exception thrown along the way is caught and ignored, so the
     * popup simply does not appear.
     */
    @Override
    public void showDocumentsPopUp() {
        try {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mContext);
            LayoutInflater inflater = this.getLayoutInflater();
            ((MainActivity) getActivity()).setBottomDocNotification();
            showDocumentsPopUp(dialogBuilder, inflater);

        } catch (Exception e) {

        }
    }

    /**
     * The popup offers a button that switches the host to its documents section and a close
     * button. Both dismiss the dialog.
     */
    private void showDocumentsPopUp(AlertDialog.Builder dialogBuilder, LayoutInflater inflater) {
        View dialogView = inflater.inflate(R.layout.new_pdf_popup, null);
        dialogBuilder.setView(dialogView);

        AlertDialog alertDialog = dialogBuilder.create();

        TextView go2Documents = dialogView.findViewById(R.id.pdf2doc_button);
        go2Documents.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) getActivity()).go2Documents();
                alertDialog.dismiss();
            }
        });

        TextView close = dialogView.findViewById(R.id.pdf_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });

        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        alertDialog.show();

    }


    /**
     * A non-null info fills the card, shows it and hides the add button. Null clears the card and
     * mCurrentInfo and shows the add button instead, which is how deleting the selected diary
     * empties the info area.
     */
    @Override
    public void refreshInfo(DiaryInfo info) {
        if (info != null) {
            mCurrentInfo = info;
            info_card.setVisibility(View.VISIBLE);
            addInfo.setVisibility(View.GONE);

            placeEditTextInfoCard.setText(mCurrentInfo.getPlace());
            weatherEditTextCard.setText(mCurrentInfo.getWeather());
            inspectionDateLabelInfoCard.setText(mCurrentInfo.getDate());
            companyEditTextCard.setText(mCurrentInfo.getCompany());

        } else {
            mCurrentInfo = null;
            placeEditTextInfoCard.setText("");
            weatherEditTextCard.setText("");
            inspectionDateLabelInfoCard.setText("");
            companyEditTextCard.setText("");
            info_card.setVisibility(View.INVISIBLE);
            addInfo.setVisibility(View.VISIBLE);

        }
    }

    /**
     * The field is reset to a new empty list while the presenter's list goes to the adapter. The
     * rows on screen, and the ones getCurrentDiaryDetailFromView reads, therefore come from the
     * adapter. The refresh methods that follow work the same way.
     */
    @Override
    public void refreshWorkers(ArrayList<WorkerCont> workers) {
        mWorkerConts = new ArrayList<>();
        mWorkersAdapter.notifyDataSetInvalidated();
        mWorkersAdapter.replaceData(workers);
    }

    @Override
    public void refreshMeasures(ArrayList<Measure> measures) {
        mMeasures = new ArrayList<>();
        mMeasuresAdapter.notifyDataSetInvalidated();
        mMeasuresAdapter.replaceData(measures);
    }

    @Override
    public void refreshAnnotations(ArrayList<Feedback> annotations) {
        mAnnotations = new ArrayList<>();
        mAnnotationsAdapter.notifyDataSetInvalidated();
        mAnnotationsAdapter.replaceData(annotations);
    }

    @Override
    public void refreshObservations(ArrayList<Feedback> observations) {
        mObservations = new ArrayList<>();
        mObservationsAdapter.notifyDataSetInvalidated();
        mObservationsAdapter.replaceData(observations);
    }

    @Override
    public void refreshSign(ArrayList<Feedback> signs) {
        mSigns = new ArrayList<>();
        mSignAdapter.notifyDataSetInvalidated();
        mSignAdapter.replaceData(signs);
    }

    /**
     * Menu for a diary row. Modify reopens setDiaryPopUp with this diary to rename it, share opens
     * ShareView for it, and delete removes it while keeping selectedDiaryIndex aligned.
     */
    private void setDiaryMenuPopUp(AlertDialog.Builder dialogBuilder, LayoutInflater inflater, Diary oldDiary) {
        View dialogView = inflater.inflate(R.layout.report_menu_popup, null);
        dialogBuilder.setView(dialogView);

        AlertDialog alertDialog = dialogBuilder.create();

        TextView label = dialogView.findViewById(R.id.modMenuLabel);
        label.setText(oldDiary.getName());

        TextView modify = dialogView.findViewById(R.id.modifyButton);
        modify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                setDiaryPopUp(dialogBuilder, inflater, oldDiary);
                alertDialog.dismiss();
            }
        });

        TextView delete = dialogView.findViewById(R.id.modMenuDelete);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finds the row by object identity. If the deleted row sits above the selection,
                // the selection moves up by one: with 3 selected, deleting 1 leaves 2. If the
                // selected row itself is deleted, the selection resets to 0 and the detail area is
                // emptied. A diary that is not found leaves the index unchanged.
                int deletedIndex = -1;
                for (int i = 0; i < mDiariesAdapter.getCount(); i++) {
                    if (mDiariesAdapter.getItem(i) == oldDiary) {
                        deletedIndex = i;
                        break;
                    }
                }
                if (deletedIndex != -1 && deletedIndex < selectedDiaryIndex) {
                    selectedDiaryIndex--;
                } else if (deletedIndex == selectedDiaryIndex) {
                    selectedDiaryIndex = 0;
                    clearView();
                    refreshInfo(null);
                    // This is the row that will be at position 0 once the deleted one is gone.
                    // Deleting row 0 loads the old row 1, and deleting a later selected row loads
                    // row 0. With only one diary, nextIndex 1 is not below the count of 1, so
                    // nothing is fetched.
                    int nextIndex = deletedIndex == 0 ? 1 : 0;
                    if (nextIndex < mDiariesAdapter.getCount()) {
                        mPresenter.retrieveDiaryDetail(mDiariesAdapter.getItem(nextIndex));
                    }
                }
                // The selection is adjusted before the presenter is told, because the adapter
                // still holds the deleted diary at this point.
                mPresenter.deleteDiary(oldDiary);
                alertDialog.dismiss();
            }
        });
        TextView share = dialogView.findViewById(R.id.modShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Builds the share request from the diary's id, name, creator id and role, plus
                // the list tag.
                ShareDocument doc = new ShareDocument(oldDiary.getDiaryId(), oldDiary.getName(), oldDiary.getCreatedById(), oldDiary.getRole(), "diary_list");
                new ShareView(getActivity(), doc);
            }
        });

        TextView cancel = dialogView.findViewById(R.id.modMenuCancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });

        alertDialog.show();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

    }

    /**
     * Reuses the diary menu layout with share hidden and the note as its label. Modify reopens
     * setListPopUp for this entry with type-specific title and hint strings, and delete passes the
     * type so the presenter knows which list the entry is in.
     */
    private void setFeedbackMenuPopUp(AlertDialog.Builder dialogBuilder, LayoutInflater inflater, Feedback oldFeedback, int type) {
        View dialogView = inflater.inflate(R.layout.report_menu_popup, null);
        dialogBuilder.setView(dialogView);

        AlertDialog alertDialog = dialogBuilder.create();


        TextView share = dialogView.findViewById(R.id.modShare);
        share.setVisibility(View.GONE);

        TextView label = dialogView.findViewById(R.id.modMenuLabel);
        label.setText(oldFeedback.getNote());

        TextView modify = dialogView.findViewById(R.id.modifyButton);
        modify.setText(getResources().getString(R.string.report_mod));
        modify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (type) {
                    case Costants.OBSERVATION:
                        setListPopUp(oldFeedback, dialogBuilder, inflater, type, getActivity().getResources().getString(R.string.diary_observation_mod), resources.getString(R.string.diary_observation));
                        break;
                    case Costants.SIGN:
                        setListPopUp(oldFeedback, dialogBuilder, inflater, type, getActivity().getResources().getString(R.string.diary_signatures_mod), resources.getString(R.string.diary_sign));
                        break;
                    case Costants.ANNOTATION:
                        setListPopUp(oldFeedback, dialogBuilder, inflater, type, getActivity().getResources().getString(R.string.diary_annotation_mod), resources.getString(R.string.diary_annotation));
                        break;
                }

                alertDialog.dismiss();
            }
        });

        TextView delete = dialogView.findViewById(R.id.modMenuDelete);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The current diary is looked up when the button is tapped, not when the menu
                // opened.
                Diary currentDiary = mDiariesAdapter.getItem(selectedDiaryIndex);
                mPresenter.deleteFeedback(currentDiary, oldFeedback, type);
                alertDialog.dismiss();
            }
        });


        TextView cancel = dialogView.findViewById(R.id.modMenuCancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });

        alertDialog.show();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

    }

    /**
     * Menu for a measure row, labelled with its description. Modify reopens the measure popup
     * pre-filled, and delete goes to the presenter for the selected diary.
     */
    private void setMeasureMenuPopUp(AlertDialog.Builder dialogBuilder, LayoutInflater inflater, Measure oldMeasure) {
        View dialogView = inflater.inflate(R.layout.report_menu_popup, null);
        dialogBuilder.setView(dialogView);

        AlertDialog alertDialog = dialogBuilder.create();


        TextView share = dialogView.findViewById(R.id.modShare);
        share.setVisibility(View.GONE);

        TextView label = dialogView.findViewById(R.id.modMenuLabel);
        label.setText(oldMeasure.getDescription());

        TextView modify = dialogView.findViewById(R.id.modifyButton);
        modify.setText(getResources().getString(R.string.report_mod));
        modify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setMeasurePopUp(oldMeasure, dialogBuilder, inflater);
                alertDialog.dismiss();
            }
        });

        TextView delete = dialogView.findViewById(R.id.modMenuDelete);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Diary currentDiary = mDiariesAdapter.getItem(selectedDiaryIndex);
                mPresenter.deleteMeasure(currentDiary, oldMeasure);
                alertDialog.dismiss();
            }
        });


        TextView cancel = dialogView.findViewById(R.id.modMenuCancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });

        alertDialog.show();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

    }

    /**
     * Menu for a worker row, with the same layout and flow as the measure menu.
     */
    private void setWorkerMenuPopUp(AlertDialog.Builder dialogBuilder, LayoutInflater inflater, WorkerCont oldWorkerCont) {
        View dialogView = inflater.inflate(R.layout.report_menu_popup, null);
        dialogBuilder.setView(dialogView);

        AlertDialog alertDialog = dialogBuilder.create();


        TextView share = dialogView.findViewById(R.id.modShare);
        share.setVisibility(View.GONE);

        TextView label = dialogView.findViewById(R.id.modMenuLabel);
        label.setText(oldWorkerCont.getDescription());

        TextView modify = dialogView.findViewById(R.id.modifyButton);
        modify.setText(getResources().getString(R.string.report_mod));
        modify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                setWorkerPopUp(oldWorkerCont, dialogBuilder, inflater);
                alertDialog.dismiss();
            }
        });

        TextView delete = dialogView.findViewById(R.id.modMenuDelete);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Diary currentDiary = mDiariesAdapter.getItem(selectedDiaryIndex);
                mPresenter.deleteWorker(currentDiary, oldWorkerCont);
                alertDialog.dismiss();
            }
        });


        TextView cancel = dialogView.findViewById(R.id.modMenuCancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });

        alertDialog.show();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

    }

    /**
     * These listener fields are set at construction, before onCreate runs, so they already exist
     * when onCreate passes them to the adapters. Each click makes a fresh builder, so menus do not
     * share one with the popups wired in onCreateView.
     */
    OnMeasureClickListener measureItemListener = new OnMeasureClickListener() {
        @Override
        public void onMeasureClick(Measure mes) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
            LayoutInflater inflater = getLayoutInflater();
            setMeasureMenuPopUp(dialogBuilder, inflater, mes);
        }

    };

    OnWorkerClickListener workerItemListener = new OnWorkerClickListener() {
        @Override
        public void onWorkerClick(WorkerCont wor) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
            LayoutInflater inflater = getLayoutInflater();
            setWorkerMenuPopUp(dialogBuilder, inflater, wor);
        }

    };

    OnListClickListener listItemListener = new OnListClickListener() {
        @Override
        public void onFeedbackClick(Feedback feedback, int type) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
            LayoutInflater inflater = getLayoutInflater();
            setFeedbackMenuPopUp(dialogBuilder, inflater, feedback, type);
        }
    };
    MenuDiaryModListener menuDiaryItemListener = new MenuDiaryModListener() {
        @Override
        public void onDiaryModClick(Diary oldDiary) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
            LayoutInflater inflater = getLayoutInflater();
            setDiaryMenuPopUp(dialogBuilder, inflater, oldDiary);
        }
    };


    /**
     * Starts free-form speech recognition with a prompt. request_code names the input that
     * receives the text in onActivityResult. When no activity can handle the request, a store page
     * for a speech package is opened instead.
     */
    private void voiceRecognition(int request_code) {
        try {
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            intent.putExtra(RecognizerIntent.EXTRA_PROMPT,
                    getResources().getString(R.string.voice_recognition_text));
            startActivityForResult(intent, request_code);
        } catch (ActivityNotFoundException a) {
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://market.android.com/details?id=com.google.android.tts"));
            startActivity(intent);
        }
    }

    /**
     * Hands a fresh empty list to each of the five detail adapters and notifies them. Selecting a
     * diary and deleting the selected one both call this before new data arrives.
     */
    private void clearView() {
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
     * Builds the PDF content from what is on screen: the card's text, including values saved but
     * not yet confirmed, and each adapter's current list.
     */
    private DiaryDetail getCurrentDiaryDetailFromView(){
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
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept as the context for showDocumentsPopUp.
        mContext = context;
    }

    @Override
    public void showDialog() {
        // A new non-cancelable dialog replaces the stored reference on each call, so hideDialog
        // only ever dismisses the latest one.
        dialog = new ProgressDialog(getActivity(), R.style.MyAlertDialogStyle);
        dialog.setCancelable(false);
        dialog.setMessage(getResources().getString(R.string.dialog_pdf));
        dialog.show();
    }

    @Override
    public void hideDialog() {
        // Expects showDialog to have run first, since dialog is null until then.
        if (dialog.isShowing())
            dialog.dismiss();
    }

    @Override
    public void onLetterHeadRetrieved(LetterheadInfo info) {
        // Second step of the PDF flow started by the createPDF button. It pairs the letterhead
        // with the selected diary and the on-screen detail.
        Diary currentDiary = mDiariesAdapter.getItem(selectedDiaryIndex);
        mPresenter.createPdf(info, getActivity(), currentDiary, getCurrentDiaryDetailFromView());
    }
}

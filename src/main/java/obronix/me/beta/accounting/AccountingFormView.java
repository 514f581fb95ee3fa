/*
 * Shows one accounting record as a form with a weather field, seven collapsible item lists and a
 * button that starts printing or exporting. Loading, saving, deleting and printing are requested
 * from the AccountingContract.Presenter, and the refresh methods and refreshAccountingInfo replace
 * what the lists and the weather field show. The host must call setPresenter, then
 * setSelectedAccounting, before the fragment is created, because setSelectedAccounting, onCreate,
 * onCreateView and onResume all use both. When the FROM argument equals ATTENDANCE_CHOICE, every
 * section except relativePresenze is hidden and the button opens AttendanceUtil's Excel filter
 * popup. Popups, dialogs and started activities report back through onActivityResult and the four
 * listener interfaces the class implements.
 */
package obronix.me.beta.accounting;

import obronix.me.beta.R;
import obronix.me.beta.accounting.adapter.AnnotationsAdapter;
import obronix.me.beta.accounting.adapter.AttachmentAdapter;
import obronix.me.beta.accounting.adapter.EquipmentAdapter;
import obronix.me.beta.accounting.adapter.MaterialAdapter;
import obronix.me.beta.accounting.adapter.ProcessAdapter;
import obronix.me.beta.accounting.adapter.SignsAdapter;
import obronix.me.beta.accounting.adapter.WorkerAdapter;
import obronix.me.beta.accounting.model.Accounting;
import obronix.me.beta.accounting.model.Annotation;
import obronix.me.beta.accounting.model.Attachment;
import obronix.me.beta.accounting.model.Equipment;
import obronix.me.beta.accounting.model.Material;
import obronix.me.beta.accounting.model.Production;
import obronix.me.beta.accounting.model.Sign;
import obronix.me.beta.accounting.model.Worker;
import obronix.me.beta.accounting.pdf.PrintAccountingListener;
import obronix.me.beta.accounting.pdf.PrintJournalListener;
import obronix.me.beta.accounting.pdf.dialogs.AccountingPrintDialog;
import obronix.me.beta.accounting.pdf.dialogs.JournalPrintDialog;
import obronix.me.beta.accounting.pdf.dialogs.PrintDialog;
import obronix.me.beta.accounting.production.ProductionActivity;
import obronix.me.beta.accounting.search.SearchPresenter;
import obronix.me.beta.accounting.search.SearchView;
import obronix.me.beta.accounting.search.adapter.OnItemMenuListener;
import obronix.me.beta.accounting.search.util.MaterialPopup;
import obronix.me.beta.accounting.search.util.NewEquipmentDialog;
import obronix.me.beta.accounting.search.util.NewMaterialDialog;
import obronix.me.beta.accounting.search.util.NewProductionDialog;
import obronix.me.beta.accounting.search.util.NewWorkerDialog;
import obronix.me.beta.accounting.search.util.OnNewItemCreated;
import obronix.me.beta.accounting.util.AddAnnotationPopup;
import obronix.me.beta.accounting.util.AddAttachmentPopup;
import obronix.me.beta.accounting.util.AddSignPopup;
import obronix.me.beta.accounting.util.AttendanceUtil;
import obronix.me.beta.accounting.util.TimePickerFragmentEquipment;
import obronix.me.beta.accounting.util.TimePickerFragmentWorker;
import obronix.me.beta.data.source.Injection;
import obronix.me.beta.documents.showDocuments.model.Document;
import obronix.me.beta.letterhead.LetterHeadActivity;
import obronix.me.beta.task.calendarView.utils.EventsDecorator;
import obronix.me.beta.utils.ActivityUtils;
import obronix.me.beta.utils.BigQueryManager;
import obronix.me.beta.utils.Costants;
import obronix.me.beta.utils.MyAnimationUtils;
import obronix.me.beta.utils.SendinBlueUtils;
import obronix.me.beta.utils.ShowPdfPopUp;
import obronix.me.beta.utils.Util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.google.android.material.textfield.TextInputEditText;

import java.util.ArrayList;

/**
 * Implements four callback interfaces so that list adapters, print dialogs and the New*Dialog
 * editors can call back into this fragment, which forwards what they report to mPresenter.
 */
public class AccountingFormView extends Fragment implements OnItemMenuListener, PrintAccountingListener, PrintJournalListener, OnNewItemCreated {

    /**
     * Holds this fragment so that anonymous listeners, where this would mean the listener itself,
     * can pass the fragment to the print and edit dialogs.
     */
    private AccountingFormView accountingFormView;
    private View root;
    private RelativeLayout relative_back;
    /**
     * Display-only copy of the weather text; edits go through the popup that its click listener
     * opens.
     */
    private EditText weatherEditText;
    private TextView weatherEditButton;
    /**
     * Print button; hideSections gives it the attendance_excel label, and its click handler
     * chooses what to open from origin and isAccounting.
     */
    private TextView generatePDF;
    private RelativeLayout inspection_info_card;
    private Context mContext;

    /**
     * Section containers; hideSections hides every one of them except relativePresenze and gives
     * that one new margins.
     */
    private RelativeLayout relativeSignature, relativeAttach, relativeMaterial, relativeTask, relativeAnnotation,relativeEquipment, relativeInfo, relativePresenze;
    /**
     * Captions of the add buttons, shown and hidden together with their section's list and add
     * button.
     */
    private TextView addWorkersText, addEquipmentsText, addAnnotationsText, addProcessesText, addMaterialsText, addAttachmentsText, addSignsText;

    private ImageView processesButton;
    private ImageView addProcessButton;
    private ListView processesList;

    private ImageView workersButton;
    private ListView workersList;
    private ImageView addWorkersButton;

    private ImageView equipmentsButton;
    private ListView equipmentsList;
    private ImageView addEquipmentButton;

    private ImageView materialsButton;
    private ListView materialsList;
    private ImageView addMaterialsButton;

    private ImageView annotationButton;
    private ListView annotationsList;
    private ImageView addAnnotationsButton;

    private ImageView attachmentsButton;
    private ListView attachmentsList;
    private ImageView addAttachmentsButton;

    private ImageView signsButton;
    private ListView signsList;
    private ImageView addSignsButton;
    private ImageView pdfButton;
    private ImageView addPdfButton;
    private ListView pdfList;


    private NestedScrollView scrollView;

    /**
     * Parent view passed to the annotation, attachment and sign popups and to AttendanceUtil; only
     * setAccountingView assigns it, so it must be set before those buttons are used.
     */
    private AccountingView accountingView;
    /**
     * Each field holds the popup most recently opened for its kind, either from an add button for
     * a new item or from onItemMenu for an existing one; onActivityResult delivers results to
     * these instances, so a result can be handled only after the matching popup has been opened.
     */
    private AddAnnotationPopup addAnnotationPopup;
    private AddAttachmentPopup addAttachmentPopup;
    private AddSignPopup addSignPopup;

    /**
     * Each list is replaced as a whole by its refresh method, together with a new adapter; these
     * empty lists stand only until the first refresh.
     */
    private ArrayList<Production> productions = new ArrayList<>();
    private ProcessAdapter processAdapter;

    private ArrayList<Equipment> equipments = new ArrayList<>();
    private EquipmentAdapter equipmentAdapter;

    private ArrayList<Worker> workers = new ArrayList<>();
    private WorkerAdapter workerAdapter;

    private ArrayList<Material> materials = new ArrayList<>();
    private MaterialAdapter materialAdapter;

    private ArrayList<Sign> signs = new ArrayList<>();
    private SignsAdapter signsAdapter;

    private ArrayList<Annotation> annotations = new ArrayList<>();
    private AnnotationsAdapter annotationsAdapter;

    private ArrayList<Attachment> attachments = new ArrayList<>();
    private AttachmentAdapter attachmentAdapter;

    /**
     * Record shown by the form; onCreate and onResume load it by its getIdInspection value, and
     * onActivityResult passes it on with gallery photos.
     */
    private Accounting selectedAccounting;
    private AccountingContract.Presenter mPresenter;
    /**
     * Holds the FROM argument; Bundle.getString returns null when the key is absent, so every
     * check tests for null before comparing with ATTENDANCE_CHOICE.
     */
    private String origin = "";

    /**
     * Puts the form into attendance mode: relabels the print button, hides the seven other
     * sections and gives the attendance block margins of 21 dp left, top and right and 65 dp at
     * the bottom, each passed through EventsDecorator.convertDpToPixel and cast to int.
     */
    private void hideSections() {
        generatePDF.setText(getString(R.string.attendance_excel));

        relativeSignature.setVisibility(View.GONE);
        relativeAttach.setVisibility(View.GONE);
        relativeMaterial.setVisibility(View.GONE);
        relativeTask.setVisibility(View.GONE);
        relativeAnnotation.setVisibility(View.GONE);
        relativeEquipment.setVisibility(View.GONE);
        relativeInfo.setVisibility(View.GONE);

        // The existing layout params are changed in place and then set again, because
        // setLayoutParams is what makes the view lay out again with the new margins.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) relativePresenze.getLayoutParams();

        params.setMargins((int) EventsDecorator.convertDpToPixel(21, getContext()), (int) EventsDecorator.convertDpToPixel(21, getContext()), (int) EventsDecorator.convertDpToPixel(21, getContext()), (int) EventsDecorator.convertDpToPixel(65, getContext()));

        relativePresenze.setLayoutParams(params);
    }

    /**
     * Runs each time the fragment comes back into view, for example after the SearchView pushed by
     * an add button or after LetterHeadActivity. It reloads the record, applies attendance mode
     * again, hides the presenter's tab layout and restores each section's expanded or collapsed
     * state from flags kept in the presenter rather than in the views.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Asks for the record by its inspection ID again on every resume, so that changes made on
        // other screens can reach the form.
        mPresenter.getAccountingByID(selectedAccounting.getIdInspection());

        // hideSections is called only here, so attendance mode takes effect when the fragment
        // resumes, after onCreateView has bound every field that hideSections touches.
        if(origin != null && origin.equalsIgnoreCase("ATTENDANCE_CHOICE")) {
            hideSections();
        }

        // The tab layout is hidden whenever this form is shown; the null checks let a presenter
        // that has no tab layout pass.
        if(mPresenter != null && mPresenter.getTabLayout() != null)
            mPresenter.getTabLayout().setVisibility(View.GONE);

        // Each of the seven blocks below maps one presenter flag onto a list, an add button, a
        // caption and a header icon. False gives GONE with the expand drawable, and true gives
        // VISIBLE with the collapse drawable. The click handlers in onCreateView use the same
        // mapping, so a change to one side must be made on the other as well.
        if (!mPresenter.getProductionListVisible()) {
            processesList.setVisibility(View.GONE);
            addProcessButton.setVisibility(View.GONE);
            addProcessesText.setVisibility(View.GONE);
            processesButton.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.expand, null));
        } else {
            processesList.setVisibility(View.VISIBLE);
            addProcessButton.setVisibility(View.VISIBLE);
            addProcessesText.setVisibility(View.VISIBLE);
            processesButton.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.collapse, null));
        }

        if (!mPresenter.getEquipmentListVisible()) {
            equipmentsList.setVisibility(View.GONE);
            addEquipmentButton.setVisibility(View.GONE);
            addEquipmentsText.setVisibility(View.GONE);
            equipmentsButton.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.expand, null));
        } else {
            equipmentsList.setVisibility(View.VISIBLE);
            addEquipmentButton.setVisibility(View.VISIBLE);
            addEquipmentsText.setVisibility(View.VISIBLE);
            equipmentsButton.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.collapse, null));
        }

        if (!mPresenter.getWorkerListVisible()) {
            workersList.setVisibility(View.GONE);
            addWorkersButton.setVisibility(View.GONE);
            addWorkersText.setVisibility(View.GONE);
            workersButton.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.expand, null));
        } else {
            workersList.setVisibility(View.VISIBLE);
            addWorkersButton.setVisibility(View.VISIBLE);
            addWorkersText.setVisibility(View.VISIBLE);
            workersButton.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.collapse, null));
        }

        if (!mPresenter.getMaterialListVisible()) {
            materialsList.setVisibility(View.GONE);
            addMaterialsButton.setVisibility(View.GONE);
            addMaterialsText.setVisibility(View.GONE);
            materialsButton.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.expand, null));
        } else {
            materialsList.setVisibility(View.VISIBLE);
            addMaterialsButton.setVisibility(View.VISIBLE);
            addMaterialsText.setVisibility(View.VISIBLE);
            materialsButton.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.collapse, null));
        }

        if (!mPresenter.getAnnotationVisibility()) {
            annotationsList.setVisibility(View.GONE);
            addAnnotationsButton.setVisibility(View.GONE);
            addAnnotationsText.setVisibility(View.GONE);
            annotationButton.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.expand, null));
        } else {
            annotationsList.setVisibility(View.VISIBLE);
            addAnnotationsButton.setVisibility(View.VISIBLE);
            addAnnotationsText.setVisibility(View.VISIBLE);
            annotationButton.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.collapse, null));
        }

        if (!mPresenter.getSignVisibility()) {
            signsList.setVisibility(View.GONE);
            addSignsButton.setVisibility(View.GONE);
            addSignsText.setVisibility(View.GONE);
            signsButton.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.expand, null));
        } else {
            signsList.setVisibility(View.VISIBLE);
            addSignsButton.setVisibility(View.VISIBLE);
            addSignsText.setVisibility(View.VISIBLE);
            signsButton.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.collapse, null));
        }

        if (!mPresenter.getAttachmentVisibility()) {
            attachmentsList.setVisibility(View.GONE);
            addAttachmentsButton.setVisibility(View.GONE);
            addAttachmentsText.setVisibility(View.GONE);
            attachmentsButton.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.expand, null));
        } else {
            attachmentsList.setVisibility(View.VISIBLE);
            addAttachmentsButton.setVisibility(View.VISIBLE);
            addAttachmentsText.setVisibility(View.VISIBLE);
            attachmentsButton.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.collapse, null));
        }
    }

    /**
     * Starts loading the record before the view exists; because this reads mPresenter and
     * selectedAccounting, setPresenter and setSelectedAccounting must already have run, or this
     * throws NullPointerException.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPresenter.getAccountingByID(selectedAccounting.getIdInspection());

    }

    static TextInputEditText noteEdit;
    private Resources resources;

    /**
     * Inflates the form, reads the FROM argument, binds every view to its field and installs all
     * click listeners, then logs an OPEN_NEW START event. The section lists have no adapter until
     * a refresh method supplies one.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.accounting_form_view, container, false);

        Bundle arguments = getArguments();
        if (arguments != null) {
            // Replaces the default empty string; the result is null when the bundle has no FROM
            // key.
            origin = arguments.getString("FROM");
        }

        accountingFormView = this;

        scrollView = root.findViewById(R.id.scrollView);

        // These containers must be bound here before onResume can call hideSections on them.
        relativeSignature=(RelativeLayout) root.findViewById(R.id.relative_signatures);
        relativeAttach=(RelativeLayout) root.findViewById(R.id.relative_attachment_section);
        relativeMaterial=(RelativeLayout) root.findViewById(R.id.relative_material_section);
        relativeTask=(RelativeLayout) root.findViewById(R.id.relative_section1);
        relativeAnnotation=(RelativeLayout) root.findViewById(R.id.relative_annotation_section);
        relativeEquipment=(RelativeLayout) root.findViewById(R.id.relative_section2);
        relativeInfo=(RelativeLayout) root.findViewById(R.id.relative_info);
        relativePresenze=(RelativeLayout) root.findViewById(R.id.relative_presenze);

        processesButton = root.findViewById(R.id.section1Button);
        equipmentsButton = root.findViewById(R.id.section2Button);
        workersButton = root.findViewById(R.id.section3Button);
        materialsButton = root.findViewById(R.id.material_section_button);
        annotationButton = root.findViewById(R.id.annotationButton);
        attachmentsButton = root.findViewById(R.id.attachment_section_button);
        signsButton = root.findViewById(R.id.sign_section_button);

        addWorkersText = root.findViewById(R.id.add_workers_text);
        addEquipmentsText = root.findViewById(R.id.add_equipments_text);
        addAnnotationsText = root.findViewById(R.id.add_annotations_text);
        addProcessesText = root.findViewById(R.id.add_processes_text);
        addMaterialsText = root.findViewById(R.id.add_materials_text);
        addAttachmentsText = root.findViewById(R.id.add_attachments_text);
        addSignsText = root.findViewById(R.id.add_signs_text);

        processesList = root.findViewById(R.id.section1list);
        equipmentsList = root.findViewById(R.id.section2list);
        workersList = root.findViewById(R.id.section3list);
        materialsList = root.findViewById(R.id.material_section_list);
        annotationsList = root.findViewById(R.id.annotation_list);
        attachmentsList = root.findViewById(R.id.attachment_section_list);
        signsList = root.findViewById(R.id.sign_section_list);

        addWorkersButton = root.findViewById(R.id.add_workers);
        addEquipmentButton = root.findViewById(R.id.add_equipment);
        addProcessButton = root.findViewById(R.id.add_process);
        generatePDF = root.findViewById(R.id.generate_pdf_inspection);
        addMaterialsButton = root.findViewById(R.id.material_section_add);
        addAnnotationsButton = root.findViewById(R.id.add_annotation);
        addAttachmentsButton = root.findViewById(R.id.attachment_section_add);
        addSignsButton = root.findViewById(R.id.sign_section_add);
        weatherEditText = root.findViewById(R.id.weatherEditText);

        weatherEditButton =((TextView) root.findViewById(R.id.info_mod_icon));

        inspection_info_card=root.findViewById(R.id.inspection_info_card);

        // Because the field cannot take focus, a tap goes to its click listener and opens the
        // weather popup instead of editing the field directly.
        weatherEditText.setFocusable(false);

        // Starts LetterHeadActivity over the form; when the user returns, this fragment resumes
        // and reloads the record.
        TextView goToCartaIntestata = root.findViewById(R.id.goToCartaIntestata);
        goToCartaIntestata.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), LetterHeadActivity.class);
                startActivity(intent);
            }
        });

        // The three weather triggers share this one builder; setWeatherPopUp gives it a new
        // content view before each create, so every tap builds a new dialog.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this.getContext());
        final LayoutInflater  popupInflater = getLayoutInflater();
        // Stored from the host activity, which is attached while onCreateView runs.
        resources = getActivity().getResources();

        // Falls back to an empty string when the record has no weather yet.
        String weather = mPresenter.getSelectedAccountingModule().getWeather() != null ?
                mPresenter.getSelectedAccountingModule().getWeather() : "";

        weatherEditText.setText(weather);

        // The edit icon, the whole info card and the field itself all log the same jourAddWeather
        // tag and open the same popup; the record is read from the presenter at click time, not
        // captured when the listener is set.
        weatherEditButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SendinBlueUtils.writeTagToSB("jourAddWeather");
                setWeatherPopUp(dialogBuilder, popupInflater, mPresenter.getSelectedAccountingModule());
            }
        });

        inspection_info_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SendinBlueUtils.writeTagToSB("jourAddWeather");
                setWeatherPopUp(dialogBuilder, popupInflater, mPresenter.getSelectedAccountingModule());
            }
        });

        weatherEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SendinBlueUtils.writeTagToSB("jourAddWeather");
                setWeatherPopUp(dialogBuilder, popupInflater, mPresenter.getSelectedAccountingModule());
            }
        });
        // Chooses the output at click time: attendance mode opens the Excel filter popup,
        // otherwise isAccounting chooses PrintDialog or JournalPrintDialog. The record name fills
        // both string parameters, and the fragment passed in is the one that implements the print
        // listeners, whose callbacks go to the presenter.
        generatePDF.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String accountingName = mPresenter.getSelectedAccountingModule().getName();

                if(origin != null && origin.equalsIgnoreCase("ATTENDANCE_CHOICE"))
                    AttendanceUtil.showExcelFilterPopup(selectedAccounting, accountingView, mPresenter);
                else
                    if (mPresenter.isAccounting()) {
                        PrintDialog.show(getActivity(), accountingName, accountingName, accountingFormView);
                    } else {
                        JournalPrintDialog.show(getActivity(), accountingName, accountingName, accountingFormView);
                    }
            }
        });

        // runOnUiThread runs the Runnable at once when it is already on the main thread, as
        // onCreateView is, so the animation starts while the view is being created.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MyAnimationUtils.animateTextView(generatePDF);
            }
        });

        /* -- back button -- */
        relative_back = root.findViewById(R.id.relative_option);

        // Rebuilds the list screen instead of popping the back stack: all fragments are removed,
        // any fragment found under the tag AccountingView is removed as well, and a new
        // AccountingView with its own new presenter is added to frame_container under the tag
        // AccountingModuleView. origin is passed on as FROM so that attendance mode carries over.
        relative_back.setOnClickListener(v12 -> {
            ActivityUtils.removeAllFragments(getFragmentManager());
            AccountingView mAccountingModuleView = (AccountingView) getFragmentManager().findFragmentByTag("AccountingView");
            if (mAccountingModuleView == null) {
                mAccountingModuleView = AccountingView.newInstance();
            } else {
                getFragmentManager().beginTransaction().remove(mAccountingModuleView).commit();
                mAccountingModuleView = AccountingView.newInstance();
            }
            // This local presenter shadows the field; it belongs to the new AccountingView and
            // leaves this fragment's mPresenter as it was.
            AccountingContract.Presenter mPresenter = new AccountingPresenter(mAccountingModuleView,
                    Injection.provideDataRepository(getActivity()));
            mAccountingModuleView.setPresenter(mPresenter);
            Bundle bundle = new Bundle();
            bundle.putString("FROM", origin);
            mAccountingModuleView.setArguments(bundle);
            ActivityUtils.addFragmentToActivityWithTag(getFragmentManager(),
                    mAccountingModuleView, R.id.frame_container, "AccountingModuleView");
        });


        // The order matters: the views are set from the current flag first, and the flag is
        // flipped afterwards. For example, with the flag true the list, add button and caption go
        // GONE under the expand icon, and the flag then becomes false, which matches what onResume
        // would apply. Flipping first would show the opposite of the stored state.
        processesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mPresenter.getProductionListVisible()) {
                        processesList.setVisibility(View.GONE);
                        addProcessButton.setVisibility(View.GONE);
                        addProcessesText.setVisibility(View.GONE);
                        processesButton.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.expand, null));
                    } else {
                        processesList.setVisibility(View.VISIBLE);
                        addProcessButton.setVisibility(View.VISIBLE);
                        addProcessesText.setVisibility(View.VISIBLE);
                        processesButton.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.collapse, null));
                }
                mPresenter.setProductionListVisible(!mPresenter.getProductionListVisible());
            }
        });

        // This handler and the five after it follow the same read, apply and flip sequence, each
        // with its own getter and setter pair on the presenter.
        annotationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mPresenter.getAnnotationVisibility()) {
                    annotationsList.setVisibility(View.GONE);
                    addAnnotationsButton.setVisibility(View.GONE);
                    addAnnotationsText.setVisibility(View.GONE);
                    annotationButton.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.expand, null));
                } else {
                    annotationsList.setVisibility(View.VISIBLE);
                    addAnnotationsButton.setVisibility(View.VISIBLE);
                    addAnnotationsText.setVisibility(View.VISIBLE);
                    annotationButton.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.collapse, null));
                }
                mPresenter.setAnnotationVisibility(!mPresenter.getAnnotationVisibility());
            }
        });

        materialsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPresenter.getMaterialListVisible()) {
                    materialsList.setVisibility(View.GONE);
                    addMaterialsButton.setVisibility(View.GONE);
                    addMaterialsText.setVisibility(View.GONE);
                    materialsButton.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.expand, null));
                } else {
                    materialsList.setVisibility(View.VISIBLE);
                    addMaterialsButton.setVisibility(View.VISIBLE);
                    addMaterialsText.setVisibility(View.VISIBLE);
                    materialsButton.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.collapse, null));
                }
                mPresenter.setMaterialListVisible(!mPresenter.getMaterialListVisible());
            }
        });

        equipmentsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPresenter.getEquipmentListVisible()) {
                    equipmentsList.setVisibility(View.GONE);
                    addEquipmentButton.setVisibility(View.GONE);
                    addEquipmentsText.setVisibility(View.GONE);
                    equipmentsButton.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.expand, null));
                } else {
                    equipmentsList.setVisibility(View.VISIBLE);
                    addEquipmentButton.setVisibility(View.VISIBLE);
                    addEquipmentsText.setVisibility(View.VISIBLE);
                    equipmentsButton.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.collapse, null));
                }
                mPresenter.setEquipmentListVisible(!mPresenter.getEquipmentListVisible());
            }
        });

        workersButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPresenter.getWorkerListVisible()) {
                    workersList.setVisibility(View.GONE);
                    addWorkersButton.setVisibility(View.GONE);
                    addWorkersText.setVisibility(View.GONE);
                    workersButton.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.expand, null));
                } else {
                    workersList.setVisibility(View.VISIBLE);
                    addWorkersButton.setVisibility(View.VISIBLE);
                    addWorkersText.setVisibility(View.VISIBLE);
                    workersButton.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.collapse, null));
                }
                mPresenter.setWorkerListVisible(!mPresenter.getWorkerListVisible());
            }
        });

        signsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPresenter.getSignVisibility()) {
                    signsList.setVisibility(View.GONE);
                    addSignsButton.setVisibility(View.GONE);
                    addSignsText.setVisibility(View.GONE);
                    signsButton.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.expand, null));
                } else {
                    signsList.setVisibility(View.VISIBLE);
                    addSignsButton.setVisibility(View.VISIBLE);
                    addSignsText.setVisibility(View.VISIBLE);
                    signsButton.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.collapse, null));
                }
                mPresenter.setSignVisibility(!mPresenter.getSignVisibility());
            }
        });

        attachmentsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPresenter.getAttachmentVisibility()) {
                    attachmentsList.setVisibility(View.GONE);
                    addAttachmentsButton.setVisibility(View.GONE);
                    addAttachmentsText.setVisibility(View.GONE);
                    attachmentsButton.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.expand, null));
                } else {
                    attachmentsList.setVisibility(View.VISIBLE);
                    addAttachmentsButton.setVisibility(View.VISIBLE);
                    addAttachmentsText.setVisibility(View.VISIBLE);
                    attachmentsButton.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.collapse, null));
                }
                mPresenter.setAttachmentVisibility(!mPresenter.getAttachmentVisibility());
            }
        });

        // The add buttons for productions, equipment, workers and materials each push a new
        // SearchView over frameLayout, with a SearchPresenter built around the integer 1, 2, 3 or
        // 4; only that integer and the analytics tag differ. addToBackStack lets Back return to
        // this form, which then runs onResume and reloads.
        addProcessButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SendinBlueUtils.writeTagToSB("jourAddProdu");
                FragmentManager fm = getFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                SearchView searchView = new SearchView();
                SearchPresenter searchPresenter = new SearchPresenter(searchView, Injection.provideDataRepository(getContext()), 1);
                searchView.setPresenter(searchPresenter);
                ft.replace(R.id.frameLayout, searchView);
                ft.addToBackStack(null);
                ft.commit();
            }
        });

        addEquipmentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SendinBlueUtils.writeTagToSB("jourAddEquip");
                FragmentManager fm = getFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                SearchView searchView = new SearchView();
                SearchPresenter searchPresenter = new SearchPresenter(searchView, Injection.provideDataRepository(getContext()), 2);
                searchView.setPresenter(searchPresenter);
                ft.replace(R.id.frameLayout, searchView);
                ft.addToBackStack(null);
                ft.commit();
            }
        });

        addWorkersButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SendinBlueUtils.writeTagToSB("jourAddWorker");

                // In attendance mode, adding workers also records an attendance analytics event
                // through the presenter before the search opens.
                if(origin != null && origin.equalsIgnoreCase("ATTENDANCE_CHOICE"))
                    mPresenter.writeAttendanceAnalytics();

                FragmentManager fm = getFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                SearchView searchView = new SearchView();
                SearchPresenter searchPresenter = new SearchPresenter(searchView, Injection.provideDataRepository(getContext()), 3);
                searchView.setPresenter(searchPresenter);
                ft.replace(R.id.frameLayout, searchView);
                ft.addToBackStack(null);
                ft.commit();
            }
        });

        addMaterialsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SendinBlueUtils.writeTagToSB("jourAddMat");
                FragmentManager fm = getFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                SearchView searchView = new SearchView();
                SearchPresenter searchPresenter = new SearchPresenter(searchView, Injection.provideDataRepository(getContext()), 4);
                searchView.setPresenter(searchPresenter);
                ft.replace(R.id.frameLayout, searchView);
                ft.addToBackStack(null);
                ft.commit();
            }
        });

        // A null item opens the popup for a new annotation, while onItemMenu passes an existing
        // one to edit it; the instance is kept so that photo and voice results can reach it
        // through onActivityResult.
        addAnnotationsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SendinBlueUtils.writeTagToSB("jourAddAnnot");
                addAnnotationPopup = new AddAnnotationPopup(accountingView, null, mPresenter);
            }
        });

        // Same pattern for attachments; picked-file and voice results for the name and note reach
        // this instance through onActivityResult.
        addAttachmentsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SendinBlueUtils.writeTagToSB("jourAddAttach");
                addAttachmentPopup = new AddAttachmentPopup(accountingView, null, mPresenter);
            }
        });

        // Same pattern for signs; the signature image and the voice results for name and role come
        // back through onActivityResult.
        addSignsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SendinBlueUtils.writeTagToSB("jourAddSign");
                addSignPopup = new AddSignPopup(accountingView, null, mPresenter);
            }
        });

        // Event for opening the form; writeAccountingEvent catches any exception, so a failure is
        // logged and the view is still returned.
        writeAccountingEvent(BigQueryManager.Events.Accounting.OPEN_NEW,
                BigQueryManager.Events.Statuses.START, "", "", null, "", "");

        return root;
    }

    /**
     * Must be called first, because setSelectedAccounting and every lifecycle method in the class
     * call mPresenter.
     */
    public void setPresenter(AccountingContract.Presenter presenter) {
        mPresenter = presenter;
    }

    /**
     * Keeps the record here for its inspection ID and also hands it to the presenter, whose copy
     * the weather field, the weather popup and the print button read.
     */
    public void setSelectedAccounting(Accounting accounting) {
        selectedAccounting = accounting;
        mPresenter.setSelectedAccountingModule(accounting);
    }

    public void setAccountingView(AccountingView accountingView) {
        this.accountingView = accountingView;
    }

    /**
     * Each refresh stores the given list and builds a new adapter instead of updating the old one.
     * The process, worker, material and equipment adapters also receive isAccounting, while the
     * annotation, attachment and sign adapters do not. Every adapter receives this fragment, which
     * implements OnItemMenuListener. The list views are bound in onCreateView, so no refresh may
     * run before it.
     */
    public void refreshProcesses(ArrayList<Production> productions) {
        this.productions = productions;
        processAdapter = new ProcessAdapter(getActivity(), productions, this, mPresenter.isAccounting());
        processesList.setAdapter(processAdapter);
    }

    public void refreshWorkers(ArrayList<Worker> workers) {
        this.workers = workers;
        workerAdapter = new WorkerAdapter(workers, this, mPresenter.isAccounting());
        workersList.setAdapter(workerAdapter);
    }

    public void refreshMaterials(ArrayList<Material> materials) {
        this.materials = materials;
        materialAdapter = new MaterialAdapter(materials, this, mPresenter.isAccounting());
        materialsList.setAdapter(materialAdapter);
    }

    public void refreshEquipments(ArrayList<Equipment> equipments) {
        this.equipments = equipments;
        equipmentAdapter = new EquipmentAdapter(equipments, this, mPresenter.isAccounting());
        equipmentsList.setAdapter(equipmentAdapter);
    }

    public void refreshAnnotations(ArrayList<Annotation> annotations) {
        this.annotations = annotations;
        annotationsAdapter = new AnnotationsAdapter(getActivity(), annotations, this);
        annotationsList.setAdapter(annotationsAdapter);
    }

    public void refreshAttachments(ArrayList<Attachment> attachments) {
        this.attachments = attachments;
        attachmentAdapter = new AttachmentAdapter(getActivity(), attachments, this);
        attachmentsList.setAdapter(attachmentAdapter);
    }

    public void refreshSigns(ArrayList<Sign> signs) {
        this.signs = signs;
        signsAdapter = new SignsAdapter(getActivity(), signs, this);
        signsList.setAdapter(signsAdapter);
    }

    /**
     * Opens one menu for any list item and uses instanceof to choose its behaviour. The label
     * shows a field that depends on the type; string concatenation turns a null field into the
     * text null. Modify edits in place, the extra modShare entry opens the matching New*Dialog,
     * Delete hands the object to deleteItem, and Cancel only closes the menu.
     */
    @Override
    public void onItemMenu(Object object) {

        final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        final LayoutInflater layoutInflater = getLayoutInflater();
        // The menu layout is inflated again on each call, so the listeners below act only on this
        // object.
        View view=layoutInflater.inflate(R.layout.report_menu_popup, null);
        builder.setView(view);
        final AlertDialog alertDialog = builder.create();

        TextView modShare = (TextView) view.findViewById(R.id.modShare);
        // modShare gets the registry_modify_menu label and is made visible here; it is hidden
        // again further down for signs, attachments and annotations.
        modShare.setText(getString(R.string.registry_modify_menu));
        modShare.setVisibility(View.VISIBLE);

        TextView modMenuLabel = (TextView) view.findViewById(R.id.modMenuLabel);
        if(object instanceof Production)
            modMenuLabel.setText(""+((Production) object).getTariffCode());
        else if(object instanceof Annotation)
            modMenuLabel.setText(""+((Annotation) object).getNote());
        else if(object instanceof Sign)
            modMenuLabel.setText(""+((Sign) object).getName());
        else if(object instanceof Attachment)
            modMenuLabel.setText(""+((Attachment) object).getName());
        else if(object instanceof Worker)
            modMenuLabel.setText(""+((Worker) object).getName());
        else if(object instanceof Material)
            modMenuLabel.setText(""+((Material) object).getTariffCode());
        else if(object instanceof Equipment)
            modMenuLabel.setText(""+((Equipment) object).getDescription());

        TextView modifyButton = (TextView) view.findViewById(R.id.modifyButton);
        modifyButton.setText(getResources().getString(R.string.report_mod));
        modifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Modify routes by type: a production opens ProductionActivity with the object in
                // the production extra; annotations, signs and attachments reopen their popup with
                // the object; workers and equipment open a time picker tagged timePicker; any
                // other object goes to a MaterialPopup as a Material.
                if(object instanceof Production) {
                    Production p = (Production) object;
                    Intent productionIntent = new Intent(getActivity(), ProductionActivity.class);
                    productionIntent.putExtra("production", p);
                    startActivity(productionIntent);
                } else if (object instanceof Annotation){
                    addAnnotationPopup = new AddAnnotationPopup(accountingView, (Annotation) object, mPresenter);
                } else if (object instanceof Sign){
                    addSignPopup = new AddSignPopup(accountingView, (Sign) object, mPresenter);
                } else if (object instanceof Attachment){
                    addAttachmentPopup = new AddAttachmentPopup(accountingView, (Attachment) object, mPresenter);
                } else if (object instanceof Worker){
                    Worker worker = (Worker) object;
                    final TimePickerFragmentWorker timePickerFragmentWorker = new TimePickerFragmentWorker(mPresenter, worker);
                    timePickerFragmentWorker.show(getFragmentManager(), "timePicker");
                } else if (object instanceof Equipment){
                    Equipment equipment = (Equipment) object;
                    final TimePickerFragmentEquipment timePickerFragmentEquipment = new TimePickerFragmentEquipment(mPresenter, equipment);
                    timePickerFragmentEquipment.show(getFragmentManager(), "timePicker");
                } else {
                    new MaterialPopup(getActivity(), (Material) object, mPresenter).show();
                }
                alertDialog.dismiss();
            }
        });

        TextView deleteButton = (TextView) view.findViewById(R.id.modMenuDelete);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletion is left entirely to the presenter; the menu closes straight away,
                // whatever the outcome.
                mPresenter.deleteItem(object);
                alertDialog.dismiss();
            }
        });

        TextView cancelButton = (TextView) view.findViewById(R.id.modMenuCancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        // Only Production, Equipment, Worker and Material keep this entry, which is why the
        // handler below treats every remaining case as a Material.
        if(object instanceof Sign || object instanceof Attachment || object instanceof Annotation) {
            modShare.setVisibility(View.GONE);
        }

        // Opens the New*Dialog for the item's type with this fragment as its callback, so that
        // saving there reaches OnNewItemCreated and, through it, the presenter's modifyItem.
        modShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(object instanceof Production) {
                    Production p = (Production) object;
                    NewProductionDialog newProductionDialog = new NewProductionDialog(getActivity(), accountingFormView, mPresenter, p);
                    newProductionDialog.show();
                    alertDialog.dismiss();
                } else if (object instanceof Equipment){
                    Equipment p = (Equipment) object;
                    NewEquipmentDialog newEquipment = new NewEquipmentDialog(getActivity(), accountingFormView, mPresenter, p);
                    newEquipment.show();
                    alertDialog.dismiss();
                } else if (object instanceof Worker){
                    Worker p = (Worker) object;
                    NewWorkerDialog newWorker = new NewWorkerDialog(getActivity(), accountingFormView, mPresenter, p);
                    newWorker.show();
                    alertDialog.dismiss();
                } else {
                    Material p = (Material) object;
                    NewMaterialDialog newMaterial = new NewMaterialDialog(getActivity(), accountingFormView, mPresenter, p);
                    newMaterial.show();
                    alertDialog.dismiss();
                }
                alertDialog.dismiss();
            }
        });

        alertDialog.show();
        // Clearing the window background leaves only the inflated layout's own background visible
        // around the menu.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Callback from the accounting print dialog; the name, the file name and the four section
     * flags go to the presenter unchanged.
     */
    @Override
    public void onAccountingPrintClicked(String name, String fileName, boolean production, boolean equipments, boolean workers, boolean materials) {
        mPresenter.printAccountingModule(name, fileName, production, equipments, workers, materials);
    }

    /**
     * Journal counterpart, which carries the annotation, attachment, sign and letterhead flags to
     * printJournalModule.
     */
    @Override
    public void onJournalPrintClicked(String name, String fileName, boolean annotations, boolean attachments, boolean signs, boolean letterHead) {
        mPresenter.printJournalModule(name, fileName, annotations, attachments, signs, letterHead);
    }

    /**
     * Shows a document through ShowPdfPopUp; any exception while building the popup is logged
     * under AccountingDebug and does not end the fragment.
     */
    public void showDocumentsPopUp(Document selectedDoc) {
        try{
            AlertDialog.Builder alertBuilder=new AlertDialog.Builder(getContext());
            LayoutInflater inflater= getLayoutInflater();

            ShowPdfPopUp.show(alertBuilder, inflater,selectedDoc,getActivity(), getContext());
        }catch (Exception e){
            Log.e("AccountingDebug","errore", e);
        }

    }


    /**
     * Routes results from activities started by the popups and the print dialog. Branches are
     * tested in order and the first match wins; each one requires RESULT_OK, so cancelled results
     * are dropped. Each branch calls the popup field of its kind, so that popup must still be held
     * from when its request was made.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, Intent data) {
        Log.i("AccountingDebugTag",""+requestCode);

        // Request codes of the sign, annotation, attachment and print-sign flows
        if (requestCode == Costants.SIGN_ACTIVITY && resultCode == Activity.RESULT_OK) {
            // The sign activity returns the image path in the result extra, and the open sign
            // popup displays it.
            String filePath=data.getStringExtra("result");
            addSignPopup.updateImage(filePath);
        } else if ((requestCode == Costants.ADD_REPORT_PHOTO_CODE || requestCode == Costants.SIGN_ACTIVITY) && resultCode == Activity.RESULT_OK) {
            // If the presenter already holds report photos, the annotation popup is closed and
            // those photos are attached to the record through the presenter, with source set to -1
            // when the extra is missing. Otherwise the single path in result goes to the popup.
            if (mPresenter.getPhotosReport().size() > 0) {
                addAnnotationPopup.dismiss();
                int source = data.getIntExtra("source", -1);
                mPresenter.addGalleryPhotoFromFeedbackPopup(selectedAccounting, source);
            } else {
                String filePath=data.getStringExtra("result");
                addAnnotationPopup.updateImage(filePath);
            }
        } else if (requestCode == Costants.ACCOUNTING_PDF_ATTACHED && resultCode == Activity.RESULT_OK) {
            // The whole result Intent is passed to the attachment popup, which takes what it needs
            // from it.
            addAttachmentPopup.addFileAttached(data);
        } else if ((requestCode == Costants.VOICE_RECOGNITON_ACCOUNTING_ATTACHMENT_NAME || requestCode == Costants.VOICE_RECOGNITON_ACCOUNTING_ATTACHMENT_NOTE) && resultCode == Activity.RESULT_OK) {
            // The request code is passed along so that the popup can tell whether the recognised
            // text belongs to the name field or the note field.
            addAttachmentPopup.setVoiceRecognitionText(requestCode, data);
        } else if (requestCode == Costants.VOICE_RECOGNITON_ACCOUNTING_ANNOTATION_NOTE && resultCode == Activity.RESULT_OK) {
            addAnnotationPopup.setVoiceRecognitionText(requestCode, data);
        } else if ((requestCode == Costants.VOICE_RECOGNITON_ACCOUNTING_SIGN_NAME || requestCode == Costants.VOICE_RECOGNITON_ACCOUNTING_SIGN_ROLE) && resultCode == Activity.RESULT_OK) {
            // Likewise, the request code tells the sign popup whether the text is for the name or
            // the role.
            addSignPopup.setVoiceRecognitionText(requestCode, data);
        } else if (requestCode == Costants.ACCOUNTING_PRINT_SIGN_ACTIVITY && resultCode == Activity.RESULT_OK) {
            String filePath = data.getStringExtra("result");
            // The print dialog exposes its signature view statically; the result is used only when
            // both that view and the path are non-null. The path is stored in the presenter, the
            // placeholder background is cleared, and Glide loads the image centre-cropped into the
            // view.
            ImageView signImage = AccountingPrintDialog.getSignImageView();

            if (signImage != null && filePath != null) {
                mPresenter.setSignPath(filePath);
                signImage.setBackgroundResource(android.R.color.transparent);
                Glide.with(getContext())
                        .load(filePath)
                        .centerCrop()
                        .into(signImage);
            }
        }
    }

    /**
     * Shows an editable copy of the weather text. Save writes the text into the given record and
     * passes the whole record to newAccounting under its current name, while Cancel leaves the
     * record unchanged.
     */
    private void setWeatherPopUp(AlertDialog.Builder builder, LayoutInflater layoutInflater, final Accounting accounting) {
        View layout=layoutInflater.inflate(R.layout.accounting_weather_popup, null);
        builder.setView(layout);

        final AlertDialog alertDialog = builder.create();

        final EditText weather = layout.findViewById(R.id.wEditText);

        if(accounting != null) {
            weather.setText(accounting.getWeather());
        }

        // Each focus change is handed to Util.keyboardManager along with the activity.
        weather.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Util.keyboardManager(weather, hasFocus, getActivity());
            }
        });

        TextView cancelButton = layout.findViewById(R.id.cancel_weather);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        TextView saveButton = layout.findViewById(R.id.save_weather);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SendinBlueUtils.writeTagToSB("jourSaveWeather");
                String weatherText = weather.getText().toString();
                accounting.setWeather(weatherText);
                mPresenter.newAccounting(accounting.getName(), accounting);
                alertDialog.dismiss();
            }
        });

        alertDialog.show();
        // Touches outside the dialog do not close it; it is closed through its Cancel and Save
        // buttons.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Updates only the weather field from the given record, using an empty string when it has no
     * weather; selectedAccounting is not changed.
     */
    public void refreshAccountingInfo(Accounting accounting) {
        String weather = accounting.getWeather() != null ?
                accounting.getWeather() : "";

        weatherEditText.setText(weather);
    }

    /**
     * Called back by the New*Dialog opened from onItemMenu; itemType is not used here, and only
     * the object goes to modifyItem.
     */
    @Override
    public void OnNewItemCreated(Object object, int itemType) {
        mPresenter.modifyItem(object);
    }

    /**
     * Passes the retrieved workers, the date range and the daily flag to
     * AttendanceUtil.saveExcelFile, together with the parent view.
     */
    public void onAttendanceRetrieved(ArrayList<Worker> workers, String startDate, String endDate, boolean daily) {
        AttendanceUtil.saveExcelFile(accountingView, workers, startDate, endDate, daily);
    }

    /**
     * requireContext throws IllegalStateException when the fragment is not attached; that
     * exception and any error from BigQueryManager are caught and logged, so an analytics failure
     * never propagates to the caller.
     */
    private void writeAccountingEvent(BigQueryManager.Events.Accounting category, BigQueryManager.Events.Statuses status,
                                      String taskId, String taskName, Integer taskDuration, String userMail,
                                      String label) {

        try {
            Context context = requireContext();
            BigQueryManager.writeAccountingEvent(context, category, status, taskId, taskName, taskDuration, userMail, label);
        } catch (Exception e) {
            Log.e("AccountingFormView", "Error in sending accounting event", e);
        }
    }

}

/*
 * Fragment for the tablet layout: a list of accounting records on the left and, on the right, the
 * sections of the selected record (productions, equipment, workers, materials, annotations,
 * attachments, signatures and weather info). It is a passive view in the presenter's contract.
 * User actions go to mPresenter, and the presenter pushes data back through showAccountings, the
 * refresh* callbacks and refreshAccountingInfo, each of which rebinds a list. Whether each section
 * is open or closed is stored in the presenter rather than here, so onResume can restore it.
 * setPresenter must run before onCreateView and onResume, both of which call mPresenter at once,
 * and setAccountingView supplies the view that the add and edit popups and the attendance helpers
 * receive. Popups that start other activities are kept in fields so that onActivityResult can
 * route each result back to the popup that asked for it.
 */
package obronix.me.beta.accounting;

import obronix.me.beta.R;
import obronix.me.beta.accounting.adapter.AccountingAdapter;
import obronix.me.beta.accounting.adapter.AnnotationsAdapter;
import obronix.me.beta.accounting.adapter.AttachmentAdapter;
import obronix.me.beta.accounting.adapter.EquipmentAdapter;
import obronix.me.beta.accounting.adapter.MaterialAdapter;
import obronix.me.beta.accounting.adapter.OnAccountingModListener;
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
import obronix.me.beta.accounting.search.SearchPresenter;
import obronix.me.beta.accounting.search.SearchView;
import obronix.me.beta.accounting.search.adapter.OnItemMenuListener;
import obronix.me.beta.accounting.search.util.MaterialPopup;
import obronix.me.beta.accounting.search.util.NewEquipmentDialog;
import obronix.me.beta.accounting.search.util.NewMaterialDialog;
import obronix.me.beta.accounting.search.util.NewProductionDialog;
import obronix.me.beta.accounting.search.util.NewWorkerDialog;
import obronix.me.beta.accounting.search.util.OnNewItemCreated;
import obronix.me.beta.accounting.search.util.ProductionPopup;
import obronix.me.beta.accounting.util.AddAnnotationPopup;
import obronix.me.beta.accounting.util.AddAttachmentPopup;
import obronix.me.beta.accounting.util.AddSignPopup;
import obronix.me.beta.accounting.util.AttendanceUtil;
import obronix.me.beta.accounting.util.TimePickerFragmentEquipment;
import obronix.me.beta.accounting.util.TimePickerFragmentWorker;
import obronix.me.beta.data.source.Injection;
import obronix.me.beta.documents.showDocuments.model.Document;
import obronix.me.beta.letterhead.LetterHeadActivity;
import obronix.me.beta.mainActivity.DraggableFragment;
import obronix.me.beta.mainActivity.MainActivity;
import obronix.me.beta.utils.Costants;
import obronix.me.beta.utils.Util;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.yarolegovich.lovelydialog.LovelyStandardDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class AccountingViewTablet extends DraggableFragment implements AccountingContract.View, OnAccountingModListener, OnItemMenuListener, PrintAccountingListener, PrintJournalListener, OnNewItemCreated {
    /**
     * The section lists are replaced as a whole by the matching refresh callback, which also
     * builds a new adapter over the new list; these initial empty lists are only placeholders
     * until the first refresh.
     */
    private ArrayList<Production> productions = new ArrayList<>();
    private ArrayList<Equipment> equipments= new ArrayList<>();
    private ArrayList<Worker> workers = new ArrayList<>();
    private ArrayList<Material> materials= new ArrayList<>();
    private ArrayList<Sign> signs = new ArrayList<>();
    private ArrayList<Annotation> annotations = new ArrayList<>();
    private ArrayList<Attachment> attachments = new ArrayList<>();
    /**
     * Holds the last list passed to showAccountings; the adapter itself was built in onCreate over
     * the separate accountings list and later has its data swapped through replaceData.
     */
    private ArrayList<Accounting> mAccountings;
    private ProcessAdapter processAdapter;
    private EquipmentAdapter equipmentAdapter;
    private WorkerAdapter workerAdapter;
    private MaterialAdapter materialAdapter;
    private AnnotationsAdapter annotationsAdapter;
    private AttachmentAdapter attachmentAdapter;
    private SignsAdapter signsAdapter;
    private AccountingContract.Presenter mPresenter;
    private ImageView processesButton, equipmentsButton, workersButton, addEquipmentButton, addProcessButton, addWorkersButton, materialsButton, annotationButton, attachmentsButton, signsButton;
    private ImageView addMaterialsButton, addAnnotationsButton, addAttachmentsButton, addSignsButton;
    private ListView processesList;
    private ListView equipmentsList;
    private ListView workersList;
    private ListView materialsList;
    private ListView annotationsList;
    private ListView attachmentsList;
    private ListView signsList;
    private String pathImage = null;
    private TextView returnToReports;
    private TextView createPDF;
    private TextView newInspection;
    private ListView reportListView;
    private AccountingAdapter mAccountingAdapter;
    private RelativeLayout leftView;
    private LinearLayout rightView;
    private RelativeLayout backIcon;
    private Context mContext;
    private TextView emptyStateTitle;
    private TextView emptyStateDescription;
    private ImageView emptyStateImage;
    private ProgressDialog dialog;
    private EditText weatherEditText;
    private TextView weatherEditButton;
    private ImageView image;
    private AddAnnotationPopup addAnnotationPopup;
    private AddAttachmentPopup addAttachmentPopup;
    private AddSignPopup addSignPopup;
    private RelativeLayout inspection_info_card;
    /**
     * Self reference for the anonymous listeners, where this would mean the listener; it is handed
     * to the print and new-item dialogs as their callback target.
     */
    private AccountingViewTablet accountingFormViewTablet;
    /**
     * Passed to every add or edit popup and to AttendanceUtil; it stays null until
     * setAccountingView is called.
     */
    private AccountingView accountingView;
    /**
     * Position of the selected row in the record list; the presenter reads it through
     * getSelectedAccountingIndex, and showAccountings uses the value 0 to decide whether to
     * pre-check the first row.
     */
    private int selectedInspectionIndex = 0;
    private ImageView addPdfButton;
    private ImageView pdfButton;
    private ListView pdfList;
    /**
     * Filled from the "FROM" argument in onCreateView; Bundle.getString returns null when the key
     * is absent, which is why every reader checks for null before comparing.
     */
    private String origin = "";
    private RelativeLayout relativeAttach;
    private RelativeLayout relativeMaterial;
    private RelativeLayout relativeTask;
    private RelativeLayout relativeAnnotation;
    private RelativeLayout relativeEquipment;
    private RelativeLayout relativeInfo;
    private RelativeLayout relativeSignature;
    private NestedScrollView scrollView;
    /**
     * Backing list given to mAccountingAdapter in onCreate, before any data has arrived.
     */
    private ArrayList<Accounting> accountings = new ArrayList<>();




    /**
     * Plain factory; the caller still has to call setPresenter, and setAccountingView, before the
     * fragment is shown.
     */
    public static AccountingViewTablet newInstance() {
        return new AccountingViewTablet();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Asks the presenter to (re)load its data on every resume, so the lists arrive later
        // through the refresh callbacks.
        mPresenter.start();

        // In attendance mode the sections are hidden again on each resume, because onCreateView
        // rebuilds the views in their default visible state.
        if(origin!=null){
            if(origin.equalsIgnoreCase("ATTENDANCE_CHOICE")){
                hideSections();

            }
        }

        // Each section's open or closed state is kept by the presenter and reapplied here: closed
        // hides the list and its add button and shows the open icon on the toggle; open does the
        // reverse. The same pattern repeats for all seven sections.
        if(!mPresenter.getProductionListVisible()){
            processesList.setVisibility(View.GONE);
            addProcessButton.setVisibility(View.GONE);
            processesButton.setBackground(ResourcesCompat.getDrawable(getResources(),R.drawable.open_icon_button, null));
        }else{
            processesList.setVisibility(View.VISIBLE);
            addProcessButton.setVisibility(View.VISIBLE);
            processesButton.setBackground(ResourcesCompat.getDrawable(getResources(),R.drawable.close_icon_button, null));
        }

        if(!mPresenter.getEquipmentListVisible()){
            equipmentsList.setVisibility(View.GONE);
            addEquipmentButton.setVisibility(View.GONE);
            equipmentsButton.setBackground(ResourcesCompat.getDrawable(getResources(),R.drawable.open_icon_button, null));
        }else{
            equipmentsList.setVisibility(View.VISIBLE);
            addEquipmentButton.setVisibility(View.VISIBLE);
            equipmentsButton.setBackground(ResourcesCompat.getDrawable(getResources(),R.drawable.close_icon_button, null));
        }

        if(!mPresenter.getWorkerListVisible()){
            workersList.setVisibility(View.GONE);
            addWorkersButton.setVisibility(View.GONE);
            workersButton.setBackground(ResourcesCompat.getDrawable(getResources(),R.drawable.open_icon_button, null));
        }else{
            workersList.setVisibility(View.VISIBLE);
            addWorkersButton.setVisibility(View.VISIBLE);
            workersButton.setBackground(ResourcesCompat.getDrawable(getResources(),R.drawable.close_icon_button, null));
        }


        if(!mPresenter.getMaterialListVisible()){
            materialsList.setVisibility(View.GONE);
            addMaterialsButton.setVisibility(View.GONE);
            materialsButton.setBackground(ResourcesCompat.getDrawable(getResources(),R.drawable.open_icon_button, null));
        }else{
            materialsList.setVisibility(View.VISIBLE);
            addMaterialsButton.setVisibility(View.VISIBLE);
            materialsButton.setBackground(ResourcesCompat.getDrawable(getResources(),R.drawable.close_icon_button, null));
        }


        if(!mPresenter.getAnnotationVisibility()){
            annotationsList.setVisibility(View.GONE);
            addAnnotationsButton.setVisibility(View.GONE);
            annotationButton.setBackground(ResourcesCompat.getDrawable(getResources(),R.drawable.open_icon_button, null));
        }else{
            annotationsList.setVisibility(View.VISIBLE);
            addAnnotationsButton.setVisibility(View.VISIBLE);
            annotationButton.setBackground(ResourcesCompat.getDrawable(getResources(),R.drawable.close_icon_button, null));
        }

        if(!mPresenter.getSignVisibility()){
            signsList.setVisibility(View.GONE);
            addSignsButton.setVisibility(View.GONE);
            signsButton.setBackground(ResourcesCompat.getDrawable(getResources(),R.drawable.open_icon_button, null));
        }else{
            signsList.setVisibility(View.VISIBLE);
            addSignsButton.setVisibility(View.VISIBLE);
            signsButton.setBackground(ResourcesCompat.getDrawable(getResources(),R.drawable.close_icon_button, null));
        }

        if(!mPresenter.getAttachmentVisibility()){
            attachmentsList.setVisibility(View.GONE);
            addAttachmentsButton.setVisibility(View.GONE);
            attachmentsButton.setBackground(ResourcesCompat.getDrawable(getResources(),R.drawable.open_icon_button, null));
        }else{
            attachmentsList.setVisibility(View.VISIBLE);
            addAttachmentsButton.setVisibility(View.VISIBLE);
            attachmentsButton.setBackground(ResourcesCompat.getDrawable(getResources(),R.drawable.close_icon_button, null));
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for showDocumentsPopUp, which builds its dialog from this context.
        mContext = context;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here, before onCreateView, because onCreateView binds this adapter and checks
        // its count straight away.
        mAccountingAdapter = new AccountingAdapter(accountings, this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses the progress dialog when the fragment goes away, so no dialog window outlives
        // it; onPause does the same.
        if(dialog!=null){
            dialog.dismiss();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if(dialog != null){
            dialog.dismiss();
        }
    }

    private void hideSections() {

        // Attendance mode relabels the generate button with the attendance export string and hides
        // the signature, attachment, material, production, annotation, equipment and info
        // sections, which leaves the worker section and the record list in view.
        createPDF.setText(getString(R.string.attendance_excel));
        relativeSignature.setVisibility(View.GONE);
        relativeAttach.setVisibility(View.GONE);
        relativeMaterial.setVisibility(View.GONE);
        relativeTask.setVisibility(View.GONE);
        relativeAnnotation.setVisibility(View.GONE);
        relativeEquipment.setVisibility(View.GONE);
        relativeInfo.setVisibility(View.GONE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View rootView = inflater.inflate(R.layout.fragment_accounting_view_tablet, container, false);

        // The section containers are looked up first, so that hideSections, called from onResume,
        // has every view it touches.
        relativeSignature = rootView.findViewById(R.id.relative_signatures);
        relativeAttach = rootView.findViewById(R.id.relative_attachment_section);
        relativeMaterial = rootView.findViewById(R.id.relative_material_section);
        relativeTask = rootView.findViewById(R.id.relative_section1);
        relativeAnnotation = rootView.findViewById(R.id.relative_annotation_section);
        relativeEquipment = rootView.findViewById(R.id.relative_section2);
        relativeInfo = rootView.findViewById(R.id.relative_info);

        Bundle bundle = this.getArguments();

        if(bundle!=null){
            // The value selects the mode used by createPDF, addWorkersButton and onResume;
            // "ATTENDANCE_CHOICE" is compared without regard to case.
            origin = bundle.getString("FROM");
        }
        //region report
        leftView = rootView.findViewById(R.id.left_relative);
        backIcon = rootView.findViewById(R.id.backIcon);
        TextView title = rootView.findViewById(R.id.relative_title_report);

        // Two independent checks: a non-accounting module gets the module title, and a journal
        // then overrides it with the journal title, because the journal check runs second.
        if(!mPresenter.isAccounting()){
            title.setText(getResources().getString(R.string.report_choice_accounting_module));
        }

        if(mPresenter.isJournalAccounting()){
            title.setText(getResources().getString(R.string.report_choice_accountingJournal));
        }

        accountingFormViewTablet = this;
        emptyStateImage = rootView.findViewById(R.id.emptyStateReportImage);
        emptyStateTitle = rootView.findViewById(R.id.emptyReportTitle);
        emptyStateDescription = rootView.findViewById(R.id.emptyReportDescription);

        processesList= rootView.findViewById(R.id.section1list);
        equipmentsList= rootView.findViewById(R.id.section2list);
        workersList= rootView.findViewById(R.id.section3list);





        addWorkersButton = rootView.findViewById(R.id.add_workers);
        addEquipmentButton = rootView.findViewById(R.id.add_equipment);
        addProcessButton = rootView.findViewById(R.id.add_process);
        returnToReports = rootView.findViewById(R.id.return_report);
        createPDF = rootView.findViewById(R.id.generate_pdf_inspection);
        newInspection = rootView.findViewById(R.id.create_new_instance);
        reportListView = rootView.findViewById(R.id.reportList);
        // Binding here shows any records the adapter already holds when the view is rebuilt.
        reportListView.setAdapter(mAccountingAdapter);
        weatherEditText = rootView.findViewById(R.id.weatherEditText);
        weatherEditButton = rootView.findViewById(R.id.info_mod_icon);
        inspection_info_card = rootView.findViewById(R.id.inspection_info_card);
        // Not focusable, so a tap does not open the keyboard in the field and goes to the click
        // listener below, which opens the weather popup.
        weatherEditText.setFocusable(false);

        createPDF.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Reads the record at selectedInspectionIndex, so nothing happens while the list
                // does not hold that index.
                if(selectedInspectionIndex >= mAccountingAdapter.getCount()){
                    return;
                }
                // The record name is used for both the title and the subtitle arguments of the
                // print dialogs.
                String filename =mAccountingAdapter.getItem(selectedInspectionIndex).getName();

                // Attendance mode opens the Excel filter for the selected record. Otherwise
                // accounting records get PrintDialog and journals get JournalPrintDialog, and
                // those dialogs report back through onAccountingPrintClicked or
                // onJournalPrintClicked, because this fragment is passed as their listener.
                if(origin!=null){
                    if(origin.equalsIgnoreCase("ATTENDANCE_CHOICE")){
                        AttendanceUtil.showExcelFilterPopup(mAccountingAdapter.getItem(selectedInspectionIndex), accountingView,mPresenter);
                    }else{
                        if(mPresenter.isAccounting()){
                            PrintDialog.show(getActivity(), filename,filename,accountingFormViewTablet);
                        }else{
                            JournalPrintDialog.show(getActivity(),filename,filename,accountingFormViewTablet);
                        }
                    }

                }else{
                    if(mPresenter.isAccounting()){
                        PrintDialog.show(getActivity(), filename,filename,accountingFormViewTablet);
                    }else{
                        JournalPrintDialog.show(getActivity(),filename,filename,accountingFormViewTablet);
                    }
                }


            }
        });


        // A single builder and inflater are shared by the three weather listeners below;
        // setWeatherPopUp inflates a fresh view and sets it on the builder before each create, so
        // every popup gets its own layout.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
        final LayoutInflater inflater2 = getLayoutInflater();

        newInspection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passing null makes the date picker create a new record instead of changing an
                // existing one.
                showDatePicker(null);

            }
        });

        reportListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                // The order matters: store the index first, because the presenter reads it back.
                // Then empty the production, equipment and worker sections so stale rows do not
                // show, fill the weather field from the list item, and finally ask the presenter
                // for the full record, which comes back through the refresh callbacks.
                selectedInspectionIndex  = position;
                clearView();
                weatherEditText.setText(mAccountingAdapter.getItem(selectedInspectionIndex).getWeather() != null ? mAccountingAdapter.getItem(selectedInspectionIndex).getWeather() : "");
                mPresenter.getAccountingByID(mAccountingAdapter.getItem(selectedInspectionIndex).getIdInspection());
            }
        });

        // Single choice mode lets setItemChecked in showAccountings mark exactly one row.
        reportListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Collapses the left panel that is registered through setShrinkableView below.
                shrink();
            }
        });

        setShrinkableView(leftView);
        setIdentity(2);

        //endregion

        if(mAccountingAdapter.getCount() > 0){
            hideEmptyState();
        }


        processesButton = rootView.findViewById(R.id.section1Button);
        equipmentsButton= rootView.findViewById(R.id.section2Button);
        workersButton= rootView.findViewById(R.id.section3Button);
        materialsButton= rootView.findViewById(R.id.material_section_button);
        annotationButton= rootView.findViewById(R.id.annotationButton);
        attachmentsButton= rootView.findViewById(R.id.attachment_section_button);
        signsButton= rootView.findViewById(R.id.sign_section_button);



        processesList= rootView.findViewById(R.id.section1list);
        equipmentsList= rootView.findViewById(R.id.section2list);
        workersList= rootView.findViewById(R.id.section3list);
        materialsList= rootView.findViewById(R.id.material_section_list);
        annotationsList= rootView.findViewById(R.id.annotation_list);
        attachmentsList= rootView.findViewById(R.id.attachment_section_list);
        signsList= rootView.findViewById(R.id.sign_section_list);



        addWorkersButton = rootView.findViewById(R.id.add_workers);
        addEquipmentButton = rootView.findViewById(R.id.add_equipment);
        addProcessButton = rootView.findViewById(R.id.add_process);
        addMaterialsButton= rootView.findViewById(R.id.material_section_add);
        addAnnotationsButton= rootView.findViewById(R.id.add_annotation);
        addAttachmentsButton= rootView.findViewById(R.id.attachment_section_add);
        addSignsButton= rootView.findViewById(R.id.sign_section_add);



        TextView goToCartaIntestata = rootView.findViewById(R.id.goToCartaIntestata);
        goToCartaIntestata.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent templateIntent = new Intent(getActivity(), LetterHeadActivity.class);
                startActivity(templateIntent);
            }
        });


        // Every toggle first updates the views from the current stored state and only then stores
        // the inverted value, so the views and the presenter always flip together. Example: stored
        // true hides the list, then true becomes false.
        processesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mPresenter.getProductionListVisible()){
                    processesList.setVisibility(View.GONE);
                    addProcessButton.setVisibility(View.GONE);
                    processesButton.setBackground(ResourcesCompat.getDrawable(getResources(),R.drawable.open_icon_button, null));
                }else{
                    processesList.setVisibility(View.VISIBLE);
                    addProcessButton.setVisibility(View.VISIBLE);
                    processesButton.setBackground(ResourcesCompat.getDrawable(getResources(),R.drawable.close_icon_button, null));
                }
                mPresenter.setProductionListVisible(!mPresenter.getProductionListVisible());
            }
        });



        annotationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mPresenter.getAnnotationVisibility()){
                    annotationsList.setVisibility(View.GONE);
                    addAnnotationsButton.setVisibility(View.GONE);
                    annotationButton.setBackground(ResourcesCompat.getDrawable(getResources(),R.drawable.open_icon_button, null));
                }else{
                    annotationsList.setVisibility(View.VISIBLE);
                    addAnnotationsButton.setVisibility(View.VISIBLE);
                    annotationButton.setBackground(ResourcesCompat.getDrawable(getResources(),R.drawable.close_icon_button, null));
                }
                mPresenter.setAnnotationVisibility(!mPresenter.getAnnotationVisibility());
            }
        });



        materialsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mPresenter.getMaterialListVisible()){
                    materialsList.setVisibility(View.GONE);
                    addMaterialsButton.setVisibility(View.GONE);
                    materialsButton.setBackground(ResourcesCompat.getDrawable(getResources(),R.drawable.open_icon_button, null));
                }else{
                    materialsList.setVisibility(View.VISIBLE);
                    addMaterialsButton.setVisibility(View.VISIBLE);
                    materialsButton.setBackground(ResourcesCompat.getDrawable(getResources(),R.drawable.close_icon_button, null));
                }
                mPresenter.setMaterialListVisible(!mPresenter.getMaterialListVisible());
            }
        });

        equipmentsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mPresenter.getEquipmentListVisible()){
                    equipmentsList.setVisibility(View.GONE);
                    addEquipmentButton.setVisibility(View.GONE);
                    equipmentsButton.setBackground(ResourcesCompat.getDrawable(getResources(),R.drawable.open_icon_button, null));
                }else{
                    equipmentsList.setVisibility(View.VISIBLE);
                    addEquipmentButton.setVisibility(View.VISIBLE);
                    equipmentsButton.setBackground(ResourcesCompat.getDrawable(getResources(),R.drawable.close_icon_button, null));
                }
                mPresenter.setEquipmentListVisible(!mPresenter.getEquipmentListVisible());
            }
        });

        workersButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mPresenter.getWorkerListVisible()){
                    workersList.setVisibility(View.GONE);
                    addWorkersButton.setVisibility(View.GONE);
                    workersButton.setBackground(ResourcesCompat.getDrawable(getResources(),R.drawable.open_icon_button, null));
                }else{
                    workersList.setVisibility(View.VISIBLE);
                    addWorkersButton.setVisibility(View.VISIBLE);
                    workersButton.setBackground(ResourcesCompat.getDrawable(getResources(),R.drawable.close_icon_button, null));
                }
                mPresenter.setWorkerListVisible(!mPresenter.getWorkerListVisible());
            }
        });


        signsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mPresenter.getSignVisibility()){
                    signsList.setVisibility(View.GONE);
                    addSignsButton.setVisibility(View.GONE);
                    signsButton.setBackground(ResourcesCompat.getDrawable(getResources(),R.drawable.open_icon_button, null));
                }else{
                    signsList.setVisibility(View.VISIBLE);
                    addSignsButton.setVisibility(View.VISIBLE);
                    signsButton.setBackground(ResourcesCompat.getDrawable(getResources(),R.drawable.close_icon_button, null));
                }
                mPresenter.setSignVisibility(!mPresenter.getSignVisibility());
            }
        });


        attachmentsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mPresenter.getAttachmentVisibility()){
                    attachmentsList.setVisibility(View.GONE);
                    addAttachmentsButton.setVisibility(View.GONE);
                    attachmentsButton.setBackground(ResourcesCompat.getDrawable(getResources(),R.drawable.open_icon_button, null));
                }else{
                    attachmentsList.setVisibility(View.VISIBLE);
                    addAttachmentsButton.setVisibility(View.VISIBLE);
                    attachmentsButton.setBackground(ResourcesCompat.getDrawable(getResources(),R.drawable.close_icon_button, null));
                }
                mPresenter.setAttachmentVisibility(!mPresenter.getAttachmentVisibility());
            }
        });


        // Each add button opens the same search screen in frameLayout and puts it on the back
        // stack; the last constructor argument picks the section: 1 from the production button, 2
        // from equipment, 3 from workers, 4 from materials.
        addProcessButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                SearchView searchFragment = new SearchView();
                searchFragment.setPresenter(new SearchPresenter(searchFragment,
                        Injection.provideDataRepository(getContext()), 1));
                fragmentTransaction.replace(R.id.frameLayout, searchFragment);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }
        });


        addEquipmentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                    FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                    SearchView searchFragment = new SearchView();
                    searchFragment.setPresenter(new SearchPresenter(searchFragment,
                            Injection.provideDataRepository(getContext()), 2));
                    fragmentTransaction.replace(R.id.frameLayout, searchFragment);
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();


            }
        });

        addWorkersButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // In attendance mode, adding a worker also records an analytics event before the
                // search screen opens.
                if (origin!=null){
                    if(origin.equalsIgnoreCase("ATTENDANCE_CHOICE")){
                        mPresenter.writeAttendanceAnalytics();
                    }
                }

                    FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                    SearchView searchFragment = new SearchView();
                    searchFragment.setPresenter(new SearchPresenter(searchFragment,
                            Injection.provideDataRepository(getContext()), 3));
                    fragmentTransaction.replace(R.id.frameLayout, searchFragment);
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();


            }
        });


        addMaterialsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                    FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                    SearchView searchFragment = new SearchView();
                    searchFragment.setPresenter(new SearchPresenter(searchFragment,
                            Injection.provideDataRepository(getContext()), 4));
                    fragmentTransaction.replace(R.id.frameLayout, searchFragment);
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
            }
        });

        addAnnotationsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null item means a new entry. The popup is kept in a field so that
                // onActivityResult can hand it the photo or voice results it requests; attachments
                // and signatures below follow the same rule.
                addAnnotationPopup = new AddAnnotationPopup(accountingView, null, mPresenter);
            }
        });

        addAttachmentsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addAttachmentPopup = new AddAttachmentPopup(accountingView, null, mPresenter);
            }
        });

        addSignsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addSignPopup = new AddSignPopup(accountingView, null, mPresenter);
            }
        });

        weatherEditButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The edit icon reads the record from the list adapter, while the text field and
                // the info card read the presenter's selected record. Nothing happens while the
                // list does not hold selectedInspectionIndex.
                if(selectedInspectionIndex >= mAccountingAdapter.getCount()){
                    return;
                }
                // Unlike the two listeners below, this one passes the list row itself, so a
                // weather edit saved here changes the adapter's object.
                setWeatherPopUp(dialogBuilder,inflater2,mAccountingAdapter.getItem(selectedInspectionIndex));
            }
        });

        weatherEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setWeatherPopUp(dialogBuilder,inflater2, mPresenter.getSelectedAccountingModule());

            }
        });

        inspection_info_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setWeatherPopUp(dialogBuilder,inflater2,mPresenter.getSelectedAccountingModule());

            }
        });


        return rootView;
    }

    /**
     * Empties only the production, equipment and worker sections, by swapping in new empty lists
     * and notifying their adapters. The adapters come from the refresh callbacks, so at least one
     * refresh must have run before a row click calls this.
     */
    public void clearView() {
        productions = new ArrayList<>();
        equipments= new ArrayList<>();
        workers = new ArrayList<>();

        processAdapter.replaceData(productions);
        workerAdapter.replaceData(workers);
        equipmentAdapter.replaceData(equipments);

        processAdapter.notifyDataSetChanged();
        workerAdapter.notifyDataSetChanged();
        equipmentAdapter.notifyDataSetChanged();

    }

    /**
     * With a null record the chosen date creates a new one; with a record, the presenter receives
     * the new date together with that record, as the record menu's modify action does.
     */
    private void showDatePicker(final Accounting accounting){

        final Calendar myCalendar;

        myCalendar = Calendar.getInstance();


        final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                // Calendar.MONTH is zero-based, like the picker's monthOfYear, so the value is
                // stored directly. Example: monthOfYear 2 and dayOfMonth 7 format as "07/03/"
                // followed by the four-digit year.
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.ITALIAN);
                String formattedDate = sdf.format(myCalendar.getTime());
                mPresenter.newAccounting(formattedDate, accounting);
            }

        };

        // The picker opens on the current date, because myCalendar starts as
        // Calendar.getInstance().
        new DatePickerDialog(getContext(), date, myCalendar
                .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                myCalendar.get(Calendar.DAY_OF_MONTH)).show();

    }

    //region AccountingContract Callbacks
    @Override
    public void showDialog() {
        // A new non-cancelable progress dialog is created on each call and replaces the field.
        // hideDialog reads the field, so showDialog has to run first.
        dialog= new ProgressDialog(getActivity(), R.style.MyAlertDialogStyle);
        dialog.setCancelable(false);
        dialog.setMessage(getResources().getString(R.string.dialog_pdf));
        dialog.show();
    }

    @Override
    public void hideDialog() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public int getSelectedAccountingIndex() {
        return selectedInspectionIndex;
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
     * Only an empty first download shows the empty state; a non-empty list is left to
     * showAccountings, which hides it.
     */
    @Override
    public void handleEmptyStateAndLoaderOnFirstDownloadData(int listSize) {
        hideLoader();
        if (listSize == 0) showEmptyState();
    }

    public void showEmptyState(){
        emptyStateImage.setVisibility(View.VISIBLE);
        emptyStateDescription.setVisibility(View.VISIBLE);
        emptyStateTitle.setVisibility(View.VISIBLE);
    }
    private void hideEmptyState(){
        // INVISIBLE rather than GONE, so the empty-state views keep their space in the layout.
        emptyStateImage.setVisibility(View.INVISIBLE);
        emptyStateDescription.setVisibility(View.INVISIBLE);
        emptyStateTitle.setVisibility(View.INVISIBLE);
    }

    @Override
    public void showMessage(String title, String message) {
        // An information dialog; the OK button does nothing more than close it.
        new LovelyStandardDialog(getContext(),LovelyStandardDialog.ButtonLayout.VERTICAL)
                .setTopColorRes(R.color.myOBRONIX_primary)
                .setButtonsColorRes(R.color.myOBRONIX_secondary)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                }).show();
    }

    @Override
    public void showAccountings(ArrayList<Accounting> mAccountings) {
        // The empty state follows the size of the incoming list, so a refresh that removes the
        // last record shows it again.
        if(mAccountings.size() > 0){
            hideEmptyState();
        } else {
            showEmptyState();
        }
        this.mAccountings = mAccountings;
        mAccountingAdapter.notifyDataSetInvalidated();
        // The adapter's data is replaced with the presenter's list; from now on mAccountings and
        // the adapter share that list.
        mAccountingAdapter.replaceData(mAccountings);

        // The first row is checked only while the selection is still at its initial value 0, so a
        // later refresh leaves a different selection unchecked instead of moving it.
        if(mAccountings.size() > 0 && selectedInspectionIndex ==0){
            reportListView.setItemChecked(0, true);
        }
    }

    @Override
    public void onItemMenu(final Object item) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.report_menu_popup, null);
        dialogBuilder.setView(dialogView);
        final AlertDialog alertDialog = dialogBuilder.create();
        TextView duplicate = dialogView.findViewById(R.id.modShare);
        duplicate.setText(getString(R.string.registry_modify_menu));
        duplicate.setVisibility(View.VISIBLE);
        TextView optionLabel = dialogView.findViewById(R.id.modMenuLabel);

        if(item instanceof Production){
            optionLabel.setText(""+((Production)item).getTariffCode());
        }else
        if(item instanceof Annotation){
            optionLabel.setText(""+((Annotation)item).getNote());
        }else
        if(item instanceof Sign){
            optionLabel.setText(""+((Sign)item).getName());
        }else
        if(item instanceof Attachment){
            optionLabel.setText(""+((Attachment)item).getName());
        }else
         if(item instanceof Worker){
            optionLabel.setText(""+((Worker)item).getName());
        }else

            if(item instanceof Material){
            optionLabel.setText(""+((Material)item).getTariffCode());
        }else if(item instanceof Equipment){
            optionLabel.setText(""+((Equipment)item).getDescription());
        }


        TextView modifyButton = dialogView.findViewById(R.id.modifyButton);
        modifyButton.setText(getResources().getString(R.string.report_mod));
        // Edit dispatch by type: productions and materials open their popups, annotations,
        // signatures and attachments reopen their add popups with the entry, and workers and
        // equipment open a time picker. Any type not listed falls through to the Material cast.
        modifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(item instanceof Production){
                    new ProductionPopup(getActivity(), (Production) item, mPresenter,mPresenter.isAccounting()).show();
                }else
                if(item instanceof Annotation){
                    addAnnotationPopup = new AddAnnotationPopup(accountingView, (Annotation) item, mPresenter);
                }else
                if(item instanceof Sign){
                    addSignPopup = new AddSignPopup(accountingView, (Sign) item, mPresenter);
                }else
                if(item instanceof Attachment){
                    addAttachmentPopup = new AddAttachmentPopup(accountingView, (Attachment) item, mPresenter);
                }else
                if(item instanceof Worker){
                    TimePickerFragmentWorker timePicker = new TimePickerFragmentWorker(mPresenter,(Worker) item);
                    timePicker.show(getFragmentManager(), "timePicker");
                }else if(item instanceof Equipment){
                    TimePickerFragmentEquipment timePicker = new TimePickerFragmentEquipment(mPresenter,(Equipment) item);
                    timePicker.show(getFragmentManager(), "timePicker");
                }else{
                    new MaterialPopup(getActivity(), (Material) item, mPresenter).show();
                }
                alertDialog.dismiss();
            }
        });

        // Duplicating is offered only for productions, equipment, workers and materials, so the
        // final else of the duplicate handler is reached only by materials.
        if(item instanceof Sign || item instanceof Attachment || item instanceof Annotation){
            duplicate.setVisibility(View.GONE);
        }

        // Each New*Dialog receives this fragment as its OnNewItemCreated target, so a confirmed
        // duplicate comes back through OnNewItemCreated and on to mPresenter.modifyItem.
        duplicate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(item instanceof Production){
                    new NewProductionDialog(getActivity(), accountingFormViewTablet, mPresenter, (Production) item).show();
                    alertDialog.dismiss();
                }else
                if(item instanceof Equipment){
                    new NewEquipmentDialog(getActivity(), accountingFormViewTablet, mPresenter, (Equipment) item).show();
                    alertDialog.dismiss();
                }else
                if(item instanceof Worker){
                    new NewWorkerDialog(getActivity(), accountingFormViewTablet, mPresenter, (Worker) item).show();
                    alertDialog.dismiss();
                }else
                {
                    new NewMaterialDialog(getActivity(), accountingFormViewTablet , mPresenter, (Material) item).show();
                    alertDialog.dismiss();
                }
                alertDialog.dismiss();
            }
        });

        TextView deleteButton = dialogView.findViewById(R.id.modMenuDelete);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletion is left entirely to the presenter, which then pushes the updated
                // section through a refresh callback.
                mPresenter.deleteItem(item);
                alertDialog.dismiss();
            }
        });

        TextView cancelButton = dialogView.findViewById(R.id.modMenuCancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        alertDialog.show();
        // The window background is made transparent after show, so the popup layout's own shape is
        // the only visible frame.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public void setPresenter(AccountingContract.Presenter presenter) {
        mPresenter = presenter;
    }

    //endregion AccountingContract Callbacks

    private void setAccountingRecordMenuPopUp(AlertDialog.Builder dialogBuilder, LayoutInflater inflater, final Accounting clickedAccounting) {
        // Menu for a whole record, the counterpart of onItemMenu for section entries: modify
        // reopens the date picker for this record, delete and duplicate go to the presenter, and
        // cancel only closes the menu.
        View dialogView = inflater.inflate(R.layout.report_menu_popup, null);
        dialogBuilder.setView(dialogView);
        final AlertDialog alertDialog = dialogBuilder.create();
        TextView optionLabel = dialogView.findViewById(R.id.modMenuLabel);
        optionLabel.setText(clickedAccounting.getName());
        TextView modifyButton = dialogView.findViewById(R.id.modifyButton);
        modifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The record is passed on, so the chosen date is applied to this record instead of
                // creating a new one.
                showDatePicker(clickedAccounting);
                alertDialog.dismiss();
            }
        });
        TextView deleteButton = dialogView.findViewById(R.id.modMenuDelete);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.deleteAccounting(clickedAccounting);
                alertDialog.dismiss();
            }
        });
        TextView duplicate = dialogView.findViewById(R.id.modShare);
        duplicate.setVisibility(View.VISIBLE);
        duplicate.setText(getString(R.string.report_duplicate));
        duplicate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.duplicate(clickedAccounting);
                alertDialog.dismiss();
            }
        });
        TextView cancelButton = dialogView.findViewById(R.id.modMenuCancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public void onAccountingModClick(Accounting clickedAccounting) {
        // Called by AccountingAdapter, which received this fragment as its listener in onCreate;
        // each call uses a fresh builder, so earlier menus do not share a view.
        setAccountingRecordMenuPopUp(new AlertDialog.Builder(getContext()),getLayoutInflater(),clickedAccounting);

    }

    @Override
    public void showDocumentsPopUp(Document document) {
        // Any exception, including a ClassCastException when the host is not MainActivity, is
        // caught and ignored, so the notification and the popup are simply skipped.
        try {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mContext);
            LayoutInflater inflater = getLayoutInflater();
            ((MainActivity)getActivity()).setBottomDocNotification();
            showDocumentsPopUp(dialogBuilder,inflater);
        }
        catch (Exception ignored){

        }
    }

    @Override
    public void refreshProcesses(ArrayList<Production> productions) {
        // Each refresh keeps the list, builds a new adapter over it and binds it. The field is
        // kept so clearView can reach the adapter later. The production, worker, material and
        // equipment adapters also receive the presenter's accounting flag.
        this.productions = productions;
        processAdapter = new ProcessAdapter(getActivity(), productions, this, mPresenter.isAccounting());
        processesList.setAdapter(processAdapter);
    }

    @Override
    public void refreshWorkers(ArrayList<Worker> workers) {
        this.workers= workers;
        workerAdapter = new WorkerAdapter(workers, this, mPresenter.isAccounting());
        workersList.setAdapter(workerAdapter);
    }

    @Override
    public void refreshMaterials(ArrayList<Material> materials) {
        this.materials = materials;
        materialAdapter = new MaterialAdapter(materials, this, mPresenter.isAccounting());
        materialsList.setAdapter(materialAdapter);
    }

    @Override
    public void refreshEquipments(ArrayList<Equipment> equipments) {
        this.equipments = equipments;
        equipmentAdapter = new EquipmentAdapter(equipments, this, mPresenter.isAccounting());
        equipmentsList.setAdapter(equipmentAdapter);
    }

    /**
     * Annotations, attachments and signatures use adapters that take the activity and do not
     * receive the accounting flag.
     */
    @Override
    public void refreshAnnotations(ArrayList<Annotation> annotations) {
        this.annotations = annotations;
        annotationsAdapter = new AnnotationsAdapter(getActivity(), annotations, this);
        annotationsList.setAdapter(annotationsAdapter);
    }

    @Override
    public void refreshAttachments(ArrayList<Attachment> attachments) {
        this.attachments = attachments;
        attachmentAdapter = new AttachmentAdapter(getActivity(), attachments, this);
        attachmentsList.setAdapter(attachmentAdapter);
    }

    @Override
    public void refreshSigns(ArrayList<Sign> signs) {
        this.signs = signs;
        signsAdapter = new SignsAdapter(getActivity(), signs, this);
        signsList.setAdapter(signsAdapter);
    }

    /**
     * Popup offered after a document is produced; its first button switches MainActivity to the
     * documents screen, and the other only closes it.
     */
    private void showDocumentsPopUp(AlertDialog.Builder dialogBuilder, LayoutInflater inflater){

        View dialogView = inflater.inflate(R.layout.new_pdf_popup, null);
        dialogBuilder.setView(dialogView);

        final AlertDialog alertDialog = dialogBuilder.create();

        TextView sendToDocuments = dialogView.findViewById(R.id.pdf2doc_button);

        sendToDocuments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity)getActivity()).go2Documents();
                alertDialog.dismiss();
            }
        });

        TextView cancel = dialogView.findViewById(R.id.pdf_close);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        // Here the transparent background is set before show, which works the same for this
        // window.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.show();
    }

    @Override
    public void onAccountingPrintClicked(String titoloRapportino, String subtitle, boolean isPresentSubtitle, boolean isProductionSelected, boolean isOrderSelected, boolean isAttachmentSelected) {
        // Forwards the options chosen in the print dialog unchanged; the presenter builds the
        // document and reports through showDialog, hideDialog and showDocumentsPopUp.
        mPresenter.printAccountingModule(titoloRapportino,subtitle,isPresentSubtitle,isProductionSelected,isOrderSelected,isAttachmentSelected);
    }

    @Override
    public void onJournalPrintClicked(String titoloRapportino, String subtitle, boolean isPresentSubtitle, boolean isProductionSelected, boolean isOrderSelected, boolean isAttachmentSelected) {
        mPresenter.printJournalModule(titoloRapportino,subtitle,isPresentSubtitle,isProductionSelected,isOrderSelected,isAttachmentSelected);
    }

    @Override
    public void onFirstAccJournalAdded(Accounting clickedAccounting) {

    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Each request code is routed to the popup that started the activity, so that popup field
        // must already be set. Only RESULT_OK results are handled; any other result code is
        // ignored.
        if (requestCode == Costants.SIGN_ACTIVITY && resultCode == Activity.RESULT_OK) {
            String img = data.getStringExtra("result");
            addSignPopup.updateImage(img);
        } else if ((requestCode == Costants.ADD_REPORT_PHOTO_CODE || requestCode == Costants.SIGN_ACTIVITY )&& resultCode == Activity.RESULT_OK){
            String img = data.getStringExtra("result");
            addAnnotationPopup.updateImage(img);
        }else if(requestCode == Costants.ACCOUNTING_PDF_ATTACHED && resultCode == Activity.RESULT_OK){
            // The attachment popup reads the chosen file from the returned intent.
            addAttachmentPopup.addFileAttached(data);
        }
        else if((requestCode == Costants.VOICE_RECOGNITON_ACCOUNTING_ATTACHMENT_NAME || requestCode == Costants.VOICE_RECOGNITON_ACCOUNTING_ATTACHMENT_NOTE )&& resultCode == Activity.RESULT_OK){
            // The request code is passed on so the popup can tell which of its fields the
            // recognized text belongs in.
            addAttachmentPopup.setVoiceRecognitionText(requestCode, data);
        }
        else if((requestCode == Costants.VOICE_RECOGNITON_ACCOUNTING_ANNOTATION_NOTE)&& resultCode == Activity.RESULT_OK){
            addAnnotationPopup.setVoiceRecognitionText(requestCode, data);
        }
        else if((requestCode == Costants.VOICE_RECOGNITON_ACCOUNTING_SIGN_NAME || requestCode == Costants.VOICE_RECOGNITON_ACCOUNTING_SIGN_ROLE )&& resultCode == Activity.RESULT_OK){
            addSignPopup.setVoiceRecognitionText(requestCode, data);
        }else if((requestCode == Costants.ACCOUNTING_PRINT_SIGN_ACTIVITY)&& resultCode == Activity.RESULT_OK){
            String img = data.getStringExtra("result");
            ImageView imgView =  AccountingPrintDialog.getSignImageView();

            // The signature drawn for printing is applied only when the print dialog still has its
            // image view and the result carries a path; the path is stored in the presenter first,
            // then the placeholder background is cleared and the image is loaded.
            if(imgView!=null && img!=null){

                mPresenter.setSignPath(img);
                imgView.setBackgroundResource(android.R.color.transparent);
                Glide.with(getContext()).load(img).centerCrop().into(imgView);
            }
        }
    }

    /**
     * Has to be called before any add or edit popup, or the attendance export, is used, because
     * they all receive this field.
     */
    public void setAccountingView(AccountingView accountingView){
        this.accountingView = accountingView;
    }

    /**
     * Weather editor for one record. A null record leaves the field empty, and saving then only
     * closes the popup. Otherwise the text is written into the record and the record's own name is
     * sent in the slot where showDatePicker puts the formatted date, so only the weather changes.
     */
    private void setWeatherPopUp(AlertDialog.Builder dialogBuilder, LayoutInflater inflater, final Accounting accounting) {
        View dialogView = inflater.inflate(R.layout.accounting_weather_popup, null);
        dialogBuilder.setView(dialogView);

        final AlertDialog alertDialog = dialogBuilder.create();

        final EditText weather = dialogView.findViewById(R.id.wEditText);

        if (accounting != null) {
            weather.setText(accounting.getWeather());
        }

        weather.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Shows or hides the soft keyboard as the popup field gains or loses focus.
                Util.keyboardManager(weather, hasFocus, getActivity());
            }
        });

        TextView cancel = dialogView.findViewById(R.id.cancel_weather);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        TextView saveButton = dialogView.findViewById(R.id.save_weather);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String editedWeather = weather.getText().toString();
                if (accounting != null) {
                    accounting.setWeather(editedWeather);
                    mPresenter.newAccounting(accounting.getName(), accounting);
                }
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
        // Touches outside the popup do not dismiss it, so edits are closed only through save or
        // cancel.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public void refreshAccountingInfo(Accounting acc) {
        // A null weather is shown as an empty field, the same way the row click does.
        weatherEditText.setText(acc.getWeather() != null ? acc.getWeather() : "");
    }

    @Override
    public void OnNewItemCreated(Object item, int fromSection) {
        // The section code is not used; the presenter works out from the item what kind of entry
        // to modify.
        mPresenter.modifyItem(item);
    }

    @Override
    public void onAttendanceRetrieved(ArrayList<Worker> workers, String minDate, String maxDate, boolean check) {
        // Receives the workers and date range gathered for the attendance Excel filter and hands
        // them to AttendanceUtil to write the file, using accountingView as the host.
        AttendanceUtil.saveExcelFile(accountingView,workers,minDate,maxDate,check);
    }
}

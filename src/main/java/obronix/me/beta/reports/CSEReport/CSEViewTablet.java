/*
 * Runs the CSE report screen: a list of reports on the left and, for the selected report, an info
 * card plus eight item lists (five text pairs, found-that entries with photos, signs and attached
 * PDFs). Each save or delete popup reads its fields and sends them to the CSEContract presenter,
 * together with the report at selectedCseIndex and, where a new item is built, the current user
 * id. The presenter answers through the show and refresh methods, which swap adapter data. Voice,
 * sign, camera, gallery and document picks come back through onActivityResult, routed by request
 * code to the popup field assigned last. A PDF is built in three steps: a click requests the
 * letterhead, onLetterHeadRetrieved fires, then createPdf receives a CSEDetail snapshot read from
 * the card and adapters.
 */
package obronix.me.beta.reports.CSEReport;

import obronix.me.beta.R;
import obronix.me.beta.camera.CameraUtils;
import obronix.me.beta.cameraBurst.CameraBurstUtils;
import obronix.me.beta.data.source.DataRepository;
import obronix.me.beta.data.source.model.LetterheadInfo;
import obronix.me.beta.documents.showDocuments.model.Document;
import obronix.me.beta.gallery.adapter.sign.SignActivity;
import obronix.me.beta.gallery.model.ItemGallery;
import obronix.me.beta.gallery.model.PhotoGallery;
import obronix.me.beta.gallery.popup.PopupGalleryListPhoto;
import obronix.me.beta.letterhead.LetterHeadActivity;
import obronix.me.beta.mainActivity.DraggableFragment;
import obronix.me.beta.mainActivity.MainActivity;
import obronix.me.beta.pdfViewer.OnPdfDownloadedListener;
import obronix.me.beta.pdfViewer.PdfViewerUtil;
import obronix.me.beta.registry.RegistryActivity;
import obronix.me.beta.reports.CSEReport.adapter.CSEAdapter;
import obronix.me.beta.reports.CSEReport.adapter.MenuCSEModListener;
import obronix.me.beta.reports.CSEReport.adapter.OnListClickListener;
import obronix.me.beta.reports.CSEReport.adapter.OnTextAndTextClickListener;
import obronix.me.beta.reports.CSEReport.adapter.OnTwoTextAndImageClickListener;
import obronix.me.beta.reports.CSEReport.adapter.TextAndImageAdapter;
import obronix.me.beta.reports.CSEReport.adapter.TextAndTextAdapter;
import obronix.me.beta.reports.CSEReport.adapter.TwoTextAndImageAdapter;
import obronix.me.beta.reports.CSEReport.model.CSE;
import obronix.me.beta.reports.CSEReport.model.CSEDetail;
import obronix.me.beta.reports.CSEReport.model.CSEInfo;
import obronix.me.beta.reports.CSEReport.model.TextAndImage;
import obronix.me.beta.reports.CSEReport.model.TextAndText;
import obronix.me.beta.reports.CSEReport.model.TwoTextAndImage;
import obronix.me.beta.reports.pdfAttached.OnPdfAttachedClickListener;
import obronix.me.beta.reports.pdfAttached.PdfAttachedAdapter;
import obronix.me.beta.reports.reportChoice.ReportChoiceView;
import obronix.me.beta.utils.ActivityUtils;
import obronix.me.beta.utils.Costants;
import obronix.me.beta.utils.OpenAIClient;
import obronix.me.beta.utils.Util;
import obronix.me.beta.utils.permissions.StoragePermissionManager;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.util.FitPolicy;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.yarolegovich.lovelydialog.LovelyStandardDialog;

import gun0912.tedimagepicker.builder.TedImagePicker;
import gun0912.tedimagepicker.builder.type.MediaType;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * As the CSEContract.View, its public override methods are how the presenter reaches the screen.
 * mPresenter must be injected through setPresenter before the fragment resumes, because onResume
 * calls start on it without a null check.
 */
public class CSEViewTablet extends DraggableFragment implements CSEContract.View {

    public static final int PICK_IMAGE = 1;

    // Item types of the text-and-text lists
    private static final int PRESENTS = 6;
    private static final int CUSTOMER_PRESENTS = 7;
    private static final int COMPANIES_DELEGATES = 8;
    private static final int PRODUCTION = 9;
    private static final int OBSERVATIONS = 10;

    // Request codes of the voice recognition activity
    private static final int MICROPHONE_FEEDBACK = 1001;
    private static final int MICROPHONE_PLACE = 1009;
    private static final int MICROPHONE_COMPANY = 1011;
    private static final int MICROPHONE_CUSTOMER = 1015;
    private static final int MICROPHONE_NAME = 1016;
    private static final int MICROPHONE_ROLE = 1017;
    private static final int MICROPHONE_OBJECT = 1018;
    private static final int MICROPHONE_DESCRIPTION = 1019;
    private static final int MICROPHONE_NAME_FULL = 1033;

    /**
     * Injected from outside through setPresenter; every save, delete, upload and PDF action in
     * this fragment goes through it.
     */
    private CSEContract.Presenter mPresenter;

    /**
     * Captured in onAttach and used only to build the dialog in showDocumentsPopUp; the other
     * popups use getContext or getActivity instead.
     */
    private Context mContext;

    /**
     * Rebuilt with R.style.DialogTheme each time setTwoTextSimplePopUp or setTwoTextAndImagePopUp
     * opens, so it only ever holds the most recent full-screen builder.
     */
    AlertDialog.Builder dialogBuilderFullScreen;

    /**
     * Shared handle reassigned by setCsePopUp, the three item menu popups and setAttachmentsPopUp;
     * setInfoPopUp and the edit popups use locals of the same name instead. onActivityResult
     * dismisses whatever dialog this field holds at that moment when a report photo or sign result
     * arrives with gallery photos pending.
     */
    private AlertDialog alertDialogFeedback;

    /**
     * Progress dialog created by showDialog; onPause and onDestroy dismiss it if it exists, and
     * hideDialog assumes showDialog already ran.
     */
    private ProgressDialog dialog;

    private TextView emptyStateDescription;
    private TextView emptyStateTitle;
    private ImageView emptyStateImage;

    private RelativeLayout info_card;
    private TextView cseDateLabelInfoCard;
    private TextView cseHourLabelInfoCard;
    private TextView cseEndHourLabelInfoCard;
    private EditText placeEditTextInfoCard;
    private EditText companyEditTextCard;
    private EditText customerEditTextCard;
    private ImageView addInfo;

    /**
     * Rebound to the fields of the newest setTwoTextSimplePopUp, so the MICROPHONE_NAME,
     * MICROPHONE_NAME_FULL and MICROPHONE_ROLE results are written into the popup opened last.
     */
    private EditText firstText;
    private EditText secondText;

    /**
     * Static, so it outlives any one instance; setTextAndImagePopUp assigns it, onDestroy sets it
     * back to null, and onActivityResult checks it for null before writing a MICROPHONE_FEEDBACK
     * result into it.
     */
    static TextInputEditText noteEdit;
    private ImageView image;
    /**
     * Local path of the picture picked for the open sign or found-that popup, filled by
     * onActivityResult from the "result" extra. It is reset when setTextAndImagePopUp opens and on
     * cancel or save, and a null value means no new picture was chosen, so the popups keep the
     * cloud URL of an edited item.
     */
    private String pathImage = null;

    /**
     * These six views belong to the open info popup and are rebound each time setInfoPopUp runs;
     * onActivityResult writes place, company and customer voice results into them, and the save
     * button copies them onto the info card.
     */
    private EditText placeEditText;
    private TextView dateTextView;
    private TextView hourTextView;
    private TextView endHourTextView;
    private EditText companyEditText;
    private EditText customerEditText;

    /**
     * Bound by setTwoTextAndImagePopUp and targeted by the MICROPHONE_OBJECT and
     * MICROPHONE_DESCRIPTION results.
     */
    private EditText objectText;
    private EditText descriptionText;

    private NestedScrollView scrollView;
    private RelativeLayout rightView;

    private CSEAdapter mCSEAdapter;
    private TextAndTextAdapter mPresentsAdapter;
    private TextAndTextAdapter mCustomerPresentsAdapter;
    private TextAndTextAdapter mDelegatesAdapter;
    private TextAndTextAdapter mProductionsAdapter;
    private TextAndTextAdapter mObservationsAdapter;
    private TwoTextAndImageAdapter mFoundThatAdapter;
    private TextAndImageAdapter mSignAdapter;
    private PdfAttachedAdapter mPdfAttachedAdapter;
    private PopupGalleryListPhoto popupGalleryListPhoto;

    /**
     * Handed twice to the PopupGalleryListPhoto constructor in onItemGalleryRetrieved; it stays
     * null until setCSEView is called.
     */
    private CSEView cseView;
    /**
     * Gallery photos ticked in the gallery popup; onItemSelected adds, onItemDeselected removes,
     * and onGalleryClosed sends the whole list to the presenter and then empties it.
     */
    private final ArrayList<PhotoGallery> photoGalleries = new ArrayList<>();

    /**
     * Info of the selected report as last received in refreshInfo, or null when it has none.
     * setInfoPopUp reads its inspector name and info id from it, and getCurrentCSEDetailFromView
     * reads the inspector name.
     */
    private CSEInfo mCurrentInfo;

    /**
     * Row in mCSEAdapter that every save, delete, upload and PDF call targets through getItem. It
     * starts at 0, changes on a row click, and returns to 0 when the selected last row is deleted;
     * the presenter can read it through getSelectedCseIndex.
     */
    private int selectedCseIndex = 0;

    /**
     * Initial backing list of mCSEAdapter; showCses reassigns the field, while the adapter
     * receives the new data through replaceData.
     */
    private ArrayList<CSE> mCses = new ArrayList<>();
    private ArrayList<TwoTextAndImage> mFoundThat = new ArrayList<>();
    private ArrayList<TextAndImage> mSigns = new ArrayList<>();
    /**
     * Starting lists for the adapters built in onCreate. The refresh methods and clearView
     * reassign these fields, and getCurrentCSEDetailFromView reads items through each adapter's
     * getList, not from these fields.
     */
    private ArrayList<TextAndText> mPresents = new ArrayList<>();
    private ArrayList<TextAndText> mCustomerPresents = new ArrayList<>();
    private ArrayList<TextAndText> mDelegates = new ArrayList<>();
    private ArrayList<TextAndText> mProductions = new ArrayList<>();
    private ArrayList<TextAndText> mObservations = new ArrayList<>();
    private ArrayList<Document> mPdfAttached= new ArrayList<>();

    /**
     * Progress state for a multi-PDF upload: numPdf is how many files were picked and pdfCount how
     * many checkPdfCount calls have come in since the pick; both are reset to 0 at each new pick.
     */
    private int numPdf = 0;
    private int pdfCount = 0;

    /**
     * Set in onCreateView from the hosting activity and used by click handlers for labels, so
     * those handlers need onCreateView to have run first.
     */
    private Resources resources;

    private ListView reportListView;


    /**
     * Returns a bare instance; the presenter still has to be attached through setPresenter, and
     * setCSEView is needed before the gallery popup can be built with a view.
     */
    public static CSEViewTablet newInstance() {
        return new CSEViewTablet();
    }

    /**
     * Calls start each time the fragment resumes, so returning from RegistryActivity,
     * LetterHeadActivity or the pickers starts the presenter again.
     */
    @Override
    public void onResume() {
        super.onResume();
        mPresenter.start();
    }

    /**
     * Keeps the attach context for later use by showDocumentsPopUp.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
    }

    /**
     * Builds every adapter once so the lists survive view recreation. The listener fields passed
     * in are instance initializers, which run while the object is built, so they are already
     * non-null here. The five text-pair adapters share textAndTextClickListener and differ only by
     * the mode constant, which comes back in its callbacks.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mCSEAdapter = new CSEAdapter(mCses,menuCSEItemListener);
        mPresentsAdapter = new TextAndTextAdapter(getActivity(), mPresents, PRESENTS, textAndTextClickListener);
        mCustomerPresentsAdapter = new TextAndTextAdapter(getActivity(), mCustomerPresents, CUSTOMER_PRESENTS, textAndTextClickListener);
        mDelegatesAdapter = new TextAndTextAdapter(getActivity(), mDelegates, COMPANIES_DELEGATES, textAndTextClickListener);
        mProductionsAdapter = new TextAndTextAdapter(getActivity(), mProductions, PRODUCTION, textAndTextClickListener);
        mObservationsAdapter = new TextAndTextAdapter(getActivity(), mObservations, OBSERVATIONS, textAndTextClickListener);
        mFoundThatAdapter = new TwoTextAndImageAdapter(getActivity(), mFoundThat, twoTextAndImageClickListener);
        mSignAdapter = new TextAndImageAdapter(getActivity(), mSigns, listItemListener);
        mPdfAttachedAdapter = new PdfAttachedAdapter(getActivity(), mPdfAttached, pdfAttachedListener);
    }

    /**
     * Besides closing the progress dialog, drops the static noteEdit reference so no popup view
     * outlives this fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (dialog != null)
            dialog.dismiss();
        noteEdit = null;
    }

    /**
     * Dismissing on pause stops a PDF progress dialog from staying attached to a window that is
     * going away.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (dialog != null)
            dialog.dismiss();
    }

    @Override
    public void setPresenter(CSEContract.Presenter presenter) {
        mPresenter = presenter;
    }

    /**
     * Opens the modify, delete and duplicate menu for a report row.
     */
    MenuCSEModListener menuCSEItemListener = new MenuCSEModListener() {
        @Override
        public void onCSEModClick(CSE cse) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
            LayoutInflater inflater = getLayoutInflater();
            setCSEMenuPopUp(dialogBuilder, inflater, cse);
        }
    };

    /**
     * Delete from the row acts on the report at selectedCseIndex, not on the report that owns the
     * item, so the selection must match the lists shown.
     */
    OnTwoTextAndImageClickListener twoTextAndImageClickListener = new OnTwoTextAndImageClickListener() {
        @Override public void onItemClick(TwoTextAndImage foundThat) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
            LayoutInflater inflater = getLayoutInflater();
            setTwoTextAndImageMenuPopUp(dialogBuilder, inflater, foundThat);
        }
        @Override public void onItemClickDelete(TwoTextAndImage foundThat) {
            mPresenter.deleteFoundThat(mCSEAdapter.getItem(selectedCseIndex), foundThat);
        }
    };

    /**
     * Mode is one of PRESENTS to OBSERVATIONS and is forwarded unchanged, so the menu and the
     * presenter know which of the five lists the item belongs to.
     */
    OnTextAndTextClickListener textAndTextClickListener = new OnTextAndTextClickListener() {
        @Override public void onItemClick(TextAndText item, int mode) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
            LayoutInflater inflater = getLayoutInflater();
            setTextAndTextMenuPopUp(dialogBuilder, inflater, item, mode);
        }
        @Override public void onItemClickDelete(TextAndText item, int mode) {
            mPresenter.deleteTextAndText(mCSEAdapter.getItem(selectedCseIndex), item, mode);
        }
    };

    /**
     * Handles sign rows: a tap opens the edit and delete menu, and the delete callback sends the
     * item with the selected report to deleteSign.
     */
    OnListClickListener listItemListener = new OnListClickListener() {
        @Override public void onItemClick(TextAndImage textAndImage) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
            LayoutInflater inflater = getLayoutInflater();
            setTextAndImageMenuPopUp(dialogBuilder, inflater, textAndImage);
        }
        @Override public void onItemClickDelete(TextAndImage textAndImage) {
            mPresenter.deleteSign(mCSEAdapter.getItem(selectedCseIndex), textAndImage);
        }
    };

    /**
     * A tap on an attached PDF opens a popup that previews the file and offers delete.
     */
    OnPdfAttachedClickListener pdfAttachedListener = new OnPdfAttachedClickListener() {
        @Override
        public void onPdfAttachedClick(Document document) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
            LayoutInflater inflater = getLayoutInflater();
            pdfAttachedPopUp(dialogBuilder, inflater, document);
        }
    };

    /**
     * Binds views, attaches the adapters built in onCreate and wires every button. Most popups
     * reuse one dialogBuilder and inflater created here; each popup calls setView and create
     * again, so a builder carries only the view of its latest popup.
     */
    @Override public View onCreateView (LayoutInflater rootInflater,ViewGroup container,Bundle savedInstanceState){

        View root = rootInflater.inflate(R.layout.fragment_cse_report_view, container, false);

        RelativeLayout leftLayout = root.findViewById(R.id.left_relative);
        rightView = root.findViewById(R.id.forms);

        RelativeLayout backIcon = root.findViewById(R.id.backIcon);
        scrollView = root.findViewById(R.id.scrollView);
        TextView cartaIntestataButton = root.findViewById(R.id.goToCartaIntestata);
        // Opens LetterHeadActivity, where the letterhead used for PDF generation is edited.
        cartaIntestataButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), LetterHeadActivity.class);
                startActivity(intent);
            }
        });

        emptyStateImage = (root.findViewById(R.id.emptyStateReportImage));
        emptyStateTitle = (root.findViewById(R.id.emptyReportTitle));
        emptyStateDescription = (root.findViewById(R.id.emptyReportDescription));

        info_card = root.findViewById(R.id.cse_info_card);
        placeEditTextInfoCard = root.findViewById(R.id.noteEditText);
        companyEditTextCard = root.findViewById(R.id.companyEditText);
        customerEditTextCard = root.findViewById(R.id.customerEditText);
        cseDateLabelInfoCard = root.findViewById(R.id.cse_date_label);
        cseHourLabelInfoCard= root.findViewById(R.id.cse_hour_label);
        cseEndHourLabelInfoCard= root.findViewById(R.id.cse_end_hour_label);
        ImageView infoModButton = root.findViewById(R.id.info_mod_icon);

        // The card fields are display-only; making them unfocusable lets their click listeners
        // below open the info popup without raising the keyboard.
        placeEditTextInfoCard.setFocusable(false);
        customerEditTextCard.setFocusable(false);
        companyEditTextCard.setFocusable(false);
        addInfo = root.findViewById(R.id.add_info);

        TextView returnReportButton = root.findViewById(R.id.return_report);
        TextView generatePdfButton = root.findViewById(R.id.generate_pdf);
        TextView createReportButton = root.findViewById(R.id.create_new_instance);

        ImageView addPresentsButton = root.findViewById(R.id.add_presents);
        ImageView addCustomerPresentsButton = root.findViewById(R.id.add_customer_presents);
        ImageView addDelegatesButton = root.findViewById(R.id.add_companies_delegates);

        ImageView addProductionsButton = root.findViewById(R.id.add_productions);
        ImageView addObservationsButton = root.findViewById(R.id.add_observation);
        ImageView addFoundThatButton = root.findViewById(R.id.add_foundThat);
        ImageView addPdfAttachedButton = root.findViewById(R.id.add_pdf_attached);

        ImageView addSignsButton = root.findViewById(R.id.add_signatures);

        reportListView= root.findViewById(R.id.reportList);

        ListView presentsList = root.findViewById(R.id.presents_list);
        ListView customerPresentsList = root.findViewById(R.id.customer_presents_list);
        ListView delegatesList = root.findViewById(R.id.companies_delegates_list);
        ListView productionList = root.findViewById(R.id.productions_list);
        ListView observationList = root.findViewById(R.id.observation_list);
        ListView foundThatList = root.findViewById(R.id.foundThat_list);
        ListView cleanList = root.findViewById(R.id.clean_list);
        ListView pdfAttachedList = root.findViewById(R.id.pdf_attached_list);

        reportListView.setAdapter(mCSEAdapter);
        presentsList.setAdapter(mPresentsAdapter);
        customerPresentsList.setAdapter(mCustomerPresentsAdapter);
        delegatesList.setAdapter(mDelegatesAdapter);
        productionList.setAdapter(mProductionsAdapter);
        observationList.setAdapter(mObservationsAdapter);
        foundThatList.setAdapter(mFoundThatAdapter);
        cleanList.setAdapter(mSignAdapter);
        pdfAttachedList.setAdapter(mPdfAttachedAdapter);
        // Must be set before any click handler that reads resources can run.
        resources = getActivity().getResources();

        // Starts the PDF flow after logging a create-report event through the presenter; the PDF
        // itself is requested later from onLetterHeadRetrieved, once the letterhead is available.
        generatePdfButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPresenter.writeFacebookCreateReportEvent(getActivity());
                mPresenter.getLetterHead();
            }
        });

        // Shared by the create, info, add and menu popups opened from this view, so those dialogs
        // are built one at a time on the same builder.
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
        final LayoutInflater inflater = getLayoutInflater();
        createReportButton.setOnClickListener(view -> setCsePopUp(dialogBuilder, inflater, null));

        returnReportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ReportChoiceView fragment = ReportChoiceView.newInstance();
                ActivityUtils.addFragmentToActivityWithTag(getActivity().getSupportFragmentManager(), fragment, R.id.frame_container, "ReportChoiceView");
            }
        });

        infoModButton.setOnClickListener(view -> setInfoPopUp(dialogBuilder, inflater));

        // Empties the card first so the popup opens with blank place, company, customer, date and
        // times; only the inspector field can still come from mCurrentInfo.
        addInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearInfoCard();
                setInfoPopUp(dialogBuilder, inflater);
            }
        });

        // Tapping anywhere on the card or its fields opens the info popup seeded from the card.
        placeEditTextInfoCard.setOnClickListener(view -> setInfoPopUp(dialogBuilder, inflater));
        customerEditTextCard.setOnClickListener(view -> setInfoPopUp(dialogBuilder, inflater));
        companyEditTextCard.setOnClickListener(view -> setInfoPopUp(dialogBuilder, inflater));
        info_card.setOnClickListener(view -> setInfoPopUp(dialogBuilder, inflater));

        // The three people buttons differ only in the number passed to setSelectedReport (1, 2 or
        // 3); each also passes the selected report's id and opens RegistryActivity. They read
        // mCSEAdapter.getItem(selectedCseIndex), so a report must exist in the list.
        addPresentsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPresenter.setSelectedReport(1);
                mPresenter.setSelectedReportId(mCSEAdapter.getItem(selectedCseIndex).getIdCSE());
                Intent intent = new Intent(getActivity(), RegistryActivity.class);
                startActivity(intent);
            }
        });

        addCustomerPresentsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPresenter.setSelectedReport(2);
                mPresenter.setSelectedReportId(mCSEAdapter.getItem(selectedCseIndex).getIdCSE());
                Intent intent = new Intent(getActivity(), RegistryActivity.class);
                startActivity(intent);
            }
        });

        addDelegatesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPresenter.setSelectedReport(3);
                mPresenter.setSelectedReportId(mCSEAdapter.getItem(selectedCseIndex).getIdCSE());
                Intent intent = new Intent(getActivity(), RegistryActivity.class);
                startActivity(intent);
            }
        });

        // Production and observation items are typed directly in the two-field popup with a null
        // item, meaning a new entry; productions get the production and description labels,
        // observations the number and description labels.
        addProductionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setTwoTextSimplePopUp(null, dialogBuilder, inflater, PRODUCTION, resources.getString(R.string.cse_add_production),
                        resources.getString(R.string.cse_production), resources.getString(R.string.cse_description), 0);
            }
        });

        addObservationsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setTwoTextSimplePopUp(null, dialogBuilder, inflater, OBSERVATIONS, resources.getString(R.string.cse_add_observation),
                        resources.getString(R.string.cse_num), resources.getString(R.string.cse_description), 0);
            }
        });

        // Opens the attachment menu, which offers a typed found-that entry, burst photos or
        // gallery images.
        addFoundThatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setAttachmentsPopUp(dialogBuilder, inflater);
            }
        });

        addSignsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setTextAndImagePopUp(null, dialogBuilder, inflater, resources.getString(R.string.cse_add_sign), resources.getString(R.string.cse_name));
            }
        });

        // ACTION_OPEN_DOCUMENT with EXTRA_ALLOW_MULTIPLE lets the user pick one or more PDFs;
        // onActivityResult handles both the ClipData and the single-URI result under
        // Costants.PDF_ATTACHED_MULTIPLE_SELECTION.
        addPdfAttachedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                intent.setType("application/pdf");
                startActivityForResult(intent, Costants.PDF_ATTACHED_MULTIPLE_SELECTION);
            }
        });


        // Order matters here: clearView empties all eight lists and the info card is hidden before
        // the detail request, so items of the previous report never show under the new one while
        // the presenter loads.
        reportListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                selectedCseIndex = i;
                clearView();
                info_card.setVisibility(View.INVISIBLE);
                addInfo.setVisibility(View.VISIBLE);
                mPresenter.retrieveCSEDetail(mCSEAdapter.getItem(selectedCseIndex));
            }
        });

        // Single choice mode keeps the tapped report highlighted; showCses uses it to check row 0.
        reportListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        // The back icon and shrinkable layout come from DraggableFragment; setIdentity passes the
        // value 2 to it.
        backIcon.setOnClickListener(view -> shrink());
        setShrinkableView(leftLayout);
        setIdentity(2);

        // On view recreation the adapter may already hold reports from earlier, so the empty state
        // is hidden at once instead of waiting for showCses.
        if(mCSEAdapter.getCount()>0) {
            hideEmptyState();
            scrollView.setVisibility(View.VISIBLE);
        }
        return root;
    }

    /**
     * Create-report popup: the name field starts with today's date as day/month/year, both with
     * two digits, and the typed name goes to newCSE with the cse argument, which is null from the
     * create button.
     */
    private void setCsePopUp(AlertDialog.Builder dialogBuilder, LayoutInflater inflater, CSE cse) {
        View dialogView = inflater.inflate(R.layout.new_cse_popup, null);
        dialogBuilder.setView(dialogView);
        alertDialogFeedback = dialogBuilder.create();
        final EditText nameEditText = dialogView.findViewById(R.id.diaryNameEditText);

        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");

        nameEditText.setText(sdf.format(new Date()));
        nameEditText.setOnFocusChangeListener((v, hasFocus) -> Util.keyboardManager(nameEditText, hasFocus, getActivity()));

        TextView newCseCancel = dialogView.findViewById(R.id.new_diary_cancel);
        TextView newCseNext = dialogView.findViewById(R.id.new_diary_next);

        newCseCancel.setOnClickListener((view) -> alertDialogFeedback.dismiss());

        newCseNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String name = nameEditText.getText().toString();
                // An empty name only shows the folder_error message on the field, and the dialog
                // stays open until a name is given or cancel is pressed.
                if (!name.isEmpty()) {
                    mPresenter.newCSE(name, cse);
                    alertDialogFeedback.dismiss();
                } else {
                    nameEditText.setError(getResources().getString(R.string.folder_error));
                }
            }
        });

        alertDialogFeedback.show();
        // Outside touches are ignored so only the two buttons close the dialog.
        alertDialogFeedback.setCanceledOnTouchOutside(false);
        alertDialogFeedback.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Edits the selected report's info. Fields are seeded from the info card labels, not from
     * mCurrentInfo, except the inspector name. Save writes the values back onto the card at once
     * and then asks the presenter to store them, so the card shows the new values whatever the
     * presenter's outcome.
     */
    private void setInfoPopUp(AlertDialog.Builder dialogBuilder, LayoutInflater inflater) {
        View dialogView = inflater.inflate(R.layout.cse_info_popup, null);
        dialogBuilder.setView(dialogView);
        AlertDialog alertDialogFeedback = dialogBuilder.create();
        final EditText creatorNameEditText = dialogView.findViewById(R.id.inspectorEditText);

        // The inspector field stays empty when there is no current info or its name counts as null
        // for Util.isStringNull.
        if (mCurrentInfo != null) {
            String userInspectorName = mCurrentInfo.getInspectorName();
            if ((!Util.isStringNull(userInspectorName))) {
                creatorNameEditText.setText(userInspectorName);
            }
        }

        placeEditText = dialogView.findViewById(R.id.noteEditText);
        placeEditText.setText(placeEditTextInfoCard.getText());
        placeEditText.setOnFocusChangeListener((v, hasFocus) -> Util.keyboardManager(placeEditText, hasFocus, getActivity()));
        companyEditText = dialogView.findViewById(R.id.companyEditText);
        companyEditText.setText(companyEditTextCard.getText());
        companyEditText.setOnFocusChangeListener((v, hasFocus) -> Util.keyboardManager(companyEditText, hasFocus, getActivity()));
        customerEditText = dialogView.findViewById(R.id.customerEditText);
        customerEditText.setText(customerEditTextCard.getText());
        customerEditText.setOnFocusChangeListener((v, hasFocus) -> Util.keyboardManager(customerEditText, hasFocus, getActivity()));

        // Each microphone starts recognition with its own request code; onActivityResult writes
        // the text into placeEditText, companyEditText or customerEditText, which this popup has
        // just rebound.
        ImageView microphonePlace = dialogView.findViewById(R.id.microphone_place);
        ImageView microphoneCompany = dialogView.findViewById(R.id.microphone_company);
        ImageView microphoneCustomer = dialogView.findViewById(R.id.microphone_customer);
        microphonePlace.setOnClickListener(view -> voiceRecognition(MICROPHONE_PLACE));
        microphoneCompany.setOnClickListener(view -> voiceRecognition(MICROPHONE_COMPANY));
        microphoneCustomer.setOnClickListener(view -> voiceRecognition(MICROPHONE_CUSTOMER));

        dateTextView = dialogView.findViewById(R.id.inspection_date_label);
        dateTextView.setText(cseDateLabelInfoCard.getText());
        // Created once per popup, it gives the date picker its initial year, month and day, and it
        // goes to Util.setDatePickerDialog, which builds the listener for dateTextView.
        final Calendar calendar = Calendar.getInstance();
        dateTextView.setOnClickListener(view -> {
            new DatePickerDialog(getContext(), Util.setDatePickerDialog(dateTextView,calendar), calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
        });

        hourTextView = dialogView.findViewById(R.id.cse_hour_label);
        hourTextView.setText(cseHourLabelInfoCard.getText());
        // The picker opens at the current time, and the chosen value is written as zero-padded
        // hours and minutes; for example, 9 and 5 become "09:05". The clock uses 24-hour mode when
        // the device does.
        hourTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar mcurrentTime = Calendar.getInstance();
                int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
                int minute = mcurrentTime.get(Calendar.MINUTE);
                TimePickerDialog mTimePicker = new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                        hourTextView.setText(String.format("%02d:%02d", selectedHour, selectedMinute));
                    }
                }, hour, minute, DateFormat.is24HourFormat(getContext()));
                mTimePicker.show();
            }
        });

        // Same picker logic as the start hour, written into endHourTextView.
        endHourTextView = dialogView.findViewById(R.id.cse_end_hour_label);
        endHourTextView.setText(cseEndHourLabelInfoCard.getText());
        endHourTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar mcurrentTime = Calendar.getInstance();
                int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
                int minute = mcurrentTime.get(Calendar.MINUTE);
                TimePickerDialog mTimePicker = new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                        endHourTextView.setText(String.format("%02d:%02d", selectedHour, selectedMinute));
                    }
                }, hour, minute, DateFormat.is24HourFormat(getContext()));
                mTimePicker.show();
            }
        });

        TextView cseInfoCancel = dialogView.findViewById(R.id.feedback_cancel);
        TextView cseInfoNext = dialogView.findViewById(R.id.feedback_save);

        cseInfoCancel.setOnClickListener(view -> alertDialogFeedback.dismiss());

        // Empty fields are allowed: every value is saved as typed, including empty strings.
        cseInfoNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String place = placeEditText.getText().toString();
                String company = companyEditText.getText().toString();
                String customer = customerEditText.getText().toString();
                String date = dateTextView.getText().toString();
                String hour = hourTextView.getText().toString();
                String endHour = endHourTextView.getText().toString();
                placeEditTextInfoCard.setText(place);
                companyEditTextCard.setText(company);
                customerEditTextCard.setText(customer);
                cseDateLabelInfoCard.setText(date);
                cseHourLabelInfoCard.setText(hour);
                cseEndHourLabelInfoCard.setText(endHour);
                // The new info gets the current timestamp and the current user's id; the inspector
                // name is set only when the field is not null by Util.isStringNull.
                CSEInfo cseInfo = new CSEInfo(customer, date, place, company, hour, endHour, Util.getCurrentTimestamp(), mPresenter.getCurrentUser().getId() );

                if (!Util.isStringNull(creatorNameEditText.getText().toString())){
                    cseInfo.setInspectorName(creatorNameEditText.getText().toString());
                }
                // Reusing the existing info id ties the saved info to the record shown; with no
                // current info the id is left unset.
                if (mCurrentInfo != null) {
                    cseInfo.setInfoId(mCurrentInfo.getInfoId());
                }

                // The card is shown and the add button hidden before the presenter replies, so the
                // screen shows info right after save.
                addInfo.setVisibility(View.GONE);
                info_card.setVisibility(View.VISIBLE);

                CSE cse = mCSEAdapter.getItem(selectedCseIndex);
                mPresenter.saveCseInfo(cse, cseInfo);
                alertDialogFeedback.dismiss();
            }
        });

        alertDialogFeedback.show();

        // Screens of Costants.MIN_SCREEN_SIZE inches or less get the smart width and height
        // dimensions; larger screens use popup_width with popup_smart_height_2. The layout is set
        // after show, once the window exists.
        if (Util.getScreenInches(getActivity()) <= Costants.MIN_SCREEN_SIZE) {
            alertDialogFeedback.getWindow().setLayout(
                    (int) getActivity().getResources().getDimension(R.dimen.popup_smart_width),
                    (int) getActivity().getResources().getDimension(R.dimen.popup_smart_height));
        } else {
            alertDialogFeedback.getWindow().setLayout(
                    (int) getActivity().getResources().getDimension(R.dimen.popup_width),
                    (int) getActivity().getResources().getDimension(R.dimen.popup_smart_height_2));
        }

        alertDialogFeedback.setCanceledOnTouchOutside(false);
        alertDialogFeedback.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Adds or edits one item of a text-pair list: a null cseItem means a new item, and mode
     * selects the list. It builds its own full-screen builder and inflater, so the dialogBuilder
     * and inflater arguments do not shape this dialog.
     */
    private void setTwoTextSimplePopUp(TextAndText cseItem, AlertDialog.Builder dialogBuilder, LayoutInflater inflater,
                                       int mode, String header, String textLabel, String textSubLabel, int showImage) {
        dialogBuilderFullScreen = new AlertDialog.Builder(getActivity(), R.style.DialogTheme);
        LayoutInflater inflater1 = getActivity().getLayoutInflater();
        View dialogView = inflater1.inflate(R.layout.new_simple_text_popup, null);

        dialogBuilderFullScreen.setView(dialogView);
        AlertDialog alertDialogFeedback = dialogBuilderFullScreen.create();

        TextView headerLabel = dialogView.findViewById(R.id.newInspectorLabel);
        headerLabel.setText(header);

        TextInputLayout firstTextView = dialogView.findViewById(R.id.inspectorNameEditTextLayout);
        firstText = dialogView.findViewById(R.id.inspectorNameEditText);
        firstTextView.setHint(textLabel);
        firstText.setOnFocusChangeListener((v, hasFocus) -> Util.keyboardManager(firstText, hasFocus, getActivity()));

        ImageView microphoneFirst = dialogView.findViewById(R.id.microphone_name);
        ImageView microphoneSecond = dialogView.findViewById(R.id.microphone_role);
        microphoneFirst.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The three people lists route the first field's voice result through
                // MICROPHONE_NAME_FULL, which onActivityResult formats with Util.nameUpperLetter;
                // the other lists use MICROPHONE_NAME and Util.firstUpperLetter.
                if (mode == PRESENTS || mode == CUSTOMER_PRESENTS || mode == COMPANIES_DELEGATES) {
                    voiceRecognition(MICROPHONE_NAME_FULL);
                } else {
                    voiceRecognition(MICROPHONE_NAME);
                }
            }
        });
        microphoneSecond.setOnClickListener(view -> voiceRecognition(MICROPHONE_ROLE));

        TextInputLayout secondTextView = dialogView.findViewById(R.id.inspectorRoleEditTextLayout);
        secondText = dialogView.findViewById(R.id.inspectorRoleEditText);
        secondTextView.setHint(textSubLabel);
        secondText.setOnFocusChangeListener((v, hasFocus) -> Util.keyboardManager(secondText, hasFocus, getActivity()));

        // When editing, both fields start with the item's texts; for a new item they start empty
        // with only the hints.
        if (cseItem != null) {
            firstText.setText(cseItem.getFirstText());
            secondText.setText(cseItem.getSecondText());
        }

        // Going by the click handlers, the view with id new_inspector_cancel only dismisses, and
        // the view with id new_inspector_next saves.
        TextView newNext = dialogView.findViewById(R.id.new_inspector_cancel);
        TextView newCancel = dialogView.findViewById(R.id.new_inspector_next);
        newNext.setOnClickListener((view) -> alertDialogFeedback.dismiss());

        newCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String firstTextString = firstText.getText().toString();
                String secondTextString = secondText.getText().toString();

                CSE cse = mCSEAdapter.getItem(selectedCseIndex);

                // No emptiness check is made here; both strings, even empty ones, go to
                // saveTextAndText with the original item (null when new) and the mode.
                mPresenter.saveTextAndText(cse, cseItem, firstTextString, secondTextString, mode);

                alertDialogFeedback.dismiss();
            }
        });

        alertDialogFeedback.show();
        alertDialogFeedback.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // The first field gets focus after show, and SHOW_FORCED opens the keyboard right away so
        // typing can start without a tap.
        firstText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,0);
    }

    /**
     * Adds or edits a sign: a note plus an image drawn in SignActivity. Save builds a TextAndImage
     * and sends it with the selected report to saveSign. From the menu both label arguments are
     * empty strings, so the title and hint are blank when editing.
     */
    private void setTextAndImagePopUp(TextAndImage cseItem, AlertDialog.Builder dialogBuilder, LayoutInflater inflater,
                                      String textLabel, String textSubLabel) {
        // Clears any path left by an earlier popup so a save without a new drawing is not taken as
        // having one.
        pathImage = null;
        View dialogView = inflater.inflate(R.layout.text_and_image_popup, null);
        dialogBuilder.setView(dialogView);
        AlertDialog alertDialogFeedback = dialogBuilder.create();

        image = dialogView.findViewById(R.id.photo_view);

        // The firma_due drawable is the background of an empty image slot; the activity result
        // later clears it to transparent once a picture is set.
        image.setBackground(ResourcesCompat.getDrawable(getResources(),R.drawable.firma_due,null));
        noteEdit = dialogView.findViewById(R.id.feedbackNoteEditText);

        TextInputLayout noteEditText = dialogView.findViewById(R.id.feedbackNoteSubTextLayout);
        noteEditText.setHint(textSubLabel);

        // An edited item shows its local imageUrl when non-empty, else the cloud URL with a
        // ph_image placeholder while loading.
        if (cseItem != null) {
            noteEdit.setText(cseItem.getNote());
            image.setImageResource(android.R.color.transparent);
            if(cseItem.getImageUrl() != null && !cseItem.getImageUrl().equalsIgnoreCase("")){
                Glide.with(getContext())
                        .load(cseItem.getImageUrl())
                        .centerCrop()
                        .into(image);
            } else {
                Glide.with(getContext())
                        .load(cseItem.getImageCloudUrl())
                        .placeholder(R.drawable.ph_image)
                        .centerCrop()
                        .into(image);
            }
        }

        noteEdit.setOnFocusChangeListener((v, hasFocus) -> Util.keyboardManager(noteEdit, hasFocus, getActivity()));

        TextView textAndImageLabel = dialogView.findViewById(R.id.feedback_label);
        textAndImageLabel.setText(textLabel);

        ImageView microphone = dialogView.findViewById(R.id.microphone);
        microphone.setOnClickListener(view -> voiceRecognition(MICROPHONE_FEEDBACK));

        TextView sign_cancel = dialogView.findViewById(R.id.feedback_cancel);
        sign_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialogFeedback.dismiss();
                pathImage = null;
            }
        });

        TextView sign_save = dialogView.findViewById(R.id.feedback_save);
        sign_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saving with an empty note and no new picture only closes the popup; nothing is
                // sent to the presenter.
                if ((noteEdit.getText().toString()).equalsIgnoreCase("") && pathImage == null) {
                    alertDialogFeedback.dismiss();
                } else {

                    TextAndImage textAndImage;
                    // diffs is filled with the value of OpenAIClient.getPreviousNotes only when
                    // that differs from the typed note, otherwise it stays empty.
                    String sourceNotes = OpenAIClient.getPreviousNotes();
                    String newNotes = noteEdit.getText().toString();
                    String diffs = "";
                    if (!sourceNotes.equals(newNotes)) {
                        diffs = OpenAIClient.getPreviousNotes();
                    }

                    // An edit keeps the item's cloud URL and id so the presenter gets the same
                    // entry back. A new item has an empty cloud URL and no id. In both cases a
                    // null pathImage means no local image.
                    if (cseItem != null) {
                        if (pathImage!= null) {
                            textAndImage = new TextAndImage(noteEdit.getText().toString(), diffs, pathImage, cseItem.getImageCloudUrl(), Util.getCurrentTimestamp(), mPresenter.getCurrentUser().getId());
                        } else {
                            textAndImage = new TextAndImage(noteEdit.getText().toString(), diffs, null, cseItem.getImageCloudUrl(), Util.getCurrentTimestamp(), mPresenter.getCurrentUser().getId());
                        }
                        textAndImage.setId(cseItem.getId());
                    } else {
                        if (pathImage != null){
                            textAndImage = new TextAndImage(noteEdit.getText().toString(), diffs, pathImage, "", Util.getCurrentTimestamp(), mPresenter.getCurrentUser().getId());
                        } else {
                            textAndImage = new TextAndImage(noteEdit.getText().toString(), diffs, null, "", Util.getCurrentTimestamp(), mPresenter.getCurrentUser().getId());
                        }
                    }

                    CSE cse = mCSEAdapter.getItem(selectedCseIndex);
                    // Cleared before the presenter call so the next popup starts without this
                    // picture.
                    pathImage = null;

                    mPresenter.saveSign(cse, textAndImage);

                    alertDialogFeedback.dismiss();
                }
            }
        });
        image = dialogView.findViewById(R.id.photo_view);
        // The image opens SignActivity for a Costants.SIGN_ACTIVITY result; onActivityResult then
        // either loads the returned path into image or, with gallery photos pending, hands them to
        // the presenter.
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent takeNoteImage = new Intent(getActivity(), SignActivity.class);
                startActivityForResult(takeNoteImage, Costants.SIGN_ACTIVITY);
            }
        });

        alertDialogFeedback.show();
        alertDialogFeedback.setCanceledOnTouchOutside(false);
        alertDialogFeedback.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        // The popup is stretched to the display's full width and height after show.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();
        alertDialogFeedback.getWindow().setLayout(width, height);

    }

    /**
     * Adds or edits a found-that entry: an object line, a description and a camera photo. It
     * mirrors the sign popup but uses its own full-screen builder, CameraUtils for the picture and
     * saveFoundThat for the result.
     */
    private void setTwoTextAndImagePopUp(TwoTextAndImage cseItem, AlertDialog.Builder dialogBuilder, LayoutInflater inflater,
                                         String textSubLabel, String description) {
        dialogBuilderFullScreen = new AlertDialog.Builder(getActivity(), R.style.DialogTheme);
        LayoutInflater inflater1 = getActivity().getLayoutInflater();
        View dialogView = inflater1.inflate(R.layout.two_text_and_image_popup, null);
        dialogBuilderFullScreen.setView(dialogView);
        AlertDialog alertDialogFeedback = dialogBuilderFullScreen.create();

        image = dialogView.findViewById(R.id.photo_view);

        TextInputLayout objectTextInputLayout = dialogView.findViewById(R.id.feedbackNoteSubTextLayout);
        objectText = dialogView.findViewById(R.id.feedbackNoteEditText);
        objectTextInputLayout.setHint(textSubLabel);

        TextInputLayout descriptionTextInputLayout = dialogView.findViewById(R.id.descriptionTextLayout);
        descriptionText = dialogView.findViewById(R.id.descriptionEditText);
        descriptionTextInputLayout.setHint(description);

        // Only an edit relabels the header, with cse_mod_foundThat; a new entry keeps the layout's
        // own title.
        if (cseItem != null) {
            TextView textAndImageLabel = dialogView.findViewById(R.id.feedback_label);
            textAndImageLabel.setText(resources.getString(R.string.cse_mod_foundThat));
            objectText.setText(cseItem.getFirstText());
            descriptionText.setText(cseItem.getSecondText());
            image.setImageResource(android.R.color.transparent);
            if(cseItem.getImageUrl() != null && !cseItem.getImageUrl().equalsIgnoreCase("")){
                Glide.with(getContext())
                        .load(cseItem.getImageUrl())
                        .centerCrop()
                        .into(image);
            } else {
                Glide.with(getContext())
                        .load(cseItem.getImageCloudUrl())
                        .placeholder(R.drawable.ph_image)
                        .centerCrop()
                        .into(image);
            }
        }

        objectText.setOnFocusChangeListener((v, hasFocus) -> Util.keyboardManager(objectText, hasFocus, getActivity()));
        descriptionText.setOnFocusChangeListener((v, hasFocus) -> Util.keyboardManager(descriptionText, hasFocus, getActivity()));

        ImageView microphoneObject = dialogView.findViewById(R.id.microphone_object);
        ImageView microphoneDescription = dialogView.findViewById(R.id.microphone_description);
        microphoneObject.setOnClickListener(view -> voiceRecognition(MICROPHONE_OBJECT));
        microphoneDescription.setOnClickListener(view -> voiceRecognition(MICROPHONE_DESCRIPTION));

        TextView sign_cancel = dialogView.findViewById(R.id.feedback_cancel);
        sign_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialogFeedback.dismiss();
                pathImage = null;
            }
        });

        TextView sign_save = dialogView.findViewById(R.id.feedback_save);
        sign_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing without saving happens only when object, description and picture are all
                // empty; any one of them is enough to save.
                if ((objectText.getText().toString()).equalsIgnoreCase("") &&
                        (descriptionText.getText().toString()).equalsIgnoreCase("") && pathImage == null) {
                    alertDialogFeedback.dismiss();
                } else {

                    TwoTextAndImage textAndImage;
                    // The same previous-notes comparison as the sign popup, here against the
                    // description text.
                    String sourceNotes = OpenAIClient.getPreviousNotes();
                    String newNotes = descriptionText.getText().toString();
                    String diffs = "";
                    if (!sourceNotes.equals(newNotes)) {
                        diffs = OpenAIClient.getPreviousNotes();
                    }
                    // Edits keep the cloud URL and id of the original entry; new entries start
                    // with an empty cloud URL and no id.
                    if (cseItem != null) {
                        if (pathImage!= null) {
                            textAndImage = new TwoTextAndImage(objectText.getText().toString(), descriptionText.getText().toString(), diffs,
                                    pathImage, cseItem.getImageCloudUrl(), Util.getCurrentTimestamp(), mPresenter.getCurrentUser().getId());
                        } else {
                            textAndImage = new TwoTextAndImage(objectText.getText().toString(), descriptionText.getText().toString(), diffs,
                                    null, cseItem.getImageCloudUrl(), Util.getCurrentTimestamp(), mPresenter.getCurrentUser().getId());
                        }
                        textAndImage.setId(cseItem.getId());
                    } else {
                        if (pathImage != null){
                            textAndImage = new TwoTextAndImage(objectText.getText().toString(), descriptionText.getText().toString(), diffs,
                                    pathImage, "", Util.getCurrentTimestamp(), mPresenter.getCurrentUser().getId());
                        } else {
                            textAndImage = new TwoTextAndImage(objectText.getText().toString(), descriptionText.getText().toString(), diffs,
                                    null, "", Util.getCurrentTimestamp(), mPresenter.getCurrentUser().getId());
                        }
                    }

                    CSE cse = mCSEAdapter.getItem(selectedCseIndex);
                    pathImage = null;

                    mPresenter.saveFoundThat(cse, textAndImage);

                    alertDialogFeedback.dismiss();
                }
            }
        });
        image = dialogView.findViewById(R.id.photo_view);

        // The camera is opened with this fragment, so its result returns to this fragment's
        // onActivityResult.
        image.setOnClickListener(v -> {
            CameraUtils.openCameraView(getActivity(), CSEViewTablet.this);
        });

        alertDialogFeedback.show();
        alertDialogFeedback.setCanceledOnTouchOutside(false);
        alertDialogFeedback.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();

        // Focuses the object field and forces the keyboard open, as in the text-pair popup.
        objectText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,0);
    }

    /**
     * Menu for one report row. It reuses report_menu_popup with the share slot relabeled as
     * duplicate, and each action closes the menu after calling the presenter.
     */
    private void setCSEMenuPopUp(AlertDialog.Builder dialogBuilder, LayoutInflater inflater, CSE cse) {
        final View dialogView = inflater.inflate(R.layout.report_menu_popup, null);
        dialogBuilder.setView(dialogView);
        final AlertDialog alertDialogFeedback = dialogBuilder.create();

        TextView label = dialogView.findViewById(R.id.modMenuLabel);
        label.setText(cse.getName());

        TextView modifyButton = dialogView.findViewById(R.id.modifyButton);
        modifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the rename popup seeded with the report's name before this menu closes.
                setCSEPopUp(dialogBuilder, inflater, cse);
                alertDialogFeedback.dismiss();
            }
        });

        TextView deleteButton = dialogView.findViewById(R.id.modMenuDelete);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Deleting the selected last row moves the selection to the first row and shows it.
                if (selectedCseIndex > 0 && selectedCseIndex == mCSEAdapter.getCount() - 1
                        && mCSEAdapter.getItem(selectedCseIndex).getIdCSE().equals(cse.getIdCSE())) {
                    // For example, with four reports and row 3 selected, deleting that row resets
                    // the index to 0 and loads row 0's detail before deleteCSE runs.
                    selectedCseIndex = 0;
                    mPresenter.retrieveCSEDetail(mCSEAdapter.getItem(0));
                }
                mPresenter.deleteCSE(cse);
                alertDialogFeedback.dismiss();
            }
        });

        // The share slot is made visible and relabeled report_duplicate, and a tap passes the
        // report to duplicate.
        TextView shareButton = dialogView.findViewById(R.id.modShare);
        shareButton.setVisibility(View.VISIBLE);
        shareButton.setText(getString(R.string.report_duplicate));
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPresenter.duplicate(cse);
                alertDialogFeedback.dismiss();
            }
        });

        TextView cancel = dialogView.findViewById(R.id.modMenuCancel);
        cancel.setOnClickListener((view) -> {
            alertDialogFeedback.dismiss();
        });

        alertDialogFeedback.show();
        alertDialogFeedback.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
    }

    /**
     * Rename popup; unlike setCsePopUp, it prefills the name of the given report rather than
     * today's date, and the same non-empty rule blocks saving.
     */
    private void setCSEPopUp(AlertDialog.Builder dialogBuilder, LayoutInflater inflater, final CSE cse) {
        final View dialogView = inflater.inflate(R.layout.new_cse_popup, null);
        dialogBuilder.setView(dialogView);
        final AlertDialog alertDialogFeedback = dialogBuilder.create();
        final EditText nameEditText = dialogView.findViewById(R.id.diaryNameEditText);
        if (cse != null) {
            nameEditText.setText(cse.getName());
        }
        nameEditText.setOnFocusChangeListener((v, hasFocus) -> Util.keyboardManager(nameEditText, hasFocus, getActivity()));

        TextView newCseCancel = dialogView.findViewById(R.id.new_diary_cancel);
        TextView newCseNext = dialogView.findViewById(R.id.new_diary_next);

        newCseCancel.setOnClickListener((view) -> {
            alertDialogFeedback.dismiss();
        });

        newCseNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String name = nameEditText.getText().toString();
                if (!name.isEmpty()) {
                    mPresenter.newCSE(name, cse);
                    alertDialogFeedback.dismiss();
                } else {
                    nameEditText.setError(getResources().getString(R.string.folder_error));
                }
            }
        });

        alertDialogFeedback.show();
        alertDialogFeedback.setCanceledOnTouchOutside(false);
        alertDialogFeedback.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Swaps in the new report list and toggles the empty state. When the list is non-empty and the
     * selection is still row 0, row 0 is checked so the highlight matches the index every save
     * uses.
     */
    @Override
    public void showCses(ArrayList<CSE> cses) {
        if (!cses.isEmpty()) {
            scrollView.setVisibility(View.VISIBLE);
            rightView.setVisibility(View.VISIBLE);
            hideEmptyState();
        } else {
            showEmptyState();
        }
        mCses = cses;
        mCSEAdapter.notifyDataSetInvalidated();
        mCSEAdapter.replaceData(cses);

        if (!cses.isEmpty() && selectedCseIndex == 0) {
            reportListView.setItemChecked(0, true);
        }
    }

    /**
     * Not cancelable, so a running PDF job cannot be dismissed by back or outside taps.
     */
    @Override
    public void showDialog() {
        dialog = new ProgressDialog(getActivity(), R.style.MyAlertDialogStyle);
        dialog.setCancelable(false);
        dialog.setMessage(getResources().getString(R.string.dialog_pdf));
        dialog.show();
    }

    /**
     * Needs a prior showDialog, since dialog is read without a null check.
     */
    @Override
    public void hideDialog() {
        if (dialog.isShowing())
            dialog.dismiss();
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
    public int getSelectedCseIndex() {
        return selectedCseIndex;
    }

    /**
     * Hides the loader in every case, but touches the empty state only for zero items; otherwise
     * visibility is left to showCses.
     */
    @Override
    public void handleEmptyStateAndLoaderOnFirstDownloadData(int size) {
        hideLoader();
        if (size == 0) {
            showEmptyState();
        }
    }

    /**
     * The empty state fully removes the form panes with GONE.
     */
    public void showEmptyState() {
        rightView.setVisibility(View.GONE);
        scrollView.setVisibility(View.GONE);
        emptyStateImage.setVisibility(View.VISIBLE);
        emptyStateDescription.setVisibility(View.VISIBLE);
        emptyStateTitle.setVisibility(View.VISIBLE);
    }

    /**
     * The empty-state views are INVISIBLE, not GONE, so they still take their layout space while
     * the forms show.
     */
    private void hideEmptyState() {
        rightView.setVisibility(View.VISIBLE);
        scrollView.setVisibility(View.VISIBLE);
        emptyStateImage.setVisibility(View.INVISIBLE);
        emptyStateDescription.setVisibility(View.INVISIBLE);
        emptyStateTitle.setVisibility(View.INVISIBLE);
    }

    /**
     * The OK listener is empty; the dialog only shows the title and message.
     */
    @Override
    public void showMessage(String title, String message) {
        new LovelyStandardDialog(getContext(), LovelyStandardDialog.ButtonLayout.VERTICAL)
                .setTopColorRes(R.color.myOBRONIX_primary)
                .setButtonsColorRes(R.color.myOBRONIX_secondary)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, v -> {
                })
                .show();
    }

    @Override
    public void showLoaderPercentage() {
        Util.showLoaderPercentage(getActivity());
    }

    @Override
    public void hideLoaderPercentage(int delay) {
        Util.hideLoaderPercentage(getActivity(), delay);
    }

    /**
     * The document argument is not read. The call marks the bottom document notification on
     * MainActivity, then shows the go-to-documents popup. Any exception, such as a host that is
     * not MainActivity, is logged and the popup is skipped.
     */
    @Override
    public void showDocumentsPopUp(Document document) {
        try{
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mContext);
        LayoutInflater inflater = getLayoutInflater();
        ((MainActivity) getActivity()).setBottomDocNotification();
        showDocumentsPopUp(dialogBuilder, inflater);}
        catch (Exception e){
            Log.i("aaaa", String.valueOf(e));
        }
    }

    /**
     * Offers a jump to the documents section of MainActivity or a close, both of which dismiss the
     * popup.
     */
    private void showDocumentsPopUp(AlertDialog.Builder dialogBuilder, LayoutInflater inflater) {
        View dialogView = inflater.inflate(R.layout.new_pdf_popup, null);
        dialogBuilder.setView(dialogView);
        AlertDialog alertDialog = dialogBuilder.create();

        TextView goToDocumentsButton = dialogView.findViewById(R.id.pdf2doc_button);
        goToDocumentsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) getActivity()).go2Documents();
                alertDialog.dismiss();
            }
        });

        TextView closeButton = dialogView.findViewById(R.id.pdf_close);
        closeButton.setOnClickListener(view -> alertDialog.dismiss());

        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.show();
    }

    /**
     * A null info shows the add button, hides the card and clears its labels.
     */
    @Override
    public void refreshInfo(CSEInfo cseInfo) {
        if (cseInfo != null) {
            // Kept for the inspector name and info id that setInfoPopUp reuses, and for the
            // inspector name in the PDF snapshot.
            mCurrentInfo = cseInfo;
            info_card.setVisibility(View.VISIBLE);
            addInfo.setVisibility(View.GONE);
            placeEditTextInfoCard.setText(cseInfo.getPlace());
            companyEditTextCard.setText(cseInfo.getCompany());
            customerEditTextCard.setText(cseInfo.getCustomer());
            cseDateLabelInfoCard.setText(cseInfo.getDate());
            cseHourLabelInfoCard.setText(cseInfo.getHour());
            cseEndHourLabelInfoCard.setText(cseInfo.getEndHour());
        } else {
            mCurrentInfo = null;
            info_card.setVisibility(View.INVISIBLE);
            addInfo.setVisibility(View.VISIBLE);
            clearInfoCard();
        }
    }

    /**
     * Empties the info card's labels, which the info popup seeds its fields from and the PDF reads.
     */
    private void clearInfoCard() {
        placeEditTextInfoCard.setText("");
        companyEditTextCard.setText("");
        customerEditTextCard.setText("");
        cseDateLabelInfoCard.setText("");
        cseHourLabelInfoCard.setText("");
        cseEndHourLabelInfoCard.setText("");
    }

    /**
     * Each refresh follows one pattern: reset the field, invalidate, then replaceData with the
     * presenter's list. The same shape repeats for the other seven lists below.
     */
    @Override
    public void refreshPresents(ArrayList<TextAndText> labelNotes) {
        mPresents = new ArrayList<>();
        mPresentsAdapter.notifyDataSetInvalidated();
        mPresentsAdapter.replaceData(labelNotes);
    }

    @Override
    public void refreshCustomerPresents(ArrayList<TextAndText> labelNotes) {
        mCustomerPresents = new ArrayList<>();
        mCustomerPresentsAdapter.notifyDataSetInvalidated();
        mCustomerPresentsAdapter.replaceData(labelNotes);
    }

    @Override
    public void refreshDelegates(ArrayList<TextAndText> labelNotes) {
        mDelegates = new ArrayList<>();
        mDelegatesAdapter.notifyDataSetInvalidated();
        mDelegatesAdapter.replaceData(labelNotes);
    }

    @Override
    public void refreshProductions(ArrayList<TextAndText> labelNotes) {
        mProductions = new ArrayList<>();
        mProductionsAdapter.notifyDataSetInvalidated();
        mProductionsAdapter.replaceData(labelNotes);
    }

    @Override
    public void refreshObservations(ArrayList<TextAndText> labelNotes) {
        mObservations = new ArrayList<>();
        mObservationsAdapter.notifyDataSetInvalidated();
        mObservationsAdapter.replaceData(labelNotes);
    }

    @Override
    public void refreshFoundThat(ArrayList<TwoTextAndImage> labelNotes) {
        mFoundThat = new ArrayList<>();
        mFoundThatAdapter.notifyDataSetInvalidated();
        mFoundThatAdapter.replaceData(labelNotes);
    }

    @Override
    public void refreshSigns(ArrayList<TextAndImage> labelNotes) {
        mSigns = new ArrayList<>();
        mSignAdapter.notifyDataSetInvalidated();
        mSignAdapter.replaceData(labelNotes);
    }

    @Override
    public void refreshPdfAttached(ArrayList<Document> labelNotes) {
        mPdfAttached = new ArrayList<>();
        mPdfAttachedAdapter.notifyDataSetInvalidated();
        mPdfAttachedAdapter.replaceData(labelNotes);
    }

    @Override
    public void onFirstCSEAdded(CSE firstCSE) {

    }

    /**
     * Second half of the generate-PDF flow: once the letterhead arrives, the selected report and a
     * detail snapshot built from the card and adapters go to createPdf, so the PDF shows what is
     * on screen at that moment.
     */
    @Override
    public void onLetterHeadRetrieved(LetterheadInfo letterheadInfo) {
        CSE cse = mCSEAdapter.getItem(selectedCseIndex);
        mPresenter.createPdf(letterheadInfo, getActivity(), cse, getCurrentCSEDetailFromView());
    }

    /**
     * Resets all eight item lists to empty so nothing from the previous report shows while the new
     * detail loads. Each adapter gets its empty list through replaceData and is then told the data
     * changed.
     */
    private void clearView() {
        mPresents = new ArrayList<>();
        mCustomerPresents = new ArrayList<>();
        mDelegates = new ArrayList<>();
        mProductions = new ArrayList<>();
        mFoundThat = new ArrayList<>();
        mObservations = new ArrayList<>();
        mSigns= new ArrayList<>();
        mPdfAttached= new ArrayList<>();
        mPresentsAdapter.replaceData(mPresents);
        mCustomerPresentsAdapter.replaceData(mCustomerPresents);
        mDelegatesAdapter.replaceData(mDelegates);
        mProductionsAdapter.replaceData(mProductions);
        mFoundThatAdapter.replaceData(mFoundThat);
        mObservationsAdapter.replaceData(mObservations);
        mSignAdapter.replaceData(mSigns);
        mPdfAttachedAdapter.replaceData(mPdfAttached);
        mPresentsAdapter.notifyDataSetChanged();
        mCustomerPresentsAdapter.notifyDataSetChanged();
        mDelegatesAdapter.notifyDataSetChanged();
        mProductionsAdapter.notifyDataSetChanged();
        mFoundThatAdapter.notifyDataSetChanged();
        mObservationsAdapter.notifyDataSetChanged();
        mSignAdapter.notifyDataSetChanged();
        mPdfAttachedAdapter.notifyDataSetChanged();
    }

    /**
     * Starts free-form speech recognition, with the requestCode telling onActivityResult which
     * field receives the text.
     */
    private void voiceRecognition(int requestCode) {
        try {
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getResources().getString(R.string.voice_recognition_text));
            startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException a) {
            // With no recognizer activity installed, an ACTION_VIEW intent opens a web page
            // instead, and nothing is written to any field.
            Intent i = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://market.android.com/details?id=com.google.android.tts"));
            startActivity(i);
        }
    }

    /**
     * Routes each result by request code; only RESULT_OK is handled. The voice branches write into
     * the field variables bound by the popup opened last, so a result arriving after that popup
     * was replaced goes to the newer one.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if ((requestCode == MICROPHONE_NAME) && (resultCode == Activity.RESULT_OK)) {
            Util.firstUpperLetter(firstText, data);
        } else if ((requestCode == MICROPHONE_NAME_FULL) && (resultCode == Activity.RESULT_OK)) {
            Util.nameUpperLetter(firstText, data);
        } else if ((requestCode == MICROPHONE_ROLE) && (resultCode == Activity.RESULT_OK)) {
            Util.firstUpperLetter(secondText, data);
        } else if ((requestCode == Costants.ADD_BURST_PHOTO_CODE) && (resultCode == Activity.RESULT_OK)) {
            mPresenter.uploadCameraBurstPhotos(mCSEAdapter.getItem(selectedCseIndex));
        } else if ((requestCode == MICROPHONE_FEEDBACK) && (resultCode == Activity.RESULT_OK) && (noteEdit != null)) {
            Util.nameUpperLetter(noteEdit, data);
        } else if ((requestCode == MICROPHONE_PLACE) && (resultCode == Activity.RESULT_OK)) {
            Util.firstUpperLetter(placeEditText, data);
        } else if ((requestCode == MICROPHONE_COMPANY) && (resultCode == Activity.RESULT_OK)) {
            Util.firstUpperLetter(companyEditText, data);
        } else if ((requestCode == MICROPHONE_CUSTOMER) && (resultCode == Activity.RESULT_OK)) {
            Util.firstUpperLetter(customerEditText, data);
        } else if ((requestCode == MICROPHONE_OBJECT) && (resultCode == Activity.RESULT_OK)) {
            Util.firstUpperLetter(objectText, data);
        } else if ((requestCode == MICROPHONE_DESCRIPTION) && (resultCode == Activity.RESULT_OK)) {
            Util.firstUpperLetter(descriptionText, data);
        } else if (((requestCode == Costants.ADD_REPORT_PHOTO_CODE) || (requestCode == Costants.SIGN_ACTIVITY)) && (resultCode == Activity.RESULT_OK)) {
            if (!( DataRepository.getInstance().getPhotosReport().isEmpty())) {
                alertDialogFeedback.dismiss();
                int source = data.getIntExtra("source", -1);
                mPresenter.addGalleryPhotoFromFeedbackPopup(mCSEAdapter.getItem(selectedCseIndex), source);
            } else {
                pathImage = data.getStringExtra("result");
                image.setBackgroundResource(android.R.color.transparent);
                Glide.with(getContext())
                        .load(pathImage)
                        .centerCrop()
                        .into(image);
            }
        } else if ((requestCode == Costants.PDF_ATTACHED_MULTIPLE_SELECTION) && (resultCode == Activity.RESULT_OK) && (data != null)) {
            numPdf = 0;
            pdfCount = 0;
            if (data.getClipData()!= null){
                numPdf = data.getClipData().getItemCount();
                pdfCount=0;
                Util.showLoaderPercentage(getActivity());
                for (int i = 0; i < data.getClipData().getItemCount(); i++) {
                    Uri uri = data.getClipData().getItemAt(i).getUri();
                    mPresenter.uploadPdfAttached(getActivity(), uri, mCSEAdapter.getItem(selectedCseIndex).getIdCSE());
                }
            } else {
                final Uri uri = data.getData();
                numPdf=1;
                pdfCount=0;
                Util.showLoaderPercentage(getActivity());
                mPresenter.uploadPdfAttached(getActivity(), uri, mCSEAdapter.getItem(selectedCseIndex).getIdCSE());
            }
        }
    }

    /**
     * Moves the percentage loader one step per call. With numPdf 3, the calls give 33, 66 and 100,
     * since (1/3)*100 is cast down to 33. When pdfCount reaches numPdf, the loader is hidden with
     * a 200 delay.
     */
    @Override
    public void checkPdfCount() {
        pdfCount++;
        Util.setPercentageLoader((int) (((float) pdfCount / numPdf) * 100));
        if (pdfCount==numPdf) {
            Util.hideLoaderPercentage(getActivity(), 200);
        }
    }

    /**
     * Previews an attached PDF and offers delete. The progress bar shows until the file is fetched
     * and fully loaded into the PDFView, then it is hidden.
     */
    private void pdfAttachedPopUp(AlertDialog.Builder builder, LayoutInflater inflater, Document pdfAttached){
        View view = inflater.inflate(R.layout.pdf_attached_popup, null);
        builder.setView(view);
        AlertDialog alertDialog = builder.create();

        TextView label = view.findViewById(R.id.modMenuLabel);
        label.setText(pdfAttached.getName());

        PDFView pdfView = view.findViewById(R.id.pdfView);
        ProgressBar progressBar = view.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setProgress(0);

        PdfViewerUtil pdfViewerUtil = new PdfViewerUtil();
        // The file is fetched through PdfViewerUtil; only in its callback is the local file handed
        // to PDFView, with vertical swipe, width fit and double-tap zoom.
        pdfViewerUtil.getPdfFile(getActivity(), pdfAttached, new OnPdfDownloadedListener() {
            @Override
            public void onPdfDownloaded(File pdfFile) {
                Uri selectedFileUri = Uri.fromFile(pdfFile);
                pdfView.fromUri(selectedFileUri)
                        .onLoad(new OnLoadCompleteListener() {
                            @Override
                            public void loadComplete(int nbPages) {
                                progressBar.setVisibility(View.GONE);
                                progressBar.setProgress(100);
                            }
                        })
                        .enableSwipe(true) // allows to scroll the PDF
                        .swipeHorizontal(false) // vertical scroll
                        .pageFitPolicy(FitPolicy.WIDTH) // fit pdf to screen width
                        .enableDoubletap(true) // enable doubletap for zooming
                        .load();
            }
        });

        // Deletes by the selected report's id and the document's content id, then closes the
        // preview.
        TextView deleteButton = view.findViewById(R.id.modMenuDelete);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPresenter.deletePdfAttached(mCSEAdapter.getItem(selectedCseIndex).getIdCSE(), pdfAttached.getIdContent());
                alertDialog.dismiss();
            }
        });

        TextView modMenuCancel = view.findViewById(R.id.modMenuCancel);
        modMenuCancel.setOnClickListener((view_in) -> {
            alertDialog.dismiss();
        });

        alertDialog.show();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
    }

    /**
     * Edit and delete menu for a sign, with the note as its title and the share slot hidden. Edit
     * opens the sign popup with empty labels, seeded from the item.
     */
    private void setTextAndImageMenuPopUp(AlertDialog.Builder dialogBuilder, LayoutInflater inflater, TextAndImage cseItem) {
        final View dialogView = inflater.inflate(R.layout.report_menu_popup, null);
        dialogBuilder.setView(dialogView);
        alertDialogFeedback = dialogBuilder.create();

        TextView label = dialogView.findViewById(R.id.modMenuLabel);
        label.setText(cseItem.getNote());

        TextView modifyButton = dialogView.findViewById(R.id.modifyButton);
        modifyButton.setText(getResources().getString(R.string.report_mod));
        modifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setTextAndImagePopUp(cseItem, dialogBuilder, inflater, "", "");
                alertDialogFeedback.dismiss();
            }
        });

        TextView deleteButton = dialogView.findViewById(R.id.modMenuDelete);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPresenter.deleteSign(mCSEAdapter.getItem(selectedCseIndex), cseItem);
                alertDialogFeedback.dismiss();
            }
        });

        TextView shareButton = dialogView.findViewById(R.id.modShare);
        shareButton.setVisibility(View.GONE);

        TextView modMenuCancel = dialogView.findViewById(R.id.modMenuCancel);
        modMenuCancel.setOnClickListener((view) -> {
            alertDialogFeedback.dismiss();
        });

        alertDialogFeedback.show();
        alertDialogFeedback.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
    }

    /**
     * Same menu for a found-that entry, titled with its first text; edit reopens the found-that
     * popup with this entry.
     */
    private void setTwoTextAndImageMenuPopUp(AlertDialog.Builder dialogBuilder, LayoutInflater inflater, TwoTextAndImage cseItem) {
        final View dialogView = inflater.inflate(R.layout.report_menu_popup, null);
        dialogBuilder.setView(dialogView);
        alertDialogFeedback = dialogBuilder.create();

        TextView label = dialogView.findViewById(R.id.modMenuLabel);
        label.setText(cseItem.getFirstText());

        TextView modifyButton = dialogView.findViewById(R.id.modifyButton);
        modifyButton.setText(getResources().getString(R.string.report_mod));
        modifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setTwoTextAndImagePopUp(cseItem, dialogBuilder, inflater, "", "");
                alertDialogFeedback.dismiss();
            }
        });

        TextView shareButton = dialogView.findViewById(R.id.modShare);
        shareButton.setVisibility(View.GONE);

        TextView deleteButton = dialogView.findViewById(R.id.modMenuDelete);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPresenter.deleteFoundThat(mCSEAdapter.getItem(selectedCseIndex), cseItem);
                alertDialogFeedback.dismiss();
            }
        });

        TextView modMenuCancel = dialogView.findViewById(R.id.modMenuCancel);
        modMenuCancel.setOnClickListener((view) -> {
            alertDialogFeedback.dismiss();
        });

        alertDialogFeedback.show();
        alertDialogFeedback.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
    }

    /**
     * Menu for a text-pair item; mode decides which of the five lists it belongs to and is passed
     * on to both edit and delete.
     */
    private void setTextAndTextMenuPopUp(AlertDialog.Builder dialogBuilder, LayoutInflater inflater, TextAndText cseItem, int mode) {
        final View dialogView = inflater.inflate(R.layout.report_menu_popup, null);
        dialogBuilder.setView(dialogView);
        alertDialogFeedback = dialogBuilder.create();

        TextView shareButton = dialogView.findViewById(R.id.modShare);
        shareButton.setVisibility(View.GONE);

        TextView label = dialogView.findViewById(R.id.modMenuLabel);
        label.setText(cseItem.getFirstText());

        TextView modifyButton = dialogView.findViewById(R.id.modifyButton);
        modifyButton.setText(getResources().getString(R.string.report_mod));
        modifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each mode reopens the two-field popup with its own header and field labels;
                // delegates use the delegate and company labels. A mode outside the five cases
                // opens nothing, but the menu is still dismissed.
                switch (mode){
                    case PRESENTS:
                        setTwoTextSimplePopUp(cseItem, dialogBuilder, inflater, PRESENTS, resources.getString(R.string.cse_mod_present),
                                resources.getString(R.string.cse_name), resources.getString(R.string.cse_role), 0);
                        break;
                    case CUSTOMER_PRESENTS:
                        setTwoTextSimplePopUp(cseItem, dialogBuilder, inflater, CUSTOMER_PRESENTS, resources.getString(R.string.cse_mod_customer_present),
                                resources.getString(R.string.cse_name), resources.getString(R.string.cse_role), 0);
                        break;
                    case COMPANIES_DELEGATES:
                        setTwoTextSimplePopUp(cseItem, dialogBuilder, inflater, COMPANIES_DELEGATES, resources.getString(R.string.cse_mod_delegate),
                                resources.getString(R.string.cse_delegate), resources.getString(R.string.cse_company), 0);
                        break;
                    case PRODUCTION:
                        setTwoTextSimplePopUp(cseItem, dialogBuilder, inflater, PRODUCTION, resources.getString(R.string.cse_mod_production),
                                resources.getString(R.string.cse_production), resources.getString(R.string.cse_description), 0);
                        break;
                    case OBSERVATIONS:
                        setTwoTextSimplePopUp(cseItem, dialogBuilder, inflater, OBSERVATIONS, resources.getString(R.string.cse_mod_observation),
                                resources.getString(R.string.cse_num), resources.getString(R.string.cse_description), 0);
                        break;
                }
                alertDialogFeedback.dismiss();
            }
        });

        TextView deleteButton = dialogView.findViewById(R.id.modMenuDelete);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPresenter.deleteTextAndText(mCSEAdapter.getItem(selectedCseIndex), cseItem, mode);
                alertDialogFeedback.dismiss();
            }
        });


        TextView modMenuCancel = dialogView.findViewById(R.id.modMenuCancel);
        modMenuCancel.setOnClickListener((view) -> {
            alertDialogFeedback.dismiss();
        });

        alertDialogFeedback.show();
        alertDialogFeedback.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
    }

    /**
     * Snapshot for createPdf. Place, date, customer, company and hours come from the info card
     * labels, and items from each adapter's getList. The inspector name is added only when
     * mCurrentInfo holds one, so unsaved popup edits never reach it.
     */
    private CSEDetail getCurrentCSEDetailFromView() {
        CSEDetail cseDetail = new CSEDetail();
        cseDetail.setPlace(placeEditTextInfoCard.getText().toString());
        cseDetail.setDate(cseDateLabelInfoCard.getText().toString());
        cseDetail.setCustomer(customerEditTextCard.getText().toString());
        cseDetail.setCompany(companyEditTextCard.getText().toString());
        cseDetail.setHour(cseHourLabelInfoCard.getText().toString());
        cseDetail.setEndHour(cseEndHourLabelInfoCard.getText().toString());
        cseDetail.setPresents(mPresentsAdapter.getList());
        cseDetail.setCustomerPresents(mCustomerPresentsAdapter.getList());
        cseDetail.setDelegates(mDelegatesAdapter.getList());
        cseDetail.setProductions(mProductionsAdapter.getList());
        cseDetail.setObservations(mObservationsAdapter.getList());
        cseDetail.setFoundThat(mFoundThatAdapter.getList());
        cseDetail.setSigns(mSignAdapter.getList());
        cseDetail.setPdfAttached(mPdfAttachedAdapter.getList());

        if (mCurrentInfo != null && !Util.isStringNull(mCurrentInfo.getInspectorName())) {
            cseDetail.setInspectorName(mCurrentInfo.getInspectorName());
        }

        return cseDetail;
    }


    /**
     * Reuses report_menu_popup as an attachment menu. The modify slot becomes a new typed
     * found-that entry, the delete slot opens the burst camera, and the share slot uploads gallery
     * images.
     */
    public void setAttachmentsPopUp(AlertDialog.Builder dialogBuilder, LayoutInflater inflater) {
        final View dialogView = inflater.inflate(R.layout.report_menu_popup, null);
        dialogBuilder.setView(dialogView);
        alertDialogFeedback = dialogBuilder.create();

        TextView menuLabel = dialogView.findViewById(R.id.modMenuLabel);
        menuLabel.setText(resources.getString(R.string.inspection_add_attachment));

        TextView modifyButton = dialogView.findViewById(R.id.modifyButton);
        modifyButton.setText(resources.getString(R.string.accounting_add_other_notes));
        modifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setTwoTextAndImagePopUp(null, dialogBuilder, inflater, resources.getString(R.string.cse_object), resources.getString(R.string.cse_description));
                alertDialogFeedback.dismiss();
            }
        });

        // The burst camera is opened with this fragment; onActivityResult uploads burst photos
        // when a Costants.ADD_BURST_PHOTO_CODE result arrives.
        TextView takeMultiplesPicsButton = dialogView.findViewById(R.id.modMenuDelete);
        takeMultiplesPicsButton.setText(resources.getString(R.string.takeMutiplePics));
        Fragment fragment = this;

        takeMultiplesPicsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CameraBurstUtils.openCameraView(getActivity(), fragment, true, false);
                alertDialogFeedback.dismiss();
            }
        });

        TextView uploadPhotosFromGallery = dialogView.findViewById(R.id.modShare);
        uploadPhotosFromGallery.setVisibility(View.VISIBLE);
        uploadPhotosFromGallery.setText(resources.getString(R.string.uploadPicsFromGallery));
        // Images are picked only inside the storage permission's granted callback, and the menu is
        // dismissed there too. The chosen URIs go to saveMultipleImages with the report at
        // selectedCseIndex when the picker returns.
        uploadPhotosFromGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Activity activity = getActivity();
                StoragePermissionManager.validatePermission(activity, new StoragePermissionManager.OnPermissionGrantedListener() {
                    @Override
                    public void onPermissionGranted() {
                        TedImagePicker.with(activity)
                                .title(resources.getString(R.string.multipleImagesTitle))
                                .buttonText(resources.getString(R.string.multipleImagesDoneButton))
                                .mediaType(MediaType.IMAGE)
                                .startMultiImage(uris -> {
                                    mPresenter.saveMultipleImages(mCSEAdapter.getItem(selectedCseIndex), uris, activity);
                                });
                        alertDialogFeedback.dismiss();
                    }
                });
            }
        });

        TextView modMenuCancel = dialogView.findViewById(R.id.modMenuCancel);
        modMenuCancel.setBackgroundResource(R.drawable.button_gray);
        modMenuCancel.setText(resources.getString(R.string.cancel));
        modMenuCancel.setOnClickListener((view) -> {
            alertDialogFeedback.dismiss();
        });
        alertDialogFeedback.show();
        alertDialogFeedback.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

    }


    /**
     * Builds the gallery popup with all photos and the stored cseView; that popup is later closed
     * by onGalleryClosed.
     */
    @Override
    public void onItemGalleryRetrieved(ArrayList<ItemGallery> allPhotos) {
        popupGalleryListPhoto = new PopupGalleryListPhoto(getActivity(), allPhotos, this.cseView, cseView);
    }


    /**
     * Needs onItemGalleryRetrieved to have run, since the popup is closed without a null check.
     * The ticked photos are sent to the selected report, then the list is cleared so the next
     * gallery session starts empty.
     */
    public void onGalleryClosed() {
        popupGalleryListPhoto.close();
        mPresenter.addGalleryPhotoToReport(mCSEAdapter.getItem(selectedCseIndex), photoGalleries);
        photoGalleries.clear();
    }


    /**
     * Selection changes adjust photoGalleries; a deselect removes the first element equal to the
     * given photo.
     */
    public void onItemSelected(PhotoGallery photoGallery) {
        photoGalleries.add(photoGallery);
    }


    public void onItemDeselected(PhotoGallery photoGallery) {
        photoGalleries.remove(photoGallery);
    }


    /**
     * Sets the view passed to the gallery popup; call it before onItemGalleryRetrieved.
     */
    public void setCSEView(CSEView cseView) {
        this.cseView = cseView;
    }
}

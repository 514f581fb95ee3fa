/*
 * Runs the form screen for one CSE report. It shows an info card and eight sections: presents,
 * customer presents, delegates, productions, observations, found-that items, signatures and PDF
 * attachments. It opens the popups that edit them and passes each edit to a CSEContract.Presenter.
 * Popups write through presenter calls such as saveTextAndText, saveFoundThat, saveSign or
 * saveCseInfo, and the refresh* and on*Retrieved methods push rows back into the adapters. The
 * popups share fragment state (pathImage, image, addText and the static EditText fields), so
 * onActivityResult can route speech text and picked images into the dialog opened last. PDF export
 * reads the card and adapter rows through getCurrentCSEDetailFromView.
 */
package obronix.me.beta.reports.CSEReport;

import obronix.me.beta.R;
import obronix.me.beta.camera.CameraUtils;
import obronix.me.beta.cameraBurst.CameraBurstUtils;
import obronix.me.beta.data.source.DataRepository;
import obronix.me.beta.data.source.Injection;
import obronix.me.beta.data.source.model.LetterheadInfo;
import obronix.me.beta.documents.showDocuments.model.Document;
import obronix.me.beta.gallery.adapter.sign.SignActivity;
import obronix.me.beta.gallery.model.ItemGallery;
import obronix.me.beta.gallery.model.PhotoGallery;
import obronix.me.beta.gallery.popup.PopupGalleryListPhoto;
import obronix.me.beta.letterhead.LetterHeadActivity;
import obronix.me.beta.pdfViewer.OnPdfDownloadedListener;
import obronix.me.beta.pdfViewer.PdfViewerUtil;
import obronix.me.beta.registry.RegistryActivity;
import obronix.me.beta.reports.CSEReport.adapter.MyListView;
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
import obronix.me.beta.utils.ActivityUtils;
import obronix.me.beta.utils.BigQueryManager;
import obronix.me.beta.utils.BigQueryManager.Events;
import obronix.me.beta.utils.BigQueryManager.Events.Statuses;
import obronix.me.beta.utils.Costants;
import obronix.me.beta.utils.MyAnimationUtils;
import obronix.me.beta.utils.OpenAIClient;
import obronix.me.beta.utils.SendinBlueUtils;
import obronix.me.beta.utils.ShowPdfPopUp;
import obronix.me.beta.utils.Util;
import obronix.me.beta.utils.permissions.StoragePermissionManager;

import android.app.Activity;
import android.app.DatePickerDialog;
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.util.FitPolicy;
import com.google.android.material.textfield.TextInputLayout;

import gun0912.tedimagepicker.builder.TedImagePicker;
import gun0912.tedimagepicker.builder.listener.OnMultiSelectedListener;
import gun0912.tedimagepicker.builder.type.MediaType;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Adapters are created in onCreate and only attached in onCreateView, so they and their rows
 * survive a rebuilt view. The integer codes 6 to 10 passed to the TextAndTextAdapters come back
 * through textAndTextClickListener. They pick the title and hints in setTextAndTextMenuPopUp and
 * the speech request code in setTwoTextSimplePopUp.
 */
public class CSEFormView extends Fragment {

    public static final int PICK_IMAGE = 1;
    /**
     * One list view per section; each gets its adapter in onCreateView, after onCreate has built
     * the adapters.
     */
    private MyListView presentListView;
    private MyListView customerPresentListView;
    private MyListView delegateListView;
    private MyListView productionListView;
    private MyListView observationListView;
    private MyListView foundThatListView;
    private MyListView signListView;
    private MyListView pdfAttachedListView;
    /**
     * Tap targets that start adding to a section: RegistryActivity for the three people lists, a
     * popup for productions, observations, found-that and signatures, and the system document
     * picker for PDFs.
     */
    private ImageView addPresent;
    private ImageView addCustomerPresent;
    private ImageView addDelegate;
    private ImageView addProduction;
    private ImageView addObservation;
    private ImageView addFoundThat;
    private ImageView addSign;
    /**
     * Photo area of whichever image popup was opened last; setTwoTextAndImagePopUp and
     * setTextAndImagePopUp both reassign it, and onActivityResult loads the returned picture into
     * it.
     */
    private ImageView image;
    private ImageView addPdfAttached;
    /**
     * Placeholder label of the last opened image popup; it is hidden as soon as an image is shown
     * in that popup.
     */
    private TextView addText;
    private TextView createPDF;
    /**
     * Text-pair adapters, one per section, told apart by the type code given at construction (6
     * presents, 7 customer presents, 8 delegates, 9 productions, 10 observations).
     */
    private TextAndTextAdapter mPresentsAdapter;
    private TextAndTextAdapter mCustomerPresentsAdapter;
    private TextAndTextAdapter mDelegatesAdapter;
    private TextAndTextAdapter mProductionsAdapter;
    private TextAndTextAdapter mObservationsAdapter;
    /**
     * Found-that, signature and attachment adapters; each has its own click listener field below.
     */
    private TwoTextAndImageAdapter mFoundThatAdapter;
    private TextAndImageAdapter mSignAdapter;
    private PdfAttachedAdapter mPdfAttachedAdapter;
    private View root;
    /**
     * Presenter that receives every save, delete and upload; onCreate falls back to the instance
     * kept in DataRepository when setPresenter was not called on this object.
     */
    private CSEContract.Presenter mPresenter;
    /**
     * Created in onItemGalleryRetrieved; onGalleryClosed calls close on it, so that callback needs
     * a gallery popup to have been built first.
     */
    private PopupGalleryListPhoto popupGalleryListPhoto;
    /**
     * Passed to PopupGalleryListPhoto as both of its listener-style arguments; set only through
     * setCSEView.
     */
    private CSEView cseView;
    private TextView addInfoText;
    private RelativeLayout relative_back;
    /**
     * The info card mirrors the saved CSEInfo. Its edit texts are made non-focusable in
     * onCreateView, so a tap opens setInfoPopUp instead of the keyboard, and
     * getCurrentCSEDetailFromView reads their text for the PDF.
     */
    private RelativeLayout info_card;
    private EditText placeEditTextInfoCard;
    private EditText companyEditTextCard;
    private EditText customerEditTextCard;
    private TextView cseDateLabelInfoCard;
    private TextView cseHourLabelInfoCard;
    private TextView cseEndHourLabelInfoCard;
    private TextView cseInspector;
    private TextView titleTextView;
    private ImageView addInfo;
    private ImageView infoModIcon;
    private NestedScrollView scrollView;
    /**
     * Gallery photos picked in the gallery popup, collected by onItemSelected and
     * onItemDeselected, then sent to the presenter and cleared in onGalleryClosed.
     */
    private final ArrayList<PhotoGallery> photoGalleries = new ArrayList<>();
    private final ArrayList<CSE> mCses = new ArrayList<>();
    /**
     * Row lists handed to the adapters in onCreate; the refresh methods give later data to the
     * adapters through replaceData.
     */
    private ArrayList<TwoTextAndImage> mFoundThat = new ArrayList<>();
    private ArrayList<TextAndImage> mSigns = new ArrayList<>();
    private ArrayList<TextAndText> mPresents = new ArrayList<>();
    private ArrayList<TextAndText> mCustomerPresents = new ArrayList<>();
    private ArrayList<TextAndText> mDelegates = new ArrayList<>();
    private ArrayList<TextAndText> mProductions = new ArrayList<>();
    private ArrayList<TextAndText> mObservations = new ArrayList<>();
    private ArrayList<Document> mPdfAttached = new ArrayList<>();
    private AlertDialog alertDialogFeedback;
    /**
     * Last non-null info from refreshInfo; the info popup copies its id onto a new CSEInfo so the
     * saved record keeps the same id.
     */
    private CSEInfo mCurrentInfo;
    /**
     * Static so onActivityResult can reach the fields of the dialog that launched speech
     * recognition; setInfoPopUp, setTwoTextSimplePopUp, setTwoTextAndImagePopUp and
     * setTextAndImagePopUp reassign them each time they open.
     */
    static EditText placeEditText;
    static EditText companyEditText;
    static EditText customerEditText;
    static EditText inspectorEditText;
    /**
     * Date, start and end labels of the info popup; its save handler reads them back into the
     * card.
     */
    private TextView dateTextView;
    private TextView hourTextView;
    private TextView endHourTextView;
    static EditText firstText;
    static EditText secondText;
    static EditText objectText;
    static EditText descriptionText;
    /**
     * Note field of the signature popup; onDestroy sets it to null and onActivityResult skips a
     * late note result when it is null.
     */
    static EditText noteEdit;
    /**
     * Report being edited, set through setCSE. Several handlers call cse.getIdCSE() directly (the
     * three registry buttons, PDF upload and attachment delete), so it must be set before those
     * taps happen.
     */
    private CSE cse;
    /**
     * Taken from the activity in onCreateView; the popups read their titles and hints from it, so
     * they can only open after the view exists.
     */
    private Resources resources;
    /**
     * Image chosen for the open popup: a gallery URL or the "result" extra from onActivityResult.
     * It is cleared on cancel, after a save, and when the signature popup opens, so a picture
     * never carries into the next item.
     */
    private String pathImage = null;
    /**
     * Upload progress for a batch of picked PDFs: numPdf is the batch size and pdfCount the number
     * finished, both reset in onActivityResult and advanced by checkPdfCount.
     */
    private int numPdf = 0;
    private int pdfCount = 0;

    /**
     * Found-that rows: a tap reopens the found-that popup filled with the item, and delete passes
     * the item and the current report to the presenter.
     */
    OnTwoTextAndImageClickListener twoTextAndImageClickListener = new OnTwoTextAndImageClickListener() {
        @Override
        public void onItemClick(TwoTextAndImage clickedItem) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
            LayoutInflater inflater = getLayoutInflater();
            setTwoTextAndImageMenuPopUp(dialogBuilder, inflater, clickedItem);
        }

        @Override
        public void onItemClickDelete(TwoTextAndImage clickedItem) {
            mPresenter.deleteFoundThat(cse, clickedItem);
        }
    };

    /**
     * The type argument is the code the row's adapter was built with (6 to 10). It is forwarded
     * unchanged to the edit popup and to deleteTextAndText, so the presenter knows which list to
     * change.
     */
    OnTextAndTextClickListener textAndTextClickListener = new OnTextAndTextClickListener() {
        @Override
        public void onItemClick(TextAndText clickedItem, int type) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
            LayoutInflater inflater = getLayoutInflater();
            setTextAndTextMenuPopUp(dialogBuilder, inflater, clickedItem, type);
        }

        @Override
        public void onItemClickDelete(TextAndText clickedItem, int type) {
            mPresenter.deleteTextAndText(cse, clickedItem, type);
        }
    };

    /**
     * Signature rows: a tap reopens the signature popup filled with the item, and delete asks the
     * presenter to remove it from the report.
     */
    OnListClickListener listItemListener = new OnListClickListener() {
        @Override
        public void onItemClick(TextAndImage clickedItem) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
            LayoutInflater inflater = getLayoutInflater();
            setTextAndImageMenuPopUp(dialogBuilder, inflater, clickedItem);
        }

        @Override
        public void onItemClickDelete(TextAndImage clickedItem) {
            mPresenter.deleteSign(cse, clickedItem);
        }
    };

    /**
     * A tap on an attachment opens pdfAttachedPopUp, which previews the document and offers
     * delete.
     */
    OnPdfAttachedClickListener pdfAttachedListener = new OnPdfAttachedClickListener() {
        @Override
        public void onPdfAttachedClick(Document clickedItem) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
            LayoutInflater inflater = getLayoutInflater();
            pdfAttachedPopUp(dialogBuilder, inflater, clickedItem);
        }
    };

    @Override
    public void postponeEnterTransition() {
        super.postponeEnterTransition();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // A presenter given through setPresenter takes priority. Otherwise the one DataRepository
        // stored in an earlier setPresenter call is reused, which covers a fragment instance the
        // system re-created without a setPresenter call.
        if (mPresenter == null) {
            mPresenter = DataRepository.getInstance().getCSEPresenter();
        }
        // Loads the report by the id of the CSE passed to setCSE. Without one it uses the
        // presenter's selected report id, the same value the registry buttons set before opening
        // RegistryActivity.
        if (cse != null) {
            mPresenter.retrieveCSE(cse.getIdCSE());
        }else{
            mPresenter.retrieveCSE(mPresenter.getSelectedReportId());
        }
        // The codes 6 to 10 given here are the type values that come back in
        // textAndTextClickListener.
        mPresentsAdapter = new TextAndTextAdapter(getActivity(), mPresents, 6, textAndTextClickListener);
        mCustomerPresentsAdapter = new TextAndTextAdapter(getActivity(), mCustomerPresents, 7, textAndTextClickListener);
        mDelegatesAdapter = new TextAndTextAdapter(getActivity(), mDelegates, 8, textAndTextClickListener);
        mProductionsAdapter = new TextAndTextAdapter(getActivity(), mProductions, 9, textAndTextClickListener);
        mObservationsAdapter = new TextAndTextAdapter(getActivity(), mObservations, 10, textAndTextClickListener);
        mFoundThatAdapter = new TwoTextAndImageAdapter(getActivity(), mFoundThat, twoTextAndImageClickListener);
        mSignAdapter = new TextAndImageAdapter(getActivity(), mSigns, listItemListener);
        mPdfAttachedAdapter = new PdfAttachedAdapter(getActivity(), mPdfAttached, pdfAttachedListener);
    }

    @Override
    public View onCreateView(LayoutInflater rootInflater, ViewGroup container, Bundle savedInstanceState) {
        root = rootInflater.inflate(R.layout.form_cse, container, false);
        scrollView = root.findViewById(R.id.scrollView);
        // Opens LetterHeadActivity; the letterhead is later fetched again when a PDF is generated.
        TextView goToCartaIntestata = root.findViewById(R.id.goToCartaIntestata);
        goToCartaIntestata.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), LetterHeadActivity.class);
                startActivity(intent);
            }
        });

        info_card = root.findViewById(R.id.cse_info_card);
        titleTextView = root.findViewById(R.id.cse_info_textView);
        addInfoText = root.findViewById(R.id.add_info_text);
        placeEditTextInfoCard = root.findViewById(R.id.noteEditText);
        companyEditTextCard = root.findViewById(R.id.companyEditText);
        customerEditTextCard = root.findViewById(R.id.customerEditText);
        cseDateLabelInfoCard = root.findViewById(R.id.cse_date_label);
        cseInspector = root.findViewById(R.id.inspector_name);
        cseHourLabelInfoCard = root.findViewById(R.id.cse_hour_label);
        cseEndHourLabelInfoCard = root.findViewById(R.id.cse_end_hour_label);
        // Non-focusable so a tap reaches the click listeners below, which open the info popup,
        // instead of starting to edit the card directly.
        placeEditTextInfoCard.setFocusable(false);
        customerEditTextCard.setFocusable(false);
        companyEditTextCard.setFocusable(false);
        addInfo = root.findViewById(R.id.add_info);
        createPDF = root.findViewById(R.id.generate_pdf);
        addPresent = root.findViewById(R.id.add_presents);
        addCustomerPresent = root.findViewById(R.id.add_customer_presents);
        addDelegate = root.findViewById(R.id.add_companies_delegates);
        addProduction = root.findViewById(R.id.add_productions);
        addObservation = root.findViewById(R.id.add_observation);
        addFoundThat = root.findViewById(R.id.add_foundThat);
        addSign = root.findViewById(R.id.add_signatures);
        addPdfAttached = root.findViewById(R.id.add_pdf_attached);
        presentListView = root.findViewById(R.id.presents_list);
        // Adapters from onCreate are attached here, so rows loaded before the view existed show up
        // at once.
        presentListView.setAdapter(mPresentsAdapter);
        customerPresentListView = root.findViewById(R.id.customer_presents_list);
        customerPresentListView.setAdapter(mCustomerPresentsAdapter);
        delegateListView = root.findViewById(R.id.companies_delegates_list);
        delegateListView.setAdapter(mDelegatesAdapter);
        productionListView = root.findViewById(R.id.productions_list);
        productionListView.setAdapter(mProductionsAdapter);
        observationListView = root.findViewById(R.id.observation_list);
        observationListView.setAdapter(mObservationsAdapter);
        foundThatListView = root.findViewById(R.id.foundThat_list);
        foundThatListView.setAdapter(mFoundThatAdapter);
        signListView = root.findViewById(R.id.clean_list);
        signListView.setAdapter(mSignAdapter);
        pdfAttachedListView = root.findViewById(R.id.pdf_attached_list);
        pdfAttachedListView.setAdapter(mPdfAttachedAdapter);
        // Must be set before any popup opens, because they all read strings from it.
        resources = getActivity().getResources();

        // Logs the create-report event, then only requests the letterhead. createPdf runs later in
        // onLetterHeadRetrieved, which receives the letterhead and snapshots the form.
        createPDF.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPresenter.writeFacebookCreateReportEvent(getActivity());
                mPresenter.getLetterHead();
            }
        });

        getActivity().runOnUiThread(() -> {
            MyAnimationUtils.animateTextView(createPDF);
        });

        // One builder and inflater are shared by every popup opened from this view; each popup
        // sets its own content view and creates a new dialog from the builder.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
        LayoutInflater inflater = getLayoutInflater();

        relative_back = root.findViewById(R.id.relative_option);
        // Back action: removes all fragments, plus any fragment still tagged "CseView". It then
        // adds a fresh CSEView with a new CSEPresenter under the same tag, so at most one tagged
        // list view stays in the container.
        relative_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtils.removeAllFragments(getFragmentManager());
                CSEView fragment = (CSEView) getFragmentManager()
                        .findFragmentByTag("CseView");
                if (fragment != null) {
                    getFragmentManager().beginTransaction().remove(fragment).commit();
                }
                CSEView cseView = CSEView.newInstance();
                CSEPresenter presenter = new CSEPresenter(
                        cseView,
                        Injection.provideDataRepository(getActivity()));
                cseView.setPresenter(presenter);
                ActivityUtils.addFragmentToActivityWithTag(
                        getFragmentManager(), cseView, R.id.frame_container,
                        "CseView");
            }
        });

        addInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears the card first because setInfoPopUp copies the card's values into its
                // fields; this way the add button always opens an empty form.
                placeEditTextInfoCard.setText("");
                companyEditTextCard.setText("");
                customerEditTextCard.setText("");
                cseDateLabelInfoCard.setText("");
                cseInspector.setText("");
                cseHourLabelInfoCard.setText("");
                cseEndHourLabelInfoCard.setText("");
                SendinBlueUtils.writeTagToSB("cseAddInfo");
                setInfoPopUp(dialogBuilder, inflater);
            }

        });

        // The card and its three text fields open the same popup without clearing, so it starts
        // from the values already shown.
        info_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SendinBlueUtils.writeTagToSB("cseAddInfo");
                setInfoPopUp(dialogBuilder, inflater);
            }
        });
        placeEditTextInfoCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SendinBlueUtils.writeTagToSB("cseAddInfo");
                setInfoPopUp(dialogBuilder, inflater);
            }
        });
        customerEditTextCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SendinBlueUtils.writeTagToSB("cseAddInfo");
                setInfoPopUp(dialogBuilder, inflater);
            }
        });
        companyEditTextCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SendinBlueUtils.writeTagToSB("cseAddInfo");
                setInfoPopUp(dialogBuilder, inflater);
            }
        });

        addPresent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SendinBlueUtils.writeTagToSB("cseAddPresent");
                // The three people buttons differ only in tag, event and the selector passed to
                // setSelectedReport (1, 2 or 3). The choice and the report id travel through
                // presenter state, not intent extras, to RegistryActivity.
                writeCSEEvent(Events.CSE.ADD_PRESENT, Statuses.START,
                        "",
                        "",null, "", "");
                mPresenter.setSelectedReport(1);
                mPresenter.setSelectedReportId(cse.getIdCSE());
                Intent intent = new Intent(getActivity(), RegistryActivity.class);
                startActivity(intent);
            }
        });
        addCustomerPresent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SendinBlueUtils.writeTagToSB("cseAddCustom");
                writeCSEEvent(Events.CSE.ADD_CUSTOMER, Statuses.START,
                        "",
                        "",null, "", "");
                mPresenter.setSelectedReport(2);
                mPresenter.setSelectedReportId(cse.getIdCSE());
                Intent intent = new Intent(getActivity(), RegistryActivity.class);
                startActivity(intent);
            }
        });
        addDelegate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SendinBlueUtils.writeTagToSB("cseAddDelegate");
                writeCSEEvent(Events.CSE.ADD_DELEGATES, Statuses.START,
                        "",
                        "",null, "", "");
                mPresenter.setSelectedReport(3);
                mPresenter.setSelectedReportId(cse.getIdCSE());
                Intent intent = new Intent(getActivity(), RegistryActivity.class);
                startActivity(intent);
            }
        });
        addProduction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SendinBlueUtils.writeTagToSB("cseAddProd");
                writeCSEEvent(Events.CSE.ADD_PRODUCTION, Statuses.START,
                        "",
                        "",null, "", "");
                // Productions use type 9 with production and description hints; the final 0 leaves
                // both fields at their default line settings in setTwoTextSimplePopUp.
                setTwoTextSimplePopUp(null, dialogBuilder, inflater, 9,
                        resources.getString(R.string.cse_add_production), resources.getString(R.string.cse_production),
                        resources.getString(R.string.cse_description),0);
            }
        });

        addObservation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SendinBlueUtils.writeTagToSB("cseAddObser");
                writeCSEEvent(Events.CSE.ADD_OBSERVATION, Statuses.START,
                        "",
                        "",null, "", "");
                // Observations use type 10 with number and description hints; like productions
                // they pass null so the popup creates a new row.
                setTwoTextSimplePopUp(null, dialogBuilder, inflater, 10,
                        resources.getString(R.string.cse_add_observation), resources.getString(R.string.cse_num),
                        resources.getString(R.string.cse_description),0);
            }
        });

        addFoundThat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SendinBlueUtils.writeTagToSB("cseAddFoundThat");
                writeCSEEvent(Events.CSE.ADD_FOUND_THAT, Statuses.START,
                        "",
                        "",null, "", "");
                // Found-that adding goes through a menu of four sources (notes with photo, camera
                // burst, gallery multi-pick, existing gallery photos) built by
                // setAttachmentsPopUp.
                setAttachmentsPopUp(dialogBuilder, inflater);
            }
        });

        addSign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SendinBlueUtils.writeTagToSB("cseAddSign");
                // A null item puts the signature popup in create mode: empty note, empty image and
                // a new TextAndImage on save.
                setTextAndImagePopUp(null, dialogBuilder, inflater, resources.getString(R.string.cse_add_sign),
                        resources.getString(R.string.cse_name));
            }
        });


        addPdfAttached.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SendinBlueUtils.writeTagToSB("cseAddAttach");

                // ACTION_OPEN_DOCUMENT with EXTRA_ALLOW_MULTIPLE lets the user pick one or many
                // PDFs. The PDF_ATTACHED_MULTIPLE_SELECTION branch of onActivityResult handles
                // both shapes of the result.
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                intent.setType("application/pdf");
                startActivityForResult(intent, Costants.PDF_ATTACHED_MULTIPLE_SELECTION);
            }
        });

       // Logged on every view creation, so returning to this fragment records a new open event.
       writeCSEEvent(Events.CSE.OPEN_SINGLE, Statuses.START,
                "", "", null, "", "");
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hides the presenter's tab layout while this form is visible; the null checks let it run
        // before a tab layout was ever supplied.
        if (mPresenter != null && mPresenter.getTabLayout() != null) {
            mPresenter.getTabLayout().setVisibility(View.GONE);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the static note field so a speech result that arrives after the fragment is gone
        // is dropped by the noteEdit != null check in onActivityResult.
        noteEdit = null;
    }

    /**
     * Also stores the presenter in DataRepository, which is where onCreate looks when mPresenter
     * is still null.
     */
    public void setPresenter(CSEContract.Presenter presenter) {
        this.mPresenter = presenter;
        DataRepository.getInstance().setCSEPresenter(presenter);
    }

    public void setCSEView(CSEView cseView) {
        this.cseView = cseView;
    }

    /**
     * Should be called before onCreate so the report is loaded by this CSE's id rather than the
     * presenter's selected id.
     */
    public void setCSE(CSE cse) {
        this.cse = cse;
    }

    /**
     * Builds the found-that dialog: object, description, photo, speech and AI rewrite. A null
     * currentItem creates a new item; otherwise the item's texts and cloud image are shown and its
     * id is kept on save. Save goes through one of two presenter calls, depending on whether
     * photos were picked from the gallery.
     */
    private void setTwoTextAndImagePopUp(final TwoTextAndImage currentItem, AlertDialog.Builder dialogBuilder, LayoutInflater inflater, String firstTextHint, String secondTextHint) {
        View dialogView = inflater.inflate(R.layout.two_text_and_image_popup, null);
        dialogBuilder.setView(dialogView);
        AlertDialog alertDialog = dialogBuilder.create();
        addText = dialogView.findViewById(R.id.add_text);
        image = dialogView.findViewById(R.id.photo_view);

        TextInputLayout etObject = dialogView.findViewById(R.id.feedbackNoteSubTextLayout);
        // objectText and descriptionText are the static fields that onActivityResult fills for
        // VOICE_RECOGNITON_OBJECT and VOICE_RECOGNITON_DESCRIPTION.
        objectText = dialogView.findViewById(R.id.feedbackNoteEditText);
        etObject.setHint(firstTextHint);
        TextInputLayout etDescrieption = dialogView.findViewById(R.id.descriptionTextLayout);
        descriptionText = dialogView.findViewById(R.id.descriptionEditText);
        etDescrieption.setHint(secondTextHint);
        if (currentItem != null) {
            TextView titlePopup = dialogView.findViewById(R.id.feedback_label);
            // Edit mode replaces the layout's title with the modify title; create mode keeps the
            // layout's own.
            titlePopup.setText(resources.getString(R.string.cse_mod_foundThat));
            objectText.setText(currentItem.getFirstText());
            descriptionText.setText(currentItem.getSecondText());
            // The image view is cleared first, and a remote picture is loaded only when the item
            // has a non-empty cloud URL; otherwise the add placeholder stays visible.
            image.setImageResource(android.R.color.transparent);
            if (currentItem.getImageCloudUrl() != null && !currentItem.getImageCloudUrl().equalsIgnoreCase("")) {
                addText.setVisibility(View.GONE);


                Glide.with(getContext())
                        .load(currentItem.getImageCloudUrl())
                        .placeholder(R.drawable.ph_image)
                        .centerCrop()
                        .into(image);
            }
        }
        // Focuses the object field and asks for the keyboard at once; the dialog window is also
        // set to keep the soft input visible after show.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        objectText.requestFocus();
        imm.showSoftInput(objectText, InputMethodManager.SHOW_IMPLICIT);

        descriptionText.setOnFocusChangeListener((v, hasFocus) -> {
            Util.keyboardManager(descriptionText, hasFocus, getActivity());
        });

        // Each microphone starts speech recognition with its own request code, and
        // onActivityResult writes the best match into the matching field.
        ImageView objectMicrophone = dialogView.findViewById(R.id.microphone_object);
        ImageView descriptionMicrophone = dialogView.findViewById(R.id.microphone_description);
        objectMicrophone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                voiceRecognition(Costants.VOICE_RECOGNITON_OBJECT);
            }
        });
        descriptionMicrophone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                voiceRecognition(Costants.VOICE_RECOGNITON_DESCRIPTION);
            }
        });


        TextView cancelButton = dialogView.findViewById(R.id.feedback_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancelling drops any picked image and resets the AI state held in OpenAIClient,
                // so the next popup starts with the AI button in its normal mode.
                alertDialog.dismiss();
                pathImage = null;
                OpenAIClient.resetAiElaboratedNotes();
            }
        });

        TextView saveButton = dialogView.findViewById(R.id.feedback_save);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String firstString = objectText.getText().toString();

                // Nothing typed and no picked image means nothing is saved; the dialog just
                // closes. Any single value, even only a photo, is enough to save.
                if (firstString.equalsIgnoreCase("") && descriptionText.getText().toString().equalsIgnoreCase("") && pathImage == null) {
                    alertDialog.dismiss();
                    OpenAIClient.resetAiElaboratedNotes();
                }else{
                    String note = descriptionText.getText().toString();
                    String notesToSave = "";

                    // notesToSave keeps OpenAIClient's previous notes only when they differ from
                    // the description being saved. If the field still equals them, the extra value
                    // stays empty.
                    if(!OpenAIClient.getPreviousNotes().equals(note)) {
                        notesToSave = OpenAIClient.getPreviousNotes();
                    }

                    // If photos were picked from the gallery, the item goes through
                    // uploadSingleImageFromGalleryAddFoundThat. pathImage is passed in the
                    // position that the other branches use for the existing cloud URL, and the
                    // fourth argument is empty.
                    if (!mPresenter.getPhotosSelectedFromGallery().isEmpty()) {
                        TwoTextAndImage twoTextAndImage = new TwoTextAndImage(objectText.getText().toString(), note, notesToSave, "", pathImage, Util.getCurrentTimestamp(), mPresenter.getCurrentUser().getId());
                        if (currentItem != null) {
                            twoTextAndImage.setId(currentItem.getId());
                        }
                        mPresenter.uploadSingleImageFromGalleryAddFoundThat(cse, twoTextAndImage);
                        pathImage = null;
                        alertDialog.dismiss();
                        OpenAIClient.resetAiElaboratedNotes();
                    } else {
                        // Camera or no-photo path: a new picture goes in as the fourth argument,
                        // or null when none was taken. The fifth keeps the edited item's cloud
                        // URL, or "" for a new item, so editing text alone keeps the old picture.
                        TwoTextAndImage newTextAndText;
                        if (currentItem != null) {
                            if (pathImage != null) {
                                newTextAndText = new TwoTextAndImage(objectText.getText().toString(), note, notesToSave, pathImage, currentItem.getImageCloudUrl(), Util.getCurrentTimestamp(), mPresenter.getCurrentUser().getId());
                            } else {
                                newTextAndText = new TwoTextAndImage(objectText.getText().toString(), note, notesToSave, null, currentItem.getImageCloudUrl(), Util.getCurrentTimestamp(), mPresenter.getCurrentUser().getId());
                            }
                            newTextAndText.setId(currentItem.getId());
                        } else {
                            if (pathImage != null) {
                                newTextAndText = new TwoTextAndImage(objectText.getText().toString(), note, notesToSave, pathImage, "", Util.getCurrentTimestamp(), mPresenter.getCurrentUser().getId());
                            } else {
                                newTextAndText = new TwoTextAndImage(objectText.getText().toString(), note, notesToSave, null, "", Util.getCurrentTimestamp(), mPresenter.getCurrentUser().getId());
                            }
                        }
                        // pathImage is cleared before the presenter call so a later popup cannot
                        // reuse this picture.
                        pathImage = null;
                        SendinBlueUtils.writeTagToSB("cseSaveFoundThat");
                        // Logs the description and the kept previous notes so the event records
                        // both the typed and the AI-related text.
                        writeCSEEvent(Events.CSE.SAVE_FOUND_THAT, Statuses.START,
                                "", "", null, note, notesToSave);
                        mPresenter.saveFoundThat(cse, newTextAndText);

                        alertDialog.dismiss();
                        OpenAIClient.resetAiElaboratedNotes();
                    }
                }

            }
        });

        TextView aiButton = dialogView.findViewById(R.id.two_text_and_image_ai);
        // The AI button works as a toggle. With text and no pending AI result it asks OpenAIClient
        // for a rewrite; after a rewrite, a second press puts the previous notes back and resets
        // the AI state.
        aiButton.setOnClickListener(v -> {
            // Check if the text in the EditText is empty
            if (descriptionText.getText().toString().isEmpty()) {
                // Show a Toast message if the text is empty
                try {
                    Toast.makeText(requireContext(), R.string.ai_toast_message, Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    // Log the error
                    android.util.Log.e("JournalAddObservationPo", "Error in showing toast", e);
                }
                return; // Exit the method early if the text is empty
            }

            // A non-empty getAiElaboratedNotes means the field currently shows a rewrite, so this
            // press is the revert.
            if (!OpenAIClient.getAiElaboratedNotes().isEmpty()) {
                descriptionText.setText(OpenAIClient.getPreviousNotes());
                aiButton.setText(getResources().getString(R.string.ai_button_text));
                aiButton.setBackgroundResource(R.drawable.button_blue);
                OpenAIClient.resetAiElaboratedNotes(); // Reset the AI elaborated notes
            } else {
                // The loader is hidden in the callback on both the error and the success path. On
                // error the description text is left as it was.
                Util.showLoader(getActivity());
                OpenAIClient.elaborateNotes(descriptionText.getText().toString(), (elaboratedNotes, error) -> {
                    if (error != null) {
                        // Handle the error
                        Log.e("ReportFormView", "Error in elaborating note with AI:", error);
                    } else {
                        // Update your UI with the elaborated notes
                        Log.d("ReportFormView", "Note elaborated successfully with AI");
                        descriptionText.setText(elaboratedNotes);
                        aiButton.setText(getResources().getString(R.string.revert_button_text));
                        aiButton.setBackgroundResource(R.drawable.button_gray);
                    }
                    Util.hideLoader();
                    // The callback has to return a value, and null is returned since the result is
                    // unused.
                    return null;
                });
            }
        });

        image = dialogView.findViewById(R.id.photo_view);
        // The photo area of this popup opens the camera with this fragment as the result target;
        // the picture comes back through onActivityResult into image and pathImage.
        image.setOnClickListener(v -> {
            CameraUtils.openCameraView(getActivity(), this);
        });


        alertDialog.show();
        // getWindow is non-null only after show, so the soft-input mode and background are set
        // after showing.
        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        // Outside touches do not close it, so partly typed text is kept. The back key still
        // cancels, and that path also resets the AI state.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setOnCancelListener(dialog -> OpenAIClient.resetAiElaboratedNotes());
        ColorDrawable back = new ColorDrawable(Color.TRANSPARENT);
        alertDialog.getWindow().setBackgroundDrawable(back);
    }

    public void refreshInfo(CSEInfo info) {
        // The interactor's listeners outlive a form left through the back button; a detached form
        // has no context to colour its labels with.
        if (getContext() == null) return;
        // A null info hides the card and shows the add button and label instead; mCurrentInfo
        // keeps the previous value in that case.
        if (info != null) {
            mCurrentInfo = info;
            info_card.setVisibility(View.VISIBLE);
            addInfo.setVisibility(View.GONE);
            addInfoText.setVisibility(View.GONE);
            placeEditTextInfoCard.setText(info.getPlace());
            companyEditTextCard.setText(info.getCompany());
            customerEditTextCard.setText(info.getCustomer());
            cseDateLabelInfoCard.setText(info.getDate());
            // A date is drawn in black when set and in light gray when empty, so a missing date
            // stands out on the card.
            if(!Util.isStringNull(info.getDate())){
                cseDateLabelInfoCard.setTextColor(Color.BLACK);
            }else{
                cseDateLabelInfoCard.setTextColor(ContextCompat.getColor(getContext(), R.color.obronix_text_light_gray));
            }
            String inspectorName = info.getInspectorName();
            // With no stored inspector the current user's name and surname are shown, for example
            // "Anna" and "Rossi" give "Anna Rossi". The card text, and so the next save and the
            // PDF, then carry that name.
            if ( Util.isStringNull(inspectorName))
            {
                inspectorName = mPresenter.getCurrentUser().getName() + " " + mPresenter.getCurrentUser().getSurname();
            }
            cseInspector.setText(inspectorName);
            if(!Util.isStringNull(inspectorName)){
                cseInspector.setTextColor(Color.BLACK);
            }else{
                cseInspector.setTextColor(ContextCompat.getColor(getContext(), R.color.obronix_text_light_gray));
            }
            cseHourLabelInfoCard.setText(info.getHour());
            cseEndHourLabelInfoCard.setText(info.getEndHour());
        } else {
            info_card.setVisibility(View.GONE);
            addInfo.setVisibility(View.VISIBLE);
            addInfoText.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Invalidates the list view and hands the new rows to the adapter through replaceData. The PDF
     * snapshot reads rows back through the adapter's getList, not through this field. The seven
     * refresh methods below follow the same steps.
     */
    public void refreshPresents(ArrayList<TextAndText> presents) {
        mPresents = new ArrayList<>();
        mPresentsAdapter.notifyDataSetInvalidated();
        mPresentsAdapter.replaceData(presents);
    }

    public void refreshCustomerPresents(ArrayList<TextAndText> customerPresents) {
        mCustomerPresents = new ArrayList<>();
        mCustomerPresentsAdapter.notifyDataSetInvalidated();
        mCustomerPresentsAdapter.replaceData(customerPresents);
    }

    public void refreshDelegates(ArrayList<TextAndText> delegates) {
        mDelegates = new ArrayList<>();
        mDelegatesAdapter.notifyDataSetInvalidated();
        mDelegatesAdapter.replaceData(delegates);
    }

    public void refreshProductions(ArrayList<TextAndText> productions) {
        mProductions = new ArrayList<>();
        mProductionsAdapter.notifyDataSetInvalidated();
        mProductionsAdapter.replaceData(productions);
    }

    public void refreshObservations(ArrayList<TextAndText> observations) {
        mObservations = new ArrayList<>();
        mObservationsAdapter.notifyDataSetInvalidated();
        mObservationsAdapter.replaceData(observations);
    }

    public void refreshFoundThat(ArrayList<TwoTextAndImage> foundThats) {
        mFoundThat = new ArrayList<>();
        mFoundThatAdapter.notifyDataSetInvalidated();
        mFoundThatAdapter.replaceData(foundThats);
    }

    public void refreshSigns(ArrayList<TextAndImage> sings) {
        mSigns = new ArrayList<>();
        mSignAdapter.notifyDataSetInvalidated();
        mSignAdapter.replaceData(sings);
    }

    public void refreshPdfAttached(ArrayList<Document> pdfDocuments) {
        mPdfAttached = new ArrayList<>();
        mPdfAttachedAdapter.notifyDataSetInvalidated();
        mPdfAttachedAdapter.replaceData(pdfDocuments);
    }



    public void onLetterHeadRetrieved(LetterheadInfo letterhead) {
        // Builds the PDF from the letterhead, the report and a snapshot of what the form shows at
        // this moment, so unsaved card edits are included.
        mPresenter.createPdf(letterhead, getActivity(),cse,getCurrentCSEDetailFromView());
    }

    public void onItemGalleryRetrieved(ArrayList<ItemGallery> gallery) {
        // Builds the gallery popup from the fetched items. Its selections come back through
        // onItemSelected and onItemDeselected, and closing it goes through onGalleryClosed.
        popupGalleryListPhoto = new PopupGalleryListPhoto(getActivity(), gallery, cseView, cseView);
    }

    /**
     * Snapshot for PDF export: the info values are read from the card's text views, not from
     * mCurrentInfo. The rows come from each adapter's getList, so they match what is on screen.
     */
    private CSEDetail getCurrentCSEDetailFromView() {
        CSEDetail cseDetail = new CSEDetail();
        cseDetail.setPlace(placeEditTextInfoCard.getText().toString());
        cseDetail.setDate(cseDateLabelInfoCard.getText().toString());
        cseDetail.setCustomer(customerEditTextCard.getText().toString());
        cseDetail.setInspectorName(cseInspector.getText().toString());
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
        return cseDetail;
    }

    /**
     * Starts free-form speech recognition for result with the given request code; onActivityResult
     * uses that code to choose the target field.
     */
    private void voiceRecognition(int request) {
        try {
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                    RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            intent.putExtra(RecognizerIntent.EXTRA_PROMPT,
                    getResources().getString(R.string.voice_recognition_text));
            startActivityForResult(intent, request);

        } catch (ActivityNotFoundException a) {
            Intent i = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://market.android.com/details?id=com.google.android.tts"));
            startActivity(i);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        //voice recognition
        if (requestCode == Costants.FIRST_REC && resultCode == Activity.RESULT_OK) {
            // Speech results need RESULT_OK and are routed by request code into the static field
            // of the open dialog. FIRST_REC_NAME and VOICE_RECOGNITON_NOTE use
            // Util.nameUpperLetter, and the rest use Util.firstUpperLetter.
            Util.firstUpperLetter(firstText, data);
        } else if (requestCode == Costants.FIRST_REC_NAME && resultCode == Activity.RESULT_OK) {
            Util.nameUpperLetter(firstText, data);
        } else if (requestCode == Costants.SECOND_REC && resultCode == Activity.RESULT_OK) {
            Util.firstUpperLetter(secondText, data);
        } else if (requestCode == Costants.VOICE_RECOGNITON_NOTE && resultCode == Activity.RESULT_OK && noteEdit != null) {
            // This branch also checks noteEdit because onDestroy sets it to null while a
            // recognition activity may still be open.
            Util.nameUpperLetter(noteEdit, data);
        } else if (requestCode == Costants.INFO_PLACE_REC && resultCode == Activity.RESULT_OK) {
            Util.firstUpperLetter(placeEditText, data);
        } else if (requestCode == Costants.INFO_COMPANY_REC && resultCode == Activity.RESULT_OK) {
            Util.firstUpperLetter(companyEditText, data);
        } else if (requestCode == Costants.INFO_CUSTOMER_REC && resultCode == Activity.RESULT_OK) {
            Util.firstUpperLetter(customerEditText, data);
        } else if (requestCode == Costants.VOICE_RECOGNITON_OBJECT && resultCode == Activity.RESULT_OK) {
            Util.firstUpperLetter(objectText, data);
        } else if (requestCode == 13 && resultCode == Activity.RESULT_OK) {
            // Request code 13 is the one sent by the inspector microphone in setInfoPopUp; the
            // first recognition result replaces the inspector text as it is.
            ArrayList<String> result = data.getStringArrayListExtra(
                    RecognizerIntent.EXTRA_RESULTS);
            String strTo = result.get(0);
            inspectorEditText.setText(strTo);
        } else if (requestCode == Costants.VOICE_RECOGNITON_DESCRIPTION && resultCode == Activity.RESULT_OK) {
            Util.firstUpperLetter(descriptionText, data);
        }
        //camera burst
        else if (requestCode == Costants.ADD_BURST_PHOTO_CODE && resultCode == Activity.RESULT_OK) {
            // Camera burst photos are uploaded by the presenter for this report; nothing in the
            // open popup changes.
            writeCSEEvent(Events.CSE.SAVE_MULTIPLE_PHOTOS, Statuses.START,
                    "", "", null, "", "");
            mPresenter.uploadCameraBurstPhotos(cse);
        }

        else if ((requestCode == Costants.ADD_REPORT_PHOTO_CODE || requestCode == Costants.SIGN_ACTIVITY) && resultCode == Activity.RESULT_OK) {
            // Photo or signature returned for the open popup. Gallery picks held by the presenter
            // take priority and the first one's URL is used; otherwise the path comes from the
            // intent's "result" extra.
            if(!mPresenter.getPhotosSelectedFromGallery().isEmpty()) {
                if(alertDialogFeedback != null){
                    alertDialogFeedback.dismiss();
                }
                pathImage = mPresenter.getPhotosSelectedFromGallery().get(0).getURL();
                addText.setVisibility(View.GONE);
                // A gallery pick with an empty URL hides the placeholder but loads nothing.
                if(!Util.isStringNull(pathImage)){
                    image.setBackgroundResource(android.R.color.transparent);
                    Glide.with(getContext())
                            .load(pathImage)
                            .centerCrop()
                            .into(image);
                }
            }else{
                // Here data must be non-null, since the path is read from its "result" extra.
                pathImage = data.getStringExtra("result");
                addText.setVisibility(View.GONE);
                image.setBackgroundResource(android.R.color.transparent);
                Glide.with(getContext())
                        .load(pathImage)
                        .centerCrop()
                        .into(image);
            }

        } else if (requestCode == Costants.PDF_ATTACHED_MULTIPLE_SELECTION && resultCode == Activity.RESULT_OK && data != null) {

                // Counters are reset so checkPdfCount measures only this batch. For example, three
                // picked files give numPdf 3, and the third completion reaches 100 percent.
                numPdf = 0;
                pdfCount = 0;
                if (data.getClipData() != null) {                               //multiple pdf selected
                    // Several files come back as ClipData. Each URI is uploaded separately and a
                    // multiple-attachments start event is written once per file.
                    numPdf = data.getClipData().getItemCount();
                    pdfCount = 0;
                    Util.showLoaderPercentage(getActivity());
                    for (int i = 0; i < data.getClipData().getItemCount(); i++) {
                        Uri pdfUri = data.getClipData().getItemAt(i).getUri();
                        SendinBlueUtils.writeTagToSB("cseSaveAttach");
                        writeCSEEvent(Events.CSE.SAVE_MULTIPLE_ATTACHMENTS, Statuses.START,
                                "", "", null, "", "");
                        mPresenter.uploadPdfAttached(getActivity(), pdfUri, cse.getIdCSE());
                    }
                } else {                                                        //single pdf selected
                    // A single pick comes back as getData with no ClipData, so numPdf is 1 and the
                    // completion event is the single-attachment one.
                    Uri pdfUri = data.getData();
                    numPdf = 1;
                    pdfCount = 0;
                    Util.showLoaderPercentage(getActivity());
                    SendinBlueUtils.writeTagToSB("cseSaveAttach");
                    writeCSEEvent(Events.CSE.SAVE_SINGLE_ATTACHMENT, Statuses.START,
                            "", "", null, "", "");
                    mPresenter.uploadPdfAttached(getActivity(), pdfUri, cse.getIdCSE());
                }

        }

    }

    /**
     * Shows an attachment's name and a preview, and offers delete. The progress bar stays visible
     * until the PDF viewer reports that loading finished.
     */
    private void pdfAttachedPopUp(AlertDialog.Builder dialogBuilder, LayoutInflater inflater, Document clickedItem) {

        View dialogView = inflater.inflate(R.layout.pdf_attached_popup, null);
        dialogBuilder.setView(dialogView);
        AlertDialog alertDialog = dialogBuilder.create();

        TextView modMenuLabel = dialogView.findViewById(R.id.modMenuLabel);
        modMenuLabel.setText(clickedItem.getName());

        PDFView pdfView = dialogView.findViewById(R.id.pdfView);

        ProgressBar progressBar = dialogView.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setProgress(0);

        PdfViewerUtil pdfViewerUtil = new PdfViewerUtil();
        // PdfViewerUtil supplies a local File for the document, and the viewer loads it from a
        // file URI with vertical swipe, fit-to-width pages and double tap.
        pdfViewerUtil.getPdfFile(getActivity(), clickedItem, new OnPdfDownloadedListener() {
            @Override
            public void onPdfDownloaded(File file) {
                Uri uri = Uri.fromFile(file);
                pdfView.fromUri(uri)
                        .onLoad(new OnLoadCompleteListener() {
                            @Override
                            public void loadComplete(int nbPages) {
                                progressBar.setVisibility(View.GONE);
                                progressBar.setProgress(100);
                            }
                        })
                        .enableSwipe(true).swipeHorizontal(false)
                        .pageFitPolicy(FitPolicy.WIDTH)
                        .enableDoubletap(true).load();
            }
        });

        //delete
        TextView deleteButton = dialogView.findViewById(R.id.modMenuDelete);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Deletion sends the report id and the document's content id to the presenter,
                // then closes the dialog; the list changes when refreshPdfAttached is called.
                mPresenter.deletePdfAttached(cse.getIdCSE(), clickedItem.getIdContent());
                alertDialog.dismiss();
            }
        });

        //cancel
        TextView cancelButton = dialogView.findViewById(R.id.modMenuCancel);
        cancelButton.setOnClickListener(v -> {
                alertDialog.dismiss();
                OpenAIClient.resetAiElaboratedNotes();
        });

        alertDialog.show();
        ColorDrawable back = new ColorDrawable(Color.TRANSPARENT);
        alertDialog.getWindow().setBackgroundDrawable(back);
    }

    public void checkPdfCount(){
        // Counts one finished upload and turns it into a whole percentage with integer division.
        // With numPdf 3 the calls give 33, 66 and 100; with numPdf 4 they give 25, 50, 75 and 100.
        // numPdf must be non-zero, so it is meant to follow the picker result that sets it.
        int percentage = (++pdfCount) * 100 / numPdf;
        Util.setPercentageLoader(percentage);
        // The completion event is written only once, when the count equals the batch size. Its
        // name repeats the single or multiple choice made when the batch started.
        if(pdfCount == numPdf){
            Util.hideLoaderPercentage(getActivity(), 200);
          Events.CSE eventName = (numPdf == 1) ? Events.CSE.SAVE_SINGLE_ATTACHMENT
                    : Events.CSE.SAVE_MULTIPLE_ATTACHMENTS;
            writeCSEEvent(eventName, Statuses.COMPLETE,
                    "", "", null, "","");
        }
    }

    private void setTextAndImageMenuPopUp(AlertDialog.Builder dialogBuilder, LayoutInflater inflater, final TextAndImage currentItem) {
        // Edit path for a signature row: the same popup as adding, but filled from the tapped
        // item.
        setTextAndImagePopUp(currentItem, dialogBuilder, inflater, resources.getString(R.string.cse_add_sign),
                resources.getString(R.string.cse_name));
    }

    /**
     * Info dialog: its fields start from the card's current text. Save copies the values back onto
     * the card at once, shows the card, and sends a CSEInfo to the presenter.
     */
    private void setInfoPopUp(AlertDialog.Builder dialogBuilder, LayoutInflater inflater) {
        View dialogView = inflater.inflate(R.layout.cse_info_popup, null);
        dialogBuilder.setView(dialogView);
        AlertDialog alertDialog = dialogBuilder.create();

        inspectorEditText = dialogView.findViewById(R.id.inspectorEditText);
        // The inspector field starts from the card, which refreshInfo may already have filled with
        // the current user's name.
        inspectorEditText.setText(cseInspector.getText().toString());

        //gets all EditText
        placeEditText = dialogView.findViewById(R.id.noteEditText);
        placeEditText.setText(placeEditTextInfoCard.getText());
        placeEditText.setOnFocusChangeListener((v, hasFocus) -> {
            Util.keyboardManager(placeEditText, hasFocus, getActivity());
        });

        companyEditText = dialogView.findViewById(R.id.companyEditText);
        companyEditText.setText(companyEditTextCard.getText());
        companyEditText.setOnFocusChangeListener((v, hasFocus) -> {
            Util.keyboardManager(companyEditText, hasFocus, getActivity());
        });

        customerEditText = dialogView.findViewById(R.id.customerEditText);
        customerEditText.setText(customerEditTextCard.getText());
        customerEditText.setOnFocusChangeListener((v, hasFocus) -> {
            Util.keyboardManager(customerEditText, hasFocus, getActivity());
        });

        ImageView placeMicrophone = dialogView.findViewById(R.id.microphone_place);
        ImageView companyMicrophone = dialogView.findViewById(R.id.microphone_company);
        ImageView customerMicrophone = dialogView.findViewById(R.id.microphone_customer);
        ImageView inspectorMicrophone = dialogView.findViewById(R.id.microphone_inspector);

        // Each info microphone sends its own request code, and onActivityResult writes the result
        // into the matching static field.
        placeMicrophone.setOnClickListener(v -> {
                voiceRecognition(Costants.INFO_PLACE_REC);
            }
        );
        companyMicrophone.setOnClickListener(v -> {
                voiceRecognition(Costants.INFO_COMPANY_REC);
            }
        );
        customerMicrophone.setOnClickListener(v -> {
                voiceRecognition(Costants.INFO_CUSTOMER_REC);
            }
        );
        inspectorMicrophone.setOnClickListener(v -> {
                voiceRecognition(13);
            }
        );

        dateTextView = dialogView.findViewById(R.id.inspection_date_label);
        dateTextView.setText(cseDateLabelInfoCard.getText());

        // One calendar, taken once when the popup opens, sets the date picker's initial day and is
        // handed to Util.setDatePickerDialog along with the label.
        final Calendar calendar = Calendar.getInstance();

        dateTextView.setOnClickListener(v -> {
            DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(),
                    Util.setDatePickerDialog(dateTextView, calendar),
                    calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH));
            datePickerDialog.show();
        });

        hourTextView = dialogView.findViewById(R.id.cse_hour_label);
        hourTextView.setText(cseHourLabelInfoCard.getText());
        hourTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Time pickers open at the current time, not at the time already on the label, and
                // respect the device's 12 or 24 hour setting.
                Calendar calendar = Calendar.getInstance();
                int hour = calendar.get(Calendar.HOUR_OF_DAY);
                int minute = calendar.get(Calendar.MINUTE);

                TimePickerDialog timePickerDialog = new TimePickerDialog(getContext(),
                        new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker view, int hourOfDay, int minuteSelected) {
                                // Always stored as zero-padded 24-hour text, for example hour 9
                                // and minute 5 become "09:05", whatever format the picker showed.
                                hourTextView.setText(String.format("%02d:%02d", hourOfDay, minuteSelected));
                            }
                        }, hour, minute, android.text.format.DateFormat.is24HourFormat(getContext()));

                timePickerDialog.show();
            }
        });

        endHourTextView = dialogView.findViewById(R.id.cse_end_hour_label);
        endHourTextView.setText(cseEndHourLabelInfoCard.getText());
        endHourTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar calendar = Calendar.getInstance();
                int hour = calendar.get(Calendar.HOUR_OF_DAY);
                int minute = calendar.get(Calendar.MINUTE);

                TimePickerDialog timePickerDialog = new TimePickerDialog(getContext(),
                        new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker view, int hourOfDay, int minuteSelected) {
                                endHourTextView.setText(String.format("%02d:%02d", hourOfDay, minuteSelected));
                            }
                        }, hour, minute, android.text.format.DateFormat.is24HourFormat(getContext()));

                timePickerDialog.show();
            }
        });

        TextView cancelButton = dialogView.findViewById(R.id.feedback_cancel);
        cancelButton.setOnClickListener(v -> {
                alertDialog.dismiss();
                OpenAIClient.resetAiElaboratedNotes();
        });

        TextView saveButton = dialogView.findViewById(R.id.feedback_save);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String place = placeEditText.getText().toString();
                String company = companyEditText.getText().toString();
                String customer = customerEditText.getText().toString();
                String date = dateTextView.getText().toString();
                String inspector = inspectorEditText.getText().toString();
                String hour = hourTextView.getText().toString();
                String endHour = endHourTextView.getText().toString();

                // The card is updated before the save call, so it shows the new values even before
                // the presenter answers; getCurrentCSEDetailFromView will read these values.
                placeEditTextInfoCard.setText(place);
                companyEditTextCard.setText(company);
                customerEditTextCard.setText(customer);
                cseDateLabelInfoCard.setText(date);
                cseInspector.setText(inspector);
                cseHourLabelInfoCard.setText(hour);
                cseEndHourLabelInfoCard.setText(endHour);

                // Timestamp and current user id are added here, and reusing the existing info id
                // makes this save update the same record rather than add a second one.
                CSEInfo info = new CSEInfo(customer, date, place, company, hour, endHour,
                        Util.getCurrentTimestamp(), mPresenter.getCurrentUser().getId(), inspector);
                if (mCurrentInfo != null) {
                    info.setInfoId(mCurrentInfo.getInfoId());
                }

                addInfo.setVisibility(View.GONE);
                addInfoText.setVisibility(View.GONE);
                info_card.setVisibility(View.VISIBLE);
                SendinBlueUtils.writeTagToSB("cseSaveInfo");
                writeCSEEvent(Events.CSE.SAVE_INFO, Statuses.START,
                        "", "", null, "", "");
                // The dialog closes right after the save request; the card keeps the values copied
                // above whatever the presenter reports.
                mPresenter.saveCseInfo(cse, info);
                alertDialog.dismiss();
                OpenAIClient.resetAiElaboratedNotes();
            }
        });
        alertDialog.show();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setOnCancelListener(dialog -> OpenAIClient.resetAiElaboratedNotes());
        ColorDrawable back = new ColorDrawable(Color.TRANSPARENT);
        alertDialog.getWindow().setBackgroundDrawable(back);
    }

    private void setTwoTextAndImageMenuPopUp(AlertDialog.Builder dialogBuilder, LayoutInflater inflater, final TwoTextAndImage currentItem) {
        // Found-that edit path: empty hints, so the two fields show no hint text, unlike the add
        // path from setAttachmentsPopUp.
        setTwoTextAndImagePopUp(currentItem, dialogBuilder, inflater, "", "");
    }

    private void setTextAndTextMenuPopUp(AlertDialog.Builder dialogBuilder, LayoutInflater inflater, TextAndText currentItem, int type) {
        // Maps a row's type code to the edit title and the two hints; a code outside 6 to 10 opens
        // nothing.
        switch (type) {
            case 6:
                setTwoTextSimplePopUp(currentItem, dialogBuilder, inflater, 6,
                        resources.getString(R.string.cse_mod_present), resources.getString(R.string.cse_name),
                        resources.getString(R.string.cse_role),0);
                break;

            case 7:
                setTwoTextSimplePopUp(currentItem, dialogBuilder, inflater, 7,
                        resources.getString(R.string.cse_mod_customer_present), resources.getString(R.string.cse_name),
                        resources.getString(R.string.cse_role),0);
                break;

            case 8:
                setTwoTextSimplePopUp(currentItem, dialogBuilder, inflater, 8,
                        resources.getString(R.string.cse_mod_delegate), resources.getString(R.string.cse_delegate),
                        resources.getString(R.string.cse_company),0);
                break;

            case 9:
                setTwoTextSimplePopUp(currentItem, dialogBuilder, inflater, 9,
                        resources.getString(R.string.cse_mod_production), resources.getString(R.string.cse_production),
                        resources.getString(R.string.cse_description),0);
                break;

            case 10:
                setTwoTextSimplePopUp(currentItem, dialogBuilder, inflater, 10,
                        resources.getString(R.string.cse_mod_observation), resources.getString(R.string.cse_num),
                        resources.getString(R.string.cse_description),0);
                break;

            default:
                break;
        }
    }

    /**
     * Signature dialog with one note field and a drawn or picked image. A null currentItem creates
     * a new signature; otherwise the note and cloud image are shown and the item's id is kept.
     */
    private void setTextAndImagePopUp(final TextAndImage currentItem, AlertDialog.Builder dialogBuilder, LayoutInflater inflater, String titlePopup, String hint) {
        // Cleared at the start so an image from a cancelled popup cannot be saved with this
        // signature.
        pathImage = null;

        View dialogView = inflater.inflate(R.layout.text_and_image_popup, null);
        dialogBuilder.setView(dialogView);
        AlertDialog alertDialog = dialogBuilder.create();
        image = dialogView.findViewById(R.id.photo_view);
        addText = dialogView.findViewById(R.id.add_text);
        // Assigned here so VOICE_RECOGNITON_NOTE results land in this popup's field.
        noteEdit = dialogView.findViewById(R.id.feedbackNoteEditText);
        TextInputLayout etFeedback = dialogView.findViewById(R.id.feedbackNoteSubTextLayout);
        etFeedback.setHint(hint);

        if (currentItem != null) {
            noteEdit.setText(currentItem.getNote());
            image.setImageResource(android.R.color.transparent);
            if (currentItem.getImageCloudUrl() != null && !currentItem.getImageCloudUrl().equalsIgnoreCase("")) {
                addText.setVisibility(View.GONE);
                Glide.with(getContext())
                        .load(currentItem.getImageCloudUrl())
                        .placeholder(R.drawable.ph_image)
                        .centerCrop()
                        .into(image);
            }
        }
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        noteEdit.requestFocus();
        imm.showSoftInput(noteEdit, InputMethodManager.SHOW_IMPLICIT);

        TextView tvTitle = dialogView.findViewById(R.id.feedback_label);
        tvTitle.setText(titlePopup);

        ImageView microphone = dialogView.findViewById(R.id.microphone);
        microphone.setOnClickListener(v -> {
                voiceRecognition(Costants.VOICE_RECOGNITON_NOTE);
            }
        );

        TextView cancelButton = dialogView.findViewById(R.id.feedback_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
                pathImage = null;
            }
        });

        TextView saveButton = dialogView.findViewById(R.id.feedback_save);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String noteString = noteEdit.getText().toString();
                String notesToSave = "";

                // An empty note with no new image closes without saving, even in edit mode. A
                // signature item can therefore not be saved with only its old picture and no text.
                if (noteString.equalsIgnoreCase("") && pathImage == null) {
                    alertDialog.dismiss();
                } else {
                    String note = noteEdit.getText().toString();

                    // Same notesToSave rule as the found-that popup: previous notes from
                    // OpenAIClient are kept only when they differ from the saved note.
                    if(!OpenAIClient.getPreviousNotes().equals(note)) {
                        notesToSave = OpenAIClient.getPreviousNotes();
                    }

                    TextAndImage newImageItem;
                    // The third argument is the new image path, or null when none was picked. The
                    // fourth keeps the edited item's cloud URL, or "" for a new one, so an
                    // unchanged signature picture is kept.
                    if (currentItem != null) {
                        if (pathImage != null) {
                            newImageItem = new TextAndImage(noteEdit.getText().toString(), notesToSave, pathImage, currentItem.getImageCloudUrl(), Util.getCurrentTimestamp(), mPresenter.getCurrentUser().getId());
                        } else {
                            newImageItem = new TextAndImage(noteEdit.getText().toString(), notesToSave, null, currentItem.getImageCloudUrl(), Util.getCurrentTimestamp(), mPresenter.getCurrentUser().getId());
                        }
                        newImageItem.setId(currentItem.getId());
                    } else {
                        if (pathImage != null) {
                            newImageItem = new TextAndImage(noteEdit.getText().toString(), notesToSave, pathImage, "", Util.getCurrentTimestamp(), mPresenter.getCurrentUser().getId());
                        } else {
                            newImageItem = new TextAndImage(noteEdit.getText().toString(), notesToSave, null, "", Util.getCurrentTimestamp(), mPresenter.getCurrentUser().getId());
                        }
                    }
                    pathImage = null;
                    SendinBlueUtils.writeTagToSB("cseSaveSign");
                    writeCSEEvent(Events.CSE.SAVE_SIGN, Statuses.START,
                            "", "", null, note, notesToSave);
                    mPresenter.saveSign(cse, newImageItem);
                    alertDialog.dismiss();
                }
            }
        });

        image = dialogView.findViewById(R.id.photo_view);
        // The image area opens SignActivity for a drawn signature, and its result arrives in
        // onActivityResult under SIGN_ACTIVITY.
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent =  new Intent(getActivity(), SignActivity.class);
                startActivityForResult(intent, Costants.SIGN_ACTIVITY);
            }
        });

        alertDialog.show();
        // Set after show because the dialog window exists only then; outside touches do not
        // dismiss this dialog.
        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        alertDialog.setCanceledOnTouchOutside(false);
        ColorDrawable back = new ColorDrawable(Color.TRANSPARENT);
        alertDialog.getWindow().setBackgroundDrawable(back);
    }

    /**
     * Dialog for a text pair in one of the sections coded 6 to 10. A null currentItem means a new
     * row; otherwise both fields start from the item. Save passes the item, both texts and the
     * type to saveTextAndText.
     */
    private void setTwoTextSimplePopUp(final TextAndText currentItem, AlertDialog.Builder dialogBuilder, LayoutInflater inflater, int type,
                                       String titlePopup, String firstTextHint, String secondTextHint, int number_line) {

        View dialogView = inflater.inflate(R.layout.new_simple_text_popup, null);
        dialogBuilder.setView(dialogView);
        AlertDialog alertDialog = dialogBuilder.create();

        TextView titleTextView = dialogView.findViewById(R.id.newInspectorLabel);
        titleTextView.setText(titlePopup);

        TextInputLayout etName = dialogView.findViewById(R.id.inspectorNameEditTextLayout);
        firstText = dialogView.findViewById(R.id.inspectorNameEditText);
        etName.setHint(firstTextHint);

        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        firstText.requestFocus();
        imm.showSoftInput(firstText, InputMethodManager.SHOW_IMPLICIT);

        ImageView nameMicrophone = dialogView.findViewById(R.id.microphone_name);
        ImageView roleMicrophone = dialogView.findViewById(R.id.microphone_role);
        nameMicrophone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // People sections (6, 7 and 8) use FIRST_REC_NAME so the spoken name is formatted
                // by Util.nameUpperLetter; productions and observations use FIRST_REC.
                if (type == 6 || type == 7 || type== 8) {
                    voiceRecognition(Costants.FIRST_REC_NAME);
                } else {
                    voiceRecognition(Costants.FIRST_REC);
                }
            }
        });
        roleMicrophone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                voiceRecognition(Costants.SECOND_REC);
            }
        });

        TextInputLayout etRole = dialogView.findViewById(R.id.inspectorRoleEditTextLayout);
        secondText = dialogView.findViewById(R.id.inspectorRoleEditText);
        etRole.setHint(secondTextHint);
        secondText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                Util.keyboardManager(secondText, hasFocus, getActivity());
            }
        });

        if (currentItem != null) {
            firstText.setText(currentItem.getFirstText());
            secondText.setText(currentItem.getSecondText());
        }

        // With number_line 1 the first field becomes single-line and the second multi-line, up to
        // 3 lines. Any other value keeps the layout's settings.
        if (number_line == 1) {
            firstText.setSingleLine(true);
            firstText.setMaxLines(3);
            secondText.setSingleLine(false);
            secondText.setMaxLines(3);
        }

        TextView cancelButton = dialogView.findViewById(R.id.new_inspector_cancel);
        cancelButton.setOnClickListener(v -> {
                alertDialog.dismiss();
                OpenAIClient.resetAiElaboratedNotes();
        });

        TextView saveButton = dialogView.findViewById(R.id.new_inspector_next);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String firstString = firstText.getText().toString();
                String secondString = secondText.getText().toString();
                String previousNotes = "";
                if(!OpenAIClient.getPreviousNotes().equals(secondString)) {
                    previousNotes = OpenAIClient.getPreviousNotes();
                }
                // The presenter gets the original item, or null when adding, and decides whether
                // this is a new row or an update.
                mPresenter.saveTextAndText(cse, currentItem, firstString, secondString, type);
                alertDialog.dismiss();
                OpenAIClient.resetAiElaboratedNotes();
                // The event name is derived from the same type code via
                // BigQueryManager.cseEventNameFromType, so each section logs its own save event.
                Events.CSE cseEvent = BigQueryManager.cseEventNameFromType(type);
                writeCSEEvent(cseEvent, Statuses.START,
                        "", "", null, "", "");
            }
        });

        TextView aiButton = dialogView.findViewById(R.id.simple_text_ai);
        // Same AI toggle as the found-that popup, applied to the second field: with text and no
        // pending result it requests a rewrite, otherwise it restores the previous notes.
        aiButton.setOnClickListener(v -> {
            // Check if the text in the EditText is empty
            if (secondText.getText().toString().isEmpty()) {
                // Show a Toast message if the text is empty
                try {
                    Toast.makeText(requireContext(), R.string.ai_toast_message, Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    // Log the error
                    android.util.Log.e("JournalAddObservationPo", "Error in showing toast", e);
                }
                return; // Exit the method early if the text is empty
            }

            if (!OpenAIClient.getAiElaboratedNotes().isEmpty()) {
                secondText.setText(OpenAIClient.getPreviousNotes());
                aiButton.setText(getResources().getString(R.string.ai_button_text));
                aiButton.setBackgroundResource(R.drawable.button_blue);
                OpenAIClient.resetAiElaboratedNotes(); // Reset the AI elaborated notes
            } else {
                Util.showLoader(getActivity());
                OpenAIClient.elaborateNotes(secondText.getText().toString(), (elaboratedNotes, error) -> {
                    if (error != null) {
                        // Handle the error
                        Log.e("ReportFormView", "Error in elaborating note with AI:", error);
                    } else {
                        // Update your UI with the elaborated notes
                        Log.d("ReportFormView", "Note elaborated successfully with AI");
                        secondText.setText(elaboratedNotes);
                        aiButton.setText(getResources().getString(R.string.revert_button_text));
                        aiButton.setBackgroundResource(R.drawable.button_gray);
                    }
                    Util.hideLoader();
                    return null;
                });
            }
        });


        alertDialog.show();
        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setOnCancelListener(dialog -> OpenAIClient.resetAiElaboratedNotes());
        ColorDrawable back = new ColorDrawable(Color.TRANSPARENT);
        alertDialog.getWindow().setBackgroundDrawable(back);
    }

    /**
     * Shows a document through ShowPdfPopUp; any exception while building or showing it is caught
     * and discarded, so the caller gets no error.
     */
    public void showDocumentsPopUp(Document document) {
        try {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
            LayoutInflater inflater = getLayoutInflater();
            ShowPdfPopUp.show(dialogBuilder, inflater, document, getActivity(), getContext());
        } catch (Exception ignore) {
        }
    }

    /**
     * Menu for adding found-that material. Notes open the found-that popup; camera burst results
     * come back as ADD_BURST_PHOTO_CODE; gallery multi-pick goes to saveMultipleImages; existing
     * photos start retrieveGalleryItems.
     */
    public void setAttachmentsPopUp( AlertDialog.Builder dialogBuilder, LayoutInflater inflater) {

        View dialogView = inflater.inflate(R.layout.report_menu_popup_four_button, null);

        dialogBuilder.setView(dialogView);
        final AlertDialog alertDialog = dialogBuilder.create();

        TextView modMenuLabel = dialogView.findViewById(R.id.modMenuLabel);
        modMenuLabel.setText(resources.getString(R.string.inspection_add_attachment));

        TextView modifyButton = dialogView.findViewById(R.id.modifyButton);
        modifyButton.setText(resources.getString(R.string.accounting_add_other_notes));
        // The found-that popup is opened before this menu closes; both share the same builder, and
        // each created its own dialog.
        modifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTwoTextAndImagePopUp(null, dialogBuilder, inflater, resources.getString(R.string.cse_object), resources.getString(R.string.cse_description));
                alertDialog.dismiss();
            }
        });

        //add multiple pics
        TextView modifyDelete = dialogView.findViewById(R.id.modMenuDelete);
        modifyDelete.setText(resources.getString(R.string.takeMutiplePics));
        final Fragment fragment = this;
        modifyDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SendinBlueUtils.writeTagToSB(SendinBlueUtils.MULTI_PIC_OPTION);
                // The burst camera gets this fragment as the result target, so onActivityResult
                // receives the burst code and uploads the photos.
                CameraBurstUtils.openCameraView(getActivity(), fragment, true, false);
                alertDialog.dismiss();
            }
        });

        //add multiple pics from gallery
        TextView modifyShare = dialogView.findViewById(R.id.modShare);
        modifyShare.setVisibility(View.VISIBLE);
        modifyShare.setText(resources.getString(R.string.uploadPicsFromGallery));
        modifyShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = getActivity();
                // The picker opens only after the storage permission is granted, and this menu is
                // dismissed only then, so a refusal leaves the menu open.
                StoragePermissionManager.validatePermission(activity, new StoragePermissionManager.OnPermissionGrantedListener() {
                    @Override
                    public void onPermissionGranted() {
                        TedImagePicker.with(activity)
                                .title(resources.getString(R.string.multipleImagesTitle))
                                .buttonText(resources.getString(R.string.multipleImagesDoneButton))
                                .mediaType(MediaType.IMAGE)
                                .startMultiImage(new OnMultiSelectedListener() {
                                    @Override
                                    public void onSelected(@NonNull List<? extends Uri> uriList) {
                                        // The picked URIs go straight to the presenter with the
                                        // activity; the list may be empty if the user confirms
                                        // without a selection.
                                        mPresenter.saveMultipleImages(cse, uriList, activity);
                                    }
                                });
                        alertDialog.dismiss();
                    }
                });
            }
        });


        //add existing photo
        TextView additionalPic = dialogView.findViewById(R.id.galleryButton);
        // Asks the presenter for gallery items; the selection popup itself is built in
        // onItemGalleryRetrieved.
        additionalPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.retrieveGalleryItems();
                alertDialog.dismiss();
            }
        });

        //cancel
        TextView cancelButton = dialogView.findViewById(R.id.modMenuCancel);
        cancelButton.setBackgroundResource(R.drawable.button_gray);
        cancelButton.setText(resources.getString(R.string.cancel));
        cancelButton.setOnClickListener(v -> {
                alertDialog.dismiss();
                OpenAIClient.resetAiElaboratedNotes();
        });
        alertDialog.show();
        alertDialog.setOnCancelListener(dialog -> OpenAIClient.resetAiElaboratedNotes());

        ColorDrawable back = new ColorDrawable(Color.TRANSPARENT);
        alertDialog.getWindow().setBackgroundDrawable(back);
    }

    //methods from popupgallerylistphoto
    public void onGalleryClosed() {
        // Closes the gallery popup, sends every photo collected since it opened, then clears the
        // list so the next session starts empty. It calls close on popupGalleryListPhoto, so that
        // popup must already exist.
        popupGalleryListPhoto.close();
        mPresenter.addGalleryPhotoToReport( cse, photoGalleries);
        photoGalleries.clear();
    }

    public void onItemSelected(PhotoGallery photo) {
        // Selecting the same photo twice adds it twice; deselect removes one matching entry, found
        // by equals.
        photoGalleries.add(photo);
    }

    public void onItemDeselected(PhotoGallery photo) {
        photoGalleries.remove(photo);
    }

    /**
     * Wraps analytics writes. requireContext throws IllegalStateException when the fragment is
     * detached, and that exception and any other are logged and dropped, so a failed event never
     * breaks the user action.
     */
    private void writeCSEEvent(Events.CSE eventName, Statuses status,
                               String message, String errorMessage, Integer photoNumber, String text, String correctedText) {
        try {
            BigQueryManager.writeCSEEvent(requireContext(),
                    eventName,
                    status,
                    message,
                    errorMessage,
                    photoNumber,
                    text,
                    correctedText);
        } catch (Exception e) {
            Log.e("CSEFormView", "Error in sending CSE event", e);
        }
    }
}

/*
 * Fragment for the inspection report form. It shows one inspection's info card and lists of
 * inspectors, found-that notes, comments, photo attachments, signatures and attached PDFs, with
 * popups to add, edit or delete entries. User actions go to the presenter as save, delete, upload
 * or create-PDF calls. Results come back through the public refresh and callback methods, which
 * swap adapter data or finish a multi-step flow such as fetching the letterhead and then building
 * the PDF. Camera, signature, speech and document-picker screens answer through onActivityResult,
 * routed by request code into the fields the last opened popup left set. Most actions also send a
 * tag and an inspection event for tracking.
 */
package obronix.me.beta.reports.inspectionReport;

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
import obronix.me.beta.reports.inspectionReport.adapter.FeedbacksAdapter;
import obronix.me.beta.reports.inspectionReport.adapter.InspectorsAdapter;
import obronix.me.beta.reports.inspectionReport.adapter.MenuInspectionModListener;
import obronix.me.beta.reports.inspectionReport.adapter.MyListView;
import obronix.me.beta.reports.inspectionReport.adapter.OnInspectorClickListener;
import obronix.me.beta.reports.inspectionReport.adapter.OnListClickListener;
import obronix.me.beta.reports.inspectionReport.clickListeners.AttachExpandIconListener;
import obronix.me.beta.reports.inspectionReport.clickListeners.CommentExpandIconListener;
import obronix.me.beta.reports.inspectionReport.clickListeners.ExpansionHandler;
import obronix.me.beta.reports.inspectionReport.clickListeners.FoundThatExpandIconListener;
import obronix.me.beta.reports.inspectionReport.clickListeners.InfoExpandIconListener;
import obronix.me.beta.reports.inspectionReport.clickListeners.PicsExpandIconListener;
import obronix.me.beta.reports.inspectionReport.clickListeners.PresentsExpandIconListener;
import obronix.me.beta.reports.inspectionReport.clickListeners.SignExpandIconListener;
import obronix.me.beta.reports.inspectionReport.model.Feedback;
import obronix.me.beta.reports.inspectionReport.model.Inspection;
import obronix.me.beta.reports.inspectionReport.model.InspectionDetail;
import obronix.me.beta.reports.inspectionReport.model.InspectionInfo;
import obronix.me.beta.reports.inspectionReport.model.Inspector;
import obronix.me.beta.reports.pdfAttached.OnPdfAttachedClickListener;
import obronix.me.beta.reports.pdfAttached.PdfAttachedAdapter;
import obronix.me.beta.utils.ActivityUtils;
import obronix.me.beta.utils.BigQueryManager;
import obronix.me.beta.utils.Costants;
import obronix.me.beta.utils.MyAnimationUtils;
import obronix.me.beta.utils.OpenAIClient;
import obronix.me.beta.utils.SendinBlueUtils;
import obronix.me.beta.utils.ShowPdfPopUp;
import obronix.me.beta.utils.Util;
import obronix.me.beta.utils.permissions.StoragePermissionManager;
import obronix.me.beta.utils.share.ShareView;
import obronix.me.beta.utils.share.model.ShareDocument;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AlertDialog.Builder;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.util.FitPolicy;

import gun0912.tedimagepicker.builder.TedImagePicker;
import gun0912.tedimagepicker.builder.listener.OnMultiSelectedListener;
import gun0912.tedimagepicker.builder.type.MediaType;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The presenter arrives through setPresenter or, if absent, is fetched from the DataRepository
 * singleton, so a recreated fragment can still reach the presenter an earlier instance registered.
 */
public class ReportFormView extends Fragment {

    /**
     * Inflated layout kept so onResume can rebuild the expansion buttons against the same view
     * tree.
     */
    private View root;

    /**
     * Inspection whose data the form edits; set through setInspection before use. Every save,
     * delete and upload below passes it or its id to the presenter.
     */
    private Inspection selectedInspection;
    /**
     * May be null until onCreateView or onResume fills it from the repository, so onCreate only
     * loads the report when it was injected early.
     */
    private ReportContract.Presenter mPresenter;

    // Companies menu views
    private MyListView inspectorListView;
    private InspectorsAdapter mInspectorAdapter;
    /**
     * Backing list handed to the inspector adapter at construction; later data arrives through
     * refreshInspectors and replaceData.
     */
    private ArrayList<Inspector> mInspectors = new ArrayList<>();
    /**
     * Row clicks on an inspector open its edit/delete menu, each time on a fresh dialog builder.
     */
    OnInspectorClickListener inspectorItemListener = new OnInspectorClickListener() {
        @Override
        public void onInspectorClick(Inspector clickedInspector) {
            Builder dialogBuilder = new Builder(getContext());
            LayoutInflater inflater = getLayoutInflater();
            setInspectorMenuPopUp(dialogBuilder, inflater, clickedInspector);
        }
    };

    // Inspection menu views
    private ReportView reportView;
    /**
     * Opens the rename/share/delete menu for an inspection row, again with its own builder so the
     * popup does not reuse another dialog's view.
     */
    MenuInspectionModListener menuInspectionItemListener = new MenuInspectionModListener() {
        @Override
        public void onInspectionModClick(Inspection clickedInspection) {
            Builder dialogBuilder = new Builder(getContext());
            LayoutInflater inflater = getLayoutInflater();
            setInspectionMenuPopUp(dialogBuilder, inflater, clickedInspection);
        }
    };

    // Found that menu views
    private MyListView foundThatListView;
    private FeedbacksAdapter mFoundThatAdapter;
    /**
     * Starting rows of the found-that adapter; the same adapter pattern repeats for comments,
     * attachments and signatures.
     */
    private ArrayList<Feedback> mFoundThat = new ArrayList<>();

    // Comment menu views
    private MyListView commentListView;
    private FeedbacksAdapter mCommentAdapter;
    private ArrayList<Feedback> mComments = new ArrayList<>();

    //Attachment menu views
    private MyListView attachmentThatListView;
    private FeedbacksAdapter mAttachmentAdapter;
    private ArrayList<Feedback> mAttachments = new ArrayList<>();

    // PopUp Feedback menu views
    private ImageView image;
    /**
     * Static so onActivityResult can write speech results into the note field of whichever
     * feedback popup was opened last.
     */
    static EditText noteEdit;
    private TextView addText;
    private Resources resources;
    /**
     * Local path of a photo or signature taken from the feedback popup. onActivityResult sets it,
     * and Save or Cancel reads it and then resets it to null.
     */
    private String pathImage = null;
    /**
     * Kept as a field, not a local, because onActivityResult dismisses this dialog when gallery
     * photos are added from the camera screen.
     */
    private AlertDialog alertDialogFeedback;

    // Sign menu views
    private MyListView signListView;
    private FeedbacksAdapter mSignAdapter;
    private ArrayList<Feedback> mSigns = new ArrayList<>();
    /**
     * Set to this fragment in onResume; the multi-photo camera uses it as the receiver of its
     * result.
     */
    private Fragment fragment;


    // Inspection info
    private ImageView addInfo;
    private TextView addInfoText;
    private ImageView addInspector;
    private ImageView addFoundThat;
    private ImageView addComment;
    private ImageView addAttachment;
    private ImageView addSign;
    private ImageView addPdfAttached;
    private RelativeLayout relative_back;
    private RelativeLayout info_card;
    private TextView dateTextView;
    /**
     * Last info loaded by refreshInfo. Saving the info popup copies its id, so the presenter gets
     * an existing record back instead of a new one.
     */
    private InspectionInfo mCurrentInfo;
    /**
     * Static like noteEdit, so speech results for place and inspected-by reach the info popup's
     * fields.
     */
    static EditText placeEditText;
    static EditText inspectedByEditText;

    // Final info_card
    private EditText placeEditTextInfoCard;
    private EditText inspectedByEditTextInfoCard;
    private TextView inspectionDateLabelInfoCard;
    private ImageView infoModIcon;

    // Pdf attached
    private MyListView pdfAttachedListView;
    private PdfAttachedAdapter mPdfAttachedAdapter;
    private ArrayList<Document> mPdfAttached = new ArrayList<>();

    /**
     * Number of PDFs started in the last document-picker result, used as the divisor in
     * checkPdfCount.
     */
    private int numPdf = 0;
    /**
     * Number of those PDF uploads reported finished so far through checkPdfCount.
     */
    private int pdfCount = 0;



    //Popup Gallery
    private PopupGalleryListPhoto popupGalleryListPhoto;
    /**
     * Photos picked in the in-app gallery popup, collected by the select/deselect callbacks until
     * onGalleryClosed sends them.
     */
    private final ArrayList<PhotoGallery> photoGalleries = new ArrayList<>();

    private TextView createPDF;

    // Inspector popup views
    static EditText inspectorName;
    static EditText inspectorRole;

    /**
     * Asks the presenter to load the report by id. It prefers the id of selectedInspection and
     * falls back to the id the presenter stored, which covers a fragment rebuilt without
     * setInspection. Nothing loads if no presenter was injected before creation.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(mPresenter != null) {
            if(selectedInspection !=  null) {
                mPresenter.getReportByID(selectedInspection.getIdInspection());
            } else {
                mPresenter.getReportByID(mPresenter.getSelectedReportId());
            }
        }
    }

    /**
     * Kept only to pass on to the gallery popup built in onGalleryItemsRetrieved.
     */
    public void setReportView(ReportView reportView) {
        this.reportView = reportView;
    }

    /**
     * Builds the form: finds the views, wires one adapter per list and attaches every add, edit
     * and navigation listener. It also logs an open event.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.report_inspection_form, container, false);

        // Falls back to the presenter registered in DataRepository by setPresenter, so the click
        // handlers below never see a null presenter.
        if (mPresenter == null) {
            mPresenter = DataRepository.getInstance().getReportPresenter();
        }

        // Expansion buttons
        new ExpansionHandler(getActivity(), root, mPresenter).setButtons();
        ((ImageView) root.findViewById(R.id.exp_task)).setOnClickListener(new FoundThatExpandIconListener(getActivity(), root, mPresenter));
        ((ImageView) root.findViewById(R.id.exp_comments)).setOnClickListener(new CommentExpandIconListener(getActivity(), root, mPresenter));
        ((ImageView) root.findViewById(R.id.exp_pic)).setOnClickListener(new PicsExpandIconListener(getActivity(), root, mPresenter));
        ((ImageView) root.findViewById(R.id.attach_exp)).setOnClickListener(new AttachExpandIconListener(getActivity(), root, mPresenter));
        ((ImageView) root.findViewById(R.id.presents_exp)).setOnClickListener(new PresentsExpandIconListener(getActivity(), root, mPresenter));
        ((ImageView) root.findViewById(R.id.exp_sign)).setOnClickListener(new SignExpandIconListener(getActivity(), root, mPresenter));
        ((ImageView) root.findViewById(R.id.exp_info)).setOnClickListener(new InfoExpandIconListener(getActivity(), root, mPresenter));
        // Cached for the string lookups that popup titles and hints make inside click handlers.
        resources = getResources();
        addInfo = (ImageView) root.findViewById(R.id.add_info);
        addInfoText = (TextView) root.findViewById(R.id.add_info_text);
        addInspector = (ImageView) root.findViewById(R.id.add_companies);
        addFoundThat = (ImageView) root.findViewById(R.id.add_task);
        addComment = (ImageView) root.findViewById(R.id.add_feedback);
        addAttachment = (ImageView) root.findViewById(R.id.add_attachments);
        addSign = (ImageView) root.findViewById(R.id.add_signatures);
        addPdfAttached = (ImageView) root.findViewById(R.id.add_pdf_attached);

        //inspection info final
        info_card = (RelativeLayout) root.findViewById(R.id.inspection_info_card_final);
        placeEditTextInfoCard = (EditText) root.findViewById(R.id.noteEditText);
        inspectedByEditTextInfoCard = (EditText) root.findViewById(R.id.inspectedByEditText);
        inspectionDateLabelInfoCard = (TextView) root.findViewById(R.id.inspection_date_label);
        infoModIcon = (ImageView) root.findViewById(R.id.info_mod_icon);
        relative_back = (RelativeLayout) root.findViewById(R.id.relative_option);

        // The info card fields only display values; making them non-focusable keeps the keyboard
        // closed so a tap reaches the click listeners that open the info popup.
        placeEditTextInfoCard.setFocusable(false);
        inspectedByEditTextInfoCard.setFocusable(false);

        createPDF = (TextView) root.findViewById(R.id.generate_pdf_inspection);

        // All four feedback adapters share listItemListener; the type constant passed to each one
        // tells the listener which kind of row was clicked.
        mInspectorAdapter = new InspectorsAdapter(getActivity(), mInspectors, inspectorItemListener);

        mFoundThatAdapter = new FeedbacksAdapter(getActivity(), mFoundThat, listItemListener, Costants.FOUND_THAT);
        mCommentAdapter = new FeedbacksAdapter(getActivity(), mComments, listItemListener, Costants.COMMENT);
        mAttachmentAdapter = new FeedbacksAdapter(getActivity(), mAttachments, listItemListener, Costants.ATTACHMENT);
        mSignAdapter = new FeedbacksAdapter(getActivity(), mSigns, listItemListener, Costants.SIGN);

        mPdfAttachedAdapter = new PdfAttachedAdapter(getActivity(), mPdfAttached, pdfAttachedListener);


        inspectorListView = (MyListView) root.findViewById(R.id.companies_list);
        inspectorListView.setAdapter(mInspectorAdapter);

        foundThatListView = (MyListView) root.findViewById(R.id.task_list);
        foundThatListView.setAdapter(mFoundThatAdapter);

        commentListView = (MyListView) root.findViewById(R.id.feedback_list);
        commentListView.setAdapter(mCommentAdapter);

        attachmentThatListView = (MyListView) root.findViewById(R.id.attachments_list);
        attachmentThatListView.setAdapter(mAttachmentAdapter);

        signListView = (MyListView) root.findViewById(R.id.signatures_list);
        signListView.setAdapter(mSignAdapter);

        pdfAttachedListView = (MyListView)root.findViewById(R.id.pdf_attached_list);
        pdfAttachedListView.setAdapter(mPdfAttachedAdapter);

        // PDF creation is two steps: the letterhead is requested here, and the presenter's answer
        // arrives in onLetterHeadRetrieved, which builds the PDF.
        createPDF.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.writeFacebookCreateReportEvent(getActivity());
                mPresenter.getLetterHead();
            }
        });

        // Called from onCreateView, which already runs on the main thread, so runOnUiThread runs
        // the animation at once.
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                MyAnimationUtils.animateTextView(createPDF);
            }
        });

        // Opens the letterhead screen where the data fetched later for PDF creation is managed.
        TextView goToCartaIntestata = (TextView) root.findViewById(R.id.goToCartaIntestata);
        goToCartaIntestata.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), LetterHeadActivity.class);
                startActivity(intent);

            }
        });

        // Popup to add/modify
        final Builder dialogBuilder = new Builder(getContext());
        // One builder and inflater serve every add/edit popup opened from this form; each popup
        // calls setView again before create, so the latest layout wins.
        final LayoutInflater popupInflater = getLayoutInflater();

        // Back button: clears every fragment, removes any fragment still tagged ReportView, then
        // adds a fresh ReportView with a new presenter under the same tag. This keeps a stale list
        // screen from sitting under the new one.
        relative_back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityUtils.removeAllFragments(getFragmentManager());

                ReportView mReportView = (ReportView) getFragmentManager()
                        .findFragmentByTag("ReportView");
                if (mReportView != null) {
                    getFragmentManager()
                            .beginTransaction()
                            .remove(mReportView)
                            .commit();
                }
                mReportView = ReportView.newInstance();
                mReportView.setPresenter(new ReportPresenter(mReportView, Injection.provideDataRepository(getActivity())));
                ActivityUtils.addFragmentToActivityWithTag(
                        getFragmentManager(), mReportView, R.id.frame_container, "ReportView");
            }
        });

        // The card fields are cleared before the popup opens because setInfoPopUp copies them in;
        // the add button therefore always starts empty.
        addInfo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SendinBlueUtils.writeTagToSB("inspAddInfo");
                placeEditTextInfoCard.setText("");
                inspectedByEditTextInfoCard.setText("");
                inspectionDateLabelInfoCard.setText("");

                setInfoPopUp(dialogBuilder, popupInflater);
            }
        });

        // Tapping the filled card opens the same popup prefilled from the card. The edit icon and
        // both card text fields below do the same.
        info_card.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SendinBlueUtils.writeTagToSB("inspAddInfo");
                setInfoPopUp(dialogBuilder, popupInflater);
            }
        });

        infoModIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SendinBlueUtils.writeTagToSB("inspAddInfo");
                setInfoPopUp(dialogBuilder, popupInflater);
            }
        });

        placeEditTextInfoCard.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SendinBlueUtils.writeTagToSB("inspAddInfo");
                setInfoPopUp(dialogBuilder, popupInflater);
            }
        });

        inspectedByEditTextInfoCard.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SendinBlueUtils.writeTagToSB("inspAddInfo");
                setInfoPopUp(dialogBuilder, popupInflater);
            }
        });

        // Stores the literal 4 as the selected report and saves this inspection's id in the
        // presenter, then opens the registry screen to pick inspectors. selectedInspection must
        // already be set.
        addInspector.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SendinBlueUtils.writeTagToSB("inspAddInspectors");
                mPresenter.setSelectedReport(4);
                mPresenter.setSelectedReportId(selectedInspection.getIdInspection());
                Intent intent = new Intent(getActivity(), RegistryActivity.class);
                startActivity(intent);
            }
        });

        // The first argument is null, so the shared feedback popup opens in create mode; title and
        // hint strings pick the found-that wording.
        addFoundThat.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SendinBlueUtils.writeTagToSB("inspAddFoundThat");
                setListPopUp(null, dialogBuilder, popupInflater, Costants.FOUND_THAT, resources.getString(R.string.inspection_add_found_that),
                        resources.getString(R.string.inspection_found_that));
            }
        });

        addComment.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SendinBlueUtils.writeTagToSB("inspAddComment");
                setListPopUp(null, dialogBuilder, popupInflater, Costants.COMMENT, resources.getString(R.string.inspection_add_comment),
                        resources.getString(R.string.inspection_comment));
            }
        });

        // Opens the chooser between multi-photo camera, device gallery and in-app gallery instead
        // of the single-photo feedback popup.
        addAttachment.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SendinBlueUtils.writeTagToSB("inspAddPicAtt");
                setAttachmentsPopUp(dialogBuilder, popupInflater);
            }
        });

        // Signatures reuse the feedback popup; the SIGN type makes its image open the signature
        // screen instead of the camera.
        addSign.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                SendinBlueUtils.writeTagToSB("inspAddSign");
                setListPopUp(null, dialogBuilder, popupInflater, Costants.SIGN, resources.getString(R.string.inspection_add_sign),
                        resources.getString(R.string.inspection_sign));
            }
        });

        // Opens the system document picker limited to PDFs with multiple selection allowed.
        // onActivityResult handles both a single URI and clip data.
        addPdfAttached.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                SendinBlueUtils.writeTagToSB("inspAddPdfAttached");
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                intent.setType("application/pdf");
                startActivityForResult(intent, Costants.PDF_ATTACHED_MULTIPLE_SELECTION);
            }
        });
        // Logged on every view creation, including recreation after returning to this fragment.
        writeInspectionEvent(BigQueryManager.Events.Inspection.OPEN_NEW, BigQueryManager.Events.Statuses.START, "", "", null, "", "");
        return root;
    }

    /**
     * Any failure while building the document popup is only logged, so a bad document never
     * crashes the form.
     */
    public void showDocumentsPopUp(Document doc) {
        try {
            Builder dialogBuilder = new Builder(getContext());
            LayoutInflater inflater = getLayoutInflater();
            ShowPdfPopUp.show(dialogBuilder, inflater,doc,getActivity(),getContext());
        } catch (Exception e) {
            Log.i("debugAP", "errore - " + e);
        }

    }

    /**
     * Must run before the user acts: inspector, feedback, PDF and gallery handlers all read
     * selectedInspection.
     */
    public void setInspection(Inspection inspection) {
        this.selectedInspection = inspection;
    }

    /**
     * Name dialog for an inspection. A null inspection leaves the field empty, otherwise it is
     * prefilled, and both cases go to presenter.newInspection with the name and that inspection.
     */
    private void setInspectionPopUp(Builder dialogBuilder, LayoutInflater inflater, final Inspection inspection) {
        View popup = inflater.inflate(R.layout.new_inspection_popup, null);
        dialogBuilder.setView(popup);

        final AlertDialog alertDialog = dialogBuilder.create();

        final EditText folderName = (EditText) popup.findViewById(R.id.inspectionNameEditText);

        if(inspection != null) {
            folderName.setText(inspection.getName());
        }

        folderName.setOnFocusChangeListener((v, hasFocus) ->
                Util.keyboardManager(folderName, hasFocus, getActivity()));


        TextView cancelButton = (TextView) popup.findViewById(R.id.new_inspection_cancel);
        cancelButton.setOnClickListener(view -> alertDialog.dismiss());

        TextView nextButton = (TextView) popup.findViewById(R.id.new_inspection_next);
        nextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                String name = folderName.getText().toString();

                // An empty name keeps the dialog open with an error; only a non-empty name reaches
                // the presenter.
                if (!name.isEmpty()) {
                    mPresenter.newInspection(name, inspection);
                    alertDialog.dismiss();
                } else {
                    folderName.setError(getResources().getString(R.string.folder_error));
                }
            }
        });

        alertDialog.show();
        // Set after show so a tap outside cannot drop typed text; the transparent background lets
        // the layout's own shape show.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
    }

    /**
     * Menu for one inspection row: rename, share or delete. The label shows the inspection name.
     */
    private void setInspectionMenuPopUp(Builder dialogBuilder, LayoutInflater inflater, final Inspection inspection) {
        View popup = inflater.inflate(R.layout.report_menu_popup, null);
        dialogBuilder.setView(popup);

        final AlertDialog alertDialog = dialogBuilder.create();

        TextView menuLabel = (TextView) popup.findViewById(R.id.modMenuLabel);
        menuLabel.setText(inspection.getName());

        TextView modifyButton = (TextView) popup.findViewById(R.id.modifyButton);
        modifyButton.setOnClickListener(new OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // The rename popup is built on the same builder
                                                // before this menu is dismissed, so the two dialogs
                                                // change over with no gap.
                                                setInspectionPopUp(dialogBuilder, inflater, inspection);
                                                alertDialog.dismiss();
                                            }
                                        }
        );

        TextView modShareButton = (TextView) popup.findViewById(R.id.modShare);
        modShareButton.setOnClickListener(new OnClickListener() {
                                              @Override
                                              public void onClick(View v) {
                                                  // Builds a share descriptor from the inspection's
                                                  // id, name, creator and role with a fixed list key,
                                                  // and shows the share view.
                                                  ShareDocument reportToShare = new ShareDocument(inspection.getIdInspection(), inspection.getName(), inspection.getCreatedById(), inspection.getRole(), "inspection_list");
                                                  new ShareView(getActivity(), reportToShare);
                                              }
                                          }
        );

        TextView deleteButton = (TextView) popup.findViewById(R.id.modMenuDelete);
        deleteButton.setOnClickListener(new OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                mPresenter.deleteInspection(inspection);
                                                alertDialog.dismiss();
                                            }
                                        }
        );

        TextView cancelButton = (TextView) popup.findViewById(R.id.modMenuCancel);
        cancelButton.setOnClickListener(view -> alertDialog.dismiss());

        alertDialog.show();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
    }

    /**
     * Reuses the report menu layout for an inspector, hides Share and swaps the modify label.
     */
    private void setInspectorMenuPopUp(Builder dialogBuilder, LayoutInflater inflater, final Inspector inspector) {
        View popup = inflater.inflate(R.layout.report_menu_popup, null);
        dialogBuilder.setView(popup);

        final AlertDialog alertDialog = dialogBuilder.create();

        TextView modShareButton = (TextView) popup.findViewById(R.id.modShare);
        modShareButton.setVisibility(View.GONE);

        TextView menuLabel = (TextView) popup.findViewById(R.id.modMenuLabel);
        menuLabel.setText(inspector.getName());

        TextView modifyButton = (TextView) popup.findViewById(R.id.modifyButton);
        modifyButton.setText(getResources().getString(R.string.report_mod));
        modifyButton.setOnClickListener(new OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                setInspectorPopUp(inspector, dialogBuilder, inflater);
                                                alertDialog.dismiss();
                                            }
                                        }
        );

        TextView deleteButton = (TextView) popup.findViewById(R.id.modMenuDelete);
        deleteButton.setOnClickListener(new OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // Deletion is scoped to the current inspection and
                                                // happens at once, with no confirmation step.
                                                mPresenter.deleteInspector(selectedInspection,
                                                        inspector);
                                                alertDialog.dismiss();
                                            }
                                        }
        );

        TextView cancelButton = (TextView) popup.findViewById(R.id.modMenuCancel);
        cancelButton.setOnClickListener(new OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                alertDialog.dismiss();
                                            }
                                        }
        );

        alertDialog.show();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
    }

    /**
     * Add/edit dialog for an inspector. A null inspector creates a new one; otherwise the fields
     * are prefilled and the same object goes to saveInspector so the presenter can update it.
     */
    private void setInspectorPopUp(Inspector inspector, Builder dialogBuilder, LayoutInflater inflater) {
        final Inspector currentInspector = inspector;

        View popup = inflater.inflate(R.layout.new_inspector_popup, null);

        dialogBuilder.setView(popup);

        final AlertDialog alertDialog = dialogBuilder.create();

        // Assigned to the static field so a speech result for INSPECTOR_NAME_REC lands in this
        // popup's field.
        inspectorName = (EditText) popup.findViewById(R.id.inspectorNameEditText);
        inspectorName.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Util.keyboardManager(inspectorName, hasFocus, getActivity());
            }
        });

        ImageView recordName = (ImageView) popup.findViewById(R.id.microphone_name);
        recordName.setOnClickListener(view -> {
            voiceRecognition(Costants.INSPECTOR_NAME_REC);
        });

        ImageView recordRole = (ImageView) popup.findViewById(R.id.microphone_role);
        recordRole.setOnClickListener(view -> {
            voiceRecognition(Costants.INSPECTOR_ROLE_REC);
        });

        inspectorRole = (EditText) popup.findViewById(R.id.inspectorRoleEditText);
        inspectorRole.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Util.keyboardManager(inspectorRole, hasFocus, getActivity());
            }
        });

        if(currentInspector != null) {
            inspectorName.setText(currentInspector.getName());
            inspectorRole.setText(currentInspector.getRole());
        }

        TextView cancel = (TextView) popup.findViewById(R.id.new_inspector_cancel);
        cancel.setOnClickListener(view -> {
            alertDialog.dismiss();
            OpenAIClient.resetAiElaboratedNotes();
        });

        TextView next = (TextView) popup.findViewById(R.id.new_inspector_next);
        next.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                String name = inspectorName.getText().toString();
                String role = inspectorRole.getText().toString();

                // Both fields are required. When both are empty only the name shows an error,
                // because the else-if chain stops at the first empty field.
                if (!name.isEmpty() && !role.isEmpty()) {
                    Inspection inspection = selectedInspection;
                    mPresenter.saveInspector(inspection, currentInspector, name, role);
                    alertDialog.dismiss();
                } else if (name.isEmpty()) {
                    inspectorName.setError(getResources().getString(R.string.new_inspector_name_error));
                } else if (role.isEmpty()) {
                    inspectorRole.setError(getResources().getString(R.string.new_inspector_role_error));
                }
                // The AI note state is reset after every Save tap, including taps that fail
                // validation, so no rewritten text survives into the next popup.
                OpenAIClient.resetAiElaboratedNotes();
            }
        });

        alertDialog.show();
        alertDialog.setCanceledOnTouchOutside(false);
        // Covers dismissal by back press, which does not go through the Cancel button's reset.
        alertDialog.setOnCancelListener(dialog -> OpenAIClient.resetAiElaboratedNotes());
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
    }

    /**
     * Re-fetches the presenter if the fragment lost it, clears the presenter's signup flag, hides
     * the tab bar this form does not use, and rebuilds the expansion buttons against root.
     */
    @Override
    public void onResume() {
        super.onResume();

        if(mPresenter == null)
            mPresenter = DataRepository.getInstance().getReportPresenter();
        if(mPresenter != null)
            mPresenter.setIsFromSignupInspection_false();

        if(mPresenter != null && mPresenter.getTabLayout() != null)
            mPresenter.getTabLayout().setVisibility(View.GONE);

        // Stored here because the camera-burst call inside an anonymous listener needs the
        // fragment and reads this field.
        fragment = this;
        new ExpansionHandler(getActivity(), root, mPresenter).setButtons();
    }

    /**
     * The presenter is also saved in the repository so onCreateView and onResume of later
     * instances can recover it.
     */
    public void setPresenter(ReportContract.Presenter presenter) {
        this.mPresenter = presenter;
        DataRepository.getInstance().setReportPresenter(presenter);
    }

    /**
     * Info popup: values are copied in from the card and, on Save, copied back to the card, then
     * saved through the presenter as an InspectionInfo.
     */
    private void setInfoPopUp(Builder dialogBuilder, LayoutInflater inflater) {
        final View popup = inflater.inflate(R.layout.inspection_info_popup, null);
        dialogBuilder.setView(popup);
        final AlertDialog alertDialog = dialogBuilder.create();

        placeEditText = (EditText) popup.findViewById(R.id.noteEditText);
        // Starts from whatever the card shows, which is empty after the add button and the saved
        // values after a card tap.
        placeEditText.setText(placeEditTextInfoCard.getText());
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        placeEditText.requestFocus();
        // Focus and SHOW_IMPLICIT open the keyboard at once on the place field; the window's soft
        // input mode set after show keeps it visible.
        imm.showSoftInput(placeEditText, InputMethodManager.SHOW_IMPLICIT);


        inspectedByEditText = (EditText) popup.findViewById(R.id.inspectedByEditText);
        inspectedByEditText.setText(inspectedByEditTextInfoCard.getText());
        inspectedByEditText.setOnFocusChangeListener((v, hasFocus) ->
                Util.keyboardManager(inspectedByEditText, hasFocus, getActivity()));

        ImageView recordPlace = (ImageView) popup.findViewById(R.id.microphone_place);
        recordPlace.setOnClickListener(view -> {
            voiceRecognition(Costants.INFO_PLACE_REC);
        });

        ImageView recordInspectedBy = (ImageView) popup.findViewById(R.id.microphone_inspected_by);
        recordInspectedBy.setOnClickListener(view -> {
            voiceRecognition(Costants.INFO_INSPECTED_REC);
        });

        dateTextView = (TextView) popup.findViewById(R.id.inspection_date_label);
        dateTextView.setText(inspectionDateLabelInfoCard.getText());
        // A fresh calendar for each popup, so the date picker opens on today's date and not on the
        // date the label shows.
        final Calendar myCalendar = Calendar.getInstance();

        dateTextView.setOnClickListener(view -> {
            DatePickerDialog mDatePicker = new DatePickerDialog(getContext(), Util.setDatePickerDialog(dateTextView, myCalendar),
                    myCalendar.get(Calendar.YEAR),
                    myCalendar.get(Calendar.MONTH),
                    myCalendar.get(Calendar.DAY_OF_MONTH)
            );

            mDatePicker.show();
        });

        TextView cancelButton = (TextView) popup.findViewById(R.id.feedback_cancel);
        cancelButton.setOnClickListener(view -> alertDialog.dismiss());

        TextView nextButton = (TextView) popup.findViewById(R.id.feedback_save);
        nextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                String place = placeEditText.getText().toString();
                String inspectedBy = inspectedByEditText.getText().toString();
                String date = dateTextView.getText().toString();

                // The card is updated at once, before the presenter save, so the PDF snapshot
                // reads the new values even before any refresh.
                placeEditTextInfoCard.setText(place);
                inspectedByEditTextInfoCard.setText(inspectedBy);
                inspectionDateLabelInfoCard.setText(date);

                // Stamped with the current user's id and the current timestamp; the date is the
                // label text exactly as shown.
                InspectionInfo inspectionInfo = new InspectionInfo(place, date,
                        inspectedBy,  mPresenter.getCurrentUser().getId(), Util.getCurrentTimestamp());

                // With info already loaded, its id goes onto the new object so the save updates
                // that record.
                if(mCurrentInfo != null)
                    inspectionInfo.setInfoId(mCurrentInfo.getInfoId());

                // The add controls and the card are hidden together; the card returns only when
                // the presenter calls refreshInfo with the saved info.
                addInfo.setVisibility(View.GONE);
                addInfoText.setVisibility(View.GONE);
                info_card.setVisibility(View.GONE);

                Inspection inspection = selectedInspection;
                SendinBlueUtils.writeTagToSB("inspSaveInfo");
                writeInspectionEvent(BigQueryManager.Events.Inspection.SAVE_INFO, BigQueryManager.Events.Statuses.START, "", "", null, "", "");
                mPresenter.saveInspectionInfo(inspection, inspectionInfo);
                alertDialog.dismiss();
            }
        });

        alertDialog.show();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
    }

    /**
     * Starts free-form speech input. The request code sends the result in onActivityResult to the
     * field that asked for it. If no speech activity exists, a view intent for the speech service
     * page opens instead.
     */
    private void voiceRecognition(int audioRequestCode)
    {
        try {
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getResources().getString(R.string.voice_recognition_text));
            startActivityForResult(intent, audioRequestCode);
        }
        catch (ActivityNotFoundException ignored) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://market.android.com/details?id=com.google.android.tts"));
            startActivity(intent);
        }
    }

    /**
     * One popup for all four feedback types. type picks the image icon, the speech request code,
     * what the image tap opens and which list the save goes to. A null currentFeedback means
     * create, non-null means edit.
     */
    private void setListPopUp(Feedback currentFeedback, Builder dialogBuilder, LayoutInflater inflater, final int type, String title, String note) {
        final Feedback feedback = currentFeedback;

        final View popup = inflater.inflate(R.layout.feedback_popup, null);
        dialogBuilder.setView(popup);
        // Stored in the field so onActivityResult can close it after photos are added from the
        // camera screen.
        alertDialogFeedback = dialogBuilder.create();

        addText = (TextView) popup.findViewById(R.id.add_text);
        image = (ImageView) popup.findViewById(R.id.photo_view);
        // Signatures show a sign icon where the other types show the default photo view.
        if (type == Costants.SIGN) {
            image.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.new_sign_icon, null));
        }
        noteEdit = (EditText) popup.findViewById(R.id.feedbackNoteEditText);
        noteEdit.setHint(note);

        // In edit mode the note is prefilled and the image is cleared. A non-empty cloud URL is
        // loaded with a placeholder and hides the "add" label; an empty one keeps the label.
        if(feedback != null) {
            noteEdit.setText(feedback.getNote());
            image.setImageResource(android.R.color.transparent);
            if (feedback.getImageCloudUrl() != null && !feedback.getImageCloudUrl().equalsIgnoreCase("")) {
                addText.setVisibility(View.GONE);
                Glide.with(getContext())
                        .load(feedback.getImageCloudUrl())
                        .placeholder(R.drawable.ph_image)
                        .centerCrop()
                        .into(image);
            }
        }

        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        noteEdit.requestFocus();
        imm.showSoftInput(noteEdit, InputMethodManager.SHOW_IMPLICIT);

        TextView comment_label = (TextView) popup.findViewById(R.id.feedback_label);
        comment_label.setText(title);

        ImageView microphone = (ImageView) popup.findViewById(R.id.microphone);

        microphone.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Signature notes use the speech code whose handler capitalizes like a name; other
                // notes get first-letter capitalization.
                if(type == Costants.SIGN)
                    voiceRecognition(Costants.VOICE_RECOGNITON_NOTE_SIGN);
                else
                    voiceRecognition(Costants.VOICE_RECOGNITON_NOTE);
            }
        });

        TextView cancelButton = (TextView) popup.findViewById(R.id.feedback_cancel);
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialogFeedback.dismiss();
                // Forget a photo taken in this popup so the next popup does not attach it.
                pathImage = null;
            }
        });

        TextView nextButton = (TextView) popup.findViewById(R.id.feedback_save);
        nextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                String noteT = noteEdit.getText().toString();
                // An empty note with no new image closes the popup and saves nothing, including
                // when editing an existing entry.
                if(noteT.equalsIgnoreCase("")  && (pathImage == null)) {
                    alertDialogFeedback.dismiss();
                    OpenAIClient.resetAiElaboratedNotes();
                }else {
                    String noteEdited = noteEdit.getText().toString();
                    String previousNote = "";
                    // getPreviousNotes holds the text from before the last AI rewrite, which the
                    // AI button's revert branch restores. If the user saves the rewritten text,
                    // the pre-AI text differs from it and is kept as backup; otherwise the backup
                    // stays empty.
                    if (!OpenAIClient.getPreviousNotes().equals(noteEdited))
                        previousNote = OpenAIClient.getPreviousNotes();

                    Feedback feedback;
                    // Editing keeps the old feedback id and cloud URL and adds pathImage only if a
                    // new photo was taken. New entries use an empty cloud URL. Every save gets a
                    // fresh timestamp and the current user's id.
                    if (currentFeedback != null) {
                        if (pathImage != null) {
                            feedback = new Feedback(noteEdited, previousNote, pathImage, currentFeedback.getImageCloudUrl(),
                                    Util.getCurrentTimestamp(), mPresenter.getCurrentUser().getId());
                        } else {
                            feedback = new Feedback(noteEdited, previousNote, null, currentFeedback.getImageCloudUrl(),
                                    Util.getCurrentTimestamp(), mPresenter.getCurrentUser().getId());
                        }
                        feedback.setFeedbackId(currentFeedback.getFeedbackId());
                    } else {
                        if (pathImage != null) {
                            feedback = new Feedback(noteEdited, previousNote, pathImage, "",
                                    Util.getCurrentTimestamp(), mPresenter.getCurrentUser().getId());
                        } else {
                            feedback = new Feedback(noteEdited, previousNote, null, "",
                                    Util.getCurrentTimestamp(), mPresenter.getCurrentUser().getId());
                        }
                    }

                    Inspection inspection = selectedInspection;


                    // Cleared before the presenter call, so a later popup never reuses this image
                    // path.
                    pathImage = null;


                    // The event name comes from the feedback type; the note and its backup are
                    // sent with the event.
                    BigQueryManager.Events.Inspection eventName = BigQueryManager.inspectionEventNameFromType(type);

                    writeInspectionEvent(eventName, BigQueryManager.Events.Statuses.START, "", "", null, feedback.getNote(), feedback.getNoteBackup());

                    // Each known type tags the action, saves into its own list and closes the
                    // popup. A type outside these four saves nothing and leaves the popup open.
                    switch (type) {
                        case Costants.FOUND_THAT:
                            SendinBlueUtils.writeTagToSB("inspSaveFoundThat");
                            mPresenter.saveFeedback(inspection, feedback, Costants.FOUND_THAT);
                            alertDialogFeedback.dismiss();
                            break;
                        case Costants.COMMENT:
                            SendinBlueUtils.writeTagToSB("inspSaveComment");
                            mPresenter.saveFeedback(inspection, feedback, Costants.COMMENT);
                            alertDialogFeedback.dismiss();
                            break;
                        case Costants.ATTACHMENT:
                            SendinBlueUtils.writeTagToSB("inspSavePicAtt");
                            mPresenter.saveFeedback(inspection, feedback, Costants.ATTACHMENT);
                            alertDialogFeedback.dismiss();
                            break;
                        case Costants.SIGN:
                            SendinBlueUtils.writeTagToSB("inspSaveSign");
                            mPresenter.saveFeedback(inspection, feedback, Costants.SIGN);
                            alertDialogFeedback.dismiss();
                            break;
                    }
                    OpenAIClient.resetAiElaboratedNotes();
                }
                OpenAIClient.resetAiElaboratedNotes();
            }
        });

        TextView aiButton = popup.findViewById(R.id.feedback_ai);

        // Toggle button. An empty note shows a toast and stops. If an AI rewrite is active, the
        // pre-AI text comes back and the button returns to its first label. Otherwise the note is
        // sent for rewriting with a loader, and on success the button switches to revert.
        aiButton.setOnClickListener(view -> {
            if(noteEdit.getText().toString().isEmpty()){
                try{
                    Toast.makeText(requireContext(), R.string.ai_toast_message, Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    Log.e("JournalAddObservationPo", "Error in showing toast", e);
                }
                return;
            }
            if(!OpenAIClient.getAiElaboratedNotes().isEmpty()) {
                noteEdit.setText(OpenAIClient.getPreviousNotes());
                aiButton.setText(getResources().getString(R.string.ai_button_text));
                aiButton.setBackgroundResource(R.drawable.button_blue);
                OpenAIClient.resetAiElaboratedNotes();
            } else {
                Util.showLoader(getActivity());
                // Runs when the AI client finishes. On error the note is left as it was and only
                // logged; the loader is hidden in both cases.
                OpenAIClient.elaborateNotes(noteEdit.getText().toString(), (result, error) -> {
                    if (error != null) {
                        Log.e("ReportFormView", "Error in elaborating note with AI:", error);
                    } else {
                        Log.d("ReportFormView", "Note elaborated successfully with AI");
                        noteEdit.setText(result);
                        aiButton.setText(getResources().getString(R.string.revert_button_text));
                        aiButton.setBackgroundResource(R.drawable.button_gray);
                    }
                    Util.hideLoader();
                    return null;
                });
            }
        });

        // For signatures the inspection id is saved in the presenter before the signature screen
        // opens, and the result returns as SIGN_ACTIVITY. Other types open the camera helper with
        // this fragment and the type.
        image.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(type == Costants.SIGN) {
                    mPresenter.saveCurrentInspectionId(selectedInspection.getIdInspection());
                    Intent intent = new Intent(getActivity(), SignActivity.class);
                    ReportFormView.this.startActivityForResult(intent, Costants.SIGN_ACTIVITY);
                }else
                    CameraUtils.openCameraView(getActivity(), ReportFormView.this, type);

            }
        });

        alertDialogFeedback.show();
        // Keeps the keyboard open for the note field; the cancel listener resets AI state when the
        // dialog is dismissed with back.
        alertDialogFeedback.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        alertDialogFeedback.setCanceledOnTouchOutside(false);
        alertDialogFeedback.setOnCancelListener(dialog -> OpenAIClient.resetAiElaboratedNotes());

        alertDialogFeedback.getWindow().setBackgroundDrawable(new ColorDrawable(0));
    }

    /**
     * Opens the feedback popup in edit mode with the edit title and hint for the clicked row's
     * type. An unknown type opens nothing.
     */
    private void setFeedbackMenuPopUp(Builder dialogBuilder, LayoutInflater inflater, Feedback feedback, int type) {
        switch(type) {
            case Costants.FOUND_THAT:
                setListPopUp(feedback, dialogBuilder, inflater, type,
                        getActivity().getResources().getString(R.string.inspection_found_mod), resources.getString(R.string.inspection_found_that));
                break;
            case Costants.COMMENT:
                setListPopUp(feedback, dialogBuilder, inflater, type,
                        getActivity().getResources().getString(R.string.inspection_feedback_mod), resources.getString(R.string.inspection_comment));
                break;
            case Costants.ATTACHMENT:
                setListPopUp(feedback, dialogBuilder, inflater, type,
                        getActivity().getResources().getString(R.string.inspection_attachments_mod), resources.getString(R.string.inspection_attachment));
                break;
            case Costants.SIGN:
                setListPopUp(feedback, dialogBuilder, inflater, type,
                        getActivity().getResources().getString(R.string.inspection_signatures_mod), resources.getString(R.string.inspection_sign));
                break;
        }
    }

    /**
     * Presenter callback. Non-null info fills the card, shows it and hides the add controls. Null
     * shows the add controls instead, and mCurrentInfo keeps its earlier value.
     */
    public void refreshInfo(InspectionInfo inspectionInfo) {
        if(inspectionInfo != null) {
            mCurrentInfo = inspectionInfo;
            placeEditTextInfoCard.setText(mCurrentInfo.getPlace());
            inspectedByEditTextInfoCard.setText(mCurrentInfo.getCreatedBy());
            inspectionDateLabelInfoCard.setText(mCurrentInfo.getDate());

            info_card.setVisibility(View.VISIBLE);
            addInfo.setVisibility(View.GONE);
            addInfoText.setVisibility(View.GONE);

        } else {
            info_card.setVisibility(View.GONE);
            addInfo.setVisibility(View.VISIBLE);
            addInfoText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Invalidates the shown rows, then gives the new list to the adapter.
     * getCurrentInspectionDetailFromView reads rows back through the adapter's getList, not
     * through this field. The other refresh methods work the same way.
     */
    public void refreshInspectors(ArrayList<Inspector> inspectors) {
        mInspectors = new ArrayList<>();
        mInspectorAdapter.notifyDataSetInvalidated();
        mInspectorAdapter.replaceData(inspectors);
    }

    public void refreshFoundThat(ArrayList<Feedback> foundThat) {
        mFoundThat = new ArrayList<>();
        mFoundThatAdapter.notifyDataSetInvalidated();
        mFoundThatAdapter.replaceData(foundThat);
    }

    public void refreshComment(ArrayList<Feedback> comments) {
        mComments = new ArrayList<>();
        mCommentAdapter.notifyDataSetInvalidated();
        mCommentAdapter.replaceData(comments);
    }

    public void refreshAttachment(ArrayList<Feedback> attachments) {
        mAttachments = new ArrayList<>();
        mAttachmentAdapter.notifyDataSetInvalidated();
        mAttachmentAdapter.replaceData(attachments);
    }

    public void refreshSign(ArrayList<Feedback> signs) {
        mSigns = new ArrayList<>();
        mSignAdapter.notifyDataSetInvalidated();
        mSignAdapter.replaceData(signs);
    }

    public void refreshPdfAttached(ArrayList<Document> pdf) {
        mPdfAttached = new ArrayList<>();
        mPdfAttachedAdapter.notifyDataSetInvalidated();
        mPdfAttachedAdapter.replaceData(pdf);
    }

    /**
     * Routes each returning screen by request code, and each branch acts only on RESULT_OK. Speech
     * branches write into the static fields of the popup that started them, using a name-style or
     * first-letter capitalization helper.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch(requestCode) {
            case Costants.INSPECTOR_NAME_REC:
                if (resultCode == Activity.RESULT_OK) {
                    Util.nameUpperLetter(inspectorName, data);
                }
                break;
            case Costants.INSPECTOR_ROLE_REC:
                if (resultCode == Activity.RESULT_OK) {
                    Util.firstUpperLetter(inspectorRole, data);
                }
                break;
            case Costants.VOICE_RECOGNITON_NOTE:
                if (resultCode == Activity.RESULT_OK) {
                    Util.firstUpperLetter(noteEdit, data);
                }
                break;
            case Costants.VOICE_RECOGNITON_NOTE_SIGN:
                if (resultCode == Activity.RESULT_OK) {
                    Util.nameUpperLetter(noteEdit, data);
                }
                break;
            case Costants.INFO_PLACE_REC:
                if (resultCode == Activity.RESULT_OK) {
                    Util.firstUpperLetter(placeEditText, data);
                }
                break;
            case Costants.INFO_INSPECTED_REC:
                if (resultCode == Activity.RESULT_OK) {
                    Util.nameUpperLetter(inspectedByEditText, data);
                }
                break;
            // The burst camera keeps its photos elsewhere; only the inspection is passed, and the
            // presenter uploads what was captured.
            case Costants.ADD_BURST_PHOTO_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    mPresenter.uploadCameraBurstPhotos(selectedInspection);
                }
                break;
            // Camera and signature results share this branch. If the repository holds gallery
            // photos, the feedback popup closes and the presenter adds them with the intent's
            // "source" extra, or -1 if it is missing. Otherwise the "result" path is shown as a
            // preview and kept in pathImage for Save.
            case Costants.ADD_REPORT_PHOTO_CODE:
            case Costants.SIGN_ACTIVITY:
                if (resultCode == Activity.RESULT_OK) {
                    if(!DataRepository.getInstance().getPhotosReport().isEmpty()){
                        alertDialogFeedback.dismiss();
                        int source = data.getIntExtra("source", -1);
                        mPresenter.addGalleryPhotoFromFeedbackPopup(selectedInspection, source);
                    }
                    else {
                        pathImage = data.getStringExtra("result");
                        addText.setVisibility(View.GONE);
                        image.setBackgroundResource(android.R.color.transparent);
                        Glide.with(getContext())
                                .load(pathImage)
                                .centerCrop()
                                .into(image);
                    }
                }
                break;
            // Counters reset before each batch. Multi-select returns clip data with one upload per
            // item, while a single pick returns only getData and counts as one. The percentage
            // loader then advances through checkPdfCount.
            case Costants.PDF_ATTACHED_MULTIPLE_SELECTION:
                if (resultCode == Activity.RESULT_OK) {
                    if(data != null){
                        Uri pdfAttached;
                        numPdf = 0;
                        pdfCount = 0;
                        if(data.getClipData()!=null){
                            numPdf = data.getClipData().getItemCount();
                            pdfCount = 0;
                            Util.showLoaderPercentage(getActivity());
                            for(int i = 0; i < data.getClipData().getItemCount(); i++){
                                pdfAttached = data.getClipData().getItemAt(i).getUri();
                                SendinBlueUtils.writeTagToSB("inspSavePdfAtt");
                                mPresenter.uploadPdfAttached(getActivity(), pdfAttached,
                                        selectedInspection.getIdInspection());
                            }
                        } else {
                            pdfAttached = data.getData();
                            numPdf = 1;
                            pdfCount = 0;
                            Util.showLoaderPercentage(getActivity());
                            SendinBlueUtils.writeTagToSB("inspSavePdfAtt");
                            mPresenter.uploadPdfAttached(getActivity(), pdfAttached,
                                    selectedInspection.getIdInspection());

                        }
                    }


                }
                break;
        }
    }

    /**
     * Called once per finished upload. With three PDFs the loader shows 1*100/3 = 33, then 66,
     * then 300/3 = 100 by integer division, and the third call hides it after a delay of 200.
     */
    public void checkPdfCount() {
        Util.setPercentageLoader(++pdfCount * 100 / numPdf);
        if (pdfCount == numPdf) {
            Util.hideLoaderPercentage(getActivity(), 200);
        }
    }

    /**
     * Shows a PDF attachment. The file is fetched first, then loaded into the viewer with vertical
     * swipe, width fit and double tap, and the progress bar hides once the pages load. Delete
     * removes it from the current inspection.
     */
    private void pdfAttachedPopUp(Builder dialogBuilder, LayoutInflater inflater, final Document doc){
        View popup = inflater.inflate(R.layout.pdf_attached_popup, null);

        dialogBuilder.setView(popup);

        final AlertDialog alertDialog = dialogBuilder.create();

        TextView menuLabel = (TextView) popup.findViewById(R.id.modMenuLabel);
        menuLabel.setText(doc.getName());
        PDFView pdfView = (PDFView) popup.findViewById(R.id.pdfView);
        final ProgressBar progress = (ProgressBar) popup.findViewById(R.id.progressBar);
        progress.setVisibility(View.VISIBLE);
        progress.setProgress(0);
        new PdfViewerUtil().getPdfFile(getActivity(), doc,new OnPdfDownloadedListener(){
            @Override
            public void onPdfDownloaded(File file) {
                Uri fileUriPath = Uri.fromFile(file);
                pdfView.fromUri(fileUriPath)
                        .onLoad(new OnLoadCompleteListener() {
                            @Override
                            public void loadComplete(int nbPages) {
                                progress.setVisibility(View.GONE);
                                progress.setProgress(100);
                            }
                        })
                        .enableSwipe(true)
                        .swipeHorizontal(false)
                        .pageFitPolicy(FitPolicy.WIDTH)
                        .enableDoubletap(true)
                        .load();
            }
        });


        TextView deleteButton = (TextView) popup.findViewById(R.id.modMenuDelete);
        deleteButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mPresenter.deletePdfAttached(selectedInspection.getIdInspection(), doc.getIdContent());
                        alertDialog.dismiss();
                    }
                }
        );

        TextView cancelButton = (TextView) popup.findViewById(R.id.modMenuCancel);
        cancelButton.setOnClickListener(view -> {
            alertDialog.dismiss();
            OpenAIClient.resetAiElaboratedNotes();
        });

        alertDialog.show();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

    }

    /**
     * Second half of the create-PDF click: with the letterhead fetched, the presenter builds the
     * PDF from a snapshot of what the form currently shows.
     */
    public void onLetterHeadRetrieved(LetterheadInfo letterheadInfo) {
        mPresenter.createPdf(letterheadInfo, getActivity(), selectedInspection, getCurrentInspectionDetailFromView());
    }

    /**
     * Presenter callback for the in-app gallery button. The popup it builds is the one
     * onGalleryClosed closes later.
     */
    public void onGalleryItemsRetrieved(ArrayList<ItemGallery> galleryItemList) {
        popupGalleryListPhoto = new PopupGalleryListPhoto(getActivity(), galleryItemList, reportView, this.reportView);
    }

    /**
     * Snapshot of the visible form: card text as shown plus each adapter's current rows. Text
     * typed in a popup but not yet saved is not part of it.
     */
    private InspectionDetail getCurrentInspectionDetailFromView() {
        InspectionDetail inspectionDetail = new InspectionDetail();
        inspectionDetail.setPlace(placeEditTextInfoCard.getText().toString());
        inspectionDetail.setInspectedBy(inspectedByEditTextInfoCard.getText().toString());
        inspectionDetail.setDate(inspectionDateLabelInfoCard.getText().toString());
        inspectionDetail.setInspectors(mInspectorAdapter.getList());
        inspectionDetail.setFoundThat(mFoundThatAdapter.getList());
        inspectionDetail.setComments(mCommentAdapter.getList());
        inspectionDetail.setAttachments(mAttachmentAdapter.getList());
        inspectionDetail.setSigns(mSignAdapter.getList());
        inspectionDetail.setPdfAttached(mPdfAttachedAdapter.getList());

        return inspectionDetail;
    }

    /**
     * Chooser for attachment photos: burst camera, device gallery through the image picker, or the
     * in-app gallery. Cancel gets the gray style and text.
     */
    public void setAttachmentsPopUp(Builder dialogBuilder, LayoutInflater inflater) {
        final View popup = inflater.inflate(R.layout.new_menu_popup_four_buttons, null);
        dialogBuilder.setView(popup);
        final AlertDialog alertDialog = dialogBuilder.create();

        final TextView menuLabel = (TextView) popup.findViewById(R.id.newMenuLabel);
        menuLabel.setText(resources.getString(R.string.inspection_add_attachment));

        TextView cameraButton = (TextView) popup.findViewById(R.id.new_menu_share);
        cameraButton.setVisibility(View.VISIBLE);
        cameraButton.setText(resources.getString(R.string.takeMutiplePics));
        cameraButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SendinBlueUtils.writeTagToSB(SendinBlueUtils.MULTI_PIC_OPTION);
                        // The fragment field is filled in onResume, so the burst result returns to
                        // this form as ADD_BURST_PHOTO_CODE.
                        CameraBurstUtils.openCameraView(getActivity(), fragment, true, false);
                        alertDialog.dismiss();
                    }
                }
        );

        TextView galleryButton = (TextView) popup.findViewById(R.id.new_menu_share_out);
        galleryButton.setText(resources.getString(R.string.uploadPicsFromGallery));
        galleryButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The storage permission is checked first. The multi-image picker then opens, and
                // on selection the URIs are saved with the literal 2 and the activity captured
                // before the picker started.
                StoragePermissionManager.validatePermission(getActivity(), new StoragePermissionManager.OnPermissionGrantedListener() {
                    @Override
                    public void onPermissionGranted() {
                        final Activity activity = getActivity();
                        TedImagePicker.with(activity)
                                .title(resources.getString(R.string.multipleImagesTitle))
                                .buttonText(resources.getString(R.string.multipleImagesDoneButton))
                                .mediaType(MediaType.IMAGE)
                                .startMultiImage(new OnMultiSelectedListener() {
                                    @Override
                                    public void onSelected(List<? extends Uri> uriList) {
                                        SendinBlueUtils.writeTagToSB("inspSavePicAtt");
                                        writeInspectionEvent(BigQueryManager.Events.Inspection.SAVE_ATTACHMENT, BigQueryManager.Events.Statuses.START, "", "", null, "", "");
                                        mPresenter.saveMultipleImages(selectedInspection, 2, uriList, activity);
                                    }
                                });
                        // The chooser closes as soon as the picker opens; the save happens later
                        // in onSelected.
                        alertDialog.dismiss();
                    }
                });
            }
        });

        TextView myaedesGallery = (TextView) popup.findViewById(R.id.myaedes_gallery);
        myaedesGallery.setVisibility(View.VISIBLE);
        myaedesGallery.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks the presenter for gallery items; the popup appears only when
                // onGalleryItemsRetrieved is called back.
                mPresenter.retrieveGalleryItems();
                alertDialog.dismiss();
            }
        });

        TextView cancelButton = (TextView) popup.findViewById(R.id.new_menu_delete);
        cancelButton.setBackgroundResource(R.drawable.button_gray);
        cancelButton.setText(resources.getString(R.string.cancel));
        cancelButton.setOnClickListener(view -> alertDialog.dismiss());

        alertDialog.show();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
    }

    /**
     * Sends a copy of the selected photos so that clearing the list right after cannot empty what
     * the presenter received. Requires the gallery popup to have been built first.
     */
    public void onGalleryClosed() {
        popupGalleryListPhoto.close();
        mPresenter.addGalleryPhotoToReport(selectedInspection, new ArrayList<>(photoGalleries));
        photoGalleries.clear();
    }

    /**
     * Selection callbacks from the gallery popup. The same item selected twice is added twice, and
     * each deselect removes one equal entry.
     */
    public void onItemSelected(PhotoGallery item) {
        photoGalleries.add(item);
    }

    public void onItemDeselected(PhotoGallery item) {
        photoGalleries.remove(item);
    }

    /**
     * Event logging never interrupts the form: any failure, including requireContext throwing on a
     * detached fragment, is only logged.
     */
    private void writeInspectionEvent(BigQueryManager.Events.Inspection event, BigQueryManager.Events.Statuses status, String eventDescription, String cloudURL, Integer size, String note, String noteBackup) {
        try {
            BigQueryManager.writeInspectionEvent(requireContext(), event, status, eventDescription, cloudURL, size, note, noteBackup);
        } catch (Exception e) {
            Log.e("ReportFormView", "Error in sending inspection event", e);
        }
    }

    // Feedback list listener
    OnListClickListener listItemListener = new OnListClickListener() {
        // A row click opens that entry's edit popup. The delete callback below removes the entry
        // from the current inspection directly, with no confirmation.
        @Override
        public void onFeedbackClick(Feedback clickedFeedback, int type) {
            Builder dialogBuilder = new Builder(getContext());
            LayoutInflater inflater = getLayoutInflater();
            setFeedbackMenuPopUp(dialogBuilder, inflater, clickedFeedback, type);
        }

        @Override
        public void onFeedbackClickDelete(Feedback clickedFeedback, int type) {
            mPresenter.deleteFeedback(selectedInspection, clickedFeedback, type);
        }
    };

    /**
     * A tap on an attached PDF opens its preview and delete popup on a fresh builder.
     */
    OnPdfAttachedClickListener pdfAttachedListener = new OnPdfAttachedClickListener() {
        @Override
        public void onPdfAttachedClick(Document docItem) {
            Builder dialogBuilder = new Builder(getContext());
            LayoutInflater inflater = getLayoutInflater();
            pdfAttachedPopUp(dialogBuilder, inflater, docItem);
        }
    };
}

/*
 * Tablet screen for editing inspection reports. The left side lists inspections, and the right
 * side shows the selected inspection's info card and six lists: inspectors, "found that" notes,
 * comments, attachments, signatures and attached PDFs. Each user action opens an AlertDialog popup
 * that gathers input and hands it to the ReportContract presenter. The presenter answers through
 * the refresh* and show* callbacks, which swap the data inside the long-lived adapters. Nearly
 * every action uses selectedInspectionIndex to pick the inspection from mInspectionsAdapter.
 * Results from the camera, signature screen, speech recognizer and PDF picker come back through
 * onActivityResult, routed by request code.
 */
package obronix.me.beta.reports.inspectionReport;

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
import obronix.me.beta.reports.inspectionReport.adapter.FeedbacksAdapter;
import obronix.me.beta.reports.inspectionReport.adapter.InspectionsAdapter;
import obronix.me.beta.reports.inspectionReport.adapter.InspectorsAdapter;
import obronix.me.beta.reports.inspectionReport.adapter.MenuInspectionModListener;
import obronix.me.beta.reports.inspectionReport.adapter.MyListView;
import obronix.me.beta.reports.inspectionReport.adapter.OnInspectorClickListener;
import obronix.me.beta.reports.inspectionReport.adapter.OnListClickListener;
import obronix.me.beta.reports.inspectionReport.model.Feedback;
import obronix.me.beta.reports.inspectionReport.model.Inspection;
import obronix.me.beta.reports.inspectionReport.model.InspectionDetail;
import obronix.me.beta.reports.inspectionReport.model.InspectionInfo;
import obronix.me.beta.reports.inspectionReport.model.Inspector;
import obronix.me.beta.reports.pdfAttached.OnPdfAttachedClickListener;
import obronix.me.beta.reports.pdfAttached.PdfAttachedAdapter;
import obronix.me.beta.reports.reportChoice.ReportChoiceView;
import obronix.me.beta.utils.ActivityUtils;
import obronix.me.beta.utils.Costants;
import obronix.me.beta.utils.OpenAIClient;
import obronix.me.beta.utils.SendinBlueUtils;
import obronix.me.beta.utils.Util;
import obronix.me.beta.utils.permissions.StoragePermissionManager;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.widget.NestedScrollView;

import com.bumptech.glide.Glide;
import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.util.FitPolicy;
import com.google.android.material.textfield.TextInputEditText;
import com.yarolegovich.lovelydialog.LovelyStandardDialog;

import gun0912.tedimagepicker.builder.TedImagePicker;
import gun0912.tedimagepicker.builder.listener.OnMultiSelectedListener;
import gun0912.tedimagepicker.builder.type.MediaType;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import static android.app.Activity.RESULT_OK;

/**
 * setPresenter must run before onResume, because onResume calls mPresenter.start() without a null
 * check.
 */
public class ReportViewTablet extends DraggableFragment implements ReportContract.View {
	//Context
	private Context mContext;
	//Inspection List
	private ReportView reportView;
	/**
	 * Created once in onCreate and kept across view recreation; onCreateView only attaches them to
	 * the freshly inflated list views.
	 */
	private InspectionsAdapter mInspectionsAdapter;
	private InspectorsAdapter mInspectorAdapter;
	/**
	 * The four feedback adapters share listItemListener and differ only by the Costants type
	 * passed in, which is handed back on clicks so one listener can route each click.
	 */
	private FeedbacksAdapter mFoundThatAdapter;
	private FeedbacksAdapter mCommentAdapter;
	private FeedbacksAdapter mAttachmentAdapter;
	private FeedbacksAdapter mSignAdapter;
	/**
	 * Backed by mPdfAttached; refreshPdfAttached and clearView swap its content through
	 * replaceData.
	 */
	private PdfAttachedAdapter mPdfAttachedAdapter;
	/**
	 * Runs in CHOICE_MODE_SINGLE, so the checked row marks the inspection that
	 * selectedInspectionIndex points at.
	 */
	private ListView reportListView;
	//Selected Inspection
	private int selectedInspectionIndex = 0;
	//PDFAttached
	private ArrayList<Document> mPdfAttached = new ArrayList<>();
	/**
	 * Expected number of PDF uploads in the current pick; checkPdfCount divides by it, so it is
	 * set before any upload starts.
	 */
	private int numPdf = 0;
	/**
	 * Number of PDF uploads reported finished so far; checkPdfCount increments it once per call.
	 */
	private int pdfCount = 0;

	// Final view elements
	private MyListView inspectorListView;
	/**
	 * Bound to mFoundThatAdapter, which holds the notes of type Costants.FOUND_THAT.
	 */
	private MyListView foundThatistView;
	private MyListView commentListView;
	private MyListView attachmentThatListView;
	private MyListView signListView;
	private MyListView pdfAttachedListView;

	/**
	 * Info of the selected inspection as last delivered by refreshInfo. When not null, its id is
	 * copied into the InspectionInfo built by the info popup. It is reset to null whenever the
	 * selection changes or the selected inspection is deleted.
	 */
	private InspectionInfo mCurrentInfo;
	/**
	 * The info card's three fields only display values. The info popup is seeded from them and
	 * writes back into them on save, and getCurrentInspectionDetailFromView reads them for the
	 * PDF.
	 */
	private TextView inspectionDateLabelInfoCard;
	private EditText placeEditTextInfoCard;
	private EditText inspectedByEditTextInfoCard;
	/**
	 * Shown when the inspection has info and hidden (INVISIBLE) when it has none; addInfo is
	 * toggled the opposite way.
	 */
	private RelativeLayout info_card;
	private ImageView infoModIcon;
	private ImageView addAttachment;
	private ImageView addComment;
	private ImageView addFoundThat;
	private ImageView addInfo;
	private ImageView addInspector;
	private ImageView addSign;
	private ImageView addPdfAttached;
	private TextView createPDF;
	private TextView newInspection;
	private TextView returnToReports;
	/**
	 * Built in onItemGalleryRetrieved and closed in onGalleryClosed, which assumes the popup was
	 * created first.
	 */
	private PopupGalleryListPhoto popupGalleryListPhoto;
	//Gallery
	private ArrayList<PhotoGallery> photoGalleries=new ArrayList<>();
	/**
	 * Photo view of the feedback popup opened most recently; onActivityResult loads the camera or
	 * signature result into it.
	 */
	private ImageView image;
	/**
	 * Local path returned by the camera or signature screen and waiting for the feedback popup's
	 * Save. Cancel and Save reset it to null, so a later popup does not reuse it.
	 */
	private String pathImage = null;
	//Empty State
	private ImageView emptyStateImage;
	private TextView emptyStateTitle;
	private TextView emptyStateDescription;
	private RelativeLayout leftView;
	private RelativeLayout rightView;
	/**
	 * Progress dialog from showDialog; it is dismissed on pause and destroy so it is not left
	 * showing over an activity that is going away.
	 */
	private ProgressDialog dialog;

	//Feedback PopUp
	private AlertDialog alertDialogFeedback;
	/**
	 * These static fields point at the edit texts of the popup opened last, so onActivityResult
	 * can write recognized speech into them after the recognizer returns.
	 */
	static TextInputEditText noteEdit;
	static EditText inspectedByEditText;
	static EditText placeEditText;
	private TextView dateTextView;
	//Resource
	private Resources resources;
	/**
	 * Its click calls shrink(), inherited from DraggableFragment.
	 */
	private RelativeLayout backIcon;
	private TextView titleTextView;
	private NestedScrollView scrollView;

	//MVP
	private ReportContract.Presenter mPresenter;

	// Required empty public constructor
	public ReportViewTablet() {

	}

	/**
	 * Factory used by callers in place of the empty constructor.
	 */
	public static ReportViewTablet newInstance() {
		return new ReportViewTablet();
	}

	/**
	 * Each time the fragment returns to the foreground, the presenter is asked to start again,
	 * which reloads data into the view callbacks.
	 */
	@Override
	public void onResume() {
		super.onResume();
		mPresenter.start();
	}

	/**
	 * Builds the adapters over the list fields. Field initializers, including the listener fields
	 * near the end of the class, have already run at construction, so none of these arguments is
	 * null here.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//Initialize Inspection Adapter
		mInspectionsAdapter = new InspectionsAdapter(mInspections, menuInspectionItemListener);
		mInspectorAdapter = new InspectorsAdapter(getActivity(), mInspectors, inspectorItemListener);
		mFoundThatAdapter = new FeedbacksAdapter(getActivity(), mFoundThat, listItemListener, Costants.FOUND_THAT);
		mCommentAdapter = new FeedbacksAdapter(getActivity(), mComments, listItemListener, Costants.COMMENT);
		mAttachmentAdapter = new FeedbacksAdapter(getActivity(), mAttachments, listItemListener, Costants.ATTACHMENT);
		mSignAdapter = new FeedbacksAdapter(getActivity(), mSigns, listItemListener, Costants.SIGN);
		mPdfAttachedAdapter = new PdfAttachedAdapter(getActivity(), mPdfAttached, pdfAttachedListener);
	}

	/**
	 * Dismisses the progress dialog if one was ever created.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();

		if (dialog != null) {
			dialog.dismiss();
		}

	}

	/**
	 * Same dismissal as in onDestroy, so the dialog does not stay on screen while the fragment is
	 * paused.
	 */
	@Override
	public void onPause() {
		super.onPause();

		if (dialog != null) {
			dialog.dismiss();
		}

	}

	/**
	 * Called by the presenter side to attach itself before the fragment resumes.
	 */
	@Override
	public void setPresenter(ReportContract.Presenter presenter) {
		//Reset presenter
		mPresenter = presenter;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflates the shared report layout, then binds the views, sets the adapters and wires
		// every click listener. The empty state is hidden only if inspections are already loaded.
		View view = inflater.inflate(R.layout.fragment_report_view, container, false);


		//Left and right views
		leftView = view.findViewById(R.id.left_relative);
        rightView = view.findViewById(R.id.forms);
        //Back icon and scroll view
		backIcon = view.findViewById(R.id.backIcon);
		scrollView = view.findViewById(R.id.scrollView);

        //CartaIntestata
        TextView goToCartaIntestata = view.findViewById(R.id.goToCartaIntestata);

        //Empty State
		emptyStateImage = view.findViewById(R.id.emptyStateReportImage);
		emptyStateTitle = view.findViewById(R.id.emptyReportTitle);
		emptyStateDescription = view.findViewById(R.id.emptyReportDescription);

        //SubTitle
        titleTextView = view.findViewById(R.id.inspection_info_textView);

		//Inspection Info Card
        info_card = view.findViewById(R.id.inspection_info_card);
        placeEditTextInfoCard =  view.findViewById(R.id.noteEditText);
        inspectedByEditTextInfoCard = view.findViewById(R.id.inspectedByEditText);
        inspectionDateLabelInfoCard = view.findViewById(R.id.inspection_date_label);
        infoModIcon = view.findViewById(R.id.info_mod_icon);


        // The card's fields cannot take focus, so a tap reaches the click listeners below and
        // opens the info popup instead of the keyboard.
        placeEditTextInfoCard.setFocusable(false);
        inspectedByEditTextInfoCard.setFocusable(false);

        //Top Buttons
		createPDF = view.findViewById(R.id.generate_pdf_inspection);
        newInspection =  view.findViewById(R.id.create_new_instance);
        returnToReports =  view.findViewById(R.id.return_report);

        //Add Item Icons
        addInfo =  view.findViewById(R.id.add_info);
        addInspector = view.findViewById(R.id.add_companies);
        addFoundThat =  view.findViewById(R.id.add_task);
        addComment = view.findViewById(R.id.add_feedback);
        addAttachment =  view.findViewById(R.id.add_attachments);
        addPdfAttached = view.findViewById(R.id.add_pdf_attached);
        addSign = view.findViewById(R.id.add_signatures);

        //Findviewby ListView
        reportListView = view.findViewById(R.id.reportList);
        inspectorListView = view.findViewById(R.id.companies_list);
        foundThatistView = view.findViewById(R.id.task_list);
        commentListView= view.findViewById(R.id.feedback_list);
        attachmentThatListView = view.findViewById(R.id.attachments_list);
        signListView = view.findViewById(R.id.signatures_list);
        pdfAttachedListView = view.findViewById(R.id.pdf_attached_list);

        //Initialize View Elements
		reportListView.setAdapter(mInspectionsAdapter);
		inspectorListView.setAdapter(mInspectorAdapter);
		foundThatistView.setAdapter(mFoundThatAdapter);
		commentListView.setAdapter(mCommentAdapter);
		attachmentThatListView.setAdapter(mAttachmentAdapter);
		signListView.setAdapter(mSignAdapter);
		pdfAttachedListView.setAdapter(mPdfAttachedAdapter);

		// Cached for the string lookups done by the click handlers and popups.
		resources = getActivity().getResources();

		// Creating a PDF takes two steps. First the presenter logs an event and fetches the
		// letterhead, then onLetterHeadRetrieved builds the document from the current view.
		createPDF.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mPresenter.writeFacebookCreateReportEvent(getActivity());
				mPresenter.getLetterHead();
			}
		});

		//Set an onClickListener on letterhead button
		goToCartaIntestata.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Opens the letterhead editor; nothing is returned to this fragment.
				Intent intent = new Intent(getActivity(), LetterHeadActivity.class);
				startActivity(intent);
			}
		});


		//New Inspection
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
		// The one AlertDialog.Builder above and this inflater are reused by the popups opened from
		// this view; each popup calls setView and then create, so it gets its own dialog.
		final LayoutInflater popupInflater = this.getLayoutInflater();
        //Set an onClickListener on button new
        newInspection.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// A null inspection puts the shared name popup into create mode.
				setInspectionPopUp(dialogBuilder, popupInflater, null);
			}
		});

        //Set an onClickListener on button return
		returnToReports.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ReportChoiceView reportChoiceView = ReportChoiceView.newInstance();
				// Goes back to the report choice screen by adding it to the activity's frame
				// container under the tag "ReportChoiceView".
				ActivityUtils.addFragmentToActivityWithTag(getActivity().getSupportFragmentManager(), reportChoiceView, R.id.frame_container,"ReportChoiceView");
			}
		});


		//Set an onClickListener on Info add icon
		addInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The card is cleared first because setInfoPopUp copies the card's text into the
				// popup, so "add" opens with empty fields.
				placeEditTextInfoCard.setText("");
				inspectedByEditTextInfoCard.setText("");
				inspectionDateLabelInfoCard.setText("");

				setInfoPopUp(dialogBuilder,popupInflater);
			}
		});

		//Set an onClickListener on card Inspection Info modification
		info_card.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The card, the edit icon and both card fields all open the same popup, prefilled
				// from the card.
				setInfoPopUp(dialogBuilder, popupInflater);
			}
		});

		//Set an onClickListener on modification icon
		infoModIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				setInfoPopUp(dialogBuilder, popupInflater);
			}

		});
        //Set an onClickListener on EditText modification
		placeEditTextInfoCard.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				setInfoPopUp(dialogBuilder, popupInflater);
			}

		});

        //Set an onClickListener on EditText modification
		inspectedByEditTextInfoCard.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				setInfoPopUp(dialogBuilder,popupInflater);
			}
		});

		//Add Company/Inspector
		addInspector.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Before RegistryActivity opens, stores on the presenter the value 4 and the id of
				// the selected inspection. The registry screen works outside this fragment and
				// sees only what the presenter holds.
				mPresenter.setSelectedReport(4);
				mPresenter.setSelectedReportId(mInspectionsAdapter.getItem(selectedInspectionIndex).getIdInspection());
				Intent intent = new Intent(getActivity(), RegistryActivity.class);
				startActivity(intent);
			}
		});

		//Add FoundThat (Rilevato che)
		addFoundThat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// A null feedback opens the list popup in add mode; the label and hint text come
				// from the type's string resources.
				setListPopUp(null, dialogBuilder, popupInflater, Costants.FOUND_THAT, resources.getString(R.string.inspection_add_found_that), resources.getString(R.string.inspection_found_that));
			}
		});

		//Add Comment
		addComment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				setListPopUp(null, dialogBuilder, popupInflater, Costants.COMMENT, resources.getString(R.string.inspection_add_comment),  resources.getString(R.string.inspection_comment));
			}
		});

		//Add Attachment
		addAttachment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// Attachments go through a menu with several photo sources instead of the note
				// popup used by the other lists.
				setAttachmentsPopUp(dialogBuilder, popupInflater);

			}
		});

		//Add Sign
		addSign.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				setListPopUp(null, dialogBuilder, popupInflater, Costants.SIGN, resources.getString(R.string.inspection_add_sign),  resources.getString(R.string.inspection_sign));
			}
		});

		//Add PdfAttached
		addPdfAttached.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// System document picker limited to PDFs, with multiple selection allowed; the
				// chosen URIs return in onActivityResult under PDF_ATTACHED_MULTIPLE_SELECTION.
				Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
				intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
				intent.setType("application/pdf");
				startActivityForResult(intent, Costants.PDF_ATTACHED_MULTIPLE_SELECTION);
			}
		});

        //Set an onClickListener on an Item of ListView
		reportListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				// A new selection first empties all detail lists and hides the info card, then
				// asks the presenter for the new inspection's detail. The refresh callbacks then
				// fill the panel, so data from the previous inspection is never shown under the
				// new selection.
				selectedInspectionIndex = i;
				mCurrentInfo = null;
				clearView();
				info_card.setVisibility(View.INVISIBLE);
				addInfo.setVisibility(View.VISIBLE);
				// Retrieve the inspection detail
				mPresenter.retrieveInspectionDetail(mInspectionsAdapter.getItem(selectedInspectionIndex));
			}
		});
		// Set report selected
		reportListView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);

        //Don't draw Report just left view
		backIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Leaves only the left list on screen, through DraggableFragment.
				shrink();
			}
		});

		// Hands leftView and the identity value 2 to DraggableFragment.
		setShrinkableView(leftView);
		setIdentity(2);

		// When the adapters already hold inspections from an earlier showInspections (view
		// recreated while the fragment stayed alive), the list is shown right away instead of
		// waiting for the presenter.
		if (mInspectionsAdapter.getCount() > 0) {
			hideEmptyState();
            scrollView.setVisibility(View.VISIBLE);
        }

		return view;
	}

	/**
	 * Shared name popup: with a null inspection it creates one, otherwise it renames
	 * clickedInspection. The presenter receives both the name and the inspection, so it can tell
	 * the two cases apart.
	 */
	private void setInspectionPopUp(final AlertDialog.Builder dialogBuilder, LayoutInflater layoutInflater, final Inspection clickedInspection) {
		View popupView = layoutInflater.inflate(R.layout.new_inspection_popup, null);
		dialogBuilder.setView(popupView);
		final AlertDialog alertDialog = dialogBuilder.create();

		final EditText folderName = popupView.findViewById(R.id.inspectionNameEditText);
		//Initialize Inspection folder Name with the current date
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");
		String currentDateandTime = simpleDateFormat.format(new Date());
		folderName.setText(currentDateandTime);
		if (clickedInspection!=null)
			folderName.setText(clickedInspection.getName());
		//Keyboard Manager
		folderName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				Util.keyboardManager(folderName, hasFocus, getActivity());
			}
		});

		//Cancel
		TextView newNext = popupView.findViewById(R.id.new_inspection_cancel);
		// This button dismisses without saving.
		newNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});

		//Next
		TextView newCancel = popupView.findViewById(R.id.new_inspection_next);
		// Submits the name. An empty name keeps the dialog open and shows an error on the field.
		newCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String inspectionName = folderName.getText().toString();

				if (!inspectionName.isEmpty()) {
					mPresenter.newInspection(inspectionName, clickedInspection);
					alertDialog.dismiss();
				} else {
					folderName.setError(getResources().getString(R.string.folder_error));
				}

			}
		});

		// The window exists only after show(), so the transparent background is applied
		// afterwards; it lets the layout's own rounded background show through.
		alertDialog.show();
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

	}


	/**
	 * Static so onActivityResult can put recognized speech into the inspector popup opened last.
	 */
	static EditText inspectorName;
    static EditText inspectorRole;

    /**
     * Add or edit popup for an inspector: a null currentInspector adds, otherwise the fields are
     * prefilled and the presenter gets the inspector to update.
     */
    private void setInspectorPopUp(final Inspector currentInspector, AlertDialog.Builder dialogBuilder, LayoutInflater layoutInflater) {

		final View popupView = layoutInflater.inflate(R.layout.new_inspector_popup, null);
		dialogBuilder.setView(popupView);
		final AlertDialog alertDialog = dialogBuilder.create();

		inspectorName = popupView.findViewById(R.id.inspectorNameEditText);
		inspectorName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				Util.keyboardManager(inspectorName, hasFocus, getActivity());
			}
		});

		ImageView nameMicrophone = popupView.findViewById(R.id.microphone_name);
		ImageView roleMicrophone = popupView.findViewById(R.id.microphone_role);

		nameMicrophone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Each microphone uses its own request code, so the recognized text goes to the
				// matching field.
				voiceRecognition(Costants.INSPECTOR_NAME_REC);
			}
		});

		roleMicrophone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				voiceRecognition(Costants.INSPECTOR_ROLE_REC);
			}
		});

		inspectorRole = popupView.findViewById(R.id.inspectorRoleEditText);
		inspectorRole.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				Util.keyboardManager(inspectorRole, hasFocus, getActivity());
			}
		});

		if (currentInspector!=null){
			inspectorName.setText(currentInspector.getName());
			inspectorRole.setText(currentInspector.getRole());
		}

		//Cancel
		TextView cancelButton = popupView.findViewById(R.id.new_inspector_cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});

		//Save
		TextView saveButton = popupView.findViewById(R.id.new_inspector_next);
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String name = inspectorName.getText().toString();
				String role = inspectorRole.getText().toString();

				// Both fields are required. Name is checked first, so if both are empty only the
				// name error is shown until it is filled.
				if (!name.isEmpty() && !role.isEmpty()) {
					Inspection selectedInspection = mInspectionsAdapter.getItem(selectedInspectionIndex);
					mPresenter.saveInspector(selectedInspection,currentInspector,name, role);
					alertDialog.dismiss();
				} else if (name.isEmpty()) {
					inspectorName.setError(getResources().getString(R.string.new_inspector_name_error));
				} else if (role.isEmpty()) {
					inspectorRole.setError(getResources().getString(R.string.new_inspector_role_error));
				}

			}
		});
		alertDialog.show();
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

	}

	//Inspection Info
	private void setInfoPopUp(AlertDialog.Builder dialogBuilder, LayoutInflater layoutInflater) {

		// Edits the selected inspection's place, inspector and date. The popup starts from the
		// card text, and Save writes straight back to the card before the presenter is called, so
		// the card changes even before the save completes.
		final View popupView = layoutInflater.inflate(R.layout.inspection_info_popup, null);
		dialogBuilder.setView(popupView);
		final AlertDialog alertDialog = dialogBuilder.create();

		// Set text for place
		placeEditText = popupView.findViewById(R.id.noteEditText);
		// Also stored in the static placeEditText, so a voice result for INFO_PLACE_REC can fill
		// it.
		placeEditText.setText(placeEditTextInfoCard.getText());
		placeEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				Util.keyboardManager(placeEditText, hasFocus, getActivity());
			}
		});
        // Set text for inspectedBy
        inspectedByEditText = popupView.findViewById(R.id.inspectedByEditText);
		inspectedByEditText.setText(inspectedByEditTextInfoCard.getText());
        inspectedByEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				Util.keyboardManager(inspectedByEditText, hasFocus, getActivity());
			}
		});
        // Microphones
		ImageView placeMicrophone = popupView.findViewById(R.id.microphone_place);
		ImageView inspectedByMicrophone = popupView.findViewById(R.id.microphone_inspected_by);

		placeMicrophone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				voiceRecognition(Costants.INFO_PLACE_REC);
			}
		});

		inspectedByMicrophone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				voiceRecognition(Costants.INFO_INSPECTED_REC);
			}
		});

		// Set text for Inspection Date
		dateTextView = popupView.findViewById(R.id.inspection_date_label);
		dateTextView.setText(inspectionDateLabelInfoCard.getText());
		// Starting date for the picker is now. The listener built by Util.setDatePickerDialog
		// receives both the label and this calendar.
		final Calendar myCalendar = Calendar.getInstance();
        dateTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog datePicker = new DatePickerDialog(getContext(), Util.setDatePickerDialog(dateTextView, myCalendar), myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH));
                datePicker.show();
            }
        });


		//Cancel
		TextView cancelButton = popupView.findViewById(R.id.feedback_cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});

		//Save
		TextView saveButton = popupView.findViewById(R.id.feedback_save);
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String place = placeEditText.getText().toString();
				String inspectedBy = inspectedByEditText.getText().toString();
				String inspectionDate = dateTextView.getText().toString();


				// The card is updated from the popup values before saving, because
				// getCurrentInspectionDetailFromView later reads the card, not the saved info.
				placeEditTextInfoCard.setText(place);
				inspectedByEditTextInfoCard.setText(inspectedBy);
				inspectionDateLabelInfoCard.setText(inspectionDate);

				// Records the current user's id and the current timestamp. If info was already
				// loaded, its id is carried over on the next lines.
				InspectionInfo inspectionInfo = new InspectionInfo(place, inspectionDate, inspectedBy, mPresenter.getCurrentUser().getId(), Util.getCurrentTimestamp());
				if (mCurrentInfo!=null){
					inspectionInfo.setInfoId(mCurrentInfo.getInfoId());
				}
                //Show Inspection Info Card
                addInfo.setVisibility(View.GONE);
				info_card.setVisibility(View.VISIBLE);

				Inspection selectedInspection = mInspectionsAdapter.getItem(selectedInspectionIndex);
				mPresenter.saveInspectionInfo(selectedInspection, inspectionInfo);
				alertDialog.dismiss();
			}
		});

		alertDialog.show();

		// Screens at or below Costants.MIN_SCREEN_SIZE inches use the smaller popup dimensions;
		// larger screens use the regular ones.
		if (Util.getScreenInches(getActivity()) <= Costants.MIN_SCREEN_SIZE) {
			alertDialog.getWindow().setLayout((int) (getActivity().getResources().getDimension(R.dimen.popup_smart_width)), (int) (getActivity().getResources().getDimension(R.dimen.popup_smart_height)));

		} else {
			alertDialog.getWindow().setLayout((int) (getActivity().getResources().getDimension(R.dimen.popup_width)), (int) (getActivity().getResources().getDimension(R.dimen.popup_height)));
		}
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

	}

	//List PopUp
	private void setListPopUp(@Nullable final Feedback clickedFeedback, AlertDialog.Builder dialogBuilder, LayoutInflater layoutInflater, final int type, String label, String hint) {

		// Shared add or edit popup for the four feedback types. The dialog is kept in
		// alertDialogFeedback because onActivityResult must close it after a gallery-based photo
		// result.
		final View popupView = layoutInflater.inflate(R.layout.feedback_popup, null);
		dialogBuilder.setView(popupView);
		alertDialogFeedback = dialogBuilder.create();
		image = popupView.findViewById(R.id.photo_view);
		// Signature popups show a signature placeholder as background until a signature image is
		// loaded.
		if(type==Costants.SIGN) {
			image.setBackground(ResourcesCompat.getDrawable(getResources(),R.drawable.firma_due_xxl,null));
		}
		noteEdit = popupView.findViewById(R.id.feedbackNoteEditText);
		noteEdit.setHint(hint);

		// Edit mode: the note is prefilled and the placeholder cleared. A non-empty local image
		// URL takes precedence; otherwise the cloud URL is loaded with a placeholder image.
		if (clickedFeedback != null) {
			noteEdit.setText(clickedFeedback.getNote());
			image.setImageResource(android.R.color.transparent);
			if (clickedFeedback.getImageUrl() != null && !clickedFeedback.getImageUrl().equalsIgnoreCase("")) {
				Glide.with(getContext())
						.load(clickedFeedback.getImageUrl())
						.centerCrop()
						.into(image);
			} else {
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
        //Set List Label
		TextView titleLabel = popupView.findViewById(R.id.feedback_label);
		titleLabel.setText(label);
        //Set microphone note
		ImageView microphone = popupView.findViewById(R.id.microphone);
		microphone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Signature notes use a separate request code so onActivityResult capitalizes them
				// with nameUpperLetter, while other notes use firstUpperLetter.
				if(type==Costants.SIGN) {
					voiceRecognition(Costants.VOICE_RECOGNITON_NOTE_SIGN);
				} else {
					voiceRecognition(Costants.VOICE_RECOGNITON_NOTE);
				}
			}
		});
        //Cancel
		TextView cancelButton = popupView.findViewById(R.id.feedback_cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing pathImage on cancel keeps a photo taken in this popup from being
				// attached by the next one.
				alertDialogFeedback.dismiss();
				pathImage = null;
			}
		});
        //Save
		TextView saveButton = popupView.findViewById(R.id.feedback_save);
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String noteTextView = noteEdit.getText().toString();
				// With no note and no new image, Save just closes the popup and nothing is stored.
				if (noteTextView.equalsIgnoreCase("") && pathImage == null) {
					alertDialogFeedback.dismiss();
				} else {
					// noteTextViewBis gets OpenAIClient.getPreviousNotes() only when that text
					// differs from the note being saved; otherwise it stays empty.
					noteTextView = noteEdit.getText().toString();
					String noteTextViewBis = "";

					Feedback feedback;
					if(!OpenAIClient.getPreviousNotes().equals(noteTextView))
						noteTextViewBis=OpenAIClient.getPreviousNotes();

					// Editing keeps the existing cloud URL and feedback id and sets the image path
					// only when a new one was captured; adding starts with an empty cloud URL.
					if (clickedFeedback != null) {
						if (pathImage != null) {
							feedback = new Feedback(noteTextView, noteTextViewBis, pathImage, clickedFeedback.getImageCloudUrl(), Util.getCurrentTimestamp(), mPresenter.getCurrentUser().getId());
						} else {
							feedback = new Feedback(noteTextView, noteTextViewBis, null, clickedFeedback.getImageCloudUrl(), Util.getCurrentTimestamp(), mPresenter.getCurrentUser().getId());
						}
						feedback.setFeedbackId(clickedFeedback.getFeedbackId());
					} else {
						if (pathImage != null) {
							feedback = new Feedback(noteTextView, noteTextViewBis, pathImage, "", Util.getCurrentTimestamp(), mPresenter.getCurrentUser().getId());
						} else {
							feedback = new Feedback(noteTextView, noteTextViewBis, null, "", Util.getCurrentTimestamp(), mPresenter.getCurrentUser().getId());
						}
					}

					Inspection selectedInspection = mInspectionsAdapter.getItem(selectedInspectionIndex);
					// Reset before the save so the path cannot leak into a later popup.
					pathImage = null;
					// Only the four Costants feedback types save; any other type leaves the dialog
					// open with nothing stored.
					switch (type) {
						case Costants.FOUND_THAT:
							mPresenter.saveFeedback(selectedInspection, feedback, Costants.FOUND_THAT);
							alertDialogFeedback.dismiss();
							break;
						case Costants.COMMENT:
							mPresenter.saveFeedback(selectedInspection, feedback, Costants.COMMENT);
							alertDialogFeedback.dismiss();
							break;
						case Costants.ATTACHMENT:
							mPresenter.saveFeedback(selectedInspection, feedback, Costants.ATTACHMENT);
							alertDialogFeedback.dismiss();
							break;
						case Costants.SIGN:
							mPresenter.saveFeedback(selectedInspection, feedback, Costants.SIGN);
							alertDialogFeedback.dismiss();
							break;
					}

				}

			}
		});

		// For signatures, the inspection id is stored on the presenter before SignActivity opens.
		// Other types open the camera, with this fragment as the target for the result.
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(type==Costants.SIGN) {
					mPresenter.saveCurrentInspectionId(mInspectionsAdapter.getItem(selectedInspectionIndex).getIdInspection());
					Intent intent = new Intent(getActivity(), SignActivity.class);
					startActivityForResult(intent, Costants.SIGN_ACTIVITY);
				} else {
					CameraUtils.openCameraView(getActivity(), ReportViewTablet.this);
				}
			}
		});
		alertDialogFeedback.show();
		alertDialogFeedback.setCanceledOnTouchOutside(false);
		alertDialogFeedback.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Stretches the feedback popup to the full display width and height.
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		int height = display.getHeight();
		alertDialogFeedback.getWindow().setLayout(width, height);

	}


	/**
	 * Routes results by request code, and only for RESULT_OK; cancelled or failed results are
	 * ignored. Voice results write into the static popup fields, photo results into the feedback
	 * popup, and PDF picks start uploads.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		//Voice Recognition: Inspector Name
		if (requestCode == Costants.INSPECTOR_NAME_REC && resultCode == RESULT_OK) {
			// Names and inspector fields use nameUpperLetter; roles, notes and places use
			// firstUpperLetter.
			Util.nameUpperLetter(inspectorName, data);
		}
		//Voice Recognition: Inspector Role
		else if (requestCode == Costants.INSPECTOR_ROLE_REC && resultCode == RESULT_OK) {
			Util.firstUpperLetter(inspectorRole, data);
		}
		//Voice Recognition: Feedback
		else if (requestCode == Costants.VOICE_RECOGNITON_NOTE && resultCode == RESULT_OK) {
			Util.firstUpperLetter(noteEdit, data);
		}
		//Voice Recognition: Sign
		else if (requestCode == Costants.VOICE_RECOGNITON_NOTE_SIGN && resultCode == RESULT_OK) {
			Util.nameUpperLetter(noteEdit, data);
		}
		//Voice Recognition: Place
		else if (requestCode == Costants.INFO_PLACE_REC && resultCode == RESULT_OK) {
			Util.firstUpperLetter(placeEditText, data);
		}
		//Voice Recognition: Inspected by
		else if (requestCode == Costants.INFO_INSPECTED_REC && resultCode == RESULT_OK) {
			Util.nameUpperLetter(inspectedByEditText, data);
		}
		//Camera burst
		else if(requestCode == Costants.ADD_BURST_PHOTO_CODE && resultCode == RESULT_OK) {
			// Burst photos are uploaded by the presenter into the selected inspection.
			mPresenter.uploadCameraBurstPhotos(mInspectionsAdapter.getItem(selectedInspectionIndex));
		}
		//Camera or sign
		else if ((requestCode == Costants.ADD_REPORT_PHOTO_CODE || requestCode == Costants.SIGN_ACTIVITY) && resultCode == RESULT_OK) {
			// When DataRepository holds report photos, the result is handed to the presenter as a
			// gallery addition: the feedback popup closes and the "source" extra (-1 if missing)
			// is passed on. Otherwise the "result" path is kept in pathImage and previewed until
			// Save.
			if (DataRepository.getInstance().getPhotosReport().size() > 0) {
				alertDialogFeedback.dismiss();
				int source = data.getIntExtra("source", -1);
				mPresenter.addGalleryPhotoFromFeedbackPopup(mInspectionsAdapter.getItem(selectedInspectionIndex), source);
			} else {
				pathImage = data.getStringExtra("result");
				image.setBackgroundResource(android.R.color.transparent);
				Glide.with(getContext())
						.load(pathImage)
						.centerCrop()
						.into(image);
			}
		}
		//Pick PDF files
		else if (requestCode == Costants.PDF_ATTACHED_MULTIPLE_SELECTION && resultCode == RESULT_OK) {
			// A null intent is ignored. Both counters are reset before any upload starts because
			// checkPdfCount is called once per finished upload.
			if (data != null) {
				numPdf = 0;
				pdfCount = 0;
				// Multiple picks arrive as ClipData; a single pick arrives as getData. In both
				// cases numPdf is set before the loader and the uploads start.
				if (data.getClipData() != null) {
					numPdf = data.getClipData().getItemCount();
					pdfCount = 0;
					Util.showLoaderPercentage(getActivity());
					for (int i = 0; i < data.getClipData().getItemCount(); i++) {
						Uri uri = data.getClipData().getItemAt(i).getUri();
						mPresenter.uploadPdfAttached(getActivity(), uri, mInspectionsAdapter.getItem(selectedInspectionIndex).getIdInspection());
					}
				} else {
					Uri uri = data.getData();
					numPdf = 1;
					pdfCount = 0;
					Util.showLoaderPercentage(getActivity());
					mPresenter.uploadPdfAttached(getActivity(), uri, mInspectionsAdapter.getItem(selectedInspectionIndex).getIdInspection());
				}
			}
		}


	}

	/**
	 * Percentage = uploads finished × 100 / numPdf using integer division. For 3 PDFs the calls
	 * give 33, 66 and 100, and the loader hides on the third call, with 200 passed to
	 * hideLoaderPercentage.
	 */
	@Override
	public void checkPdfCount() {
		int attuale = ++pdfCount * 100 / numPdf;
		Util.setPercentageLoader(attuale);
		if (pdfCount == numPdf) {
			Util.hideLoaderPercentage(getActivity(), 200);
		}
	}

	/**
	 * Preview and delete popup for an attached PDF. The file is fetched through PdfViewerUtil,
	 * then rendered vertically and fit to width, and the spinner stays visible until the PDF view
	 * reports the load complete.
	 */
	private void pdfAttachedPopUp(AlertDialog.Builder dialogBuilder, LayoutInflater layoutInflater, final Document doc) {

		final View popupView = layoutInflater.inflate(R.layout.pdf_attached_popup, null);
		dialogBuilder.setView(popupView);
		final AlertDialog alertDialog = dialogBuilder.create();
		//Label
		TextView menuLabel = popupView.findViewById(R.id.modMenuLabel);
		menuLabel.setText(doc.getName());

		//PDF VIEW
		final PDFView pdfView = popupView.findViewById(R.id.pdfView);
		final ProgressBar progress = popupView.findViewById(R.id.progressBar);
		progress.setVisibility(View.VISIBLE);
		progress.setProgress(0);

		PdfViewerUtil pdfViewer = new PdfViewerUtil();
		pdfViewer.getPdfFile(getActivity(), doc, new OnPdfDownloadedListener() {
			@Override
			public void onPdfDownloaded(File file) {
				Uri uri = Uri.fromFile(file);
				pdfView.fromUri(uri)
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

		//DELETE
		TextView modDeleteButton = popupView.findViewById(R.id.modMenuDelete);
		modDeleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Deletes by the selected inspection's id and the document's content id; the list
				// changes through refreshPdfAttached.
				mPresenter.deletePdfAttached(mInspectionsAdapter.getItem(selectedInspectionIndex).getIdInspection(), doc.getIdContent());
				alertDialog.dismiss();
			}

		});

		//GO BACK
		TextView modCancelButton = popupView.findViewById(R.id.modMenuCancel);
		modCancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				alertDialog.dismiss();

			}
		});

		alertDialog.show();
		alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	/**
	 * Toggles between the list and the empty state, then swaps the adapter data. Row 0 is checked
	 * only while the selection is still index 0, so a later reload does not move the highlight
	 * away from another chosen row.
	 */
	@Override
	public void showInspections(ArrayList<Inspection> inspections) {
	    if (inspections.size() > 0) {
	        scrollView.setVisibility(View.VISIBLE);
			rightView.setVisibility(View.VISIBLE);

			hideEmptyState();
		} else {
			showEmptyState();
		}
		mInspections = inspections;
		mInspectionsAdapter.notifyDataSetInvalidated();
		mInspectionsAdapter.replaceData(inspections);

		if (inspections.size() > 0 && selectedInspectionIndex == 0) {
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
	 * Lets the presenter find out which inspection is selected.
	 */
	@Override
	public int getSelectedInspectionIndex() {
		return this.selectedInspectionIndex;
	}


	/**
	 * After the first load the loader always hides; the empty state appears only when no
	 * inspections came back.
	 */
	@Override
	public void handleEmptyStateAndLoaderOnFirstDownloadData(int size) {
		hideLoader();
		if (size == 0) {
			showEmptyState();
		}
	}

	/**
	 * GONE removes the list panels from the layout while the empty-state views take their place.
	 */
	private void showEmptyState() {
		rightView.setVisibility(View.GONE);
		scrollView.setVisibility(View.GONE);
		emptyStateImage.setVisibility(View.VISIBLE);
		emptyStateDescription.setVisibility(View.VISIBLE);
		emptyStateTitle.setVisibility(View.VISIBLE);
	}

	/**
	 * INVISIBLE keeps the empty-state views in the layout but hidden.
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
		// Standard message dialog; the OK listener has an empty body.
		LovelyStandardDialog lovelyStandardDialog = new LovelyStandardDialog(getContext(), LovelyStandardDialog.ButtonLayout.VERTICAL);
		lovelyStandardDialog.setTopColorRes(R.color.myOBRONIX_primary)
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
	 * Wraps Util.showLoaderPercentage so the presenter can drive the percentage loader.
	 */
	@Override
	public void showLoaderPercentage() {
		Util.showLoaderPercentage(getActivity());
	}

	@Override
	public void hideLoaderPercentage(int i) {
		Util.hideLoaderPercentage(getActivity(), i);
	}


	/**
	 * Marks the documents tab in MainActivity, then opens the popup that offers to go to the
	 * documents. Any exception on the way, such as a cast failure or a missing context, is caught
	 * and no popup appears.
	 */
	@Override
	public void showDocumentsPopUp(Document pdf) {
		try {
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mContext);
			LayoutInflater layoutInflater = this.getLayoutInflater();

			((MainActivity) getActivity()).setBottomDocNotification();
			showDocumentsPopUp(dialogBuilder, layoutInflater);
		} catch (Exception ignore) {
		}
	}

	/**
	 * Two-button popup: go to the documents section through MainActivity, or close.
	 */
	private void showDocumentsPopUp(AlertDialog.Builder dialogBuilder, LayoutInflater layoutInflater) {
		final View popupView = layoutInflater.inflate(R.layout.new_pdf_popup, null);
		dialogBuilder.setView(popupView);
		final AlertDialog alertDialog = dialogBuilder.create();


		//Go to documents
		TextView pdgToDoc = popupView.findViewById(R.id.pdf2doc_button);
		pdgToDoc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                ((MainActivity)getActivity()).go2Documents();
				alertDialog.dismiss();
			}
		});

		//Close
		TextView cancel = popupView.findViewById(R.id.pdf_close);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});

		alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		alertDialog.show();

	}

	/*
	Set info card with the details about the selected inspection,
	if present
	 */
	@Override
	public void refreshInfo(InspectionInfo inspectionInfo) {
		if (inspectionInfo != null) {
			// The info is kept so a later save from the info popup reuses its id.
			this.mCurrentInfo = inspectionInfo;
			info_card.setVisibility(View.VISIBLE);
			addInfo.setVisibility(View.GONE);
			placeEditTextInfoCard.setText(inspectionInfo.getPlace());
			// The card's "inspected by" field shows the info's creator.
			inspectedByEditTextInfoCard.setText(inspectionInfo.getCreatedBy());
			inspectionDateLabelInfoCard.setText(inspectionInfo.getDate());
		} else {
			info_card.setVisibility(View.INVISIBLE);
			addInfo.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Each refresh* method follows the same steps: put a new empty list in the field, invalidate
	 * the adapter, then give the adapter the presenter's list. The field therefore never holds the
	 * displayed data.
	 */
	@Override
	public void refreshInspectors(ArrayList<Inspector> inspectors) {
		mInspectors = new ArrayList<>();
		mInspectorAdapter.notifyDataSetInvalidated();
		mInspectorAdapter.replaceData(inspectors);
	}

	@Override
	public void refreshFoundThat(ArrayList<Feedback> foundThat) {
		// Same replacement steps as refreshInspectors, for the "found that" notes.
		mFoundThat = new ArrayList<>();
		mFoundThatAdapter.notifyDataSetInvalidated();
		mFoundThatAdapter.replaceData(foundThat);
	}

	@Override
	public void refreshComment(ArrayList<Feedback> comments) {
		// Same replacement steps, for comments.
		mComments = new ArrayList<>();
		mCommentAdapter.notifyDataSetInvalidated();
		mCommentAdapter.replaceData(comments);
	}

	@Override
	public void refreshAttachment(ArrayList<Feedback> attachments) {
		// Same replacement steps, for attachments.
		mAttachments = new ArrayList<>();
		mAttachmentAdapter.notifyDataSetInvalidated();
		mAttachmentAdapter.replaceData(attachments);
	}

	@Override
	public void refreshSign(ArrayList<Feedback> Signs) {
		// Same replacement steps, for signatures.
		mSigns = new ArrayList<>();
		mSignAdapter.notifyDataSetInvalidated();
		mSignAdapter.replaceData(Signs);
	}

	@Override
	public void refreshPdfAttached(ArrayList<Document> PdfAttached) {
		// Same replacement steps, for attached PDFs.
		mPdfAttached = new ArrayList<>();
		mPdfAttachedAdapter.notifyDataSetInvalidated();
		mPdfAttachedAdapter.replaceData(PdfAttached);
	}

	/**
	 * These start as empty lists at construction, so the adapters built in onCreate never receive
	 * null.
	 */
	private ArrayList<Inspection> mInspections = new ArrayList<>();
	private ArrayList<Inspector> mInspectors = new ArrayList<>();
	private ArrayList<Feedback> mFoundThat = new ArrayList<>();
	private ArrayList<Feedback> mComments = new ArrayList<>();
	private ArrayList<Feedback> mAttachments = new ArrayList<>();
	private ArrayList<Feedback> mSigns = new ArrayList<>();

	/**
	 * Each listener builds a new dialog builder and inflater per click, so these menus do not use
	 * the builder created in onCreateView.
	 */
	OnInspectorClickListener inspectorItemListener = new OnInspectorClickListener() {
		@Override
		public void onInspectorClick(Inspector clickedInspector) {
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
			LayoutInflater layoutInflater = ReportViewTablet.this.getLayoutInflater();

			setInspectorMenuPopUp(dialogBuilder, layoutInflater, clickedInspector);
		}
	};

	/**
	 * A normal click opens the modify or delete menu; onFeedbackClickDelete deletes at once
	 * without that menu.
	 */
	OnListClickListener listItemListener = new OnListClickListener() {
		@Override
		public void onFeedbackClick(Feedback clickedFeedback, int type) {
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
			LayoutInflater layoutInflater = ReportViewTablet.this.getLayoutInflater();

			setFeedbackMenuPopUp(dialogBuilder, layoutInflater, clickedFeedback, type);


		}

		@Override
		public void onFeedbackClickDelete(Feedback clickedFeedback, int type) {
			// Deletes from the selected inspection, passing the type so the presenter knows which
			// list to change.
			mPresenter.deleteFeedback(mInspectionsAdapter.getItem(selectedInspectionIndex), clickedFeedback, type);


		}
	};

	/**
	 * Opens the preview and delete popup for the tapped PDF.
	 */
	OnPdfAttachedClickListener pdfAttachedListener = new OnPdfAttachedClickListener() {
		@Override
		public void onPdfAttachedClick(Document clickedDocument) {
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
			LayoutInflater layoutInflater = ReportViewTablet.this.getLayoutInflater();

			pdfAttachedPopUp(dialogBuilder, layoutInflater, clickedDocument);


		}
	};

	/**
	 * Opens the inspection menu from the per-row action in the inspection list.
	 */
	MenuInspectionModListener menuInspectionItemListener = new MenuInspectionModListener() {
		@Override
		public void onInspectionModClick(Inspection clickedInspection) {
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
			LayoutInflater layoutInflater = ReportViewTablet.this.getLayoutInflater();

			setInspectionMenuPopUp(dialogBuilder, layoutInflater, clickedInspection);
		}
	};

	/**
	 * Menu for one inspection: rename, duplicate or delete. Rename reuses this menu's builder and
	 * inflater for the name popup.
	 */
	private void setInspectionMenuPopUp(final AlertDialog.Builder dialogBuilder, final LayoutInflater layoutInflater, final Inspection clickedInspection) {

		final View popupView = layoutInflater.inflate(R.layout.report_menu_popup, null);
		dialogBuilder.setView(popupView);
		final AlertDialog alertDialog = dialogBuilder.create();

		//Label
		TextView menuLabel = popupView.findViewById(R.id.modMenuLabel);
		// The menu title is the inspection's name.
		menuLabel.setText(clickedInspection.getName());

		//MODIFY
		TextView modModifyButton = popupView.findViewById(R.id.modifyButton);
		modModifyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				setInspectionPopUp(dialogBuilder, layoutInflater, clickedInspection);
				alertDialog.dismiss();
			}

		});

		//DUPLICATE
		TextView modShareButton = popupView.findViewById(R.id.modShare);
		// The share slot of the shared menu layout is shown and relabelled as duplicate.
		modShareButton.setVisibility(View.VISIBLE);
		modShareButton.setText(getString(R.string.report_duplicate));
		modShareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mPresenter.duplicate(clickedInspection);

				alertDialog.dismiss();
			}
		});

		//DELETE
		TextView modDeleteButton = popupView.findViewById(R.id.modMenuDelete);
		modDeleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Finds the row by reference, so the index points at this exact Inspection object
				// in the adapter.
				int deletedIndex = -1;
				for (int i = 0; i < mInspectionsAdapter.getCount(); i++) {
					if (mInspectionsAdapter.getItem(i) == clickedInspection) {
						deletedIndex = i;
						break;
					}
				}
				// Deleting a row above the selection moves the index down by one (selected 3,
				// delete 1, so 2). Deleting the selected row resets to 0, clears the panel and
				// loads the detail of the row that will become first: row 1 if row 0 was deleted,
				// else row 0. Deleting a row below the selection leaves it unchanged.
				if (deletedIndex != -1 && deletedIndex < selectedInspectionIndex) {
					selectedInspectionIndex--;
				} else if (deletedIndex == selectedInspectionIndex) {
					selectedInspectionIndex = 0;
					mCurrentInfo = null;
					clearView();
					refreshInfo(null);
					int nextIndex = deletedIndex == 0 ? 1 : 0;
					if (nextIndex < mInspectionsAdapter.getCount()) {
						mPresenter.retrieveInspectionDetail(mInspectionsAdapter.getItem(nextIndex));
					}
				}
				// The presenter is told to delete only after the local selection has been
				// adjusted.
				mPresenter.deleteInspection(clickedInspection);
				alertDialog.dismiss();
			}

		});

		//GO BACK
		TextView modCancelButton = popupView.findViewById(R.id.modMenuCancel);
		modCancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				alertDialog.dismiss();

			}
		});

		alertDialog.show();
		alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}


	/**
	 * Menu for one feedback entry: modify reopens the list popup in edit mode with a type-specific
	 * label, and delete goes to the presenter. The share button is hidden.
	 */
	private void setFeedbackMenuPopUp(final AlertDialog.Builder dialogBuilder, final LayoutInflater layoutInflater, final Feedback clickedFeedback, final int type) {

		final View popupView = layoutInflater.inflate(R.layout.report_menu_popup, null);
		dialogBuilder.setView(popupView);
		final AlertDialog alertDialog = dialogBuilder.create();

		// Remove Share button
		TextView modShareButton = popupView.findViewById(R.id.modShare);
		modShareButton.setVisibility(View.GONE);

		//Label
		TextView menuLabel = popupView.findViewById(R.id.modMenuLabel);
		// The menu title shows the feedback's note.
		menuLabel.setText(clickedFeedback.getNote());

		//MODIFY
		TextView modModifyButton = popupView.findViewById(R.id.modifyButton);
		modModifyButton.setText(getResources().getString(R.string.report_mod));
		modModifyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Each type picks its own "modify" title and hint; any other type opens nothing
				// but still closes the menu.
				switch (type) {
					case Costants.FOUND_THAT:
						setListPopUp(clickedFeedback, dialogBuilder, layoutInflater, type, getActivity().getResources().getString(R.string.inspection_found_mod), resources.getString(R.string.inspection_found_that));
						break;
					case Costants.COMMENT:
						setListPopUp(clickedFeedback, dialogBuilder, layoutInflater, type, getActivity().getResources().getString(R.string.inspection_feedback_mod), resources.getString(R.string.inspection_comment));
						break;
					case Costants.ATTACHMENT:
						setListPopUp(clickedFeedback, dialogBuilder, layoutInflater, type, getActivity().getResources().getString(R.string.inspection_attachments_mod), resources.getString(R.string.inspection_attachment));
						break;
					case Costants.SIGN:
						setListPopUp(clickedFeedback, dialogBuilder, layoutInflater, type, getActivity().getResources().getString(R.string.inspection_signatures_mod), resources.getString(R.string.inspection_sign));
						break;
				}

				alertDialog.dismiss();
			}
		});

		//DELETE
		TextView modDeleteButton = popupView.findViewById(R.id.modMenuDelete);
		modDeleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mPresenter.deleteFeedback(mInspectionsAdapter.getItem(selectedInspectionIndex), clickedFeedback, type);

				alertDialog.dismiss();
			}

		});

		//GO BACK
		TextView modCancelButton = popupView.findViewById(R.id.modMenuCancel);
		modCancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				alertDialog.dismiss();

			}
		});

		alertDialog.show();
		alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}


	/**
	 * Menu for one inspector: modify reopens the inspector popup prefilled, and delete removes the
	 * inspector from the selected inspection.
	 */
	private void setInspectorMenuPopUp(final AlertDialog.Builder dialogBuilder, final LayoutInflater layoutInflater, final Inspector clickedInspector) {

		final View popupView = layoutInflater.inflate(R.layout.report_menu_popup, null);
		dialogBuilder.setView(popupView);
		final AlertDialog alertDialog = dialogBuilder.create();

		// Remove Share button
		TextView modShareButton = popupView.findViewById(R.id.modShare);
		modShareButton.setVisibility(View.GONE);

		//Label
		TextView menuLabel = popupView.findViewById(R.id.modMenuLabel);
		// The menu title shows the inspector's name.
		menuLabel.setText(clickedInspector.getName());

		//MODIFY
		TextView modModifyButton = popupView.findViewById(R.id.modifyButton);
		modModifyButton.setText(getResources().getString(R.string.report_mod));
		modModifyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				setInspectorPopUp(clickedInspector, dialogBuilder, layoutInflater);
				alertDialog.dismiss();
			}

		});

		//DELETE
		TextView modDeleteButton = popupView.findViewById(R.id.modMenuDelete);
		modDeleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mPresenter.deleteInspector(mInspectionsAdapter.getItem(selectedInspectionIndex), clickedInspector);

				alertDialog.dismiss();
			}

		});

		//GO BACK
		TextView modCancelButton = popupView.findViewById(R.id.modMenuCancel);
		modCancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				alertDialog.dismiss();

			}
		});

		alertDialog.show();
		alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	/**
	 * Part of the view contract; this tablet screen does nothing here.
	 */
	@Override
	public void onFirstInspectionAdded(Inspection mInspection) {
		//Do nothing
	}

	/**
	 * Empties the six detail lists. New lists are assigned and passed to replaceData, then every
	 * adapter is notified so the rows disappear at once.
	 */
	private void clearView() {
		mInspectors = new ArrayList<>();
		mFoundThat = new ArrayList<>();
		mComments = new ArrayList<>();
		mAttachments = new ArrayList<>();
		mSigns = new ArrayList<>();
		mPdfAttached = new ArrayList<>();

		mInspectorAdapter.replaceData(mInspectors);
		mFoundThatAdapter.replaceData(mFoundThat);
		mCommentAdapter.replaceData(mComments);
		mAttachmentAdapter.replaceData(mAttachments);
		mSignAdapter.replaceData(mSigns);
		mPdfAttachedAdapter.replaceData(mPdfAttached);

		mInspectorAdapter.notifyDataSetChanged();
		mFoundThatAdapter.notifyDataSetChanged();
		mCommentAdapter.notifyDataSetChanged();
		mAttachmentAdapter.notifyDataSetChanged();
		mSignAdapter.notifyDataSetChanged();
		mPdfAttachedAdapter.notifyDataSetChanged();

	}

	/**
	 * Snapshot of what the screen shows, used to build the PDF. The place, inspector and date come
	 * from the card text, and the lists from the adapters' current data.
	 */
	private InspectionDetail getCurrentInspectionDetailFromView() {
		InspectionDetail inspection = new InspectionDetail();
		inspection.setPlace(placeEditTextInfoCard.getText().toString());
		inspection.setInspectedBy(inspectedByEditTextInfoCard.getText().toString());
		inspection.setDate(inspectionDateLabelInfoCard.getText().toString());
		inspection.setInspectors(mInspectorAdapter.getList());
		inspection.setFoundThat(mFoundThatAdapter.getList());
		inspection.setComments(mCommentAdapter.getList());
		inspection.setAttachments(mAttachmentAdapter.getList());
		inspection.setSigns(mSignAdapter.getList());
		inspection.setPdfAttached(mPdfAttachedAdapter.getList());
		
		return inspection;
	}

	/**
	 * The request code passed in is the microphone type, which is how onActivityResult knows which
	 * field the text belongs to. If no speech recognizer can handle the intent, a store page is
	 * opened instead.
	 */
	private void voiceRecognition(int typeMicrophone) {
		try {
			Intent voiceIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
			voiceIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
					RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
			voiceIntent.putExtra(RecognizerIntent.EXTRA_PROMPT,
					getResources().getString(R.string.voice_recognition_text));
			startActivityForResult(voiceIntent, typeMicrophone);
		} catch (ActivityNotFoundException ignored) {
			Intent getVoiceIntent = new Intent(Intent.ACTION_VIEW);
			getVoiceIntent.setData(Uri.parse("https://market.android.com/details?id=com.google.android.tts"));
			startActivity(getVoiceIntent);
		}
	}

	/**
	 * Keeps the context for showDocumentsPopUp, which builds its dialog from mContext.
	 */
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		this.mContext = context;
	}

	/**
	 * Cannot be cancelled by the user; it stays until hideDialog, onPause or onDestroy dismisses
	 * it.
	 */
	@Override
	public void showDialog() {
		dialog = new ProgressDialog(getActivity(), R.style.MyAlertDialogStyle);
		dialog.setCancelable(false);
		dialog.setMessage(getResources().getString(R.string.dialog_pdf));
		dialog.show();
	}

	/**
	 * Dismisses the dialog opened by showDialog only if it is still on screen.
	 */
	@Override
	public void hideDialog() {
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/**
	 * Second step of PDF creation, started by the create button. It pairs the letterhead with the
	 * selected inspection and a snapshot of the detail currently shown.
	 */
	@Override
	public void onLetterHeadRetrieved(LetterheadInfo letterheadInfo) {
		Inspection inspection = mInspectionsAdapter.getItem(selectedInspectionIndex);
		mPresenter.createPdf(letterheadInfo, getActivity(), inspection, getCurrentInspectionDetailFromView());
	}

	/**
	 * Attachment source menu with four buttons: burst camera, phone gallery, cancel, and the
	 * in-app gallery. The last goes through retrieveGalleryItems, and its items come back in
	 * onItemGalleryRetrieved.
	 */
	public void setAttachmentsPopUp(AlertDialog.Builder dialogBuilder, LayoutInflater layoutInflater) {
		final View popupView = layoutInflater.inflate(R.layout.new_menu_popup_four_buttons, null);
		dialogBuilder.setView(popupView);
		final AlertDialog alertDialog = dialogBuilder.create();
		//Label
		TextView menuLabel = popupView.findViewById(R.id.newMenuLabel);
		menuLabel.setText(resources.getString(R.string.inspection_add_attachment));

		//TakePicture
		TextView contactShare = popupView.findViewById(R.id.new_menu_share);
		contactShare.setVisibility(View.VISIBLE);
		contactShare.setText(resources.getString(R.string.takeMutiplePics));


		contactShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the burst camera with this fragment as the target; its result arrives as
				// ADD_BURST_PHOTO_CODE.
				CameraBurstUtils.openCameraView(getActivity(), ReportViewTablet.this, true, false);
				alertDialog.dismiss();
			}
		});
		//UPLOAD IMAGES
		TextView modFromGalleryButton = popupView.findViewById(R.id.new_menu_share_out);
		modFromGalleryButton.setText(resources.getString(R.string.uploadPicsFromGallery));
		modFromGalleryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final Activity activity=getActivity();
				StoragePermissionManager.validatePermission(activity, new StoragePermissionManager.OnPermissionGrantedListener() {
					@Override
					public void onPermissionGranted() {
						// Multi-image picker for images only. The chosen URIs go to the presenter
						// with the value 2 for the selected inspection, after a tag is written
						// through SendinBlueUtils.
						TedImagePicker.with(activity)
								.title(resources.getString(R.string.multipleImagesTitle))
								.buttonText(resources.getString(R.string.multipleImagesDoneButton))
								.mediaType(MediaType.IMAGE)
								.startMultiImage(new OnMultiSelectedListener() {
											@Override
											public void onSelected(List<? extends Uri> uriList) {
												SendinBlueUtils.writeTagToSB("inspSavePicAtt");
												mPresenter.saveMultipleImages(mInspectionsAdapter.getItem(selectedInspectionIndex), 2, uriList, activity);
											}
										}
								);
						// Dismissed only inside the permission callback, so the menu stays open
						// until storage permission is granted.
						alertDialog.dismiss();
					}
				});
			}
		});
		//DELETE
		TextView modDeleteButton = popupView.findViewById(R.id.new_menu_delete);
		// The delete slot of this layout is restyled in gray and used as cancel.
		modDeleteButton.setBackground(resources.getDrawable(R.drawable.button_gray));
		modDeleteButton.setText(resources.getString(R.string.cancel));
		modDeleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				alertDialog.dismiss();
			}
		});

		//PICK FROM MYAEDES
		TextView modMyaedesGallery = popupView.findViewById(R.id.myaedes_gallery);
		modMyaedesGallery.setVisibility(View.VISIBLE);
		modMyaedesGallery.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The gallery items come back asynchronously in onItemGalleryRetrieved, which
				// opens the gallery popup.
				mPresenter.retrieveGalleryItems();
				alertDialog.dismiss();
			}
		});

		alertDialog.show();
		alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	/**
	 * Builds the gallery popup and passes reportView, set through setReportView, for both listener
	 * arguments.
	 */
	@Override
	public void onItemGalleryRetrieved(ArrayList<ItemGallery> itemGalleries) {
		popupGalleryListPhoto = new PopupGalleryListPhoto(getActivity(), itemGalleries,reportView,reportView);
	}

	/**
	 * Same as onItemGalleryRetrieved, without the contract override.
	 */
	public void onGalleryItemsRetrieved(ArrayList<ItemGallery> itemGalleries) {
		popupGalleryListPhoto = new PopupGalleryListPhoto(getActivity(), itemGalleries,reportView,reportView);
	}

	/**
	 * Collects the photos chosen in the gallery popup until onGalleryClosed sends them.
	 */
	public void onItemSelected(PhotoGallery photoGallery) {
		photoGalleries.add(photoGallery);
	}

	/**
	 * Must be called before a gallery popup is built, since reportView is passed to it.
	 */
	public void setReportView(ReportView reportView) {
		this.reportView = reportView;
	}

	/**
	 * Removes a deselected photo from the pending selection.
	 */
	public void onItemDeselected(PhotoGallery photoGallery) {
		photoGalleries.remove(photoGallery);
	}

	/**
	 * Closes the popup, sends the collected photos to the presenter for the selected inspection,
	 * then clears the list so the next gallery session starts empty.
	 */
	public void onGalleryClosed() {
		popupGalleryListPhoto.close();
		Inspection inspection = mInspectionsAdapter.getItem(selectedInspectionIndex);
		mPresenter.addGalleryPhotoToReport(inspection, photoGalleries);
		photoGalleries.clear();
	}

}

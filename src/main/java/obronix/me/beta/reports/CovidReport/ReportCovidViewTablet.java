/*
 * Drives the tablet screen for checklist inspections: a list of inspections on the left and, on
 * the right, the selected inspection's eight check sections, general-info card and signatures. It
 * follows a view–presenter split through ReportCovidContract. setPresenter must run before the
 * fragment resumes, because onResume calls mPresenter.start(), and the presenter answers through
 * showInspections, refreshSection1 to refreshSection8, refreshInfo and refreshSigns. User edits go
 * out through popups that call writeCheck, writeGeneralInfo, saveSign, deleteSign, newInspection,
 * duplicate or deleteInspection. selectedInspectionIndex picks the inspection that signature
 * saves, signature deletes and the PDF apply to. PDF export runs in two steps: the create button
 * asks for the letterhead, and onLetterHeadRetrieved then builds the report from what the view
 * currently shows.
 */
package obronix.me.beta.reports.CovidReport;

import obronix.me.beta.R;
import obronix.me.beta.data.source.model.LetterheadInfo;
import obronix.me.beta.documents.showDocuments.model.Document;
import obronix.me.beta.gallery.adapter.sign.SignActivity;
import obronix.me.beta.letterhead.LetterHeadActivity;
import obronix.me.beta.mainActivity.DraggableFragment;
import obronix.me.beta.mainActivity.MainActivity;
import obronix.me.beta.reports.CovidReport.adapter.CheckAdapter;
import obronix.me.beta.reports.CovidReport.adapter.OnCheckboxClickListener;
import obronix.me.beta.reports.CovidReport.adapter.OnDetailCheckClickListener;
import obronix.me.beta.reports.CovidReport.adapter.OnSignClickListener;
import obronix.me.beta.reports.CovidReport.adapter.SignAdapter;
import obronix.me.beta.reports.CovidReport.model.CheckObject;
import obronix.me.beta.reports.CovidReport.model.ChecklistInfo;
import obronix.me.beta.reports.CovidReport.model.CovidDetail;
import obronix.me.beta.reports.CovidReport.model.TextAndImage;
import obronix.me.beta.reports.inspectionReport.adapter.InspectionsAdapter;
import obronix.me.beta.reports.inspectionReport.adapter.MenuInspectionModListener;
import obronix.me.beta.reports.inspectionReport.model.Inspection;
import obronix.me.beta.reports.reportChoice.ReportChoiceView;
import obronix.me.beta.utils.ActivityUtils;
import obronix.me.beta.utils.Costants;
import obronix.me.beta.utils.Util;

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

import com.bumptech.glide.Glide;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class ReportCovidViewTablet extends DraggableFragment implements ReportCovidContract.View {

    /**
     * Set only through setPresenter and first used in onResume, so it has to be assigned before
     * the fragment resumes or start() would be called on null.
     */
    private ReportCovidContract.Presenter mPresenter;

    /**
     * Built in onCreate over mInspections and attached to reportListView in onCreateView, so it
     * exists before the list view does. Its positions are the same indices stored in
     * selectedInspectionIndex.
     */
    private InspectionsAdapter mInspectionsAdapter;

    /**
     * A fresh ProgressDialog is made on each showDialog call, so hideDialog only reaches the most
     * recently shown one.
     */
    private ProgressDialog dialog;

    /**
     * Cached in onCreateView so the signature popups can read their title and hint strings from
     * inside click listeners.
     */
    private Resources resources;

    //shared
    private TextView emptyStateTitle;

    private TextView emptyStateDescription;

    /**
     * Position in mInspectionsAdapter of the inspection shown on the right. It starts at 0, the
     * first row, and is read whenever a signature is saved or deleted, an inspection is deleted or
     * a PDF is built.
     */
    private int selectedInspectionIndex = 0;

    /**
     * Replaced wholesale by showInspections; the adapter gets the same list through replaceData.
     */
    private ArrayList<Inspection> mInspections = new ArrayList<>();

    private ListView reportListView;

    private ImageView emptyStateImage;

    //left
    private RelativeLayout leftView;

    private TextView newInspection;

    private TextView returnToReports;

    //right
    private RelativeLayout rightView;

    private NestedScrollView scrollView;

    private TextView createPDF;

    /**
     * checks1 to checks8 each hold the last list passed to the matching refreshSection method.
     * getCurrentCovidDetailFromView copies them into the PDF payload, so they must stay in step
     * with what the section lists display.
     */
    private ArrayList<CheckObject> checks1 = new ArrayList<>();

    private ArrayList<CheckObject> checks2 = new ArrayList<>();

    private ArrayList<CheckObject> checks3 = new ArrayList<>();

    private ArrayList<CheckObject> checks4 = new ArrayList<>();

    private ArrayList<CheckObject> checks5 = new ArrayList<>();

    private ArrayList<CheckObject> checks6 = new ArrayList<>();

    private ArrayList<CheckObject> checks7 = new ArrayList<>();

    private ArrayList<CheckObject> checks8 = new ArrayList<>();

    /**
     * section1list to section8list each show one checklist section through a CheckAdapter that is
     * replaced on every refresh. sectionSignlist shows the signatures.
     */
    private ListView section1list;

    private ListView section2list;

    private ListView section3list;

    private ListView section4list;

    private ListView section5list;

    private ListView section6list;

    private ListView section7list;

    private ListView section8list;

    private ListView sectionSignlist;

    /**
     * Rebuilt on every refreshSection call instead of being updated in place, so no adapter
     * outlives the list it was made for.
     */
    private CheckAdapter checkAdapter1;

    private CheckAdapter checkAdapter2;

    private CheckAdapter checkAdapter3;

    private CheckAdapter checkAdapter4;

    private CheckAdapter checkAdapter5;

    private CheckAdapter checkAdapter6;

    private CheckAdapter checkAdapter7;

    private CheckAdapter checkAdapter8;

    /**
     * Header icons. Each click toggles its section's list between GONE and VISIBLE.
     */
    private ImageView section1Button;

    private ImageView section2Button;

    private ImageView section3Button;

    private ImageView section4Button;

    private ImageView section5Button;

    private ImageView section6Button;

    private ImageView section7Button;

    private ImageView section8Button;

    private ImageView sectionSignButton;

    private ImageView info_mod_icon;

    /**
     * Each header listener reads its flag, not the view, to decide whether to hide or show, and
     * then flips the flag. Every flag must therefore start equal to its list's initial visibility:
     * section 1 starts open, the others closed.
     */
    private boolean section1isVisible = true;

    private boolean section2isVisible = false;

    private boolean section3isVisible = false;

    private boolean section4isVisible = false;

    private boolean section5isVisible = false;

    private boolean section6isVisible = false;

    private boolean section7isVisible = false;

    private boolean section8isVisible = false;


    /**
     * The signature flag controls two views, the signature list and the add-signature button.
     */
    private boolean sectionSignisVisible = false;

    private ImageView addSign;

    /**
     * Created in onCreate over mSigns. Its getList() is what getCurrentCovidDetailFromView puts
     * into the PDF, so the signatures printed are the ones the adapter holds.
     */
    private SignAdapter mSignAdapter;

    /**
     * Handed to SignAdapter at creation. refreshSigns later sends data to the adapter through
     * replaceData.
     */
    private ArrayList<TextAndImage> mSigns = new ArrayList<>();

    /**
     * Photo view of the signature popup that is open now. onActivityResult loads the chosen
     * picture into it, so it always points at the latest popup created.
     */
    private ImageView image;

    /**
     * Local path of an image returned by SignActivity or the photo request; null means no new
     * image was chosen. It is reset when the popup is cancelled or saved so that a leftover path
     * never reaches the next signature.
     */
    private String pathImage = null;

    /**
     * Static note field of the open signature popup. Voice results in onActivityResult are written
     * into it only while it is non-null, and onDestroy sets it back to null.
     */
    static TextInputEditText noteEdit;

    private ImageView addGeneralInfo;

    /**
     * The place and inspected-by fields are made non-focusable in onCreateView so a tap opens
     * setInfoPopUp. Their text prefills that popup and feeds the PDF.
     */
    private EditText placeEditTextInfoCard;

    private EditText inspectedByEditTextInfoCard;

    private TextView inspectionDateLabelInfoCard;

    private RelativeLayout inspection_info_card;

    private RelativeLayout backIcon;

    /**
     * Stored in onAttach and used as the dialog context in showDocumentsPopUp.
     */
    private Context mContext;

    /**
     * Given to InspectionsAdapter. A row's menu action opens the modify/delete/duplicate popup for
     * that inspection.
     */
    MenuInspectionModListener menuInspectionItemListener = new MenuInspectionModListener() {
        @Override
        public void onInspectionModClick(Inspection clickedInspection) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
            LayoutInflater inflater = getLayoutInflater();
            setInspectionMenuPopUp(dialogBuilder, inflater, clickedInspection);
        }
    };

    /**
     * Given to every CheckAdapter. Opening a check's detail shows its description with an editable
     * note.
     */
    OnDetailCheckClickListener onDetailCheckClickListener
            = new OnDetailCheckClickListener() {
        @Override
        public void OnDetailCheckClicked(CheckObject checkObject) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
            LayoutInflater inflater = getLayoutInflater();
            setDetailCheckPopUp(dialogBuilder, inflater, checkObject);
        }
    };

    /**
     * Every checkbox click is saved through writeCheck. The advice popup opens only when position
     * is 0, the value is "0" and the advice text is not empty. For example, position 0, value "0"
     * and advice "X" show the popup and write the check; value "1" only writes. The popup's own
     * button writes a second time after copying the advice into the note.
     */
    OnCheckboxClickListener adviceItemListener
            = new OnCheckboxClickListener() {
        @Override
        public void onAdviceClicked(CheckObject checkObject, int position) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
            LayoutInflater inflater = getLayoutInflater();
            if (position == 0 && checkObject.getValue().equalsIgnoreCase("0") && !checkObject.getAdvice().equalsIgnoreCase(""))
                setAdivceMenuPopUp(dialogBuilder, inflater, checkObject, position);
            mPresenter.writeCheck(checkObject);
        }
    };

    /**
     * Given to SignAdapter. Tapping a signature opens its edit/delete menu.
     */
    OnSignClickListener signItemListener
            = new OnSignClickListener() {
        @Override
        public void onItemClick(TextAndImage image) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
            LayoutInflater inflater = getLayoutInflater();
            setSignMenuPopUp(dialogBuilder, inflater, image);
        }
    };

    /**
     * Creates both adapters before any view exists so onCreateView can attach them right away.
     * Rows added later reach them through replaceData.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Create the adapter to convert the array to views
        mInspectionsAdapter = new InspectionsAdapter(mInspections, menuInspectionItemListener);
        mSignAdapter = new SignAdapter(getActivity(), mSigns, signItemListener);
    }

    /**
     * Reloads through the presenter on every resume; the presenter then calls back into the show
     * and refresh methods.
     */
    @Override
    public void onResume() {
        super.onResume();
        mPresenter.start();
    }

    /**
     * Drops the static note field so that no field outlives this fragment's views.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        noteEdit = null;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
    }

    /**
     * Non-cancellable progress dialog shown while the presenter works, using the dialog_pdf
     * message. A new instance replaces the one stored before.
     */
    @Override
    public void showDialog() {
        dialog = new ProgressDialog(getActivity(), R.style.MyAlertDialogStyle);
        dialog.setCancelable(false);
        dialog.setMessage(getResources().getString(R.string.dialog_pdf));
        dialog.show();
    }

    /**
     * Dismisses only when the stored dialog is showing, so a repeat call after dismissal does
     * nothing.
     */
    @Override
    public void hideDialog() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Takes no arguments. The presenter is attached afterwards through setPresenter.
     */
    public static ReportCovidViewTablet newInstance() {
        return new ReportCovidViewTablet();
    }

    @Override
    public void setPresenter(ReportCovidContract.Presenter presenter) {
        mPresenter = presenter;
    }

    /**
     * Inflates the two-panel layout, looks up every view, attaches the adapters and wires all
     * click handlers. It also shows the content at once when the adapter already has rows from an
     * earlier load.
     */
    @Override
    public View onCreateView(LayoutInflater rootInflater, ViewGroup container, Bundle savedInstanceState) {
        View root = rootInflater.inflate(R.layout.fragment_covid_view, container, false);

        //left Layout
        leftView = root.findViewById(R.id.left_relative);

        rightView = root.findViewById(R.id.forms);

        backIcon = root.findViewById(R.id.backIcon);

        scrollView = root.findViewById(R.id.scrollView);

        createPDF = root.findViewById(R.id.generate_pdf_inspection);

        TextView goToCartaIntestata =  root.findViewById(R.id.goToCartaIntestata);

        goToCartaIntestata.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent letterhead = new Intent(getActivity(), LetterHeadActivity.class);
                startActivity(letterhead);
            }
        });

        emptyStateImage = root.findViewById(R.id.emptyStateReportImage);
        emptyStateTitle = root.findViewById(R.id.emptyReportTitle);
        emptyStateDescription = root.findViewById(R.id.emptyReportDescription);
        reportListView = root.findViewById(R.id.reportList);
        reportListView.setAdapter(mInspectionsAdapter);
        newInspection = root.findViewById(R.id.create_new_instance);
        returnToReports = root.findViewById(R.id.return_report);
        placeEditTextInfoCard = root.findViewById(R.id.noteEditText);
        inspectedByEditTextInfoCard = root.findViewById(R.id.inspectedByEditText);
        inspectionDateLabelInfoCard = root.findViewById(R.id.inspection_date_label);
        addGeneralInfo = root.findViewById(R.id.addGeneralInfo);
        inspection_info_card = root.findViewById(R.id.inspection_info_card);
        info_mod_icon = root.findViewById(R.id.info_mod_icon);
        // Without focus these fields cannot be edited inline; a tap reaches their click listeners,
        // which open the info popup.
        placeEditTextInfoCard.setFocusable(false);
        inspectedByEditTextInfoCard.setFocusable(false);
        section1list = root.findViewById(R.id.section1list);
        section2list = root.findViewById(R.id.section2list);
        section3list = root.findViewById(R.id.section3list);
        section4list = root.findViewById(R.id.section4list);
        section5list = root.findViewById(R.id.section5list);
        section6list = root.findViewById(R.id.section6list);
        section7list = root.findViewById(R.id.section7list);
        section8list = root.findViewById(R.id.section8list);
        // One builder and inflater are shared by every popup opened from this view's buttons. Each
        // popup calls setView and create on the builder again, so the newest view replaces the old
        // one.
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
        final LayoutInflater inflater = getLayoutInflater();
        resources = getActivity().getResources();
        sectionSignlist = root.findViewById(R.id.sectionSignlist);

        sectionSignlist.setAdapter(mSignAdapter);
        addSign = root.findViewById(R.id.add_signatures);
        addSign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null item makes setSignPopUp create a new signature instead of editing one.
                setSignPopUp(null, dialogBuilder, inflater, resources.getString(R.string.covid_add_sign), resources.getString(R.string.covid_sign_name));
            }
        });
        newInspection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null inspection opens the popup in create mode; the presenter receives the
                // null through newInspection.
                setInspectionPopUp(dialogBuilder, inflater, null);
            }
        });

        returnToReports.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes back to the report choice screen by adding a fresh fragment to
                // frame_container under the "ReportChoiceView" tag.
                ReportChoiceView reportChoiceViewFragment =
                        ReportChoiceView.newInstance();
                ActivityUtils.addFragmentToActivityWithTag(getActivity()
                                .getSupportFragmentManager(),
                        reportChoiceViewFragment,
                        R.id.frame_container,
                        "ReportChoiceView");
            }
        });

        reportListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Stores the tapped position before asking for details, so the refresh callbacks
                // and later saves all apply to the same row.
                selectedInspectionIndex = position;
                mPresenter.retrieveInspectionDetail(mInspectionsAdapter.getItem(selectedInspectionIndex));
            }
        });

        // Single-choice mode keeps the selected row checked; showInspections relies on it when it
        // checks row 0.
        reportListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Collapses the panel through the shrink behaviour of the DraggableFragment base.
                shrink();
            }
        });

        // Registers the left panel with the DraggableFragment base together with an identity value
        // of 2.
        setShrinkableView(leftView);
        setIdentity(2);

        // When the view is recreated after inspections were already loaded, the content panel
        // shows at once instead of waiting for showInspections.
        if (mInspectionsAdapter.getCount() > 0) {
            hideEmptyState();
            scrollView.setVisibility(View.VISIBLE);
        }

        section1Button = root.findViewById(R.id.section1Button);

        section2Button = root.findViewById(R.id.section2Button);

        section3Button = root.findViewById(R.id.section3Button);

        section4Button = root.findViewById(R.id.section4Button);

        section5Button = root.findViewById(R.id.section5Button);

        section6Button = root.findViewById(R.id.section6Button);

        section7Button = root.findViewById(R.id.section7Button);

        section8Button = root.findViewById(R.id.section8Button);

        sectionSignButton = root.findViewById(R.id.sectionSignButton);

        // Each section header handler works the same way: it reads its flag, sets the list GONE or
        // VISIBLE, then flips the flag.
        section1Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (section1isVisible) {
                    section1list.setVisibility(View.GONE);
                } else {
                    section1list.setVisibility(View.VISIBLE);
                }
                section1isVisible = !section1isVisible;
            }
        });


        section2Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (section2isVisible) {
                    section2list.setVisibility(View.GONE);
                } else {
                    section2list.setVisibility(View.VISIBLE);
                }
                section2isVisible = !section2isVisible;
            }
        });

        section3Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (section3isVisible) {
                    section3list.setVisibility(View.GONE);
                } else {
                    section3list.setVisibility(View.VISIBLE);
                }
                section3isVisible = !section3isVisible;
            }
        });

        section4Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (section4isVisible) {
                    section4list.setVisibility(View.GONE);
                } else {
                    section4list.setVisibility(View.VISIBLE);
                }
                section4isVisible = !section4isVisible;
            }
        });

        section5Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (section5isVisible) {
                    section5list.setVisibility(View.GONE);
                } else {
                    section5list.setVisibility(View.VISIBLE);
                }
                section5isVisible = !section5isVisible;
            }
        });

        section6Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (section6isVisible) {
                    section6list.setVisibility(View.GONE);
                } else {
                    section6list.setVisibility(View.VISIBLE);
                }
                section6isVisible = !section6isVisible;
            }
        });

        section7Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (section7isVisible) {
                    section7list.setVisibility(View.GONE);
                } else {
                    section7list.setVisibility(View.VISIBLE);
                }
                section7isVisible = !section7isVisible;
            }
        });

        section8Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (section8isVisible) {
                    section8list.setVisibility(View.GONE);
                } else {
                    section8list.setVisibility(View.VISIBLE);
                }
                section8isVisible = !section8isVisible;
            }
        });

        // The signature header also hides or shows addSign, so no signature can be added while the
        // section is closed.
        sectionSignButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sectionSignisVisible) {
                    sectionSignlist.setVisibility(View.GONE);
                    addSign.setVisibility(View.GONE);
                } else {
                    sectionSignlist.setVisibility(View.VISIBLE);
                    addSign.setVisibility(View.VISIBLE);
                }
                sectionSignisVisible = !sectionSignisVisible;
            }
        });

        // Five entry points open the same info popup: the add button, the card, its edit icon and
        // the two card fields.
        addGeneralInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setInfoPopUp(dialogBuilder, inflater);
            }
        });

        inspection_info_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setInfoPopUp(dialogBuilder, inflater);
            }
        });

        info_mod_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setInfoPopUp(dialogBuilder, inflater);
            }
        });

        placeEditTextInfoCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setInfoPopUp(dialogBuilder, inflater);
            }
        });

        inspectedByEditTextInfoCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setInfoPopUp(dialogBuilder, inflater);
            }
        });

        // First of two PDF steps: record the event, then ask for the letterhead. The PDF itself is
        // requested in onLetterHeadRetrieved.
        createPDF.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.writeFacebookCreateReportEvent(getActivity());
                mPresenter.getLetterHead();
            }
        });

        return root;
    }

    /**
     * Lets the presenter read which row the view considers selected.
     */
    @Override
    public int getSelectedInspectionIndex() {
        return selectedInspectionIndex;
    }

    /**
     * Shows either the content or the empty state depending on the size, then swaps the adapter
     * data. Row 0 is checked only while the stored index is still 0, so the highlight matches the
     * default selection.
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

        // The adapter is invalidated before replaceData so the old rows are dropped before the new
        // list is bound.
        mInspections = inspections;
        mInspectionsAdapter.notifyDataSetInvalidated();
        mInspectionsAdapter.replaceData(inspections);

        if (inspections.size() > 0 && selectedInspectionIndex == 0) {
            reportListView.setItemChecked(0, true);
        }
    }

    /**
     * Left empty, so adding the first inspection changes nothing in this view.
     */
    @Override
    public void onFirstCovidAdded(Inspection inspection) {

    }

    /**
     * Acts only on a count of zero: it hides the loader and shows the empty state. Any other count
     * leaves both unchanged.
     */
    @Override
    public void handleEmptyStateAndLoaderOnFirstDownloadData(int invitationsSize) {
        if (invitationsSize == 0) {
            hideLoader();
            showEmptyState();
        }
    }

    /**
     * Keeps the list for the PDF and binds a new adapter that shares the same checkbox and detail
     * listeners. refreshSection2 to refreshSection8 below repeat this for their own sections.
     */
    @Override
    public void refreshSection1(ArrayList<CheckObject> checkObjects) {
        checks1 = checkObjects;
        checkAdapter1 = new CheckAdapter(checkObjects, adviceItemListener, onDetailCheckClickListener);
        section1list.setAdapter(checkAdapter1);
    }

    @Override
    public void refreshSection2(ArrayList<CheckObject> checkObjects) {
        checks2 = checkObjects;
        checkAdapter2 = new CheckAdapter(checkObjects, adviceItemListener, onDetailCheckClickListener);
        section2list.setAdapter(checkAdapter2);
    }

    @Override
    public void refreshSection3(ArrayList<CheckObject> checkObjects) {
        checks3 = checkObjects;
        checkAdapter3 = new CheckAdapter(checkObjects, adviceItemListener, onDetailCheckClickListener);
        section3list.setAdapter(checkAdapter3);
    }

    @Override
    public void refreshSection4(ArrayList<CheckObject> checkObjects) {
        checks4 = checkObjects;
        checkAdapter4 = new CheckAdapter(checkObjects, adviceItemListener, onDetailCheckClickListener);
        section4list.setAdapter(checkAdapter4);
    }

    @Override
    public void refreshSection5(ArrayList<CheckObject> checkObjects) {
        checks5 = checkObjects;
        checkAdapter5 = new CheckAdapter(checkObjects, adviceItemListener, onDetailCheckClickListener);
        section5list.setAdapter(checkAdapter5);
    }

    @Override
    public void refreshSection6(ArrayList<CheckObject> checkObjects) {
        checks6 = checkObjects;
        checkAdapter6 = new CheckAdapter(checkObjects, adviceItemListener, onDetailCheckClickListener);
        section6list.setAdapter(checkAdapter6);
    }

    @Override
    public void refreshSection7(ArrayList<CheckObject> checkObjects) {
        checks7 = checkObjects;
        checkAdapter7 = new CheckAdapter(checkObjects, adviceItemListener, onDetailCheckClickListener);
        section7list.setAdapter(checkAdapter7);
    }

    @Override
    public void refreshSection8(ArrayList<CheckObject> checkObjects) {
        checks8 = checkObjects;
        checkAdapter8 = new CheckAdapter(checkObjects, adviceItemListener, onDetailCheckClickListener);
        section8list.setAdapter(checkAdapter8);
    }

    /**
     * The values shown here are the ones setInfoPopUp prefills from and
     * getCurrentCovidDetailFromView sends to the PDF.
     */
    @Override
    public void refreshInfo(ChecklistInfo info) {
        // A null info clears the card, hides it and shows the add button.
        if (info != null) {
            addGeneralInfo.setVisibility(View.GONE);
            inspection_info_card.setVisibility(View.VISIBLE);
            placeEditTextInfoCard.setText(info.getPlace());
            inspectedByEditTextInfoCard.setText(info.getCreatedBy());
            inspectionDateLabelInfoCard.setText(info.getDate());
        } else {
            addGeneralInfo.setVisibility(View.VISIBLE);
            inspection_info_card.setVisibility(View.GONE);
            placeEditTextInfoCard.setText("");
            inspectedByEditTextInfoCard.setText("");
            inspectionDateLabelInfoCard.setText("");
        }
    }

    /**
     * Shows a check's advice text. Choosing to add it copies the advice into the check's note and
     * saves the check again; cancel only closes.
     */
    private void setAdivceMenuPopUp(AlertDialog.Builder dialogBuilder, LayoutInflater inflater, final CheckObject checkObject, final int position) {
        View dialogView = inflater.inflate(R.layout.covid_advice_popup, null);
        dialogBuilder.setView(dialogView);
        final AlertDialog alertDialog = dialogBuilder.create();


        TextView textView = dialogView.findViewById(R.id.textAdvice);
        textView.setText(checkObject.getAdvice());
        TextView addNote = dialogView.findViewById(R.id.addNote);
        addNote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Overwrites any note already on the check with the advice text.
                checkObject.setNote(checkObject.getAdvice());
                mPresenter.writeCheck(checkObject);
                alertDialog.dismiss();
            }
        });

        TextView modMenuCancel = dialogView.findViewById(R.id.modMenuCancel);
        modMenuCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Shows the check's description with its current note, which can be edited. Saving stores the
     * field text as the note even when it is empty, which clears the note, and then writes the
     * check.
     */
    private void setDetailCheckPopUp(AlertDialog.Builder dialogBuilder, LayoutInflater inflater, final CheckObject checkObject) {
        View dialogView = inflater.inflate(R.layout.covid_popup, null);
        dialogBuilder.setView(dialogView);
        final AlertDialog alertDialog = dialogBuilder.create();
        final Context context = getActivity();

        TextView textView = dialogView.findViewById(R.id.textLong);

        EditText editNote = dialogView.findViewById(R.id.noteWEditText);
        editNote.setText(checkObject.getNote());

        textView.setText(checkObject.getDescrption());
        TextView modAddNote = dialogView.findViewById(R.id.modAddNote);
        modAddNote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String note = editNote.getText().toString();
                checkObject.setNote(note);
                alertDialog.dismiss();
                mPresenter.writeCheck(checkObject);
            }
        });
        TextView modMenuCancel = dialogView.findViewById(R.id.modMenuCancel);
        modMenuCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }


    /**
     * Menu for one inspection: modify opens the name popup in edit mode, delete removes it, the
     * share slot becomes duplicate, and cancel closes.
     */
    private void setInspectionMenuPopUp(final AlertDialog.Builder dialogBuilder, LayoutInflater inflater, final Inspection clickedInspection) {
        View dialogView = inflater.inflate(R.layout.report_menu_popup, null);
        dialogBuilder.setView(dialogView);
        final AlertDialog alertDialog = dialogBuilder.create();

        TextView modMenuLabel = dialogView.findViewById(R.id.modMenuLabel);
        modMenuLabel.setText(clickedInspection.getName());

        TextView modifyButton = dialogView.findViewById(R.id.modifyButton);
        modifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the edit popup on the same builder before closing this menu.
                setInspectionPopUp(dialogBuilder, inflater, clickedInspection);
                alertDialog.dismiss();
            }
        });

        TextView deleteButton = dialogView.findViewById(R.id.modMenuDelete);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deleting the selected last row moves the selection to the first row and shows it.
                if (selectedInspectionIndex > 0 && selectedInspectionIndex == mInspectionsAdapter.getCount() - 1
                        && mInspectionsAdapter.getItem(selectedInspectionIndex).getIdInspection().equals(clickedInspection.getIdInspection())) {
                    selectedInspectionIndex = 0;
                    mPresenter.retrieveInspectionDetail(mInspectionsAdapter.getItem(0));
                }
                // The selection check above runs on the list as it was before deletion. For
                // example, with 3 rows and row 2 selected, deleting row 2 moves the selection to 0
                // and loads row 0. Deleting row 1 in that state leaves the index at 2.
                mPresenter.deleteInspection(clickedInspection);
                alertDialog.dismiss();
            }
        });

        // This menu layout is shared with setSignMenuPopUp, which hides the same button; here it
        // is shown and relabelled as duplicate.
        TextView duplicateButton = dialogView.findViewById(R.id.modShare);
        duplicateButton.setVisibility(View.VISIBLE);
        duplicateButton.setText(getString(R.string.report_duplicate));
        duplicateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.duplicate(clickedInspection);
                alertDialog.dismiss();
            }
        });

        TextView modMenuCancel = dialogView.findViewById(R.id.modMenuCancel);
        modMenuCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Name popup for both creating and renaming. It is prefilled with the current date, or with
     * the existing name when an inspection is given. An empty name shows an error and keeps the
     * popup open.
     */
    private void setInspectionPopUp(AlertDialog.Builder dialogBuilder, LayoutInflater inflater, final Inspection inspection) {
        View dialogView = inflater.inflate(R.layout.new_inspection_popup, null);
        dialogBuilder.setView(dialogView);
        final AlertDialog alertDialog = dialogBuilder.create();
        final EditText folderName = dialogView.findViewById(R.id.inspectionNameEditText);
        // Pattern with a two-digit day, a two-digit month and a four-digit year, separated by
        // slashes.
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
        folderName.setText(format.format(new Date()));
        if (inspection != null) {
            folderName.setText(inspection.getName());
        }
        folderName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Util.keyboardManager(folderName, hasFocus, getActivity());
            }
        });

        TextView newInspectionCancel = dialogView.findViewById(R.id.new_inspection_cancel);
        newInspectionCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        TextView newInspectionNext = dialogView.findViewById(R.id.new_inspection_next);
        newInspectionNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String folderNameString = folderName.getText().toString();
                // Only a non-empty name reaches the presenter; the original inspection, or null,
                // is passed along so the presenter can tell a create from a rename.
                if (!folderNameString.isEmpty()) {
                    mPresenter.newInspection(folderNameString, inspection);
                    alertDialog.dismiss();
                } else {
                    folderName.setError(getResources().getString(R.string.folder_error));
                }
            }
        });

        alertDialog.show();
        // Outside taps do not close it, so only the two buttons end the popup.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Loader show and hide both go through Util.
     */
    @Override
    public void showLoader() {
        Util.showLoader(getActivity());
    }

    @Override
    public void hideLoader() {
        Util.hideLoader();
    }

    /**
     * Left empty, so messages from the presenter are not shown by this view.
     */
    @Override
    public void showMessage(String message, String type) {

    }

    /**
     * Hides both content containers and shows the three empty-state views.
     */
    private void showEmptyState() {
        rightView.setVisibility(View.GONE);
        scrollView.setVisibility(View.GONE);
        emptyStateImage.setVisibility(View.VISIBLE);
        emptyStateDescription.setVisibility(View.VISIBLE);
        emptyStateTitle.setVisibility(View.VISIBLE);
    }

    /**
     * The empty-state views become INVISIBLE rather than GONE, so they keep their place in the
     * layout.
     */
    private void hideEmptyState() {
        rightView.setVisibility(View.VISIBLE);
        scrollView.setVisibility(View.VISIBLE);
        emptyStateImage.setVisibility(View.INVISIBLE);
        emptyStateDescription.setVisibility(View.INVISIBLE);
        emptyStateTitle.setVisibility(View.INVISIBLE);
    }

    /**
     * Edits place, inspected-by and date, prefilled from the card. Saving updates the card right
     * away, then builds a ChecklistInfo with the current timestamp and the current user's id and
     * writes it through the presenter.
     */
    private void setInfoPopUp(final AlertDialog.Builder dialogBuilder, LayoutInflater inflater) {
        View dialogView = inflater.inflate(R.layout.covid_info_popup, null);
        dialogBuilder.setView(dialogView);
        final AlertDialog alertDialog = dialogBuilder.create();

        final EditText placeEditText = dialogView.findViewById(R.id.noteEditText);
        // Copies the card text, so an empty card opens an empty popup.
        placeEditText.setText(placeEditTextInfoCard.getText());
        placeEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Util.keyboardManager(placeEditText, hasFocus, getActivity());
            }
        });
        final EditText inspectedByEditText = dialogView.findViewById(R.id.inspectedByEditText);
        inspectedByEditText.setText(inspectedByEditTextInfoCard.getText());
        inspectedByEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Util.keyboardManager(inspectedByEditText, hasFocus, getActivity());
            }
        });

        final TextView dateTextView = dialogView.findViewById(R.id.inspection_date_label);
        dateTextView.setText(inspectionDateLabelInfoCard.getText());
        // The date picker opens at the current date from this calendar; Util.setDatePickerDialog
        // supplies the listener, which gets the label and the calendar.
        final Calendar myCalendar = Calendar.getInstance();

        dateTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(getContext(), Util.setDatePickerDialog(dateTextView, myCalendar), myCalendar.get(Calendar.YEAR),
                        myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        TextView feedbackCancel = dialogView.findViewById(R.id.feedback_cancel);
        feedbackCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        TextView feedbackSave = dialogView.findViewById(R.id.feedback_save);
        feedbackSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String place = placeEditText.getText().toString();
                String inspectedBy = inspectedByEditText.getText().toString();
                String date = dateTextView.getText().toString();
                // The card is updated locally before the write, so the screen shows the new values
                // without waiting for a refresh.
                inspection_info_card.setVisibility(View.VISIBLE);
                addGeneralInfo.setVisibility(View.GONE);
                placeEditTextInfoCard.setText(place);
                inspectedByEditTextInfoCard.setText(inspectedBy);
                inspectionDateLabelInfoCard.setText(date);
                // Argument order is inspected-by, date, place, timestamp, user id.
                ChecklistInfo info = new ChecklistInfo(inspectedBy, date, place, Util.getCurrentTimestamp(), mPresenter.getCurrentUser().getId());
                mPresenter.writeGeneralInfo(info);
                alertDialog.dismiss();
            }
        });

        alertDialog.show();

        // Screens at or below Costants.MIN_SCREEN_SIZE inches get the smart popup dimensions;
        // larger ones get the standard size. This is set after show().
        if (Util.getScreenInches(getActivity()) <= Costants.MIN_SCREEN_SIZE) {
            alertDialog.getWindow().setLayout((int) getActivity().getResources().getDimension(R.dimen.popup_smart_width), (int) getActivity().getResources().getDimension(R.dimen.popup_smart_height));
        } else {
            alertDialog.getWindow().setLayout((int) getActivity().getResources().getDimension(R.dimen.popup_width), (int) getActivity().getResources().getDimension(R.dimen.popup_height));
        }
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Second PDF step. It pairs the retrieved letterhead with the selected inspection and a
     * snapshot of the view, then asks the presenter to build the PDF.
     */
    @Override
    public void onLetterHeadRetrieved(LetterheadInfo letterheadInfo) {
        Inspection clickedInspection = mInspectionsAdapter.getItem(selectedInspectionIndex);
        mPresenter.createPdf(letterheadInfo, getActivity(), clickedInspection, getCurrentCovidDetailFromView());

    }

    /**
     * Built from what the screen shows now, not reloaded. Card text, the eight stored section
     * lists and the signature adapter's list all go into it. The createdById field receives the
     * inspected-by text.
     */
    private CovidDetail getCurrentCovidDetailFromView() {
        CovidDetail covidDetail = new CovidDetail();
        covidDetail.setPlace(placeEditTextInfoCard.getText().toString());
        covidDetail.setDate(inspectionDateLabelInfoCard.getText().toString());
        covidDetail.setCreatedById(inspectedByEditTextInfoCard.getText().toString());
        covidDetail.setSection1(checks1);
        covidDetail.setSection2(checks2);
        covidDetail.setSection3(checks3);
        covidDetail.setSection4(checks4);
        covidDetail.setSection5(checks5);
        covidDetail.setSection6(checks6);
        covidDetail.setSection7(checks7);
        covidDetail.setSection8(checks8);
        covidDetail.setSigns(mSignAdapter.getList());
        return covidDetail;
    }

    /**
     * Marks the documents tab through MainActivity and shows the result popup. Any exception,
     * including a failed cast, is caught and nothing is shown.
     */
    @Override
    public void showDocumentsPopUp(Document document) {
        try {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mContext);
            LayoutInflater inflater = getLayoutInflater();
            ((MainActivity) getActivity()).setBottomDocNotification();
            showDocumentsPopUp(dialogBuilder, inflater);
        } catch (Exception e) {
        }

    }


    /**
     * Result popup that can jump to the documents screen through MainActivity or just close. Here
     * the background is set before show().
     */
    private void showDocumentsPopUp(AlertDialog.Builder dialogBuilder, LayoutInflater inflater) {
        View dialogView = inflater.inflate(R.layout.new_pdf_popup, null);
        dialogBuilder.setView(dialogView);
        final AlertDialog alertDialog = dialogBuilder.create();

        TextView pdf2doc = dialogView.findViewById(R.id.pdf2doc_button);
        pdf2doc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).go2Documents();
                alertDialog.dismiss();
            }
        });
        TextView feedbackCancel = dialogView.findViewById(R.id.pdf_close);
        feedbackCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.show();
    }

    /**
     * Replaces the data inside the signature adapter; the PDF reads that adapter's list.
     */
    @Override
    public void refreshSigns(ArrayList<TextAndImage> files) {
        mSigns = new ArrayList<>();
        mSignAdapter.notifyDataSetInvalidated();
        mSignAdapter.replaceData(files);
    }

    /**
     * Popup for adding or editing a signature. A null clickedItem means a new one. It holds a name
     * field with voice input and an image that opens SignActivity. Save passes the signature and
     * the selected inspection to the presenter.
     */
    private void setSignPopUp(final TextAndImage clickedItem, AlertDialog.Builder dialogBuilder, LayoutInflater inflater, String title, String lable) {
        View dialogView = inflater.inflate(R.layout.text_and_image_popup, null);
        dialogBuilder.setView(dialogView);
        final AlertDialog alertDialog = dialogBuilder.create();

        image = dialogView.findViewById(R.id.photo_view);
        // The default drawable is a background. When editing, the image is cleared and then loaded
        // from the local URL if it is non-empty, otherwise from the cloud URL with a placeholder.
        image.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.firma_due, null));
        noteEdit = dialogView.findViewById(R.id.feedbackNoteEditText);
        TextInputLayout noteEditLableText = dialogView.findViewById(R.id.feedbackNoteSubTextLayout);
        noteEditLableText.setHint(lable);
        if (clickedItem != null) {
            noteEdit.setText(clickedItem.getNote());
            image.setImageResource(android.R.color.transparent);
            if (clickedItem.getImageUrl() != null && !clickedItem.getImageUrl().equalsIgnoreCase("")) {
                Glide.with(getContext())
                        .load(clickedItem.getImageUrl()).centerCrop().into(image);
            } else {
                Glide.with(getContext())
                        .load(clickedItem.getImageCloudUrl()).placeholder(R.drawable.ph_image).centerCrop().into(image);
            }
        }

        noteEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Util.keyboardManager(noteEdit, hasFocus, getActivity());
            }
        });
        TextView titleTextView = dialogView.findViewById(R.id.feedback_label);
        titleTextView.setText(title);

        ImageView imageView = dialogView.findViewById(R.id.microphone);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                voiceRecognition(Costants.VOICE_RECOGNITON_NOTE);
            }
        });

        TextView feedbackCancel = dialogView.findViewById(R.id.feedback_cancel);
        feedbackCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                // Both close paths drop pathImage so the next popup starts with no picked image.
                pathImage = null;
            }
        });
        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                pathImage = null;
            }
        });

        TextView feedbackSave = dialogView.findViewById(R.id.feedback_save);
        feedbackSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty name with no new image only closes the popup. For example, clearing an
                // existing signature's name without picking an image saves nothing and leaves the
                // stored one as it was.
                if (noteEdit.getText().toString().equalsIgnoreCase("") && pathImage == null) {
                    alertDialog.dismiss();
                } else {
                    TextAndImage item;
                    // Editing keeps the old cloud URL and copies the id so the presenter changes
                    // the same entry. A new image path, if present, becomes the local image.
                    if (clickedItem != null) {
                        if (pathImage != null) {
                            item = new TextAndImage(noteEdit.getText().toString(), pathImage, clickedItem.getImageCloudUrl(), Util.getCurrentTimestamp(), mPresenter.getCurrentUser().getId());
                        } else {
                            item = new TextAndImage(noteEdit.getText().toString(), null, clickedItem.getImageCloudUrl(), Util.getCurrentTimestamp(), mPresenter.getCurrentUser().getId());
                        }
                        item.setId(clickedItem.getId());
                    } else {
                        // A new signature has an empty cloud URL and no id.
                        if (pathImage != null) {
                            item = new TextAndImage(noteEdit.getText().toString(), pathImage, "", Util.getCurrentTimestamp(), mPresenter.getCurrentUser().getId());
                        } else {
                            item = new TextAndImage(noteEdit.getText().toString(), null, "", Util.getCurrentTimestamp(), mPresenter.getCurrentUser().getId());
                        }
                    }
                    // Cleared before saving so the path cannot carry over to another signature.
                    pathImage = null;
                    // Stored against the inspection at selectedInspectionIndex.
                    mPresenter.saveSign(mInspectionsAdapter.getItem(selectedInspectionIndex), item);
                    alertDialog.dismiss();
                }
            }
        });

        // Tapping the image starts SignActivity; its result arrives in onActivityResult under
        // Costants.SIGN_ACTIVITY and is shown in this same view.
        image = dialogView.findViewById(R.id.photo_view);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent camActivity = new Intent(getActivity(), SignActivity.class);
                startActivityForResult(camActivity, Costants.SIGN_ACTIVITY);
            }
        });

        alertDialog.show();

        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Same screen-size rule as the info popup: the smart dimensions apply at or below
        // Costants.MIN_SCREEN_SIZE.
        if (Util.getScreenInches(getActivity()) <= Costants.MIN_SCREEN_SIZE) {
            alertDialog.getWindow().setLayout((int) getActivity().getResources().getDimension(R.dimen.popup_smart_width), (int) getActivity().getResources().getDimension(R.dimen.popup_smart_height));
        } else {
            alertDialog.getWindow().setLayout((int) getActivity().getResources().getDimension(R.dimen.popup_width), (int) getActivity().getResources().getDimension(R.dimen.popup_height));
        }
    }


    /**
     * Menu for one signature: modify reopens setSignPopUp with this item, delete asks the
     * presenter to remove it from the selected inspection, and the duplicate slot is hidden.
     */
    private void setSignMenuPopUp(final AlertDialog.Builder dialogBuilder, LayoutInflater inflater, final TextAndImage clickedItem) {
        View dialogView = inflater.inflate(R.layout.report_menu_popup, null);
        dialogBuilder.setView(dialogView);
        final AlertDialog alertDialog = dialogBuilder.create();

        TextView modMenuLabel = dialogView.findViewById(R.id.modMenuLabel);
        modMenuLabel.setText(clickedItem.getNote());

        TextView modifyButton = dialogView.findViewById(R.id.modifyButton);
        // The shared menu layout's modify button gets the signature-specific label.
        modifyButton.setText(getResources().getString(R.string.report_mod));
        modifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSignPopUp(clickedItem, dialogBuilder, inflater, resources.getString(R.string.covid_edit_sign), resources.getString(R.string.covid_sign_name));
                alertDialog.dismiss();
            }
        });

        TextView deleteButton = dialogView.findViewById(R.id.modMenuDelete);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletes from the inspection selected now, which is the one whose signatures the
                // list shows.
                mPresenter.deleteSign(mInspectionsAdapter.getItem(selectedInspectionIndex), clickedItem);
                alertDialog.dismiss();
            }
        });

        // Hidden because signatures are not duplicated; setInspectionMenuPopUp shows this same
        // button.
        TextView duplicateButton = dialogView.findViewById(R.id.modShare);
        duplicateButton.setVisibility(View.GONE);

        TextView modMenuCancel = dialogView.findViewById(R.id.modMenuCancel);
        modMenuCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        if (Util.getScreenInches(getActivity()) <= Costants.MIN_SCREEN_SIZE) {
            alertDialog.getWindow().setLayout((int) getActivity().getResources().getDimension(R.dimen.popup_smart_width), (int) getActivity().getResources().getDimension(R.dimen.popup_smart_height));
        } else {
            alertDialog.getWindow().setLayout((int) getActivity().getResources().getDimension(R.dimen.popup_width), (int) getActivity().getResources().getDimension(R.dimen.popup_height));
        }
    }

    /**
     * Starts free-form speech input with a prompt, and the result comes back under the given
     * request code. If no activity can handle it, a link is opened in a viewer instead.
     */
    private void voiceRecognition(int requestCode) {
        try {
            Intent i = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            i.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            i.putExtra(RecognizerIntent.EXTRA_PROMPT, getResources().getString(R.string.voice_recognition_text));
            startActivityForResult(i, requestCode);
        } catch (ActivityNotFoundException a) {
            // Fallback when speech recognition is not available on the device.
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://market.android.com/details?id=com.google.android.tts"));
            startActivity(i);
        }
    }


    ////// onActivityResult

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Voice text goes into the static note field only when a signature popup has set it. An
        // image result from the photo request or SignActivity is stored as pathImage and loaded
        // into the most recent popup's image.
        if (requestCode == Costants.VOICE_RECOGNITON_NOTE && resultCode == Activity.RESULT_OK && noteEdit != null) {
            Util.nameUpperLetter(noteEdit, data);
        }else if ((requestCode == Costants.ADD_REPORT_PHOTO_CODE || requestCode == Costants.SIGN_ACTIVITY)
                && resultCode == Activity.RESULT_OK) {
            // The path arrives in the "result" extra. The placeholder background is cleared so
            // only the loaded picture shows.
            pathImage = data.getStringExtra("result");
            image.setBackgroundResource(android.R.color.transparent);
            Glide.with(getContext())
                    .load(pathImage).centerCrop().into(image);
        }
    }
}

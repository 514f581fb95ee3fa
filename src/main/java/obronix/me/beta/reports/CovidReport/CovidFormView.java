/*
 * Runs the COVID checklist form for one selected inspection: eight collapsible sections of check
 * items, a general-info card (place, inspector, date), a list of signatures, and a button that
 * turns the form into a PDF. Data comes in from the presenter through the refreshSection1 to
 * refreshSection8, refreshInfo and refreshSigns methods. Each user edit goes back out through
 * presenter writes (writeCheck, writeGeneralInfo, saveSign, deleteSign). Editing happens in
 * AlertDialog popups; the sign popup keeps its views and the chosen image path in fields so
 * onActivityResult can fill them in when the speech recognizer or SignActivity returns. For the
 * PDF, the button asks the presenter for the letterhead, and onLetterHeadRetrieved passes that
 * letterhead, together with a snapshot of the form, to createPdf.
 */
package obronix.me.beta.reports.CovidReport;

import obronix.me.beta.R;
import obronix.me.beta.data.source.Injection;
import obronix.me.beta.data.source.model.LetterheadInfo;
import obronix.me.beta.documents.showDocuments.model.Document;
import obronix.me.beta.gallery.adapter.sign.SignActivity;
import obronix.me.beta.letterhead.LetterHeadActivity;
import obronix.me.beta.reports.CovidReport.adapter.CheckAdapter;
import obronix.me.beta.reports.CovidReport.adapter.OnCheckboxClickListener;
import obronix.me.beta.reports.CovidReport.adapter.OnDetailCheckClickListener;
import obronix.me.beta.reports.CovidReport.adapter.OnSignClickListener;
import obronix.me.beta.reports.CovidReport.adapter.SignAdapter;
import obronix.me.beta.reports.CovidReport.model.CheckObject;
import obronix.me.beta.reports.CovidReport.model.ChecklistInfo;
import obronix.me.beta.reports.CovidReport.model.CovidDetail;
import obronix.me.beta.reports.CovidReport.model.TextAndImage;
import obronix.me.beta.reports.inspectionReport.model.Inspection;
import obronix.me.beta.utils.ActivityUtils;
import obronix.me.beta.utils.Costants;
import obronix.me.beta.utils.MyAnimationUtils;
import obronix.me.beta.utils.ShowPdfPopUp;
import obronix.me.beta.utils.Util;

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

import com.bumptech.glide.Glide;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.Calendar;

public class CovidFormView extends Fragment {

    /**
     * Static, so every instance of this fragment shares it. setSignPopUp points it at the sign
     * popup's note field, onActivityResult writes recognized speech into it, and onDestroy sets it
     * to null so that the null check in onActivityResult skips the field once the fragment is
     * gone.
     */
    static TextInputEditText noteEdit;
    /**
     * Must be set through setPresenter before onCreate runs; most click handlers below call it
     * without a null check.
     */
    private ReportCovidContract.Presenter mPresenter;
    /**
     * The inspection whose COVID data onCreate loads; it is also passed to saveSign, deleteSign
     * and createPdf.
     */
    private Inspection selectedInspection;
    private ReportCovidView reportCovidView;

    /**
     * Check items for section 1. refreshSection1 replaces the whole list and
     * getCurrentCovidDetailFromView reads it back, so the PDF gets the same list the section's
     * adapter was given. checks2 to checks8 work the same way for their sections.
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
     * Assigned in onCreateView. The refreshSection methods set adapters on these lists, so those
     * methods must not run before the view exists.
     */
    private ListView section1list;
    private ListView section2list;
    private ListView section3list;
    private ListView section4list;
    private ListView section5list;
    private ListView section6list;
    private ListView section7list;
    private ListView section8list;
    /**
     * Initial list handed to mSignAdapter in onCreate. Signatures for the PDF are read from the
     * adapter's own list, not from this field.
     */
    private ArrayList<TextAndImage> mSigns = new ArrayList<>();
    private SignAdapter mSignAdapter;
    private CheckAdapter checkAdapter1;
    private CheckAdapter checkAdapter2;
    private CheckAdapter checkAdapter3;
    private CheckAdapter checkAdapter4;
    private CheckAdapter checkAdapter5;
    private CheckAdapter checkAdapter6;
    private CheckAdapter checkAdapter7;
    private CheckAdapter checkAdapter8;
    private EditText inspectedByEditTextInfoCard;
    private EditText placeEditTextInfoCard;
    private TextView inspectionDateLabelInfoCard;
    private Context mContext;
    //Buttons
    private ImageView section1Button;
    private ImageView section2Button;
    private ImageView section3Button;
    private ImageView section4Button;
    private ImageView section5Button;
    private ImageView section6Button;
    private ImageView section7Button;
    private ImageView section8Button;
    private ImageView sectionSignButton;
    /**
     * Tracks whether section 1's list is shown. It starts true while sections 2 to 8 start false,
     * so the first tap on section 1's button collapses it and the first tap on any other section's
     * button expands it.
     */
    private boolean section1isVisible= true;
    private boolean section2isVisible= false;
    private boolean section3isVisible= false;
    private boolean section4isVisible= false;
    private boolean section5isVisible= false;
    private boolean section6isVisible= false;
    private boolean section7isVisible= false;
    private boolean section8isVisible= false;
    /**
     * Covers the signature list together with its add button and label, which are shown and hidden
     * as a group.
     */
    private boolean sectionSignisVisible= false;
    private ImageView info_mod_icon;
    private ListView sectionSignlist;
    private TextView addText;
    private RelativeLayout relative_back;
    private TextView addSignText;
    private TextView addGeneralInfoText;
    private ImageView addSign;
    private ImageView image;
    private NestedScrollView scrollView;
    private TextView createPDF;
    private RelativeLayout inspection_info_card;
    private ImageView addGeneralInfo;
    /**
     * Local path of the image picked for the sign popup, set in onActivityResult. It is reset to
     * null when a sign popup opens, on cancel and after save, so an image chosen for one signature
     * is not attached to the next one.
     */
    private String pathImage = null;
    /**
     * Cached in onCreateView and used for popup titles and hints.
     */
    private Resources resources;


    @Override
    public void onDestroy() {
        super.onDestroy();
        noteEdit = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mPresenter != null && mPresenter.getTabLayout() != null) {
            mPresenter.getTabLayout().setVisibility(View.GONE);
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before any view exists and dereferences mPresenter and selectedInspection, so
        // setPresenter and setSelectedInspection must both be called before this fragment is
        // added. When the system recreates it neither is set; its host ReportCovidView then shows
        // its list in this form's place.
        if (mPresenter != null)
            mPresenter.getCovidByID(selectedInspection.getIdInspection());
        // signItemListener is a field initializer, so it is already non-null here. The adapter is
        // created before onCreateView so the signature list can be bound to it there.
        mSignAdapter = new SignAdapter(getActivity(), mSigns, signItemListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.covid_form_view, container, false);
        scrollView = view.findViewById(R.id.scrollView);
        createPDF = view.findViewById(R.id.generate_pdf_inspection);
        TextView goToCartaIntestata = view.findViewById(R.id.goToCartaIntestata);
        goToCartaIntestata.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), LetterHeadActivity.class);
                startActivity(intent);
            }
        });
        placeEditTextInfoCard = view.findViewById(R.id.noteEditText);
        inspectedByEditTextInfoCard = view.findViewById(R.id.inspectedByEditText);
        inspectionDateLabelInfoCard = view.findViewById(R.id.inspection_date_label);
        addGeneralInfo = view.findViewById(R.id.addGeneralInfo);
        addGeneralInfoText = view.findViewById(R.id.add_info_text);
        // The card's fields cannot take focus, so a tap reaches their click listeners further
        // down, which open the info popup instead of editing in place.
        placeEditTextInfoCard.setFocusable(false);
        inspectedByEditTextInfoCard.setFocusable(false);
        inspection_info_card = view.findViewById(R.id.inspection_info_card);
        info_mod_icon = view.findViewById(R.id.info_mod_icon);
        section1list = view.findViewById(R.id.section1list);
        section2list = view.findViewById(R.id.section2list);
        section3list = view.findViewById(R.id.section3list);
        section4list = view.findViewById(R.id.section4list);
        section5list = view.findViewById(R.id.section5list);
        section6list = view.findViewById(R.id.section6list);
        section7list = view.findViewById(R.id.section7list);
        section8list = view.findViewById(R.id.section8list);

        // A single builder serves both the info popup and the add-sign popup. Each popup call sets
        // a freshly inflated view on it before create(), so the dialogs do not share views.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
        LayoutInflater inflater1 = getLayoutInflater();
        resources = getActivity().getResources();

        sectionSignlist = view.findViewById(R.id.sectionSignlist);
        sectionSignlist.setAdapter(mSignAdapter);
        addSign = view.findViewById(R.id.add_signatures);
        addSignText = view.findViewById(R.id.add_signs_text);
        addSign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null item makes setSignPopUp open an empty popup that saves a new signature.
                setSignPopUp(null, dialogBuilder, inflater1, resources.getString(R.string.covid_add_sign), resources.getString(R.string.covid_sign_name));
            }
        });
        relative_back = view.findViewById(R.id.relative_option);
        relative_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Rebuilds the report list screen. All fragments are removed, and any fragment
                // still tagged ReportCovidView is removed as well. Then a new ReportCovidView,
                // wired to a new presenter over the data repository, is added under the same tag,
                // so a later lookup by that tag finds the fresh instance.
                ActivityUtils.removeAllFragments(getFragmentManager());
                ReportCovidView reportViewFragment = (ReportCovidView) getFragmentManager().findFragmentByTag("ReportCovidView");
                if (reportViewFragment != null) {
                    getFragmentManager().beginTransaction().remove(reportViewFragment).commit();
                }
                ReportCovidView reportCovidView = ReportCovidView.newInstance();
                ReportCovidPresenter presenter = new ReportCovidPresenter(reportCovidView, Injection.provideDataRepository(getActivity()));
                reportCovidView.setPresenter(presenter);
                ActivityUtils.addFragmentToActivityWithTag(getFragmentManager(), reportCovidView, R.id.frame_container, "ReportCovidView");
            }
        });


        section1Button = view.findViewById(R.id.section1Button);
        section2Button = view.findViewById(R.id.section2Button);
        section3Button = view.findViewById(R.id.section3Button);
        section4Button = view.findViewById(R.id.section4Button);
        section5Button = view.findViewById(R.id.section5Button);
        section6Button = view.findViewById(R.id.section6Button);
        section7Button = view.findViewById(R.id.section7Button);
        section8Button = view.findViewById(R.id.section8Button);
        sectionSignButton = view.findViewById(R.id.sectionSignButton);
        // Each section button switches its list between GONE and VISIBLE and swaps the icon:
        // expand when the list is hidden, collapse when it is shown. The flag is inverted only
        // after the change, so it always describes the new state. Example: section 2 starts false,
        // so its first tap shows the list with the collapse icon and sets the flag to true.
        section1Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(section1isVisible){
                    section1list.setVisibility(View.GONE);
                    section1Button.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.expand, null));
                }else{
                    section1list.setVisibility(View.VISIBLE);
                    section1Button.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.collapse, null));
                }
                section1isVisible=!section1isVisible;
            }
        });

        // Same toggle as section 1, but starting from the hidden state; sections 3 to 8 follow the
        // same pattern.
        section2Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(section2isVisible){
                    section2list.setVisibility(View.GONE);
                    section2Button.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.expand, null));
                }else{
                    section2Button.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.collapse, null));
                    section2list.setVisibility(View.VISIBLE);
                }
                section2isVisible=!section2isVisible;
            }
        });

        section3Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(section3isVisible){
                    section3list.setVisibility(View.GONE);
                    section3Button.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.expand, null));
                }else{
                    section3list.setVisibility(View.VISIBLE);
                    section3Button.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.collapse, null));
                }
                section3isVisible=!section3isVisible;
            }
        });

        section4Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(section4isVisible){
                    section4list.setVisibility(View.GONE);
                    section4Button.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.expand, null));
                }else{
                    section4list.setVisibility(View.VISIBLE);
                    section4Button.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.collapse, null));
                }
                section4isVisible=!section4isVisible;
            }
        });

        section5Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(section5isVisible){
                    section5list.setVisibility(View.GONE);
                    section5Button.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.expand, null));
                }else{
                    section5list.setVisibility(View.VISIBLE);
                    section5Button.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.collapse, null));
                }
                section5isVisible=!section5isVisible;
            }
        });

        section6Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(section6isVisible){
                    section6list.setVisibility(View.GONE);
                    section6Button.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.expand, null));
                }else{
                    section6list.setVisibility(View.VISIBLE);
                    section6Button.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.collapse, null));
                }
                section6isVisible=!section6isVisible;
            }
        });

        section7Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(section7isVisible){
                    section7list.setVisibility(View.GONE);
                    section7Button.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.expand, null));
                }else{
                    section7list.setVisibility(View.VISIBLE);
                    section7Button.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.collapse, null));
                }
                section7isVisible=!section7isVisible;
            }
        });

        section8Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(section8isVisible){
                    section8list.setVisibility(View.GONE);
                    section8Button.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.expand, null));
                }else{
                    section8list.setVisibility(View.VISIBLE);
                    section8Button.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.collapse, null));
                }
                section8isVisible=!section8isVisible;
            }
        });

        // The add button and its label are hidden and shown along with the list, so no signature
        // can be added while the section is collapsed.
        sectionSignButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(sectionSignisVisible){
                    sectionSignlist.setVisibility(View.GONE);
                    addSign.setVisibility(View.GONE);
                    addSignText.setVisibility(View.GONE);
                    sectionSignButton.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.expand, null));
                }else{
                    sectionSignlist.setVisibility(View.VISIBLE);
                    addSign.setVisibility(View.VISIBLE);
                    addSignText.setVisibility(View.VISIBLE);
                    sectionSignButton.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.collapse, null));
                }
                sectionSignisVisible=!sectionSignisVisible;
            }
        });

        // The add button, the card, its edit icon and both card fields all open the same info
        // popup, which starts from the card's current values.
        addGeneralInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setInfoPopUp(dialogBuilder, inflater1);
            }
        });
        inspection_info_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setInfoPopUp(dialogBuilder, inflater1);
            }
        });
        info_mod_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setInfoPopUp(dialogBuilder, inflater1);
            }
        });

        placeEditTextInfoCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setInfoPopUp(dialogBuilder, inflater1);
            }
        });
        inspectedByEditTextInfoCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setInfoPopUp(dialogBuilder, inflater1);
            }
        });

        createPDF.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Facebook
                mPresenter.writeFacebookCreateReportEvent(getActivity());
                // Only requests the letterhead; the PDF itself is built later, in
                // onLetterHeadRetrieved, from the letterhead it receives.
                mPresenter.getLetterHead();
            }
        });
        // Starts the PDF button's animation through the activity's UI-thread runner.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // stuff that updates ui
                MyAnimationUtils.animateTextView(createPDF);
            }
        });
        return view;
    }

    /**
     * Must run before the fragment is created, because onCreate reads the presenter.
     */
    public void setPresenter(ReportCovidContract.Presenter presenter) {
        mPresenter = presenter;
    }

    public void setReportCovidView(ReportCovidView reportCovidView) {
        this.reportCovidView = reportCovidView;
    }

    /**
     * Must be set together with the presenter, because onCreate dereferences it whenever a
     * presenter is present.
     */
    public void setSelectedInspection(Inspection selectedInspection) {
        this.selectedInspection = selectedInspection;
    }

    /**
     * Opens the general-info editor, pre-filled from the card. Cancel changes nothing. Save shows
     * the card with the typed values, hides the add prompt, and sends writeGeneralInfo a
     * ChecklistInfo stamped with the current time and user id. No field is validated, so empty
     * text is saved as it is.
     */
    private void setInfoPopUp(AlertDialog.Builder dialogBuilder, LayoutInflater inflater) {
        View popUpView = inflater.inflate(R.layout.covid_info_popup, null);
        dialogBuilder.setView(popUpView);
        final AlertDialog alertDialog = dialogBuilder.create();

        //Place
        EditText placeEdit = popUpView.findViewById(R.id.noteEditText);
        placeEdit.setText(placeEditTextInfoCard.getText());
        placeEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Util.keyboardManager(placeEdit, hasFocus, getActivity());
            }
        });

        //Inspected By
        EditText inspectedByEdit = popUpView.findViewById(R.id.inspectedByEditText);
        inspectedByEdit.setText(inspectedByEditTextInfoCard.getText());
        inspectedByEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Util.keyboardManager(inspectedByEdit, hasFocus, getActivity());
            }
        });

        //Date
        TextView feedbackInspectionDate = popUpView.findViewById(R.id.inspection_date_label);
        feedbackInspectionDate.setText(inspectionDateLabelInfoCard.getText());
        // A new Calendar is created each time the popup opens, so the picker first opens on
        // today's date rather than on the date shown in the label.
        final Calendar myCalendar = Calendar.getInstance();
        feedbackInspectionDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(getContext(), Util.setDatePickerDialog(feedbackInspectionDate, myCalendar), myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        TextView cancel_button = popUpView.findViewById(R.id.feedback_cancel);
        cancel_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        TextView save_button = popUpView.findViewById(R.id.feedback_save);
        save_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String place = placeEdit.getText().toString();
                String inspectedBy = inspectedByEdit.getText().toString();
                String date = feedbackInspectionDate.getText().toString();
                inspection_info_card.setVisibility(View.VISIBLE);
                addGeneralInfo.setVisibility(View.GONE);
                addGeneralInfoText.setVisibility(View.GONE);
                placeEditTextInfoCard.setText(place);
                inspectedByEditTextInfoCard.setText(inspectedBy);
                inspectionDateLabelInfoCard.setText(date);
                ChecklistInfo newInfo = new ChecklistInfo(inspectedBy, date, place, Util.getCurrentTimestamp(), mPresenter.getCurrentUser().getId());
                mPresenter.writeGeneralInfo(newInfo);
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
        // Applied after show(); from then on a tap outside the dialog does not close it, and the
        // transparent window background lets the layout's own background show.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
    }


    /**
     * Replaces section 1's items and binds a new adapter that uses the shared checkbox and detail
     * listeners. onCreateView must already have run, because section1list is assigned there. The
     * other seven refresh methods do the same for their own sections.
     */
    public void refreshSection1(ArrayList<CheckObject> section) {
        this.checks1 = section;
        checkAdapter1 = new CheckAdapter(section, adviceItemListener, onDetailCheckClickListener);
        section1list.setAdapter(checkAdapter1);
    }

    public void refreshSection2(ArrayList<CheckObject> section) {
        this.checks2 = section;
        checkAdapter2 = new CheckAdapter(section, adviceItemListener, onDetailCheckClickListener);
        section2list.setAdapter(checkAdapter2);
    }

    public void refreshSection3(ArrayList<CheckObject> section) {
        this.checks3 = section;
        checkAdapter3 = new CheckAdapter(section, adviceItemListener, onDetailCheckClickListener);
        section3list.setAdapter(checkAdapter3);
    }

    public void refreshSection4(ArrayList<CheckObject> section) {
        this.checks4 = section;
        checkAdapter4 = new CheckAdapter(section, adviceItemListener, onDetailCheckClickListener);
        section4list.setAdapter(checkAdapter4);
    }

    public void refreshSection5(ArrayList<CheckObject> section) {
        this.checks5 = section;
        checkAdapter5 = new CheckAdapter(section, adviceItemListener, onDetailCheckClickListener);
        section5list.setAdapter(checkAdapter5);
    }

    public void refreshSection6(ArrayList<CheckObject> section) {
        this.checks6 = section;
        checkAdapter6 = new CheckAdapter(section, adviceItemListener, onDetailCheckClickListener);
        section6list.setAdapter(checkAdapter6);
    }

    public void refreshSection7(ArrayList<CheckObject> section) {
        this.checks7 = section;
        checkAdapter7 = new CheckAdapter(section, adviceItemListener, onDetailCheckClickListener);
        section7list.setAdapter(checkAdapter7);
    }

    public void refreshSection8(ArrayList<CheckObject> section) {
        this.checks8 = section;
        checkAdapter8 = new CheckAdapter(section, adviceItemListener, onDetailCheckClickListener);
        section8list.setAdapter(checkAdapter8);
    }

    /**
     * A null info changes nothing, so the add prompt stays as it is. Otherwise the card takes the
     * prompt's place, and getCreatedBy fills the inspected-by field.
     */
    public void refreshInfo(ChecklistInfo checklistInfo) {
        if(checklistInfo!=null) {
            addGeneralInfo.setVisibility(View.GONE);
            addGeneralInfoText.setVisibility(View.GONE);
            inspection_info_card.setVisibility(View.VISIBLE);
            placeEditTextInfoCard.setText(checklistInfo.getPlace());
            inspectedByEditTextInfoCard.setText(checklistInfo.getCreatedBy());
            inspectionDateLabelInfoCard.setText(checklistInfo.getDate());
        }
    }

    /**
     * Handles a checkbox click in any section. Every click is written through writeCheck. Only
     * position 0 with value "0" and a non-empty advice opens the advice popup as well. The dialog
     * does not block, so the check is written right away, and written again if the user adds the
     * advice as a note. Example: position 0, value "0", advice "X" shows the popup and writes the
     * check; position 1 only writes. At position 0, getValue and getAdvice must be non-null.
     */
    OnCheckboxClickListener adviceItemListener = new OnCheckboxClickListener() {
        @Override
        public void onAdviceClicked(CheckObject  checkObject, int position) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
            LayoutInflater inflater = getLayoutInflater();
            if (position==0) {
                if (checkObject.getValue().equalsIgnoreCase("0")) {
                    if (!checkObject.getAdvice().equalsIgnoreCase("")) {
                        setAdivceMenuPopUp(dialogBuilder, inflater, checkObject, position);
                    }
                }
            }
            mPresenter.writeCheck(checkObject);
        }
    };

    /**
     * Opens the note editor for the check item whose detail was tapped.
     */
    OnDetailCheckClickListener onDetailCheckClickListener = new OnDetailCheckClickListener() {
        @Override
        public void OnDetailCheckClicked(CheckObject checkObject) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
            LayoutInflater inflater = getLayoutInflater();
            setDetailCheckPopUp(dialogBuilder, inflater, checkObject);
        }
    };

    /**
     * Tapping a signature row opens the menu for editing or deleting it.
     */
    OnSignClickListener signItemListener = new OnSignClickListener() {

        @Override
        public void onItemClick(TextAndImage clickedItem) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
            LayoutInflater inflater = getLayoutInflater();
            setSignMenuPopUp(dialogBuilder, inflater, clickedItem);
        }
    };

    /**
     * Shows the item's description and its current note for editing. The note is stored on the
     * CheckObject and written through writeCheck only when the accept label is tapped; cancel
     * leaves the object untouched. The local noteEdit hides the static field, so speech results
     * never land in this popup.
     */
    private void setDetailCheckPopUp(AlertDialog.Builder dialogBuilder, LayoutInflater inflater, CheckObject checkObject) {
        View popUpView = inflater.inflate(R.layout.covid_popup, null);
        dialogBuilder.setView(popUpView);
        final AlertDialog alertDialog = dialogBuilder.create();
        final Context context = getActivity();
        TextView generalLabel = popUpView.findViewById(R.id.textLong);
        EditText noteEdit = popUpView.findViewById(R.id.noteWEditText);
        noteEdit.setText(checkObject.getNote());
        generalLabel.setText(checkObject.getDescrption());
        TextView acceptText = popUpView.findViewById(R.id.modAddNote);
        acceptText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String note = noteEdit.getText().toString();
                checkObject.setNote(note);
                alertDialog.dismiss();
                mPresenter.writeCheck(checkObject);
            }
        });

        TextView cancel_button = popUpView.findViewById(R.id.modMenuCancel);
        cancel_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });

        alertDialog.show();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
    }


    /**
     * Shows the item's advice. Choosing add note copies the advice text into the item's note,
     * replacing any earlier note, and writes the item again.
     */
    private void setAdivceMenuPopUp(AlertDialog.Builder dialogBuilder, LayoutInflater inflater, CheckObject checkObject, int position) {
        View popUpView = inflater.inflate(R.layout.covid_advice_popup, null);
        dialogBuilder.setView(popUpView);
        final AlertDialog alertDialog = dialogBuilder.create();
        TextView adviceText = popUpView.findViewById(R.id.textAdvice);
        adviceText.setText(checkObject.getAdvice());
        TextView addNote = popUpView.findViewById(R.id.addNote);
        addNote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkObject.setNote(checkObject.getAdvice());
                mPresenter.writeCheck(checkObject);
                alertDialog.dismiss();
            }
        });
        TextView cancel_button = popUpView.findViewById(R.id.modMenuCancel);
        cancel_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });

        alertDialog.show();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

    }

    /**
     * Hands the letterhead, the selected inspection and a snapshot of the form to the presenter's
     * createPdf.
     */
    public void onLetterHeadRetrieved(LetterheadInfo letterheadInfo) {
        mPresenter.createPdf(letterheadInfo, getActivity(), this.selectedInspection, getCurrentCovidDetailFromView()) ;
    }

    /**
     * Builds the snapshot from the card's views rather than from stored info, so the PDF matches
     * what is on screen. The inspected-by text goes into setCreatedById, and the signatures come
     * from mSignAdapter.getList().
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
     * Any exception thrown while building or showing the document popup is caught and dropped, so
     * this call always returns normally.
     */
    public void showDocumentsPopUp(Document doc) {
        try {
            ShowPdfPopUp.show(new AlertDialog.Builder(getContext()), getLayoutInflater(), doc, getActivity(), getContext());
        } catch (Exception e) {

        }
    }


    /**
     * Tells the adapter its current rows are invalid, then replaceData swaps in the given
     * signatures.
     */
    public void refreshSigns(ArrayList<TextAndImage> signs) {
        mSigns = new ArrayList<>();
        mSignAdapter.notifyDataSetInvalidated();
        mSignAdapter.replaceData(signs);
    }

    /**
     * Builds the add or edit signature popup. A null clickedItem means a new signature; otherwise
     * the popup shows that item's note and stored image, and its id is kept on save. The image
     * view, add label and note field are kept in fields so onActivityResult can update them when
     * speech or SignActivity returns.
     */
    private void setSignPopUp(TextAndImage clickedItem, AlertDialog.Builder dialogBuilder, LayoutInflater inflater, String title, String label) {
        pathImage = null;
        View popUpView = inflater.inflate(R.layout.text_and_image_popup, null);
        dialogBuilder.setView(popUpView);
        final AlertDialog alertDialog = dialogBuilder.create();
        image = popUpView.findViewById(R.id.photo_view);

        addText = popUpView.findViewById(R.id.add_text);
        noteEdit = popUpView.findViewById(R.id.feedbackNoteEditText);

        TextInputLayout subText = popUpView.findViewById(R.id.feedbackNoteSubTextLayout);
        subText.setHint(label);
        if (clickedItem != null) {
            noteEdit.setText(clickedItem.getNote());

            image.setImageResource(android.R.color.transparent);
            // Only a non-null, non-empty cloud URL is loaded, and only then is the add label
            // hidden.
            if (clickedItem.getImageCloudUrl() != null && !clickedItem.getImageCloudUrl().equalsIgnoreCase("")) {
                addText.setVisibility(View.GONE);
                Glide.with(getContext())
                        .load(clickedItem.getImageCloudUrl())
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

        TextView titleEdit = popUpView.findViewById(R.id.feedback_label);
        titleEdit.setText(title);

        ImageView microphone = popUpView.findViewById(R.id.microphone);
        microphone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                voiceRecognition(RECOGNITION_REQUEST_SIGNS);
            }
        });

        TextView cancel_button = popUpView.findViewById(R.id.feedback_cancel);
        cancel_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                pathImage = null;
            }
        });

        TextView save_button = popUpView.findViewById(R.id.feedback_save);
        save_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty note with no newly picked image just closes the popup, even in edit
                // mode, so nothing is written or deleted. Example: clearing an existing
                // signature's note without picking an image closes the popup and leaves the
                // signature unchanged.
                if (noteEdit.getText().toString().equalsIgnoreCase("") && pathImage == null) {
                    alertDialog.dismiss();
                } else {
                    // An edit keeps the old cloud URL and id and adds the new local path if there
                    // is one; a new signature gets an empty cloud URL. Both cases are stamped with
                    // the current time and user id.
                    TextAndImage newItem = null;
                    if (clickedItem != null) {
                        if (pathImage != null) {
                            newItem = new TextAndImage(noteEdit.getText().toString(), pathImage, clickedItem.getImageCloudUrl(), Util.getCurrentTimestamp(), mPresenter.getCurrentUser().getId());
                        } else {
                            newItem = new TextAndImage(noteEdit.getText().toString(), null, clickedItem.getImageCloudUrl(), Util.getCurrentTimestamp(), mPresenter.getCurrentUser().getId());
                        }
                        newItem.setId(clickedItem.getId());
                    } else {
                        if (pathImage != null) {
                            newItem = new TextAndImage(noteEdit.getText().toString(), pathImage, "", Util.getCurrentTimestamp(), mPresenter.getCurrentUser().getId());
                        } else {
                            newItem = new TextAndImage(noteEdit.getText().toString(), null, "", Util.getCurrentTimestamp(), mPresenter.getCurrentUser().getId());
                        }
                    }
                    pathImage = null;
                    mPresenter.saveSign(selectedInspection, newItem);
                    alertDialog.dismiss();
                }
            }
        });
        image = popUpView.findViewById(R.id.photo_view);
        // Tapping the picture starts SignActivity. Its result arrives in onActivityResult under
        // SIGN_IMAGE_REQUEST_CODE and becomes pathImage.
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SignActivity.class);
                startActivityForResult(intent, SIGN_IMAGE_REQUEST_CODE);
            }
        });
        alertDialog.show();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
    }


    /**
     * These request codes let onActivityResult tell speech results apart from signature image
     * results.
     */
    private static final int RECOGNITION_REQUEST_SIGNS = 1001;
    private static final int SIGN_IMAGE_REQUEST_CODE=1002;

    /**
     * Menu for a tapped signature, titled with its note. Modify reopens the sign popup in edit
     * mode through the same builder, delete calls deleteSign, and the share option is hidden.
     */
    private void setSignMenuPopUp(AlertDialog.Builder dialogBuilder, LayoutInflater inflater, TextAndImage clickedItem) {
        View menuPopupView = inflater.inflate(R.layout.report_menu_popup, null);
        dialogBuilder.setView(menuPopupView);
        final AlertDialog alertDialog = dialogBuilder.create();
        TextView generalLabel = menuPopupView.findViewById(R.id.modMenuLabel);
        generalLabel.setText(clickedItem.getNote());
        TextView mod = menuPopupView.findViewById(R.id.modifyButton);
        mod.setText(getResources().getString(R.string.report_mod));
        mod.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSignPopUp(clickedItem, dialogBuilder, inflater, resources.getString(R.string.covid_edit_sign), resources.getString(R.string.covid_sign_name));
                alertDialog.dismiss();
            }
        });
        TextView delModButton = menuPopupView.findViewById(R.id.modMenuDelete);
        delModButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPresenter.deleteSign(selectedInspection, clickedItem);
                alertDialog.dismiss();
            }
        });
        TextView shareText = menuPopupView.findViewById(R.id.modShare);
        shareText.setVisibility(View.GONE);
        TextView cancel_button = menuPopupView.findViewById(R.id.modMenuCancel);
        cancel_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
    }



    /**
     * Starts free-form speech recognition with a prompt, and the result returns to
     * onActivityResult under the given request code. If no activity can handle speech recognition,
     * it opens a store page for a speech package instead.
     */
    private void voiceRecognition(int requestCode) {
        try {
            Intent action = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            action.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            action.putExtra(RecognizerIntent.EXTRA_PROMPT, getResources().getString(R.string.voice_recognition_text));
            startActivityForResult(action, requestCode);
        } catch (ActivityNotFoundException a) {
            Intent intent_market = new Intent(Intent.ACTION_VIEW, Uri.parse("https://market.android.com/details?id=com.google.android.tts"));
            startActivity(intent_market);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Recognized speech goes into the shared note field, and only while that field still
        // exists.
        if (requestCode == RECOGNITION_REQUEST_SIGNS && resultCode == Activity.RESULT_OK && noteEdit != null) {
            Util.nameUpperLetter(noteEdit, data);
        }
        // Image results from ADD_REPORT_PHOTO_CODE or SIGN_IMAGE_REQUEST_CODE store the "result"
        // path in pathImage and show it in the popup's picture, hiding the add label. This relies
        // on setSignPopUp having already set addText and image. A result that is not OK leaves
        // everything as it was.
        if (requestCode == Costants.ADD_REPORT_PHOTO_CODE || requestCode== SIGN_IMAGE_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                pathImage = data.getStringExtra("result");
                addText.setVisibility(View.GONE);
                image.setBackgroundResource(android.R.color.transparent);
                Glide.with(getContext())
                        .load(pathImage)
                        .centerCrop()
                        .into(image);
            }
        }
    }

}

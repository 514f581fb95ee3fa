/*
 * Fragment that shows the selected checklist as an expandable list of sections and turns its
 * buttons into presenter calls: back to the instance list, print (single or aggregate, chosen by
 * the template), letterhead setup, camera, note and signature. setPresenter must run before
 * onCreate, because onCreate starts the presenter's load and onCreateView reads the template from
 * it. The checklist arrives in onCheckListRetrieved and fills the adapter built in onCreateView.
 * picFrom remembers which action opened the camera, so onActivityResult can route the returned
 * image path to the matching presenter save.
 */
package obronix.me.beta.checklist.form;

import obronix.me.beta.R;
import obronix.me.beta.camera.CameraUtils;
import obronix.me.beta.checklist.POJOs.models.Checklist;
import obronix.me.beta.checklist.POJOs.models.Question;
import obronix.me.beta.checklist.POJOs.models.Section;
import obronix.me.beta.checklist.form.adapter.ExpandableAdapter;
import obronix.me.beta.checklist.form.util.ChecklistNotePopup;
import obronix.me.beta.checklist.form.util.OnCardIconClicked;
import obronix.me.beta.checklist.form.util.PrintDialog;
import obronix.me.beta.checklist.form.util.PrintListener;
import obronix.me.beta.checklist.instanceList.ChecklistInstancePresenter;
import obronix.me.beta.checklist.instanceList.ChecklistInstanceView;
import obronix.me.beta.data.source.DataRepository;
import obronix.me.beta.documents.showDocuments.model.Document;
import obronix.me.beta.gallery.adapter.sign.SignActivity;
import obronix.me.beta.letterhead.LetterHeadActivity;
import obronix.me.beta.utils.ActivityUtils;
import obronix.me.beta.utils.Costants;
import obronix.me.beta.utils.ShowPdfPopUp;
import obronix.me.beta.utils.Util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.yarolegovich.lovelydialog.LovelyStandardDialog;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

public class ChecklistFormView extends Fragment implements ChecklistFormContract.View, OnCardIconClicked, PrintListener {

    /**
     * One of PIC_FROM_STANDARD, PIC_FROM_CUSTOM or PIC_FROM_CUSTOM_SIGN, set just before the
     * camera opens and read in onActivityResult.
     */
    private String picFrom;
    /**
     * Kept so a voice-recognition result can be written into the popup that launched it.
     */
    private ChecklistNotePopup notePopup;
    private ExpandableAdapter expandablelistAdapter;
    private Map<String, Section> sectionPopulateds = new  TreeMap<String, Section>();
    private ChecklistFormContract.Presenter presenter;
    /**
     * Turned false after the first load, so later refreshes do not re-expand groups the user
     * collapsed.
     */
    private boolean isFirstTime = true;
    private Activity activity;
    private Checklist checklist;
    private ExpandableListView expandableListChecklist;
    private View root;
    private ProgressDialog dialog;
    /**
     * Set in onResume. The print click handler passes it as the PrintListener, because this inside
     * that anonymous listener would refer to the listener itself.
     */
    private ChecklistFormView mFragment;

    public static ChecklistFormView newInstance() {
        ChecklistFormView mChecklistFormView = new ChecklistFormView();

        return mChecklistFormView;
    }

    @Override
    public void onResume() {
        super.onResume();
        mFragment = this;
        // Re-points the existing adapter at this fragment after a resume; on the first resume the
        // adapter already exists because onCreateView runs before onResume.
        if (expandablelistAdapter != null)
            expandablelistAdapter.setView(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loading starts here, so the presenter must already be set when the fragment is created.
        presenter.start();
    }

    /**
     * Stops the updates that onCreate subscribed to, once the form is closed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.stop();
    }


    private RelativeLayout relativeBack;
    private String fromString;
    private Bundle arguments;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Arguments may be absent. The JOURNAL_FROM value, possibly null, is handed back to the
        // instance list when the user goes back.
        fromString = null;
        arguments = getArguments();
        if (arguments != null)
            fromString = arguments.getString("JOURNAL_FROM");

        root = inflater.inflate(R.layout.checklist_form_view_expandable, container, false);

        TextView printData = root.findViewById(R.id.generate_pdf_checklist);
        relativeBack = root.findViewById(R.id.relative_option);

        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        SharedPreferences.Editor prefsEditor = mPrefs.edit();
        // Records true under the template id once this template's form has been opened; commit
        // writes synchronously.
        prefsEditor.putBoolean(presenter.getChecklistTemplate().getId(), true);
        prefsEditor.commit();

        relativeBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears all fragments and any tagged instance list, then adds a fresh instance
                // list with its own presenter and the same JOURNAL_FROM argument. It uses the same
                // tag, so the next lookup by tag finds it.
                ActivityUtils.removeAllFragments(getFragmentManager());
                ChecklistInstanceView mChecklistInstanceView = (ChecklistInstanceView) (getFragmentManager().findFragmentByTag("checklistInstanceView"));
                if (mChecklistInstanceView != null){
                    getFragmentManager().beginTransaction().remove(mChecklistInstanceView).commit();
                }
                mChecklistInstanceView = ChecklistInstanceView.newInstance();
                mChecklistInstanceView.setPresenter(new ChecklistInstancePresenter(DataRepository.getInstance(), mChecklistInstanceView));
                Bundle bundle = new Bundle();
                bundle.putString("JOURNAL_FROM", fromString);
                mChecklistInstanceView.setArguments(bundle);
                ActivityUtils.addFragmentToActivityWithTag(getFragmentManager(), mChecklistInstanceView, R.id.frame_container, "checklistInstanceView");
            }
        });

        printData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Aggregate templates open a dialog that reports back through
                // onAggregatePrintClicked, and the click is ignored until a checklist has loaded.
                // Other templates go straight to single-checklist printing.
                if (presenter.getChecklistTemplate().isToAggregate()) {
                    if (checklist == null)
                        return;
                    PrintDialog.show(getActivity(), checklist.getInstanceName(), checklist.getInstanceName(),mFragment);
                } else {
                    presenter.retrieveChecklistForPrinting();
                }
            }
        });

        expandableListChecklist = root.findViewById(R.id.list_checklist);

        // Built with the current checklist, which may still be null here; onCheckListRetrieved
        // replaces its data once loading finishes.
        expandablelistAdapter = new ExpandableAdapter(this,checklist,presenter, this);
        expandableListChecklist.setAdapter(expandablelistAdapter);

        TextView goToCartaIntestata = root.findViewById(R.id.goToCartaIntestata);
        goToCartaIntestata.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), LetterHeadActivity.class);
                startActivity(intent);
            }
        });

        return root;
    }

    @Override
    public void onAggregatePrintClicked(String start, String end) {
        presenter.printAggregate(start, end);
    }

    @Override
    public void setPresenter(ChecklistFormContract.Presenter mPresenter) {
        presenter = mPresenter;
    }




    ///////////////////////////////////// CHECKLIST INTERACTOR ///////////////////////////////////
    @Override
    public void onCheckListRetrieved(Checklist checklist) {
        this.checklist = checklist;
        // The adapter shows the checklist's section map; all groups are expanded only on the first
        // load.
        expandablelistAdapter.replaceData(checklist.sectionsMap());

        expandablelistAdapter.notifyDataSetChanged();
        if (isFirstTime){
            for (int i = 0; i < expandablelistAdapter.getGroupCount(); i++) {
                expandableListChecklist.expandGroup(i);
            }
            isFirstTime = false;
        }

    }


    @Override
    public void onChecklistRetrievedForPrinting(Checklist mChecklist) {

    }

    @Override
    public void showLoader() {
        Util.showLoader(getActivity());
    }

    @Override
    public void hideLoader() {
        Util.hideLoader();
    }

    //////////////////////////////////////// CUSTOM CALLBACK DATABINDING  /////////////////////////

    @Override
    public void onTakePicClickedStandard() {
        picFrom = "PIC_FROM_STANDARD";
        CameraUtils.openCameraView(getActivity(), this);
    }

    @Override
    public void onNoteClickedStandard() {
        // Marks the standard source and opens the note popup for the question currently selected
        // in the repository.
        picFrom = "PIC_FROM_STANDARD";
        Question mQuestion = presenter.getSelectedQuestions();
        notePopup = new ChecklistNotePopup(this, getActivity(), presenter, mQuestion);
        notePopup.show();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only an Activity context is kept. onTakePicClickedCustom uses this field, while the
        // other camera actions use getActivity().
        if (context instanceof Activity)
            activity = (Activity) context;
    }

    @Override
    public void onTakePicClickedCustom() {
        picFrom = "PIC_FROM_CUSTOM";
        CameraUtils.openCameraView(activity, this);
    }

    @Override
    public void onSignatureImageClicked() {
        // A signature taken as a photo; its result goes to saveSignature instead of a picture
        // save.
        picFrom = "PIC_FROM_CUSTOM_SIGN";
        CameraUtils.openCameraView(getActivity(), this);

    }

    @Override
    public void onSignatureClickedCustom() {
        Intent mIntent = new Intent(getActivity(), SignActivity.class);
        // The drawn signature's path comes back in onActivityResult under SIGN_ACTIVITY.
        startActivityForResult(mIntent, Costants.SIGN_ACTIVITY);
    }



    /////////////////////////////////////// BASE OF VIEW ///////////////////////////////////////////
    @Override
    public void showDialog() {
        // Each call replaces the stored reference. The user cannot cancel the dialog; hideDialog
        // closes it, e.g. when an upload completes.
        dialog = new ProgressDialog(getActivity(), R.style.MyAlertDialogStyle);
        dialog.setCancelable(false);
        dialog.setMessage(getResources().getString(R.string.dialog_pdf));
        Log.i ("HITT", "Ci passo " + getActivity());
        dialog.show();
    }



    @Override
    public void hideDialog() {
        // Dismisses only a showing dialog and clears the reference, so repeated calls do nothing.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    public void showDocumentsPopUp(Document document) {
        // Any failure while building the popup is logged and not rethrown. The local builder
        // shadows the progress dialog field.
        try {
            AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
            ShowPdfPopUp.show(dialog, getLayoutInflater(), document, getActivity(), getContext());

        } catch (Exception e) {
            Log.i("checklistForm", "errore - " + e.toString());
        }

    }

    @Override
    public void showMessage(String title, String message) {
        new LovelyStandardDialog(getContext(), LovelyStandardDialog.ButtonLayout.VERTICAL)
                .setTopColorRes(R.color.myOBRONIX_primary)
                .setButtonsColorRes(R.color.myOBRONIX_secondary)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new View.OnClickListener() {
                    // The OK listener has an empty body; no further action follows the tap.
                    @Override
                    public void onClick(View v) {

                    }
                })
                .show();
    }

    @Override
    public void onActivityResult(int requestCode,final int resultCode,final Intent data) {
        // Camera results are routed by picFrom: standard and custom pictures go to savePicture
        // with their tag, and the signature photo goes to saveSignature. Results other than
        // RESULT_OK are ignored.
        if (requestCode == Costants.ADD_REPORT_PHOTO_CODE && resultCode == Activity.RESULT_OK) {
            String imagePath = data.getStringExtra("result");
            if (picFrom.equalsIgnoreCase("PIC_FROM_STANDARD")) {
                presenter.savePicture(imagePath, "PIC_FROM_STANDARD");
            } else if (picFrom.equalsIgnoreCase("PIC_FROM_CUSTOM")) {
                presenter.savePicture(imagePath, "PIC_FROM_CUSTOM");
            } else if (picFrom.equalsIgnoreCase("PIC_FROM_CUSTOM_SIGN")) {
                presenter.saveSignature(imagePath);
            }
        } else if (requestCode == Costants.VOICE_RECOGNITON_NOTE && resultCode == Activity.RESULT_OK) {
            if (notePopup != null) {
                // Only the first recognition result is used, and only while the note popup is
                // still held; otherwise the text is dropped.
                ArrayList < String > thingsYouSaid = data
                        .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                String mString = thingsYouSaid.get(0);
                // The first letter is upper-cased ("ok" becomes "Ok"). One character or an empty
                // string is set unchanged.
                if (mString.length()> 1) {
                    String mValue = mString.substring( 0, 1 );
                    mString = mValue.toUpperCase() + mString.substring(1);
                    notePopup.setText(mString);
                } else
                    notePopup.setText(mString);
            }
        } else if (requestCode == Costants.SIGN_ACTIVITY && resultCode == Activity.RESULT_OK) {
            // SignActivity returns the saved image path in the result extra.
            String imagePath = data.getStringExtra("result");
            presenter.saveSignature(imagePath);
        }
    }

}

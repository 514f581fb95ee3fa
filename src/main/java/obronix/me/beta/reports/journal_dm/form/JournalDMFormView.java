/*
 * A fragment that shows one journal record as an expandable list and sends user actions and
 * activity results to its presenter. The presenter must be set before onCreateView because the
 * adapter takes it there. onResume starts journal retrieval, and each refreshJournal call replaces
 * the adapter data and scrolls back to the stored group. Results from camera, voice, signature and
 * file-picker activities are routed by request code to the popups or the presenter. When several
 * PDFs are attached, numPdf and pdfCount drive a percentage loader until every successful upload
 * has been counted.
 */
package obronix.me.beta.reports.journal_dm.form;

import obronix.me.beta.R;
import obronix.me.beta.data.source.DataRepository;
import obronix.me.beta.documents.showDocuments.model.Document;
import obronix.me.beta.letterhead.LetterHeadActivity;
import obronix.me.beta.reports.journal_dm.adapters.ExpandableAdapterJournal;
import obronix.me.beta.reports.journal_dm.interfaces.PrintJournalDMListener;
import obronix.me.beta.reports.journal_dm.list.JournalDMListPresenter;
import obronix.me.beta.reports.journal_dm.list.JournalDMListView;
import obronix.me.beta.reports.journal_dm.models.Journal;
import obronix.me.beta.reports.journal_dm.popups.JournalAddObservationPopup;
import obronix.me.beta.reports.journal_dm.popups.JournalAddSignPopup;
import obronix.me.beta.reports.journal_dm.popups.JournalAddTaskPopup;
import obronix.me.beta.reports.journal_dm.popups.JournalDMDialog;
import obronix.me.beta.reports.journal_dm.popups.JournalDMPrintDialog;
import obronix.me.beta.utils.BigQueryManager;
import obronix.me.beta.utils.Costants;
import obronix.me.beta.utils.ShowPdfPopUp;
import obronix.me.beta.utils.Util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.yarolegovich.lovelydialog.LovelyStandardDialog;

public class JournalDMFormView extends Fragment implements JournalDMFormContract.View, PrintJournalDMListener {

    private JournalDMFormContract.Presenter presenter;

    private ExpandableAdapterJournal expandablelistAdapter;
    private ExpandableListView expandableList;
    private RelativeLayout addNewtask;
    private RelativeLayout generateRelative;
    private RelativeLayout relativeBack;
    private JournalAddObservationPopup popupObservation;
    private JournalAddTaskPopup popupTask;
    private JournalAddSignPopup popupSign;
    /**
     * True until the first refreshJournal, which resets the scroll position and expands all
     * groups.
     */
    private boolean isFirstTime = true;
    private Journal journal;
    private ProgressDialog dialog;
    /**
     * Set to this in onResume and passed to the print dialog, which calls back
     * onJournalPrintClicked. It is null before the first resume.
     */
    private Fragment fragment;
    /**
     * numPdf is the number of files picked in one selection, and pdfCount is how many of them have
     * uploaded successfully so far.
     */
    private int numPdf = 0;
    private int pdfCount = 0;

    public static JournalDMFormView newInstance() {
        return new JournalDMFormView();
    }

    @Override
    public void onResume() {
        super.onResume();
        fragment=this;
        if(presenter != null) {
            // Starts journal retrieval, which later arrives through refreshJournal. The scroll
            // that follows uses the position already stored in the repository.
            presenter.start();
        }

        expandableList.smoothScrollToPosition(getScrollDepth());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(presenter != null) {
            // Stops the interactor's journal retrieval started in onResume.
            presenter.stop();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.journal_dm_form, container, false);

        this.relativeBack = root.findViewById(R.id.relative_option);
        this.expandableList = root.findViewById(R.id.list_expandable);
        this.generateRelative = root.findViewById(R.id.generate_relative);

        // Begins with an empty Journal until the first refreshJournal supplies real data.
        this.expandablelistAdapter = new ExpandableAdapterJournal(this, presenter, new Journal());
        this.expandableList.setAdapter(expandablelistAdapter);

        relativeBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes back to the list screen with a new presenter on the shared DataRepository
                // instance.
                JournalDMListView fragment = JournalDMListView.newInstance();
                fragment.setPresenter(new JournalDMListPresenter(fragment, DataRepository.getInstance()));
                FragmentManager manager = getFragmentManager();
                FragmentTransaction trans = manager.beginTransaction();
                trans.replace(R.id.frame_container, fragment);
                trans.commit();
            }
        });

        TextView gotoCartaIntestata = root.findViewById(R.id.goToCartaIntestata);
        gotoCartaIntestata.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), LetterHeadActivity.class);
                startActivity(intent);
            }
        });

        generateRelative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The record name is used for both text arguments of the dialog.
                String title = presenter.getJournalRecord().getName();
                JournalDMPrintDialog.show(getActivity(), title, title, fragment);
            }
        });

        // An OPEN_NEW START event is logged each time the view is created.
        writeJournalEvent(BigQueryManager.Events.Journal.OPEN_NEW, BigQueryManager.Events.Statuses.START,
                "", "", null, "", "");

        return root;
    }

    @Override
    public void setPresenter(JournalDMFormContract.Presenter presenter) {
        this.presenter = presenter;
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
    public void refreshJournal(Journal journal) {
        this.journal = journal;

        if(isFirstTime) {
            // Setting the position to -1 makes getScrollDepth return 0 for the scroll below.
            this.presenter.setJournalDMScrollPosition(-1);
            for(int i=0; i<expandablelistAdapter.getGroupCount();i++){
                expandableList.expandGroup(i);
            }
            isFirstTime = false;
        }

        // The adapter's data is replaced on every refresh, not only the first one.
        this.expandablelistAdapter.replaceData(journal);
        this.expandablelistAdapter.notifyDataSetChanged();
        expandableList.smoothScrollToPosition(getScrollDepth());
    }

    public void setPopupObservation(JournalAddObservationPopup popupObservation) {
        this.popupObservation = popupObservation;
    }

    @Override
    public void setPopupTask(JournalAddTaskPopup popupTask) {
        this.popupTask = popupTask;
    }

    @Override
    public void setPopupSign(JournalAddSignPopup popupSign) {
        this.popupSign = popupSign;
    }

    @Override
    public void closePopupSign() {
        if(this.popupSign != null) {
            this.popupSign.close();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // This check stands apart from the else-if chain below. Every branch acts only on
        // RESULT_OK.
        if (requestCode == Costants.POPUP_ADD_BURST_PHOTO_CODE && resultCode == Activity.RESULT_OK) {
            popupTask.updatePictures(this.presenter.getPreviewObjectList());
        }

        if (requestCode == Costants.POPUP_ADD_OBS_BURST_PHOTO_CODE && resultCode == Activity.RESULT_OK) {
            popupObservation.updatePictures(this.presenter.getPreviewObjectList());
        } else if(requestCode == Costants.POPUP_MODIFY_BURST_PHOTO_CODE && resultCode == Activity.RESULT_OK) {
            this.presenter.appendTaskAttachments(this.presenter.getPreviewObjectList());
        } else if(requestCode == Costants.POPUP_MODIFY_OBS_BURST_PHOTO_CODE && resultCode == Activity.RESULT_OK) {
            this.presenter.appendObservationAttachments(this.presenter.getPreviewObjectList());
        } else if(requestCode == Costants.VOICE_RECOGNITON_POPUP_JOURNAL && resultCode == Activity.RESULT_OK) {
            popupTask.updateNote(data);
        } else if(requestCode == Costants.VOICE_RECOGNITON_POPUP_OBS_JOURNAL && resultCode == Activity.RESULT_OK) {
            popupObservation.updateNote(data);
        } else if(requestCode == Costants.VOICE_RECOGNITON_MODIFY_JOURNAL && resultCode == Activity.RESULT_OK) {
            Util.firstUpperLetter(JournalDMDialog.editTextModifyJournal, data);
        } else if(requestCode == Costants.JOURNAL_ATTACH_SECTION && resultCode == Activity.RESULT_OK) {
            this.presenter.addSectionAttachments(this.presenter.getPreviewObjectList());
        } else if(requestCode == Costants.JOURNAL_ATTACH_SECTION_APPEND && resultCode == Activity.RESULT_OK) {
            this.presenter.appendSectionAttachments(this.presenter.getPreviewObjectList());
        } else if(requestCode == Costants.SIGN_ACTIVITY && resultCode == Activity.RESULT_OK) {
            // The "result" extra holds the path of the captured signature image.
            String path = data.getStringExtra("result");
            this.popupSign.updatePicture(path);
        } else if(requestCode == Costants.SIGN_MODIFY && resultCode == Activity.RESULT_OK) {
            String result = data.getStringExtra("result");
            this.presenter.uploadSignature(result);
        } else if(requestCode == Costants.PDF_ATTACHED_MULTIPLE_SELECTION && resultCode == Activity.RESULT_OK) {
            // Several picked files arrive as ClipData, and a single file arrives through getData.
            // The counters are reset and the loader is shown first. The START event is single or
            // multiple depending on the count, and then each URI is uploaded separately.
            if(data != null) {
                this.numPdf = 0;
                this.pdfCount = 0;
                if(data.getClipData() != null) {
                    this.numPdf = data.getClipData().getItemCount();
                    this.pdfCount = 0;
                    showLoaderPercentage();
                    writeJournalEvent(this.numPdf == 1 ? BigQueryManager.Events.Journal.SAVE_SINGLE_ATTACHMENTS :
                                    BigQueryManager.Events.Journal.SAVE_MULTIPLE_ATTACHMENTS, BigQueryManager.Events.Statuses.START,
                            "", "", null, "", "");
                    for(int i = 0; i < data.getClipData().getItemCount(); i++ ) {
                        Uri item = data.getClipData().getItemAt(i).getUri();
                        this.presenter.uploadPdfAttached(getActivity(), item);
                    }
                } else {
                    Uri item = data.getData();
                    this.numPdf = 1;
                    this.pdfCount = 0;
                    showLoaderPercentage();
                    writeJournalEvent(BigQueryManager.Events.Journal.SAVE_SINGLE_ATTACHMENTS, BigQueryManager.Events.Statuses.START,
                            "", "", null, "", "");
                    this.presenter.uploadPdfAttached(getActivity(), item);
                }
            }
        }
    }

    private void showLoaderPercentage() {
        Util.showLoaderPercentage(getActivity());
    }

    @Override
    public void hideLoaderPercentage(int code) {
        Util.hideLoaderPercentage(getActivity(), code);
    }

    public void checkPdfCount() {
        // Called once for each successful upload. With 3 files, integer division gives 33, then
        // 66, then 100. When all are counted, the loader is hidden with code 200 and COMPLETE is
        // logged.
        this.pdfCount++;
        int percent = this.pdfCount * 100 / this.numPdf;
        Util.setPercentageLoader(percent);
        if(this.pdfCount == this.numPdf) {
            Util.hideLoaderPercentage(getActivity(), 200);

            BigQueryManager.Events.Journal tag = this.numPdf == 1 ? BigQueryManager.Events.Journal.SAVE_SINGLE_ATTACHMENTS :
                    BigQueryManager.Events.Journal.SAVE_MULTIPLE_ATTACHMENTS;
            writeJournalEvent(tag, BigQueryManager.Events.Statuses.COMPLETE,
                    "", "", null, "", "");
        }
    }

    /**
     * Turns the stored group index into a flat row position. Each group up to and including that
     * index counts one row, plus its children if it is expanded. Example: position 1, with group 0
     * expanded with 3 children and group 1 collapsed, gives 4 + 1 = 5. Position -1 gives 0.
     */
    private int getScrollDepth(){
        int count = 0;
        int groupCount = this.expandablelistAdapter.getGroupCount();
        for(int i = 0; i< this.presenter.getJournalDMScrollPosition() + 1; i++){

            if(this.expandableList.isGroupExpanded(i)){
                int childCount = this.expandablelistAdapter.getChildrenCount(i);
                count+=childCount;
            }
            count++;
        }
        return count;
    }

    @Override
    public void onJournalPrintClicked(String start, String end) {
        this.presenter.printJournal(start, end);
    }

    @Override
    public void showDialog() {
        // A new dialog that cannot be cancelled is made on each call. hideDialog dismisses only
        // the most recent one.
        dialog = new ProgressDialog(getActivity(),R.style.MyAlertDialogStyle);
        dialog.setCancelable(false);
        dialog.setMessage(getResources().getString(R.string.dialog_pdf));
        this.dialog.show();
    }

    @Override
    public void hideDialog() {
        if(dialog.isShowing()){
            dialog.dismiss();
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
                    @Override
                    public void onClick(View v) {

                    }
                })
                .show();
    }

    public void showDocumentsPopUp(Document document){
        // Any failure while opening the document popup is logged at info level and ignored.
        try {
            ShowPdfPopUp.show(
                    new AlertDialog.Builder(getContext()),
                    getLayoutInflater(),
                    document,
                    getActivity(),
                    getContext());
        } catch(Exception e) {
            Log.i("devLog", "errore");
        }
    }

    private void writeJournalEvent(BigQueryManager.Events.Journal event,
                                   BigQueryManager.Events.Statuses state,
                                   String error,
                                   String url,
                                   Integer size,
                                   String note,
                                   String reference) {
        // Any exception is logged and swallowed, including requireContext failing on a detached
        // fragment, so analytics never breaks the caller.
        try {
            Context context = requireContext();
            BigQueryManager.writeJournalEvent(context, event, state, error, url, size, note, reference);
        } catch (Exception e) {
            Log.e("JournalDMFormView", "Error in sending journal event", e);
        }
    }
}

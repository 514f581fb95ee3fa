/*
 * Shows a dialog for adding a task to the journal, writing into the task the presenter reports as
 * current when the dialog is built. Photo results come back through updatePictures, which replaces
 * the task's attachments. Voice results come back through updateNote. An AI button rewrites the
 * note through OpenAIClient and can revert it. That client's state is reached through static
 * calls, so it is reset on every way out of the dialog. Save fills in the description, backup and
 * creator, logs an event, and hands the task to the presenter.
 */
package obronix.me.beta.reports.journal_dm.popups;

import obronix.me.beta.R;
import obronix.me.beta.cameraBurst.CameraBurstUtils;
import obronix.me.beta.cameraBurst.PreviewObject;
import obronix.me.beta.reports.journal_dm.adapters.slider.ImageSlider;
import obronix.me.beta.reports.journal_dm.form.JournalDMFormContract;
import obronix.me.beta.reports.journal_dm.models.JournalAttachment;
import obronix.me.beta.reports.journal_dm.models.JournalTask;
import obronix.me.beta.utils.BigQueryManager;
import obronix.me.beta.utils.BigQueryManager.Events.Journal;
import obronix.me.beta.utils.BigQueryManager.Events.Statuses;
import obronix.me.beta.utils.Costants;
import obronix.me.beta.utils.OpenAIClient;
import obronix.me.beta.utils.Util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.speech.RecognizerIntent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.firebase.database.ServerValue;

import java.util.ArrayList;
import java.util.TreeMap;

public class JournalAddTaskPopup {
    private final EditText noteEdit;
    private final Fragment fragment;
    private final JournalDMFormContract.Presenter mPresenter;
    private final RelativeLayout relativeAdd;
    private final ImageSlider slider;
    /**
     * Fetched once. Every later change, including attachments and description, goes to this same
     * reference.
     */
    private final JournalTask task;

    public JournalAddTaskPopup(Fragment fragment, JournalDMFormContract.Presenter presenter) {
        this.fragment = fragment;
        this.mPresenter = presenter;
        AlertDialog.Builder alert = new AlertDialog.Builder(fragment.getActivity());
        LayoutInflater factory = fragment.getActivity().getLayoutInflater();
        final View view = factory.inflate(R.layout.journal_dm_popup, null);
        alert.setView(view);
        AlertDialog alertDialog = alert.create();
        noteEdit = (EditText) view.findViewById(R.id.feedbackNoteEditText);
        relativeAdd = (RelativeLayout) view.findViewById(R.id.relative_add);
        relativeAdd.setVisibility(View.VISIBLE);
        slider = (ImageSlider) view.findViewById(R.id.slider);
        slider.setVisibility(View.GONE);

        task = mPresenter.getCurrentTask();

        // Each tap opens the camera-burst view again. A later updatePictures call replaces the
        // attachments rather than adding to them.
        relativeAdd.setOnClickListener(v -> CameraBurstUtils.openCameraView(fragment.getActivity(), fragment, Costants.POPUP_ADD_BURST_PHOTO_CODE, true, false));

        InputMethodManager manager = (InputMethodManager) fragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        noteEdit.requestFocus();
        manager.showSoftInput(noteEdit, InputMethodManager.SHOW_IMPLICIT);

        ImageView microphone = (ImageView) view.findViewById(R.id.microphone);
        microphone.setOnClickListener(v -> voiceRecognition(Costants.VOICE_RECOGNITON_POPUP_JOURNAL));

        TextView cancel = (TextView) view.findViewById(R.id.journal_dm_cancel);
        // Clears the AI state so the next popup does not start in revert mode.
        cancel.setOnClickListener(v -> {
            alertDialog.dismiss();
            OpenAIClient.resetAiElaboratedNotes();
        });

        TextView save = (TextView) view.findViewById(R.id.journal_dm_save);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The creator fields are written before the emptiness check, so they land on the
                // task even when nothing is saved.
                task.setCreatedById(mPresenter.getCurrentUser().getId());
                task.setCreatorName(mPresenter.getCurrentUser().getName() + " " + mPresenter.getCurrentUser().getSurname());
                // Saves when the note is non-empty or at least one attachment exists. An empty
                // note with no photos just closes the dialog.
                if (!noteEdit.getText().toString().equalsIgnoreCase("") || (task.getAttachments() != null && ! task.getAttachments().isEmpty())) {
                    String desc = noteEdit.getText().toString();
                    String descBack = "";
                    // Keeps the text from before the AI rewrite only when it differs from what is
                    // saved. For example, with previous notes "a" and final text "b", the backup
                    // is "a"; with both "a", the backup stays "".
                    if (!OpenAIClient.getPreviousNotes().equals(desc)) descBack = OpenAIClient.getPreviousNotes();
                    task.setDescription(desc);
                    task.setDescriptionBackup(descBack);
                    // The START event is written before the presenter save, so it is logged
                    // whatever the save does afterwards.
                    writeJournalEvent(Journal.SAVE_TASK, Statuses.START, "", "", null, task.getDescription(), task.getDescriptionBackup());
                    mPresenter.saveTaskOnDatabase(task);
                    alertDialog.dismiss();
                } else {
                    alertDialog.dismiss();
                }
                // Runs after both branches, so a saved and an abandoned dialog leave the same
                // clean AI state.
                OpenAIClient.resetAiElaboratedNotes();
            }
        });

        TextView ai = (TextView) view.findViewById(R.id.journal_dm_ai);
        ai.setOnClickListener(v -> {
            // An empty note gets only a toast. requireContext throws once the fragment is
            // detached, hence the try block.
            if (noteEdit.getText().toString().isEmpty()){
                try {
                    Toast.makeText(fragment.requireContext(), R.string.ai_toast_message, Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    Log.e("JournalAddObservationPo", "Error in showing toast", e);
                }
                return;
            }
            // A non-empty elaborated note means the last tap rewrote the text, so this tap reverts
            // it: the previous notes are restored and the button goes back to its blue AI look.
            if (!OpenAIClient.getAiElaboratedNotes().isEmpty()) {
                noteEdit.setText(OpenAIClient.getPreviousNotes());
                ai.setText(fragment.getResources().getString(R.string.ai_button_text));
                ai.setBackgroundResource(R.drawable.button_blue);
                OpenAIClient.resetAiElaboratedNotes();
            } else {
                // The loader is hidden on both success and failure. On failure the note and the
                // button stay as they were.
                Util.showLoader(fragment.getActivity());
                OpenAIClient.elaborateNotes(noteEdit.getText().toString(), (elaboratedText, throwable) -> {
                    if (throwable != null) {
                        Log.e("ReportFormView", "Error in elaborating note with AI:", throwable);
                    } else {
                        Log.d("ReportFormView", "Note elaborated successfully with AI");
                        noteEdit.setText(elaboratedText);
                        ai.setText(fragment.getResources().getString(R.string.revert_button_text));
                        ai.setBackgroundResource(R.drawable.button_gray);
                    }
                    Util.hideLoader();
                    return null;
                });
            }
        });

        alertDialog.show();
        alertDialog.setCanceledOnTouchOutside(false);
        // Covers the back key. The cancel and save buttons call dismiss, which does not trigger
        // this listener, so they reset the state themselves.
        alertDialog.setOnCancelListener(dialog -> OpenAIClient.resetAiElaboratedNotes());
        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Hides the add area and shows the slider. It builds one attachment per preview, each carrying
     * the current user as creator.
     */
    public void updatePictures(ArrayList<PreviewObject> previewList) {
        relativeAdd.setVisibility(View.INVISIBLE);
        slider.setVisibility(View.VISIBLE);
        // Each key comes from the presenter, and the TreeMap keeps the attachments ordered by that
        // key.
        TreeMap<String, JournalAttachment> attachmentMap = new TreeMap<>();
        for (PreviewObject object: previewList) {
            String key = mPresenter.getKey();
            JournalAttachment attachment = new JournalAttachment(key, object.getCloudURL());
            attachment.setCreatedById(mPresenter.getCurrentUser().getId());
            attachment.setCreatorName(mPresenter.getCurrentUser().getName() + " " + mPresenter.getCurrentUser().getSurname());
            // ServerValue.TIMESTAMP is a Firebase placeholder that the server replaces with its
            // own time on write.
            attachment.setUnixTimestamp(ServerValue.TIMESTAMP);
            attachmentMap.put(key, attachment);
        }
        // Replaces any earlier map. Photos from a previous burst in the same popup are dropped
        // from the task.
        task.setAttachments(attachmentMap);
        slider.setSlider(mPresenter, task.getId(), attachmentMap);
    }

    public void updateNote(Intent data){
        // Hands the recognizer result Intent to Util.firstUpperLetter, which handles writing it
        // into the note field.
        Util.firstUpperLetter(noteEdit, data);
    }

    /**
     * Starts free-form speech recognition on the fragment with the given request code. If no
     * recognizer activity exists, it opens a view intent for a speech package page instead.
     */
    private void voiceRecognition(int code) {
        try {
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                    RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            intent.putExtra(RecognizerIntent.EXTRA_PROMPT, fragment.getActivity().getResources().getString(R.string.voice_recognition_text));
            fragment.startActivityForResult(intent,code );
        } catch (ActivityNotFoundException a) {
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://market.android.com/details?id=com.google.android.tts"));
            fragment.startActivity(intent);
        }
    }

    /**
     * Sends the event to BigQueryManager and only logs failures, including a detached fragment
     * making requireContext throw, so logging never blocks the save.
     */
    private void writeJournalEvent(Journal journalEvent, Statuses status, String id, String name, Integer value, String description, String descriptionBack) {
        try {
            BigQueryManager.writeJournalEvent(fragment.requireContext(), journalEvent, status, id, name, value, description, descriptionBack);
        } catch (Exception e) {
            Log.e("JournalAddTaskPopup", "Error in sending journal event", e);
        }
    }
}

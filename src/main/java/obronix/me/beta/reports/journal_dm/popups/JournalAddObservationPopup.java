/*
 * Shows a dialog for adding an observation to the current journal: a typed or dictated note,
 * photos from the burst camera, and an optional AI rewrite of the note. Speech and camera results
 * go back to the fragment; updateNote and updatePictures are how they reach this dialog. Save
 * fills in the creator, stores the note and the AI backup text, logs an event and passes the
 * observation to the presenter. OpenAIClient's shared state holds the AI text and is reset
 * whenever the dialog closes.
 */
package obronix.me.beta.reports.journal_dm.popups;

import obronix.me.beta.R;
import obronix.me.beta.cameraBurst.CameraBurstUtils;
import obronix.me.beta.cameraBurst.PreviewObject;
import obronix.me.beta.reports.journal_dm.adapters.slider.ImageSlider;
import obronix.me.beta.reports.journal_dm.form.JournalDMFormContract;
import obronix.me.beta.reports.journal_dm.models.JournalAttachment;
import obronix.me.beta.reports.journal_dm.models.JournalObservation;
import obronix.me.beta.utils.BigQueryManager;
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

public class JournalAddObservationPopup {
    private final EditText noteEdit;
    private final JournalDMFormContract.Presenter mPresenter;
    private JournalObservation journalObservation;
    private final ImageSlider slider;
    private final RelativeLayout relativeAdd;
    private final Fragment fragment;
    /**
     * The constructor builds, wires and shows the dialog at once; the instance stays useful
     * afterwards only for updatePictures and updateNote.
     */
    public JournalAddObservationPopup(Fragment fragment, JournalObservation journalObservation, JournalDMFormContract.Presenter mPresenter) {
        this.fragment = fragment;
        this.journalObservation = journalObservation;
        this.mPresenter = mPresenter;
        AlertDialog.Builder innerBuilder = new AlertDialog.Builder(fragment.getActivity());
        LayoutInflater inPopuplayoutInflater = fragment.getActivity().getLayoutInflater();

        final View inPopuplayout = inPopuplayoutInflater.inflate(R.layout.journal_dm_popup, null);
        innerBuilder.setView(inPopuplayout);
        final AlertDialog popup = innerBuilder.create();

        TextView title = ((TextView) inPopuplayout.findViewById(R.id.feedback_label));
        title.setText(fragment.getActivity().getString(R.string.journal_dm_add_photo));
        noteEdit = (EditText) inPopuplayout.findViewById(R.id.feedbackNoteEditText);
        relativeAdd = inPopuplayout.findViewById(R.id.relative_add);
        relativeAdd.setVisibility(View.VISIBLE);

        slider = (ImageSlider) inPopuplayout.findViewById(R.id.slider);
        slider.setVisibility(View.GONE);

        // This replaces the constructor's journalObservation argument, so the object that gets
        // edited and saved is the presenter's current observation.
        this.journalObservation = mPresenter.getCurrentObservation();

        InputMethodManager imm = (InputMethodManager) fragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        noteEdit.requestFocus();
        // The keyboard is requested before the dialog shows; the SOFT_INPUT_STATE_ALWAYS_VISIBLE
        // mode set after show keeps it visible.
        imm.showSoftInput(noteEdit, InputMethodManager.SHOW_IMPLICIT);
        //mic button
        ImageView mic = (ImageView) inPopuplayout.findViewById(R.id.microphone);
        // The request code tells the fragment that the speech result belongs to this popup.
        mic.setOnClickListener(v -> voiceRecognition(Costants.VOICE_RECOGNITON_POPUP_OBS_JOURNAL));
        relativeAdd.setOnClickListener(v -> {
            // The fragment is passed as the receiver, so the photos come back to it under
            // POPUP_ADD_OBS_BURST_PHOTO_CODE.
            CameraBurstUtils.openCameraView(fragment.getActivity(), fragment, Costants.POPUP_ADD_OBS_BURST_PHOTO_CODE, true, false);
        });

        TextView cancel = (TextView) inPopuplayout.findViewById(R.id.journal_dm_cancel);

        cancel.setOnClickListener(v -> {
            popup.dismiss();
            // Clears the shared AI text so the next dialog does not start in the revert state.
            OpenAIClient.resetAiElaboratedNotes();
        });

        TextView save = (TextView) inPopuplayout.findViewById(R.id.journal_dm_save);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field is read when Save is pressed, not when the dialog is built, so
                // attachments added later by updatePictures are included.
                JournalObservation observation = JournalAddObservationPopup.this.journalObservation;
                observation.setCreatedById(mPresenter.getCurrentUser().getId());
                observation.setCreatorName(mPresenter.getCurrentUser().getName() + " " + mPresenter.getCurrentUser().getSurname());
                // Nothing is saved when the note is empty and the attachments map is null or
                // empty; the dialog still closes, and the creator fields set above remain on the
                // object.
                if (noteEdit.getText().toString().equalsIgnoreCase("") && ((observation.getAttachments() != null && observation.getAttachments().isEmpty()) || (observation.getAttachments() == null))) {

                } else {
                    String aiGeneratedNote = noteEdit.getText().toString();
                    String aiElaboratedNote = "";
                    // The backup is filled only when OpenAIClient's previous notes differ from the
                    // field. For example, previous "a b" with field "a b" gives an empty backup,
                    // while field "A, b." keeps "a b" as the backup.
                    if(!OpenAIClient.getPreviousNotes().equals(aiGeneratedNote)) {
                        aiElaboratedNote = OpenAIClient.getPreviousNotes();
                    }
                    observation.setDescription(aiGeneratedNote);
                    observation.setDescriptionBackup(aiElaboratedNote);
                    // The event is logged before the presenter call; writeJournalEvent catches
                    // logging errors, so they cannot stop the save.
                    writeJournalEvent(BigQueryManager.Events.Journal.SAVE_OBSERVATION, BigQueryManager.Events.Statuses.START, "", "", null, observation.getDescription(),observation.getDescriptionBackup());
                    mPresenter.saveObservationOnDatabase(observation);
                }
                OpenAIClient.resetAiElaboratedNotes();
                popup.dismiss();
                OpenAIClient.resetAiElaboratedNotes();
            }
        });
        TextView aiButton = inPopuplayout.findViewById(R.id.journal_dm_ai);
        aiButton.setOnClickListener(view -> {
            // The AI button needs text in the field; when it is empty, only a toast is shown.
            if (noteEdit.getText().toString().isEmpty()) {
                //open a toast to tell the user to insert some text before elaborating it with the AI
                try {
                    Toast.makeText(fragment.requireContext(), R.string.ai_toast_message, Toast.LENGTH_SHORT).show();
                } catch (Exception e){
                    Log.e("JournalAddObservationPo", "Error in showing toast", e);
                }
            } else {
                //if is not empty check if there are notes that are just been elaborated by the AI and put them into the
                //note edittext, otherwise if there are not new notes elaborated by the AI, start an api call to the AI to elaborate the notes
                if (!OpenAIClient.getAiElaboratedNotes().isEmpty()) {
                    noteEdit.setText(OpenAIClient.getPreviousNotes());
                    aiButton.setText(fragment.getResources().getString(R.string.ai_button_text));
                    aiButton.setBackgroundResource(R.drawable.button_blue);
                    OpenAIClient.resetAiElaboratedNotes();
                } else {
                    //if AI has to elaborate notes show the loader
                    Util.showLoader(fragment.getActivity());
                    // The loader is hidden on both outcomes. On failure the field and the button
                    // stay unchanged; on success the field gets the new text and the button turns
                    // into a gray revert button.
                    OpenAIClient.elaborateNotes(noteEdit.getText().toString(), (notes, e) -> {
                        if (e != null) {
                            //API CALL FAILED
                            Log.e("ReportFormView", "Error in elaborating note with AI:", e);
                        } else {
                            //NOTES HAVE BEEN SUCCESSFULLY ELABORATED BY THE AI
                            Log.d("ReportFormView", "Note elaborated successfully with AI");
                            noteEdit.setText(notes);
                            aiButton.setText(fragment.getResources().getString(R.string.revert_button_text));
                            aiButton.setBackgroundResource(R.drawable.button_gray);
                        }
                        //hide the loader
                        Util.hideLoader();
                        return null;
                    });
                }
            }
        });
        popup.show();

        // Outside taps don't dismiss. Cancel, Save and the back button all reset the AI state.
        popup.setCanceledOnTouchOutside(false);
        popup.setOnCancelListener(dialog -> OpenAIClient.resetAiElaboratedNotes());
        // Keeps the keyboard up while the dialog is showing.
        popup.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        popup.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Builds a new attachment map from this batch of previews and replaces whatever the
     * observation held, so a second call drops the first batch. Each preview gets a new presenter
     * key and the current user as creator. The add area is hidden and the slider shown in its
     * place.
     */
    public void updatePictures(ArrayList<PreviewObject> previewObjectArrayList) {
        relativeAdd.setVisibility(View.INVISIBLE);
        slider.setVisibility(View.VISIBLE);

        TreeMap<String, JournalAttachment> attachmentTreeMap = new TreeMap<>();
        for (PreviewObject previewObject : previewObjectArrayList) {
            String key = mPresenter.getKey();
            JournalAttachment attachment = new JournalAttachment(key, previewObject.getCloudURL());
            attachment.setCreatedById(mPresenter.getCurrentUser().getId());
            attachment.setCreatorName(mPresenter.getCurrentUser().getName() + " " + mPresenter.getCurrentUser().getSurname());
            // ServerValue.TIMESTAMP is a Firebase placeholder that the server replaces with its
            // own time when the value is written.
            attachment.setUnixTimestamp(ServerValue.TIMESTAMP);
            attachmentTreeMap.put(key, attachment);
        }
        this.journalObservation.setAttachments(attachmentTreeMap);
        slider.setSlider(mPresenter, journalObservation.getId(), attachmentTreeMap);
    }

    /**
     * Hands the speech-recognition result, together with the note field, to Util.firstUpperLetter.
     */
    public void updateNote(Intent data) {
        Util.firstUpperLetter(noteEdit, data);
    }

    /**
     * If no app can handle speech recognition, the catch block opens a store page in the browser
     * instead.
     */
    private void voiceRecognition(int requestKey) {
        try {
            Intent i = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            i.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                    RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            i.putExtra(RecognizerIntent.EXTRA_PROMPT, fragment.getActivity().getResources().getString(R.string.voice_recognition_text));
            fragment.startActivityForResult(i, requestKey);

        } catch (ActivityNotFoundException notFound) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://market.android.com/details?id=com.google.android.tts"));
            fragment.startActivity(intent);
        }
    }

    /**
     * Wraps the logging call so that any exception, including requireContext failing once the
     * fragment is detached, is logged and ignored.
     */
    private void writeJournalEvent(BigQueryManager.Events.Journal event, BigQueryManager.Events.Statuses status, String tag, String subTag, Integer value, String description, String descriptionBackup) {
        try {
            BigQueryManager.writeJournalEvent(fragment.requireContext(), event, status, tag, subTag, value, description, descriptionBackup);
        } catch (Exception e) {
            Log.e("JournalAddObservationPo", "Error in sending journal event", e);
        }
    }
}

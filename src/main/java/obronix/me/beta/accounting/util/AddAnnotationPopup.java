/*
 * Builds and shows a dialog that creates or edits an accounting annotation made of a note and an
 * optional image, with voice dictation and an AI rewrite toggle. The camera and speech results
 * come back in through updateImage and setVoiceRecognitionText, which fill pathImage and the note
 * field. Save merges these into a new Annotation that keeps the old id and cloud URL, passes it to
 * the presenter and logs an event. The toggle's state lives in OpenAIClient's static notes, so
 * cancel, save, back-cancel and dismiss() each reset it and the next dialog starts clean.
 */
package obronix.me.beta.accounting.util;

import obronix.me.beta.R;
import obronix.me.beta.accounting.AccountingContract;
import obronix.me.beta.accounting.AccountingView;
import obronix.me.beta.accounting.model.Annotation;
import obronix.me.beta.camera.CameraUtils;
import obronix.me.beta.utils.BigQueryManager;
import obronix.me.beta.utils.Costants;
import obronix.me.beta.utils.OpenAIClient;
import obronix.me.beta.utils.SendinBlueUtils;
import obronix.me.beta.utils.Util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.speech.RecognizerIntent;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

public class AddAnnotationPopup {

    //ADD ANNOTATION POPUP
    final AlertDialog alertDialog;
    public final static int PICK_IMAGE = 1;
    private final AccountingView accountingView;
    private final EditText noteEdit;
    private final TextView addText;
    /**
     * Also reassigned at the end of the constructor to the same photo_view, which is then given
     * the camera click.
     */
    private ImageView image;
    /**
     * Set only by updateImage; null means no new image was chosen while this dialog was open.
     * Cancel and save both clear it.
     */
    private String pathImage = null;
    /**
     * Null when creating a new annotation. On save it is replaced by a fresh instance, not changed
     * in place.
     */
    private Annotation annotation;

    public AddAnnotationPopup(AccountingView accountingView, Annotation annotation, AccountingContract.Presenter mPresenter) {
        this.accountingView = accountingView;
        this.annotation = annotation;
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(accountingView.getActivity());
        final View dialogView = accountingView.getActivity().getLayoutInflater().inflate(R.layout.accounting_annotation_popup, null);
        dialogBuilder.setView(dialogView);
        alertDialog = dialogBuilder.create();

        image = dialogView.findViewById(R.id.photo_view);
        noteEdit = dialogView.findViewById(R.id.feedbackNoteEditText);
        addText = dialogView.findViewById(R.id.add_text);

        // When editing, the note is prefilled. The stored image is loaded only when a cloud URL
        // exists, and in that case the add hint is hidden.
        if (this.annotation != null) {
            noteEdit.setText(this.annotation.getNote());
            image.setImageResource(android.R.color.transparent);
            if (this.annotation.getImageCloudUrl() != null && !this.annotation.getImageCloudUrl().equalsIgnoreCase("")) {
                addText.setVisibility(View.GONE);
                ((RequestBuilder) ((RequestBuilder) Glide.with(accountingView.getActivity())
                        .load(this.annotation.getImageCloudUrl())
                        .placeholder(R.drawable.ph_image))
                        .centerCrop())
                        .into(image);
            }
        }

        // Focus goes to the note and the keyboard is requested right away, so typing can start
        // without a tap.
        final InputMethodManager imgr = (InputMethodManager) accountingView.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        noteEdit.requestFocus();
        imgr.showSoftInput(noteEdit, InputMethodManager.SHOW_IMPLICIT);

        ImageView microphone = dialogView.findViewById(R.id.microphone);
        // The request code passed here is the only one setVoiceRecognitionText accepts, so the two
        // must stay equal.
        microphone.setOnClickListener(v -> voiceRecognition(Costants.VOICE_RECOGNITON_ACCOUNTING_ANNOTATION_NOTE));

        TextView cancel = dialogView.findViewById(R.id.feedback_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                pathImage = null;
                OpenAIClient.resetAiElaboratedNotes();
            }
        });

        TextView save = dialogView.findViewById(R.id.feedback_save);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                String annotationNoteEdited = noteEdit.getText().toString();
                String annotationNotePreviousAddByUser = "";

                //if text and image are null, do nothing
                if (annotationNoteEdited.equalsIgnoreCase("") && pathImage == null) {
                    alertDialog.dismiss();
                    OpenAIClient.resetAiElaboratedNotes();
                } else {
                    //SENDIN BLUE TAGGING
                    SendinBlueUtils.writeTagToSB("jourSaveAnnot");

                    String userId = mPresenter.getCurrentUser().getId();
                    String note = noteEdit.getText().toString();

                    // just in case there's a preceding text we need to trace it
                    String subNote = OpenAIClient.getPreviousNotes();
                    if (!subNote.equals(noteEdit.getText().toString()))
                        annotationNotePreviousAddByUser = subNote;
                    else
                        annotationNotePreviousAddByUser = "";

                    // Editing keeps the old cloud URL and carries the id over, because the new
                    // instance is built without one. With no new image the local path is "" when
                    // editing but null when creating.
                    if (AddAnnotationPopup.this.annotation != null) {
                        String annId = AddAnnotationPopup.this.annotation.getId();
                        if (pathImage != null)
                            AddAnnotationPopup.this.annotation = new Annotation(userId, note, annotationNotePreviousAddByUser, pathImage, AddAnnotationPopup.this.annotation.getImageCloudUrl());
                        else
                            AddAnnotationPopup.this.annotation = new Annotation(userId, note, annotationNotePreviousAddByUser, "", AddAnnotationPopup.this.annotation.getImageCloudUrl());
                        AddAnnotationPopup.this.annotation.setId(annId);
                    } else {
                        if (pathImage != null)
                            AddAnnotationPopup.this.annotation = new Annotation(userId, note, annotationNotePreviousAddByUser, pathImage, "");
                        else
                            AddAnnotationPopup.this.annotation = new Annotation(userId, note, annotationNotePreviousAddByUser, null, "");
                    }
                    // Cleared before the presenter call, so the chosen image is not reused by a
                    // later save.
                    pathImage = null;

                    mPresenter.saveAnnotation(AddAnnotationPopup.this.annotation);
                    alertDialog.dismiss();

                    // Logged with START status and both the note and the earlier text. Logging
                    // failures are swallowed in writeAccountingEvent.
                    writeAccountingEvent(
                            BigQueryManager.Events.Accounting.SAVE_ANNOTATION,
                            BigQueryManager.Events.Statuses.START,
                            "",
                            "",
                            null,
                            note,
                            annotationNotePreviousAddByUser);
                    OpenAIClient.resetAiElaboratedNotes();
                }
                // Runs after either branch, so the AI state is cleared whether or not anything was
                // saved.
                OpenAIClient.resetAiElaboratedNotes();
            }
        });

        // Add functionality elaborate with AI
        TextView aiToggleButton = dialogView.findViewById(R.id.accounting_annotation_ai);
        // The button has three outcomes. An empty note shows a toast, a pending AI result is
        // reverted, and otherwise the note is sent for elaboration.
        aiToggleButton.setOnClickListener(v -> {
            if (noteEdit.getText().toString().isEmpty()) {
                try {
                    Toast.makeText(accountingView.requireContext(), R.string.ai_toast_message, Toast.LENGTH_SHORT).show();
                } catch (Exception er) {
                    Log.e("JournalAddObservationPo", "Error in showing toast", er);
                }
            } else {
                // A non-empty elaborated note means the field is showing an AI result. The press
                // therefore restores the earlier text and switches the button back to its normal
                // label and colour.
                if (!OpenAIClient.getAiElaboratedNotes().isEmpty()) {

                    // revert to the notes written before the AI elaboration
                    noteEdit.setText(OpenAIClient.getPreviousNotes());
                    aiToggleButton.setText(accountingView.getResources().getString(R.string.ai_button_text));
                    aiToggleButton.setBackgroundResource(R.drawable.button_blue);
                    // reset OpenAi elaboratedNotes
                    OpenAIClient.resetAiElaboratedNotes();
                } else {
                    // The loader is hidden inside the callback on both the success and the error
                    // path. On error the note text is left unchanged.
                    Util.showLoader(accountingView.getActivity());
                    OpenAIClient.elaborateNotes(noteEdit.getText().toString(), (success, error) -> {
                        if (error != null) {
                            Log.e("ReportFormView", "Error in elaborating note with AI:", error);
                        } else {
                            Log.d("ReportFormView", "Note elaborated successfully with AI");
                            noteEdit.setText(success);
                            aiToggleButton.setText(accountingView.getResources().getString(R.string.revert_button_text));
                            aiToggleButton.setBackgroundResource((R.drawable.button_gray));
                        }
                        // Hide loader
                        Util.hideLoader();
                        // The callback type requires a return value, so null is returned.
                        return null;
                    });
                }
            }
        });


        // Tapping the image opens the camera view. The captured picture is expected back through
        // updateImage.
        image = dialogView.findViewById(R.id.photo_view);
        image.setOnClickListener(v -> CameraUtils.openCameraView(accountingView.getActivity(), accountingView));

        // The window settings are applied after show(). Outside taps are ignored, and a back-press
        // cancel still resets the AI state through the cancel listener.
        alertDialog.show();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setOnCancelListener(dialog -> OpenAIClient.resetAiElaboratedNotes());
        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        // The transparent window background lets the inflated layout's own background define the
        // dialog's look.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Lets the hosting view close the dialog and clear the AI state in the same way the cancel
     * button does.
     */
    public void dismiss() {
        if (alertDialog != null) {
            alertDialog.dismiss();
            OpenAIClient.resetAiElaboratedNotes();
        }
    }

    /**
     * Starts a free-form speech recognizer through accountingView, so the result arrives there
     * tagged with requestCode. If no recognizer activity exists, it opens a store listing instead.
     */
    private void voiceRecognition(int requestCode) {
        try {
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            intent.putExtra(RecognizerIntent.EXTRA_PROMPT, accountingView.getActivity().getResources().getString(R.string.voice_recognition_text));
            accountingView.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException a) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://market.android.com/details?id=com.google.android.tts"));
            accountingView.startActivity(intent);
        }
    }

    /**
     * The path is what gets saved into the Annotation, while the URI is used only to display the
     * image.
     */
    public void updateImage(String path, Uri fileUri) {
        image.setBackgroundResource(android.R.color.transparent);
        this.pathImage = path;
        addText.setVisibility(View.GONE);
        ((RequestBuilder) Glide
                .with(accountingView.getActivity())
                .load(fileUri)
                .centerCrop())
                .into(image);
    }

    /**
     * A single string serves both as the saved path and as the source Glide loads from.
     */
    public void updateImage(String fileUri) {
        image.setBackgroundResource(android.R.color.transparent);
        addText.setVisibility(View.GONE);
        this.pathImage = fileUri;
        ((RequestBuilder) Glide
                .with(accountingView.getActivity())
                .load(fileUri)
                .centerCrop())
                .into(image);
    }

    /**
     * Results for any other request code are ignored. For the note code, the result data and the
     * note field are handed to Util.firstUpperLetter.
     */
    public void setVoiceRecognitionText(int SPEECH_REQUEST_CODE, Intent data) {
        if (SPEECH_REQUEST_CODE == Costants.VOICE_RECOGNITON_ACCOUNTING_ANNOTATION_NOTE) {

            Util.firstUpperLetter(this.noteEdit, data);
        }
    }

    /**
     * Any exception is logged rather than thrown, including one raised by requireContext, so a
     * failed event never breaks saving.
     */
    private void writeAccountingEvent(BigQueryManager.Events.Accounting event, BigQueryManager.Events.Statuses status,
                                      String errorCode, String errorMessage, Integer fileSizeBytes, String note, String previousNotes) {
        try {
            BigQueryManager.writeAccountingEvent(
                    this.accountingView.requireContext(),
                    event,
                    status,
                    errorCode,
                    errorMessage,
                    fileSizeBytes,
                    note,
                    previousNotes);
        } catch (Exception ex) {
            Log.e("AddAnnotationPopup", "Error in sending accounting event", ex);
        }
    }
}

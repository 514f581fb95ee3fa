/*
 * Shows a dialog for editing the note of one question, prefilled with its existing note, and
 * passes the edited text to the form presenter on save. Cancel closes the dialog without saving. A
 * microphone button starts speech recognition through the form view. setText appends a recognised
 * result to the field, and it needs show to have run first, since show creates that field.
 */
package obronix.me.beta.checklist.form.util;

import obronix.me.beta.R;
import obronix.me.beta.checklist.POJOs.models.Question;
import obronix.me.beta.checklist.form.ChecklistFormContract;
import obronix.me.beta.checklist.form.ChecklistFormView;
import obronix.me.beta.utils.Costants;
import obronix.me.beta.utils.Util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.speech.RecognizerIntent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

public class ChecklistNotePopup {
    private Question question;
    private EditText editText;
    private Activity activity;
    private ChecklistFormContract.Presenter presenter;
    private ChecklistFormView formView;

    public ChecklistNotePopup(ChecklistFormView formView, Activity activity, ChecklistFormContract.Presenter presenter, Question question) {
        this.activity = activity;
        this.presenter = presenter;
        this.formView = formView;
        this.question = question;
    }

    public void show() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        View dialogView = activity.getLayoutInflater().inflate(R.layout.checklist_note_popup, null);
        dialogBuilder.setView(dialogView);
        final AlertDialog alertDialog = dialogBuilder.create();

        editText = (EditText) dialogView.findViewById(R.id.noteEditText);
        // Each focus change passes its gained-or-lost flag to the keyboard helper.
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                Util.keyboardManager(editText, b, activity);
            }
        });

        editText.requestFocus();
        // A null or empty note leaves the field blank. Otherwise the cursor goes after the last
        // character, for example to position 5 for "Leaks".
        if (question.getNote() != null && !question.getNote().equalsIgnoreCase("")) {
            editText.setText(question.getNote());
            editText.setSelection(question.getNote().length());
        }

        TextView buttonFeedbackSave = (TextView) dialogView.findViewById(R.id.feedback_save);
        buttonFeedbackSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = editText.getText().toString();
                // The presenter receives the raw text, which may be empty; this class does not
                // change the question itself.
                presenter.saveNote(text);
                alertDialog.dismiss();
            }
        });

        TextView buttonFeedbackCancel = (TextView) dialogView.findViewById(R.id.feedback_cancel);
        buttonFeedbackCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        RelativeLayout relativeMicrophone = (RelativeLayout) dialogView.findViewById(R.id.microphone_relative);
        relativeMicrophone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The constant is used as the request code of the recognition activity.
                voiceRecognition(Costants.VOICE_RECOGNITON_NOTE);
            }
        });

        alertDialog.show();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Keeps the soft keyboard open while the dialog is shown.
        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    private void voiceRecognition(int code) {
        try {
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            intent.putExtra(RecognizerIntent.EXTRA_PROMPT, activity.getResources().getString(R.string.voice_recognition_text));
            // Started through the form view, so the recognition result is delivered to that view
            // rather than to this class.
            formView.startActivityForResult(intent, code);
        }
        catch (ActivityNotFoundException anfe) {
            Intent speech_engine = new Intent(Intent.ACTION_VIEW, Uri.parse("https://market.android.com/details?id=com.google.android.tts"));
            formView.startActivity(speech_engine);
        }
    }

    public void setText(String result) {
        // Appends with one space before the result. With "pipe" typed and result "broken", the
        // field reads "pipe broken"; an empty field gets a leading space.
        editText.setText(editText.getText().toString() + " " + result);
    }
}

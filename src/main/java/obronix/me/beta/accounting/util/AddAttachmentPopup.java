/*
 * Shows a dialog that creates or edits a PDF attachment with a name and a note. The preview comes
 * from a PDF picked on the device or, when editing, from the file downloaded from its cloud URL.
 * Picking goes through accountingView with ACCOUNTING_PDF_ATTACHED, and the result enters through
 * addFileAttached. That method stores fileUri, previews the file and asks the presenter for a
 * name, which returns through setFileName. Save builds a new Attachment that keeps the old id and
 * cloud URL, then hands it to the presenter together with the picked URI.
 */
package obronix.me.beta.accounting.util;

import obronix.me.beta.R;
import obronix.me.beta.accounting.AccountingContract;
import obronix.me.beta.accounting.AccountingView;
import obronix.me.beta.accounting.model.Attachment;
import obronix.me.beta.utils.Costants;
import obronix.me.beta.utils.SendinBlueUtils;
import obronix.me.beta.utils.Util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.speech.RecognizerIntent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.github.barteksc.pdfviewer.PDFView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

public class AddAttachmentPopup {

    //ADD ATTACHMENT POPUP
    public final static int PICK_IMAGE = 1;
    private AccountingView accountingView;
    private EditText nameEdit;
    private EditText noteEdit;
    private Attachment attachment;
    private AccountingContract.Presenter mPresenter;
    private PDFView pdfView;
    private ImageView image;
    private TextView addText;
    /**
     * Null means no new PDF was picked while this dialog was open. It is set in addFileAttached
     * and cleared on cancel and on save.
     */
    private Uri fileUri = null;

    public AddAttachmentPopup(final AccountingView accountingView, Attachment attachment, AccountingContract.Presenter mPresenter) {
        this.accountingView = accountingView;
        this.attachment = attachment;
        this.mPresenter = mPresenter;
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(accountingView.getActivity());
        final View dialogView = accountingView.getActivity().getLayoutInflater().inflate(R.layout.accounting_attachment_popup, null);
        dialogBuilder.setView(dialogView);
        final AlertDialog alertDialog = dialogBuilder.create();

        nameEdit = dialogView.findViewById(R.id.nameEditText);
        noteEdit = dialogView.findViewById(R.id.noteEditText);
        image = dialogView.findViewById(R.id.attachment_add_image);
        pdfView = dialogView.findViewById(R.id.attachment_view);
        addText = (TextView) dialogView.findViewById(R.id.add_text);

        // When editing, name and note are prefilled. A stored file swaps the picker image for the
        // PDF view.
        if (this.attachment != null) {
            nameEdit.setText(this.attachment.getName());
            noteEdit.setText(this.attachment.getDescription());
            if (this.attachment.getCloudUrl() != null && !this.attachment.getCloudUrl().equalsIgnoreCase("")) {
                image.setVisibility(View.GONE);
                addText.setVisibility(View.GONE);
                pdfView.setVisibility(View.VISIBLE);
                // The download runs on a separate thread because network reads are not allowed on
                // the Android main thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // download the stored PDF off the main thread and show it
                            InputStream inputStream = new URL(AddAttachmentPopup.this.attachment.getCloudUrl()).openStream();
                            final byte[] pdfBytes;
                            try {
                                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                                // The stream is copied in 8 KB chunks until read returns -1 at end
                                // of stream.
                                byte[] chunk = new byte[8192];
                                int read;
                                while ((read = inputStream.read(chunk)) != -1) {
                                    buffer.write(chunk, 0, read);
                                }
                                pdfBytes = buffer.toByteArray();
                            } finally {
                                inputStream.close();
                            }
                            // Rendering is posted back to the view's thread, since views may only
                            // be touched there.
                            pdfView.post(new Runnable() {
                                @Override
                                public void run() {
                                    pdfView.fromBytes(pdfBytes).load();
                                }
                            });
                        } catch (Exception e) {
                            // On any failure the error is only printed and the PDF view stays
                            // empty.
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        }

        final InputMethodManager imgr = (InputMethodManager) accountingView.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        noteEdit.requestFocus();
        imgr.showSoftInput(noteEdit, InputMethodManager.SHOW_IMPLICIT);

        // The name and note microphones use separate request codes, so setVoiceRecognitionText
        // knows which field gets the text.
        ImageView microphoneName = dialogView.findViewById(R.id.microphoneName);
        ImageView microphoneNote = dialogView.findViewById(R.id.microphoneNote);

        microphoneName.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                voiceRecognition(Costants.VOICE_RECOGNITON_ACCOUNTING_ATTACHMENT_NAME);
            }
        });

        microphoneNote.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                voiceRecognition(Costants.VOICE_RECOGNITON_ACCOUNTING_ATTACHMENT_NOTE);
            }
        });

        TextView cancel = dialogView.findViewById(R.id.feedback_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                fileUri=null;
            }
        });

        TextView save = dialogView.findViewById(R.id.feedback_save);
        // Save has no emptiness check, so empty name and note are saved as they are.
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                //SENDIN BLUE TAGGING
                SendinBlueUtils.writeTagToSB("jourSaveAttach");

                String userId = mPresenter.getCurrentUser().getId();

                // Editing keeps the old cloud URL and carries the id over. With no new file the
                // local path is "" when editing but null when creating. fileUri.getPath() stores
                // only the URI's path component.
                if (AddAttachmentPopup.this.attachment != null) {
                    String attId = AddAttachmentPopup.this.attachment.getId();
                    if (fileUri != null)
                        AddAttachmentPopup.this.attachment = new Attachment(userId, nameEdit.getText().toString(),
                                noteEdit.getText().toString(), fileUri.getPath(), AddAttachmentPopup.this.attachment.getCloudUrl());
                    else
                        AddAttachmentPopup.this.attachment = new Attachment(userId, nameEdit.getText().toString(),
                                noteEdit.getText().toString(), "", AddAttachmentPopup.this.attachment.getCloudUrl());
                    AddAttachmentPopup.this.attachment.setId(attId);
                } else {
                    if (fileUri != null)
                        AddAttachmentPopup.this.attachment = new Attachment(userId, nameEdit.getText().toString(),
                                noteEdit.getText().toString(), fileUri.getPath(), "");
                    else
                        AddAttachmentPopup.this.attachment = new Attachment(userId, nameEdit.getText().toString(),
                                noteEdit.getText().toString(), null, "");
                }
                // The URI, null when no file was picked, is passed alongside the attachment before
                // fileUri is cleared for the next use.
                Uri fileUriToUpload = fileUri;
                mPresenter.saveAttachment(AddAttachmentPopup.this.attachment, fileUriToUpload);
                fileUri = null;
                alertDialog.dismiss();

            }
        });

        image.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the system document picker for one PDF. The result comes back to
                // accountingView under ACCOUNTING_PDF_ATTACHED.
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
                intent.setType("application/pdf");
                accountingView.startActivityForResult(intent, Costants.ACCOUNTING_PDF_ATTACHED);
            }
        });

        // The window settings are applied after show(). Outside taps do not close the dialog, and
        // the keyboard is kept visible.
        alertDialog.show();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

    }

    /**
     * Starts a free-form speech recognizer through accountingView, so the result arrives there
     * tagged with requestCode. If none is installed, it opens a store listing.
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
     * Needs non-null result data that holds a URI. The PDF is previewed at once, and the presenter
     * receives this popup so it can report the file name back.
     */
    public void addFileAttached(Intent data) {
        fileUri = data.getData();
        image.setVisibility(View.GONE);
        addText.setVisibility(View.GONE);
        pdfView.setVisibility(View.VISIBLE);
        pdfView.fromUri(fileUri).load();
        mPresenter.getAttachmentName(accountingView.getActivity(), fileUri, this);
    }

    /**
     * Overwrites whatever name the user had typed.
     */
    public void setFileName(String nameString) { this.nameEdit.setText(nameString); }

    /**
     * Name and note each have their own request code, and any other code is ignored.
     */
    public void setVoiceRecognitionText(int SPEECH_REQUEST_CODE, Intent data) {
        if (SPEECH_REQUEST_CODE == Costants.VOICE_RECOGNITON_ACCOUNTING_ATTACHMENT_NAME)
            Util.firstUpperLetter(this.nameEdit, data);
        else if (SPEECH_REQUEST_CODE == Costants.VOICE_RECOGNITON_ACCOUNTING_ATTACHMENT_NOTE)
            Util.firstUpperLetter(this.noteEdit, data);
    }
}

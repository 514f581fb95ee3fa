/*
 * Static helpers that build and show three journal dialogs: a delete confirmation, a one-field
 * text editor, and a read-only PDF viewer. No helper keeps its dialog. Results go to handler
 * interfaces, which receive the dialog, the request code and the affected object or text, and the
 * helper's own button then dismisses the dialog. The only shared state is editTextModifyJournal,
 * which the edit popup sets on creation and clears on dismissal.
 */
package obronix.me.beta.reports.journal_dm.popups;

import obronix.me.beta.R;
import obronix.me.beta.documents.showDocuments.model.Document;
import obronix.me.beta.pdfViewer.OnPdfDownloadedListener;
import obronix.me.beta.pdfViewer.PdfViewerUtil;
import obronix.me.beta.reports.journal_dm.form.JournalDMFormView;
import obronix.me.beta.reports.journal_dm.interfaces.OnDMDialogDeleteHandler;
import obronix.me.beta.reports.journal_dm.interfaces.OnDMDialogModifyHandler;
import obronix.me.beta.utils.Costants;
import obronix.me.beta.utils.Util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.speech.RecognizerIntent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.util.FitPolicy;

import java.io.File;

public class JournalDMDialog {

    /**
     * Static so the form can write voice input for request 893 into the edit field. It refers to
     * the field of the edit popup from showEditTextPopup, and is null once that popup is dismissed.
     */
    public static EditText editTextModifyJournal;

    /**
     * Asks the user to confirm a delete. The request code picks the message and is passed back
     * unchanged with the object, so one handler can serve several kinds of item.
     */
    public static void showDeleteItemPopup(OnDMDialogDeleteHandler handler, Context context, int requestCode, Object object) {
        final AlertDialog.Builder alert = new AlertDialog.Builder(context);
        LayoutInflater factory = LayoutInflater.from(context);
        final View popupCustomView = factory.inflate(R.layout.exit_popup, null);
        alert.setView(popupCustomView);
        AlertDialog alertDialog = alert.create();
        final TextView label = (TextView) popupCustomView.findViewById(R.id.newPdfMenuLabel);
        // Unknown codes fall back to the general message, which DELETE_DOCUMENT also uses.
        switch (requestCode) {
            case Costants.DELETE_DM_POPUP:
                label.setText(context.getString(R.string.journal_dm_delete_task));
                break;
            case Costants.DELETE_DM_OBS_POPUP:
                label.setText(context.getString(R.string.journal_dm_delete_obs));
                break;
            case Costants.DELETE_SIGN:
                label.setText(context.getString(R.string.journal_dm_delete_sign));
                break;
            case Costants.DELETE_DOCUMENT:
                label.setText(context.getString(R.string.journal_dm_delete_general));
                break;
            case Costants.DELETE_DM_POPUP_ATTACH:
                label.setText(context.getString(R.string.journal_dm_delete_attachment));
                break;
            default:
                label.setText(context.getString(R.string.journal_dm_delete_general));
                break;
        }

        TextView cancel = (TextView) popupCustomView.findViewById(R.id.exit_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        TextView delete = (TextView) popupCustomView.findViewById(R.id.exit_close);
        // The exit layout's close button is relabeled as the delete action.
        delete.setText(context.getString(R.string.checklist_delete_button));
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The handler is called while the dialog is still showing, and the dialog is
                // dismissed right after it returns.
                handler.onDeleteClicked(alertDialog, requestCode, object);
                alertDialog.dismiss();
            }
        });
        if (alertDialog != null) {
            alertDialog.show();
            // Applied after show. Outside taps cannot cancel, but the back key can, and then the
            // handler is never called.
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    /**
     * Opens a text editor prefilled with oldValue. On save it hands the text back to handlerPopup
     * with requestCode.
     */
    public static void showEditTextPopup(JournalDMFormView formView, String oldValue, OnDMDialogModifyHandler handlerPopup, int requestCode){
        final androidx.appcompat.app.AlertDialog.Builder alert = new androidx.appcompat.app.AlertDialog.Builder(formView.getActivity());
        LayoutInflater factory = formView.getActivity().getLayoutInflater();
        final View rowPopup = factory.inflate(R.layout.checklist_note_popup, null);
        alert.setView(rowPopup);
        androidx.appcompat.app.AlertDialog alertDialog = alert.create();
        // Assigned before the dialog shows, replacing any field left by an earlier edit popup.
        editTextModifyJournal = (EditText) rowPopup.findViewById(R.id.noteEditText);
        editTextModifyJournal.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Util.keyboardManager receives every focus change, so the keyboard follows the
                // field's focus.
                Util.keyboardManager(editTextModifyJournal, hasFocus, formView.getActivity());
            }
        });

        editTextModifyJournal.requestFocus();

        // Null or empty leaves the field blank. Otherwise the cursor goes to the end, so "abc"
        // puts it at index 3.
        if (oldValue != null && !oldValue.equalsIgnoreCase("")){
            editTextModifyJournal.setText(oldValue);
            editTextModifyJournal.setSelection(oldValue.length());
        }

        TextView save = (TextView) rowPopup.findViewById(R.id.feedback_save);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty text is passed to the handler as it is, so deciding what an empty value
                // means is left to the handler.
                String newValue = editTextModifyJournal.getText().toString();
                handlerPopup.onEditTextSaved(alertDialog,newValue,requestCode);
                alertDialog.dismiss();
            }
        });

        TextView cancel = (TextView) rowPopup.findViewById(R.id.feedback_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        RelativeLayout relativeLayout = (RelativeLayout) rowPopup.findViewById(R.id.microphone_relative);
        relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                    intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                            RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                    intent.putExtra(RecognizerIntent.EXTRA_PROMPT, formView.getResources().getString(R.string.voice_recognition_text));
                    // The result goes to formView under VOICE_RECOGNITON_MODIFY_JOURNAL. The form
                    // then writes the words into editTextModifyJournal while this popup is open.
                    formView.startActivityForResult(intent, Costants.VOICE_RECOGNITON_MODIFY_JOURNAL);
                } catch (ActivityNotFoundException a) {
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://market.android.com/details?id=com.google.android.tts"));
                    formView.startActivity(intent);
                }
            }
        });
        // Captures this popup's field so the dismiss listener can tell it apart from a newer
        // popup's field.
        final EditText editText = editTextModifyJournal;
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // If a second popup has since replaced the static field, dismissing the first one
                // must not null the newer popup's field.
                if (editTextModifyJournal == editText) {
                    editTextModifyJournal = null;
                }
            }
        });
        alertDialog.show();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    /**
     * Shows a document's PDF in a dialog built from the caller's builder and inflater. It offers
     * no delete, only a close button.
     */
    public static void pdfAttachedPopUp(Activity activity, androidx.appcompat.app.AlertDialog.Builder builder, LayoutInflater layoutInflater, Document document) {
        final androidx.appcompat.app.AlertDialog.Builder alert = builder;
        final View pdfView = layoutInflater.inflate(R.layout.pdf_attached_popup, null);
        alert.setView(pdfView);
        androidx.appcompat.app.AlertDialog alertDialog = alert.create();
        TextView title = (TextView) pdfView.findViewById(R.id.modMenuLabel);
        title.setText(document.getName());
        PDFView pdf = (PDFView) pdfView.findViewById(R.id.pdfView);
        ProgressBar progress = (ProgressBar) pdfView.findViewById(R.id.progressBar);
        // The progress bar stays visible from the start until the PDF finishes loading.
        progress.setVisibility(View.VISIBLE);
        progress.setProgress(0);
        PdfViewerUtil pdfViewerUtil = new PdfViewerUtil();
        // The file arrives through a listener, so the dialog is shown below before the PDF is
        // ready.
        pdfViewerUtil.getPdfFile(activity, document, new OnPdfDownloadedListener() {
            @Override
            public void onPdfDownloaded(File file) {
                Uri uri = Uri.fromFile(file);
                // Loads from the local file URI with vertical swiping, width fitting and
                // double-tap zoom. loadComplete hides the progress bar once the pages are ready.
                pdf.fromUri(uri)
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
        TextView delete = (TextView) pdfView.findViewById(R.id.modMenuDelete);
        // Hidden so the viewer is read-only here.
        delete.setVisibility(View.GONE);
        TextView cancel = (TextView) pdfView.findViewById(R.id.modMenuCancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}

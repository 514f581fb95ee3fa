/*
 * Binds one attached-PDF row: it shows the file name and formatted size, and wires buttons to pick
 * more PDFs, to delete this one after confirmation, or to open a preview popup. The constructor
 * resolves the views once, and setRow attaches listeners for a specific Document. The adapter is
 * its own dialog handler, so confirmations come back to onDeleteClicked with the document as the
 * item.
 */
package obronix.me.beta.reports.journal_dm.adapters;

import obronix.me.beta.R;
import obronix.me.beta.documents.showDocuments.model.Document;
import obronix.me.beta.reports.journal_dm.form.JournalDMFormContract;
import obronix.me.beta.reports.journal_dm.form.JournalDMFormView;
import obronix.me.beta.reports.journal_dm.interfaces.OnDMDialogDeleteHandler;
import obronix.me.beta.reports.journal_dm.interfaces.OnDMDialogModifyHandler;
import obronix.me.beta.reports.journal_dm.popups.JournalDMDialog;
import obronix.me.beta.utils.Costants;
import obronix.me.beta.utils.Util;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

public class PdfAttachedAdapter implements
        OnDMDialogDeleteHandler,
        OnDMDialogModifyHandler {

    private View convertView;
    private RelativeLayout card;
    private TextView note;
    private TextView size;

    private RelativeLayout addNewItem;
    private RelativeLayout relativeTakePicture;

    private RelativeLayout relativeDelete;
    private RelativeLayout relativeModifyName;
    private JournalDMFormView formView;

    private JournalDMFormContract.Presenter presenter;

    private OnDMDialogDeleteHandler handler;

    /**
     * Only looks up views and stores collaborators; taps do nothing until setRow attaches
     * listeners.
     */
    public PdfAttachedAdapter(JournalDMFormView formView, View view, JournalDMFormContract.Presenter presenter){
        this.formView = formView;
        this.convertView = view;
        this.presenter = presenter;

        handler = this;
        card = view.findViewById(R.id.feedback_card);
        note = view.findViewById(R.id.pdfName);
        size = view.findViewById(R.id.pdfSize);

        addNewItem = convertView.findViewById(R.id.relative_add_new_item);
        relativeTakePicture = convertView.findViewById(R.id.relative_take_picture);
        relativeDelete = convertView.findViewById(R.id.relativeDelete);
        relativeModifyName = convertView.findViewById(R.id.relativeAddNote);
    }

    public void setRow(final Context context, final Document file) {

        note.setText(file.getName());
        // The size arrives as text; Long.parseLong throws NumberFormatException if it is null or
        // not a plain decimal integer.
        size.setText(Util.humanReadableByteCount(Long.parseLong(file.getSizeByte()), true));

        addNewItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // update scroll position
                presenter.setJournalDMScrollPosition(5);
                // Opens the system document picker limited to PDFs with multiple selection
                // allowed; the chosen files return to the form view's onActivityResult under
                // PDF_ATTACHED_MULTIPLE_SELECTION.
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                intent.setType("application/pdf");
                formView.startActivityForResult(intent, Costants.PDF_ATTACHED_MULTIPLE_SELECTION);
            }
        });

        relativeDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Document itself travels as the dialog item, so onDeleteClicked can pass
                // exactly this file to presenter.deleteObject.
                JournalDMDialog.showDeleteItemPopup(handler, formView.getContext(), Costants.DELETE_DOCUMENT, file);
            }
        });

        card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the card opens a preview popup for this file, built with a fresh dialog
                // builder and the form's inflater.
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(formView.getContext());
                LayoutInflater inflater = formView.getLayoutInflater();
                JournalDMDialog.pdfAttachedPopUp(formView.getActivity(), alertDialogBuilder, inflater, file);
            }
        });

    }

    /**
     * GONE removes the add button from layout entirely.
     */
    public void setAddButtonVisible(boolean value){
        if(value){
            addNewItem.setVisibility(View.VISIBLE);
        } else {
            addNewItem.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDeleteClicked(android.app.AlertDialog alertDialog, int requestCode, Object item) {
        alertDialog.dismiss();
        presenter.deleteObject(item);
    }

    @Override
    public void onEditTextSaved(androidx.appcompat.app.AlertDialog alertDialog, String value, int requestCode) {
        alertDialog.dismiss();
        presenter.modifySign(value);
    }
}

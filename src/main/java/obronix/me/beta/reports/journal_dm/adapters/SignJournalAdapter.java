/*
 * Binds one sign row of the journal form: it shows the sign's image and description and wires the
 * row's add, re-sign, delete and rename buttons. The adapter is its own delete and edit-text
 * dialog handler, so each dialog it opens calls back into it, and it hands the result to the
 * presenter. Before a dialog or the sign screen opens, the row's sign is stored as the presenter's
 * selected sign, and modifySign and later results act on that selection.
 */
package obronix.me.beta.reports.journal_dm.adapters;

import obronix.me.beta.R;
import obronix.me.beta.gallery.adapter.sign.SignActivity;
import obronix.me.beta.reports.journal_dm.form.JournalDMFormContract;
import obronix.me.beta.reports.journal_dm.form.JournalDMFormView;
import obronix.me.beta.reports.journal_dm.interfaces.OnDMDialogDeleteHandler;
import obronix.me.beta.reports.journal_dm.interfaces.OnDMDialogModifyHandler;
import obronix.me.beta.reports.journal_dm.models.JournalSign;
import obronix.me.beta.reports.journal_dm.popups.JournalAddSignPopup;
import obronix.me.beta.reports.journal_dm.popups.JournalDMDialog;
import obronix.me.beta.utils.Costants;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

public class SignJournalAdapter implements OnDMDialogDeleteHandler, OnDMDialogModifyHandler {

    private JournalDMFormView formView;

    private View convertView;

    private JournalDMFormContract.Presenter presenter;

    private RelativeLayout addNewItem;

    private TextView note;

    private ImageView image;

    private RelativeLayout relativeTakePicture;

    private RelativeLayout relativeDelete;

    private RelativeLayout relativeModifyName;

    private OnDMDialogDeleteHandler handlerDelete;

    private OnDMDialogModifyHandler handlerModify;

    public SignJournalAdapter(JournalDMFormView journalDMFormView, View convertView, JournalDMFormContract.Presenter presenter) {
        this.formView = journalDMFormView;
        this.convertView = convertView;
        this.presenter = presenter;
        // Both handlers point at this instance, so the dialogs opened in setRow report back to
        // onDeleteClicked and onEditTextSaved here.
        this.handlerDelete = this;
        this.handlerModify = this;

        // Views are looked up once from the row view. The layout must contain every one of these
        // ids, or the listener and text calls in setRow fail on a null view.
        note = convertView.findViewById(R.id.feedbackNote);
        image = convertView.findViewById(R.id.feedbackImage);
        addNewItem = convertView.findViewById(R.id.relative_add_new_item);
        relativeTakePicture = convertView.findViewById(R.id.relative_take_picture);
        relativeDelete = convertView.findViewById(R.id.relativeDelete);
        relativeModifyName = convertView.findViewById(R.id.relativeAddNote);
    }

    public void setRow(Context context, JournalSign sign) {

        // Only a non-null, non-empty URL is loaded. Otherwise the image view is hidden with GONE,
        // so it takes no room in the row.
        if (sign.getCloudUrl() != null && !sign.getCloudUrl().equalsIgnoreCase("")) {
            Glide.with(context)
                    .load(sign.getCloudUrl())
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            return false;
                        }

                        // Both callbacks return false, so Glide still puts the loaded image, or
                        // handles the failure, in the view. The ready callback only adds a switch
                        // of the ImageView scale type to CENTER once the image arrives.
                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            SignJournalAdapter.this.image.setScaleType(ImageView.ScaleType.CENTER);
                            return false;
                        }
                    })
                    .centerCrop()
                    .placeholder(R.drawable.new_placeholder)
                    .into(image);
        } else
            image.setVisibility(View.GONE);

        // A null or empty description leaves the note text as it already is, rather than clearing
        // it.
        if (sign.getDescription() != null && !sign.getDescription().equalsIgnoreCase("")) {
            note.setText(sign.getDescription());
        }

        addNewItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The new popup gets null instead of a sign and is handed to the form view, which
                // keeps it.
                JournalAddSignPopup popup = new JournalAddSignPopup(formView, null, presenter);
                formView.setPopupSign(popup);
            }
        });

        relativeTakePicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Storing the sign first lets the result of the sign screen be applied to this
                // sign. That result returns to the form view under Costants.SIGN_MODIFY.
                presenter.setSlectedSign(sign);
                Intent intent = new Intent(formView.getContext(), SignActivity.class);
                formView.startActivityForResult(intent, Costants.SIGN_MODIFY);
            }
        });

        relativeDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sign is stored as selected and is also passed to the dialog. The dialog
                // hands it back as the object given to onDeleteClicked.
                presenter.setSlectedSign(sign);
                JournalDMDialog.showDeleteItemPopup(handlerDelete, formView.getContext(), Costants.DELETE_SIGN, sign);
            }
        });

        relativeModifyName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The rename dialog starts with the current description. The saved text reaches
                // onEditTextSaved without any sign argument, so it relies on the selection made
                // here.
                presenter.setSlectedSign(sign);
                JournalDMDialog.showEditTextPopup(formView, sign.getDescription(), handlerModify, Costants.MODIFY_SIGN);
            }
        });
    }

    /**
     * Uses GONE rather than INVISIBLE, so a hidden add button frees its space in the row.
     */
    public void setAddButtonVisible(boolean visible){
        if (visible)
            addNewItem.setVisibility(View.VISIBLE);
        else
            addNewItem.setVisibility(View.GONE);
    }

    @Override
    public void onDeleteClicked(AlertDialog dialog, int actionCode, Object object) {
        // The dialog is dismissed before the presenter deletes the object it carried, which here
        // is the row's sign.
        dialog.dismiss();
        presenter.deleteObject(object);
    }

    @Override
    public void onEditTextSaved(androidx.appcompat.app.AlertDialog dialog, String text, int requestCode) {
        dialog.dismiss();
        presenter.modifySign(text);
    }
}

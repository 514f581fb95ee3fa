/*
 * Shows a dialog where the current user adds a sign to the journal: a typed note, a picture drawn
 * in SignActivity, or both. The constructor builds and shows the dialog right away. The picture
 * path arrives later through updatePicture, which stores it in pathImage. The save button packs
 * the note, the path and the user's identity into a JournalSign for the presenter. Saving leaves
 * the dialog open; close dismisses it.
 */
package obronix.me.beta.reports.journal_dm.popups;

import obronix.me.beta.R;
import obronix.me.beta.gallery.adapter.sign.SignActivity;
import obronix.me.beta.reports.journal_dm.form.JournalDMFormContract;
import obronix.me.beta.reports.journal_dm.models.JournalSign;
import obronix.me.beta.utils.Costants;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;

public class JournalAddSignPopup {
    private EditText noteEdit;
    private AlertDialog alertDialog;
    private TextView save;
    private RelativeLayout relativeAdd;
    private ImageView image;
    private TextView cancel;
    private TextView addText;
    /**
     * Null or empty until updatePicture runs. Once set, it lets a sign be saved without a note and
     * stops the add area from launching SignActivity again.
     */
    private String pathImage;
    private Fragment fragment;
    private JournalSign journalSign;
    private JournalDMFormContract.Presenter mPresenter;

    public JournalAddSignPopup(Fragment fragment, JournalSign journalSign, JournalDMFormContract.Presenter presenter) {
        this.fragment = fragment;
        this.journalSign = journalSign;
        mPresenter = presenter;
        AlertDialog.Builder alert = new AlertDialog.Builder(fragment.getActivity());
        LayoutInflater factory = fragment.getActivity().getLayoutInflater();
        final View view = factory.inflate(R.layout.journal_dm_sign_popup, null);
        alert.setView(view);
        alertDialog = alert.create();
        image = (ImageView) view.findViewById(R.id.photo_view);
        noteEdit = (EditText) view.findViewById(R.id.feedbackNoteEditText);
        relativeAdd = (RelativeLayout) view.findViewById(R.id.relative_add);
        relativeAdd.setVisibility(View.VISIBLE);
        save = (TextView) view.findViewById(R.id.feedback_save);
        addText = (TextView) view.findViewById(R.id.add_text);
        cancel = (TextView) view.findViewById(R.id.feedback_cancel);
        relativeAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // After a picture is set, taps on the add area do nothing, so one popup holds at
                // most one picture.
                if (pathImage == null || pathImage.equalsIgnoreCase("")){
                    Intent intent = new Intent(fragment.getContext(), SignActivity.class);
                    // Started through the fragment, so the result goes to the fragment's
                    // onActivityResult rather than to this class.
                    fragment.startActivityForResult(intent, Costants.SIGN_ACTIVITY);
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Either part is enough. With note "" and path null, nothing happens; with note ""
                // and a path, or any typed note, a sign is built.
                if ((noteEdit.getText() != null && !noteEdit.getText().toString().equalsIgnoreCase("")) ||
                        (pathImage != null && !pathImage.equalsIgnoreCase(""))) {
                    // The creator name is the first name, a space, then the surname. The two null
                    // arguments are passed as they stand.
                    JournalSign tempSign = new JournalSign(noteEdit.getText().toString(), null, null, pathImage,
                            mPresenter.getCurrentUser().getId(), mPresenter.getCurrentUser().getName() + " " + mPresenter.getCurrentUser().getSurname());
                    mPresenter.saveJournalSign(tempSign, pathImage);
                }
            }
        });
        InputMethodManager manager = (InputMethodManager)fragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        noteEdit.requestFocus();
        // Focus and the implicit keyboard request come before show. The STATE_VISIBLE soft-input
        // mode set after show keeps the keyboard up once the window appears.
        manager.showSoftInput(noteEdit, InputMethodManager.SHOW_IMPLICIT);
        alertDialog.show();
        // Outside taps no longer cancel the dialog, though the back key still can. The transparent
        // window background lets the inflated layout's own shape show.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void updatePicture(String pathImage) {
        this.pathImage = pathImage;
        image.setBackgroundResource(android.R.color.transparent);
        addText.setVisibility(View.GONE);
        Glide.with(fragment.getContext()).load(pathImage).into(image);
        // Sets full width and a height of 250 raw pixels, not dp, replacing the view's previous
        // layout params.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.MATCH_PARENT, 250 );
        image.setLayoutParams(params);
    }

    public void close() {
        alertDialog.dismiss();
    }
}

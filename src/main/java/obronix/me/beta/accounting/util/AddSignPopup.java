/*
 * Shows a dialog for creating or editing a Sign, with a name, a role and an image. Tapping the
 * image starts SignActivity for a result through accountingView, and the microphone icons start
 * speech recognition the same way, so the host must pass results back through updateImage and
 * setVoiceRecognitionText. The pathImage field holds a newly picked local image until Save or
 * Cancel clears it. Save builds a fresh Sign from the fields, keeps the original id when editing,
 * and hands it to the presenter's saveSign.
 */
package obronix.me.beta.accounting.util;

import obronix.me.beta.R;
import obronix.me.beta.accounting.AccountingContract;
import obronix.me.beta.accounting.AccountingView;
import obronix.me.beta.accounting.model.Sign;
import obronix.me.beta.gallery.adapter.sign.SignActivity;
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

import com.bumptech.glide.Glide;

public class AddSignPopup {
    public static final int PICK_IMAGE = 1;
    private AccountingContract.Presenter mPresenter;

    private ImageView image;
    private EditText nameEdit, roleEdit;
    private TextView addText;
    /**
     * Local path of an image picked while this popup is open; null means no new image, so Save
     * keeps whatever cloud URL the sign already had.
     */
    private String pathImage = null;
    /**
     * Starts as the sign being edited, or null for a new one; Save replaces it with a newly built
     * Sign rather than changing the old object.
     */
    private Sign sign;
    private AccountingView accountingView;

    public AddSignPopup(AccountingView accountingView, final Sign signParam,
                        AccountingContract.Presenter mPresenter) {

        this.accountingView = accountingView;
        this.sign = signParam;
        this.mPresenter = mPresenter;

        final AlertDialog.Builder builder = new AlertDialog.Builder(accountingView.getActivity());
        View view = accountingView.getActivity().getLayoutInflater().inflate(R.layout.accounting_sign_popup, null);
        builder.setView(view);
        final AlertDialog alertDialog = builder.create();
        image = view.findViewById(R.id.photo_view);
        roleEdit = view.findViewById(R.id.roleEditText);
        nameEdit = view.findViewById(R.id.nameEditText);
        addText = view.findViewById(R.id.add_text);

        // Edit mode: the text fields are prefilled, and the "add" hint is hidden and the cloud
        // image loaded only when the cloud URL is non-empty.
        if(sign != null) {
            roleEdit.setText(sign.getRole());
            nameEdit.setText(sign.getName());
            image.setImageResource(android.R.color.transparent);
            if(sign.getCloudUrl() != null && !sign.getCloudUrl().equalsIgnoreCase("")) {
                addText.setVisibility(View.GONE);
                Glide.with(accountingView.getActivity())
                        .load(sign.getCloudUrl())
                        .placeholder(R.drawable.ph_image)
                        .centerCrop()
                        .into(image);
            }
        }

        InputMethodManager inputMethodManager = (InputMethodManager)
                accountingView.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Focus and the keyboard go to the name field first; the window's soft-input mode, set
        // after show, keeps the keyboard visible.
        nameEdit.requestFocus();
        inputMethodManager.showSoftInput(nameEdit, InputMethodManager.SHOW_IMPLICIT);
        ImageView microphoneName = view.findViewById(R.id.microphone_name);
        ImageView microphoneRole = view.findViewById(R.id.microphone_role);
        // Each microphone sends its own request code, which setVoiceRecognitionText later uses to
        // pick the field that receives the spoken text.
        microphoneName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                voiceRecognition(Costants.VOICE_RECOGNITON_ACCOUNTING_SIGN_NAME);
            }
        });
        microphoneRole.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                voiceRecognition(Costants.VOICE_RECOGNITON_ACCOUNTING_SIGN_ROLE);
            }
        });

        TextView cancel = view.findViewById(R.id.feedback_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                pathImage = null;
            }
        });

        TextView save = view.findViewById(R.id.feedback_save);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves when the name or the role is non-empty or an image was picked; otherwise
                // the dialog just closes.
                if(!nameEdit.getText().toString().equalsIgnoreCase("") || pathImage != null ||
                        !roleEdit.getText().toString().equalsIgnoreCase("")) {

                    /// SendinBlue - send tag
                    SendinBlueUtils.writeTagToSB("jourSaveSign");

                    String userId = mPresenter.getCurrentUser().getId();
                    // Editing: a new picked image gives a Sign with the new local path and the old
                    // cloud URL, and no new image gives an empty local path and the existing cloud
                    // URL; either way the original id is copied over so the presenter can match
                    // the record.
                    if(signParam != null) {
                        String signatureId = signParam.getId();
                        if(pathImage != null) {
                            sign = new Sign(userId, nameEdit.getText().toString(),
                                    roleEdit.getText().toString(), pathImage, sign.getCloudUrl());
                        } else {
                            sign = new Sign(userId, nameEdit.getText().toString(),
                                    roleEdit.getText().toString(), "", signParam.getCloudUrl());
                        }
                        sign.setId(signatureId);

                    } else {
                        // New sign: the cloud URL is empty, and the local path is null unless an
                        // image was picked.
                        if(pathImage != null) {
                            sign = new Sign(userId, nameEdit.getText().toString(),
                                    roleEdit.getText().toString(), pathImage, "");
                        } else {
                            sign = new Sign(userId, nameEdit.getText().toString(),
                                    roleEdit.getText().toString(), null, "");
                        }
                    }
                    // Cleared before saving so the path cannot be reused by a later Save on this
                    // instance.
                    pathImage = null;
                    mPresenter.saveSign(sign);
                    alertDialog.dismiss();
                } else {
                    alertDialog.dismiss();
                }
            }
        });

        // Tapping the image opens SignActivity; its result arrives at accountingView under
        // SIGN_ACTIVITY, not here, so the host must call updateImage.
        image = view.findViewById(R.id.photo_view);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent signIntent = new Intent(accountingView.getActivity(), SignActivity.class);
                accountingView.startActivityForResult(signIntent, Costants.SIGN_ACTIVITY);
            }
        });

        alertDialog.show();
        // Outside touches are ignored so typed text is not lost, and the transparent window
        // background lets the layout draw its own shape.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    // Starts speech recognition, or opens the store page of the speech service when it is missing
    private void voiceRecognition(int typeIntent) {
        try {
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                    RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);

            intent.putExtra(RecognizerIntent.EXTRA_PROMPT,
                    accountingView.getActivity().getResources().getString(R.string.voice_recognition_text));

            // The recognized text comes back to accountingView's activity result with typeIntent
            // as the request code.
            accountingView.startActivityForResult(intent, typeIntent);
        } catch (ActivityNotFoundException a) {
            Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://market.android.com/details?id=com.google.android.tts"));
            accountingView.startActivity(myIntent);
        }
    }

    /**
     * Shows the image from the given Uri and records path for the next Save; unlike the
     * one-argument overload it does not tell the presenter and has no null checks.
     */
    public void updateImage(final String path, Uri data) {
        image.setBackgroundResource(android.R.color.transparent);
        addText.setVisibility(View.GONE);
        pathImage = path;
        Glide.with(accountingView.getActivity())
                .load(data)
                .centerCrop()
                .into(image);
    }

    /**
     * Does nothing when the view or the path is null; otherwise it records the path here and in
     * the presenter, hides the hint and loads the image from the path.
     */
    public void updateImage(String pathParam) {
        if(image != null && pathParam != null) {
            this.pathImage = pathParam;
            mPresenter.setSignPath(pathParam);
            addText.setVisibility(View.GONE);
            image.setBackgroundResource(android.R.color.transparent);
            Glide.with(accountingView.getActivity())
                    .load(pathParam)
                    .centerCrop()
                    .into(image);
        }
    }

    /**
     * Request codes other than the two microphone codes are ignored.
     */
    public void setVoiceRecognitionText(int requestCode, Intent data) {
        if(requestCode == Costants.VOICE_RECOGNITON_ACCOUNTING_SIGN_NAME) {
            Util.firstUpperLetter(nameEdit, data);

        } else if (requestCode == Costants.VOICE_RECOGNITON_ACCOUNTING_SIGN_ROLE) {
            Util.firstUpperLetter(roleEdit, data);
        }
    }
}

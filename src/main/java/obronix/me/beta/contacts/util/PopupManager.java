/*
 * Builds the two dialogs for one contact: an add/edit form and a delete confirmation. The add/edit
 * form needs a name and a valid email before it hands a new Contact to the presenter, copying the
 * existing id when it edits. Its microphone buttons start speech recognition through the
 * ContactView fragment, each with its own request code. The recognition result comes back through
 * the public setters, which write into the form's EditText fields. Those fields are assigned only
 * inside addContact, so the setters work only after addContact has built the form.
 */
package obronix.me.beta.contacts.util;

import obronix.me.beta.R;
import obronix.me.beta.contacts.ContactContract;
import obronix.me.beta.contacts.ContactView;
import obronix.me.beta.contacts.model.Contact;
import obronix.me.beta.utils.Costants;
import obronix.me.beta.utils.Util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.speech.RecognizerIntent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

/**
 * One instance serves one contact; a null contact makes addContact a blank form for a new entry.
 */
public class PopupManager {
    private Context context;
    /**
     * Form fields, null until addContact inflates the dialog and looks them up.
     */
    private EditText name;
    private EditText email;
    private EditText phone;
    private EditText company;
    private EditText role;
    private Contact contact;

    private ContactView contactView;
    private ContactContract.Presenter presenter;

    /**
     * The Context for every dialog and string lookup comes from the ContactView at construction
     * time.
     */
    public PopupManager(ContactView contactView, ContactContract.Presenter presenter, Contact contact) {
        this.contactView = contactView;
        this.context = contactView.getContext();
        this.presenter = presenter;
        this.contact = contact;
    }

    /**
     * Inflates the form, prefills it, wires the buttons and shows it; the dialog closes only on
     * cancel or after a valid save.
     */
    public void addContact() {

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.contact_new_item_popup, null);
        dialogBuilder.setView(dialogView);
        final AlertDialog alertDialog = dialogBuilder.create();

        ImageView microphone_name = (ImageView) dialogView.findViewById(R.id.microphone_name);
        ImageView microphone_role = (ImageView) dialogView.findViewById(R.id.microphone_role);
        ImageView microphone_email = (ImageView) dialogView.findViewById(R.id.microphone_email);
        ImageView microphone_company = (ImageView) dialogView.findViewById(R.id.microphone_company);
        ImageView microphone_phone = (ImageView) dialogView.findViewById(R.id.microphone_phone);

        name = (EditText) dialogView.findViewById(R.id.inspectorNameEditText);
        role = (EditText) dialogView.findViewById(R.id.inspectorRoleEditText);
        email = (EditText) dialogView.findViewById(R.id.emailEditText);
        company = (EditText) dialogView.findViewById(R.id.companyEditText);
        phone = (EditText) dialogView.findViewById(R.id.phoneEditText);

        // Prefill runs only for an existing contact, and only fields Util.isStringNull reports as
        // not null are copied, so the rest keep the layout's defaults.
        if (contact != null) {
            if (!Util.isStringNull(contact.getFullName())) {
                name.setText(contact.getFullName());
            }

            if (!Util.isStringNull(contact.getRole())) {
                role.setText(contact.getRole());
            }

            if (!Util.isStringNull(contact.getEmail())) {
                email.setText(contact.getEmail());
            }

            if (!Util.isStringNull(contact.getCompany())) {
                company.setText(contact.getCompany());
            }

            if (!Util.isStringNull(contact.getPhone())) {
                phone.setText(contact.getPhone());
            }
        }

        // Each microphone starts recognition with a different request code, so the returned result
        // can be matched to the field it belongs to.
        microphone_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                voiceRecognition(contactView, 872);
            }
        });

        microphone_role.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                voiceRecognition(contactView, Costants.VOICE_RECOGNITON_CCONTACT_ROLE);
            }
        });

        microphone_email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                voiceRecognition(contactView, Costants.VOICE_RECOGNITON_CCONTACT_EMAIL);
            }
        });

        microphone_company.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                voiceRecognition(contactView, Costants.VOICE_RECOGNITON_CCONTACT_COMPANY);
            }
        });

        microphone_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                voiceRecognition(contactView, Costants.VOICE_RECOGNITON_CCONTACT_PHONE);
            }
        });

        // Cancel closes the form without calling the presenter.
        TextView cancelBtn = (TextView) dialogView.findViewById(R.id.new_inspector_cancel);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        TextView acceptBtn = (TextView) dialogView.findViewById(R.id.new_inspector_next);
        acceptBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Name and email are both required; only when both are present is the email format
                // checked.
                if (!Util.isStringNull(name.getText().toString()) && !Util.isStringNull(email.getText().toString())) {
                    // A badly formed email shows an error on that field and keeps the dialog open.
                    if (!Util.isValidEmail(email.getText().toString())) {
                        email.setError(context.getString(R.string.login_alert_error_email));
                    } else {
                        // Only the email is lowercased, e.g. "AB" is stored as "ab"; the other
                        // fields are saved exactly as typed, empty ones included.
                        Contact contactChange = new Contact(name.getText().toString(),
                                email.getText().toString().toLowerCase(),
                                phone.getText().toString(),
                                company.getText().toString(),
                                role.getText().toString());
                        // Copying the id ties the saved Contact to the one being edited; a new
                        // contact keeps whatever id its constructor gives it.
                        if (contact != null) {
                            contactChange.setId(contact.getId());
                        }
                        presenter.createContact(contactChange);
                        // Dismissed only after a successful hand-off to the presenter.
                        alertDialog.dismiss();
                    }
                } else {
                    // Each required field that is empty gets its own error, so both are flagged
                    // when both are missing.
                    if (Util.isStringNull(name.getText().toString())) {
                        name.setError(context.getString(R.string.custom_object_sign_name));
                    }
                    if (Util.isStringNull(email.getText().toString())) {
                        email.setError(context.getString(R.string.forgot_password_email_error));
                    }
                }
            }
        });

        // The window background is made transparent after show(), so the inflated layout supplies
        // the visible background.
        alertDialog.show();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Reuses the exit_popup layout with a delete title and a delete label on the confirm button;
     * it uses the platform AlertDialog, not the appcompat one used by addContact.
     */
    public void showDeleteContactPopup() {
        android.app.AlertDialog.Builder dialogBuilder = new android.app.AlertDialog.Builder(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View dialogView = inflater.inflate(R.layout.exit_popup, null);
        dialogBuilder.setView(dialogView);

        final android.app.AlertDialog alertDialog = dialogBuilder.create();

        TextView title = (TextView) dialogView.findViewById(R.id.newPdfMenuLabel);
        title.setText(context.getString(R.string.journal_dm_delete_general));

        TextView cancelBtn = (TextView) dialogView.findViewById(R.id.exit_cancel);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        TextView exitBtn = (TextView) dialogView.findViewById(R.id.exit_close);
        exitBtn.setText(context.getString(R.string.checklist_delete_button));
        exitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletion is passed to the presenter for the contact given at construction, then
                // the dialog closes.
                presenter.deleteContact(contact);
                alertDialog.dismiss();
            }
        });
        if (alertDialog != null) {
            alertDialog.show();
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    /**
     * Starts free-form speech recognition with a prompt from resources; it runs through the
     * fragment's startActivityForResult, so the result returns to that fragment with the same
     * request code.
     */
    private static void voiceRecognition(Fragment context, int requestCode) {
        try {
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                    RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            intent.putExtra(RecognizerIntent.EXTRA_PROMPT, context.getActivity().getResources().getString(R.string.voice_recognition_text));
            context.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException a) {
            // With no activity able to handle recognition, ActivityNotFoundException is caught and
            // a view intent opens a store page instead.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://market.android.com/details?id=com.google.android.tts")));
        }
    }

    /**
     * Each setter passes the recognition result and its matching form field to
     * Util.firstUpperLetter; the field is null unless addContact has run first.
     */
    public void setContanctEmailLabel(Intent result) {
        Util.firstUpperLetter(email, result);
    }

    public void setContanctPhoneLabel(Intent result) {
        Util.firstUpperLetter(phone, result);
    }

    public void setContanctCompanyLabel(Intent result) {
        Util.firstUpperLetter(company, result);
    }

    /**
     * Despite its name, this setter fills the contact's name field.
     */
    public void setEditNameCategory(Intent result) {
        Util.firstUpperLetter(name, result);
    }

    public void setEditRole(Intent result) {
        Util.firstUpperLetter(role, result);
    }
}

/*
 * Builds and shows two input dialogs: one creates a category from a name and a color, the other
 * creates a contact from a name plus optional email, phone and company. Save passes the new object
 * to the presenter's addNewObject2Registry. Each microphone icon starts speech recognition through
 * the fragment, with a request code per field. The setContanct… methods and setEditNameCategory
 * write a returned Intent into the matching EditText field. Those fields are replaced each time a
 * dialog is built, so results go to the dialog opened last, and a setter called before its dialog
 * exists gets a null field.
 */
package obronix.me.beta.task.registry.util;

import obronix.me.beta.R;
import obronix.me.beta.task.model.Category;
import obronix.me.beta.task.model.Contact;
import obronix.me.beta.task.registry.CalendarRegistryDMContract;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputEditText;

import petrov.kristiyan.colorpicker.ColorPicker;

public class CalendarTaskPopupManager {

    private Fragment fragment;
    /**
     * The input fields are kept as instance state so speech results, which arrive later through
     * the fragment, can still reach the open dialog.
     */
    private EditText editNameContact;
    private EditText editEmail;
    private EditText editPhone;
    private EditText editCompany;
    private EditText editNameCategory;
    private CalendarRegistryDMContract.Presenter presenter;

    public CalendarTaskPopupManager(Fragment fragment, CalendarRegistryDMContract.Presenter presenter) {
        this.fragment = fragment;
        this.presenter = presenter;
    }

    /**
     * A fresh Category is created per dialog and captured by the listeners, so the picker and the
     * save button work on the same object.
     */
    public void addCategoryRegistry() {
        Category category = new Category();
        AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getContext());
        LayoutInflater inflater = (LayoutInflater) fragment.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated with a null root because the dialog gives the view its parent.
        final View dialogView = inflater.inflate(R.layout.calendar_new_category_popup, null);

        builder.setView(dialogView);
        final AlertDialog alertDialog = builder.create();

        ImageView microphone_name = dialogView.findViewById(R.id.microphone_name);
        microphone_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The request code tells the fragment's result handling which field the recognized
                // text belongs to.
                voiceRecognition(fragment, Costants.VOICE_RECOGNITON_CATEGORY_NAME);
            }
        });

        RelativeLayout relativeSelectColor = (RelativeLayout) dialogView.findViewById(R.id.relative_select_color);

        editNameCategory = (EditText) dialogView.findViewById(R.id.fullname);
        editNameCategory.requestFocusFromTouch();
        InputMethodManager manager = (InputMethodManager)
                fragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        // toggleSoftInput toggles the keyboard, so it opens it when hidden and would hide it if it
        // were already showing.
        manager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

        ImageView roundedColorPicker = (ImageView) dialogView.findViewById(R.id.roundedColorPicker);
        // The category gets the app's secondary color as a hex string before any listener runs, so
        // choosing a color is optional.
        category.setColor(Util.convertColorInt2Hex(ContextCompat.getColor(fragment.getContext(), R.color.myOBRONIX_secondary)));
        CardView colorCard = dialogView.findViewById(R.id.colorCard);


        relativeSelectColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final ColorPicker colorPicker = new ColorPicker(fragment.getActivity());
                colorPicker.setTitle(fragment.getActivity().getString(R.string.select_color));
                colorPicker.setColors(Util.getLetterHeadColor());
                // A tap in the color grid calls back at once. The preview swatch and the
                // category's hex color change together, and cancelling leaves the last color in
                // place.
                colorPicker.setOnFastChooseColorListener(new ColorPicker.OnFastChooseColorListener() {
                    @Override
                    public void setOnFastChooseColorListener(int position, int color) {

                        roundedColorPicker.setBackgroundColor(color);
                        String colorHex = Util.convertColorInt2Hex(color);
                        category.setColor(colorHex);


                    }

                    @Override
                    public void onCancel() {

                    }
                })
                        .setColumns(8)
                        .show();
            }
        });

        TextView cancelButton = (TextView) dialogView.findViewById(R.id.new_inspector_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });

        TextView sendButton = (TextView) dialogView.findViewById(R.id.new_inspector_next);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String name = editNameCategory.getText().toString();
                // The name is required. An empty name puts an error on the field and leaves the
                // dialog open. A null color shows a toast instead, and only a valid input saves
                // and dismisses.
                if (!name.isEmpty() && category.getColor() != null) {
                    category.setName(name);
                    presenter.addNewObject2Registry(category);
                    alertDialog.dismiss();
                } else if (name.isEmpty())
                    editNameCategory.setError(fragment.getActivity().getResources()
                            .getString(R.string.new_inspector_name_error));
                else if (category.getColor() == null)
                    Toast.makeText(fragment.getActivity(), fragment.getActivity().getString(R.string.calendar_create_new_category_color_errorr), Toast.LENGTH_LONG).show();
            }
        });

        // show comes first, then outside taps are disabled. The window background is made
        // transparent so only the inflated layout's own shape is visible.
        alertDialog.show();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * The presenter parameter shadows the field of the same name, so the save listener uses the
     * presenter passed in here. The dialog is built on the given context, while the keyboard
     * service comes from the fragment's activity.
     */
    public void addContactRegistry(Context context, CalendarRegistryDMContract.Presenter presenter) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final View dialogView = inflater.inflate(R.layout.calendar_new_contact_popup, null);

        builder.setView(dialogView);
        final AlertDialog alertDialog = builder.create();

        // The casts require these ids to be TextInputEditText widgets in the layout. Storing them
        // in fields lets the speech setters fill them later.
        editNameContact = (TextInputEditText) dialogView.findViewById(R.id.fullname);
        editEmail = (TextInputEditText) dialogView.findViewById(R.id.email);
        editPhone = (TextInputEditText) dialogView.findViewById(R.id.phone);
        editCompany = (TextInputEditText) dialogView.findViewById(R.id.company);

        editNameContact.requestFocusFromTouch();
        InputMethodManager manager = (InputMethodManager)
                fragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        manager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

        ImageView microphone_name = dialogView.findViewById(R.id.mic_name);
        ImageView microphone_email = dialogView.findViewById(R.id.mic_email);
        ImageView microphone_phone = dialogView.findViewById(R.id.mic_phone);
        ImageView microphone_company = dialogView.findViewById(R.id.mic_company);

        microphone_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                voiceRecognition(fragment, Costants.VOICE_RECOGNITON_CCONTACT_NAME);
            }
        });

        microphone_email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                voiceRecognition(fragment, Costants.VOICE_RECOGNITON_CCONTACT_EMAIL);
            }
        });

        microphone_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                voiceRecognition(fragment, Costants.VOICE_RECOGNITON_CCONTACT_PHONE);
            }
        });

        microphone_company.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                voiceRecognition(fragment, Costants.VOICE_RECOGNITON_CCONTACT_COMPANY);
            }
        });

        TextView cancelButton = (TextView) dialogView.findViewById(R.id.new_inspector_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });

        TextView sendButton = (TextView) dialogView.findViewById(R.id.new_inspector_next);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String name = editNameContact.getText().toString();
                String email = editEmail.getText().toString();
                String phone = editPhone.getText().toString();
                String company = editCompany.getText().toString();
                // Only the full name is required. Blank email, phone or company are left unset on
                // the Contact rather than stored as empty strings.
                if (!name.isEmpty()) {
                    Contact contact = new Contact();
                    contact.setFullName(name);
                    if(email!= null && !email.equalsIgnoreCase(""))
                        contact.setEmail(email);
                    if(phone!= null && !phone.equalsIgnoreCase(""))
                        contact.setPhone(phone);
                    if(company!= null && !company.equalsIgnoreCase(""))
                        contact.setCompany(company);
                    presenter.addNewObject2Registry(contact);
                    alertDialog.dismiss();
                } else if (name.isEmpty())
                    editNameContact.setError(context.getResources()
                            .getString(R.string.calendar_create_new_contact_error));
            }
        });

        alertDialog.show();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Starts a free-form speech recognition activity with a prompt, through the fragment, so the
     * result returns to that fragment with the same requestCode. If no activity handles the
     * intent, the ActivityNotFoundException is caught and a fixed web address is opened with
     * ACTION_VIEW.
     */
    private static void voiceRecognition(Fragment fragment, final int requestCode) {
        try {

            Intent recognizerIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            recognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            recognizerIntent.putExtra(RecognizerIntent.EXTRA_PROMPT, fragment.getActivity().getResources().getString(R.string.voice_recognition_text));
            fragment.startActivityForResult(recognizerIntent, requestCode);
        } catch (ActivityNotFoundException a) {
            fragment.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://market.android.com/details?id=com.google.android.tts")));
        }
    }

    /**
     * Passes the result Intent and the name field to Util.firstUpperLetter. It needs
     * addContactRegistry to have run first, or the field is null.
     */
    public void setContanctNameLabel(Intent data) {
        Util.firstUpperLetter(editNameContact, data);
    }

    public void setContanctEmailLabel(Intent data) {
        Util.firstUpperLetter(editEmail, data);
    }

    public void setContanctPhoneLabel(Intent data) {
        Util.firstUpperLetter(editPhone, data);
    }

    public void setContanctCompanyLabel(Intent data) {
        Util.firstUpperLetter(editCompany, data);
    }

    /**
     * Fills the category name field of the latest category dialog from the speech result Intent.
     */
    public void setEditNameCategory(Intent data) {
        Util.firstUpperLetter(editNameCategory, data);
    }
}

/*
 * Builds and shows the modal input dialogs of the journal registry screen, each one a single
 * static call that inflates a popup layout, wires it and displays it. In every dialog, focus
 * changes on the text field are passed to Util.keyboardManager, the cancel button dismisses, and
 * the next button checks for non-empty input before handing a model to the presenter. The registry
 * dialogs create a new presence, subcontractor or equipment model, pass it to
 * addNewObject2Registry and log an analytics event through writeJournalEvent. The two edit dialogs
 * write a typed number into an existing model, save it through the presenter and pop the fragment
 * back stack.
 */
package obronix.me.beta.reports.journal_dm.registry.util;

import obronix.me.beta.R;
import obronix.me.beta.reports.journal_dm.models.JournalEquipment;
import obronix.me.beta.reports.journal_dm.models.JournalPresence;
import obronix.me.beta.reports.journal_dm.models.JournalSubcontractor;
import obronix.me.beta.reports.journal_dm.registry.RegistryDMContract;
import obronix.me.beta.reports.journal_dm.registry.RegistyDMView;
import obronix.me.beta.utils.BigQueryManager;
import obronix.me.beta.utils.Util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

/**
 * Holds no fields, so each call builds a fresh, independent dialog whose only shared links are the
 * presenter and context passed in.
 */
public class PopupManager {

    /**
     * Asks for a person's name and role and adds a JournalPresence to the registry only when both
     * fields are filled.
     */
    public static void addPresenceRegistry(final Context context, final RegistryDMContract.Presenter presenter) {
        final AlertDialog.Builder dialogBuilder;
        final AlertDialog alertDialog;
        // initialization
        dialogBuilder = new AlertDialog.Builder(context);
        // The layout is inflated with a null parent, so the dialog view set just below becomes its
        // container.
        final LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        final View promptView = inflater.inflate(R.layout.journal_dm_new_presence_popup, null);
        dialogBuilder.setView(promptView);
        // The dialog is created before any listener is attached so the anonymous button handlers
        // can capture the final alertDialog and dismiss it.
        alertDialog = dialogBuilder.create();
        // textviews
        final EditText inspectorName = promptView.findViewById(R.id.inspectorNameEditText);
        // Each focus gain or loss is forwarded to Util.keyboardManager with the field and context,
        // which keeps keyboard handling in one place for every field in these dialogs.
        inspectorName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Util.keyboardManager(inspectorName, hasFocus, context);
            }
        });
        ImageView microphoneNameView = promptView.findViewById(R.id.microphone_name);
        ImageView microphoneRoleView = promptView.findViewById(R.id.microphone_role);
        // The microphone icons get listeners whose bodies do nothing, so a tap on them triggers no
        // input.
        microphoneNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // no action
            }
        });
        microphoneRoleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // no action
            }
        });

        final EditText inspectorRole = promptView.findViewById(R.id.inspectorRoleEditText);
        inspectorRole.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Util.keyboardManager(inspectorRole, hasFocus, context);
            }
        });
        // cancel button
        promptView.findViewById(R.id.new_inspector_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        // following button
        promptView.findViewById(R.id.new_inspector_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Text is read at click time, not on focus loss, so whatever is in the fields when
                // next is pressed is what gets validated.
                String fName = inspectorName.getText().toString();
                String fRole = inspectorRole.getText().toString();
                // A name or role of only spaces passes this check, because isEmpty tests length
                // alone.
                if (!fName.isEmpty() && !fRole.isEmpty()) {
                    JournalPresence journalPresence = new JournalPresence(fName, fRole);
                    presenter.addNewObject2Registry(journalPresence);
                    // The event is logged only after the presenter has accepted the new presence;
                    // the empty strings and null value fill the unused slots of the event call.
                    writeJournalEvent(context, BigQueryManager.Events.Journal.ADD_PRESENCE_REGISTRY, BigQueryManager.Events.Statuses.START, "","",null,"","");
                    alertDialog.dismiss();
                } else {
                    // Only the first missing field is flagged: with both empty, pressing next
                    // marks just the name; once the name is filled, the next press marks the role.
                    if (fName.isEmpty()) {
                        inspectorName.setError(context.getResources().getString(R.string.new_inspector_name_error));
                    } else if (fRole.isEmpty()) {
                        inspectorRole.setError(context.getResources().getString(R.string.new_inspector_role_error));
                    }
                }
            }
        });
        // The dialog stays open until a valid submit or cancel, since taps outside it are ignored.
        alertDialog.show();
        alertDialog.setCanceledOnTouchOutside(false);
        // A transparent window background leaves only the inflated layout's own background visible
        // instead of the default dialog frame.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Asks for a subcontractor name on the shared subcontractor popup, with its hint replaced, and
     * adds a new JournalSubcontractor to the registry.
     */
    public static void addSubcontractorRegistry(final Context context, final RegistryDMContract.Presenter presenter) {
        final AlertDialog.Builder dialogBuilder;
        final AlertDialog alertDialog;
        // initialization
        dialogBuilder = new AlertDialog.Builder(context);
        final LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        final View promptView = inflater.inflate(R.layout.journal_dm_new_subcontractor_popup, null);
        dialogBuilder.setView(promptView);
        alertDialog = dialogBuilder.create();
        // textviews
        TextInputLayout inspectorNameLayout = promptView.findViewById(R.id.inspectorNameEditTextLayout);
        // The hint is set in code because the same layout also serves the equipment and edit
        // dialogs, each of which sets its own text.
        inspectorNameLayout.setHint(context.getString(R.string.journal_dm_add_subcontractor_r));
        final TextInputEditText inspectorName = promptView.findViewById(R.id.inspectorNameEditText);
        inspectorName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Util.keyboardManager(inspectorName, hasFocus, context);
            }
        });
        // The role microphone is looked up here but given no listener; only the name icon gets the
        // no-op handler.
        ImageView microphoneNameView = promptView.findViewById(R.id.microphone_name);
        ImageView microphoneRoleView = promptView.findViewById(R.id.microphone_role);
        microphoneNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // no action
            }
        });
        // cancel button
        promptView.findViewById(R.id.new_inspector_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        // following button
        promptView.findViewById(R.id.new_inspector_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String fName = inspectorName.getText().toString();
                // On empty input the dialog stays open and the field shows an error; the outer
                // check already guarantees the inner one is true.
                if (!fName.isEmpty()) {
                    JournalSubcontractor journalSubcontractor = new JournalSubcontractor(fName);
                    presenter.addNewObject2Registry(journalSubcontractor);
                    alertDialog.dismiss();
                    // Here the dialog is dismissed before the event is written; writeJournalEvent
                    // catches its own failures, so the order changes nothing visible.
                    writeJournalEvent(context, BigQueryManager.Events.Journal.ADD_SUBCONTRACTOR_REGISTRY, BigQueryManager.Events.Statuses.START,"","",null,"","");
                } else {
                    if (fName.isEmpty()) {
                        inspectorName.setError(context.getResources().getString(R.string.new_inspector_name_error));
                    }
                }
            }
        });
        alertDialog.show();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Asks for a subcontractor's number of workers, stores it on the given subcontractor and saves
     * it, using the view's activity as the context throughout.
     */
    public static void addSubcontractor(final RegistyDMView registyDMView, final RegistryDMContract.Presenter presenter, final JournalSubcontractor subcontractor) {
        final AlertDialog.Builder dialogBuilder;
        final AlertDialog alertDialog;
        // initialization
        dialogBuilder = new AlertDialog.Builder(registyDMView.getActivity());
        final LayoutInflater inflater = (LayoutInflater) registyDMView.getActivity()
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        final View promptView = inflater.inflate(R.layout.journal_dm_new_subcontractor_popup, null);
        dialogBuilder.setView(promptView);
        alertDialog = dialogBuilder.create();
        // textviews
        TextView label = promptView.findViewById(R.id.newInspectorLabel);
        // The title and hint are replaced so the shared subcontractor layout reads as a
        // worker-count prompt.
        label.setText(registyDMView.getString(R.string.journal_dm_add_subcontractor_popup_title));
        TextInputLayout inspectorNameLayout = promptView.findViewById(R.id.inspectorNameEditTextLayout);
        inspectorNameLayout.setHint(registyDMView.getActivity().getString(R.string.journal_dm_add_subcontractor_popup));
        final EditText inspectorName = promptView.findViewById(R.id.inspectorNameEditText);
        // A number input type opens a digits keyboard; typing 12 yields the string "12", which is
        // passed as text to setNumberWorkers.
        inspectorName.setInputType(InputType.TYPE_CLASS_NUMBER);
        inspectorName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Util.keyboardManager(inspectorName, hasFocus, registyDMView.getActivity());
            }
        });
        ImageView speech2text1 = promptView.findViewById(R.id.microphone_name);
        // The microphone is hidden rather than given a listener, so no speech input appears for
        // this numeric field.
        speech2text1.setVisibility(View.GONE);
        // cancel button
        promptView.findViewById(R.id.new_inspector_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        // following button
        promptView.findViewById(R.id.new_inspector_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String fName = inspectorName.getText().toString();
                if (!fName.isEmpty()) {
                    // The given subcontractor is changed in place before being saved, so the
                    // caller's object already carries the new count.
                    subcontractor.setNumberWorkers(fName);
                    presenter.saveSubcontractor(subcontractor);
                    // After saving, the back stack is popped so the user returns to the previous
                    // fragment; the dialog is dismissed afterwards.
                    registyDMView.getActivity().getSupportFragmentManager().popBackStack();
                    alertDialog.dismiss();
                } else {
                    if (fName.isEmpty()) {
                        // The empty-field error reuses the name error string even though this
                        // field holds a count.
                        inspectorName.setError(registyDMView.getActivity().getResources().getString(R.string.new_inspector_name_error));
                    }
                }
            }
        });
        alertDialog.show();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Asks for an equipment number, stores it on the given equipment and saves it through the
     * presenter, following the same path as the worker-count dialog.
     */
    public static void addEquipment(final RegistyDMView registyDMView, final RegistryDMContract.Presenter presenter, final JournalEquipment equipment) {
        final AlertDialog.Builder dialogBuilder;
        final AlertDialog alertDialog;
        // initialization
        dialogBuilder = new AlertDialog.Builder(registyDMView.getActivity());
        final LayoutInflater inflater = (LayoutInflater) registyDMView.getActivity()
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        final View promptView = inflater.inflate(R.layout.journal_dm_new_subcontractor_popup, null);
        dialogBuilder.setView(promptView);
        alertDialog = dialogBuilder.create();
        // textviews
        TextView label = promptView.findViewById(R.id.newInspectorLabel);
        // The title and hint are set to equipment texts so the subcontractor layout can be reused.
        label.setText(registyDMView.getString(R.string.journal_dm_add_equipment_popup_n));
        TextInputLayout inspectorNameLayout = promptView.findViewById(R.id.inspectorNameEditTextLayout);
        inspectorNameLayout.setHint(registyDMView.getActivity().getString(R.string.journal_dm_add_equipment_number));
        final EditText inspectorName = promptView.findViewById(R.id.inspectorNameEditText);
        // Numeric input type limits the soft keyboard to digits; the value still reaches setNumber
        // as a string, such as "7".
        inspectorName.setInputType(InputType.TYPE_CLASS_NUMBER);
        inspectorName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Util.keyboardManager(inspectorName, hasFocus, registyDMView.getActivity());
            }
        });
        ImageView speech2text1 = promptView.findViewById(R.id.microphone_name);
        // The microphone icon is removed from the layout for this numeric entry.
        speech2text1.setVisibility(View.GONE);
        // cancel button
        promptView.findViewById(R.id.new_inspector_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        // following button
        promptView.findViewById(R.id.new_inspector_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String fName = inspectorName.getText().toString();
                if (!fName.isEmpty()) {
                    // The equipment object is mutated before saveEquipment, so the number survives
                    // even if the fragment below reads the same instance.
                    equipment.setNumber(fName);
                    presenter.saveEquipment(equipment);
                    // The back stack is popped before dismissal, leaving the screen that opened
                    // this dialog.
                    registyDMView.getActivity().getSupportFragmentManager().popBackStack();
                    alertDialog.dismiss();
                } else {
                    if (fName.isEmpty()) {
                        // Resources come from the view here, while the worker-count dialog takes
                        // them from the activity; both resolve the same string.
                        inspectorName.setError(registyDMView.getResources().getString(R.string.new_inspector_name_error));
                    }
                }
            }
        });
        alertDialog.show();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }


    /**
     * Asks for an equipment name on the shared popup and adds a new JournalEquipment built from
     * that text to the registry.
     */
    public static void addEquipmentRegistry(final Context context, final RegistryDMContract.Presenter presenter) {
        final AlertDialog.Builder dialogBuilder;
        final AlertDialog alertDialog;
        // initialization
        dialogBuilder = new AlertDialog.Builder(context);
        final LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        final View promptView = inflater.inflate(R.layout.journal_dm_new_subcontractor_popup, null);
        dialogBuilder.setView(promptView);
        alertDialog = dialogBuilder.create();
        // textviews
        TextInputLayout inspectorNameLayout = promptView.findViewById(R.id.inspectorNameEditTextLayout);
        // Hint and title are both replaced so the subcontractor layout reads as an equipment
        // prompt.
        inspectorNameLayout.setHint(context.getString(R.string.journal_dm_add_equipment));
        TextView title = promptView.findViewById(R.id.newInspectorLabel);
        title.setText(context.getString(R.string.journal_dm_add_equipment_popup));
        final EditText inspectorName = promptView.findViewById(R.id.inspectorNameEditText);
        inspectorName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Util.keyboardManager(inspectorName, hasFocus, context);
            }
        });
        // cancel button
        promptView.findViewById(R.id.new_inspector_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        // following button
        promptView.findViewById(R.id.new_inspector_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String fName = inspectorName.getText().toString();
                // Only a non-empty name creates the equipment; otherwise the field gets an error
                // and the dialog stays open.
                if (!fName.isEmpty()) {
                    JournalEquipment journalEquipment = new JournalEquipment(fName);
                    presenter.addNewObject2Registry(journalEquipment);
                    alertDialog.dismiss();
                    // The equipment event is written after dismissal with the same empty arguments
                    // as the other registry dialogs.
                    writeJournalEvent(context, BigQueryManager.Events.Journal.ADD_EQUIPMENT_REGISTRY, BigQueryManager.Events.Statuses.START,"","",null,"","");
                } else {
                    if (fName.isEmpty()) {
                        inspectorName.setError(context.getResources().getString(R.string.new_inspector_name_error));
                    }
                }
            }
        });
        alertDialog.show();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Forwards every argument unchanged to BigQueryManager.writeJournalEvent and catches any
     * exception, logging it under the PopupManager tag, so a failed analytics write cannot break a
     * click handler after the registry change has already been made.
     */
    private static void writeJournalEvent(Context context, BigQueryManager.Events.Journal event, BigQueryManager.Events.Statuses status, String text1, String text2, Integer value1, String text3, String text4) {
        try {
            BigQueryManager.writeJournalEvent(context, event, status,text1,text2, value1, text3, text4);
        } catch (Exception e) {
            Log.e("PopupManager", "Error in sending journal event", e);
        }
    }

}

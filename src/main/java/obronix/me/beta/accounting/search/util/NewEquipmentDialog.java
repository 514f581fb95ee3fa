/*
 * Shows a dialog for creating an Equipment or editing the one passed in, and hands the result to
 * an OnNewItemCreated callback instead of saving it itself. show builds the dialog each time it is
 * called, pre-fills it from paramEquipment when present and hides the unit price unless the
 * presenter reports accounting mode. Saving checks the description and builds a new Equipment from
 * the fields. It then writes an analytics tag and event and reports the item with code 0 for new
 * or 1 for an edit carrying the old id.
 */
package obronix.me.beta.accounting.search.util;

import obronix.me.beta.BasePresenter;
import obronix.me.beta.R;
import obronix.me.beta.accounting.AccountingContract;
import obronix.me.beta.accounting.model.Equipment;
import obronix.me.beta.accounting.search.SearchContract;
import obronix.me.beta.utils.BigQueryManager;
import obronix.me.beta.utils.OpenAIClient;
import obronix.me.beta.utils.SendinBlueUtils;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputLayout;

public class NewEquipmentDialog {

    /**
     * Assigned in show, since the view exists only after inflation.
     */
    private TextInputLayout unitPriceContainer;
    private Activity activity;
    private OnNewItemCreated onNewItemCreated;
    private BasePresenter presenter;
    private Equipment paramEquipment;

    public NewEquipmentDialog(Activity activity, OnNewItemCreated onNewItemCreated, BasePresenter presenter, Equipment paramEquipment) {
        this.activity = activity;
        this.onNewItemCreated = onNewItemCreated;
        this.presenter = presenter;
        this.paramEquipment = paramEquipment;
    }

    /**
     * A new dialog and view tree are built on each call.
     */
    public void show() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        final View materialPopup = activity.getLayoutInflater().inflate(R.layout.accounting_module_new_equipment_popup, null);

        dialogBuilder.setView(materialPopup);
        final AlertDialog alertDialog = dialogBuilder.create();

        final CheckBox isRental = (CheckBox) materialPopup.findViewById(R.id.isRental);
        final EditText unitPrice = (EditText) materialPopup.findViewById(R.id.unitPriceText);
        unitPriceContainer = (TextInputLayout) materialPopup.findViewById(R.id.unitPrice);
        final EditText description = (EditText) materialPopup.findViewById(R.id.descriptionText);

        if (paramEquipment != null) {
            isRental.setChecked(paramEquipment.isRental());
            // The hourly fee is written into the unit price field even when that field is later
            // hidden.
            unitPrice.setText(paramEquipment.getHourlyFee() + "");
            description.setText(paramEquipment.getDescription());
        }

        boolean isAccounting = false;
        // A presenter that is not an AccountingContract.Presenter is cast to
        // SearchContract.Presenter, so it must implement one of the two.
        if (presenter instanceof AccountingContract.Presenter) {
            if (!((AccountingContract.Presenter) presenter).isAccounting()) {
                isAccounting = false;
            } else {
                isAccounting = true;
            }
        } else {
            if (!((SearchContract.Presenter) presenter).isAccounting()) {
                isAccounting = false;
            } else {
                isAccounting = true;
            }
        }

        // Hiding only changes visibility; a pre-filled price stays in the field and is still read
        // on save.
        if (!isAccounting) {
            unitPriceContainer.setVisibility(View.GONE);
        } else {
            unitPriceContainer.setVisibility(View.VISIBLE);
        }

        TextView titleAdd = (TextView) materialPopup.findViewById(R.id.title);
        titleAdd.setText(R.string.acc_journal_new_equipment);
        TextView addNote = (TextView) materialPopup.findViewById(R.id.modAddNote);
        addNote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String unitPriceS = unitPrice.getText().toString();
                String descriptionS = description.getText().toString();
                // The backup is OpenAIClient's previous notes only when they differ from the
                // description; otherwise it stays empty.
                String backup = "";
                if (!OpenAIClient.getPreviousNotes().equals(descriptionS)) {
                    backup = OpenAIClient.getPreviousNotes();
                }
                // An empty description shows an error on the field and returns, leaving the dialog
                // open with nothing reported.
                if (descriptionS.equalsIgnoreCase("")) {
                    description.setError(activity.getString(R.string.general_text_error));
                    return;
                }
                boolean isRentalS = isRental.isChecked();

                Double unitPriceD = 0d;
                try {
                    // Empty or unparsable text gives a price of 0; for example, with the field
                    // hidden while editing an item whose fee was 12.5, "12.5" is parsed and kept.
                    unitPriceD = Double.parseDouble(unitPriceS);
                } catch (Exception e) {
                }
                // The company id comes from the presenter's current user, chosen by the same
                // presenter test as above.
                String companyId = "";
                if (presenter instanceof AccountingContract.Presenter) {
                    companyId = ((AccountingContract.Presenter) presenter).getCurrentUser().getId();
                } else {
                    companyId = ((SearchContract.Presenter) presenter).getCurrentUser().getId();
                }
                // Always a new object; an edit gets only the old id copied over below.
                Equipment e = new Equipment(companyId, descriptionS, backup, 0, unitPriceD, isRentalS);

                SendinBlueUtils.writeTagToSB("jourEquipCreated");

                writeAccountingEvent(
                        BigQueryManager.Events.Accounting.CREATE_EQUIPMENT,
                        BigQueryManager.Events.Statuses.START,
                        "",
                        "",
                        null,
                        e.getDescription(),
                        e.getDescriptionBackup());

                // 0 is passed for a new item and 1 for an edit of paramEquipment.
                if (paramEquipment == null) {
                    onNewItemCreated.OnNewItemCreated(e, 0);
                } else {
                    e.setId(paramEquipment.getId());
                    onNewItemCreated.OnNewItemCreated(e, 1);
                }

                alertDialog.dismiss();
            }
        });

        TextView buttonClose = (TextView) materialPopup.findViewById(R.id.modMenuCancel);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });


        alertDialog.show();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

    }

    private void writeAccountingEvent(BigQueryManager.Events.Accounting actionType,
                                      BigQueryManager.Events.Statuses eventStatus,
                                      String partitaIva,
                                      String companyName,
                                      Integer number,
                                      String description,
                                      String descriptionBackup) {
        // Any exception from the analytics call is logged and dropped, so it never stops the
        // callback.
        try {
            BigQueryManager.writeAccountingEvent(activity.getApplicationContext(), actionType, eventStatus, partitaIva, companyName, number, description, descriptionBackup);
        } catch (Exception e) {
            Log.e("NewEquipmentDialog", "Error in sending accounting event", e);
        }
    }


}

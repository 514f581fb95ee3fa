/*
 * Shows a popup form for creating or editing a Material and hands the result to an
 * OnNewItemCreated listener. The constructor only stores the activity, listener, presenter and
 * optional existing material. show() inflates the layout, prefills it when a material was given,
 * and wires the save and cancel buttons. On save the required text fields are checked, the numbers
 * parsed and a Material built; a tag and an accounting event are sent, then the listener is called
 * and the dialog closes. The presenter must implement AccountingContract.Presenter or
 * SearchContract.Presenter, because both the visibility flag and the user id are read through one
 * of those casts.
 */
package obronix.me.beta.accounting.search.util;

import obronix.me.beta.BasePresenter;
import obronix.me.beta.R;
import obronix.me.beta.accounting.AccountingContract;
import obronix.me.beta.accounting.model.Material;
import obronix.me.beta.accounting.search.SearchContract;
import obronix.me.beta.utils.BigQueryManager;
import obronix.me.beta.utils.SendinBlueUtils;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputLayout;

public class NewMaterialDialog {

    private Activity activity;
    private OnNewItemCreated onNewItemCreated;
    private BasePresenter presenter;
    /**
     * Material being edited, or null for a new one; its values prefill the form and its material
     * ID is copied onto the result on save.
     */
    private Material materialParam;
    private TextInputLayout unitPriceContainer;

    public NewMaterialDialog(Activity activity, OnNewItemCreated listener, BasePresenter presenter, Material materialParam) {
        this.activity = activity;
        this.onNewItemCreated = listener;
        this.presenter = presenter;
        this.materialParam = materialParam;
    }

    public void show() {
        AlertDialog.Builder my_builder = new AlertDialog.Builder(activity);
        View dialogView = activity.getLayoutInflater().inflate(R.layout.accounting_module_new_material_popup, null);
        my_builder.setView(dialogView);
        final AlertDialog alertDialog = my_builder.create();

        final EditText prezzarioText = (EditText) dialogView.findViewById(R.id.tariffCodeText);
        final EditText totalQuantity = (EditText) dialogView.findViewById(R.id.totalQuantityText);
        final EditText unitPrice = (EditText) dialogView.findViewById(R.id.unitPriceText);
        unitPriceContainer = (TextInputLayout) dialogView.findViewById(R.id.unitPrice);
        final EditText unityMeasure = (EditText) dialogView.findViewById(R.id.unitMeasureText);
        final EditText description = (EditText) dialogView.findViewById(R.id.descriptionText);

        if (materialParam != null) {
            prezzarioText.setText(materialParam.getTariffCode());
            // Concatenating with an empty string turns the numeric getters into text for the edit
            // fields.
            totalQuantity.setText(materialParam.getTotalQuantity() + "");
            unitPrice.setText(materialParam.getUnitPrice() + "");
            unityMeasure.setText(materialParam.getUnitOfMeasure() + "");
            description.setText(materialParam.getDescription() + "");
        }

        // Only the unit price field depends on the presenter's isAccountingVisible flag. When it
        // is false the field is hidden, but any prefilled price stays in it and is still parsed on
        // save.
        boolean isAccounting = false;
        if (presenter instanceof AccountingContract.Presenter) {
            isAccounting = ((AccountingContract.Presenter) presenter).isAccountingVisible();
        } else {
            isAccounting = ((SearchContract.Presenter) presenter).isAccountingVisible();
        }
        if (!isAccounting)
            unitPriceContainer.setVisibility(View.GONE);
        else
            unitPriceContainer.setVisibility(View.VISIBLE);

        TextView title = (TextView) dialogView.findViewById(R.id.title);
        title.setText(R.string.acc_journal_new_material);

        TextView modAddNote = (TextView) dialogView.findViewById(R.id.modAddNote);
        modAddNote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String tariffCodeString = prezzarioText.getText().toString();
                String totalQuantityString = totalQuantity.getText().toString();
                String unitPriceString = unitPrice.getText().toString();
                String unityMeasureString = unityMeasure.getText().toString();
                String descriptionString = description.getText().toString();

                // Checks run in the order tariff code, unit of measure, description. The first
                // empty field gets an error and the click returns with the dialog still open, so
                // at most one error shows per click.
                if(tariffCodeString.equalsIgnoreCase("")){
                    prezzarioText.setError(activity.getString(R.string.general_text_error));
                    return;
                }

                if(unityMeasureString.equalsIgnoreCase("")){
                    unityMeasure.setError(activity.getString(R.string.general_text_error));
                    return;
                }

                if(descriptionString.equalsIgnoreCase("")){
                    description.setError(activity.getString(R.string.general_text_error));
                    return;
                }

                // Price and quantity are optional: empty or non-numeric text makes parseDouble
                // throw, and the value stays 0. For example, quantity "4" and price "2.5" give a
                // total of 10.0, while an empty price gives 0 and a total of 0.
                double finalUnitPrice = 0;
                try {
                    finalUnitPrice = Double.parseDouble(unitPriceString);
                } catch (Exception e) { }

                double finalTotalQuantity = 0;
                try {
                    finalTotalQuantity = Double.parseDouble(totalQuantityString);
                } catch (Exception e) { }

                // The first Material argument is the current user's id, read through whichever
                // presenter contract applies.
                String id;
                if (presenter instanceof AccountingContract.Presenter) {
                    id = ((AccountingContract.Presenter) presenter).getCurrentUser().getId();
                } else {
                    id = ((SearchContract.Presenter) presenter).getCurrentUser().getId();
                }

                Material material = new Material(
                        id,
                        tariffCodeString,
                        descriptionString,
                        unityMeasureString,
                        finalUnitPrice,
                        finalTotalQuantity,
                        finalUnitPrice * finalTotalQuantity);

                // The tag and the START event go out before the listener is called;
                // writeAccountingEvent catches its own failures, so a logging error cannot stop
                // the save.
                SendinBlueUtils.writeTagToSB("jourMatCreated");
                writeAccountingEvent(BigQueryManager.Events.Accounting.CREATE_MATERIAL, BigQueryManager.Events.Statuses.START, "", "", null, material.getNote(), material.getNoteBackup());

                // no material given: new item (mode 0); otherwise edit of the given one (mode 1)
                if (materialParam == null) {
                    onNewItemCreated.OnNewItemCreated(material, 0);
                } else {
                    material.setKey(materialParam.getMaterialID());
                    material.setMaterialID(materialParam.getMaterialID());
                    onNewItemCreated.OnNewItemCreated(material, 1);
                }
                alertDialog.dismiss();
            }
        });

        TextView modMenuCancel = (TextView) dialogView.findViewById(R.id.modMenuCancel);
        modMenuCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });


        alertDialog.show();
        // Clearing the window background leaves only the inflated layout's own background visible.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Forwards to BigQueryManager.writeAccountingEvent with the application context and logs any
     * exception instead of rethrowing it, so the caller continues even when the event cannot be
     * sent.
     */
    private void writeAccountingEvent(BigQueryManager.Events.Accounting collection, BigQueryManager.Events.Statuses status, @NonNull String value, @NonNull String details, @Nullable Integer quantity, @NonNull String note, @NonNull String noteBackup) {
        try {
            BigQueryManager.writeAccountingEvent(
                    activity.getApplicationContext(),
                    collection,
                    status,
                    value,
                    details,
                    quantity,
                    note,
                    noteBackup
            );
        } catch (Exception e) {
            Log.e("NewMaterialDialog", "Error in sending accounting event", e);
        }
    }
}

/*
 * Shows a popup form for creating or editing a Production and passes the result to an
 * OnNewItemCreated listener with mode 0 or 1. A two-entry spinner switches the form between an "a
 * misura" layout (quantity, unit price, unit of measure) and an "a corpo" layout, in which the
 * same unit-of-measure field holds a total price. The constructor reads the accounting flag from
 * the presenter once. show() builds the views, sets the spinner listener, prefills from an
 * existing production and wires save and cancel. On save the required fields are checked and the
 * spinner's label picks how the Production is built; then a tag and an accounting event are sent,
 * the listener runs and the dialog closes.
 */
package obronix.me.beta.accounting.search.util;

import obronix.me.beta.BasePresenter;
import obronix.me.beta.R;
import obronix.me.beta.accounting.AccountingContract;
import obronix.me.beta.accounting.model.Production;
import obronix.me.beta.accounting.search.SearchContract;
import obronix.me.beta.utils.BigQueryManager;
import obronix.me.beta.utils.SendinBlueUtils;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.chivorn.smartmaterialspinner.SmartMaterialSpinner;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.List;

public class NewProductionDialog {

    private Activity activity;
    private OnNewItemCreated onNewItemCreated;
    private BasePresenter presenter;
    /**
     * Production being edited, or null for a new one; it drives the prefill and the spinner's
     * starting entry, and its process ID is copied onto the result.
     */
    private Production productionParam;
    private TextInputLayout unitPriceContainer, unitMeasureContainer;
    /**
     * Set once in the constructor and read by show() and its listeners. It is false when the
     * presenter implements neither contract; if the presenter implements both, the
     * AccountingContract value wins because it is read last.
     */
    boolean isAccounting;

    public NewProductionDialog(Activity activity, OnNewItemCreated listener, BasePresenter presenter, Production productionParam) {
        this.activity = activity;
        this.onNewItemCreated = listener;
        this.presenter = presenter;
        this.productionParam = productionParam;
        if (presenter instanceof SearchContract.Presenter) {
            isAccounting = ((SearchContract.Presenter) presenter).isAccounting();
        }
        if (presenter instanceof AccountingContract.Presenter) {
            isAccounting = ((AccountingContract.Presenter) presenter).isAccounting();
        }
    }


    public void show() {
        AlertDialog.Builder my_builder = new AlertDialog.Builder(activity);
        View dialogView = activity.getLayoutInflater().inflate(R.layout.accounting_module_new_production_popup, null);
        my_builder.setView(dialogView);
        final AlertDialog alertDialog = my_builder.create();


        final EditText prezzarioText = (EditText) dialogView.findViewById(R.id.tariffCodeText);
        final EditText totalQuantity = (EditText) dialogView.findViewById(R.id.totalQuantityText);
        final EditText unitPrice = (EditText) dialogView.findViewById(R.id.unitPriceText);
        final EditText unityMeasure = (EditText) dialogView.findViewById(R.id.unitMeasureText);
        final EditText description = (EditText) dialogView.findViewById(R.id.descriptionText);
        unitPriceContainer = (TextInputLayout) dialogView.findViewById(R.id.unitPrice);
        unitMeasureContainer = (TextInputLayout) dialogView.findViewById(R.id.unitMeasure);
        final EditText companyText = (EditText) dialogView.findViewById(R.id.companyText);


        SmartMaterialSpinner spinner = (SmartMaterialSpinner) dialogView.findViewById(R.id.spinner1);
        // Index 0 is the "a misura" label and index 1 the "a corpo" label. The listener below
        // branches on this index, while the save step tests the selected label itself.
        final List<String> items = new ArrayList<>();
        items.add(activity.getResources().getString(R.string.accounting_um_a_misura));
        items.add(activity.getResources().getString(R.string.accounting_um_a_corpo));
        spinner.setItem(items);
        spinner.setSelection(0);

        TextInputLayout unitMeasure = (TextInputLayout) dialogView.findViewById(R.id.unitMeasure);
        unitMeasure.setHint(activity.getResources().getString(R.string.acc_unita_di_misura));


        // Only the unit price field is hidden here; the spinner listener shows it again in the "a
        // misura" branch, and only when isAccounting is true.
        if (!isAccounting)
            unitPriceContainer.setVisibility(View.GONE);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Restores quantity and unit of measure and resets the hint. The unit-of-measure
                // field is shared with the "a corpo" total price, so its text is cleared unless an
                // edited production has a unit of measure that is not "a corpo". This keeps a
                // total price from staying in the field as a unit.
                if (i == 0) { //a misura
                    dialogView.findViewById(R.id.totalQuantity).setVisibility(View.VISIBLE);
                    unitMeasureContainer.setVisibility(View.VISIBLE);
                    if (isAccounting)
                        dialogView.findViewById(R.id.unitPrice).setVisibility(View.VISIBLE);
                    TextInputLayout unitMeasure = (TextInputLayout) dialogView.findViewById(R.id.unitMeasure);
                    unitMeasure.setHint(activity.getResources().getString(R.string.acc_unita_di_misura));

                    if (productionParam == null)
                        unityMeasure.setText("");
                    else if (!UtilAccounting.isACorpoProcess(productionParam.getUnitOfMeasure())){
                        unityMeasure.setText(productionParam.getUnitOfMeasure() + "");
                    } else {
                        unityMeasure.setText("");
                    }
                } else { //a corpo
                    // Hides quantity and unit price and relabels the shared field as a total
                    // price. Without accounting the field itself is hidden, and on save its value
                    // is then replaced by "0".
                    dialogView.findViewById(R.id.totalQuantity).setVisibility(View.GONE);
                    dialogView.findViewById(R.id.unitPrice).setVisibility(View.GONE);
                    TextInputLayout unitMeasure = (TextInputLayout) dialogView.findViewById(R.id.unitMeasure);
                    unitMeasure.setHint(activity.getResources().getString(R.string.accounting_total_price));
                    if (!isAccounting)
                        unitMeasureContainer.setVisibility(View.GONE);
                    else
                        unitMeasureContainer.setVisibility(View.VISIBLE);
                    // On an edit the field gets the stored total price; for a new item any text
                    // already in it is kept.
                    if (productionParam != null)
                        unityMeasure.setText(productionParam.getTotalPrice() + "");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) { }
        });


        TextView title = (TextView) dialogView.findViewById(R.id.title);
        title.setText(R.string.acc_journal_new_production);

        // Runs after the listener is set. An "a corpo" production selects spinner entry 1 and sets
        // the hint and total price directly. The unit of measure is written into the field only
        // for other productions, so the shared field never gets the "a corpo" value as text. On an
        // edit the company is shown but cannot be changed.
        if (productionParam != null) {
            if (UtilAccounting.isACorpoProcess(productionParam.getUnitOfMeasure())) {
                spinner.setSelection(1);
                unitMeasure.setHint(activity.getResources().getString(R.string.accounting_total_price));
                unityMeasure.setText(productionParam.getTotalPrice() + "");
            }
            prezzarioText.setText(productionParam.getTariffCode());
            totalQuantity.setText(productionParam.getTotalQuantity() + "");
            unitPrice.setText(productionParam.getUnitPrice() + "");
            if (!UtilAccounting.isACorpoProcess(productionParam.getUnitOfMeasure()))
                unityMeasure.setText(productionParam.getUnitOfMeasure());
            description.setText(productionParam.getDescription());
            companyText.setText(productionParam.getAssignedCompany());
            companyText.setEnabled(false);
        }

        TextView modAddNote = (TextView) dialogView.findViewById(R.id.modAddNote);
        modAddNote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current user's id becomes the first Production argument.
                String id;
                if (presenter instanceof AccountingContract.Presenter) {
                    id = ((AccountingContract.Presenter) presenter).getCurrentUser().getId();
                } else {
                    id = ((SearchContract.Presenter) presenter).getCurrentUser().getId();
                }

                Production production;
                String descriptionText = description.getText().toString();

                String prezzarioTextString = prezzarioText.getText().toString();
                String companyTextString = companyText.getText().toString();

                // Description is checked before tariff code; the first empty one gets an error and
                // the click returns with the dialog still open.
                if (descriptionText.equalsIgnoreCase("")) {
                    description.setError(activity.getString(R.string.general_text_error));
                    return;
                }

                if (prezzarioTextString.equalsIgnoreCase("")) {
                    prezzarioText.setError(activity.getString(R.string.general_text_error));
                    return;
                }

                // The branch is chosen from the label selected in the spinner, tested with the
                // same UtilAccounting.isACorpoProcess helper that the prefill applies to a stored
                // unit of measure.
                if (UtilAccounting.isACorpoProcess((String) spinner.getSelectedItem())) {
                    String unityMeasureString = unityMeasure.getText().toString();

                    // Without accounting the shared field is hidden, so "0" replaces its text, and
                    // the empty check below can only fail when accounting is on.
                    if(!isAccounting)
                        unityMeasureString = "0";

                    if (unityMeasureString.equalsIgnoreCase("")) {
                        unityMeasure.setError(activity.getString(R.string.general_text_error));
                        return;
                    }
                    double unitPriceDouble = 0;
                    try {
                        unitPriceDouble = Double.parseDouble(unityMeasureString);
                    } catch (Exception e) { }
                    // The shared field's value serves as both unit price and total, with quantity
                    // 1, and the "a corpo" label is stored as the unit of measure. For example,
                    // "1500" gives unit price 1500.0, quantity 1 and total 1500.0; non-numeric
                    // text gives 0 for both.
                    production = new Production(id, prezzarioTextString, descriptionText, activity.getResources().getString(R.string.accounting_um_a_corpo), unitPriceDouble, 1, unitPriceDouble, 0, companyTextString);
                } else {
                    String totalQuantityString = totalQuantity.getText().toString();
                    String unitPriceString = unitPrice.getText().toString();
                    String unityMeasureString = unityMeasure.getText().toString();

                    if (unityMeasureString.equalsIgnoreCase("")) {
                        unityMeasure.setError(activity.getString(R.string.general_text_error));
                        return;
                    }

                    // Unit price and quantity fall back to 0 when empty or not numeric. For
                    // example, quantity "3" and price "20" give a total of 60.0, while an empty
                    // quantity gives a total of 0.
                    double finalUnitPrice = 0;
                    try {
                        finalUnitPrice = Double.parseDouble(unitPriceString);
                    } catch (Exception e) {
                    }

                    double totalQuantityDouble = 0;
                    try {
                        totalQuantityDouble = Double.parseDouble(totalQuantityString);
                    } catch (Exception e) { }

                    production = new Production(id, prezzarioTextString, descriptionText, unityMeasureString,
                            finalUnitPrice, totalQuantityDouble, finalUnitPrice * totalQuantityDouble,
                            0, companyTextString);
                }
                // The tag and the START event are sent before the listener runs;
                // writeAccountingEvent logs its own failures, so the save still completes.
                SendinBlueUtils.writeTagToSB("jourProdCreated");
                writeAccountingEvent(BigQueryManager.Events.Accounting.CREATE_PRODUCTION, BigQueryManager.Events.Statuses.START, "", "", null, production.getNote(), production.getNoteBackup());

                // no production given: new item (mode 0); otherwise edit of the given one (mode 1)
                if (productionParam == null) {
                    onNewItemCreated.OnNewItemCreated(production, 0);
                } else {
                    // An edit keeps the original's identity: both the process ID and the key take
                    // the edited production's process ID.
                    production.setProcessID(productionParam.getProcessID());
                    production.setKey(productionParam.getProcessID());
                    onNewItemCreated.OnNewItemCreated(production, 1);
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
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Forwards to BigQueryManager with the application context and logs any exception instead of
     * propagating it.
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
            Log.e("NewProductionDialog", "Error in sending accounting event", e);
        }
    }
}

/*
 * Builds a dialog for entering the quantity used of one Material and an optional note, then saving
 * it through whichever presenter was passed in. The constructor fills the views and wires the
 * listeners; show only displays the dialog. Typing a quantity recomputes the total from the unit
 * price and enables the save view. Saving writes total, quantity, note and note backup back into
 * the same Material before handing it on: a SearchContract presenter adds it after an analytics
 * event is logged, and an AccountingContract presenter edits it.
 */
package obronix.me.beta.accounting.search.util;

import obronix.me.beta.BasePresenter;
import obronix.me.beta.R;
import obronix.me.beta.accounting.AccountingContract;
import obronix.me.beta.accounting.model.Material;
import obronix.me.beta.accounting.search.SearchContract;
import obronix.me.beta.utils.BigQueryManager;
import obronix.me.beta.utils.OpenAIClient;
import obronix.me.beta.utils.SendinBlueUtils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

public class MaterialPopup {

    private AlertDialog.Builder dialogBuilder;
    private AlertDialog alertDialog;

    public MaterialPopup(Activity activity, Material materialParam, BasePresenter mPresenter ) {

        dialogBuilder = new AlertDialog.Builder(activity);
        final View materialPopup = activity.getLayoutInflater().inflate(R.layout.material_update_popup, null);

        dialogBuilder.setView(materialPopup);
        // Created once here, so show and every listener work on the same dialog.
        alertDialog = dialogBuilder.create();

        TextView textLong = (TextView) materialPopup.findViewById(R.id.textLong);
        final EditText parUgualiEdit = (EditText) materialPopup.findViewById(R.id.parUgualiEdit);
        final EditText noteEdit = (EditText) materialPopup.findViewById(R.id.noteEdit);
        final TextView u_m_text = (TextView) materialPopup.findViewById(R.id.u_m_text);
        final TextView u_pricing_text = (TextView) materialPopup.findViewById(R.id.u_pricing_text);
        final TextView total_cost_text = (TextView) materialPopup.findViewById(R.id.total_cost_text);
        final TextView addNote = (TextView) materialPopup.findViewById(R.id.modAddNote);

        if (materialParam != null && materialParam.getNote() != null) {
            noteEdit.setText(materialParam.getNote());
        }

        u_m_text.setText(materialParam.getUnitOfMeasure());
        u_pricing_text.setText(materialParam.getUnitPrice() + "");
        textLong.setText(materialParam.getDescription());

        parUgualiEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Formats quantity times unit price with up to two decimals in the default locale;
                // for example 2.5 × 4.0 gives "10", and 1234.5 × 1 shows "1,234.5" with English
                // symbols.
                if (s.length() != 0 && !s.equals(activity.getString(R.string.acc_quantita))) {

                    DecimalFormat df = new DecimalFormat("#,###.##");
                    Double quantita = 0d;

                    try {
                        // Text that does not parse leaves quantity at 0, so the total shows "0"
                        // but saving is still enabled.
                        quantita = Double.parseDouble(s.toString());
                    } catch (Exception e) {
                    }

                    total_cost_text.setText(df.format(quantita * materialParam.getUnitPrice()) + "");
                    addNote.setClickable(true);

                } else {
                    // An empty quantity disables saving and clears any note already typed.
                    addNote.setClickable(false);
                    noteEdit.setText("");
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        addNote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The total is taken from the shown text rather than recomputed, so it matches
                // what the user saw, rounded to two decimals.
                String totalString = total_cost_text.getText().toString();
                // Reads the shown total back using the default locale's grouping and decimal
                // separators, so "1.234,5" with Italian symbols becomes "1234.5".
                DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance();
                totalString = totalString.replace(String.valueOf(symbols.getGroupingSeparator()), "");
                totalString = totalString.replace(symbols.getDecimalSeparator(), '.');
                materialParam.setTotalPrice(Double.parseDouble(totalString));

                DecimalFormat df = new DecimalFormat("#,###.##");
                Double quantita = 0d;
                try {
                    // An unparsable quantity is saved as 0.
                    quantita = Double.parseDouble(parUgualiEdit.getText().toString());
                } catch (Exception e) {
                }
                materialParam.setAmountUsed(quantita);

                String note = noteEdit.getText().toString();
                // The backup holds OpenAIClient's previous notes only when they differ from the
                // note being saved; otherwise it stays empty.
                String backup = "";
                if (!OpenAIClient.getPreviousNotes().equals(note)) {
                    backup = OpenAIClient.getPreviousNotes();
                }

                materialParam.setNote(note);
                materialParam.setNoteBackup(backup);

                // Only the two presenter types save; with any other presenter the dialog just
                // closes without passing the material on.
                if (mPresenter instanceof SearchContract.Presenter) {
                    SearchContract.Presenter presenter = (SearchContract.Presenter) mPresenter;
                    // The analytics tag and event are written before addMaterial, carrying the
                    // note and its backup.
                    SendinBlueUtils.writeTagToSB( "jourSaveMat");
                    writeAccountingEvent(
                            activity.getApplicationContext(),
                            BigQueryManager.Events.Accounting.SAVE_REGISTRY_MATERIAL,
                            BigQueryManager.Events.Statuses.START,
                            "",
                            "",
                            null,
                            materialParam.getNote(),
                            materialParam.getNoteBackup());
                    presenter.addMaterial(materialParam);
                } else if (mPresenter instanceof AccountingContract.Presenter) {
                    AccountingContract.Presenter presenter = (AccountingContract.Presenter) mPresenter;
                    materialParam.setKey(materialParam.getKey());
                    presenter.editMaterial(materialParam);
                }

                // Closes in both save branches; the Material object passed in has already been
                // changed in place.
                alertDialog.dismiss();
            }
        });

        // Must follow setOnClickListener, which makes the view clickable again. Saving stays off
        // until a quantity is set.
        addNote.setClickable(false);

        // Setting the saved quantity after the watcher is attached fires the watcher, so the total
        // is shown and saving is enabled; for example, an amount of 3.0 fills "3.0" and a total of
        // three times the unit price. A zero amount skips the prefill.
        if (materialParam != null && materialParam.getAmountUsed() != 0) {
            parUgualiEdit.setText("" + materialParam.getAmountUsed());
        }
        TextView buttonClose = (TextView) materialPopup.findViewById(R.id.modMenuCancel);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });

    }

    public void show() {
        alertDialog.show();
        // Replaces the dialog window's default background with a transparent one, so only the
        // inflated layout's own background shows.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }


    private void writeAccountingEvent(Context context,
                                      BigQueryManager.Events.Accounting actionType,
                                      BigQueryManager.Events.Statuses eventStatus,
                                      String partitaIva,
                                      String companyName,
                                      Integer number,
                                      String description,
                                      String descriptionBackup) {
        // Any exception from the analytics call is logged and dropped, so a failed event never
        // stops the save.
        try {
            BigQueryManager.writeAccountingEvent(context, actionType, eventStatus, partitaIva, companyName, number, description, descriptionBackup);
        } catch (Exception e) {
            Log.e("MaterialPopup", "Error in sending accounting event", e);
        }
    }

}

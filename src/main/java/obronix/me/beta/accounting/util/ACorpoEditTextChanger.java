/*
 * Recomputes a shown cost on every edit of the quantity field. It reads that field as a percentage
 * of the production's total price and shows the result with a currency suffix. The save control is
 * clickable only while the text parses as a number.
 */
package obronix.me.beta.accounting.util;

import obronix.me.beta.accounting.model.Production;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import java.text.DecimalFormat;

/**
 * The quantity field, the production and the currency suffix are fixed at construction, so one
 * watcher serves one row.
 */
public class ACorpoEditTextChanger implements TextWatcher {
    private EditText qta;
    private TextView save;
    private TextView currentCost;
    private Production production;
    private String currencyString;

    public ACorpoEditTextChanger(String currencyString, EditText qta, TextView currentCost, Production production, TextView save) {
        this.qta = qta;
        this.save = save;
        this.currentCost = currentCost;
        this.production = production;
        this.currencyString = currencyString;

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The pattern keeps at most two decimals and groups thousands, so 1234.5 shows as 1,234.5.
        DecimalFormat df = new DecimalFormat("#,###.##");

        // The text is read from the field itself rather than from the CharSequence argument.
        String qtaString = qta.getText().toString();

        double qtaDouble;
        boolean isNan = false;
        try {
            qtaDouble = Double.parseDouble(qtaString);
        } catch (Exception e) {
            // Empty or non-numeric text lands here. The cost then shows as 0 and save is disabled.
            isNan = true;
            qtaDouble = 0.0;
        }

        Double subtotal = 0d;

        if (!isNan) {
            // For example, a total price of 200 and a quantity of 25 give 200 * 25 / 100 = 50.
            subtotal = production.getTotalPrice() * qtaDouble / 100;
            save.setClickable(true);
        } else {
            save.setClickable(false);
        }

        currentCost.setText(df.format(subtotal) + this.currencyString);


    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}

/*
 * Recomputes a Production's quantity and cost whenever one of its measurement fields changes. The
 * watcher multiplies the parts, len, lar and weight fields, shows the product in quantity and the
 * product times the unit price in cost, and enables the save view once any field holds a number.
 */
package obronix.me.beta.accounting.search.util;

import obronix.me.beta.accounting.model.Production;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import java.text.DecimalFormat;

public class MyTextChangedListener implements TextWatcher {

    private EditText parts;
    private EditText len;
    private EditText lar;
    private EditText weight;
    private TextView quantity;
    private TextView cost;
    private Production production;
    /**
     * Field whose hint is compared against the changed text in onTextChanged.
     */
    private EditText selcted;
    private TextView addNote;
    private Activity activity;

    public MyTextChangedListener(Activity activity, EditText selcted, EditText parts, EditText len, EditText lar, EditText weight, TextView quantity
            , TextView cost, TextView addNote, Production production) {
        this.activity = activity;
        this.parts = parts;
        this.len = len;
        this.lar = lar;
        this.weight = weight;
        this.quantity = quantity;
        this.cost = cost;
        this.selcted = selcted;
        this.addNote = addNote;
        this.production = production;
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        // Text equal to the selected field's hint, ignoring case, skips the update entirely.
        if (!s.toString().equalsIgnoreCase(selcted.getHint().toString())) {
            DecimalFormat df = new DecimalFormat("#,###.##");

            String partsString = parts.getText().toString();
            String lenString = len.getText().toString();
            String larString = lar.getText().toString();
            String weightString = weight.getText().toString();
            // Stays true until at least one field holds a valid number
            boolean noneParsed = true;

            // A field that does not parse counts as 1, so it drops out of the product instead of
            // zeroing it.
            Double partDouble = 1d;
            try {
                partDouble = Double.parseDouble(partsString);
                noneParsed = false;
            } catch (Exception z) {
            }
            Double lenDouble = 1d;
            try {
                lenDouble = Double.parseDouble(lenString);
                noneParsed = false;
            } catch (Exception q) {
            }
            Double larDouble = 1d;
            try {
                larDouble = Double.parseDouble(larString);
                noneParsed = false;
            } catch (Exception q) {
            }
            Double weightDouble = 1d;
            try {
                weightDouble = Double.parseDouble(weightString);
                noneParsed = false;
            } catch (Exception q) {
            }


            // For example, parts 2, len 3 and the other two empty give 2 × 3 × 1 × 1 = 6 and a
            // cost of 6 times the unit price; all four empty give 0 and disable saving.
            Double total = 0d;
            if (!noneParsed) {
                total = partDouble * lenDouble * larDouble * weightDouble;
                addNote.setClickable(true);
            } else {
                addNote.setClickable(false);
            }

            // Values are shown with at most two decimals, so 1234.567 appears as "1,234.57" with
            // English symbols.
            quantity.setText(df.format(total) + "");
            cost.setText(df.format(total * production.getUnitPrice()) + "");

        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }


}

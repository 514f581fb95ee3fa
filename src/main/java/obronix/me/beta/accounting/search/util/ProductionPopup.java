/*
 * Builds an edit dialog for one Production and shapes it by the record's unit of measure. For
 * a-corpo units the first field holds a completion percentage, and the cost is that share of the
 * total price. For any other unit the pair count and three dimensions multiply into a quantity
 * priced per unit. Text watchers get the fields, labels and confirm button, so totals can follow
 * typing. On confirm the typed values are written back into the same Production and passed to
 * whichever presenter contract mPresenter implements, then the dialog closes.
 */
package obronix.me.beta.accounting.search.util;

import obronix.me.beta.BasePresenter;
import obronix.me.beta.R;
import obronix.me.beta.accounting.AccountingContract;
import obronix.me.beta.accounting.model.Production;
import obronix.me.beta.accounting.search.SearchContract;
import obronix.me.beta.accounting.util.ACorpoEditTextChanger;
import obronix.me.beta.utils.SendinBlueUtils;
import obronix.me.beta.utils.Util;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputLayout;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

public class ProductionPopup {

    private AlertDialog.Builder dialogBuilder;
    /**
     * Created once in the constructor; show() and both button handlers act on this same instance.
     */
    private AlertDialog alertDialog;

    public ProductionPopup(Activity activity, Production production, BasePresenter mPresenter, boolean isUserADM) {
        dialogBuilder = new AlertDialog.Builder(activity);
        // Inflated with a null parent because the dialog supplies its own window; the view is set
        // on the builder before create() so the created dialog contains it.
        View view = activity.getLayoutInflater().inflate(R.layout.production_update_popup, null);

        dialogBuilder.setView(view);
        alertDialog = dialogBuilder.create();

        TextView textLong = (TextView) view.findViewById(R.id.textLong);

        final EditText parUgual = (EditText) view.findViewById(R.id.parUgualiEdit);
        final EditText lung = (EditText) view.findViewById(R.id.LungEdit);
        final EditText larg = (EditText) view.findViewById(R.id.LargEdit);
        final EditText hPeso = (EditText) view.findViewById(R.id.HPesoEdit);

        final EditText note = (EditText) view.findViewById(R.id.noteEdit);
        final TextView quantity = (TextView) view.findViewById(R.id.quantity_total_amounted_used_text);
        final TextView u_m = (TextView) view.findViewById(R.id.u_m_text);
        final TextView u_pricing = (TextView) view.findViewById(R.id.u_pricing_text);
        final TextView total_cost = (TextView) view.findViewById(R.id.total_cost_text);
        final TextView modAddNotePopup = (TextView) view.findViewById(R.id.modAddNotePopup);
        u_m.setText(production.getUnitOfMeasure());
        textLong.setText(production.getDescription());

        // production and its unit of measure must be non-null at this point; the unit alone
        // decides which of the two branches shapes the dialog.
        if(UtilAccounting.isACorpoProcess(production.getUnitOfMeasure())) {
            //It's ACorpo, fix the labels and disable the dynamic calculation of the total amouned used
            TextInputLayout parUgualiTextInputLayout = (TextInputLayout) view.findViewById(R.id.parUgualiEditText);
            // The shared first field is relabelled as a completion percentage; in this branch it
            // is the only input that drives the cost.
            parUgualiTextInputLayout.setHint(activity.getResources().getString(R.string.accounting_perc_completed));
            // Default-locale pattern with grouping and at most two decimals. For example, 1234.567
            // shows as "1,234.57", or as "1.234,57" in a locale that uses comma decimals. The
            // confirm handler parses this text back using the default-locale separators.
            DecimalFormat df = new DecimalFormat("#,###.##");

            TextView total_cost_label = (TextView) view.findViewById(R.id.total_cost_label);
            total_cost_label.setText(activity.getResources().getString(R.string.accounting_current_total));
            TextView u_pricing_view = (TextView) view.findViewById(R.id.u_pricing_label);
            u_pricing_view.setText(activity.getResources().getString(R.string.accounting_total_price));
            // Here the pricing row shows the production's total price, not a unit price.
            u_pricing.setText(df.format(production.getTotalPrice()) + " " + activity.getResources().getString(R.string.accounting_currency));

            //Hide not required fields for a ACorpo process
            TextInputLayout lungEditText = (TextInputLayout) view.findViewById(R.id.LungEditText);
            TextInputLayout largEditText = (TextInputLayout) view.findViewById(R.id.LargEditText);
            TextInputLayout h_pesoEditText = (TextInputLayout) view.findViewById(R.id.HPesoEditText);
            TextView quantityLabel = (TextView) view.findViewById(R.id.quantity_total_amounted_used_label);
            // The three dimension inputs and the quantity row are hidden, and the confirm handler
            // does not read them in this branch.
            lungEditText.setVisibility(View.GONE);
            largEditText.setVisibility(View.GONE);
            h_pesoEditText.setVisibility(View.GONE);
            quantityLabel.setVisibility(View.GONE);
            quantity.setVisibility(View.GONE);
            if(production != null) {
                parUgual.setText(df.format(production.getAmountUsed()));
            }

            // amountUsed is a percentage of totalPrice: 40 used on a total of 2500 gives 40 * 2500
            // / 100 = 1000, shown as "1,000" plus the currency string.
            double costoreale = (production.getAmountUsed() * production.getTotalPrice()) / 100;

            total_cost.setText(df.format(costoreale) + " " + activity.getResources().getString(R.string.accounting_currency));

            EditText quantityForCalculus = parUgual;
            // The currency suffix, the percentage field, the cost label, the production and the
            // confirm button all go to ACorpoEditTextChanger, so any update while typing happens
            // there, not in this class.
            quantityForCalculus.addTextChangedListener(new ACorpoEditTextChanger(" " + activity.getResources().getString(R.string.accounting_currency), quantityForCalculus, total_cost, production, modAddNotePopup));

        } else {
            //It's not ACorpo, fix the labels
            TextInputLayout parUgualiTextInputLayout = (TextInputLayout) view.findViewById(R.id.parUgualiEditText);
            parUgualiTextInputLayout.setHint(activity.getResources().getString(R.string.acc_journal_production_parug));
            // The unit price is shown by plain string concatenation, without the DecimalFormat
            // used for the totals.
            u_pricing.setText(production.getUnitPrice() + " " + activity.getResources().getString(R.string.accounting_currency));

            // Zero means unset: such fields stay empty instead of showing "0.0", and other values
            // appear in Double's string form, e.g. 2.5 as "2.5".
            if(production.getParUg() != 0D) {
                parUgual.setText(production.getParUg() + "");
            }
            if(production.getLength() != 0D) {
                lung.setText(production.getLength() + "");
            }
            if(production.getWidth() != 0D) {
                larg.setText(production.getWidth() + "");
            }
            if(production.getHeightWeight() != 0D) {
                hPeso.setText(production.getHeightWeight() + "");
            }
            if(production.getNote() != null && production.getNote().length() > 0) {
                note.setText(production.getNote());
            }

            if(production != null) {
                // Starting from 1 and skipping zero factors makes each unset field neutral.
                // Example: parUg 2, heightWeight 1.5, length 3, width 0 gives 1 * 2 * 1.5 * 3 = 9;
                // with unit price 10 the cost shows "90". If all four are zero the quantity is 1.
                double quantityForCalculus = 1D;
                if(production.getParUg() != 0D)
                    quantityForCalculus *= production.getParUg();
                if(production.getHeightWeight() != 0D)
                    quantityForCalculus *= production.getHeightWeight();
                if(production.getLength() != 0D)
                    quantityForCalculus *= production.getLength();
                if(production.getWidth() != 0D)
                    quantityForCalculus *= production.getWidth();
                DecimalFormat df = new DecimalFormat("#,###.##");
                quantity.setText(df.format(quantityForCalculus));
                total_cost.setText(df.format(quantityForCalculus*production.getUnitPrice()) + " " + activity.getResources().getString(R.string.accounting_currency));

            }

            // One watcher per input, each told which field it watches and given all four fields,
            // so an edit in any of them can be checked against the full set and written to the
            // quantity and cost labels.
            parUgual.addTextChangedListener(new MyTextChangedListener(activity, parUgual, parUgual, lung, larg, hPeso, quantity, total_cost, modAddNotePopup, production));
            lung.addTextChangedListener(new MyTextChangedListener(activity, lung, parUgual, lung, larg, hPeso, quantity, total_cost, modAddNotePopup, production));
            larg.addTextChangedListener(new MyTextChangedListener(activity, larg, parUgual, lung, larg, hPeso, quantity, total_cost, modAddNotePopup, production));
            hPeso.addTextChangedListener(new MyTextChangedListener(activity, hPeso, parUgual, lung, larg, hPeso, quantity, total_cost, modAddNotePopup, production));

        }
        modAddNotePopup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The four dimension values default to 0. The a-corpo branch never assigns them,
                // so saving an a-corpo production stores 0 for length, width, parUg and
                // heightWeight.
                double toProdLunghezza = 0D, toProdLarghezza = 0D, toProdParUgual = 0D, toProdHperso = 0D;
                if(UtilAccounting.isACorpoProcess(production.getUnitOfMeasure())) {
                    String newParUgual = parUgual.getText().toString();
                    // Undo the DecimalFormat grouping: drop the locale grouping separators, then turn
                    // the locale decimal separator into '.', so "1.234,5" becomes "1234.5".
                    DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance();
                    newParUgual = newParUgual.replace(String.valueOf(symbols.getGroupingSeparator()), "");
                    newParUgual = newParUgual.replace(symbols.getDecimalSeparator(), '.');

                    // The edited percentage, normalised back from formatted text, becomes
                    // amountUsed.
                    production.setAmountUsed(Double.parseDouble(newParUgual));
                } else {
                    String lunghezzaproduction = lung.getText().toString();
                    String lunghezzaproduction1 = larg.getText().toString();
                    String lunghezzaproduction2 = hPeso.getText().toString();
                    String lunghezzaproduction3 = parUgual.getText().toString();


                    // Each dimension falls back to 0 when its text does not parse, empty fields
                    // included, matching the zero-means-unset rule used when loading.
                    try {
                        toProdParUgual = Double.parseDouble(lunghezzaproduction3);
                    } catch(Exception e){
                        toProdParUgual = 0D;
                    }
                    try {
                        toProdLunghezza = Double.parseDouble(lunghezzaproduction);
                    } catch(Exception e){
                        toProdLunghezza = 0D;
                    }
                    try {
                        toProdLarghezza = Double.parseDouble(lunghezzaproduction1);
                    } catch(Exception e){
                        toProdLarghezza = 0D;
                    }
                    try {
                        toProdHperso = Double.parseDouble(lunghezzaproduction2);
                    } catch(Exception e){
                        toProdHperso = 0D;
                    }

                    // amountUsed comes from whatever the quantity label shows, not from the values
                    // just parsed. That label is set at load and passed to the text watchers.
                    // Since it was formatted with at most two decimals, the stored amount carries
                    // at most two decimals.
                    String newParUgual = quantity.getText().toString();
                    DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance();
                    newParUgual = newParUgual.replace(String.valueOf(symbols.getGroupingSeparator()), "");
                    newParUgual = newParUgual.replace(symbols.getDecimalSeparator(), '.');

                    production.setAmountUsed(Double.parseDouble(newParUgual));
                }
                // These setters run for both branches and overwrite the dimensions the Production
                // held before.
                production.setLength(toProdLunghezza);
                production.setWidth(toProdLarghezza);
                production.setParUg(toProdParUgual);
                production.setHeightWeight(toProdHperso);
                // The note is always saved, an empty string included; the a-corpo branch never
                // pre-fills the note field.
                production.setNote(note.getText().toString());

                // The search presenter shows a loader, writes a tag and adds the production; the
                // accounting presenter edits it. Any other presenter saves nothing and only the
                // dismiss below runs.
                if(mPresenter instanceof SearchContract.Presenter) {
                    Util.showLoader(activity);
                    SearchContract.Presenter presenter = (SearchContract.Presenter) mPresenter;
                    SendinBlueUtils.writeTagToSB("jourSaveProdu");
                    presenter.addProduction(production);
                    alertDialog.dismiss();
                } else if(mPresenter instanceof AccountingContract.Presenter) {
                    AccountingContract.Presenter presenter = (AccountingContract.Presenter) mPresenter;
                    presenter.editProduction(production);
                    alertDialog.dismiss();
                }
                alertDialog.dismiss();

            }
        });
        // setOnClickListener makes a view clickable, so this call must come after it to leave the
        // confirm button inert at first; the text watchers were given this same view.
        modAddNotePopup.setClickable(false);
        final TextView cancButtoncont = (TextView) view.findViewById(R.id.modMenuCancel);
        cancButtoncont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        // Non-admins lose both price rows and their labels; the values are still computed and
        // saved.
        if(!isUserADM) {
            u_pricing.setVisibility(View.GONE);
            total_cost.setVisibility(View.GONE);
            view.findViewById(R.id.total_cost_label).setVisibility(View.GONE);
            view.findViewById(R.id.u_pricing_label).setVisibility(View.GONE);
        }
    }

    public void show() {
        alertDialog.show();
        // The window background is replaced by a transparent one after show(), so only the
        // inflated layout's own background is drawn.
        alertDialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
    }
}

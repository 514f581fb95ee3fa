/*
 * Edits one production entry handed over in the launching intent and saves it through the
 * presenter. onCreateView binds the widgets, fills them from the entry, hides the dimension rows
 * when UtilAccounting.isACorpoProcess holds for the unit, and wires the click handlers. Each
 * tappable row opens CalculatorActivity with the current value and expression. onActivityResult
 * routes the returned value by request code into the matching field and the entry, and
 * computeTotal then refreshes the displayed total and, for other units, the amount and price. The
 * save button copies the note and its backup into the entry before delegating.
 */
package obronix.me.beta.accounting.production;

import obronix.me.beta.R;
import obronix.me.beta.accounting.model.Production;
import obronix.me.beta.accounting.production.calculator.CalculatorActivity;
import obronix.me.beta.accounting.search.SearchView;
import obronix.me.beta.accounting.search.util.UtilAccounting;
import obronix.me.beta.utils.OpenAIClient;
import obronix.me.beta.utils.Util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class ProductionView extends Fragment implements ProductionContract.View {
    /**
     * Bound in onCreateView; the edit* views mirror Production fields and are rewritten after each
     * calculator result.
     */
    private TextView editCompany, editLen, editLar, editWeight, editQT, editPart, editPU, editUM, description, total;
    private TextView cancelButton, saveButton, labelPartUg, prezzoUnitLabel;
    /**
     * Rows the user taps to open the calculator; the width, length, height, total-quantity and
     * total rows are hidden when isACorpoProcess holds.
     */
    private LinearLayout linearWidth, linearLength, linearHeight, linearPU, linearQTot,linearTot;
    /**
     * Divider images; sperator1 and sperator5 stay visible in every case, while the others are
     * hidden together with the rows.
     */
    private ImageView sperator1,sperator2,sperator3,sperator4,sperator5,sperator6,sperator4_2;

    /**
     * Request codes for CalculatorActivity; their distinct values let onActivityResult tell which
     * field a result belongs to, so a new calculator field needs a new distinct code and its own
     * branch there.
     */
    int PART_FIELD = 441;
    int PART_LEN = 442;
    int PART_WEIGHT = 443;
    int PART_LAR = 444;
    int ACORPO_FIELD = 445;


    private EditText editNote;

    /**
     * Entry being edited, shared by the listeners, onActivityResult and computeTotal and changed
     * in place; it is set only when the launching intent carried a "production" extra.
     */
    private Production production;

    private ProductionContract.Presenter presenter;

    /**
     * Kept so the anonymous listeners start the calculator from this fragment, which makes the
     * results arrive in this fragment's onActivityResult.
     */
    private Fragment fragment;

    private SearchView searchView;


    public static ProductionView newInstance() {
        return new ProductionView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        Activity activityLoc = getActivity();
        fragment = this;

        View root = inflater.inflate(R.layout.production_view, container, false);

        // getSerializableExtra returns null when no "production" extra is present, and in that
        // case the form is not filled.
        production = (Production) activityLoc.getIntent().getSerializableExtra("production");

        editPart = (TextView) root.findViewById(R.id.editPart);
        editLen = (TextView) root.findViewById(R.id.editLen);
        editWeight = (TextView) root.findViewById(R.id.editWeight);
        editLar = (TextView) root.findViewById(R.id.editLar);
        editUM = (TextView) root.findViewById(R.id.editUM);
        editPU = (TextView) root.findViewById(R.id.editPU);
        editQT = (TextView) root.findViewById(R.id.editQT);
        editCompany = (TextView) root.findViewById(R.id.editCompany);
        total = (TextView) root.findViewById(R.id.total);
        description = (TextView) root.findViewById(R.id.description);
        saveButton = (TextView) root.findViewById(R.id.modAddNotePopup);
        cancelButton = (TextView) root.findViewById(R.id.modMenuCancel);
        linearPU = (LinearLayout) root.findViewById(R.id.linearPU);
        linearWidth = (LinearLayout) root.findViewById(R.id.linearWidth);
        linearLength = (LinearLayout) root.findViewById(R.id.linearLength);
        linearHeight = (LinearLayout) root.findViewById(R.id.linearHeight);
        linearQTot = (LinearLayout) root.findViewById(R.id.linearQTot);
        editNote = (EditText) root.findViewById(R.id.editNote);
        linearTot = (LinearLayout) root.findViewById(R.id.linearTot);
        labelPartUg = (TextView) root.findViewById(R.id.labelPartUg);

        sperator1 = (ImageView) root.findViewById(R.id.sperator1);
        sperator2 = (ImageView) root.findViewById(R.id.sperator2);
        sperator3 = (ImageView) root.findViewById(R.id.sperator3);
        sperator4 = (ImageView) root.findViewById(R.id.sperator4);
        sperator5 = (ImageView) root.findViewById(R.id.sperator5);
        sperator6 = (ImageView) root.findViewById(R.id.sperator6);
        sperator4_2 = (ImageView) root.findViewById(R.id.sperator4_2);

        prezzoUnitLabel = (TextView) root.findViewById(R.id.prezzoUnitLabel);


        if (production != null) {
            // For isACorpoProcess units the part field shows amountUsed, and for other units it
            // shows parUg, matching the field the calculator writes back in each case.
            if (UtilAccounting.isACorpoProcess(production.getUnitOfMeasure())) {
                editPart.setText(production.getAmountUsed() + "");
            } else {
                editPart.setText(production.getParUg() + "");
            }
            editLen.setText(production.getLength() + "");
            editWeight.setText(production.getHeightWeight() + "");
            editLar.setText(production.getWidth() + "");
            editUM.setText(production.getUnitOfMeasure() + "");
            editPU.setText(production.getUnitPrice() + "");
            editQT.setText(production.getTotalQuantity() + "");

            // A null assigned company is shown as an empty string rather than the text "null".
            String prod = "";
            if (production.getAssignedCompany() != null) {
                prod = production.getAssignedCompany();
            }
            editCompany.setText(prod + "");

            description.setText(production.getDescription());
            editNote.setText(production.getNote());
            // Runs once so the total reflects the loaded values before any edit; for
            // non-isACorpoProcess units this also rewrites amountUsed and totalPrice on the entry.
            computeTotal();
        }

        if (production != null && UtilAccounting.isACorpoProcess(production.getUnitOfMeasure())) {
            // Relabels the part and unit-price rows with the accounting_perc_completed and
            // accounting_total_price strings, because for these units the part row edits
            // amountUsed.
            labelPartUg.setText(activityLoc.getResources().getString(R.string.accounting_perc_completed));
            prezzoUnitLabel.setText(activityLoc.getResources().getString(R.string.accounting_total_price));
            linearWidth.setVisibility(View.GONE);
            linearLength.setVisibility(View.GONE);
            linearHeight.setVisibility(View.GONE);
            linearQTot.setVisibility(View.GONE);
            linearTot.setVisibility(View.GONE);

            sperator2.setVisibility(View.GONE);
            sperator3.setVisibility(View.GONE);
            sperator4.setVisibility(View.GONE);
            sperator4_2.setVisibility(View.GONE);
            sperator6.setVisibility(View.GONE);
        }

        linearPU.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(activityLoc, CalculatorActivity.class);

                // The request code chosen here decides which entry field onActivityResult updates:
                // ACORPO_FIELD writes amountUsed, and PART_FIELD writes parUg.
                if (UtilAccounting.isACorpoProcess(production.getUnitOfMeasure())) {
                    intent.putExtra("total", production.getAmountUsed());
                    intent.putExtra("exp", production.getAmountUsedExp());
                    fragment.startActivityForResult(intent, ACORPO_FIELD);
                } else {
                    intent.putExtra("total", production.getParUg());
                    intent.putExtra("exp", production.getParUgExp());
                    fragment.startActivityForResult(intent, PART_FIELD);
                }

            }
        });

        linearWidth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(activityLoc, CalculatorActivity.class);
                // The current value and its stored expression go to the calculator as the "total"
                // and "exp" extras; every field uses the same two keys.
                intent.putExtra("total", production.getWidth());
                intent.putExtra("exp", production.getWidthExp());
                fragment.startActivityForResult(intent, PART_LAR);
            }
        });

        linearLength.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(activityLoc, CalculatorActivity.class);
                intent.putExtra("total", production.getLength());
                intent.putExtra("exp", production.getLengthExp());
                fragment.startActivityForResult(intent, PART_LEN);

            }
        });

        linearHeight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(activityLoc, CalculatorActivity.class);
                intent.putExtra("total", production.getHeightWeight());
                intent.putExtra("exp", production.getHeightWeightExp());
                fragment.startActivityForResult(intent, PART_WEIGHT);

            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The backup keeps the earlier note text only when the note changed: a previous
                // "A" and a current "B" store the backup "A", while an unchanged note stores an
                // empty backup.
                String prevNote = OpenAIClient.getPreviousNotes();
                String currentAccNote = editNote.getText().toString();

                String backupNote = "";

                if(!prevNote.equals(currentAccNote)){
                    backupNote = prevNote;
                }

                // Note and backup are set on the entry before saving because the interactor reads
                // both for its analytics events.
                production.setNote(currentAccNote);
                production.setNoteBackup(backupNote);

                // Saving is asynchronous; the activity closes only when showToastAdded runs after
                // a successful write.
                presenter.saveProduction(production);
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Closes the host activity without calling the presenter, so nothing is written.
                getActivity().finish();
            }
        });

        // Users without the accounting permission do not see the unit price field, while the rest
        // of the form stays usable.
        if(!presenter.isAccounting())editPU.setVisibility(View.GONE);

        return root;
    }

    @Override
    public void setPresenter(ProductionContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showLoader() {
        Util.showLoader(getActivity());
    }

    @Override
    public void hideLoader() {
        Util.hideLoader();
    }

    @Override
    public Activity getActivityMethod() {
        // Returns null while the fragment is not attached to an activity.
        return getActivity();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Each branch applies only on RESULT_OK, so a cancelled calculator leaves both the field
        // and the entry unchanged; a missing resultTotal extra reads as 0.
        if (requestCode == PART_FIELD) {
            if (resultCode == Activity.RESULT_OK) {
                double result = data.getDoubleExtra("resultTotal", 0);
                String expression = data.getStringExtra("resultExpression");

                // The text shows the raw double (2.5 shows as "2.5"), while the entry stores both
                // the value and the expression that produced it.
                editPart.setText(result + "");
                production.setParUg(result);
                production.setParUgExp(expression);
                computeTotal();

            }
        } else if (requestCode == PART_LAR) {
            if (resultCode == Activity.RESULT_OK) {
                double result = data.getDoubleExtra("resultTotal", 0);
                String expression = data.getStringExtra("resultExpression");

                editLar.setText(result + "");
                production.setWidth(result);
                production.setWidthExp(expression);
                computeTotal();

            }
        } else if (requestCode == PART_LEN) {
            if (resultCode == Activity.RESULT_OK) {
                double result = data.getDoubleExtra("resultTotal", 0);
                String expression = data.getStringExtra("resultExpression");

                editLen.setText(result + "");
                production.setLength(result);
                production.setLengthExp(expression);
                computeTotal();

            }
        } else if (requestCode == PART_WEIGHT) {
            if (resultCode == Activity.RESULT_OK) {
                double result = data.getDoubleExtra("resultTotal", 0);
                String expression = data.getStringExtra("resultExpression");

                editWeight.setText(result + "");
                production.setHeightWeight(result);
                production.setHeightWeightExp(expression);
                computeTotal();

            }
        }else if (requestCode == ACORPO_FIELD) {
            if (resultCode == Activity.RESULT_OK) {
                double result = data.getDoubleExtra("resultTotal", 0);
                String expression = data.getStringExtra("resultExpression");

                editPart.setText(result + "");
                production.setAmountUsed(result);
                production.setAmountUsedExp(expression);
                computeTotal();

            }
        }
    }

    /**
     * Multiplies the dimensions and the part count, treating zeros as 1: width 2, length 3, height
     * 0 and part 4 give 2*3*1*4 = 24, shown as "24.00". For isACorpoProcess units amountUsed is a
     * further factor, so part 50 and amountUsed 200 with no dimensions give 10000.00.
     */
    public void computeTotal() {
        double width = production.getWidth();
        double length = production.getLength();
        double height = production.getHeightWeight();
        double part = production.getParUg();
        double aCorpo = production.getAmountUsed();

        // amountUsed is not part of this check, so when the three dimensions and part are all zero
        // the total shows 0.0 whatever amountUsed holds, and the entry's amountUsed and totalPrice
        // are left untouched.
        if (width == 0 && length == 0 && height == 0 && part == 0) {
            total.setText("0.0");
        } else {

            // Unset dimensions count as 1 so they don't zero the product
            if (width == 0) width = 1;
            if (length == 0) length = 1;
            if (height == 0) height = 1;
            if (part == 0) part = 1;
            if(aCorpo == 0) aCorpo = 1;

            double tot = 0;
            if(UtilAccounting.isACorpoProcess(production.getUnitOfMeasure())){
                tot = width * length * height * part * aCorpo;
            }else{
                tot = width * length * height * part;
            }



            // Only the display is rounded, to two decimals with HALF_UP; the stored values keep
            // full precision.
            total.setText(new BigDecimal(tot).setScale(2, RoundingMode.HALF_UP) + "");
            // For entries other than isACorpoProcess, the unrounded product is stored as amountUsed,
            // replacing the value read at the start of this method.
            if(!UtilAccounting.isACorpoProcess(production.getUnitOfMeasure())){
                production.setAmountUsed(tot);
            }

            // Total price is quantity times unit price, so 24 * 1.5 = 36.0; for isACorpoProcess
            // units neither amountUsed nor totalPrice is changed here.
            if(!UtilAccounting.isACorpoProcess(production.getUnitOfMeasure())){
                production.setTotalPrice(tot * production.getUnitPrice());
            }
        }

    }

    @Override
    public void showToastAdded(){
        // Shows the confirmation and closes the host activity, which ends the edit flow after a
        // successful save.
        Toast toast=Toast.makeText(getContext(),getResources().getString(R.string.acc_added),Toast.LENGTH_LONG);
        toast.show();
        getActivity().finish();
    }
}

/*
 * Shows a dialog where the user picks a start and end date, ticks which of four sections
 * (production, equipment, worker, material) to include, and can tap an image to launch
 * SignActivity. On confirm it checks the dates and that at least one box is ticked, then dismisses
 * and hands the choices to the fragment, which must implement PrintAccountingListener. All state
 * sits in static fields shared by show and getSignImageView, so getSignImageView works only after
 * show has run and before the dismiss listener clears the fields.
 */
package obronix.me.beta.accounting.pdf.dialogs;

import obronix.me.beta.R;
import obronix.me.beta.accounting.pdf.PrintAccountingListener;
import obronix.me.beta.gallery.adapter.sign.SignActivity;
import obronix.me.beta.utils.Costants;
import obronix.me.beta.utils.Util;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import java.util.Calendar;

public class AccountingPrintDialog {

    /**
     * Each call to show overwrites these statics, so they always describe the most recently shown
     * dialog.
     */
    private static Activity activity;
    private static PrintAccountingListener printAccountingListener;
    private static Fragment fragment;
    private static String startDateValue;
    private static String endDateValue;
    /**
     * sign and addText point into the latest dialog's inflated view; the dismiss listener also
     * uses sign to tell whether its own dialog is still the current one.
     */
    private static ImageView sign;
    private static TextView addText;


    public static void show(Activity activity, String start, String end, Fragment fragment) {

        AccountingPrintDialog.activity = activity;
        startDateValue = start;
        endDateValue = end;
        AccountingPrintDialog.fragment = fragment;
        // The cast throws ClassCastException if the fragment does not implement
        // PrintAccountingListener.
        printAccountingListener = (PrintAccountingListener) fragment;


        AlertDialog.Builder builder = new AlertDialog.Builder(AccountingPrintDialog.activity);
        // Inflated with a null parent because the AlertDialog supplies the container once setView
        // is called.
        View view = AccountingPrintDialog.activity.getLayoutInflater().inflate(R.layout.accounting_module_print_popup, null);
        builder.setView(view);
        final AlertDialog alertDialog = builder.create();

        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Clears the statics only if sign still refers to this dialog's image view; if a
                // later show has replaced sign, dismissing this older dialog leaves the newer
                // dialog's state untouched.
                if (sign == view.findViewById(R.id.sign_image)) {
                    AccountingPrintDialog.activity = null;
                    AccountingPrintDialog.fragment = null;
                    printAccountingListener = null;
                    sign = null;
                    addText = null;
                }
            }
        });
        Util.dismissOnDestroy(fragment, alertDialog);

        RelativeLayout startDate = view.findViewById(R.id.start_date);
        RelativeLayout endDate = view.findViewById(R.id.end_date);
        final TextView textStart = view.findViewById(R.id.start_date_label);
        final TextView textEnd = view.findViewById(R.id.end_date_label);
        addText = view.findViewById(R.id.add_text);
        sign = view.findViewById(R.id.sign_image);



        // Both labels are prefilled only when both dates are given; if either is null, both keep
        // their inflated text.
        if (startDateValue != null && endDateValue != null) {
            textStart.setText(startDateValue);
            textEnd.setText(endDateValue);
        }

        // A single Calendar, shared by both pickers, supplies their initial year, month and day
        // and is passed to Util.setDatePickerDialog along with the label to fill.
        final Calendar myCalendar = Calendar.getInstance();


        startDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calendar.MONTH is zero-based, which is the form DatePickerDialog expects for its
                // month argument.
                new DatePickerDialog(AccountingPrintDialog.activity, Util.setDatePickerDialog(textStart, myCalendar), myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
        endDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(AccountingPrintDialog.activity, Util.setDatePickerDialog(textEnd, myCalendar), myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        final CheckBox checkProduction = view.findViewById(R.id.check_production);
        final CheckBox checkWorker = view.findViewById(R.id.check_worker);
        final CheckBox checkEquipment = view.findViewById(R.id.check_equipment);
        final CheckBox checkMaterial = view.findViewById(R.id.check_material);

        TextView addButton = view.findViewById(R.id.modAddNote);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final String startDate = textStart.getText().toString();
                final String endDate = textEnd.getText().toString();


                // Checks run in order: empty start, empty end, then start later than end; equal
                // dates pass because only compareTo greater than zero is rejected, so a range
                // starting and ending on the same day is accepted.
                if(startDate.equalsIgnoreCase(""))
                    Toast.makeText(AccountingPrintDialog.activity, AccountingPrintDialog.activity.getString(R.string.general_text_error), Toast.LENGTH_LONG).show();
                else if(endDate.equalsIgnoreCase(""))
                    Toast.makeText(AccountingPrintDialog.activity, AccountingPrintDialog.activity.getString(R.string.general_text_error), Toast.LENGTH_LONG).show();
                else if(Util.getDateFromString(startDate).compareTo(Util.getDateFromString(endDate)) > 0){
                    Toast.makeText(AccountingPrintDialog.activity, AccountingPrintDialog.activity.getString(R.string.task_date_text_error), Toast.LENGTH_LONG).show();
                }
                else{
                    // At least one section must be ticked; with all four unticked the
                    // acc_print_error toast shows and the dialog stays open.
                    if(checkProduction.isChecked() || checkEquipment.isChecked() || checkWorker.isChecked() || checkMaterial.isChecked()){
                        alertDialog.dismiss();
                        // Arguments go in the order production, equipment, worker, material, which
                        // differs from the order the boxes were looked up above.
                        printAccountingListener.onAccountingPrintClicked(startDate, endDate, checkProduction.isChecked(), checkEquipment.isChecked(), checkWorker.isChecked(), checkMaterial.isChecked());
                    }
                    else
                        Toast.makeText(AccountingPrintDialog.activity, AccountingPrintDialog.activity.getString(R.string.acc_print_error), Toast.LENGTH_LONG).show();
                }


            }
        });

        TextView cancelButton = view.findViewById(R.id.modMenuCancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });



        sign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity is started from the fragment, so the result is delivered to that
                // fragment's onActivityResult.
                Intent signIntent = new Intent(AccountingPrintDialog.activity, SignActivity.class);
                // request code the fragment uses to recognise the signature result
                AccountingPrintDialog.fragment.startActivityForResult(signIntent, Costants.ACCOUNTING_PRINT_SIGN_ACTIVITY);
            }
        });


        alertDialog.show();


        // Replaces the window's default background with a transparent one, so only the inflated
        // layout's own drawing is visible.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

    }

    /**
     * Hides the add_text label as a side effect and returns the image view; both fields must still
     * be set, otherwise this throws NullPointerException.
     */
    public static ImageView getSignImageView() {
        addText.setVisibility(View.GONE);
        return sign;
    }


}

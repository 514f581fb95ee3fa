/*
 * Reuses the accounting print layout for a journal print: the same date range and four checkboxes,
 * but the signature image and its add-text label are hidden and the worker box gets a
 * journal-specific label. On confirm it validates the dates, dismisses, and passes the dates and
 * the four box states to the fragment, which must implement PrintJournalListener. State is kept in
 * static fields that each show call overwrites and that the dismiss listener clears. Unlike the
 * accounting dialog, no box has to be ticked.
 */
package obronix.me.beta.accounting.pdf.dialogs;

import obronix.me.beta.R;
import obronix.me.beta.accounting.pdf.PrintJournalListener;
import obronix.me.beta.utils.Util;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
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

public class JournalPrintDialog {

    private static Activity activity;
    private static PrintJournalListener printJournalListener;
    private static Fragment fragment;
    private static String startDateValue;
    private static String endDateValue;
    /**
     * The signature view is hidden here, so sign serves only as the marker the dismiss listener
     * compares against.
     */
    private static ImageView sign;


    public static void show(Activity activity, String start, String end, Fragment fragment) {

        JournalPrintDialog.activity = activity;
        startDateValue = start;
        endDateValue = end;
        JournalPrintDialog.fragment = fragment;
        // Throws ClassCastException if the fragment does not implement PrintJournalListener.
        printJournalListener = (PrintJournalListener) fragment;


        AlertDialog.Builder builder = new AlertDialog.Builder(JournalPrintDialog.activity);
        View view = JournalPrintDialog.activity.getLayoutInflater().inflate(R.layout.accounting_module_print_popup, null);
        builder.setView(view);
        final AlertDialog alertDialog = builder.create();

        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Clears the shared state only if sign still belongs to this dialog's view, so
                // dismissing an older dialog does not wipe a newer one's fields.
                if (sign == view.findViewById(R.id.sign_image)) {
                    JournalPrintDialog.activity = null;
                    JournalPrintDialog.fragment = null;
                    printJournalListener = null;
                    sign = null;
                }
            }
        });
        Util.dismissOnDestroy(fragment, alertDialog);

        RelativeLayout startDate = view.findViewById(R.id.start_date);
        RelativeLayout endDate = view.findViewById(R.id.end_date);
        final TextView textStart = view.findViewById(R.id.start_date_label);
        final TextView textEnd = view.findViewById(R.id.end_date_label);
        sign = view.findViewById(R.id.sign_image);
        // The shared layout has a signature area that journal printing does not use, so both the
        // image and its label are hidden.
        sign.setVisibility(View.GONE);
        view.findViewById(R.id.add_text).setVisibility(View.GONE);

        // Both labels are filled only when both dates are non-null; otherwise both keep their
        // inflated text.
        if (startDateValue != null && endDateValue != null) {
            textStart.setText(startDateValue);
            textEnd.setText(endDateValue);
        }

        // This one Calendar gives both pickers their starting year, month and day and is handed to
        // Util.setDatePickerDialog together with the label to update.
        final Calendar myCalendar = Calendar.getInstance();


        startDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(JournalPrintDialog.activity, Util.setDatePickerDialog(textStart, myCalendar), myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
        endDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(JournalPrintDialog.activity, Util.setDatePickerDialog(textEnd, myCalendar), myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        final CheckBox checkProduction = view.findViewById(R.id.check_production);
        final CheckBox checkWorker = view.findViewById(R.id.check_worker);
        // Only the worker checkbox gets new text; the other three keep the labels from the shared
        // layout.
        checkWorker.setText(JournalPrintDialog.activity.getResources().getString(R.string.acc_journal_print_dialog_worker));
        final CheckBox checkEquipment = view.findViewById(R.id.check_equipment);
        final CheckBox checkMaterial = view.findViewById(R.id.check_material);

        TextView addButton = view.findViewById(R.id.modAddNote);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final String startDate = textStart.getText().toString();
                final String endDate = textEnd.getText().toString();


                // Rejects an empty start, then an empty end, then a start later than the end;
                // equal dates pass, since only compareTo greater than zero is refused.
                if(startDate.equalsIgnoreCase(""))
                    Toast.makeText(JournalPrintDialog.activity, JournalPrintDialog.activity.getString(R.string.general_text_error), Toast.LENGTH_LONG).show();
                else if(endDate.equalsIgnoreCase(""))
                    Toast.makeText(JournalPrintDialog.activity, JournalPrintDialog.activity.getString(R.string.general_text_error), Toast.LENGTH_LONG).show();
                else if(Util.getDateFromString(startDate).compareTo(Util.getDateFromString(endDate)) > 0){
                    Toast.makeText(JournalPrintDialog.activity, JournalPrintDialog.activity.getString(R.string.task_date_text_error), Toast.LENGTH_LONG).show();
                }
                else{
                    // Unlike the accounting dialog, there is no ticked-box requirement: with all
                    // four unticked the listener still runs, with four false flags.
                    alertDialog.dismiss();
                    // Flags are passed as production, equipment, worker, material, not in the
                    // order the boxes were looked up.
                    printJournalListener.onJournalPrintClicked(startDate, endDate, checkProduction.isChecked(), checkEquipment.isChecked(), checkWorker.isChecked(), checkMaterial.isChecked());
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


        alertDialog.show();


        // A transparent window background leaves only the inflated layout's own drawing visible.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

    }


}

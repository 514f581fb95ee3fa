/*
 * Shows a dialog for choosing a start and end date and passes a valid range to the calling
 * fragment's print callback. `show` stores the activity, the initial dates and the fragment in
 * static fields, then builds the dialog. Two date pickers fill the labels. The generate button
 * checks that both labels are filled and in order before it dismisses the dialog and calls the
 * listener. The click handlers read the static fields when they run, so they use whatever the most
 * recent `show` call stored.
 */
package obronix.me.beta.reports.journal_dm.popups;

import obronix.me.beta.R;
import obronix.me.beta.reports.journal_dm.interfaces.PrintJournalDMListener;
import obronix.me.beta.utils.Util;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import java.util.Calendar;
import java.util.Date;

public class JournalDMPrintDialog {

    /**
     * Static, so one set of values is shared by every dialog; each `show` call overwrites all
     * four.
     */
    private static Activity activity;
    private static PrintJournalDMListener printJournalListener;
    private static String startDateValue, endDateValue;
    private static Fragment fragment;

    public static void show(Activity activity, String startDateValue, String endDateValue, Fragment fragment) {
        JournalDMPrintDialog.activity = activity;
        JournalDMPrintDialog.startDateValue = startDateValue;
        JournalDMPrintDialog.endDateValue = endDateValue;
        JournalDMPrintDialog.fragment = fragment;
        // The fragment must implement `PrintJournalDMListener`; otherwise this cast throws
        // `ClassCastException` before any dialog is built.
        printJournalListener = (PrintJournalDMListener) JournalDMPrintDialog.fragment;

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(JournalDMPrintDialog.activity);
        final View dialogView = JournalDMPrintDialog.activity.getLayoutInflater().inflate(R.layout.journal_dm_print_popup, null);
        dialogBuilder.setView(dialogView);

        final AlertDialog alertDialog = dialogBuilder.create();

        final RelativeLayout startDateLayout = (RelativeLayout) dialogView.findViewById(R.id.start_date);
        final RelativeLayout endDateLayout = (RelativeLayout) dialogView.findViewById(R.id.end_date);
        final TextView modMenuCancel = (TextView) dialogView.findViewById(R.id.modMenuCancel);
        final TextView generatePDF = (TextView) dialogView.findViewById(R.id.generatePDF);
        final TextView textStart = (TextView) dialogView.findViewById(R.id.start_date_label);
        final TextView textEnd = (TextView) dialogView.findViewById(R.id.end_date_label);

        // Prefills only when both dates are given; with either one null, both labels keep the text
        // from the layout.
        if (JournalDMPrintDialog.startDateValue != null && JournalDMPrintDialog.endDateValue != null) {
            textStart.setText(JournalDMPrintDialog.startDateValue);
            textEnd.setText(JournalDMPrintDialog.endDateValue);
        }


        // One calendar serves both pickers, and each picker opens at the year, month and day it
        // holds, which start as the current date when the dialog is built.
        final java.util.Calendar myCalendar = java.util.Calendar.getInstance();

        startDateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passing `textStart` decides which label the picked date is written to; the end
                // picker below passes `textEnd`.
                DatePickerDialog picker = new DatePickerDialog(JournalDMPrintDialog.activity, Util.setDatePickerDialog(textStart, myCalendar), myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH));
                picker.show();
            }

        });

        endDateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DatePickerDialog picker = new DatePickerDialog(JournalDMPrintDialog.activity, Util.setDatePickerDialog(textEnd, myCalendar), myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH));
                picker.show();
            }
        });

        generatePDF.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String startDate = textStart.getText().toString();
                String endDate = textEnd.getText().toString();

                // An empty label stops generation with a general error toast; the start date is
                // checked before the end date.
                if (startDate.equalsIgnoreCase("")) {
                    Toast.makeText(JournalDMPrintDialog.activity, JournalDMPrintDialog.activity.getString(R.string.general_text_error), Toast.LENGTH_LONG).show();
                } else if (endDate.equalsIgnoreCase("")) {
                    Toast.makeText(JournalDMPrintDialog.activity, JournalDMPrintDialog.activity.getString(R.string.general_text_error), Toast.LENGTH_LONG).show();
                } else {

                    Date startDate4Check = Util.getDateFromString(startDate);
                    Date endDate4Check = Util.getDateFromString(endDate);

                    // Only a start strictly after the end is rejected, so equal dates pass and a
                    // one-day range is allowed; for example, start 5th and end 3rd shows the
                    // date-order toast and keeps the dialog open.
                    if (startDate4Check.compareTo(endDate4Check) > 0) {
                        Toast.makeText(JournalDMPrintDialog.activity, JournalDMPrintDialog.activity.getString(R.string.task_date_text_error), Toast.LENGTH_LONG).show();
                    } else {
                        // The dialog closes before the listener runs, so whatever the listener
                        // shows appears without this dialog on top.
                        alertDialog.dismiss();
                        printJournalListener.onJournalPrintClicked(startDate, endDate);
                    }
                }

            }
        });

        modMenuCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });


        alertDialog.show();
        // Set after `show()`, this makes the window background transparent so only the inflated
        // layout's own background is visible.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

    }
}

/*
 * Static dialog helpers for the attendance export. The filter popup collects a start date, an end
 * date and an aggregation flag, checks them, and asks the presenter to retrieveAttendance.
 * showDatePicker fills a field with a dd/MM/yyyy date. saveExcelFile runs AsyncExcel's writer,
 * which calls showOpenFilePopup on success so the user can jump to the downloads list.
 */
package obronix.me.beta.accounting.util;

import obronix.me.beta.R;
import obronix.me.beta.accounting.AccountingContract;
import obronix.me.beta.accounting.AccountingView;
import obronix.me.beta.accounting.model.Accounting;
import obronix.me.beta.accounting.model.Worker;
import obronix.me.beta.utils.Util;

import android.app.DatePickerDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class AttendanceUtil {

    public static void showExcelFilterPopup(Accounting accounting,
                                            AccountingView accountingView,
                                            AccountingContract.Presenter presenter) {
        final Context context = accountingView.getContext();
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View view = LayoutInflater.from(context).inflate(R.layout.popup_show_filter_excel, null);
        builder.setView(view);
        final AlertDialog alertDialog = builder.create();

        // Both date fields open the date picker when tapped, so dates arrive in the picker's
        // format.
        final AutoCompleteTextView autocomplete_date = view.findViewById(R.id.autocomplete_date);
        autocomplete_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker(context, autocomplete_date);
            }
        });

        final AutoCompleteTextView autocomplete_dateEnd = view.findViewById(R.id.autocomplete_date_end);
        autocomplete_dateEnd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker(context, autocomplete_dateEnd);
            }
        });

        final CheckBox checkBox = view.findViewById(R.id.checkObject);
        TextView printExcel = view.findViewById(R.id.print_action);
        TextView cancel = view.findViewById(R.id.delete_cancel);

        printExcel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String startDate = autocomplete_date.getText().toString();
                String endDate = autocomplete_dateEnd.getText().toString();
                boolean isAggregated = checkBox.isChecked();

                // Both dates are required and the start must not be after the end
                if(Util.isStringNull(startDate)) {
                    autocomplete_date.setError(context.getString(R.string.insert_date_error));
                } else if(Util.isStringNull(endDate)){
                    autocomplete_dateEnd.setError(context.getString(R.string.insert_date_error));
                } else if(Util.getDateFromString(startDate).after(Util.getDateFromString(endDate))) {
                    autocomplete_dateEnd.setError(context.getString(R.string.task_date_text_error));
                } else {
                    // The loader is shown here and stays up until the export hides it.
                    alertDialog.dismiss();
                    accountingView.showLoader();
                    presenter.retrieveAttendance(accounting, startDate, endDate, isAggregated);
                }
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        alertDialog.show();
        // Outside touches do not close the filter popup; only Cancel or a valid Print does.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    ///Show DatePicker Dialog
    public static void showDatePicker(final Context context, final AutoCompleteTextView autoCompleteTextView) {
        // The picker opens on today's date.
        final Calendar currentDate = Calendar.getInstance();
        DatePickerDialog datePickerDialog;

        // Writes the picked date into the field
        DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                // monthOfYear is zero-based, as Calendar.MONTH expects, so it is set unchanged;
                // the calendar's time of day stays at now, but only the date is printed.
                SimpleDateFormat OldFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.ITALIAN);

                Calendar cal = Calendar.getInstance();
                cal.set(Calendar.YEAR, year);
                cal.set(Calendar.MONTH, monthOfYear);
                cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                String selectDate = OldFormat.format(cal.getTime());

                // Black replaces any placeholder-style colour once a real date is set.
                autoCompleteTextView.setTextColor(Color.BLACK);
                autoCompleteTextView.setText(selectDate);

            }
        };

        datePickerDialog = new DatePickerDialog(context, date, currentDate.get(Calendar.YEAR),
                currentDate.get(Calendar.MONTH), currentDate.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show();
    }

    public static void showOpenFilePopup(final Context context) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View view = LayoutInflater.from(context).inflate(R.layout.popup_show_excel, null);
        builder.setView(view);
        final AlertDialog alertDialog = builder.create();

        TextView cancelText = view.findViewById(R.id.delete_cancel);

        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        // Despite its id, the delete_action view opens the system downloads screen and then closes
        // the popup.
        TextView deleteText = view.findViewById(R.id.delete_action);

        deleteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS);
                context.startActivity(i);
                alertDialog.dismiss();
            }
        });

        alertDialog.show();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public static void saveExcelFile(AccountingView accountingView,
                         ArrayList<Worker> workers,
                         String startDate, String endDate,
                         boolean isAggregated) {

        // doInBackground is called directly, not through execute, so the file is written on the
        // calling thread before this method returns.
        new AsyncExcel(accountingView, workers,startDate, endDate, isAggregated).doInBackground();
    }
}

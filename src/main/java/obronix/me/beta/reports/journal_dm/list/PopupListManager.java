/*
 * Builds the two dialogs used for a journal list item. One is a menu to edit, duplicate or delete
 * a record; the other is a date picker that renames a record whose name is a date. Both act only
 * by calling the list presenter, which passes each change on to the interactor.
 */
package obronix.me.beta.reports.journal_dm.list;

import obronix.me.beta.R;
import obronix.me.beta.reports.journal_dm.models.JournalDMRecord;
import obronix.me.beta.reports.journal_dm.popups.JournalAddRecordDMPopup;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class PopupListManager {

    /**
     * Each action button starts its action and then dismisses the menu; delete runs at once, with
     * no confirmation step.
     */
    public static void showMenuPopup(final Activity activity, JournalDMRecord record, final JournalDMListContract.Presenter presenter) {
        final AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        LayoutInflater inflater = LayoutInflater.from(activity);
        View dialogView = inflater.inflate(R.layout.report_menu_popup, null);
        dialog.setView(dialogView);
        final AlertDialog alertDialog = dialog.create();

        TextView modMenuLabel = dialogView.findViewById(R.id.modMenuLabel);
        modMenuLabel.setText(record.getName());


        TextView modModify = dialogView.findViewById(R.id.modifyButton);
        modModify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new JournalAddRecordDMPopup(activity, record, presenter);
                alertDialog.dismiss();
            }
        });

        // The layout's share slot is reused for duplicate: it is forced visible and given the
        // duplicate label.
        TextView modDuplicate = dialogView.findViewById(R.id.modShare);
        modDuplicate.setVisibility(View.VISIBLE);
        modDuplicate.setText(activity.getString(R.string.report_duplicate));
        modDuplicate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.duplicateJournalDMRecord(record);
                alertDialog.dismiss();
            }
        });

        TextView modDelete = dialogView.findViewById(R.id.modMenuDelete);
        modDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.deleteJournalDMRecord(record);
                alertDialog.dismiss();
            }
        });

        TextView modCancel = dialogView.findViewById(R.id.modMenuCancel);
        modCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
        // The window background is cleared after show() so the dialog's default frame does not
        // appear around the custom layout.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * The record name is expected in dd/MM/yyyy form. The same formatter parses it to preset the
     * picker and formats the chosen date, so the saved name keeps that pattern.
     */
    public static void renameDialog(Context context, final JournalDMRecord record, final JournalDMListContract.Presenter presenter) {
        final Calendar myCalendar = Calendar.getInstance();
        final SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.ITALIAN);





        if(record != null){

            // A name that fails to parse is only logged; the picker then opens on today's date, as
            // it does for a null record.
            try {
                myCalendar.setTime(sdf.parse(record.getName()));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {

                Calendar selectedDate = Calendar.getInstance();

                selectedDate.set(Calendar.YEAR, year);
                // monthOfYear is zero-based, like Calendar.MONTH, so monthOfYear 2 with dayOfMonth
                // 5 is formatted as 05/03 followed by the year.
                selectedDate.set(Calendar.MONTH, monthOfYear);
                selectedDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                String name = sdf.format(selectedDate.getTime());

                // With a null record, the chosen date is discarded and nothing is saved.
                if (record != null) {
                    record.setName(name);

                    presenter.renameJournalDMRecord(record);
                }
            }

        };



        new DatePickerDialog(context, date, myCalendar
                .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                myCalendar.get(Calendar.DAY_OF_MONTH)).show();
    }
}

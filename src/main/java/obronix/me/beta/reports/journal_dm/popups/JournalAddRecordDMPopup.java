/*
 * Shows a dialog to create or edit a journal day record, which holds a date and a weather text.
 * With no record, it starts at today's date and a default weather string; with a record, it shows
 * that record's name and weather. Tapping the date field opens a date picker that writes a
 * dd/MM/yyyy string to the date field. Save either renames the given record or asks the presenter
 * to create a new one, then closes the dialog and logs an event.
 */
package obronix.me.beta.reports.journal_dm.popups;

import obronix.me.beta.R;
import obronix.me.beta.reports.journal_dm.list.JournalDMListContract;
import obronix.me.beta.reports.journal_dm.models.JournalDMRecord;
import obronix.me.beta.utils.BigQueryManager;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class JournalAddRecordDMPopup {

    private ImageView image;
    private EditText dataEdit;
    private EditText weatherEdit;
    /**
     * Holds the date that Save will use; both the constructor and the picker callback write to it.
     */
    private String date;
    private JournalDMListContract.Presenter mPresenter;
    private Activity activity;
    private AlertDialog alertDialog;
    private TextView save;
    private TextView addText;
    private String pathImage;
    private TextView cancel;
    private JournalDMRecord record;
    /**
     * This one format is used to show today's date, to parse the record's name and to format
     * picked dates, so a name must match dd/MM/yyyy to be parsed.
     */
    private SimpleDateFormat sdf;

    public JournalAddRecordDMPopup(Activity activity, JournalDMRecord record, JournalDMListContract.Presenter mPresenter) {
        this.activity = activity;
        this.record = record;
        this.mPresenter = mPresenter;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        final View view = inflater.inflate(R.layout.journal_dm_record_popup, null);
        builder.setView(view);
        this.alertDialog = builder.create();
        this.image = ((ImageView) view.findViewById(R.id.photo_view));
        this.dataEdit = ((EditText) view.findViewById(R.id.feedbackNoteEditText));
        this.weatherEdit = view.findViewById(R.id.weatherEditText);
        this.save = (TextView) view.findViewById(R.id.feedback_save);
        this.addText = ((TextView) view.findViewById(R.id.add_text));
        this.cancel = (TextView) view.findViewById(R.id.feedback_cancel);

        Calendar myCalendar = Calendar.getInstance();
        sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.ITALIAN);
        date = sdf.format(myCalendar.getTime());
        if(record == null) {
            dataEdit.setText(date);
            weatherEdit.setText(activity.getString(R.string.save_button_journal_dm_weather));
        } else {
            // When editing, the date stays equal to the record's name until the picker changes it,
            // so saving without picking keeps the same name.
            date = record.getName();
            dataEdit.setText(record.getName());
            weatherEdit.setText(record.getWeather());
        }

        this.dataEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker(activity, record);
            }
        });

        this.cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        this.save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String weather = weatherEdit.getText().toString();
                // Weather is overwritten only when the field is not empty, so clearing the field
                // while editing keeps the old weather.
                if (record != null) {
                    // The record passed in is changed in place before the presenter gets it.
                    record.setName(date);
                    if (weather != null && !weather.equalsIgnoreCase("")) {
                        record.setWeather(weather);
                    }
                    mPresenter.renameJournalDMRecord(record);
                } else {
                    JournalDMRecord newRecord = new JournalDMRecord();
                    newRecord.setName(date);
                    if (weather != null && !weather.equalsIgnoreCase("")) {
                        newRecord.setWeather(weather);
                    }
                    // The date is passed both as its own argument and inside newRecord.
                    mPresenter.createNewInstance(date, newRecord);
                }
                close();
                // The event is logged after the dialog closes; writeJournalEvent swallows any
                // logging failure.
                writeJournalEvent(BigQueryManager.Events.Journal.SAVE_RECORD, BigQueryManager.Events.Statuses.START, "", "", null, "", "");
            }
        });
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        dataEdit.requestFocus();
        imm.showSoftInput(dataEdit, InputMethodManager.SHOW_IMPLICIT);

        alertDialog.show();

        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void close() {
        alertDialog.dismiss();
    }

    private void showDatePicker(Activity activity, JournalDMRecord record) {
        Calendar newCalendar = Calendar.getInstance();
        // The picker opens on the record's saved date, not on a date picked earlier in this
        // dialog. With no record, or a name that fails to parse, it opens on today.
        if(record != null) {
            try {
                newCalendar.setTime(sdf.parse(record.getName()));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        DatePickerDialog datePickerDialog = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // monthOfYear is zero-based, like Calendar.MONTH, so it is set directly. For
                // example, day 5 with monthOfYear 2 formats as "05/03" followed by the year.
                Calendar newDate = Calendar.getInstance();
                newDate.set(Calendar.YEAR, year);
                newDate.set(Calendar.MONTH, monthOfYear);
                newDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                date = sdf.format(newDate.getTime());
                dataEdit.setText(date);
            }
        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show();
    }

    /**
     * Any exception from the logging call is logged and dropped, so it cannot disturb the save
     * that came before it.
     */
    private void writeJournalEvent(BigQueryManager.Events.Journal event, BigQueryManager.Events.Statuses status, String tag, String fileName, Integer fileSize, String content, String reportType) {
        try {
            BigQueryManager.writeJournalEvent(activity.getApplicationContext(), event, status, tag, fileName, fileSize, content, reportType);
        } catch (Exception e) {
            Log.e("JournalAddRecordDMPopup", "Error in sending journal event", e);
        }
    }
}

/*
 * Shows a time picker for one worker's worked hours, then saves the choice and hands the worker to
 * the presenter that opened it. Hours are kept as a double in hours.minutes form, where the
 * fraction is the minutes divided by 100, and the same form presets the picker. Worker and
 * presenter exist only through the two-argument constructor, so a fragment rebuilt through the
 * empty one closes itself in onCreate.
 */
package obronix.me.beta.accounting.util;

import obronix.me.beta.BasePresenter;
import obronix.me.beta.R;
import obronix.me.beta.accounting.AccountingContract;
import obronix.me.beta.accounting.model.Worker;
import obronix.me.beta.accounting.search.SearchContract;
import obronix.me.beta.utils.BigQueryManager;
import obronix.me.beta.utils.SendinBlueUtils;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

public class TimePickerFragmentWorker extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

    private final Worker worker;
    private final BasePresenter presenter;

    public TimePickerFragmentWorker(BasePresenter presenter, Worker worker) {
        this.worker = worker;
        this.presenter = presenter;
    }

    /**
     * Used by the system when it recreates the dialog. The worker and presenter are gone then, so
     * the dialog closes.
     */
    public TimePickerFragmentWorker() {
        this(null, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a worker, turning off the dialog mode keeps the fragment from building its
        // dialog, since onCreateDialog reads the worker and would fail on null.
        if (worker == null) {
            setShowsDialog(false);
            dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Default to the worker's saved hours (hours.minutes), or 8:00 if none are set

        final Calendar c = Calendar.getInstance();
        int hour = 8;
        int min = 0;
        double workedHours = worker.getWorkedHours();
        // Zero counts as unset, so a saved 0:00 also opens at 8:00. For 7.3 the hour is 7, and
        // (7.3 - 7) * 100 is about 29.99 in floating point, which round turns into 30.
        if (workedHours != 0) {
            hour = (int) (workedHours);
            min = (int) Math.round((workedHours - hour) * 100);
        }

        // Create a new instance of TimePickerDialog and return it
        TimePickerDialog timePickerDialog = new TimePickerDialog(getActivity(), TimePickerDialog.THEME_HOLO_LIGHT, this, hour, min,
                DateFormat.is24HourFormat(getActivity()));
        timePickerDialog.setTitle(R.string.accounting_timer_title);

        return timePickerDialog;
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        double hourSelected = Double.parseDouble(String.valueOf(hourOfDay));
        double minSelected =  Double.parseDouble(String.valueOf(minute));
        // hourOfDay runs 0 to 23 and minute 0 to 59, so 9:45 is stored as 9 + 45/100 = 9.45, the
        // form onCreateDialog reads back.
        worker.setWorkedHours(hourSelected + (minSelected/100));
        SendinBlueUtils.writeTagToSB("jourSaveWorker");
        writeAccountingEvent(BigQueryManager.Events.Accounting.SAVE_WORKER, BigQueryManager.Events.Statuses.START, "", "", null, "", "");
        // A presenter of neither contract type gets nothing, though the worker's hours have
        // already changed.
        if (presenter instanceof SearchContract.Presenter)
            ((SearchContract.Presenter) this.presenter).addWorker(worker);
        else if(presenter instanceof AccountingContract.Presenter)
            ((AccountingContract.Presenter) this.presenter).addWorker(worker);


    }

    private void writeAccountingEvent (BigQueryManager.Events.Accounting event, BigQueryManager.Events.Statuses requestStatus,
                                String task, String accAction, Integer workerSize, String operationCode,
                                       String operationCodeInfo){
        // A failing event write, including requireContext on a detached fragment, is only logged,
        // so saving the worker goes on.
        try{
            BigQueryManager.writeAccountingEvent(requireContext(), event, requestStatus, task, accAction, workerSize, operationCode, operationCodeInfo);
        }
        catch (Exception e){
            Log.e("TimePickerFragmentWorke", "Error in sending accounting event", e);
        }

    }

}

/*
 * A time-picker dialog for an equipment's service life, stored as a double in "hours.minutes"
 * form, with minutes divided by 100 rather than 60. onCreateDialog decodes the stored value into
 * the picker, and onTimeSet encodes the choice back onto the equipment. It then sends a tag and an
 * analytics event, and hands the equipment to a search or accounting presenter depending on the
 * presenter's runtime type.
 */
package obronix.me.beta.accounting.util;

import obronix.me.beta.BasePresenter;
import obronix.me.beta.R;
import obronix.me.beta.accounting.AccountingContract;
import obronix.me.beta.accounting.model.Equipment;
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

public class TimePickerFragmentEquipment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

    private BasePresenter presenter;
    private Equipment equipment;
    /**
     * Both arguments must be non-null; the equipment is read and changed in place when the time is
     * set.
     */
    public TimePickerFragmentEquipment(BasePresenter presenter, Equipment equipment) {
        this.presenter = presenter;
        this.equipment = equipment;
    }

    /**
     * Used by the system when it recreates the dialog. The equipment and presenter are gone then,
     * so the dialog closes.
     */
    public TimePickerFragmentEquipment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without equipment, which is the case after the no-argument constructor, the dialog is
        // not shown and the fragment is dismissed.
        if (equipment == null) {
            setShowsDialog(false);
            dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Calendar c = Calendar.getInstance();
        int hour;
        int minute;

        /// If exist put previous values
        if(equipment.getServiceLife() != 0) {
            hour = (int) equipment.getServiceLife();
            double decimale = equipment.getServiceLife() - hour;
            minute = (int)  Math.round(decimale * 100);
        } else {
            hour = 8;
            minute = 0;
        }

        // Create a new instance of TimePickerDialog and return it
        TimePickerDialog timePickerDialog = new TimePickerDialog(getActivity(), 3, this, hour, minute,
                DateFormat.is24HourFormat(getActivity()));

        timePickerDialog.setTitle(R.string.accounting_timer_title);
        return timePickerDialog;
    }

    @Override
    public void onTimeSet(TimePicker timePicker, int hour, int minute) {

        // Encoding example: 8:30 becomes 8 + 30 / 100 = 8.3; minutes run 0 to 59, so the fraction
        // stays below 0.60.
        double serviceLife = Double.parseDouble(""+hour) + (Double.parseDouble(""+minute) / 100);

        // Store the chosen time as hours.minutes
        equipment.setServiceLife(serviceLife);

        /// SendinBlue tag and BigQuery event
        SendinBlueUtils.writeTagToSB("jourSaveEquip");
        // The event carries only type and status; the other fields are empty or null.
        writeAccountingEvent(BigQueryManager.Events.Accounting.SAVE_EQUIPMENT,
                BigQueryManager.Events.Statuses.START,
                "",
                "",
                null,
                "",
                "");
        // With any other presenter type the equipment is changed but not passed on.
        if(presenter instanceof  SearchContract.Presenter) {
            SearchContract.Presenter searchPresenter = (SearchContract.Presenter) this.presenter;
            searchPresenter.addEquipment(equipment);
        } else if (presenter instanceof AccountingContract.Presenter) {
            AccountingContract.Presenter accountingPresenter = (AccountingContract.Presenter) this.presenter;
            accountingPresenter.addEquipment(equipment);
        }
    }

    /**
     * Sends an accounting event to BigQuery, logging any failure.
     */
    private void writeAccountingEvent(BigQueryManager.Events.Accounting eventType,
                                                 BigQueryManager.Events.Statuses status,
                                                 String companyId,
                                                 String accountingCompanyId,
                                                 Integer quantity,
                                                 String category,
                                                 String exceptionMessage ) {
        // Failures are only logged, so the presenter still gets the equipment when the event
        // cannot be sent.
        try {
            BigQueryManager.writeAccountingEvent(requireContext(), eventType, status, companyId, accountingCompanyId, quantity, category, exceptionMessage);
        } catch (Exception e) {
            Log.e("TimePickerFragmentEquip", "Error in sending accounting event", e);
        }
    }
}

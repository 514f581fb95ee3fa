/*
 * Shows a popup form for creating or editing a Worker and passes the result to an OnNewItemCreated
 * listener. show() inflates the layout, prefills name, role, cost and company from an existing
 * worker, hides the cost field without accounting, and wires save and cancel. On save, name and
 * role are required and cost is parsed with a fallback of 0. A Worker is then built with the
 * current user's id, a tag and an accounting event are sent, and the listener is called before the
 * dialog closes. The presenter must implement AccountingContract.Presenter or
 * SearchContract.Presenter for the casts to succeed.
 */
package obronix.me.beta.accounting.search.util;

import obronix.me.beta.BasePresenter;
import obronix.me.beta.R;
import obronix.me.beta.accounting.AccountingContract;
import obronix.me.beta.accounting.model.Worker;
import obronix.me.beta.accounting.search.SearchContract;
import obronix.me.beta.utils.BigQueryManager;
import obronix.me.beta.utils.SendinBlueUtils;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputLayout;

public class NewWorkerDialog {

    private Activity activity;
    private OnNewItemCreated onNewItemCreated;
    private BasePresenter presenter;
    /**
     * Worker being edited, or null for a new one; on save its id is copied onto the result.
     */
    private Worker paramWorker;
    private TextInputLayout costContainer;

    public NewWorkerDialog(Activity activity, OnNewItemCreated listener, BasePresenter presenter, Worker worker) {
        this.activity = activity;
        this.onNewItemCreated = listener;
        this.presenter = presenter;
        this.paramWorker = worker;
    }

    public void show() {
        AlertDialog.Builder my_builder = new AlertDialog.Builder(activity);
        View dialogView = activity.getLayoutInflater().inflate(R.layout.accounting_module_new_worker_popup, null);
        my_builder.setView(dialogView);
        final AlertDialog alertDialog = my_builder.create();

        final EditText nameText = (EditText) dialogView.findViewById(R.id.nameText);
        final EditText roleText = (EditText) dialogView.findViewById(R.id.roleText);
        final EditText costText = (EditText) dialogView.findViewById(R.id.costText);
        final EditText companyText = (EditText) dialogView.findViewById(R.id.companyText);
        costContainer = (TextInputLayout) dialogView.findViewById(R.id.unitPrice);

        if (paramWorker != null) {
            nameText.setText(paramWorker.getName());
            roleText.setText(paramWorker.getRole());
            costText.setText(paramWorker.getCostPerHour() + "");
            companyText.setText(paramWorker.getCompany() + "");
        }

        TextView title = (TextView) dialogView.findViewById(R.id.title);
        title.setText(R.string.acc_journal_new_worker);

        // Only the cost text field is hidden when isAccounting is false; a prefilled cost stays in
        // it and is still parsed on save.
        boolean isAccounting = false;
        if (presenter instanceof AccountingContract.Presenter) {
            isAccounting = ((AccountingContract.Presenter) presenter).isAccounting();
        } else {
            isAccounting = ((SearchContract.Presenter) presenter).isAccounting();
        }
        if (!isAccounting)
            costText.setVisibility(View.GONE);


        TextView modAddNote = (TextView) dialogView.findViewById(R.id.modAddNote);
        modAddNote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String nameTextStr = nameText.getText().toString();
                String roleTextStr = roleText.getText().toString();
                String costTextStr = costText.getText().toString();
                String companyTextStr = companyText.getText().toString();

                // Name is checked first, then role. The first empty one gets an error and the
                // click returns with the dialog still open. Company may stay empty.
                if (nameTextStr.equalsIgnoreCase("")) {
                    nameText.setError(activity.getString(R.string.general_text_error));
                    return;
                }

                if (roleTextStr.equalsIgnoreCase("")) {
                    roleText.setError(activity.getString(R.string.general_text_error));
                    return;
                }

                // Empty or non-numeric cost makes parseDouble throw, leaving 0; for example,
                // "12.5" gives 12.5.
                double costTextDouble = 0;
                try {
                    costTextDouble = Double.parseDouble(costTextStr);
                } catch (Exception e) { }

                String id;
                if (presenter instanceof AccountingContract.Presenter) {
                    id = ((AccountingContract.Presenter) presenter).getCurrentUser().getId();
                } else {
                    id = ((SearchContract.Presenter) presenter).getCurrentUser().getId();
                }

                Worker worker = new Worker(id, nameTextStr, roleTextStr, companyTextStr, costTextDouble);

                // Tag and event are sent before the listener runs. The event passes empty strings
                // for note and note backup, and the call logs its own failures, so the save
                // continues.
                SendinBlueUtils.writeTagToSB("jourPersonCreated");
                writeAccountingEvent(BigQueryManager.Events.Accounting.CREATE_PERSON, BigQueryManager.Events.Statuses.START, "", "", null, "", "");

                // no worker given: new item (mode 0); otherwise edit of the given one (mode 1)
                if (paramWorker == null) {
                    onNewItemCreated.OnNewItemCreated(worker, 0);
                } else {
                    // On an edit the result is given the edited worker's id before the listener
                    // receives it.
                    worker.setId(paramWorker.getId());
                    onNewItemCreated.OnNewItemCreated(worker, 1);
                }

                alertDialog.dismiss();
            }
        });

        TextView modMenuCancel = (TextView) dialogView.findViewById(R.id.modMenuCancel);
        modMenuCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });


        alertDialog.show();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Forwards to BigQueryManager with the application context and logs any exception instead of
     * propagating it.
     */
    private void writeAccountingEvent(BigQueryManager.Events.Accounting collection, BigQueryManager.Events.Statuses status, @NonNull String value, @NonNull String details, @Nullable Integer quantity, @NonNull String note, @NonNull String noteBackup) {
        try {
            BigQueryManager.writeAccountingEvent(
                    activity.getApplicationContext(),
                    collection,
                    status,
                    value,
                    details,
                    quantity,
                    note,
                    noteBackup
            );
        } catch (Exception e) {
            Log.e("NewWorkerDialog", "Error in sending accounting event", e);
        }
    }
}

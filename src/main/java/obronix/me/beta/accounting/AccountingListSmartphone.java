/*
 * Shows the records of the current mode in a ListView and turns each tap into a call to the
 * presenter or to a new AccountingFormView. The container must call setPresenter and
 * setAccountingView before the view is created. onCreateView reads the presenter to pick the
 * title, and row taps hand both objects on to the form. Records can arrive through showAccountings
 * before or after the view exists, because the adapter is built over whatever list is held at
 * creation time. The last tapped position is kept for the container to read through
 * getSelectedAccountingIndex.
 */
package obronix.me.beta.accounting;

import obronix.me.beta.R;
import obronix.me.beta.accounting.adapter.AccountingAdapter;
import obronix.me.beta.accounting.adapter.OnAccountingModListener;
import obronix.me.beta.accounting.model.Accounting;
import obronix.me.beta.reports.reportChoice.ReportChoiceView;
import obronix.me.beta.utils.ActivityUtils;

import android.app.DatePickerDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * Smartphone list of the accounting (or journal) records. Tapping a row opens AccountingFormView
 * in R.id.frameLayout; each row's menu changes the date, duplicates or deletes the record, and the
 * top button creates a record for a picked date. The "FROM" argument is handed on to the form.
 */
public class AccountingListSmartphone extends Fragment implements OnAccountingModListener {

    private AccountingContract.Presenter mPresenter;
    private AccountingView accountingView;
    private AccountingAdapter mAccountingAdapter;
    /**
     * The list the adapter is first built over; showAccountings swaps in a new reference, so
     * records set before onCreateView are the ones shown on creation.
     */
    private ArrayList<Accounting> mAccountings;
    private RelativeLayout emptyRelative;
    /**
     * Position of the last tapped row; it starts at 0 and is not reset when new data replaces the
     * list.
     */
    private int selectedAccountingIndex;

    public AccountingListSmartphone() {
        mAccountings = new ArrayList<>();
        selectedAccountingIndex = 0;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.list_report_view, container, false);

        mAccountingAdapter = new AccountingAdapter(mAccountings, this);
        ListView listView = root.findViewById(R.id.reportList);
        listView.setAdapter(mAccountingAdapter);
        emptyRelative = root.findViewById(R.id.empty_relative);
        // The placeholder is visible only when the list is empty at creation; later changes are
        // handled in showAccountings and showEmptyState.
        emptyRelative.setVisibility(mAccountings.isEmpty() ? View.VISIBLE : View.GONE);

        // The title checks run in order, so a later match overrides an earlier one; with
        // isAccounting false and isJournalAccounting true, the journal title wins.
        TextView title = root.findViewById(R.id.relative_title_report);
        title.setText(getString(R.string.acc_folder_name));
        if (!mPresenter.isAccounting()) {
            title.setText(getString(R.string.report_choice_accounting_module));
        }
        if (mPresenter.isJournalAccounting()) {
            title.setText(getString(R.string.report_choice_accountingJournal));
        }

        // Passing null to showDatePicker means the picked date creates a new record instead of
        // redating one.
        root.findViewById(R.id.create_new_instance).setOnClickListener(v -> showDatePicker(null));

        root.findViewById(R.id.backIcon).setOnClickListener(v -> {
            // Any ReportChoiceView already registered under this tag is removed before a new one
            // is added under the same tag, so two are never stacked.
            ReportChoiceView oldChoice = (ReportChoiceView) getFragmentManager().findFragmentByTag("ReportChoiceView");
            if (oldChoice != null) {
                getFragmentManager().beginTransaction().remove(oldChoice).commit();
            }
            ActivityUtils.addFragmentToActivityWithTag(getFragmentManager(), ReportChoiceView.newInstance(), R.id.frame_container, "ReportChoiceView");
        });

        listView.setOnItemClickListener((parent, view, position, id) -> {
            selectedAccountingIndex = position;
            AccountingFormView form = new AccountingFormView();
            form.setPresenter(mPresenter);
            // The record comes from the adapter's current data at the tapped position, not from
            // mAccountings, which may be a different reference.
            form.setSelectedAccounting(mAccountingAdapter.getItem(position));
            form.setAccountingView(accountingView);
            // The form receives the same arguments bundle, which includes the FROM value.
            form.setArguments(getArguments());
            // The container keeps a reference to the open form.
            accountingView.setAccountingFormView(form);
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.replace(R.id.frameLayout, form);
            // The swap is kept off the back stack, so Back does not bring the list back through
            // the fragment manager.
            transaction.disallowAddToBackStack();
            transaction.commit();
        });

        return root;
    }

    public void setPresenter(AccountingContract.Presenter presenter) {
        mPresenter = presenter;
    }

    public void setAccountingView(AccountingView accountingView) {
        this.accountingView = accountingView;
    }

    /**
     * Called by the container while the list may not be created yet: the records are then kept and
     * shown by onCreateView.
     */
    public void showAccountings(ArrayList<Accounting> accountings) {
        mAccountings = accountings;
        // The adapter and emptyRelative are both set in onCreateView, so a non-null adapter means
        // the placeholder can be updated too; before creation, only the reference is stored.
        if (mAccountingAdapter != null) {
            emptyRelative.setVisibility(accountings.isEmpty() ? View.VISIBLE : View.GONE);
            mAccountingAdapter.replaceData(accountings);
        }
    }

    /**
     * Shows the placeholder without clearing the adapter's rows; before the view exists it does
     * nothing.
     */
    public void showEmptyState() {
        if (emptyRelative != null) {
            emptyRelative.setVisibility(View.VISIBLE);
        }
    }

    public int getSelectedAccountingIndex() {
        return selectedAccountingIndex;
    }

    @Override
    public void onAccountingModClick(Accounting clickedAccounting) {
        // The layout is inflated with no parent because the dialog takes ownership of it through
        // setView.
        View dialogView = getLayoutInflater().inflate(R.layout.report_menu_popup, null);
        final AlertDialog alertDialog = new AlertDialog.Builder(getContext()).setView(dialogView).create();
        ((TextView) dialogView.findViewById(R.id.modMenuLabel)).setText(clickedAccounting.getName());
        dialogView.findViewById(R.id.modifyButton).setOnClickListener(v -> {
            showDatePicker(clickedAccounting);
            alertDialog.dismiss();
        });
        dialogView.findViewById(R.id.modMenuDelete).setOnClickListener(v -> {
            mPresenter.deleteAccounting(clickedAccounting);
            alertDialog.dismiss();
        });
        // The modShare slot is reused as a Duplicate button: it is made visible and relabelled
        // here.
        TextView duplicate = dialogView.findViewById(R.id.modShare);
        duplicate.setVisibility(View.VISIBLE);
        duplicate.setText(getString(R.string.report_duplicate));
        duplicate.setOnClickListener(v -> {
            mPresenter.duplicate(clickedAccounting);
            alertDialog.dismiss();
        });
        dialogView.findViewById(R.id.modMenuCancel).setOnClickListener(v -> alertDialog.dismiss());
        alertDialog.show();
        // The window exists once show has run, and a transparent background lets the popup layout
        // draw its own shape.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * A null accounting creates a record for the picked date; an existing one is saved again under
     * that date.
     */
    private void showDatePicker(final Accounting accounting) {
        // The calendar starts at the current day, so the picker opens on today, and the same
        // instance is then set to the picked day.
        final Calendar calendar = Calendar.getInstance();
        new DatePickerDialog(getContext(), (view, year, month, dayOfMonth) -> {
            // The picker's month is 0-based like Calendar's, so a picked month index of 2 is
            // formatted by "MM" as "03".
            calendar.set(year, month, dayOfMonth);
            String formattedDate = new SimpleDateFormat("dd/MM/yyyy", Locale.ITALIAN).format(calendar.getTime());
            mPresenter.newAccounting(formattedDate, accounting);
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }
}

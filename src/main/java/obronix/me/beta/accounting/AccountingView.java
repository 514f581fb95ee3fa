/*
 * Hosts the accounting screens: it picks a child fragment from the presenter's device type, access
 * flag and the "FROM" argument, then passes each presenter callback to that child. On a smartphone
 * this is a list or an entry form; on a tablet it is a single tablet view. If access is denied and
 * "FROM" is not "REPORT_CHOICE", a blocked screen is shown instead. The transaction begun in
 * onCreateView is shared: it is committed right away, or held until onFirstAccJournalAdded.
 * setPresenter must run before onCreateView and onResume, which dereference the presenter without
 * a null check.
 */
package obronix.me.beta.accounting;

import obronix.me.beta.R;
import obronix.me.beta.accounting.BlockedAccountingScreen.BlockedAccountingPresenter;
import obronix.me.beta.accounting.BlockedAccountingScreen.BlockedAccountingView;
import obronix.me.beta.accounting.model.Accounting;
import obronix.me.beta.accounting.model.Annotation;
import obronix.me.beta.accounting.model.Attachment;
import obronix.me.beta.accounting.model.Equipment;
import obronix.me.beta.accounting.model.Material;
import obronix.me.beta.accounting.model.Production;
import obronix.me.beta.accounting.model.Sign;
import obronix.me.beta.accounting.model.Worker;
import obronix.me.beta.data.source.DataRepository;
import obronix.me.beta.documents.showDocuments.model.Document;
import obronix.me.beta.utils.BigQueryManager;
import obronix.me.beta.utils.Util;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.yarolegovich.lovelydialog.LovelyStandardDialog;

import java.util.ArrayList;

public class AccountingView extends Fragment implements AccountingContract.View {

    /**
     * Set by setPresenter; of all the methods, only setFragment null-checks it before use.
     */
    private AccountingContract.Presenter mPresenter;
    /**
     * Smartphone entry form, filled by setFragment on the signup-journal path or by
     * setAccountingFormView; while it is null or has no view, form-bound updates are dropped.
     */
    private AccountingFormView accountingFormView;
    /**
     * Created only in onCreateView on the tablet path when the blocked screen is not shown; the
     * tablet branches below use it without a null check.
     */
    private AccountingViewTablet accountingViewTablet;
    /**
     * Smartphone list, non-null only after the list branch of setFragment ran.
     */
    private AccountingListSmartphone accountingListSmartphone;
    /**
     * A new transaction is begun in each onCreateView; it is committed there or in setFragment, or
     * held until onFirstAccJournalAdded commits it.
     */
    private FragmentTransaction transaction;
    private Bundle arguments;
    /**
     * Holds the "FROM" argument: "REPORT_CHOICE" bypasses the access check, and
     * "ATTENDANCE_CHOICE" is forwarded to the tablet view.
     */
    private String desired_string = null;
    /**
     * Assigned only by showDialog, so hideDialog must not run before it.
     */
    private ProgressDialog dialog;

    public AccountingView () {}

    public static AccountingView newInstance() {
        return new AccountingView();
    }

    @Override
    public void showLoader () {
        Util.showLoader(getActivity());
    }

    @Override
    public void hideLoader () {
        Util.hideLoader();
    }

    @Override
    public void showDialog() {
        // Not cancelable, so it stays up until hideDialog dismisses it.
        dialog = new ProgressDialog(getActivity(), R.style.MyAlertDialogStyle);
        dialog.setCancelable(false);
        dialog.setMessage(getResources().getString(R.string.dialog_pdf));
        dialog.show();
    }

    /**
     * Dereferences the dialog field, so a call before any showDialog would hit a null dialog.
     */
    @Override
    public void hideDialog() { if (dialog.isShowing()) {dialog.dismiss();}
    }

    @Override
    public void showAccountings (ArrayList<Accounting> accountings) {
        // On a smartphone the list may not exist (form path or blocked screen), and the data is
        // then ignored.
        if (mPresenter.isSmartphone()) {
            if( accountingListSmartphone != null )
                accountingListSmartphone.showAccountings(accountings);
        }
        if( !mPresenter.isSmartphone()) {
            accountingViewTablet.showAccountings(accountings);
        }
    }

    @Override
    public int getSelectedAccountingIndex() {
        // A smartphone with no list, such as on the form path, reports index 0.
        if(!mPresenter.isSmartphone())
            return accountingViewTablet.getSelectedAccountingIndex();
        else  //in case is smartphone
            return accountingListSmartphone == null ? 0 : accountingListSmartphone.getSelectedAccountingIndex();
    }

    @Override
    public void showMessage(String title, String message) {
        // The OK button's listener does nothing, so tapping it only closes the dialog.
        new LovelyStandardDialog(getContext(), LovelyStandardDialog.ButtonLayout.VERTICAL)
                .setTopColorRes(R.color.myOBRONIX_primary)
                .setButtonsColorRes(R.color.myOBRONIX_secondary)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) { /* nothing to do */ }
                })
                .show();
    }

    @Override
    public void setPresenter(AccountingContract.Presenter presenter) {
        mPresenter=presenter;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Uses the same test that keeps onCreateView off the blocked screen, so the presenter
        // starts only when real content is shown. For example, access denied with "FROM" =
        // "ATTENDANCE_CHOICE" skips start.
        if( mPresenter.isAccountingAccessable() || (desired_string!=null && desired_string.equalsIgnoreCase("REPORT_CHOICE")) )
            mPresenter.start();
    }

    /**
     * Stops the updates while the screen is not shown; onResume subscribes again.
     */
    @Override
    public void onPause() {
        super.onPause();
        mPresenter.stop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.accounting_view, container, false);

        // Begun before a branch is chosen, because setFragment and onFirstAccJournalAdded also
        // commit through this field.
        transaction = getFragmentManager().beginTransaction();

        // Reset so a value from an earlier view creation can't carry over when arguments are
        // absent.
        desired_string = null;

        arguments = getArguments();
        if(arguments!=null) desired_string = arguments.getString("FROM");

        if (mPresenter.isSmartphone()) {

            // Blocked when access is denied and "FROM" is anything but "REPORT_CHOICE", null
            // included; otherwise setFragment picks list or form.
            if ( !mPresenter.isAccountingAccessable() && (desired_string == null || !desired_string.equalsIgnoreCase("REPORT_CHOICE"))) {
                BlockedAccountingView blockedAccountingView = new BlockedAccountingView();
                // The blocked screen gets its own presenter backed by the shared DataRepository
                // instance.
                BlockedAccountingPresenter blockedAccountingPresenter = new BlockedAccountingPresenter(blockedAccountingView, DataRepository.getInstance());
                blockedAccountingView.setPresenter(blockedAccountingPresenter);
                transaction.replace(R.id.frameLayout, blockedAccountingView);
                // Keeps the replacement off the back stack, so Back does not undo it to an empty
                // frame.
                transaction.disallowAddToBackStack();
                transaction.commit();
            } else setFragment();


        } else {

            if ( !mPresenter.isAccountingAccessable() && (desired_string == null || !desired_string.equalsIgnoreCase("REPORT_CHOICE"))) {
                BlockedAccountingView blockedAccountingView = new BlockedAccountingView();
                BlockedAccountingPresenter blockedAccountingPresenter = new BlockedAccountingPresenter(blockedAccountingView, DataRepository.getInstance());
                blockedAccountingView.setPresenter(blockedAccountingPresenter);
                transaction.replace(R.id.frameLayout, blockedAccountingView);
                transaction.disallowAddToBackStack();
                transaction.commit();
            } else {
                // accessible, or opened from the report choice
                if(desired_string != null && desired_string.equalsIgnoreCase("REPORT_CHOICE")) {
                    accountingViewTablet=new AccountingViewTablet();
                    accountingViewTablet.setPresenter(mPresenter);
                    accountingViewTablet.setAccountingView(this);

                    transaction.replace(R.id.frameLayout, accountingViewTablet);
                    transaction.disallowAddToBackStack();
                    transaction.commit();
                } else {
                    accountingViewTablet=new AccountingViewTablet();
                    // Only "ATTENDANCE_CHOICE" is passed on to the tablet view; other values, or
                    // null, leave it without arguments.
                    if(desired_string != null && desired_string.equalsIgnoreCase("ATTENDANCE_CHOICE")) {
                        Bundle bundle = new Bundle();
                        bundle.putString("FROM", desired_string);
                        accountingViewTablet.setArguments(bundle);
                    }
                    accountingViewTablet.setPresenter(mPresenter);
                    accountingViewTablet.setAccountingView(this);

                    transaction.replace(R.id.frameLayout, accountingViewTablet);
                    transaction.disallowAddToBackStack();
                    transaction.commit();
                }
            }

        }

        // Logs the open event on every view creation, whichever branch ran, the blocked screen
        // included.
        writeAccountingEvent(
                BigQueryManager.Events.Accounting.OPEN_SINGLE,
                BigQueryManager.Events.Statuses.START,
                "",
                "",
                null,
                "",
                ""
        );

        return root;
    }

    private void setFragment() {
        Bundle bundle = new Bundle();
        // "FROM" is stored even when null, so children read the same value this fragment got.
        bundle.putString("FROM", desired_string);

        // On the signup path the form is built but not committed; it only appears when the
        // presenter calls onFirstAccJournalAdded, which commits the pending transaction.
        if( mPresenter!=null && mPresenter.isFromSignupAccJournal()) {
            accountingFormView=new AccountingFormView();
            accountingFormView.setPresenter(mPresenter);
            accountingFormView.setAccountingView(this);
            accountingFormView.setArguments(bundle);
            mPresenter.addFirstAccJournal();
        }else {
            accountingListSmartphone = new AccountingListSmartphone();
            accountingListSmartphone.setArguments(bundle);
            accountingListSmartphone.setPresenter(mPresenter);
            accountingListSmartphone.setAccountingView(this);

            transaction.replace(R.id.frameLayout, accountingListSmartphone);
            transaction.disallowAddToBackStack();
            transaction.commit();
        }
    }

    @Override
    public void handleEmptyStateAndLoaderOnFirstDownloadData(int counter) {
        // The loader is hidden first, whatever the device type or count.
        hideLoader();

        // show and hide empty data image
        if( mPresenter.isSmartphone() && counter == 0 && accountingListSmartphone != null ) {
            accountingListSmartphone.showEmptyState();
        }
        if( !mPresenter.isSmartphone() )
            accountingViewTablet.handleEmptyStateAndLoaderOnFirstDownloadData(counter);
    }

    @Override
    public void refreshProcesses(ArrayList<Production> productions) {
        // The smartphone form is absent while the list is showing, so updates are dropped until
        // the form's view exists.
        if (mPresenter.isSmartphone()) {
            if (accountingFormView != null && accountingFormView.getView() != null) {
                accountingFormView.refreshProcesses(productions);
            }
        }
        if (!mPresenter.isSmartphone()) {
            accountingViewTablet.refreshProcesses(productions);
        }
    }

    /**
     * Same routing as refreshProcesses: a smartphone form without a view drops the update, and a
     * tablet always gets it.
     */
    @Override
    public void refreshWorkers(ArrayList<Worker> workers) {
        if (mPresenter.isSmartphone()) {
            if (accountingFormView != null && accountingFormView.getView() != null) {
                accountingFormView.refreshWorkers(workers);
            }
        }
        if (!mPresenter.isSmartphone()) {
            accountingViewTablet.refreshWorkers(workers);
        }
    }

    @Override
    public void refreshMaterials(ArrayList<Material> materials) {
        if (mPresenter.isSmartphone()) {
            if (accountingFormView != null && accountingFormView.getView() != null) {
                accountingFormView.refreshMaterials(materials);
            }
        }
        if (!mPresenter.isSmartphone()) {
            accountingViewTablet.refreshMaterials(materials);
        }
    }

    @Override
    public void refreshAnnotations(ArrayList<Annotation> annotations) {
        if (mPresenter.isSmartphone()) {
            if (accountingFormView != null && accountingFormView.getView() != null) {
                accountingFormView.refreshAnnotations(annotations);
            }
        }
        if (!mPresenter.isSmartphone()) {
            accountingViewTablet.refreshAnnotations(annotations);
        }
    }

    @Override
    public void refreshAttachments(ArrayList<Attachment> attachments) {
        if (mPresenter.isSmartphone()) {
            if (accountingFormView != null && accountingFormView.getView() != null) {
                accountingFormView.refreshAttachments(attachments);
            }
        }
        if (!mPresenter.isSmartphone()) {
            accountingViewTablet.refreshAttachments(attachments);
        }
    }

    @Override
    public void refreshSigns(ArrayList<Sign> signs) {
        if (mPresenter.isSmartphone()) {
            if (accountingFormView != null && accountingFormView.getView() != null) {
                accountingFormView.refreshSigns(signs);
            }
        }
        if (!mPresenter.isSmartphone()) {
            accountingViewTablet.refreshSigns(signs);
        }
    }

    @Override
    public void refreshEquipments(ArrayList<Equipment> equipments) {
        if (mPresenter.isSmartphone()) {
            if (accountingFormView != null && accountingFormView.getView() != null) {
                accountingFormView.refreshEquipments(equipments);
            }
        }
        if (!mPresenter.isSmartphone()) {
            accountingViewTablet.refreshEquipments(equipments);
        }
    }

    @Override
    public void refreshAccountingInfo(Accounting accounting) {
        if (mPresenter.isSmartphone()) {
            if (accountingFormView != null && accountingFormView.getView() != null) {
                accountingFormView.refreshAccountingInfo(accounting);
            }
        }
        if (!mPresenter.isSmartphone()) {
            accountingViewTablet.refreshAccountingInfo(accounting);
        }
    }


    /**
     * Besides setFragment, this is the only way the form is set; popups, activity results and
     * refreshes reach a smartphone form only after one is set.
     */
    public void setAccountingFormView(AccountingFormView accountingFormView) {
        this.accountingFormView = accountingFormView;
    }


    @Override
    public void showDocumentsPopUp(Document document) {
        if (mPresenter.isSmartphone()) {
            // Unlike the refresh methods, this only needs the form object, not its created view.
            if (accountingFormView != null) {
                accountingFormView.showDocumentsPopUp(document);
            }
        }
        if (!mPresenter.isSmartphone()) {
            accountingViewTablet.showDocumentsPopUp(document);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On a smartphone, results go only to the form; the list never gets them.
        if (mPresenter.isSmartphone()) {
            if (accountingFormView != null) {
                accountingFormView.onActivityResult(requestCode,resultCode,data);
            }
        }
        if (!mPresenter.isSmartphone()) {
            accountingViewTablet.onActivityResult(requestCode,resultCode,data);
        }
    }

    @Override
    public void onFirstAccJournalAdded(Accounting mAccounting) {
        // Needs the form built on the signup path of setFragment, or a NullPointerException
        // follows. It selects the new record, stores its inspection id and clears the signup flag,
        // so the next setFragment shows the list. Then it commits the transaction left pending
        // since onCreateView.
        accountingFormView.setSelectedAccounting(mAccounting);
        mPresenter.setSelectedAccountantRecord(mAccounting.getIdInspection());
        mPresenter.setIsFromSignupAccJournal_false();
        transaction.replace(R.id.frameLayout, accountingFormView);
        transaction.disallowAddToBackStack();
        transaction.commit();
    }

    @Override
    public void onAttendanceRetrieved(ArrayList<Worker> additionalWorkers, String datestamp, String detail, boolean isPro) {

        // Attendance data goes only to the smartphone form, or to the tablet view; a smartphone
        // with no form drops it.
        if (mPresenter.isSmartphone()) {
            if (accountingFormView != null) {
                accountingFormView.onAttendanceRetrieved(additionalWorkers, datestamp, detail, isPro);
            }
        }
        if (!mPresenter.isSmartphone()) {
            accountingViewTablet.onAttendanceRetrieved(additionalWorkers, datestamp, detail, isPro);
        }
    }

    private void writeAccountingEvent(BigQueryManager.Events.Accounting action, BigQueryManager.Events.Statuses status,
                                      String contextRef, String projectRef, Integer numFiles,
                                      String missionTypeRac, String role) {
        // Any failure, including requireContext throwing IllegalStateException while detached, is
        // caught and logged, so analytics can never break view creation.
        try {
            BigQueryManager.writeAccountingEvent(
                    requireContext(),
                    action,
                    status,
                    contextRef,
                    projectRef,
                    numFiles,
                    missionTypeRac,
                    role
            );
        } catch (Exception e) {
            Log.e("AccountingView", "Error in sending accounting event", e);
        }

    }
}

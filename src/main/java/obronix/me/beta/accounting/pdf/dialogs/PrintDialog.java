/*
 * Shows a two-choice menu built from the report menu layout, with share and delete hidden. The
 * modify button is relabelled to open AccountingPrintDialog, and the cancel button is relabelled
 * and recoloured to open JournalPrintDialog. Either choice forwards the stored activity, dates and
 * fragment to the chosen dialog and then dismisses this menu.
 */
package obronix.me.beta.accounting.pdf.dialogs;

import obronix.me.beta.R;
import obronix.me.beta.utils.Util;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

public class PrintDialog {

    private static Activity activity;
    private static Fragment fragment;
    /**
     * The dates are kept only to forward them unchanged; null values reach the next dialog, which
     * then leaves its labels as inflated.
     */
    private static String startDateValue;
    private static String endDateValue;


    public static void show(Activity activity, String start, String end, Fragment fragment) {

        PrintDialog.activity = activity;
        startDateValue = start;
        endDateValue = end;
        PrintDialog.fragment = fragment;


        AlertDialog.Builder builder = new AlertDialog.Builder(PrintDialog.activity);
        View view = PrintDialog.activity.getLayoutInflater().inflate(R.layout.report_menu_popup, null);
        builder.setView(view);
        final AlertDialog alertDialog = builder.create();

        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Clears the statics only when they still hold the fragment this menu was shown
                // for, so a later show for another fragment keeps its own state.
                if (PrintDialog.fragment == fragment) {
                    PrintDialog.activity = null;
                    PrintDialog.fragment = null;
                }
            }
        });
        Util.dismissOnDestroy(fragment, alertDialog);

        TextView share = view.findViewById(R.id.modShare);
        share.setVisibility(View.GONE);
        TextView menuLabel = view.findViewById(R.id.modMenuLabel);
        menuLabel.setText(PrintDialog.activity.getResources().getString(R.string.acc_print_dialog));

        TextView getAccounting = view.findViewById(R.id.modifyButton);
        getAccounting.setText(PrintDialog.activity.getResources().getString(R.string.acc_print_dialog_acc));
        getAccounting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The next dialog is shown before this menu is dismissed, so the statics it reads
                // are still set before the dismiss listener can clear them.
                AccountingPrintDialog.show(PrintDialog.activity, startDateValue, endDateValue, PrintDialog.fragment);
                alertDialog.dismiss();
            }
        });

        TextView delete = view.findViewById(R.id.modMenuDelete);
        delete.setVisibility(View.GONE);

        // The layout's cancel button is repurposed as the journal choice, with a blue background
        // drawable to match a primary action.
        TextView getJournal = view.findViewById(R.id.modMenuCancel);
        getJournal.setText(PrintDialog.activity.getResources().getString(R.string.acc_print_dialog_journal));
        getJournal.setBackground(ResourcesCompat.getDrawable(PrintDialog.activity.getResources(), R.drawable.button_blue, null));
        getJournal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JournalPrintDialog.show(PrintDialog.activity, startDateValue, endDateValue, PrintDialog.fragment);
                alertDialog.dismiss();
            }
        });



        alertDialog.show();


        // A transparent window background leaves only the inflated layout's own drawing visible.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

    }


}

/*
 * Shows a modal dialog for choosing a start and end date and hands a valid range back to the
 * fragment that opened it. show keeps the activity, fragment and listener in static fields,
 * inflates the popup, hides its signature image and add-text view, and fills in both date labels
 * when both dates are given. Each date row opens a DatePickerDialog that writes into its label
 * through Util.setDatePickerDialog. The confirm button checks the labels and calls
 * onAggregatePrintClicked. Destroying the fragment dismisses the dialog, and dismissing clears the
 * static fields.
 */
package obronix.me.beta.checklist.form.util;

import obronix.me.beta.R;
import obronix.me.beta.utils.Util;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import java.util.Calendar;

public class PrintDialog {

    /**
     * All state is static, so only the most recent show call's activity, fragment, listener and
     * image are held; a second dialog opened before the first is dismissed overwrites them.
     */
    private static PrintListener printListener;
    private static Activity activity;
    private static String startDateValue;
    private static String endDateValue;
    private static Fragment fragment;
    private static ImageView sign;


    /**
     * The fragment must implement PrintListener and supply a lifecycle; start and end prefill the
     * labels only when both are non-null.
     */
    public static void show(Activity activity, String start, String end, Fragment fragment){
        PrintDialog.activity = activity;
        PrintDialog.startDateValue = start;
        PrintDialog.endDateValue = end;
        PrintDialog.fragment = fragment;
        // The cast fails with ClassCastException before any dialog is built if the fragment does
        // not implement PrintListener.
        printListener = (PrintListener)fragment;
        AlertDialog.Builder builder = new AlertDialog.Builder(PrintDialog.activity);

        View view = PrintDialog.activity.getLayoutInflater().inflate(R.layout.checklist_print_popup, null);
        builder.setView(view);
        final AlertDialog alertDialog = builder.create();


        final RelativeLayout startDateLayout = (RelativeLayout) view.findViewById(R.id.start_date);
        final RelativeLayout endDateLayout = (RelativeLayout) view.findViewById(R.id.end_date);
        final TextView textStart = (TextView) view.findViewById(R.id.start_date_label);
        final TextView textEnd = (TextView) view.findViewById(R.id.end_date_label);
        sign = (ImageView) view.findViewById(R.id.sign_image);
        sign.setVisibility(View.GONE);
        view.findViewById(R.id.add_text).setVisibility(View.GONE);

        // If either date is null, both labels keep whatever text the layout gives them.
        if(PrintDialog.startDateValue != null && PrintDialog.endDateValue != null){
            textStart.setText(startDateValue);
            textEnd.setText(endDateValue);
        }

        // Both pickers use this one calendar, so each opens at the year, month and day it holds
        // when its row is clicked.
        final Calendar myCalendar = Calendar.getInstance();

        startDateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog datePicker = new DatePickerDialog(PrintDialog.activity, Util.setDatePickerDialog(textStart,myCalendar), myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH));
                datePicker.show();
            }
        });
        endDateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog datePicker = new DatePickerDialog(PrintDialog.activity, Util.setDatePickerDialog(textEnd,myCalendar), myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH));
                datePicker.show();
            }
        });

        TextView btnAdd = (TextView) view.findViewById(R.id.modAddNote);
        btnAdd.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String startDate = textStart.getText().toString();
                        String endDate = textEnd.getText().toString();
                        // Errors only show a toast and leave the dialog open, so the user can
                        // correct the dates and press again.
                        if(startDate.equalsIgnoreCase("")){
                           Toast.makeText(PrintDialog.activity,PrintDialog.activity.getString(R.string.general_text_error),Toast.LENGTH_LONG).show();
                        }else if(endDate.equalsIgnoreCase("")){
                            Toast.makeText(PrintDialog.activity,PrintDialog.activity.getString(R.string.general_text_error),Toast.LENGTH_LONG).show();
                        }else if (Util.getDateFromString(startDate).compareTo(Util.getDateFromString(endDate)) > 0) {
                            Toast.makeText(PrintDialog.activity, PrintDialog.activity.getString(R.string.task_date_text_error), Toast.LENGTH_LONG).show();
                        }else{
                            // The dialog is closed only when both dates are present and in order,
                            // and only then does the listener get the two label strings.
                            alertDialog.dismiss();
                            printListener.onAggregatePrintClicked(startDate,endDate);
                        }
                    }
                });


        TextView btnClose = (TextView) view.findViewById(R.id.modMenuCancel);
        btnClose.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        alertDialog.dismiss();

                    }
                });

        // Ties the dialog to the fragment's lifecycle, so it is dismissed when the fragment is
        // destroyed rather than left showing.
        final LifecycleObserver destroyObserver = new LifecycleObserver() {
            @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
            public void onDestroy() {
                alertDialog.dismiss();
            }
        };
        fragment.getLifecycle().addObserver(destroyObserver);
        // Inside this listener, activity is the parameter of this call, so the static fields are
        // cleared only if no later show call has replaced them; a newer dialog keeps its state
        // when an older one closes.
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Removing the observer on every dismiss keeps the fragment's lifecycle from
                // holding this dialog after it closes.
                fragment.getLifecycle().removeObserver(destroyObserver);
                if (PrintDialog.activity == activity) {
                    PrintDialog.activity = null;
                    PrintDialog.fragment = null;
                    printListener = null;
                    sign = null;
                }
            }
        });

        alertDialog.show();
        // The window background becomes transparent so only the inflated layout's own background
        // is drawn.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}

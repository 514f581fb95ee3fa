/*
 * Offers two static confirmation dialogs, one for deleting an item and one for deleting a picture.
 * In each, cancel simply closes the dialog, while confirm passes the dialog to the caller's
 * handler. Confirm does not close anything itself, so the dialog stays open until the handler
 * dismisses it or the user cancels.
 */
package obronix.me.beta.checklist.form.util;

import obronix.me.beta.R;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

public class DeleteDialogManager {

    /**
     * Uses the platform AlertDialog, which is the type the handler interfaces take.
     */
    public static void show(final OnDeleteDialogClickHandler handler, Context context) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View dialogView = inflater.inflate(R.layout.delete_popup, null);
        dialogBuilder.setView(dialogView);
        final AlertDialog alertDialog = dialogBuilder.create();

        TextView buttonCancel = (TextView) dialogView.findViewById(R.id.delete_cancel);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        TextView buttonDelete = dialogView.findViewById(R.id.delete_action);
        buttonDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The handler receives the dialog and decides when to close it.
                handler.onDeleteClicked(alertDialog);
            }
        });

        alertDialog.show();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Reuses the exit popup layout and replaces its message and confirm label with
     * picture-deletion strings.
     */
    public static void showDeletePicturePopup(final OnDeleteImageClickHandler handler, Context context) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View dialogView = inflater.inflate(R.layout.exit_popup, null);
        dialogBuilder.setView(dialogView);
        final AlertDialog alertDialog = dialogBuilder.create();
        TextView popupText = (TextView) dialogView.findViewById(R.id.newPdfMenuLabel);
        popupText.setText(context.getString(R.string.checklist_delete_pic));

        TextView buttonCancel = (TextView) dialogView.findViewById(R.id.exit_cancel);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        TextView deleteButton = (TextView) dialogView.findViewById(R.id.exit_close);
        deleteButton.setText(context.getString(R.string.checklist_delete_button));
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.onDeleteImageClicked(alertDialog);
            }
        });

        // As in show, an outside touch does not close the dialog, and its window background is
        // made transparent.
        if (alertDialog != null) {
           alertDialog.show();
           alertDialog.setCanceledOnTouchOutside(false);
           alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
       }
    }
}

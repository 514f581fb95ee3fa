/*
 * Shows a delete confirmation dialog with cancel and delete buttons. Cancel only dismisses it.
 * Delete hands the dialog to the given handler, which then has to dismiss it and carry out the
 * deletion.
 */
package obronix.me.beta.task.registry.util;

import obronix.me.beta.R;
import obronix.me.beta.checklist.form.util.OnDeleteImageClickHandler;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

public class DeleteDialogUtil {

    /**
     * posizionezidatu picks the message. 0 uses the general delete text, and any other value keeps
     * the picture delete text.
     */
    public static void showDeletePicturePopup(OnDeleteImageClickHandler onDeleteImageClickHandler, Context context, int posizionezidatu) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = LayoutInflater.from(context);

        final View dialogView = inflater.inflate(R.layout.exit_popup, null);
        builder.setView(dialogView);
        final AlertDialog alertDialog = builder.create();

        TextView labelDeleteDialog = (TextView) dialogView.findViewById(R.id.newPdfMenuLabel);
        labelDeleteDialog.setText(context.getString(R.string.checklist_delete_pic));

        TextView closePicker = (TextView) dialogView.findViewById(R.id.exit_cancel);
        closePicker.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        TextView deleteButton = (TextView) dialogView.findViewById(R.id.exit_close);
        deleteButton.setText(context.getString(R.string.checklist_delete_button));
        // This overrides the label set earlier, so for 0 the picture message is never shown.
        if(posizionezidatu == 0)
            labelDeleteDialog.setText(context.getString(R.string.journal_dm_delete_general));
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is not dismissed here. Every handler shown calls dismiss itself
                // before deleting.
                onDeleteImageClickHandler.onDeleteImageClicked(alertDialog);
            }
        });
        // Outside taps are disabled after show, so only the buttons close the dialog by touch. The
        // transparent window background leaves the layout's own shape visible.
        if (alertDialog != null) {
            alertDialog.show();
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        }
    }

}

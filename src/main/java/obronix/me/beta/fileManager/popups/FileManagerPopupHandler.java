/*
 * Builds three modal dialogs from inflated layouts. A rename prompt and a new-folder prompt hand
 * the typed name to the file-manager presenter, and an exit confirmation finishes the given
 * activity. Both prompts follow one sequence: inflate the layout, create the dialog from the
 * builder, route focus changes to Util.keyboardManager, request focus, attach save and cancel
 * handlers, then show. Save reaches the presenter only when Util.isStringNull(newName) is false,
 * and either button dismisses the dialog. The window background and soft-input mode are set right
 * after show().
 */
package obronix.me.beta.fileManager.popups;

import obronix.me.beta.R;
import obronix.me.beta.fileManager.FileManagerContract;
import obronix.me.beta.fileManager.models.FileManagerItem;
import obronix.me.beta.utils.Util;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

/**
 * Holds only static methods; each call builds a fresh dialog and keeps no reference to it after
 * returning.
 */
public class FileManagerPopupHandler {

    /**
     * Opens the rename dialog with the item's name, minus its extension, already typed in. On save
     * the extension is added back, the item is renamed in place, and the presenter is asked to
     * rename it. Example: "report.pdf" shows "report", and typing "summary" saves "summary.pdf".
     */
    public static void showEditTextPopup(FileManagerContract.Presenter presenter, FileManagerItem item){
        final AlertDialog.Builder builder = new AlertDialog.Builder(presenter.getActivityMethod());
        final View dialogView = presenter.getActivityMethod().getLayoutInflater().inflate(R.layout.file_manager_rename_popup, null);
        builder.setView(dialogView);
        final AlertDialog alertDialog = builder.create();

        final EditText editTextModifyJournal = (EditText) dialogView.findViewById(R.id.noteEditText);
        editTextModifyJournal.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Util.keyboardManager(editTextModifyJournal,hasFocus, presenter.getActivityMethod());
            }
        });

        editTextModifyJournal.requestFocus();

        String extention = "";
        String withoutExt = "";

        String name = item.getName();
        // The split is at the last dot, so "a.tar.gz" shows "a.tar" and keeps ".gz" as the
        // extension.
        int index = name.lastIndexOf('.');
        if (index != -1) {
            withoutExt = name.substring(0, index);
            // The extension keeps its leading dot, so save can append it directly.
            extention = name.substring(index, name.length());
        } else {
            // A name with no dot is shown whole with the cursor at the end, and the extension
            // stays empty, so save adds nothing.
            if(item != null){
                editTextModifyJournal.setText(item.getName());
                editTextModifyJournal.setSelection(item.getName().length());
            }
        }

        // Only a non-empty base name is written into the field. For ".gitignore", index is 0, so
        // the base is empty and the extension is the whole name. The field then stays blank, and
        // save appends ".gitignore" to whatever is typed.
        if (withoutExt != null && !withoutExt.equalsIgnoreCase("")){
            editTextModifyJournal.setText(withoutExt);
            editTextModifyJournal.setSelection(withoutExt.length());
        }

        // Copied to a final local so the anonymous click listener can capture it.
        final String finalExtention = extention;
        TextView tvSave = (TextView) dialogView.findViewById(R.id.feedback_save);
        tvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String newName = editTextModifyJournal.getText().toString();
                // Empty input skips the rename, but the dialog still closes below.
                if (!Util.isStringNull(newName)) {
                    newName += finalExtention;
                    // The item object gets the full new name before the presenter is told about
                    // it.
                    item.setName(newName);
                    presenter.renameFileManagerItem(item, newName);
                }
                alertDialog.dismiss();
            }
        });

        TextView tvCancel = (TextView) dialogView.findViewById(R.id.feedback_cancel);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        alertDialog.show();
        // A transparent window background leaves only the inflated layout's own drawing visible,
        // without the default dialog frame.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // this is to make the keyboard appear automatically, otherwise the user have to click on the text box
        // to enable the writing modality (keyboard)
        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

    }

    /**
     * Opens the new-folder dialog with an empty field; a name that passes the check is passed
     * unchanged to presenter.createNewFolder.
     */
    public static void showNewFolderPopup(FileManagerContract.Presenter presenter){
        final AlertDialog.Builder builder = new AlertDialog.Builder(presenter.getActivityMethod());
        final View dialogView = presenter.getActivityMethod().getLayoutInflater().inflate(R.layout.file_manager_new_folder_popup, null);
        builder.setView(dialogView);
        final AlertDialog alertDialog = builder.create();

        final EditText editTextModifyJournal = (EditText) dialogView.findViewById(R.id.noteEditText);
        editTextModifyJournal.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Util.keyboardManager(editTextModifyJournal,hasFocus, presenter.getActivityMethod());
            }
        });
        editTextModifyJournal.requestFocus();
        TextView tvSave = (TextView) dialogView.findViewById(R.id.feedback_save);
        tvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String newName = editTextModifyJournal.getText().toString();
                if (!Util.isStringNull(newName)) {
                    presenter.createNewFolder(newName);
                }
                alertDialog.dismiss();
            }
        });

        TextView tvCancel = (TextView) dialogView.findViewById(R.id.feedback_cancel);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        alertDialog.show();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // this is to make the keyboard appear automatically, otherwise the user have to click on the text box
        // to enable the writing modality (keyboard)
        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

    }

    /**
     * Exit confirmation built with the framework android.app.AlertDialog rather than the AppCompat
     * builder used above. Cancel dismisses it, while close calls activity.finish() without
     * dismissing it first.
     */
    public static void closeAppPopup(Activity activity){
        final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(activity);
        final View dialogView = activity.getLayoutInflater().inflate(R.layout.exit_popup, null);
        builder.setView(dialogView);
        final android.app.AlertDialog alertDialog = builder.create();

        TextView tvCancel = (TextView) dialogView.findViewById(R.id.exit_cancel);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });


        TextView tvClose = (TextView) dialogView.findViewById(R.id.exit_close);
        tvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });

        alertDialog.show();
        // Touches outside the dialog do not cancel it, so the two buttons are the intended way
        // out.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

    }
}

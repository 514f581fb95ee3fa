package obronix.me.beta.checklist.form.util;

import android.app.AlertDialog;

/**
 * Custom interface which is used to pass back the click
 * of the delete button of the delete popup
 */
public interface OnDeleteDialogClickHandler {
    /**
     * The dialog is still open when passed; the implementer dismisses it.
     */
    public void onDeleteClicked(AlertDialog alertDialog);
}

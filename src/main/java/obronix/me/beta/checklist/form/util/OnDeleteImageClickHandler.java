package obronix.me.beta.checklist.form.util;

import android.app.AlertDialog;

/**
 * Custom interface used to pass back the click of the delete button
 * from Delete Image Popup
 */
public interface OnDeleteImageClickHandler {
    /**
     * The dialog is still open when passed; the implementer dismisses it.
     */
    public void onDeleteImageClicked(AlertDialog alertDialog);

}

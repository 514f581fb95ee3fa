/*
 * Callback run when delete is chosen in a dialog for one item.
 */
package obronix.me.beta.reports.journal_dm.interfaces;

import android.app.AlertDialog;

public interface OnDMDialogDeleteHandler {
    void onDeleteClicked(AlertDialog dialog, int position, Object data);
}

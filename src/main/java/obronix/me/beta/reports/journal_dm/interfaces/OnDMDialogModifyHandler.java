/*
 * Callback that receives the text saved from an edit dialog, together with an id.
 */
package obronix.me.beta.reports.journal_dm.interfaces;

import androidx.appcompat.app.AlertDialog;

public interface OnDMDialogModifyHandler {

    void onEditTextSaved(AlertDialog dialog, String text, int id);
}

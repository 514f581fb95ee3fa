/*
 * Callbacks from TextAndImageAdapter: editing a row, or deleting it once the user confirms in a
 * dialog.
 */
package obronix.me.beta.reports.CSEReport.adapter;

import obronix.me.beta.reports.CSEReport.model.TextAndImage;

public interface OnListClickListener {
    void onItemClick(TextAndImage item);
    void onItemClickDelete(TextAndImage item);
}

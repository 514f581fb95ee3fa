/*
 * Callbacks from TextAndTextAdapter for editing a row or a confirmed delete, with the adapter's
 * type value passed along.
 */
package obronix.me.beta.reports.CSEReport.adapter;

import obronix.me.beta.reports.CSEReport.model.TextAndText;

public interface OnTextAndTextClickListener {
    void onItemClick(TextAndText item, int type);
    void onItemClickDelete(TextAndText item, int type);
}

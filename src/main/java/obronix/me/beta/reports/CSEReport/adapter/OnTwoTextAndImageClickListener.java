/*
 * Callbacks from TwoTextAndImageAdapter for editing a row, or deleting it once the confirmation
 * dialog is accepted.
 */
package obronix.me.beta.reports.CSEReport.adapter;

import obronix.me.beta.reports.CSEReport.model.TwoTextAndImage;

public interface OnTwoTextAndImageClickListener {
    void onItemClick(TwoTextAndImage item);
    void onItemClickDelete(TwoTextAndImage item);
}

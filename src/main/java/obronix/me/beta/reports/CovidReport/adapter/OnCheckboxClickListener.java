/*
 * Callback for a tapped answer box, with index 0, 1 or 2.
 */
package obronix.me.beta.reports.CovidReport.adapter;

import obronix.me.beta.reports.CovidReport.model.CheckObject;

public interface OnCheckboxClickListener {
    void onAdviceClicked(CheckObject object, int valueCheck);
}

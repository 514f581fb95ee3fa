/*
 * Callback a checklist row fires when its detail button is tapped.
 */
package obronix.me.beta.reports.CovidReport.adapter;

import obronix.me.beta.reports.CovidReport.model.CheckObject;

public interface OnDetailCheckClickListener {
    void OnDetailCheckClicked(CheckObject checkObject);
}

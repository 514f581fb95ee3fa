/*
 * Callback that InspectionsAdapter invokes with a row's inspection when its menu is clicked.
 */
package obronix.me.beta.reports.inspectionReport.adapter;

import obronix.me.beta.reports.inspectionReport.model.Inspection;

public interface MenuInspectionModListener {
    public void onInspectionModClick(Inspection ins);
}

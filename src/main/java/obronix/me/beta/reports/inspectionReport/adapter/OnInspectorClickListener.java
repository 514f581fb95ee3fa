package obronix.me.beta.reports.inspectionReport.adapter;

import obronix.me.beta.reports.inspectionReport.model.Inspector;

/**
 * Interface to allow others class to manage mod button click event.
 */
public interface OnInspectorClickListener {

    /**
     * Function to listen mod button on each row.
     *
     * @param inspector the current inspector
     */
    void onInspectorClick(Inspector inspector);

}

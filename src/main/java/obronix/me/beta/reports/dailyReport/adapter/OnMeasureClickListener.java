/*
 * MeasuresAdapter calls this with a row's measure when its icon is tapped.
 */
package obronix.me.beta.reports.dailyReport.adapter;

import obronix.me.beta.reports.dailyReport.model.Measure;

public interface OnMeasureClickListener {
    void onMeasureClick(Measure measure);
}

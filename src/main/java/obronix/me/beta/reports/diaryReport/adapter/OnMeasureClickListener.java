/*
 * Callback from MeasuresAdapter with the Measure whose edit icon was tapped.
 */
package obronix.me.beta.reports.diaryReport.adapter;

import obronix.me.beta.reports.diaryReport.model.Measure;

public interface OnMeasureClickListener {
        void onMeasureClick(Measure measure);
    }

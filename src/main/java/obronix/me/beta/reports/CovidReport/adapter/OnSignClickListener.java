/*
 * Callback a signature row fires when its modIcon is tapped.
 */
package obronix.me.beta.reports.CovidReport.adapter;

import obronix.me.beta.reports.CovidReport.model.TextAndImage;

public interface OnSignClickListener {
    void onItemClick(TextAndImage textAndImage);
}

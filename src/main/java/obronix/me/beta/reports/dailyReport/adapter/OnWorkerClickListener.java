/*
 * WorkersAdapter calls this with a row's worker when its icon is tapped.
 */
package obronix.me.beta.reports.dailyReport.adapter;

import obronix.me.beta.reports.dailyReport.model.Worker;

public interface OnWorkerClickListener {
    void onWorkerClick(Worker worker);
}

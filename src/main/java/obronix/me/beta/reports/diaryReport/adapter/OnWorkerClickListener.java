/*
 * Callback from WorkersAdapter with the WorkerCont whose edit icon was tapped.
 */
package obronix.me.beta.reports.diaryReport.adapter;

import obronix.me.beta.reports.diaryReport.model.WorkerCont;

public interface OnWorkerClickListener {
        void onWorkerClick(WorkerCont workerCont);
    }

/*
 * FeedbacksAdapter calls this with the tapped row's feedback and the adapter's fixed type.
 */
package obronix.me.beta.reports.dailyReport.adapter;

import obronix.me.beta.reports.dailyReport.model.Feedback;

public interface OnListClickListener {
    void onFeedbackClick(Feedback feedback, int type);

}

/*
 * Callback from FeedbacksAdapter's edit icon, carrying the feedback and the adapter's type.
 */
package obronix.me.beta.reports.diaryReport.adapter;

import obronix.me.beta.reports.diaryReport.model.Feedback;

public interface OnListClickListener {
        void onFeedbackClick(Feedback feedback,int type);
    }

package obronix.me.beta.reports.inspectionReport.adapter;

import obronix.me.beta.reports.inspectionReport.model.Feedback;

/**
 * Interface to allow others class to manage mod button click event.
 */
public interface OnListClickListener {

    /**
     * Function to listen click on each row (modify).
     *
     * @param feedback the current feedback
     * @param feedbackCategory the current feedback type
     */
    void onFeedbackClick(Feedback feedback, int feedbackCategory);

    /**
     * Function to listen click on each row (delete).
     *
     * @param feedback the current feedback
     * @param feedbackCategory the current feedback type
     */
    void onFeedbackClickDelete(Feedback feedback, int feedbackCategory);

}

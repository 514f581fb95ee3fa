/*
 * Holds the tag names written for tutorial steps, permission denials and tutorial restarts, and
 * passes any tag string on to SendinBlueUtils.writeTagToSB through two static wrappers.
 */
package obronix.me.beta.tutorial;

import obronix.me.beta.utils.SendinBlueUtils;

public class TutorialSendinBlueUtil {

    public static final String STEP_1 = "step1_choose_report";
    public static final String STEP_2 = "step2_add_comment";
    public static final String STEP_3 = "step3_click_icon_picture";
    public static final String STEP_3_1 = "step3_permission_1";
    public static final String STEP_3_2 = "step3_taken_picture";
    public static final String STEP_3_3 = "step3_archived_permission_denied";
    /**
     * Permission-denial tags start with T instead of the stepN_ pattern that the step tags follow.
     */
    public static final String PERMISSION_CAMERA_DENIED = "TcameraDenied";
    public static final String PERMISSION_STORAGE_DENIED = "TstorageDenied";
    public static final String PERMISSION_PDF_DENIED = "TpdfDenied";
    public static final String STEP_4 = "step4_save_feedback";
    public static final String STEP_5_1 = "step5_click_generate";
    public static final String STEP_5_2 = "step5_generating";
    public static final String STEP_5_3 = "step5_view_pdf";
    public static final String STEP_5_4 = "step5_close_congrats";
    public static final String STEP_5_5 = "step5_close_tutorial";

    /**
     * Tag for a restart of the tutorial, kept apart from the step tags.
     */
    public static final String RESTART_TUTORIAL = "RestartTut";

    /**
     * Write Tag to SendinBlue
     * @param tag tag to write
     */
    public static void writeTagToSB(String tag) {
        SendinBlueUtils.writeTagToSB(tag);
    }

    /**
     * Write step to SendinBlue as a tag
     * @param tag step to write
     */
    public static void writeStepToSB(String tag) {
        // Makes the same call as writeTagToSB; the two methods differ only in name.
        SendinBlueUtils.writeTagToSB(tag);
    }



}

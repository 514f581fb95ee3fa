/*
 * Starts TutorialCameraActivity from the given fragment with ADD_REPORT_PHOTO_CODE, so the photo
 * path comes back in that fragment's onActivityResult. The activity argument serves only as the
 * Intent's context.
 */
package obronix.me.beta.tutorial;

import obronix.me.beta.utils.Costants;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

public class TutorialCameraUtils {

    public static void openCameraView(Activity activity, Fragment fragment) {
        Intent intent = new Intent(activity, TutorialCameraActivity.class);
        fragment.startActivityForResult(intent, Costants.ADD_REPORT_PHOTO_CODE);
    }
}

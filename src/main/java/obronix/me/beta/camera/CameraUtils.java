/*
 * Opens the camera screen for a result after checking storage permission and then camera
 * permission, in that order. Both public overloads share checkCameraPermission. The one without a
 * source passes false and -1, so no "source" extra is put on the intent. The result comes back to
 * the given fragment under ADD_REPORT_PHOTO_CODE.
 */
package obronix.me.beta.camera;

import obronix.me.beta.utils.Costants;
import obronix.me.beta.utils.permissions.CameraPermissionManager;
import obronix.me.beta.utils.permissions.StoragePermissionManager;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

public class CameraUtils {

    public static void openCameraView(Activity activity, Fragment fragment) {
        checkCameraPermission(activity, fragment, false, -1);
    }

    public static void openCameraView(Activity activity, Fragment fragment, int source) {
        checkCameraPermission(activity, fragment, true, source);
    }

    private static void checkCameraPermission(Activity activity, Fragment fragment, boolean addSource, int source) {
        StoragePermissionManager.validatePermission(activity, new StoragePermissionManager.OnPermissionGrantedListener() {
            @Override
            public void onPermissionGranted() {
                // The camera check is nested inside the storage grant, so the camera permission is
                // asked for only after storage is granted.
                CameraPermissionManager.validatePermission(activity, fragment, new CameraPermissionManager.OnCameraPermissionGrantedListener() {
                    @Override
                    public void onCameraPermissionGranted() {
                        Intent intent = new Intent(activity, CameraActivity.class);

                        if (addSource) {
                            intent.putExtra("source", source);
                        }

                        // Starting the activity through the fragment rather than the activity
                        // makes the fragment receive the result.
                        fragment.startActivityForResult(intent, Costants.ADD_REPORT_PHOTO_CODE);
                    }
                });
            }
        });
    }
}

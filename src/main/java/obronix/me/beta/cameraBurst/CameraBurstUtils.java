package obronix.me.beta.cameraBurst;

import obronix.me.beta.utils.Costants;
import obronix.me.beta.utils.permissions.CameraPermissionManager;
import obronix.me.beta.utils.permissions.StoragePermissionManager;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

/**
 * Opens the burst camera for a fragment, after the storage and camera permissions are granted.
 * The result reaches the fragment with the given request code (Costants.ADD_BURST_PHOTO_CODE when none is given).
 */
public class CameraBurstUtils {

    public static void openCameraView(Activity activity, Fragment fragment, boolean showGalleryOBRONIX, boolean isFromGalleryTab) {
        openCameraViewFileMangager(activity, fragment, Costants.ADD_BURST_PHOTO_CODE, null, showGalleryOBRONIX, isFromGalleryTab);
    }

    public static void openCameraView(Activity activity, Fragment fragment, int requestCode, boolean showGalleryOBRONIX, boolean isFromGalleryTab) {
        openCameraViewFileMangager(activity, fragment, requestCode, null, showGalleryOBRONIX, isFromGalleryTab);
    }

    /**
     * fileMangerPathToSave is the file manager folder the photos are meant for, or null.
     */
    public static void openCameraViewFileMangager(Activity activity, Fragment fragment, int requestCode, String fileMangerPathToSave,
                                                  boolean showGalleryOBRONIX, boolean isFromGalleryTab) {
        StoragePermissionManager.validatePermission(activity, new StoragePermissionManager.OnPermissionGrantedListener() {
            @Override
            public void onPermissionGranted() {
                CameraPermissionManager.validatePermission(activity, fragment, new CameraPermissionManager.OnCameraPermissionGrantedListener() {
                    @Override
                    public void onCameraPermissionGranted() {
                        Intent intent = new Intent(activity, CameraBurstActivity.class);
                        intent.putExtra("showGalleryOBRONIX", showGalleryOBRONIX);
                        intent.putExtra("isFromGalleryTab", isFromGalleryTab);
                        intent.putExtra("fileMangerPathToSave", fileMangerPathToSave);
                        fragment.startActivityForResult(intent, requestCode);
                    }
                });
            }
        });
    }
}

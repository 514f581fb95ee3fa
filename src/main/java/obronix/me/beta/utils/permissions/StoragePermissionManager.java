/*
 * Runs a caller's action only once the storage read and write permissions are held. On API 33 and
 * later the action runs at once and no request is made. Below that, Dexter asks for both
 * permissions, and the listener is called only when the report says all of them are granted. Any
 * refusal, a permanent one included, shows a dialog instead, whose button opens the app's details
 * page in system settings; the action is not run on that path.
 */
package obronix.me.beta.utils.permissions;

import obronix.me.beta.R;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.View;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.yarolegovich.lovelydialog.LovelyStandardDialog;

import java.util.List;

/**
 * Asks for the storage permissions through Dexter, like CameraPermissionManager does for the
 * camera. If they are refused, it shows a dialog that opens this app's page in system settings.
 * From Android 13 the storage permissions no longer exist and the listener runs at once.
 */
public class StoragePermissionManager {

    public static void validatePermission(final Activity activity, final OnPermissionGrantedListener onPermissionGranted) {
        // The version check comes before any Dexter call, so on these versions no permission
        // request is started at all.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            onPermissionGranted.onPermissionGranted();
            return;
        }
        // Both are requested in one call, so a single report covers them, and a grant of only one
        // still counts as a refusal.
        String[] permission = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        Dexter.withActivity(activity).withPermissions(permission).withListener(new MultiplePermissionsListener() {

            @Override
            public void onPermissionsChecked(MultiplePermissionsReport report) {
                if (report.areAllPermissionsGranted()) {
                    onPermissionGranted.onPermissionGranted();
                } else {
                    // The listener is not called here, and nothing calls it after the user returns
                    // from settings.
                    showStoragePermissionPopUp(activity);
                }
            }

            @Override
            public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                // Continuing the token goes straight on to the system dialog, with no explanation
                // screen of the app's own.
                token.continuePermissionRequest();
            }

        }).check();
    }

    private static void showStoragePermissionPopUp(final Activity activity) {
        new LovelyStandardDialog(activity, LovelyStandardDialog.ButtonLayout.VERTICAL)
                .setTopColorRes(R.color.myOBRONIX_primary)
                .setButtonsColorRes(R.color.myOBRONIX_secondary)
                .setTitle(activity.getString(R.string.permission_popup_title))
                .setMessage(activity.getString(R.string.permission_popup))
                .setPositiveButton(R.string.permission_popup_cta, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // The package URI built from this app's name makes the settings screen
                        // open on this app rather than on a list of all apps.
                        Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                        i.setData(uri);
                        activity.startActivity(i);
                    }
                }).show();
    }

    /**
     * The only callback: it reports a granted or unneeded request, and no callback reports a
     * refusal.
     */
    public interface OnPermissionGrantedListener {
        void onPermissionGranted();
    }
}

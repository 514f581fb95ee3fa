/*
 * Checks the camera permission through Dexter and routes the outcome: when it is granted the
 * caller's listener runs, otherwise a dialog offers to open this app's system settings page. The
 * activity drives the Dexter request while the fragment supplies the dialog's strings and launches
 * settings, so both must belong to the same live screen.
 */
package obronix.me.beta.utils.permissions;

import obronix.me.beta.R;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.yarolegovich.lovelydialog.LovelyStandardDialog;

import java.util.List;

public class CameraPermissionManager {

    /**
     * The check is asynchronous, and the listener fires later only when every requested permission
     * is granted. It is never called on a denial.
     */
    public static void validatePermission(Activity activity, Fragment fragment, final OnCameraPermissionGrantedListener onCameraPermissionGranted) {
        String[] permission = {Manifest.permission.CAMERA};
        Dexter.withActivity(activity).withPermissions(permission).withListener(new MultiplePermissionsListener() {

            @Override
            public void onPermissionsChecked(MultiplePermissionsReport report) {
                if (report.areAllPermissionsGranted()) {
                    onCameraPermissionGranted.onCameraPermissionGranted();
                } else {
                    // Any denial, temporary or permanent, ends in the settings dialog instead of
                    // the listener.
                    showCameraPermissionPopUp(activity, fragment);
                }

            }

            @Override
            public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                // Continuing at once skips any custom rationale and lets the system prompt appear
                // straight away.
                token.continuePermissionRequest();
            }

        }).check();
    }

    /**
     * The fragment must be attached, because its getString calls need a context.
     */
    private static void showCameraPermissionPopUp(Activity activity, Fragment fragment) {
        new LovelyStandardDialog(activity, LovelyStandardDialog.ButtonLayout.VERTICAL)
                .setTopColorRes(R.color.myOBRONIX_primary)
                .setButtonsColorRes(R.color.myOBRONIX_secondary)
                .setTitle(fragment.getString(R.string.permission_popup_title))
                .setMessage(fragment.getString(R.string.permission_popup))
                .setPositiveButton(R.string.permission_popup_cta, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // The package URI aims the details screen at this app, where its
                        // permissions can be switched on.
                        Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                        i.setData(uri);
                        fragment.startActivity(i);
                    }
                }).show();
    }

    /**
     * Callers implement only the granted case, and it carries no data.
     */
    public interface OnCameraPermissionGrantedListener {
        void onCameraPermissionGranted();
    }
}

/*
 * Obtains the device's current position and turns it into a CustomLocation with street address and
 * city. getPosition is the entry point: it shows a dialog if the GPS provider is off and asks for
 * fine location if that is missing. Only when neither applies does it request a high-accuracy fix,
 * reverse-geocode it and report through a PositionCallback. A shared loader from Util is shown
 * while a fix is pending or the GPS dialog is open, and is hidden again when they finish.
 */
package obronix.me.beta.utils.position;

import static com.google.android.gms.location.LocationRequest.PRIORITY_HIGH_ACCURACY;

import obronix.me.beta.R;
import obronix.me.beta.attendences.model.CustomLocation;
import obronix.me.beta.utils.Util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.CancellationTokenSource;
import com.google.android.gms.tasks.Task;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class PositionManager {

    /**
     * The system hands this code back to the activity with the user's answer to the location
     * request.
     */
    public static final int MY_PERMISSIONS_REQUEST_LOCATION = 99;

    private final Activity activity;
    private final FusedLocationProviderClient fusedLocationClient;
    private final CancellationTokenSource cancellationTokenSource = new CancellationTokenSource();

    /**
     * Kept as a field so the button handlers, created before the dialog exists, can dismiss it.
     */
    private AlertDialog alertGPS;

    public PositionManager(Activity activity) {
        this.activity = activity;
        this.fusedLocationClient = LocationServices.getFusedLocationProviderClient(activity);
    }

    /**
     * The callback is used only when GPS is on and permission is already held. When permission is
     * requested or the GPS dialog is shown, it is not called from here, so a new getPosition call
     * is needed to get a position.
     */
    public void getPosition(PositionCallback positionCallback) {

        boolean gps = checkGPSon();

        if (gps) {
            if (isPositionPermissionGranted()) {
                getLatLon(positionCallback);
            } else {
                requestPermissionsAndGetLatLon();
            }
        } else {
            showDialogGPS();
        }
    }

    /**
     * Only the GPS provider is tested, so a device with network location on but GPS off counts as
     * off.
     */
    private boolean checkGPSon() {
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        boolean statusOfGPS = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        return statusOfGPS;
    }

    public void requestPermissionsAndGetLatLon() {
        // The current state is read only for the debug log. The request is made whether or not
        // permission is already granted.
        int hasLocationPermission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION);
        Log.d("PositionManager", "Current permission: " + hasLocationPermission);
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, MY_PERMISSIONS_REQUEST_LOCATION);
    }

    /**
     * The lint suppression relies on getPosition's permission check, so callers reaching this
     * directly must already hold fine location.
     */
    @SuppressLint("MissingPermission")
    public void getLatLon(PositionCallback positionCallback) {


        Task<Location> currentLocationTask = fusedLocationClient.getCurrentLocation(PRIORITY_HIGH_ACCURACY, cancellationTokenSource.getToken());
        // Each branch of the listener below hides this loader, always after calling the callback.
        Util.showLoader(this.activity);

        currentLocationTask.addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                Location location = task.getResult();
                // The task can succeed with a null location, and this is reported as a failure
                // with no data.
                if (location == null) {
                    positionCallback.onFailure(null);
                    Util.hideLoader();
                    return;
                }

                // An I/O error and an empty geocoder result, which getAddress turns into
                // IOException, both end in onFailure(null).
                try {
                    CustomLocation customLocation = getAddress(location.getLatitude(), location.getLongitude());
                    positionCallback.onSuccess(customLocation);
                    Util.hideLoader();
                } catch (IOException e) {
                    e.printStackTrace();
                    positionCallback.onFailure(null);
                    Util.hideLoader();
                }


            } else {
                Exception e = task.getException();
                positionCallback.onFailure(null);
                Util.hideLoader();
            }
        });


    }

    /**
     * Taps outside do not close the dialog. Close finishes the activity, and Go opens the system
     * location settings without awaiting a result.
     */
    public void showDialogGPS() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getString(R.string.attendance_employee_gps_title2))
                .setMessage(activity.getString(R.string.attendance_employee_gps_subtitle2))
                .setNegativeButton(activity.getString(R.string.attendance_employee_gps_chiudi2), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        alertGPS.dismiss();
                        activity.finish();
                        Util.hideLoader();
                    }
                })
                .setPositiveButton(activity.getString(R.string.attendance_employee_gps_go2), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        alertGPS.dismiss();
                        Intent gpsOptionsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        activity.startActivity(gpsOptionsIntent);
                        Util.hideLoader();
                    }
                });
        // The loader stays up while the dialog is open. Both buttons hide it, and so does Back.
        Util.showLoader(this.activity);
        alertGPS = builder.create();
        alertGPS.setOnCancelListener(dialog -> Util.hideLoader());
        alertGPS.show();
        alertGPS.setCanceledOnTouchOutside(false);

    }

    public boolean isPositionPermissionGranted() {
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Asks the platform Geocoder for at most one match and uses its first address line and
     * locality, which can be null. Coordinates are stored as strings by concatenation, so 45.07
     * becomes "45.07".
     */
    public CustomLocation getAddress(double lat, double lng) throws IOException {
        Geocoder geocoder = new Geocoder(activity, Locale.getDefault());
        List<Address> addresses = geocoder.getFromLocation(lat, lng, 1);
        // A null or empty list becomes IOException, so callers treat "no address" like a lookup
        // failure.
        if (addresses == null || addresses.isEmpty()) {
            throw new IOException("No address found");
        }

        String address = addresses.get(0).getAddressLine(0);
        String city = addresses.get(0).getLocality();

        return new CustomLocation(lat + "", lng + "", city, address);
    }
}

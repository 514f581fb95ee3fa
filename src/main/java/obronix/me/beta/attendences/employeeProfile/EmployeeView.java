/*
 * Shows the scanned employee's name, details and a status icon, along with a note field. Pressing
 * save checks that the GPS provider is on and that fine-location permission is held. It then takes
 * one high-accuracy fix, reverse-geocodes it to an address and city, and passes the note and
 * location to the presenter. When GPS is off or permission is missing, dialogs send the user to
 * settings or close the screen. The permission result comes back through the hosting activity,
 * which calls getLatLon or showDialogWeNeedPermission. Every save press also logs an analytics
 * event.
 */
package obronix.me.beta.attendences.employeeProfile;

import obronix.me.beta.R;
import obronix.me.beta.attendences.UtilAttendance;
import obronix.me.beta.attendences.model.CustomLocation;
import obronix.me.beta.attendences.model.Employee;
import obronix.me.beta.utils.BigQueryManager;
import obronix.me.beta.utils.Util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.CancellationTokenSource;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class EmployeeView extends Fragment implements EmployeeContract.View {

    private final String TAG = "MainActivityAP";
    /**
     * EmployeeActivity matches this request code in its permission callback to route the result
     * back here.
     */
    public static final int MY_PERMISSIONS_REQUEST_LOCATION = 99;

    private EmployeeContract.Presenter presenter;
    private Activity activity;
    private Employee employee;
    private TextView name, description, saveButton, cancelButton;
    private EditText note;
    /**
     * The client is created on each save press, and the activity's permission callback calls
     * getLatLon only after such a press has set it.
     */
    private FusedLocationProviderClient fusedLocationClient;
    private AlertDialog alertGPS;
    private AlertDialog alert;
    private ImageView imageStatus;

    /**
     * One token source serves the fragment's whole life, so every location request can be
     * cancelled together in onDestroy.
     */
    private final CancellationTokenSource cancellationTokenSource = new CancellationTokenSource();

    public static EmployeeView newInstance() {
        return new EmployeeView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        // The screen is kept on while this screen is open; the flag is set on the window and is
        // not cleared here.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        View root = inflater.inflate(R.layout.employee_fragment, container, false);
        name = root.findViewById(R.id.name);
        description = root.findViewById(R.id.description);
        saveButton = root.findViewById(R.id.save);
        cancelButton = root.findViewById(R.id.cancel);
        note = root.findViewById(R.id.note);
        imageStatus = root.findViewById(R.id.image_status);
        // The presenter must already be set when the view is created, which EmployeeActivity does
        // before adding the fragment.
        employee = presenter.getEmployee();
        name.setText(employee.getName() + " " + employee.getSurname());
        String descriptionString = getString(R.string.attendance_employee_cf) + " " + employee.getCf() + "\n" +
                getString(R.string.attendance_employee_mansione) + " " + employee.getJobTilte() + "\n" +
                getString(R.string.attendance_employee_data) + " " + employee.getBirthDate() + "\n";
        int statusEmployee = UtilAttendance.getStatusEmployee(employee);
        // Status 0 shows the ok icon, 1 the warning icon and 2 the forbidden icon, and any other
        // value falls back to the ok icon.
        switch (statusEmployee) {
            case 0:
                imageStatus.setBackground(activity.getDrawable(R.drawable.attendence_ok));
                break;
            case 1:
                imageStatus.setBackground(activity.getDrawable(R.drawable.attendance_warning));
                break;
            case 2:
                imageStatus.setBackground(activity.getDrawable(R.drawable.attendance_forbiden));
                break;
            default:
                imageStatus.setBackground(activity.getDrawable(R.drawable.attendence_ok));
                break;
        }
        description.setText(Html.fromHtml(descriptionString));
        description.setText(descriptionString);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fusedLocationClient = LocationServices.getFusedLocationProviderClient(getActivityMethod());
                // GPS is checked before permission, so with GPS off the settings dialog appears
                // whatever the permission state.
                if (checkGPSon()) {
                    if (isPositionPermissionGranted()) {
                        getLatLon();
                    } else
                        requestPermissionsAndGetLatLon();
                } else
                    EmployeeView.this.showDialogGPS();
                // The start event is logged on every press, including when only a dialog or a
                // permission request follows.
                writeAttendancesEvent(
                        BigQueryManager.Events.Attendances.SAVE_NEW,
                        BigQueryManager.Events.Statuses.START,
                        "");
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel closes the screen without saving anything.
                activity.finish();
            }
        });


        return root;
    }

    /**
     * A fix still on its way is cancelled, so its callback finds no screen gone from under it.
     */
    @Override
    public void onDestroy() {
        cancellationTokenSource.cancel();
        super.onDestroy();
    }

    @Override
    public void setPresenter(EmployeeContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showLoader() {
        Util.showLoader(getActivity());
    }

    @Override
    public void hideLoader() {
        Util.hideLoader();
    }

    @Override
    public Activity getActivityMethod() {
        return getActivity();
    }

    @Override
    public void onAttendanceSaved() {
        // Finishing the activity after a successful save returns the user to the previous screen.
        getActivity().finish();
    }

    public boolean isPositionPermissionGranted() {
        // Only fine location is checked, so coarse permission alone is treated as not granted.
        if (ContextCompat.checkSelfPermission(activity,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }else
            return false;
    }

    private boolean checkGPSon() {
        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider counts, so network location alone leads to the enable-GPS dialog.
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public void getLatLon() {
        // The loader is hidden in this method when the fix or geocoding fails; on success it stays
        // up until the presenter's callback hides it after the save.
        Util.showLoader(getActivityMethod());
        fusedLocationClient.getCurrentLocation(LocationRequest.PRIORITY_HIGH_ACCURACY, cancellationTokenSource.getToken())
                .addOnCompleteListener(new OnCompleteListener<Location>() {
                    @Override
                    public void onComplete(Task<Location> task) {
                        // A null result, meaning no fix was available, is handled like a failure:
                        // the loader is hidden, nothing is saved and no message is shown.
                        if (task.isSuccessful() && task.getResult() != null) {
                            // Task completed successfully
                            Location location = task.getResult();
                            try {
                                getAddress(location.getLatitude(), location.getLongitude());
                            } catch (IOException e) {
                                e.printStackTrace();
                                Util.hideLoader();
                            }
                        } else {
                            // Task failed with an exception
                            Exception exception = task.getException();
                            Util.hideLoader();
                        }
                    }
                });
    }
    public void getAddress(double lat, double lng) throws IOException {
        Geocoder geocoder = new Geocoder(getActivityMethod(), Locale.getDefault());
        // Asks for at most one address, and a null or empty answer is raised as an IOException so
        // the caller treats it like a geocoder error.
        List<Address> addresses = geocoder.getFromLocation(lat, lng, 1);
        if (addresses == null || addresses.isEmpty()) {
            throw new IOException("No address found");
        }
        String address = addresses.get(0).getAddressLine(0);
        String city = addresses.get(0).getLocality();
        // Coordinates are stored as text through concatenation, for example 45.5 becomes "45.5",
        // and the city may be null when the address has no locality.
        CustomLocation location = new CustomLocation(lat+"", lng+"", city, address);
        // The note is read when the fix arrives, not when save was pressed, so text typed while
        // waiting is included.
        String note = this.note.getText().toString();
        presenter.saveAttendance(note, location);

    }
    public void requestPermissionsAndGetLatLon() {
        // The request goes through the activity, so its result reaches
        // EmployeeActivity.onRequestPermissionsResult.
        ActivityCompat.requestPermissions(getActivityMethod(),
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                MY_PERMISSIONS_REQUEST_LOCATION);
    }
    public void showDialogWeNeedPermission(){
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivityMethod());
        builder.setTitle(getString(R.string.attendance_employee_gps_title))
                .setMessage(getString(R.string.attendance_employee_gps_subtitle))
                .setNegativeButton(getString(R.string.attendance_employee_gps_chiudi), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Closing the dialog also closes the screen; the other button opens this
                        // app's settings page, and save must be pressed again after returning.
                        alert.dismiss();
                        activity.finish();
                    }
                })
                .setPositiveButton(getString(R.string.attendance_employee_gps_go), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        alert.dismiss();
                        Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        i.setData(Uri.fromParts("package",getActivityMethod().getPackageName(),null));
                        activity.startActivity(i);
                    }
                });
        alert = builder.create();
        alert.show();
        // Touching outside does not dismiss the dialog, so the user has to pick one of the two
        // buttons.
        alert.setCanceledOnTouchOutside(false);
    }
    public void showDialogGPS() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivityMethod());
        builder.setTitle(getString(R.string.attendance_employee_gps_title2))
                .setMessage(getString(R.string.attendance_employee_gps_subtitle2))
                .setNegativeButton(getString(R.string.attendance_employee_gps_chiudi2), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        alertGPS.dismiss();
                        activity.finish();
                    }
                })
                .setPositiveButton(getString(R.string.attendance_employee_gps_go2), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        alertGPS.dismiss();
                        // Opens the system location settings where GPS can be turned on; nothing
                        // here retries the save on return.
                        Intent viewIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        activity.startActivity(viewIntent);
                    }
                });
        alertGPS = builder.create();
        alertGPS.show();
        alertGPS.setCanceledOnTouchOutside(false);
    }

    private void writeAttendancesEvent(BigQueryManager.Events.Attendances event,
                                       BigQueryManager.Events.Statuses status,
                                       String eventDescription) {
        // Any exception from analytics is logged and dropped, so a logging problem never stops the
        // save flow.
        try {
            BigQueryManager.writeAttendancesEvent(requireContext(), event, status, eventDescription);
        } catch (Exception e) {
            Log.e(EmployeeView.class.getSimpleName(), "Error in sending attendances event", e);
        }
    }
}

/*
 * Hosts the employee attendance fragment in R.id.contentFrame and wires it to a presenter backed
 * by the DataRepository singleton. The screen is built in onCreate. When the location permission
 * request made by the fragment returns, the matching result is routed back to the fragment: it
 * fetches the location if permission was granted and shows an explanation dialog if it was not.
 */
package obronix.me.beta.attendences.employeeProfile;

import obronix.me.beta.R;
import obronix.me.beta.data.source.DataRepository;
import obronix.me.beta.utils.ActivityUtils;

import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

public class EmployeeActivity extends AppCompatActivity {

    private EmployeeView employeeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_employee);
        EmployeeView employeeView = EmployeeView.newInstance();
        // The fragment is also kept in a field because the permission callback below needs to
        // reach it.
        this.employeeView = employeeView;

        // The presenter's constructor registers itself on the view as well, so the view ends up
        // with the same presenter set twice.
        employeeView.setPresenter(new EmployeePresenter(DataRepository.getInstance(),employeeView));

        ActivityUtils.addFragmentToActivity (
                getSupportFragmentManager(), employeeView, R.id.contentFrame);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case EmployeeView.MY_PERMISSIONS_REQUEST_LOCATION:
            {
                // An empty results array, which occurs when the request is interrupted, is treated
                // the same as a denial.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    employeeView.getLatLon();
                } else {
                    employeeView.showDialogWeNeedPermission();
                }
                return;
            }
        }
    }
}

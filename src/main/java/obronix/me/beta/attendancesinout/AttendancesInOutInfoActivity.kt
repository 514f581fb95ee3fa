/*
 * Shows the attendance info screen for an employee whose ID arrives in the launching intent. It
 * loads that employee and then their last attendance interval through the view model, and passes
 * the location permission result back to that same view model.
 */
package obronix.me.beta.attendancesinout

import obronix.me.beta.utils.Util
import obronix.me.beta.utils.position.PositionManager
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch

class AttendancesInOutInfoActivity : ComponentActivity() {

    private val viewModel: AttendancesInOutViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()

        setContent {
            AttendancesInOutInfoView(viewModel, this, PositionManager(this))
        }

        lifecycleScope.launch {
            // Without an EMPLOYEE_ID extra the coroutine ends here and neither load runs.
            val employeeId = intent.getStringExtra("EMPLOYEE_ID") ?: return@launch
            viewModel.getEmployeeById(employeeId)
            // Runs only after the employee lookup returns, because both calls share this
            // coroutine.
            viewModel.fetchCurrentEmployeeLastAttendanceInterval()
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        if (requestCode == PositionManager.MY_PERMISSIONS_REQUEST_LOCATION) {

            // An empty results array, as when the request is interrupted, counts as denied, and
            // only the first permission's result is checked.
            val isGranted = grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED
            viewModel.updatePermissionGranted(isGranted)
        }

        //Hide Loader
        Util.hideLoader()
    }

}

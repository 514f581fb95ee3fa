/*
 * Hosts the Compose scan screen and hands it a view model obtained through the viewModels
 * delegate, so the same instance, scoped to this activity, survives configuration changes such as
 * rotation.
 */
package obronix.me.beta.attendancesinout

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity

class AttendancesInOutActivity : AppCompatActivity() {

    private val viewModel: AttendancesInOutViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()


        setContent {
            AttendancesInOutScanViewContainer(viewModel)
        }
    }
}

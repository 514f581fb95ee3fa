/*
 * Hosts the scan screen, which is a fragment, inside Compose. AndroidView builds a FrameLayout
 * with a fresh view id, and AttendancesInOutScanView is added into it with the view model through
 * the activity's support FragmentManager.
 */
package obronix.me.beta.attendancesinout

import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView

@Composable
fun AttendancesInOutScanViewContainer(viewModel: AttendancesInOutViewModel) {
    AndroidView(
        modifier = Modifier.fillMaxSize(),
        factory = { context ->
            FrameLayout(context).apply {
                id = View.generateViewId()

                val fragment = AttendancesInOutScanView.newInstance(viewModel)
                // The cast only works inside an AppCompatActivity; any other context throws
                // ClassCastException.
                val fragmentManager = (context as AppCompatActivity).supportFragmentManager

                val transaction = fragmentManager.beginTransaction()
                transaction.add(id, fragment)
                transaction.commit()
            }
        }
    )
}

/*
 * Fragment that reads a code with the camera and opens the info screen, passing the decoded text
 * as the employee ID. Scan start, success and camera errors are each written as events through
 * BigQueryManager. The scanner is created in onViewCreated, and onResume and onPause start the
 * preview and release the camera on it, so they depend on that setup having run first.
 */
package obronix.me.beta.attendancesinout

import obronix.me.beta.R
import obronix.me.beta.utils.BigQueryManager
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.budiyev.android.codescanner.CodeScanner
import com.budiyev.android.codescanner.CodeScannerView
import com.budiyev.android.codescanner.DecodeCallback
import com.budiyev.android.codescanner.ErrorCallback

class AttendancesInOutScanView : Fragment() {
    private lateinit var codeScanner: CodeScanner
    private lateinit var viewModel: AttendancesInOutViewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_attendance_in_out_scan_view, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val scannerView = view.findViewById<CodeScannerView>(R.id.scanner_view)
        val activity = requireActivity()

        codeScanner = CodeScanner(activity, scannerView)
        // The decode callback can be called off the main thread, so starting the activity is
        // posted to the UI thread.
        codeScanner.decodeCallback = DecodeCallback {
            activity.runOnUiThread {
                val intent = Intent(activity, AttendancesInOutInfoActivity::class.java).apply {
                    // The decoded text is passed as is, under the same EMPLOYEE_ID key that the
                    // info activity reads.
                    putExtra("EMPLOYEE_ID", it.text)
                }
                startActivity(intent)

                writeAttendancesInOutEvent(BigQueryManager.Events.AttendancesInOut.SCAN_QR, BigQueryManager.Events.Statuses.COMPLETE, "")
            }
        }
        codeScanner.errorCallback = ErrorCallback {
            activity.runOnUiThread {
                Toast.makeText(
                    activity, "Camera initialization error: ${it.message} - ${it.cause}", Toast.LENGTH_LONG
                ).show()
            }
            // Written from the callback's own thread rather than inside the UI-thread block, and a
            // null message becomes an empty description.
            writeAttendancesInOutEvent(BigQueryManager.Events.AttendancesInOut.SCAN_QR, BigQueryManager.Events.Statuses.FAILED, it.message ?: "")
        }
        // Tapping the view starts the preview again, so the user can rescan without leaving the
        // screen.
        scannerView?.setOnClickListener {
            codeScanner.startPreview()
        }

        writeAttendancesInOutEvent(BigQueryManager.Events.AttendancesInOut.SCAN_QR, BigQueryManager.Events.Statuses.START, "")
    }

    override fun onResume() {
        super.onResume()
        codeScanner.startPreview()
    }

    override fun onPause() {
        // Frees the camera whenever the fragment leaves the foreground, and onResume takes it back
        // through startPreview.
        codeScanner.releaseResources()
        super.onPause()
    }

    private fun writeAttendancesInOutEvent(eventName: BigQueryManager.Events.AttendancesInOut, eventStatus: BigQueryManager.Events.Statuses, eventDescription: String) {
        // Any exception, for example requireContext throwing when the fragment is detached, is
        // logged and dropped, so a failed event write cannot interrupt scanning.
        try {
            // Get context
            val context = requireContext()

            // Write Attendances event
            BigQueryManager.writeAttendancesInOutEvent(context, eventName, eventStatus, eventDescription, "", null)

        } catch (e: Exception) {
            Log.e("AttendancesInOutScanVie", "Error in sending attendances in out event", e)
        }
    }

    companion object {
        fun newInstance(viewModel: AttendancesInOutViewModel): AttendancesInOutScanView {
            return AttendancesInOutScanView().apply {
                this.viewModel = viewModel
            }
        }
    }
}

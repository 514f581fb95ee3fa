/*
 * Lays out the same attendance result content as the untracked variant, and first writes to a
 * shared contentTracker state on each composition. The fixed children come first: the measurer's
 * design elements, then the image, name, role, result view and notes field. Conditional children
 * follow. Save appears for SUCCESS or YESTERDAY_INTERVAL_NOT_CLOSED, cancel for any result except
 * NOT_DETERMINED. The GPS dialog appears when permission is missing and its flag is set, and the
 * save dialog whenever its flag is true. Notes, save progress and dialog visibility live in
 * MutableState holders that the callbacks write to, so recomposition reflects their changes.
 */
package obronix.me.beta.attendancesinout

import obronix.me.beta.R
import obronix.me.beta.utils.position.PositionManager
import android.app.Activity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.constraintlayout.compose.Measurer
import java.util.Date

// Content of the ConstraintLayout in AttendancesInOutInfoView, marking the content tracker first.
class AttendancesInOutInfoViewTrackedContent(
    private val contentTracker: MutableState<Unit>,
    private val measurer: Measurer,
    private val viewModel: AttendancesInOutViewModel,
    private val context: Activity,
    private val stateDelegate: State<AttendancesInOutUIState>,
    private val attendanceNotesDelegate: MutableState<String>,
    private val positionManager: PositionManager,
    private val currentDate: Date,
    private val isAttendanceSavedDelegate: MutableState<Boolean>,
    private val showSaveAttendanceDialogDelegate: MutableState<Boolean>,
    private val permissionGrantedDelegate: State<Boolean>,
    private val showPermissionDialogDelegate: State<Boolean>,
): @Composable () -> Unit {

    @Composable
    override fun invoke() {
        // This assignment must come before everything else, so each run of the content writes the
        // tracker before children are set up. The value is always Unit, so whether readers are
        // notified depends on the policy the holder was created with.
        contentTracker.value = Unit
        measurer.createDesignElements()
        AttendanceResultImage(viewModel)
        AttendanceResultFullNameText(viewModel)
        AttendanceResultRoleText(viewModel)
        AttendanceResultView(viewModel)
        // The remembered lambda stays the same instance across passes and stores each edit in
        // attendanceNotesDelegate, which feeds attendanceNotes next time.
        AttendanceResultTextField(
            state = stateDelegate.value,
            attendanceNotes = attendanceNotesDelegate.value,
            onAttendanceNotesChanged = remember { { notes: String -> attendanceNotesDelegate.value = notes } }
        )
        // Saving is offered only for these two results. For example, YESTERDAY_INTERVAL_NOT_CLOSED
        // shows both save and cancel.
        if (stateDelegate.value.result == AttendanceResult.SUCCESS ||
            stateDelegate.value.result == AttendanceResult.YESTERDAY_INTERVAL_NOT_CLOSED) {
            AttendanceButton(
                tag = "saveButton",
                textId = stringResource(id = R.string.attendances_in_out_save_button_text),
                backgroundColorId = colorResource(id = R.color.myOBRONIX_orange),
                iconId = R.drawable.attendance_inout_qr_code,
                onButtonClick = context.SaveAttendanceAction(positionManager, viewModel, currentDate, attendanceNotesDelegate, isAttendanceSavedDelegate, showSaveAttendanceDialogDelegate)
            )
        }
        // NOT_DETERMINED is the only result without a cancel button, and it has no save button
        // either.
        if (stateDelegate.value.result != AttendanceResult.NOT_DETERMINED) {
            AttendanceButton(
                tag = "cancelButton",
                textId = stringResource(id = R.string.attendances_in_out_cancel_button_text),
                backgroundColorId = colorResource(id = R.color.myOBRONIX_primary),
                iconId = null,
                onButtonClick = context.CancelAttendanceAction()
            )
        }
        // A granted permission keeps the dialog hidden whatever the show flag holds.
        if (!permissionGrantedDelegate.value &&
            showPermissionDialogDelegate.value) {
            AttendanceGPSAlertDialog(
                onGPSSettingsClick = context.GpsSettingsAction(viewModel),
                onRetryClick = viewModel.GpsRetryAction(),
                onDismissRequest = viewModel.GpsDismissAction()
            )
        }
        // Confirm and dismiss receive the same holder that gates this block, and isSaving reflects
        // isAttendanceSavedDelegate.
        if (showSaveAttendanceDialogDelegate.value) {
            AttendanceResultAlertDialog(
                activity = context,
                state = stateDelegate.value,
                isSaving = isAttendanceSavedDelegate.value,
                onAlertConfirm = context.AlertConfirmAction(showSaveAttendanceDialogDelegate),
                onAlertDismiss = context.AlertDismissAction(showSaveAttendanceDialogDelegate)
            )
        }
    }
}

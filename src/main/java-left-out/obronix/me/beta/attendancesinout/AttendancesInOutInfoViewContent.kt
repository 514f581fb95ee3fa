/*
 * Lays out the children of the attendance result screen, inside a ConstraintLayout whose measurer
 * is passed in. It draws a fixed set of elements first: the image, the name and role texts, the
 * result view and the notes field. It then adds buttons and dialogs according to the result and
 * the flags in the state holders. Every value is read from a State or MutableState holder during
 * invoke, so recomposition follows changes to those holders. The notes field, the save action and
 * the save dialog write back into the same holders that decide what appears on the next pass.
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

// Content of the ConstraintLayout in AttendancesInOutInfoView.
class AttendancesInOutInfoViewContent(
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
        // Runs before any child is emitted, so the measurer's design elements are set up ahead of
        // the content on every composition.
        measurer.createDesignElements()
        AttendanceResultImage(viewModel)
        AttendanceResultFullNameText(viewModel)
        AttendanceResultRoleText(viewModel)
        AttendanceResultView(viewModel)
        // The callback is remembered, so the field receives the same lambda instance across
        // recompositions. Each edit stores the text in attendanceNotesDelegate, and the next pass
        // reads it back as attendanceNotes.
        AttendanceResultTextField(
            state = stateDelegate.value,
            attendanceNotes = attendanceNotesDelegate.value,
            onAttendanceNotesChanged = remember { { notes: String -> attendanceNotesDelegate.value = notes } }
        )
        // Only these two results offer saving. With SUCCESS, both the save and cancel buttons
        // appear.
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
        // Any determined result gets a cancel button. NOT_DETERMINED therefore shows no button at
        // all.
        if (stateDelegate.value.result != AttendanceResult.NOT_DETERMINED) {
            AttendanceButton(
                tag = "cancelButton",
                textId = stringResource(id = R.string.attendances_in_out_cancel_button_text),
                backgroundColorId = colorResource(id = R.color.myOBRONIX_primary),
                iconId = null,
                onButtonClick = context.CancelAttendanceAction()
            )
        }
        // Both conditions must hold. A granted permission hides the dialog even when its show flag
        // is still true.
        if (!permissionGrantedDelegate.value &&
            showPermissionDialogDelegate.value) {
            AttendanceGPSAlertDialog(
                onGPSSettingsClick = context.GpsSettingsAction(viewModel),
                onRetryClick = viewModel.GpsRetryAction(),
                onDismissRequest = viewModel.GpsDismissAction()
            )
        }
        // The confirm and dismiss actions are handed the same flag holder that gates this block.
        // isSaving mirrors isAttendanceSavedDelegate, which the save action also receives.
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

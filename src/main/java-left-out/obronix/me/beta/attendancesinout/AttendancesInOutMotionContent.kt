/*
 * Emits the content of the attendance in/out motion layout: the result image, name, role, view and
 * notes field, then the action buttons and dialogs picked from the current UI state. Edits to the
 * notes flow back into attendanceNotes through a remembered callback. The save and cancel buttons
 * pass their clicks to saveAttendanceAction and cancelAttendanceAction. Each dialog shows only
 * while its flags allow it.
 */
package obronix.me.beta.attendancesinout

import obronix.me.beta.R
import obronix.me.beta.utils.position.PositionManager
import android.app.Activity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.node.Ref
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.constraintlayout.compose.CompositionSource
import androidx.constraintlayout.compose.ExperimentalMotionApi
import androidx.constraintlayout.compose.InvalidationStrategy
import androidx.constraintlayout.compose.MotionLayoutScope
import java.util.Date

@ExperimentalMotionApi
@Composable
fun MotionLayoutScope.attendancesInOutMotionContent(
  markForLocalRecompositionState: MutableState<Unit>,
  invalidationStrategy: InvalidationStrategy,
  compositionSourceState: Ref<CompositionSource>,
  viewModel: AttendancesInOutViewModel,
  context: Activity,
  uiState: State<AttendancesInOutUIState>,
  attendanceNotes: MutableState<String>,
  positionManager: PositionManager,
  currentDate: Date,
  isAttendanceSaved: MutableState<Boolean>,
  showSaveAttendanceDialog: MutableState<Boolean>,
  permissionGranted: State<Boolean>,
  showPermissionDialog: State<Boolean>
) {
  // Writes the marker state that AttendancesInOutMeasurePolicy reads while measuring.
  markForLocalRecompositionState.value = Unit

  // Only a run with no observed-state callback and a still-Unknown source marks the source as
  // Content; later runs find Content and skip this.
  if (
    invalidationStrategy.onObservedStateChange == null &&
    compositionSourceState.value == CompositionSource.Unknown
  ) {
    compositionSourceState.value = CompositionSource.Content
  }

  AttendanceResultImage(viewmodel = viewModel)
  AttendanceResultFullNameText(viewModel = viewModel)
  AttendanceResultRoleText(viewModel = viewModel)
  AttendanceResultView(viewModel = viewModel)

  val uiStateValue = uiState.value
  val attendanceNotesValue = attendanceNotes.value
  // remember keeps one lambda across recompositions, so the text field gets a stable callback
  // rather than a new one each time.
  val attendanceNotesOnValueChange = remember { { notes: String -> attendanceNotes.value = notes } }

  AttendanceResultTextField(
    uiState = uiStateValue,
    attendanceNotes = attendanceNotesValue,
    attendanceNotesOnValueChange = attendanceNotesOnValueChange
  )

  // Save appears only for SUCCESS or YESTERDAY_INTERVAL_NOT_CLOSED; any other result gives no save
  // button.
  if (uiStateValue.result == AttendanceResult.SUCCESS || uiStateValue.result == AttendanceResult.YESTERDAY_INTERVAL_NOT_CLOSED) {
    AttendanceButton(
      key = "saveButton",
      title = stringResource(id = R.string.attendances_in_out_save_button_text),
      backgroundColor = colorResource(id = R.color.myOBRONIX_orange),
      icon = R.drawable.attendance_inout_qr_code
    ) {
      saveAttendanceAction(
        context = context,
        positionManager = positionManager,
        viewModel = viewModel,
        currentDate = currentDate,
        attendanceNotes = attendanceNotes,
        isAttendanceSaved = isAttendanceSaved,
        showSaveAttendanceDialog = showSaveAttendanceDialog
      )
    }
  }

  // Cancel shows for every result except NOT_DETERMINED, so a SUCCESS result shows both save and
  // cancel.
  if (uiStateValue.result != AttendanceResult.NOT_DETERMINED) {
    AttendanceButton(
      key = "cancelButton",
      title = stringResource(id = R.string.attendances_in_out_cancel_button_text),
      backgroundColor = colorResource(id = R.color.myOBRONIX_primary)
    ) {
      cancelAttendanceAction(
        context = context
      )
    }
  }

  // The GPS dialog needs both conditions: permission not granted and the dialog flag set.
  if (!permissionGranted.value && showPermissionDialog.value) {
    AttendanceGPSAlertDialog(
      openSettingsOnClick = gpsAlertOpenSettings(
        context = context,
        viewModel = viewModel
      ),
      dismissOnClick = gpsAlertDismiss(
        viewModel = viewModel
      ),
      retryOnClick = gpsAlertRetry(
        viewModel = viewModel
      )
    )
  }

  // The dialog receives isAttendanceSaved as its value at the moment this content runs, not the
  // state object.
  if (showSaveAttendanceDialog.value) {
    AttendanceResultAlertDialog(
      context = context,
      uiState = uiStateValue,
      isAttendanceSaved = isAttendanceSaved.value,
      dismissOnClick = resultDialogDismiss(
        context = context,
        showSaveAttendanceDialog = showSaveAttendanceDialog
      ),
      confirmOnClick = resultDialogConfirm(
        context = context,
        showSaveAttendanceDialog = showSaveAttendanceDialog
      )
    )
  }
}

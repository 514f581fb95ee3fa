/*
 * Shows the outcome of an attendance check, built in Compose from the view model's flows of UI
 * state and location permission. Once the result is no longer NOT_DETERMINED, it shows a profile
 * image, a name or error text, the role, a result card, a notes field and cancel and save buttons,
 * placed by a ConstraintSet built from the same state. Tapping save either calls
 * viewModel.saveAttendance with the notes or asks positionManager for location permission. The
 * save callback opens a result dialog, and closing that dialog finishes the activity. Each child
 * tags itself with a layoutId string that must match a name passed to createRefsFor in
 * portraitConstraints, or it will not be placed.
 */
package obronix.me.beta.attendancesinout

import obronix.me.beta.R
import obronix.me.beta.utils.Util
import obronix.me.beta.utils.position.PositionManager
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.provider.Settings
import android.util.Log
import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.ConstraintSet
import androidx.constraintlayout.compose.Dimension
import androidx.constraintlayout.compose.layoutId
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * context and positionManager default to null so the preview can build the screen. With a null
 * context, cancel and both dialog close actions do nothing, because every finish call goes through
 * a safe call.
 */
@Composable
fun AttendancesInOutInfoView(
    viewModel: AttendancesInOutViewModel,
    context: Activity? = null,
    positionManager: PositionManager? = null
) {
    // uiState is collected with lifecycle awareness, and the permission flags use plain
    // collectAsState. A change in any of them recomposes this function and rebuilds the constraint
    // set.
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    val permissionGranted by viewModel.permissionGranted.collectAsState()

    // The notes live only in this composition through remember. They survive recomposition and are
    // read when save is tapped.
    var attendanceNotes by remember { mutableStateOf("") }
    val showPermissionDialog by viewModel.showPermissionDialog.collectAsState()
    // showSaveAttendanceDialog is set only by the save callback. isAttendanceSaved chooses between
    // the success and failure messages in that dialog.
    var showSaveAttendanceDialog by remember { mutableStateOf(false) }
    var isAttendanceSaved by remember { mutableStateOf(false) }

    BoxWithConstraints {
        // The constraints are rebuilt from state on each recomposition with a 25.dp margin, so a
        // change of result moves the cancel button and adds or removes the constraints for the
        // save row.
        ConstraintLayout(
            constraintSet = portraitConstraints(state, 25.dp),
            modifier = Modifier.fillMaxSize()
        ) {
            AttendanceResultImage(viewModel)
            AttendanceResultFullNameText(viewModel)
            AttendanceResultRoleText(viewModel)
            AttendanceResultView(viewModel)
            AttendanceResultTextField(state, attendanceNotes) {
                attendanceNotes = it
            }
            // The cancel button is always emitted. Only its position depends on the result.
            AttendanceButton(
                layoutId = "cancelButton",
                text = stringResource(R.string.attendances_in_out_cancel),
                color = Color.Gray,
                onClick = { context?.finish() }
            )
            // These two results are the same ones for which portraitConstraints constrains
            // saveButton, so the button and its constraints appear together.
            if (state.result == AttendanceResult.SUCCESS || state.result == AttendanceResult.YESTERDAY_INTERVAL_NOT_CLOSED) {
                AttendanceButton(
                    layoutId = "saveButton",
                    text = stringResource(R.string.attendances_in_out_save),
                    color = state.color ?: Color.Gray,
                    onClick = {
                        if (permissionGranted) {
                            // Date() is taken at the moment of the tap, not from state.date. The
                            // callback sets both flags, so the dialog opens already knowing
                            // whether the save worked.
                            viewModel.saveAttendance(context, positionManager, attendanceNotes, Date()) { saved ->
                                isAttendanceSaved = saved
                                showSaveAttendanceDialog = true
                            }
                        } else {
                            // Without permission, this tap only requests permissions and location.
                            // Within this function, the save runs only on a later tap once
                            // permissionGranted is true.
                            positionManager?.requestPermissionsAndGetLatLon()
                        }
                    }
                )
            }
            // The view model owns this dialog's visibility. All three actions clear it through
            // dismissPermissionDialog, and confirm also opens the system location settings screen.
            if (showPermissionDialog) {
                AttendanceGPSAlertDialog(
                    onConfirmClick = {
                        viewModel.dismissPermissionDialog()
                        context?.startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
                    },
                    onCloseClick = {
                        viewModel.dismissPermissionDialog()
                    },
                    onDismissRequest = {
                        viewModel.dismissPermissionDialog()
                    }
                )
            }
            // Both close paths hide the dialog and then finish the activity, whether or not the
            // save succeeded.
            if (showSaveAttendanceDialog) {
                AttendanceResultAlertDialog(
                    activity = context,
                    state = state,
                    isAttendanceSaved = isAttendanceSaved,
                    onCloseClick = {
                        showSaveAttendanceDialog = false
                        context?.finish()
                    },
                    onDismissRequest = {
                        showSaveAttendanceDialog = false
                        context?.finish()
                    }
                )
            }
        }
    }
    // The Unit key makes this run once when the screen enters composition. It shows the loader and
    // starts with empty notes.
    LaunchedEffect(Unit) {
        Util.showLoader(context)
        attendanceNotes = ""
    }
    // This runs again whenever the state value changes. The loader stays up for as long as the
    // result remains NOT_DETERMINED.
    LaunchedEffect(state) {
        if (state.result != AttendanceResult.NOT_DETERMINED) {
            Util.hideLoader()
        }
    }
}

/**
 * Each child collects uiState on its own rather than taking the parent's value. When the result is
 * undetermined, nothing is emitted.
 */
@Composable
private fun AttendanceResultImage(model: AttendancesInOutViewModel) {
    val state by model.uiState.collectAsState()

    if (state.result != AttendanceResult.NOT_DETERMINED) {
        val configuration = LocalConfiguration.current
        val screenWidth = configuration.screenWidthDp.dp
        // The size is half the screen width, capped at 150.dp. For example, 360.dp gives 180.dp,
        // which is capped to 150.dp, and 280.dp gives 140.dp.
        val imageSize = (screenWidth * 0.5f).coerceAtMost(150.dp)

        Image(
            painter = painterResource(id = state.imageResource ?: R.drawable.attendances_inout_profile),
            contentDescription = "profile placeholder",
            modifier = Modifier
                .size(imageSize)
                .clip(CircleShape)
                .border(3.dp, Color.Gray, CircleShape)
                .layoutId("profileImage"),
            contentScale = ContentScale.Crop
        )
    }
}

@Composable
private fun AttendanceResultFullNameText(model: AttendancesInOutViewModel) {
    val state by model.uiState.collectAsState()

    if (state.result != AttendanceResult.NOT_DETERMINED) {
        // The default strings stand in when there is no employee. They are resolved whenever a
        // result is present, even if the branch below does not use them.
        val employeeName = state.employee?.name ?: stringResource(R.string.attendances_in_out_result_employee_name_default)
        val employeeSurname = state.employee?.surname ?: stringResource(R.string.attendances_in_out_result_employee_surname_default)
        // SUCCESS and YESTERDAY_INTERVAL_NOT_CLOSED show the name and surname, with the first
        // letter of each capitalized using Italian rules. FAILED shows one of two error messages.
        val textUI = when (state.result) {
            AttendanceResult.SUCCESS,
            AttendanceResult.YESTERDAY_INTERVAL_NOT_CLOSED -> {
                "${employeeName.capitalize(Locale.ITALY)} ${employeeSurname.capitalize(Locale.ITALY)}"
            }

            AttendanceResult.FAILED -> {
                // Only whether an error is present matters here. The error's own content is never
                // shown.
                state.error?.let {
                    stringResource(R.string.attendances_in_out_error_generic_message)
                } ?: stringResource(R.string.attendances_in_out_error_not_present_message)
            }

            AttendanceResult.NOT_DETERMINED -> {
                ""
            }
        }
        // Names are drawn at 40sp and failure messages at 30sp.
        val fontSize = if (state.result == AttendanceResult.SUCCESS || state.result == AttendanceResult.YESTERDAY_INTERVAL_NOT_CLOSED) {
            40
        } else {
            30
        }
        AttendanceResultText(textUI, Color.Black, fontSize, "nameText")
    }
}

/**
 * Unlike the other children, this does not check the result. The role is emitted only when
 * jobTilte is non-null and not empty, and otherwise no roleText element exists.
 */
@Composable
private fun AttendanceResultRoleText(model: AttendancesInOutViewModel) {
    val state by model.uiState.collectAsState()

    val roleText = state.employee?.jobTilte?.takeIf { it.isNotEmpty() }
    roleText?.let { jobRole ->
        AttendanceResultText(jobRole, Color.Gray, 25, "roleText")
    }
}

/**
 * Shared bold, centered text. ref becomes the layoutId that the constraint set matches.
 */
@Composable
private fun AttendanceResultText(text: String, color: Color, fontSize: Int, ref: String) {
    Text(
        text = text,
        modifier = Modifier
            .layoutId(ref),
        color = color,
        fontSize = fontSize.sp,
        fontWeight = FontWeight.Bold,
        textAlign = TextAlign.Center
    )
}

@Composable
private fun AttendanceResultView(model: AttendancesInOutViewModel) {
    val state by model.uiState.collectAsState()

    // The card exists only for results that can be saved. The date text appears for SUCCESS, and
    // the fixed not-closed message appears for YESTERDAY_INTERVAL_NOT_CLOSED.
    if (state.result == AttendanceResult.SUCCESS || state.result == AttendanceResult.YESTERDAY_INTERVAL_NOT_CLOSED) {
        val color = state.color ?: Color.Gray
        val fontSize = 16.sp
        val attendanceText = when (state.result) {
            AttendanceResult.SUCCESS -> formatted(state.date)
            AttendanceResult.FAILED -> stringResource(R.string.attendances_in_out_result_attendance_failed)
            AttendanceResult.YESTERDAY_INTERVAL_NOT_CLOSED -> stringResource(R.string.attendances_in_out_result_attendance_yesterday_not_closed)
            AttendanceResult.NOT_DETERMINED -> stringResource(R.string.attendances_in_out_result_attendance_not_determined)
        }
        val directionText = when (state.result) {
            AttendanceResult.SUCCESS -> {
                // IN maps to the entrance string, and any other direction maps to the exit string.
                stringResource(if (state.direction == AttendanceDirection.IN) R.string.attendances_in_out_direction_entrance else R.string.attendances_in_out_direction_exit)
            }
            AttendanceResult.FAILED -> stringResource(R.string.attendances_in_out_result_attendance_failed)
            AttendanceResult.YESTERDAY_INTERVAL_NOT_CLOSED -> stringResource(R.string.attendances_in_out_result_attendance_yesterday_not_closed)
            AttendanceResult.NOT_DETERMINED -> stringResource(R.string.attendances_in_out_result_attendance_not_determined)
        }

        val configuration = LocalConfiguration.current
        val screenWidth = configuration.screenWidthDp.dp

        val modifier = Modifier
            .layoutId("resultView")
            .border(3.dp, color, RoundedCornerShape(16.dp))
            .width((screenWidth * 0.85f).coerceAtMost(400.dp))

        Surface(
            modifier = modifier,
            shape = RoundedCornerShape(16.dp),
            color = color.copy(alpha = 0.2f) // Semi-transparent background
        ) {
            Column {
                Row(
                    modifier = Modifier.padding(start = 16.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start
                ) {
                    Icon(
                        painter = painterResource(id = R.drawable.attendance_inout_schedule),
                        contentDescription = "clock"
                    )
                    Text(
                        modifier = Modifier.padding(10.dp),
                        text = attendanceText,
                        fontSize = fontSize,
                        fontWeight = FontWeight.SemiBold,
                        textAlign = TextAlign.Left
                    )
                }
                // The direction row is added only for SUCCESS. Inside the card, the date row
                // always comes first.
                if (state.result == AttendanceResult.SUCCESS) {
                    Row(
                        modifier = Modifier.padding(start = 16.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.Start
                    ) {
                        Icon(
                            painter = painterResource(id = R.drawable.attendance_inout_enter),
                            contentDescription = "clock"
                        )
                        Text(
                            text = directionText,
                            modifier = Modifier.padding(10.dp),
                            fontSize = fontSize,
                            fontWeight = FontWeight.SemiBold,
                            textAlign = TextAlign.Center
                        )
                    }
                }
            }

        }
    }
}

@Composable
private fun AttendanceResultTextField(state: AttendancesInOutUIState, text: String, onTextChange: (String) -> Unit) {
    // The notes field shares the card's width formula. Its height is 15% of the screen height,
    // capped at 200.dp, so 800.dp gives 120.dp.
    if (state.result == AttendanceResult.SUCCESS || state.result == AttendanceResult.YESTERDAY_INTERVAL_NOT_CLOSED) {
        val conf = LocalConfiguration.current
        val screenWidth = conf.screenWidthDp.dp
        val screenHeight = conf.screenHeightDp.dp
        val width = (screenWidth * 0.85f).coerceAtMost(400.dp)
        val height = (screenHeight * 0.15f).coerceAtMost(200.dp)
        val shape = RoundedCornerShape(8.dp)
        val modifier = Modifier
            .size(width, height)
            .layoutId("textField")
        OutlinedTextField(
            value = text,
            onValueChange = { onTextChange(it) },
            modifier = modifier,
            placeholder = { Text(stringResource(R.string.attendances_in_out_notes_placeholder)) },
            shape = shape,
        )
    }
}

/**
 * Every button is a fixed 155 by 60 dp. When an icon resource is given, it is drawn before the
 * label with an 8.dp gap.
 */
@Composable
private fun AttendanceButton(layoutId: String, text: String, color: Color, icon: Int? = null, onClick: () -> Unit) {
    Button(
        onClick = onClick,
        modifier = Modifier
            .layoutId(layoutId)
            .size(155.dp, 60.dp),
        shape = RoundedCornerShape(16.dp),
        colors = ButtonDefaults.buttonColors(containerColor = color, contentColor = Color.White)
    ) {
        Row(
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            icon?.let { icon ->
                Icon(painter = painterResource(icon), contentDescription = "saveIcon")
                Spacer(Modifier.width(8.dp))
            }
            Text(text, fontSize = 20.sp, fontWeight = FontWeight.Bold)
        }
    }
}

@Composable
private fun AttendanceGPSAlertDialog(onConfirmClick: () -> Unit, onCloseClick: () -> Unit, onDismissRequest: () -> Unit) {
    // Passing a non-empty confirmText is what makes the settings button appear in the shared
    // dialog.
    AttendanceAlertDialog(
        title = stringResource(R.string.attendance_employee_gps_title),
        text = stringResource(R.string.attendance_employee_gps_subtitle),
        confirmText = stringResource(R.string.attendance_employee_gps_go),
        onConfirmClick = { onConfirmClick() },
        onCloseClick = { onCloseClick() },
        onDismissRequest = { onDismissRequest() }
    )
}

/**
 * The title follows the direction, just as the card does. The message is success or failure, and a
 * success on exit can carry the duration suffix.
 */
@Composable
private fun AttendanceResultAlertDialog(activity: Activity?, state: AttendancesInOutUIState, isAttendanceSaved: Boolean, onCloseClick: () -> Unit, onDismissRequest: () -> Unit) {
    // Duration of the interval just closed, only shown for an exit
    val duration = activity?.let { context ->
        state.lastAttendancesInOutInterval
            ?.takeIf { state.direction == AttendanceDirection.OUT }
            ?.let { interval ->
                interval.end?.let {
                    " - " + AttendancesInOutUtils.getDurationFromDates(context.applicationContext, interval.start.toDate(), it.toDate())
                }
            }
    } ?: ""
    // IN gives the entrance title, and any other direction, including a null one, gives the exit
    // title.
    val titleText = stringResource(if (state.direction == AttendanceDirection.IN) R.string.attendances_in_out_direction_entrance else R.string.attendances_in_out_direction_exit)
    // The suffix is empty unless there is an activity, the direction is OUT, and the last interval
    // has an end. In that case the text reads as the success message followed by " - " and the
    // duration.
    val messageText = if (isAttendanceSaved) {
        if (duration.isNotEmpty()) {
            stringResource(R.string.attendances_in_out_attendance_save_successful) + duration
        } else {
            stringResource(R.string.attendances_in_out_attendance_save_successful)
        }
    } else {
        stringResource(R.string.attendances_in_out_attendance_save_failed)
    }

    // No confirmText is passed, so only the close button is shown and the empty onConfirmClick is
    // never reached.
    AttendanceAlertDialog(
        title = titleText,
        text = messageText,
        onConfirmClick = {},
        onCloseClick = { onCloseClick() },
        onDismissRequest = { onDismissRequest() }
    )
}

@Composable
private fun AttendanceAlertDialog(title: String, text: String, confirmText: String = "", onConfirmClick: () -> Unit, onCloseClick: () -> Unit, onDismissRequest: () -> Unit) {
    AlertDialog(
        onDismissRequest = { onDismissRequest() },
        confirmButton = {
            if (confirmText.isNotEmpty()) {
                TextButton(onClick = { onConfirmClick() }) {
                    Text(confirmText)
                }
            }
        },
        dismissButton = {
            TextButton(onClick = { onCloseClick() }) {
                Text(stringResource(R.string.attendances_in_out_close))
            }
        },
        title = { Text(title) },
        text = { Text(text) }
    )
}

// The result views, the notes field and the save button are only constrained when the attendance can be saved
private fun portraitConstraints(state: AttendancesInOutUIState, margin: Dp) =
    ConstraintSet {
        // These seven strings must match the layoutId values used by the composables above. A
        // reference with no matching child simply places nothing.
        val (profileImage, nameText, roleText, resultView, saveAttendanceButton, cancelAttendanceButton, textField) =
            createRefsFor("profileImage", "nameText", "roleText", "resultView", "saveButton", "cancelButton", "textField")

        // The image is centered horizontally at the very top with no margin. The rest of the
        // column hangs below it.
        constrain(profileImage) {
            top.linkTo(parent.top)
            start.linkTo(parent.start)
            end.linkTo(parent.end)
        }
        constrain(nameText) {
            top.linkTo(profileImage.bottom, margin)
            start.linkTo(parent.start, margin)
            end.linkTo(parent.end, margin)
            // On failure, the text is stretched to the space between the margins so that long
            // error messages wrap within it instead of growing past the screen edges.
            if (state.result == AttendanceResult.FAILED) {
                width = Dimension.fillToConstraints
            }
        }
        constrain(cancelAttendanceButton) {
            // When saving is possible, cancel sits under the notes field, and its end links to the
            // save button's start. Otherwise it is centered horizontally and pinned a margin above
            // the bottom edge.
            if (state.result == AttendanceResult.SUCCESS || state.result == AttendanceResult.YESTERDAY_INTERVAL_NOT_CLOSED) {
                top.linkTo(textField.bottom, margin)
                start.linkTo(parent.start)
                end.linkTo(saveAttendanceButton.start)
            } else {
                bottom.linkTo(parent.bottom, margin)
                start.linkTo(parent.start)
                end.linkTo(parent.end)
            }
        }

        if (state.result == AttendanceResult.SUCCESS || state.result == AttendanceResult.YESTERDAY_INTERVAL_NOT_CLOSED) {
            constrain(roleText) {
                top.linkTo(nameText.bottom)
                start.linkTo(parent.start)
                end.linkTo(parent.end)
            }
            constrain(resultView) {
                top.linkTo(roleText.bottom)
                start.linkTo(parent.start)
                end.linkTo(parent.end)
            }
            constrain(textField) {
                top.linkTo(resultView.bottom, margin)
                start.linkTo(parent.start)
                end.linkTo(parent.end)
            }
            // Save links its start back to cancel's end, so the two buttons are tied to each other
            // and share the row between the parent's edges.
            constrain(saveAttendanceButton) {
                top.linkTo(textField.bottom, margin)
                start.linkTo(cancelAttendanceButton.end)
                end.linkTo(parent.end)
            }
        }
    }

/**
 * Writes a debug message under the tag AttendanceInfoView.
 */
private fun debugLog(text: String) {
    Log.d("AttendanceInfoView", text)
}

/**
 * Writes an error message under the same tag, with an optional exception.
 */
private fun errorLog(text: String, exception: Exception?) {
    Log.e("AttendanceInfoView", text, exception)
}

/**
 * Only the first character changes, and only if it is lowercase. The rest is left as it is, so
 * "abc" becomes "Abc", "aBC" becomes "ABC", and an empty string stays empty.
 */
private fun String.capitalize(locale: Locale): String {
    return this.replaceFirstChar {
        if (it.isLowerCase()) it.titlecase(locale) else it.toString()
    }
}

/**
 * A new formatter is made on each call with the device's default locale. It gives the full
 * weekday, the day, the full month name, the year and 24-hour time with seconds.
 */
private fun formatted(date: Date): String {
    return SimpleDateFormat("EEEE, d MMMM yyyy, HH:mm:ss", Locale.getDefault()).format(date)
}

/**
 * Preview for the design tool, showing the system UI and a background.
 */
@Preview(
    showBackground = true,
    showSystemUi = true
)
@Composable
private fun AttendanceInfoPreview() {
    // The view model gets a bare Application. With no context or positionManager, cancel and save
    // have no effect in the preview.
    AttendancesInOutInfoView(AttendancesInOutViewModel(Application()))
}

/*
 * Holds one snapshot of the attendance screen, which AttendancesInOutViewModel publishes through a
 * StateFlow and replaces with copy(). Outcome and direction start as NOT_DETERMINED, colour and
 * image start unset, and date defaults to when the state is built.
 */
package obronix.me.beta.attendancesinout

import obronix.me.beta.attendancesinout.models.AttendancesInOutInterval
import obronix.me.beta.attendences.model.Employee
import androidx.compose.ui.graphics.Color
import java.util.Date

data class AttendancesInOutUIState(
    val result: AttendanceResult = AttendanceResult.NOT_DETERMINED,
    val direction: AttendanceDirection = AttendanceDirection.NOT_DETERMINED,
    val color: Color? = null,
    val imageResource: Int? = null,

    val employee: Employee? = null,
    val lastAttendancesInOutInterval: AttendancesInOutInterval? = null,

    val date: Date = Date(),

    val error: Exception? = null
)

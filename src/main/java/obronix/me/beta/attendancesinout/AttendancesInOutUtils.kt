/*
 * Two helpers for the attendance screens: one resolves the admin id that scopes database paths,
 * and the other formats the time between two dates as hours and minutes through a string resource.
 */
package obronix.me.beta.attendancesinout

import obronix.me.beta.R
import obronix.me.beta.data.source.DataRepository
import android.content.Context
import java.util.Date
import java.util.concurrent.TimeUnit

class AttendancesInOutUtils {
    companion object {
        fun getAdminID(): String{
            val repository = DataRepository.getInstance()

            // Admin id from the auth permission, or the user's own id if that is empty
            val id_admin = repository.authPermission.id_admin.ifEmpty {
                repository.user.id
            }

            return id_admin
        }

        fun getDurationFromDates(context: Context, startDate: Date, endDate: Date): String{
            val duration = endDate.time - startDate.time

            val hours = TimeUnit.MILLISECONDS.toHours(duration)

            // Minutes wrap at 60 so they add to the hour count: a span of 135 minutes gives 2
            // hours and 15 minutes.
            val minutes = TimeUnit.MILLISECONDS.toMinutes(duration) % 60

            return context.getString(R.string.attendances_in_out_attendance_save_duration, hours, minutes)
        }
    }
}

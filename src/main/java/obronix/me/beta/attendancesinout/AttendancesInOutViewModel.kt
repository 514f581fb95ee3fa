package obronix.me.beta.attendancesinout

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Extension function to check if a date is yesterday
 */
private fun Date.isYesterday(): Boolean {
    val yesterday = Calendar.getInstance().apply {
        // Calendar rolls the year and month back when needed, such as on January 1.
        add(Calendar.DAY_OF_YEAR, -1)
    }.time
    // Comparing day strings ignores time of day and uses the default time zone.
    val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
    return dateFormat.format(this) == dateFormat.format(yesterday)
}

/*
 * Enumerates four attendance outcomes, including an unclosed interval from yesterday.
 */
package obronix.me.beta.attendancesinout

enum class AttendanceResult { SUCCESS, FAILED, YESTERDAY_INTERVAL_NOT_CLOSED, NOT_DETERMINED }

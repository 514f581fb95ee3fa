/*
 * Enumerates three attendance directions: in, out, and not determined.
 */
package obronix.me.beta.attendancesinout

enum class AttendanceDirection { IN, OUT, NOT_DETERMINED }

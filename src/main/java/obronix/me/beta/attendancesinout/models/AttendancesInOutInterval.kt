package obronix.me.beta.attendancesinout.models

import com.google.firebase.Timestamp

/**
 * Represents a interval between two attendances records (IN and OUT).
 *
 * @property id Interval ID.
 * @property start Start date of the interval.
 * @property end Nullable end date of the interval.
 * @property customLocationStart Location where the employee started the interval.
 * @property customLocationEnd Optional location where the employee ended the interval.
 * @property employeeId Employee ID.
 * @property employeeName First name of the employee.
 * @property employeeSurname Last name of the employee.
 * @property projectId Project ID.
 * @property projectName Name of the provided project.
 * @property cf Optional fiscal code (CF).
 * @property creatorId ID of the user who created the interval.
 * @property creatorName First name of the user who created the interval.
 * @property creatorSurname Last name of the user who created the interval.
 * @property notesStart Notes on how the interval is initiated.
 * @property notesEnd Optional notes on how the interval is ended.
 *
 */
class AttendancesInOutInterval(
    val id: String,
    val start: Timestamp,
    var end: Timestamp?,
    val customLocationStart: AttendancesInOutLocation,
    var customLocationEnd: AttendancesInOutLocation?,
    val employeeId: String,
    val employeeName: String,
    val employeeSurname: String,
    val projectId: String,
    val projectName: String,
    val creatorId: String,
    val creatorName: String,
    val creatorSurname: String,
    val cf: String?,
    val notesStart: String,
    var notesEnd: String?
) {
    /**
     * Required fields use a hard cast and throw if the key is missing or has another type.
     * Optional fields use a safe cast, so a wrong type reads as null.
     */
    constructor(data: Map<String, Any?>) : this(
        id = data["id"] as String,
        start = data["start"] as Timestamp,
        end = data["end"] as? Timestamp,
        customLocationStart = processCustomLocationStart( data["customLocationStart"] ),
        customLocationEnd = processCustomLocationEnd( data["customLocationEnd"] ),
        employeeId = data["employeeId"] as String,
        employeeName = data["employeeName"] as String,
        employeeSurname = data["employeeSurname"] as String,
        projectId = data["projectId"] as String,
        projectName = data["projectName"] as String,
        creatorId = data["creatorId"] as String,
        creatorName = data["creatorName"] as String,
        creatorSurname = data["creatorSurname"] as String,
        cf = data["cf"] as? String,
        notesStart = data["notesStart"] as String,
        notesEnd = data["notesEnd"] as? String
    )

    companion object {
        // A missing or non-map start location never fails; it yields a location of zero
        // coordinates and empty strings.
        private fun processCustomLocationStart(locationData: Any?): AttendancesInOutLocation {
            return AttendancesInOutLocation(
                locationData as? Map<String, Any?> ?: emptyMap()
            )
        }

        // Only a map yields an end location; anything else means no end location
        private fun processCustomLocationEnd(locationData: Any?): AttendancesInOutLocation? {
            return (locationData as? Map<String, Any?>)?.let {
                AttendancesInOutLocation(it)
            }
        }
    }

    /**
     * Keys match those the map constructor reads, so a map from here can rebuild the interval. A
     * null end, end location or notes is written as an explicit null entry, not left out.
     */
    fun dict(): Map<String, Any?> {
        return mapOf(
            "id" to id,
            "start" to start,
            "end" to end,
            "customLocationStart" to customLocationStart.dict(),
            "customLocationEnd" to customLocationEnd?.dict(),
            "employeeId" to employeeId,
            "employeeName" to employeeName,
            "employeeSurname" to employeeSurname,
            "projectId" to projectId,
            "projectName" to projectName,
            "creatorId" to creatorId,
            "creatorName" to creatorName,
            "creatorSurname" to creatorSurname,
            "cf" to cf,
            "notesStart" to notesStart,
            "notesEnd" to notesEnd
        )
    }

}

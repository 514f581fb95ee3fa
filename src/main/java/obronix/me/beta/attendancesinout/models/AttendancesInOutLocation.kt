/*
 * Holds coordinates, city and address, and converts them from and to a map with the same four
 * keys.
 */
package obronix.me.beta.attendancesinout.models

class AttendancesInOutLocation(
    val latitude: Double = 0.0,
    val longitude: Double = 0.0,
    val city: String = "",
    val address: String = ""
) {
    /**
     * Missing or differently typed entries fall back to the defaults, so an empty map gives 0.0
     * coordinates and empty strings.
     */
    constructor(data: Map<String, Any?>) : this(
        latitude = data["latitude"] as? Double ?: 0.0,
        longitude = data["longitude"] as? Double ?: 0.0,
        city = data["city"] as? String ?: "",
        address = data["address"] as? String ?: ""
    )

    // Funzione per convertire l'oggetto in una mappa Firestore
    fun dict(): Map<String, Any?> {
        return mapOf(
            "latitude" to latitude,
            "longitude" to longitude,
            "city" to city,
            "address" to address
        )
    }
}

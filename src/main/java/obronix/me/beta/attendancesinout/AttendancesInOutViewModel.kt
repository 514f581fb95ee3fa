/*
 * Drives the attendance check-in and check-out screen. It loads an employee from the Realtime
 * Database, reads that employee's newest interval for the selected project from Firestore, and
 * publishes the next direction through uiState. Saving either closes the cached open interval or
 * opens a new one, closes open intervals on other projects, and logs START, COMPLETE or FAILED
 * events around the writes. The cached employee and last interval are shared state, so
 * getEmployeeById must run before the fetch, and the fetch must run before a save.
 */
package obronix.me.beta.attendancesinout

import obronix.me.beta.R
import obronix.me.beta.attendancesinout.models.AttendancesInOutInterval
import obronix.me.beta.attendancesinout.models.AttendancesInOutLocation
import obronix.me.beta.attendences.model.CustomLocation
import obronix.me.beta.attendences.model.Employee
import obronix.me.beta.data.source.DataRepository
import obronix.me.beta.data.source.model.Project
import obronix.me.beta.utils.BigQueryManager
import obronix.me.beta.utils.Util
import obronix.me.beta.utils.position.PositionCallback
import obronix.me.beta.utils.position.PositionManager

import android.app.Activity
import android.app.Application
import android.util.Log

import androidx.compose.ui.graphics.Color
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope

import com.google.firebase.Timestamp
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.firestore.CollectionReference
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.Query

import java.util.Calendar
import java.util.Date

import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await

class AttendancesInOutViewModel(application: Application) : AndroidViewModel(application) {

    private val context = application.applicationContext

    /**
     * Every update goes through copy(), so fields a branch does not set keep their earlier values.
     */
    private val _uiState = MutableStateFlow(AttendancesInOutUIState())
    val uiState: StateFlow<AttendancesInOutUIState> = _uiState.asStateFlow()

    private val _permissionGranted = MutableStateFlow(false)
    val permissionGranted: StateFlow<Boolean> = _permissionGranted.asStateFlow()

    private val _showPermissionAlert = MutableStateFlow(false)
    val showPermissionDialog: StateFlow<Boolean> = _showPermissionAlert.asStateFlow()

    private fun debugLog(msg: String) {
        Log.d("AttendanceViewModel", msg)
    }

    private fun errorLog(msg: String, tr: Exception) {
        Log.e("AttendanceViewModel", msg, tr)
    }

    /**
     * A denied permission also raises the alert flag, and a granted one clears it.
     */
    fun updatePermissionGranted(granted: Boolean) {
        _permissionGranted.value = granted
        updatePermissionAlert(!granted)
    }

    fun updatePermissionAlert(value: Boolean) {
        _showPermissionAlert.value = value
    }

    fun dismissPermissionDialog() = updatePermissionAlert(false)

    private var currentEmployee: Employee? = null
    /**
     * Read once at construction, so every query and new interval uses the project that was
     * selected when the view model was made.
     */
    val project: Project = DataRepository.getInstance().selectedProject

    /**
     * Read once at construction; it scopes both the Realtime Database employee path and the
     * Firestore attendance collection.
     */
    private val adminId: String = AttendancesInOutUtils.getAdminID()

    /**
     * Reads employees/adminId/employeeId. If the read throws, currentEmployee keeps its earlier
     * value. If the node is missing, getValue yields null, and later calls then stop at their
     * employee check.
     */
    suspend fun getEmployeeById(employeeId: String) {
        try {
            val snapshot =
                FirebaseDatabase.getInstance().reference.child("employees").child(adminId)
                    .child(employeeId).get().await()
            currentEmployee = snapshot.getValue(Employee::class.java)
            currentEmployee?.let {
                debugLog("Employee fetched: ${it.name} ${it.surname}")
            }
        } catch (e: Exception) {
            errorLog("Error fetching an employee", e)
        }
    }

    /**
     * Filled by the fetch, then read and changed in place by saveNewAttendanceInterval, which
     * decides between closing and opening from it.
     */
    private var lastAttendancesInOutInterval: AttendancesInOutInterval? = null

    /**
     * Publishes the direction of the next tap. An interval still open from an earlier day asks for
     * IN with a warning, an interval opened today asks for OUT, and a closed interval or no history
     * asks for IN.
     */
    suspend fun fetchCurrentEmployeeLastAttendanceInterval() {
        // With no employee loaded, the screen shows a failure and no query runs.
        val employee = currentEmployee ?: run {
            debugLog("Please set an employee in view model initialization")
            _uiState.update {
                it.copy(
                    result = AttendanceResult.FAILED,
                    color = Color.Red,
                    imageResource = R.drawable.attendance_forbiden
                )
            }
            return
        }

        try {
            // Only the newest interval by start is read, so an older open interval for this
            // project plays no part in choosing the direction.
            val querySnapshot = getAttendancesTable()
                .whereEqualTo("projectId", project.id)
                .whereEqualTo("employeeId", employee.id)
                .orderBy("start", Query.Direction.DESCENDING)
                .limit(1)
                .get()
                .await()

            val doc = querySnapshot.documents.firstOrNull()

            debugLog("Document fetched: ${doc?.data}")

            // Taken once, so every branch publishes the same moment.
            val currentDate = Date() // Capture current date

            if (doc != null) {
                val data = doc.data
                val interval = data?.let { AttendancesInOutInterval(it) }
                lastAttendancesInOutInterval = interval
                debugLog("Last attendance interval: $interval")

                if (lastAttendancesInOutInterval?.end == null) {
                    debugLog("Interval with start ${lastAttendancesInOutInterval?.start}, but without end")
                    // A null start counts as today, so the open interval is treated as OUT.
                    // Example: a start of yesterday at 17:00 with no end gives the yellow warning
                    // and IN.
                    val isException = lastAttendancesInOutInterval?.start?.toDate()?.let {
                        it.isBeforeToday()
                    } ?: false
                    _uiState.update {
                        it.copy(
                            result = if (isException) AttendanceResult.YESTERDAY_INTERVAL_NOT_CLOSED else AttendanceResult.SUCCESS,
                            direction = if (isException) AttendanceDirection.IN else AttendanceDirection.OUT,
                            color = if (isException) Color.Yellow else Color.Green,
                            imageResource = if (isException) R.drawable.attendance_warning else R.drawable.attendence_ok,
                            employee = employee,
                            lastAttendancesInOutInterval = interval,
                            date = currentDate
                        )
                    }
                } else {
                    _uiState.update {
                        it.copy(
                            result = AttendanceResult.SUCCESS,
                            direction = AttendanceDirection.IN,
                            color = Color.Green,
                            imageResource = R.drawable.attendence_ok,
                            employee = employee,
                            lastAttendancesInOutInterval = interval,
                            date = currentDate
                        )
                    }
                }
            } else {
                // No interval for this employee on this project, so the first tap is IN.
                _uiState.update {
                    it.copy(
                        result = AttendanceResult.SUCCESS,
                        direction = AttendanceDirection.IN,
                        color = Color.Green,
                        imageResource = R.drawable.attendence_ok,
                        employee = employee,
                        date = currentDate
                    )
                }
            }

        } catch (e: Exception) {
            errorLog("Error fetching attendance interval", e)
            // Only outcome, colour, image and error change here; direction and employee keep
            // whatever the last successful fetch set.
            _uiState.update {
                it.copy(
                    result = AttendanceResult.FAILED,
                    color = Color.Red,
                    imageResource = R.drawable.attendance_forbiden,
                    error = e
                )
            }
        }
    }

    /**
     * Precondition: the fetch has already filled lastAttendancesInOutInterval. An open cached
     * interval is closed, and otherwise a new one is opened. Errors are logged as events and
     * rethrown to the caller.
     */
    suspend fun saveNewAttendanceInterval(date: Date, notes: String?, location: AttendancesInOutLocation) {
        val employee = currentEmployee ?: run {
            debugLog("Please set an employee in view model initialization")
            return
        }

        // Variables to hold the interval we are currently working on
        var attendancesInOutIntervalData: AttendancesInOutInterval? = null
        // One timestamp serves as both the end of a closed interval and the start of a new one, so
        // the two meet with no gap.
        val timestamp = Timestamp(date)
        // The direction label sent with every event: "ingresso" for IN, "uscita" for OUT.
        var status = "ingresso"

        try {
            // This is the same object as the cached field, so the changes below also change the
            // cache.
            val lastInterval = lastAttendancesInOutInterval

            if (lastInterval != null && lastInterval.end == null) {
                debugLog("Closing open interval with start timestamp ${lastInterval.start} ")

                lastInterval.end = timestamp
                lastInterval.customLocationEnd = location
                lastInterval.notesEnd = notes // Store notes on end
                attendancesInOutIntervalData = lastInterval

                val lastStartDate = lastInterval.start.toDate()
                // end was set just above, so the fallback to now is not reached.
                val endDate = lastInterval.end?.toDate() ?: Date()

                // It's an OUT event
                status = "uscita"
                // The START event is sent before any write, so a FAILED event always follows a
                // START.
                writeIntervalEvent(
                    eventStatus = BigQueryManager.Events.Statuses.START,
                    eventDescription = "",
                    direction = status,
                    location = location
                )

                // An interval opened on an earlier day is closed and written right away. A new
                // interval is then opened at the same timestamp, so this tap counts as both OUT and
                // IN.
                if (lastStartDate.isBeforeToday()) {
                    // The interval left open since an earlier day is closed and a new one is opened
                    setAttendanceIntervalData(attendancesInOutIntervalData)
                    // This COMPLETE covers the write of the old interval only; the new interval
                    // gets its own START and COMPLETE.
                    writeIntervalEvent(
                        eventStatus = BigQueryManager.Events.Statuses.COMPLETE,
                        eventDescription = "Closing yesterday's attendance",
                        direction = status,
                        location = location
                    )
                    debugLog("Attendance interval with id  ${attendancesInOutIntervalData?.id} updated successfully with end date $endDate")

                    // From here on the events and any failure are reported as IN. The catch then
                    // leaves the cache alone, because the closed interval has already been
                    // written.
                    status = "ingresso"
                    writeIntervalEvent(
                        eventStatus = BigQueryManager.Events.Statuses.START,
                        eventDescription = "",
                        direction = status,
                        location = location
                    )

                    // The same notes are kept as notesEnd on the closed interval and as notesStart
                    // on this one.
                    attendancesInOutIntervalData = AttendancesInOutInterval(
                        id = Util.getRandomKey(), // New Key
                        start = timestamp,
                        end = null,
                        customLocationStart = location,
                        customLocationEnd = null,
                        employeeId = employee.id,
                        employeeName = employee.name,
                        employeeSurname = employee.surname,
                        projectId = project.id,
                        projectName = project.name,
                        creatorId = employee.idCreator,
                        creatorName = employee.nameCreator,
                        creatorSurname = employee.surnameCreator,
                        cf = employee.cf,
                        notesStart = notes ?: "",
                        notesEnd = null
                    )
                }
            } else {
                // Either no cached interval or its end is set, so the tap is IN.
                writeIntervalEvent(
                    eventStatus = BigQueryManager.Events.Statuses.START,
                    eventDescription = "",
                    direction = status,
                    location = location
                )

                // Create new interval object
                attendancesInOutIntervalData = AttendancesInOutInterval(
                    id = Util.getRandomKey(), // New Key
                    start = timestamp,
                    end = null,
                    customLocationStart = location,
                    customLocationEnd = null,
                    employeeId = employee.id,
                    employeeName = employee.name,
                    employeeSurname = employee.surname,
                    projectId = project.id,
                    projectName = project.name,
                    creatorId = employee.idCreator,
                    creatorName = employee.nameCreator,
                    creatorSurname = employee.surnameCreator,
                    cf = employee.cf,
                    notesStart = notes ?: "",
                    notesEnd = null
                )
            }

            // Runs on every path, before this project's write. An interval still open on another
            // project gets this same timestamp and location as its end.
            closeRemainingOpenIntervals(employee.id, timestamp, location)

            // set() overwrites the document with this id. For a same-day OUT that is the existing
            // interval, which now has its end, and otherwise it is the newly keyed interval.
            setAttendanceIntervalData(attendancesInOutIntervalData)
            
            debugLog("Attendance interval with id ${attendancesInOutIntervalData?.id} updated successfully")
            
            // Update local state
            lastAttendancesInOutInterval = attendancesInOutIntervalData
            
            // Sent only after every write above has finished without throwing.
            writeIntervalEvent(
                eventStatus = BigQueryManager.Events.Statuses.COMPLETE,
                eventDescription = "",
                direction = status,
                location = location
            )

        } catch (e: Exception) {
            // Earlier writes, such as a closed interval from an earlier day or intervals on other
            // projects, stay written and are not rolled back.
            errorLog("Error saving new attendance interval", e)
            // An interval whose close was not written stays open in the cache.
            if (status == "uscita") lastAttendancesInOutInterval?.end = null
             writeIntervalEvent(
                eventStatus = BigQueryManager.Events.Statuses.FAILED,
                eventDescription = e.message ?: "",
                direction = status,
                location = location
            )
            // Rethrown so saveAttendance can report false.
            throw e
        }
    }

    /**
     * Save button: takes the device position, then saves the interval with it and reports
     * whether the save succeeded. With the GPS off PositionManager shows its own dialog and
     * nothing is saved. The activity is not needed here: PositionManager already holds it.
     */
    fun saveAttendance(activity: Activity?, positionManager: PositionManager?, notes: String, date: Date, onResult: (Boolean) -> Unit) {
        // With a null positionManager, no position is requested and onResult is never called.
        positionManager?.getPosition(object : PositionCallback() {
            override fun onSuccess(customLocation: CustomLocation) {
                // A coordinate that is missing or won't parse becomes 0.0, and a missing city or
                // address becomes "".
                val location = AttendancesInOutLocation(
                    customLocation.lat?.toDoubleOrNull() ?: 0.0, customLocation.lng?.toDoubleOrNull() ?: 0.0,
                    customLocation.city ?: "", customLocation.address ?: ""
                )
                // Runs in viewModelScope, so the save is cancelled if the view model is cleared
                // before it finishes.
                viewModelScope.launch {
                    // The && short-circuits: with no employee, false is reported and no save is
                    // tried, because saveNewAttendanceInterval would return without throwing.
                    val saved = currentEmployee != null && try {
                        saveNewAttendanceInterval(date, notes, location)
                        true
                    } catch (e: Exception) {
                        false
                    }
                    onResult(saved)
                }
            }

            // A failed position reports false and saves nothing.
            override fun onFailure(customLocation: CustomLocation?) {
                onResult(false)
            }
        })
    }

    /**
     * Reads every interval of the employee across all projects and closes each one that belongs to
     * another project and has no end. The writes run in parallel.
     */
    private suspend fun closeRemainingOpenIntervals(
        employeeId: String,
        timestamp: Timestamp,
        location: AttendancesInOutLocation
    ) {
        val querySnapshot =
            getAttendancesTable().whereEqualTo("employeeId", employeeId).get().await()
        // coroutineScope waits for every launched write. If one fails, the others are cancelled
        // and the error reaches the caller's catch.
        coroutineScope {
            // The values map returns are not used; the map is there only to launch the writes.
            querySnapshot.documents.map { doc ->
                val data = doc.data
                if (data != null) {
                    val destinationProjectId = data["projectId"]
                    val end = data["end"]
                    // A projectId that is missing or not a String counts as another project. An
                    // end that is missing, null or of another type counts as open.
                    if (destinationProjectId as? String != project.id && end !is Timestamp) {
                        val attendancesInOutIntervalData = AttendancesInOutInterval(data)
                        attendancesInOutIntervalData.end = timestamp
                        attendancesInOutIntervalData.customLocationEnd = location
                        launch {
                            debugLog("Closing attendance interval left open for project `${data["projectName"]}` with end: $timestamp")
                            setAttendanceIntervalData(attendancesInOutIntervalData)
                        }
                    } else null
                } else null
            }
        }
    }

    /**
     * A null interval is logged and skipped.
     */
    private suspend fun setAttendanceIntervalData(attendancesInOutIntervalData: AttendancesInOutInterval?) {
        if (attendancesInOutIntervalData == null) {
            debugLog("No attendanceInterval data to save")
            return
        }
        // Writes dict() under the interval's own id, replacing the whole document, and waits for
        // the write to finish.
        getAttendancesTable()
            .document(attendancesInOutIntervalData.id)
            .set(attendancesInOutIntervalData.dict())
            .await()
    }

    private fun getAttendancesTable(): CollectionReference {
        val db = FirebaseFirestore.getInstance()
        // Path: attendancesInOut/{adminId}/listaPresenze. Every query and write here uses it, so
        // each admin's intervals stay apart.
        return db.collection("attendancesInOut").document(adminId).collection("listaPresenze")
    }

    /**
     * Sends one SAVE_NEW_INTERVAL event. Any exception is logged and swallowed, so event logging
     * never stops a save.
     */
    private fun writeIntervalEvent(
        eventStatus: BigQueryManager.Events.Statuses,
        eventDescription: String,
        direction: String,
        location: AttendancesInOutLocation
    ) {
        try {
            // Prefers the address, then the city, then "".
            val locationString =
                if (location.address.isNotEmpty()) location.address else if (location.city.isNotEmpty()) location.city else ""
            
            BigQueryManager.writeAttendancesInOutEvent(
                context,
                BigQueryManager.Events.AttendancesInOut.SAVE_NEW_INTERVAL,
                eventStatus,
                eventDescription,
                direction,
                locationString
            )
        } catch (exc: Exception) {
            Log.e(
                "AttendancesInOutViewMod",
                "Error in sending attendances in out event",
                exc
            )
        }
    }

}

/**
 * Checks if a date falls on an earlier day than today, in the default time zone.
 */
private fun Date.isBeforeToday(): Boolean {
    // Midnight at the start of today in the default time zone. Example: at 09:00 today, a start of
    // yesterday at 23:59 is before it and gives true, while a start of today at 00:00 gives false.
    val startOfToday = Calendar.getInstance().apply {
        set(Calendar.HOUR_OF_DAY, 0)
        set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
    }.time
    return before(startOfToday)
}

/*
 * Sends analytics events from the app to a Cloud Function that writes each one as a row into a
 * BigQuery table of the "events" dataset, using a Retrofit client built once for the object. Each
 * public write method takes an enum event name and a status, packs its own extra fields into a map
 * and hands them to writeEvent. writeEvent merges that map over a set of device, project and user
 * properties from getEventBaseProperties and builds a request with one row. It then sends the
 * request on an IO coroutine without waiting for it. The two type-mapping helpers turn an integer
 * type into an event name for callers that only hold that integer.
 */
package obronix.me.beta.utils

import obronix.me.beta.data.source.DataRepository
import android.content.Context
import android.util.Log
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object BigQueryManager {

    /**
     * Built on first access to the object. Retrofit rejects a base URL whose path does not end in
     * "/", so getCloudFunctionUrl() must end with one.
     */
    private val retrofit: Retrofit = Retrofit.Builder()
        .baseUrl(FirebaseUtil.getCloudFunctionUrl())
        .addConverterFactory(GsonConverterFactory.create())
        .build()

    /**
     * Object properties are initialized in the order they are declared, so retrofit must stay
     * above this line or the create call would see it uninitialized.
     */
    private val bigQueryApi: BigQueryApiService = retrofit.create(BigQueryApiService::class.java)

    // BigQuery Dataset (always called events)
    private const val DATASET_ID = "events"


    /**
     * The lowercased name of each constant is both the tableId sent to the Cloud Function and the
     * event_type column, so renaming or adding a constant changes which table rows go to, for
     * example ATTENDANCES_IN_OUT becomes "attendances_in_out".
     */
    private enum class Tables {
        TUTORIAL, SIGNUP, PROJECTS, LOGIN, CSE, INSPECTION, JOURNAL, ACCOUNTING, EMPLOYEES,
        FILE_MANAGER, ATTENDANCES, ATTENDANCES_IN_OUT, PHOTOS
    }

    /**
     * The constants in these enums are stored only by their lowercased name, in event_name for the
     * per-area enums and in event_status for Statuses, so renaming a constant changes the value
     * written for that event from then on.
     */
    class Events {
        // Generic statuses 
        enum class Statuses {
            START, EMAIL_CHOICE, SOCIAL_CHOICE, NAME_ERROR, SURNAME_ERROR, PHONE_NUMBER_ERROR,
            EMAIL_ERROR, PASSWORD_ERROR, PROJECT_NAME_ERROR, FAILED, COMPLETE
        }

        // Tutorial
        enum class Tutorial {
            STEP0_BEGIN_TUTORIAL, STEP1_CHOOSE_REPORT, STEP2_ADD_COMMENT, STEP3_CLICK_ICON_PICTURE,
            STEP4_SAVE_FEEDBACK, STEP5_CLICK_GENERATE, STEP5_GENERATING, STEP5_VIEW_PDF,
            STEP5_CLOSE_CONGRATS, STEP5_CLOSE_TUTORIAL
        }

        // Signup
        enum class Signup {
            STARTED, CHOICE, FULL_NAME, CREDENTIALS, PHONE_NUMBER, FIRST_PROJECT, COMPLETED
        }

        // Projects
        enum class Projects {
            OPEN_LIST, OPEN_SINGLE, OPEN_NEW, SHOW_POPUP, SAVE_NEW,
            UPDATE, ARCHIVE, SHARE_NEW, SHARE_REMOVE, DELETE
        }

        // Login
        enum class Login {
            START, CREDENTIALS, SOCIAL, PASSWORD_RECOVERY, LOGGED
        }

        // CSE
        enum class CSE {
            OPEN_LIST, OPEN_SINGLE, SAVE_NEW, UPDATE, ADD_CUSTOMER, ADD_DELEGATES,
            ADD_FOUND_THAT, ADD_OBSERVATION, ADD_PRESENT, ADD_PRODUCTION, SAVE_INFO,
            SAVE_PDF, SAVE_SIGN, SAVE_FOUND_THAT, SAVE_MULTIPLE_PHOTOS, SAVE_SINGLE_ATTACHMENT,
            SAVE_MULTIPLE_ATTACHMENTS, SAVE_PRODUCTION_FORM, SAVE_OBSERVATION_FORM,
            SAVE_PRESENTS_FORM, SAVE_CUSTOMER_PRESENTS_FORM, SAVE_DELEGATES_FORM
        }

        // Inspection
        enum class Inspection {
            OPEN_LIST, OPEN_SINGLE, OPEN_NEW, SAVE_NEW, UPDATE, SAVE_INFO, SAVE_INSPECTOR,
            SAVE_PDF, SAVE_FOUND_THAT, SAVE_COMMENT, SAVE_ATTACHMENT, SAVE_SIGN, UNKNOWN
        }

        // Journal
        enum class Journal {
            OPEN_LIST, OPEN_SINGLE, OPEN_NEW, SAVE_PDF, SAVE_OBSERVATION, SAVE_RECORD,
            SAVE_SIGN, SAVE_TASK, SAVE_SINGLE_ATTACHMENTS, SAVE_MULTIPLE_ATTACHMENTS,
            ADD_SUBCONTRACTOR_REGISTRY, ADD_EQUIPMENT_REGISTRY, ADD_PRESENCE_REGISTRY
        }

        // Accounting
        enum class Accounting {
            OPEN_LIST, OPEN_SINGLE, OPEN_NEW, SAVE_NEW, SAVE_PDF, CREATE_EQUIPMENT,
            CREATE_MATERIAL, CREATE_PERSON, CREATE_PRODUCTION, SAVE_ANNOTATION,
            SAVE_ATTACHMENT, SAVE_EQUIPMENT, SAVE_PRODUCTION, SAVE_REGISTRY_MATERIAL,
            SAVE_SIGN, SAVE_WORKER, UPDATE, UNKNOWN
        }

        // Employees
        enum class Employees { OPEN_LIST, SAVE_NEW }

        // Attendances
        enum class Attendances {
            SCAN_QR, SAVE_NEW
        }

        // Attendances IN OUT
        enum class AttendancesInOut {
            SCAN_QR, SAVE_NEW_INTERVAL
        }

        // File Manager
        enum class FileManager {
            OPEN_LIST, OPEN_FILE, UPLOAD, CREATE_FOLDER, SHARE
        }

        // Photos
        enum class Photos {
            UPLOAD
        }
    }

    // -- WRITE EVENT METHODS -- //

    /* Tutorial */

    @JvmStatic
    fun writeTutorialEvent(context: Context, eventName: Events.Tutorial, eventStatus: Events.Statuses, eventDescription: String) {
        // The @JvmStatic write methods can be called from Java as plain static calls. Java callers
        // must pass every argument, because Kotlin default values are not exposed without
        // @JvmOverloads.
        writeEvent(Tables.TUTORIAL, context,
            eventName.name, eventStatus.name, eventDescription,
            emptyMap()
        )
    }

    /* Signup */

    @JvmStatic
    fun writeSignupEvent(context: Context, eventName: Events.Signup, eventStatus: Events.Statuses, eventDescription: String) {
        writeEvent(Tables.SIGNUP, context,
            eventName.name, eventStatus.name, eventDescription,
            emptyMap()
        )
    }

    /* Login */

    @JvmStatic
    fun writeLoginEvent(context: Context, eventName: Events.Login, eventStatus: Events.Statuses, eventDescription: String) {
        writeEvent(Tables.LOGIN, context,
            eventName.name, eventStatus.name, eventDescription,
            emptyMap()
        )
    }

    /* Projects */

    @JvmStatic
    fun writeProjectsEvent(context: Context, eventName: Events.Projects, eventStatus: Events.Statuses, eventDescription: String = "") {
        // Unlike the tutorial, signup and login writers, this one lets the description default to
        // an empty string. The row still gets an event_description column in that case.
        writeEvent(Tables.PROJECTS, context,
            eventName.name, eventStatus.name, eventDescription,
            emptyMap()
        )
    }

    /* CSE */

    @JvmStatic
    fun writeCSEEvent(
        context: Context, eventName: Events.CSE, eventStatus: Events.Statuses,
        eventDescription: String = "", cloudURL: String, size: Int? = null,
        notes: String = "", notesBackup: String = ""
    ) {
        // cloud_url and both notes keys are always present, even when empty. The shared event
        // properties are merged first, so these keys win over any base property of the same name.
        val additionalData = mutableMapOf<String, Any>(
            "cloud_url" to cloudURL, "notes" to notes, "notes_backup" to notesBackup)
        // total_size is added only when a size is given. The map holds non-null values, so a
        // missing size leaves the key out instead of writing null.
        size?.let { additionalData["total_size"] = it }

        writeEvent(Tables.CSE, context,
            eventName.name, eventStatus.name, eventDescription, additionalData.toMap())
    }

    /**
     * Maps an integer form type to a CSE event name. Only 6, 7, 9 and 10 have their own names.
     * Every other value, including 8 or a negative number, falls through to SAVE_DELEGATES_FORM,
     * so a new type would be logged as a delegates form until it gets its own branch here.
     */
    @JvmStatic
    fun cseEventNameFromType(type: Int): Events.CSE {
        return when (type) {
            6 -> Events.CSE.SAVE_PRESENTS_FORM
            7 -> Events.CSE.SAVE_CUSTOMER_PRESENTS_FORM
            9 -> Events.CSE.SAVE_PRODUCTION_FORM
            10 -> Events.CSE.SAVE_OBSERVATION_FORM
            else -> Events.CSE.SAVE_DELEGATES_FORM
        }
    }

    /* Inspection */

    @JvmStatic
    fun writeInspectionEvent(
        context: Context, eventName: Events.Inspection, eventStatus: Events.Statuses,
        eventDescription: String = "", cloudURL: String, size: Int? = null,
        notes: String = "", notesBackup: String = ""
    ) {
        val additionalData = mutableMapOf<String, Any>(
            "cloud_url" to cloudURL, "notes" to notes, "notes_backup" to notesBackup)
        size?.let { additionalData["total_size"] = it }

        writeEvent(Tables.INSPECTION, context,
            eventName.name, eventStatus.name, eventDescription, additionalData.toMap())
    }

    /**
     * Only 0 to 3 map to a named inspection event. Any other value returns UNKNOWN rather than
     * throwing, so the event is still written.
     */
    @JvmStatic
    fun inspectionEventNameFromType(type: Int): Events.Inspection {
        return when (type) {
            0 -> Events.Inspection.SAVE_FOUND_THAT
            1 -> Events.Inspection.SAVE_COMMENT
            2 -> Events.Inspection.SAVE_ATTACHMENT
            3 -> Events.Inspection.SAVE_SIGN
            else -> Events.Inspection.UNKNOWN
        }
    }

    /* Journal */

    @JvmStatic
    fun writeJournalEvent(
        context: Context, eventName: Events.Journal, eventStatus: Events.Statuses,
        eventDescription: String = "", cloudURL: String, size: Int? = null,
        notes: String = "", notesBackup: String = ""
    ) {
        val additionalData = mutableMapOf<String, Any>(
            "cloud_url" to cloudURL, "notes" to notes, "notes_backup" to notesBackup)
        size?.let { additionalData["total_size"] = it }

        // This writer builds the same four optional fields as the CSE, inspection and accounting
        // writers and differs only in the enum it accepts and the table it targets.
        writeEvent(Tables.JOURNAL, context,
            eventName.name, eventStatus.name, eventDescription, additionalData.toMap())
    }

    /* Accounting */

    @JvmStatic
    fun writeAccountingEvent(
        context: Context, eventName: Events.Accounting, eventStatus: Events.Statuses,
        eventDescription: String = "", cloudURL: String, size: Int? = null,
        notes: String = "", notesBackup: String = ""
    ) {
        val additionalData = mutableMapOf<String, Any>(
            "cloud_url" to cloudURL, "notes" to notes, "notes_backup" to notesBackup)
        size?.let { additionalData["total_size"] = it }

        writeEvent(Tables.ACCOUNTING, context,
            eventName.name, eventStatus.name, eventDescription, additionalData.toMap())
    }

    /* Employees */

    @JvmStatic
    fun writeEmployeesEvent(context: Context, eventName: Events.Employees, eventStatus: Events.Statuses, eventDescription: String) {
        writeEvent(Tables.EMPLOYEES, context,
            eventName.name, eventStatus.name, eventDescription,
            emptyMap()
        )
    }

    /* Attendances */

    @JvmStatic
    fun writeAttendancesEvent(context: Context, eventName: Events.Attendances, eventStatus: Events.Statuses, eventDescription: String = "") {
        writeEvent(Tables.ATTENDANCES, context,
            eventName.name, eventStatus.name, eventDescription,
            emptyMap()
        )
    }

    /* Attendances IN OUT */

    @JvmStatic
    fun writeAttendancesInOutEvent(
        context: Context, eventName: Events.AttendancesInOut, eventStatus: Events.Statuses,
        eventDescription: String = "", direction: String = "", location: String?) {

        // direction is always sent, defaulting to an empty string. location is a required
        // parameter that may be null, and a null location leaves the key out.
        val additionalData = mutableMapOf<String, Any>(
            "direction" to direction,
        )
        location?.let { additionalData["location"] = it }

        writeEvent(Tables.ATTENDANCES_IN_OUT, context,
            eventName.name, eventStatus.name, eventDescription,
            additionalData.toMap()
        )
    }

    /* File manager */

    @JvmStatic
    fun writeFileManagerEvent(
        context: Context, eventName: Events.FileManager, eventStatus: Events.Statuses,
        eventDescription: String = "", itemsNames: Array<String>? = null, cloudURLs: Array<String>? = null, totalSize: Int? = null,
        receiversEmails: Array<String>? = null, receiversNames: Array<String>? = null, receiversCount: Int? = null
    ) {
        val additionalData = mutableMapOf<String, Any>()
        // The URLs are flattened into one comma-separated string, and their count is recorded
        // alongside them. For example, ["a", "b"] gives cloud_urls "a, b" and files_count 2.
        cloudURLs?.let {
            additionalData["cloud_urls"] = it.joinToString(", ")
            additionalData["files_count"] = it.size
        }
        itemsNames?.let {
            // Unlike cloud_urls, the name and email arrays are put in as arrays, so Gson
            // serializes them as JSON arrays in the row, not as joined strings.
            additionalData["items_names"] = it
        }
        totalSize?.let {
            additionalData["total_size"] = it
        }
        receiversEmails?.let {
            additionalData["share_receivers_emails"] = it
        }
        receiversNames?.let {
            additionalData["share_receivers_names"] = it
        }
        // receiversCount is taken as given and is not checked against the length of
        // receiversEmails or receiversNames.
        receiversCount?.let {
            additionalData["share_receivers_count"] = it
        }

        writeEvent(Tables.FILE_MANAGER, context,
            eventName.name, eventStatus.name, eventDescription,
            additionalData.toMap()
        )
    }

    /* Photos */

    @JvmStatic
    fun writePhotosEvent(context: Context,
                  eventName: Events.Photos, eventStatus: Events.Statuses, eventDescription: String = "",
                  isComingFromPhoneGallery: Boolean, photoContainsText: Boolean,
                  cloudURL: String, size: Int
    ) {
        // The branches are checked in order, so a gallery photo that also contains text is
        // recorded as "no_opt_gallery".
        val optimizationReason = when {
            isComingFromPhoneGallery -> "no_opt_gallery" // No ottimizzata perché da galleria
            photoContainsText -> "no_opt_text"          // No ottimizzata perché contiene testo
            else -> "opt_default"                      // Ottimizzata di default
        }

        val additionalData = mapOf(
            "cloud_url" to cloudURL,
            "optimization" to optimizationReason,
            "total_size" to size
        )

        writeEvent(Tables.PHOTOS, context,
            eventName.name, eventStatus.name, eventDescription,
            additionalData
        )
    }

    /* Private event writer */

    private fun writeEvent(
        event: Tables, context: Context,
        eventName: String,
        eventStatus: String,
        eventDescription: String,
        parameters: Map<String, Any>
    ) {

        // For example, Tables.FILE_MANAGER gives "file_manager". That string is used both as the
        // target table and as event_type.
        val tableId = event.name.lowercase()

        // Construct the event properties map
        val eventProperties = getEventBaseProperties(context).apply {
            // Kotlin's lowercase() without arguments is locale-invariant, so STEP0_BEGIN_TUTORIAL
            // is always stored as "step0_begin_tutorial" whatever the device language.
            put("event_name", eventName.lowercase())
            put("event_type",  tableId)
            put("event_description", eventDescription)
            put("event_status", eventStatus.lowercase())
            // putAll runs last, so an event-specific parameter replaces a base property that has
            // the same key.
            putAll(parameters) // Aggiungi parametri unici dell'evento
        }

        // Create the request body
        val requestBody = mutableMapOf<String, Any>(
            "datasetId" to DATASET_ID,
            "tableId" to tableId,
            "rows" to arrayOf(eventProperties)
        )

        // Execute the asynchronous API call
        var capitalizedEventName = tableId.replaceFirstChar {
            // Only the first character is changed. For example, "attendances_in_out" becomes
            // "Attendances_in_out". The result is used only in the success log message.
            if (it.isLowerCase()) it.titlecase(Locale.ROOT) else it.toString()
        }
        // A new scope is created for every event and never cancelled, so the caller returns before
        // the request is sent. The code sets no order between two events sent close together.
        // Everything above this point, including reading device and user data, runs on the calling
        // thread.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // The one-row request carries the dataset, the table and the merged properties.
                // Whether the Cloud Function accepted the row is known only from a thrown
                // exception.
                bigQueryApi.writeEventToBigQueryTable(requestBody)
                Log.d("BigQueryManager", "$capitalizedEventName event '$eventName - $eventStatus' written successfully!")
            } catch (e: Exception) {
                // Failures are only logged. The event is not retried or queued, and the caller is
                // not told, so an event sent while offline is lost.
                Log.e("BigQueryManager", "Error in writing $tableId event '$eventName - $eventStatus':", e)
            }
        }
    }

    /* Private helper to get base properties */

    private fun getEventBaseProperties(context: Context): MutableMap<String, Any> {
        // These values are read every time an event is written, so project and device details
        // reflect the state at the moment of the call. The selected project is read through
        // DataRepository.getInstance() twice, once for id and once for name.
        val baseProperties = mutableMapOf<String, Any>(
            "platform" to "Android",
            "os_version" to DeviceInfo.releaseVersion,
            "device_model" to DeviceInfo.model,
            "device_type" to DeviceInfo.deviceType(context),
            "device_ip_address" to DeviceInfo.localIpAddress(),
            "device_id" to DeviceInfo.deviceId(context.contentResolver),
            "device_battery_level" to DeviceInfo.batteryLevel(context),
            "project_id" to DataRepository.getInstance().selectedProject.id,
            "project_name" to DataRepository.getInstance().selectedProject.name,
            "admin_id" to UserUtils.adminID,
            "app_version" to DeviceInfo.appVersion,
            "language" to DeviceInfo.currentLanguage
        )

        // The user columns are present only for a logged-in user. Rows written before login or
        // after logout lack these keys entirely rather than holding empty values.
        if (UserUtils.isLoggedUser()) {
            baseProperties["user_id"] = DataRepository.getInstance().user.id
            baseProperties["user_full_name"] = UserUtils.getUserFullName()
            baseProperties["user_email"] = DataRepository.getInstance().user.email
            baseProperties["user_type"] = UserUtils.getUserType()
            baseProperties["user_phone_number"] = DataRepository.getInstance().user.phoneNumber
            baseProperties["user_lead_date"] = DataRepository.getInstance().user.leadDate
        }

        // The map is returned mutable because writeEvent adds the event fields and parameters to
        // it with apply.
        return baseProperties
    }
}

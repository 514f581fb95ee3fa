/*
 * Builds JSON bodies for the marketing contact API and hands each one to send. send runs the
 * request on a new thread against the back-end base address plus the API path, with the key in a
 * header. createContact uses the e-mail of the User it is given. Every other call looks up the
 * signed-in Firebase user's e-mail and does nothing when no one is signed in. The attribute
 * writers all go through writeAttributes, which turns name/value pairs into a single update of the
 * contact addressed by that e-mail. No call waits for or reads the response.
 */
package obronix.me.beta.utils;

import obronix.me.beta.data.source.model.User;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Keeps the marketing contact of the logged user up to date on SendinBlue (Brevo): the contact is
 * created at sign-up, tags are sent as events, and last access, app version, number of projects,
 * last report and last draft are written as contact attributes. Every call runs on its own thread
 * and failures are only printed.
 */
public class SendinBlueUtils {

    /**
     * Sent as the api-key header of every request made by send.
     */
    public static final String BREVO_KEY = "YOUR_BREVO_API_KEY";
    /** Path of every SendinBlue (Brevo) API call made by the app, under the back-end base address. */
    public static final String BREVO_API_URL = "v3/";

    // Tags
    public static final String ACCESS_DENIED = "accessDenied";
    public static final String TIMPANARO = "timpanaro";
    public static final String REPORT_DUPLICATE = "reportDuplicate";
    public static final String PROJECT = "PROJECT";
    public static final String OUT_SHARING = "outSharing";
    public static final String APP_TUTORIAL_PDF_BUTTON = "appTutorialPdfButton";
    public static final String APP_TUTORIAL_ADD_BUTTON = "appTutorialAddButton";
    public static final String LETTER_HEAD = "letterHead";
    public static final String MULTI_PIC_OPTION = "multiPicOption";
    public static final String TAKE_MULTI_PIC = "takeMultiPic";
    public static final String SAVE_MULTI_PIC = "saveMultiPic";
    public static final String GALLERY_PIC_TAKEN = "galleryPicTaken";
    public static final String GALLERY_UPLOAD_GALLERY = "galleryUploadGallery";
    public static final String POP_UP_LICENCE_INFO = "popUpLicenceInfo";
    public static final String PHONE_NUMBER_POPUP_EVENT = "phoneNumberPopup";

    // Attributes of the last report and draft of each type
    public static final String INSPECTION_PDF = "INSPECTION_PDF";
    /**
     * These names are passed as the reportType of writeLastReportToSB or the draftType of
     * writeLastDraftToSB, and each stores today's date under its own name.
     */
    public static final String INSPECTION_DRAFT = "INSPECTION_DRAFT";
    public static final String JOURNAL_PDF = "JOURNAL_PDF";
    public static final String JOURNAL_DRAFT = "JOURNAL_DRAFT";
    public static final String JOURNAL_DM_PDF = "JOURNAL_DM_PDF";
    public static final String JOURNAL_DM_DRAFT = "JOURNAL_DM_DRAFT";
    public static final String CUSTOM_STANDARD_JOURNAL_PDF = "CUSTOM_STANDARD_JOURNAL_PDF";
    public static final String CUSTOM_STANDARD_JOURNAL_DRAFT = "CUSTOM_STANDARD_JOURNAL_DRAFT";
    public static final String CSE_PDF = "CSE_PDF";
    public static final String CSE_DRAFT = "CSE_DRAFT";
    public static final String COVID_PDF = "COVID_PDF";
    public static final String COVID_DRAFT = "COVID_DRAFT";
    public static final String CHECKLIST_DRAFT = "CHECKLIST_DRAFT";

    /**
     * Creates (or updates) the contact of a new user with name, surname and phone number.
     */
    public static void createContact(User user) {
        try {
            JSONObject attributes = new JSONObject();
            // The org.json put removes the key when the value is null, so a user without a phone
            // number is created without a PHONE attribute.
            attributes.put("NOME", user.getName());
            attributes.put("COGNOME", user.getSurname());
            attributes.put("PHONE", user.getPhoneNumber());
            JSONObject body = new JSONObject();
            body.put("email", user.getEmail());
            body.put("attributes", attributes);
            body.put("updateEnabled", true);
            send("POST", "contacts", body);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Records the tag as an event of the logged user's contact.
     */
    public static void writeTagToSB(String tag) {
        String email = getLoggedEmail();
        // Without a signed-in user there is no e-mail to tie the event to, so the tag is dropped
        // silently.
        if (email == null) {
            return;
        }
        try {
            JSONObject identifiers = new JSONObject();
            identifiers.put("email_id", email);
            JSONObject body = new JSONObject();
            body.put("event_name", tag);
            body.put("identifiers", identifiers);
            send("POST", "events", body);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void writeLastAccessToSB() {
        writeAttributes("LAST_ACCESS", today());
    }

    public static void writeVersionToSB(String version, int versionCode) {
        // Two pairs become one request: {"APP_VERSION": version, "APP_VERSION_CODE": versionCode}.
        writeAttributes("APP_VERSION", version, "APP_VERSION_CODE", versionCode);
    }

    public static void writeNumberProjectToSB(int numberOfProjects, String attribute) {
        // The caller chooses the attribute name, so one method serves several project counters.
        writeAttributes(attribute, numberOfProjects);
    }

    public static void writeLastReportToSB(String reportType, String urlCloud, String sizeByte) {
        // Three attributes go in one update: the date under the report type's own name, plus a URL
        // and size shared by all types. Those two always describe the latest report of any type.
        writeAttributes(reportType, today(), "LAST_REPORT_URL", urlCloud, "LAST_REPORT_SIZE", sizeByte);
    }

    public static void writeLastDraftToSB(String draftType) {
        writeAttributes(draftType, today());
    }

    public static void writePhoneNumberToSendinBlue(String phoneNumber) {
        writeAttributes("PHONE", phoneNumber);
    }

    /**
     * Updates the logged user's contact with the given attribute name/value pairs.
     */
    private static void writeAttributes(Object... namesAndValues) {
        // Arguments alternate name then value. A name that is not a String makes the cast throw a
        // ClassCastException, which is caught below, and nothing is sent.
        String email = getLoggedEmail();
        if (email == null) {
            return;
        }
        try {
            JSONObject attributes = new JSONObject();
            // The i + 1 < length test drops an unpaired trailing name, so with three arguments
            // only the pair at 0 and 1 is used. A null value removes its key, so that attribute is
            // left out of the update.
            for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
                attributes.put((String) namesAndValues[i], namesAndValues[i + 1]);
            }
            JSONObject body = new JSONObject();
            body.put("attributes", attributes);
            // The e-mail itself is the path segment that identifies the contact to update.
            send("PUT", "contacts/" + email, body);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static String getLoggedEmail() {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        return user == null ? null : user.getEmail();
    }

    private static String today() {
        // Today's date in yyyy-MM-dd form, from the device clock and default time zone. Locale.US
        // keeps the digits ASCII whatever the device language.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    private static void send(final String method, final String path, final JSONObject body) {
        // Each call gets its own thread and OkHttpClient. Requests can therefore reach the server
        // in any order, and two quick updates of the same attribute may land out of order.
        new Thread(new Runnable() {
            public void run() {
                try {
                    Request request = new Request.Builder()
                            .url(FirebaseUtil.getBackendUrl() + BREVO_API_URL + path)
                            .method(method, RequestBody.create(MediaType.parse("application/json"), body.toString()))
                            .addHeader("Accept", "application/json")
                            .addHeader("api-key", BREVO_KEY)
                            .build();
                    Response response = new OkHttpClient().newCall(request).execute();
                    // The response is closed unread to release the connection. Its status code is
                    // never checked, so an error reply from the server goes unnoticed.
                    response.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}

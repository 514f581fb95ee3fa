package obronix.me.beta.utils;

import obronix.me.beta.attendences.model.Certificate;
import obronix.me.beta.attendences.model.Employee;
import obronix.me.beta.contacts.model.Contact;
import obronix.me.beta.data.source.model.Project;
import obronix.me.beta.data.source.model.User;
import obronix.me.beta.documents.showDocuments.model.Document;
import obronix.me.beta.fileManager.models.FileManagerItem;
import obronix.me.beta.fileManager.models.UserToShare;

import org.json.JSONObject;

import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Sends usage events to IFTTT webhooks (which fill the tracking sheets): contacts created and
 * reports sent to them, file manager uploads and shares, external invitations, accesses to the
 * deadlines screen, certificates and photos taken. Each event carries up to three values; every
 * call runs on its own thread and failures are only printed.
 */
public class IftttManager {

    public static final String IFTTT_KEY = "YOUR_IFTTT_KEY";
    /** Path of every IFTTT webhook call under the back-end base address: the event name and the key follow it. */
    public static final String IFTTT_URL = "trigger/";

    /**
     * action is "create" for a new address book contact or "sent" for a document e-mailed to it
     * (document is null for "create").
     */
    public void writeContactSheet(String action, User user, Contact contact, Project project, Document document) {
        sendEvent("contact_" + action, fullName(user) + " (" + user.getEmail() + ")",
                contact.getFullName() + " - " + contact.getEmail() + " - " + contact.getCompany() + " - " + contact.getRole(),
                (project != null ? project.getName() : "") + (document != null ? " - " + document.getName() : ""));
    }

    public void writeAccessScadenario(User user) {
        sendEvent("access_scadenzario", fullName(user), user.getEmail(), user.getId());
    }

    public void writeEventUploadNewFM(User user, Project project, ArrayList<FileManagerItem> items) {
        StringBuilder names = new StringBuilder();
        for (FileManagerItem item : items) {
            names.append(names.length() > 0 ? ", " : "").append(item.getName());
        }
        sendEvent("file_manager_upload", fullName(user), project.getName(), names.toString());
    }

    public void writeEventSharewFM(User user, Project project, FileManagerItem item, ArrayList<UserToShare> usersToShare) {
        StringBuilder emails = new StringBuilder();
        for (UserToShare userToShare : usersToShare) {
            emails.append(emails.length() > 0 ? ", " : "").append(userToShare.getEmail());
        }
        sendEvent("file_manager_share", fullName(user), project.getName() + " - " + item.getName(), emails.toString());
    }

    public void writeExternalContactList(User user, Project project, String email) {
        sendEvent("external_contact", fullName(user), project.getName(), email);
    }

    public void writeCertificate(User user, Certificate certificate, Employee employee) {
        sendEvent("certificate", fullName(user), employee.getName() + " " + employee.getSurname(),
                certificate.getLabel() + " - " + certificate.getExpirationDate());
    }

    public static void writePhotoTakenEvent(long size, String modality, boolean isFromGallery, boolean textRecognized) {
        sendEvent("photo_taken", String.valueOf(size), modality, (isFromGallery ? "gallery" : "camera") + " - text " + textRecognized);
    }

    private static String fullName(User user) {
        return user.getName() + " " + user.getSurname();
    }

    private static void sendEvent(final String event, String value1, String value2, String value3) {
        final JSONObject body = new JSONObject();
        try {
            body.put("value1", value1);
            body.put("value2", value2);
            body.put("value3", value3);
        } catch (Exception e) {
            e.printStackTrace();
        }
        new Thread(new Runnable() {
            public void run() {
                try {
                    Request request = new Request.Builder()
                            .url(FirebaseUtil.getBackendUrl() + IFTTT_URL + event + "/with/key/" + IFTTT_KEY)
                            .post(RequestBody.create(MediaType.parse("application/json"), body.toString()))
                            .build();
                    Response response = new OkHttpClient().newCall(request).execute();
                    response.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}

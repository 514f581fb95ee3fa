/*
 * Sends notification emails as JSON POSTs to an email-sending endpoint on a background thread: one
 * goes to a task's assignees and one shares a document report. Each public method starts a new
 * Thread that calls a private builder. The builder serializes attachments and recipients with Gson
 * and assembles the JSON body around them by hand. It then posts with OkHttp to the backend URL
 * plus "v3/smtp/email", with an API key header. Free-text values pass through escapeJson before
 * they go inside string literals. Errors are caught and printed or ignored, so callers get no
 * signal of delivery.
 */
package obronix.me.beta.task.util;

import obronix.me.beta.R;
import obronix.me.beta.contacts.model.Contact;
import obronix.me.beta.data.source.model.User;
import obronix.me.beta.documents.showDocuments.model.Document;
import obronix.me.beta.gallery.model.PhotoGallery;
import obronix.me.beta.task.model.CalendarTask;
import obronix.me.beta.utils.FirebaseUtil;
import obronix.me.beta.utils.SendinBlueUtils;

import android.app.Activity;
import android.content.res.Resources;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class BrevoEmails {

    /**
     * Sends nothing when the task has no assignees, because they are the only "to" recipients.
     * Otherwise the call runs on a new thread, since execute() blocks and Android forbids network
     * I/O on the main thread.
     */
    public static void sendTaskEmail(final User user, final CalendarTask calendarTask, final String projectName, final Resources resources) {

        if(calendarTask.getAssignees() != null && !calendarTask.getAssignees().isEmpty()) {

            new Thread(new Runnable() {
                public void run() {
                    try {

                        sendEmail(user, calendarTask, projectName, resources);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    /**
     * Unlike sendTaskEmail, this always starts the thread, whatever the recipient list holds.
     */
    public static void sendEmailReport(final Activity activity, final User user, final Document pdf, final ArrayList<Contact> recipients, final String projectName) {
        new Thread(new Runnable() {
            public void run() {
                try {

                    sendEmailReportPrivate(activity, user, pdf, recipients, projectName);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    // Escapes a value so it can be placed inside a JSON string literal
    private static String escapeJson(String value) {
        // A null value yields the bare text null, which the callers then wrap in quotes.
        if (value == null) {
            return "null";
        }
        // Gson writes the value as a quoted JSON string, escaping quotes, backslashes and control
        // characters; with HTML escaping off, characters such as < and & stay literal. Cutting the
        // first and last characters removes the surrounding quotes, so He said "hi" becomes He
        // said \"hi\".
        String quoted = new GsonBuilder().disableHtmlEscaping().create().toJson(value);
        return quoted.substring(1, quoted.length() - 1);
    }

    /**
     * Builds the report email. The single document becomes taskDocuments, the chosen contacts go
     * in bcc so they do not see one another, and the sending user is put in cc. The sender name is
     * the user's full name followed by a localized suffix, and the template id comes from a string
     * resource.
     */
    private static void  sendEmailReportPrivate(Activity activity, User user, Document document, ArrayList<Contact> recipients, String projectName){

        ArrayList<Object> jsonDocs = new ArrayList<>();
        ArrayList<Object> ccRecipients = new ArrayList<>();

        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        Gson gson2 = new GsonBuilder().disableHtmlEscaping().create();

        jsonDocs.add(new SerializationObject(document.getUrlCloud(), document.getName()));
        String jsonDocuments = gson.toJson(jsonDocs);

        ArrayList<Object> json = new ArrayList<>();
        String recipientsName = "";
        for(Contact contact : recipients){
            json.add(new RecipientObject(contact.getFullName(), contact.getEmail()));
            recipientsName += contact.getFullName()+" ("+contact.getEmail()+"), ";
        }
        String jsonRecipients = gson2.toJson(json);

        ccRecipients.add(new RecipientObject(user.getName()+" "+user.getSurname(), user.getEmail()));
        String jsonCCRecipients = gson2.toJson(ccRecipients);

        String fullname = user.getName()+" "+user.getSurname()+" "+activity.getString(R.string.contact_brevoEmailsTitleEmailAddress);

        // Gson arrays are inserted raw because they are already valid JSON, while single strings
        // go through escapeJson. taskDocuments is the last key in params, so it needs no trailing
        // comma. The template id is inserted unquoted, so the resource must hold a number.
        String body = "{\n" +
                "  \"sender\": {\n" +
                "    \"name\": \""+escapeJson(fullname)+"\",\n" +
                "    \"email\": \"no-reply@mailer.example\"\n" +
                "  },\n" +
                "  \"cc\": "+jsonCCRecipients+",\n" +
                "  \"bcc\": "+jsonRecipients+",\n" +
                "  \"params\": {\n" +
                "    \"fullname\": \""+escapeJson(user.getName())+" "+escapeJson(user.getSurname())+"\",\n" +
                "    \"email\": \""+escapeJson(user.getEmail())+"\",\n" +
                "    \"taskTitle\": \""+ escapeJson(document.getName()) +"\",\n" +
                ((jsonDocuments != null && !jsonDocuments.isEmpty()) ? "    \"taskDocuments\": "+jsonDocuments : "")+
                "  },\n" +
                "  \"templateId\":"+ activity.getString(R.string.contact_brevoEmailsTemplateID)+"\n" +
                "}";

        try{

            MediaType mediaType = MediaType.parse("application/json");
            OkHttpClient client = new OkHttpClient();
            RequestBody bodyPOST = RequestBody.create(mediaType, body);
            Request request = new Request.Builder()
                    .url(FirebaseUtil.getBackendUrl() + "v3/smtp/email")
                    .post(bodyPOST)
                    .addHeader("Accept", "application/json")
                    .addHeader("Content-Type", "application/json")
                    .addHeader("api-key", SendinBlueUtils.BREVO_KEY)
                    .build();

            // The response is closed to release the connection. Its status is not inspected.
            Response response = client.newCall(request).execute();
            response.close();

        }catch (Exception e){
            //do nothing
        }
    }

    /**
     * Builds the task email. Photo URLs and attachment URL and name pairs become JSON arrays only
     * when present. The assignees become both the "to" list and a readable name list. The priority
     * code is looked up in a map of "0", "1" and "2" to localized labels, so an unknown code
     * leaves priorityLabel null and the field is left out.
     */
    private static void sendEmail(User user, CalendarTask calendarTask, String projectName, Resources resources){

        String jsonPhotos = null;
        String jsonDocuments = null;
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        Gson gson2 = new GsonBuilder().disableHtmlEscaping().create();
        Gson gson3 = new GsonBuilder().disableHtmlEscaping().create();

        if(calendarTask.getPhotos() != null && !calendarTask.getPhotos().isEmpty()) {

            ArrayList<Object> jsonPic = new ArrayList<>();
            for (PhotoGallery photoGallery : calendarTask.getPhotos()) {

                jsonPic.add(new SerializationObject(photoGallery.getURL(), ""));
            }
            jsonPhotos = gson.toJson(jsonPic);
        }

        if(calendarTask.getAttachments() != null && !calendarTask.getAttachments().isEmpty()) {

            ArrayList<Object> jsonDocs = new ArrayList<>();
            for (Document document : calendarTask.getAttachments()) {

                jsonDocs.add(new SerializationObject(document.getUrlCloud(), document.getName()));
            }
            jsonDocuments = gson2.toJson(jsonDocs);
        }

        ArrayList<Object> json = new ArrayList<>();
        String assigneesName = "";
        for(obronix.me.beta.task.model.Contact contact : calendarTask.getAssignees()){

            json.add(new RecipientObject(contact.getFullName(), contact.getEmail()));
            assigneesName += contact.getFullName()+" ("+contact.getEmail()+"), ";
        }
        String jsonRecipients = gson3.toJson(json);

        // Removes the trailing ", " after the last entry, so "A (a), B (b), " becomes "A (a), B
        // (b)".
        if(!assigneesName.isEmpty()) {
            assigneesName = assigneesName.substring(0, assigneesName.length() - 2);
        }

        String priorityLabel = null;
        if(calendarTask.getPriority() != null && !calendarTask.getPriority().equalsIgnoreCase("")){

            HashMap<String,String> priorities = new HashMap<>();
            priorities.put("0",resources.getString(R.string.calendar_priority_1));
            priorities.put("1", resources.getString(R.string.calendar_priority_2));
            priorities.put("2", resources.getString(R.string.calendar_priority_3));

            priorityLabel = priorities.get(calendarTask.getPriority());
        }

        // The optional params (description, category, priority, assignees, photos and documents)
        // are each written only when non-empty, and each ends with a comma. This stays valid JSON
        // because taskExpectedDate is always written last, without a comma.
        String body = "{\n" +
                "  \"sender\": {\n" +
                "    \"name\": \""+escapeJson(resources.getString(R.string.brevoEmailsTitleEmailAddress))+"\",\n" +
                "    \"email\": \"no-reply@mailer.example\"\n" +
                "  },\n" +
                "  \"to\": "+jsonRecipients+",\n" +
                "  \"params\": {\n" +
                "    \"fullname\": \""+escapeJson(user.getName())+" "+escapeJson(user.getSurname())+"\",\n" +
                "    \"email\": \""+escapeJson(user.getEmail())+"\",\n" +
                "    \"taskTitle\": \""+escapeJson(calendarTask.getTitle())+"\",\n" +
                ((calendarTask.getDescription() != null && !calendarTask.getDescription().equalsIgnoreCase("")) ? "    \"taskDescription\": \""+escapeJson(calendarTask.getDescription())+"\",\n" : "")+
                "    \"taskProject\": \""+escapeJson(projectName)+"\",\n" +
                ((calendarTask.getCategory() != null && calendarTask.getCategory().getName() != null && !calendarTask.getCategory().getName().equalsIgnoreCase("") ) ? "    \"taskCategory\": \""+escapeJson(calendarTask.getCategory().getName())+"\",\n" : "")+
                ((priorityLabel != null && !priorityLabel.equalsIgnoreCase("")) ? "    \"taskPriority\": \""+escapeJson(priorityLabel)+"\",\n" : "")+
                (!assigneesName.isEmpty() ? "    \"taskAssignees\": \""+escapeJson(assigneesName)+"\",\n" : "")+
                ((jsonPhotos != null && !jsonPhotos.isEmpty()) ? "    \"taskPhotos\": "+jsonPhotos+",\n" : "")+
                ((jsonDocuments != null && !jsonDocuments.isEmpty()) ? "    \"taskDocuments\": "+jsonDocuments+",\n" : "")+
                "    \"taskExpectedDate\": \""+escapeJson(calendarTask.getExpectedDate())+"\"\n" +
                "  },\n" +
                "  \"templateId\":"+ resources.getString(R.string.brevoEmailsTemplateID)+"\n" +
                "}";

        try{

            MediaType mediaType = MediaType.parse("application/json");
            OkHttpClient client = new OkHttpClient();
            RequestBody bodyPOST = RequestBody.create(mediaType, body);
            Request request = new Request.Builder()
                    .url(FirebaseUtil.getBackendUrl() + "v3/smtp/email")
                    .post(bodyPOST)
                    .addHeader("Accept", "application/json")
                    .addHeader("Content-Type", "application/json")
                    .addHeader("api-key", SendinBlueUtils.BREVO_KEY)
                    .build();

            Response response = client.newCall(request).execute();
            response.close();

        }catch (Exception e){
            //do nothing
        }
    }
}

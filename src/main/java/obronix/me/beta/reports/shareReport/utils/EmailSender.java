/*
 * Builds a template e-mail request as JSON and posts it with OkHttp on a background thread, so the
 * calling activity never waits. Everything read from the activity is resolved before the thread
 * starts; the thread only assembles the body, sends it and closes the response.
 */
package obronix.me.beta.reports.shareReport.utils;

import obronix.me.beta.R;
import obronix.me.beta.data.source.model.Project;
import obronix.me.beta.data.source.model.User;
import obronix.me.beta.utils.FirebaseUtil;
import obronix.me.beta.utils.SendinBlueUtils;

import android.app.Activity;

import com.google.gson.GsonBuilder;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Sends the e-mail that tells an external address a project was shared with it, through the
 * Brevo template e-mail endpoint that task/util/BrevoEmails uses.
 */
public class EmailSender {

    /**
     * The request blocks, so it runs on a new thread; the caller gets no result and failures are
     * only printed.
     */
    public static void sendInvitationEmail(final Activity activity, final User user, final Project project, final String email) {
        // Built by plain concatenation, so name A and surname B give "A B", and a null part prints
        // as the text null.
        final String fullname = user.getName() + " " + user.getSurname();
        // The sender name is the full name, a space, then a string resource; it is read here on
        // the calling thread, before the worker starts.
        final String senderName = fullname + " " + activity.getString(R.string.share_report_brevoEmailsTitleEmailAddress);
        final String templateId = activity.getString(R.string.share_report_brevoEmailsTemplateID);
        new Thread(new Runnable() {
            public void run() {
                try {
                    Map<String, Object> sender = new HashMap<>();
                    sender.put("name", senderName);
                    sender.put("email", "no-reply@mailer.example");
                    Map<String, Object> params = new HashMap<>();
                    params.put("fullname", fullname);
                    params.put("email", user.getEmail());
                    params.put("projectName", project.getName());
                    Map<String, Object> body = new HashMap<>();
                    body.put("sender", sender);
                    // The to field is a list holding one map, so the mail goes only to the given
                    // address.
                    body.put("to", Collections.singletonList(Collections.singletonMap("email", email)));
                    body.put("params", params);
                    // The template id resource must hold a whole number; if not, parseInt throws,
                    // the catch prints it and no request is sent.
                    body.put("templateId", Integer.parseInt(templateId));

                    Request request = new Request.Builder()
                            .url(FirebaseUtil.getBackendUrl() + SendinBlueUtils.BREVO_API_URL + "smtp/email")
                            .post(RequestBody.create(MediaType.parse("application/json"),
                                    new GsonBuilder().disableHtmlEscaping().create().toJson(body)))
                            .addHeader("Accept", "application/json")
                            .addHeader("Content-Type", "application/json")
                            .addHeader("api-key", SendinBlueUtils.BREVO_KEY)
                            .build();
                    // execute blocks this worker thread until the reply arrives; closing the
                    // response frees its connection, and its status and body are not read.
                    Response response = new OkHttpClient().newCall(request).execute();
                    response.close();
                } catch (Exception e) {
                    // Any failure, from parsing the template id to the network call, ends here and
                    // is only printed.
                    e.printStackTrace();
                }
            }
        }).start();
    }
}

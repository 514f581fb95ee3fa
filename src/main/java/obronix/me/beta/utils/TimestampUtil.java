/*
 * Fetches a timestamp string from a cloud function with a blocking HTTP GET. getCurrentTimestamp
 * builds the request, executes it, parses the first line of the body as JSON and returns its
 * timestamp field. On any failure it logs the error and returns the empty string. Android rejects
 * network calls on the main thread, so callers must run this on a background thread.
 */
package obronix.me.beta.utils;

import android.util.Log;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

public class TimestampUtil {

    public static String getCurrentTimestamp() {
        String result = "";
        HttpClient httpclient = new DefaultHttpClient();
        HttpResponse response;
        try {
            response = httpclient.execute(setRequestTimestamp());
            result = readResponse(response);
            Log.i("TRETWIWR", "" + result);
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("TRETWIWR", "" + e.getLocalizedMessage());
        } finally {
            // The connection manager is shut down in every case, so each call uses a fresh client
            // and nothing is pooled between calls.
            httpclient.getConnectionManager().shutdown();
        }
        return result;
    }

    private static HttpGet setRequestTimestamp() throws URISyntaxException {
        HttpGet getRequest = new HttpGet();
        getRequest.addHeader("Accept", "application/json");
        getRequest.addHeader("Content-Type", "application/json");
        // "getTimestamp" is appended directly to the base URL, so getCloudFunctionUrl must already
        // end with the path separator.
        getRequest.setURI(new URI(FirebaseUtil.getCloudFunctionUrl() + "getTimestamp"));
        return getRequest;
    }

    private static String readResponse(HttpResponse response) throws IOException, JSONException {
        BufferedReader rd = new BufferedReader (new InputStreamReader(response.getEntity().getContent()));
        try {
            // Only the first line is parsed, so the whole JSON object must sit on one line. An
            // empty body or a missing timestamp key throws, and the caller turns that into an
            // empty result.
            String line = rd.readLine();
            JSONObject json = new JSONObject(line);
            return json.getString("timestamp");
        } finally {
            rd.close();
        }
    }
}

/*
 * Sends file manager requests to HTTP cloud functions whose URLs share one base URL.
 * uploadFileInStaticFolder posts a JSON body from its own background thread and discards the
 * reply. The share document methods instead send GET requests with repeated query parameters
 * through OkHttp's asynchronous queue. deleteAndThenAddUsersFromFileManagerShareDocument chains
 * the two share document calls, so the add request starts only after the delete has answered
 * successfully. Each method returns before the server replies and reports failures only by
 * printing them.
 */
package obronix.me.beta.fileManager.utils;

import obronix.me.beta.data.source.model.User;
import obronix.me.beta.utils.FirebaseUtil;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class FileManagerEndpoints {
    /**
     * Sent as the collectionID value in every request this class builds.
     */
    public static final String FIRESTORE_COLLECTION_NAME = "fileManager";

    // Cloud functions
    public static String RESTORE = FirebaseUtil.getCloudFunctionUrl() + "restoreObjects";
    /**
     * These URLs are fixed when the class is first loaded, by appending a function name to
     * FirebaseUtil.getCloudFunctionUrl(). The fields are not final, so reassigning one redirects
     * later calls.
     */
    public static String MOVE = FirebaseUtil.getCloudFunctionUrl() + "moveObjects";
    public static String DELETE = FirebaseUtil.getCloudFunctionUrl() + "deleteObjects";
    public static String RENAME = FirebaseUtil.getCloudFunctionUrl() + "renameObject";
    public static String GET_USERS_INFO_FROM_IDs = FirebaseUtil.getCloudFunctionUrl() + "getUsersInfosFromIDs";
    public static String UPLOAD = FirebaseUtil.getCloudFunctionUrl() + "uploadObjects";
    public static String SHARE_OBJECT = FirebaseUtil.getCloudFunctionUrl() + "shareObjects";
    public static String UPDATE_SHARE_OBJECT = FirebaseUtil.getCloudFunctionUrl() + "updatePermissions";
    public static String UNSHARE_OBJECT = FirebaseUtil.getCloudFunctionUrl() + "unshareObjects";
    public static String REPLACE_PLACEHOLDER = FirebaseUtil.getCloudFunctionUrl() + "replacePlaceholder";
    public static String UPLOAD_STATIC_FOLDER = FirebaseUtil.getCloudFunctionUrl() + "uploadFileInStaticFolder";

    // Cloud functions for the file manager share document
    public static String ADD_USERS_TO_FILE_MANAGER_SHARE_DOCUMENT_END_POINT = FirebaseUtil.getCloudFunctionUrl() + "addUsersToFileManagerShareDocument";
    public static String DELETE_USERS_FROM_FILE_MANAGER_SHARE_DOCUMENT_END_POINT = FirebaseUtil.getCloudFunctionUrl() + "deleteUsersFromFileManagerShareDocument";

    public static void uploadFileInStaticFolder(User user, String projectId, String lang, String destinationObjectId, String mimeType, String objectID, String fileName, String storagePath, String cloudURL, long dimension, boolean newSharingMode) {
        // Runs on a new thread because execute blocks until the server replies; the caller returns
        // at once and never learns the outcome.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject json = new JSONObject();
                    // A JSONException while filling the body is printed, and the request is still
                    // sent with whatever fields were already put.
                    try {
                        json.put("collectionID", FIRESTORE_COLLECTION_NAME);
                        json.put("projectID", projectId);
                        json.put("ownerID", user.getId());
                        // Joined with one space; by Java string concatenation a null name or
                        // surname is written as the text "null".
                        json.put("ownerFullName", user.getName() + " " + user.getSurname());
                        json.put("destinationObjectID", destinationObjectId);
                        json.put("language", lang);
                        json.put("mimeType", mimeType);
                        json.put("objectID", objectID);
                        json.put("fileName", fileName);
                        json.put("storagePath", storagePath);
                        json.put("cloudURL", cloudURL);
                        json.put("dimension", dimension);
                        json.put("newSharingMode", newSharingMode);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    MediaType MEDIA_TYPE = MediaType.parse("application/json");

                    OkHttpClient client = new OkHttpClient();
                    RequestBody body = RequestBody.create(MEDIA_TYPE, json.toString());
                    Request request = new Request.Builder()
                            .url(UPLOAD_STATIC_FOLDER)
                            .post(body)
                            .addHeader("Accept", "application/json")
                            .addHeader("Content-Type", "application/json")
                            .build();
                    // The response is closed without reading its status or body. Network errors
                    // and other exceptions fall to the outer catch and are only printed.
                    Response response = client.newCall(request).execute();
                    response.close();
                } catch(Exception ex) {
                    ex.printStackTrace();
                }
            }
        }).start();
    }

    public static void addUsersToFileManagerShareDocument(String projectId, String[] workspaceUserIDs) {
        OkHttpClient client = new OkHttpClient();
        // The two fixed parameters come first, then one workspaceUserIDs[] parameter per id. For
        // example, ids u1 and u2 add that key twice, once with each value, and an empty array adds
        // none.
        HttpUrl.Builder httpBuilder = HttpUrl.parse(ADD_USERS_TO_FILE_MANAGER_SHARE_DOCUMENT_END_POINT).newBuilder();
        httpBuilder.addQueryParameter("collectionID", FIRESTORE_COLLECTION_NAME);
        httpBuilder.addQueryParameter("projectID", projectId);

        for (String userID : workspaceUserIDs) {
            httpBuilder.addQueryParameter("workspaceUserIDs[]", userID);
        }

        String url = httpBuilder.build().toString();
        // No method is set on the builder, so this is a GET request.
        Request request = new Request.Builder().url(url).build();

        // enqueue returns immediately, and OkHttp runs the callback later on its own thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println(e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // isSuccessful reads only the status code, so it still works after close; a
                // non-2xx code is printed and then thrown from the callback.
                response.close();
                if (!response.isSuccessful()) {
                    System.out.println("Unexpected code " + response);
                    throw new IOException("Unexpected code " + response);
                }
            }
        });
    }

    public static void deleteAndThenAddUsersFromFileManagerShareDocument(String projectId, String[] deleteWorkspaceUserIDs, String[] addWorkspaceUserIDs) {
        OkHttpClient client = new OkHttpClient();
        // Same query layout as addUsersToFileManagerShareDocument, but sent to the delete endpoint
        // and carrying deleteWorkspaceUserIDs.
        HttpUrl.Builder httpBuilder = HttpUrl.parse(DELETE_USERS_FROM_FILE_MANAGER_SHARE_DOCUMENT_END_POINT).newBuilder();
        httpBuilder.addQueryParameter("collectionID", FIRESTORE_COLLECTION_NAME);
        httpBuilder.addQueryParameter("projectID", projectId);

        for (String userID : deleteWorkspaceUserIDs) {
            httpBuilder.addQueryParameter("workspaceUserIDs[]", userID);
        }

        String url = httpBuilder.build().toString();
        Request request = new Request.Builder().url(url).build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println(e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                response.close();
                // A non-2xx reply throws before the add call, and onFailure never makes it, so
                // addWorkspaceUserIDs are sent only after a successful delete.
                if (!response.isSuccessful()) {
                    System.out.println("Unexpected code " + response);
                    throw new IOException("Unexpected code " + response);
                }
                // DELETE REST HAS FINISHED
                addUsersToFileManagerShareDocument(projectId, addWorkspaceUserIDs);
            }
        });
    }
}

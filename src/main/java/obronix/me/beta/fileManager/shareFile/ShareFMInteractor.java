/*
 * Runs the share screen's backend calls for one presenter. It reads the user's contacts from
 * Firebase Realtime Database, fetches user info by ID, and sends share, unshare and share-update
 * requests with OkHttp. Every call is asynchronous, and results come back through presenter
 * callbacks; the HTTP results are first posted to the UI thread through the presenter's activity.
 * The user, project and item are read from the presenter when each method runs, so the presenter
 * must already hold them. First-time shares are also passed to IftttManager and logged as BigQuery
 * file-manager events.
 */
package obronix.me.beta.fileManager.shareFile;

import obronix.me.beta.contacts.model.Contact;
import obronix.me.beta.data.source.model.Project;
import obronix.me.beta.data.source.model.User;
import obronix.me.beta.fileManager.models.FileManagerItem;
import obronix.me.beta.fileManager.models.UserInfo;
import obronix.me.beta.fileManager.models.UserToShare;
import obronix.me.beta.fileManager.utils.ConverterPost;
import obronix.me.beta.fileManager.utils.FileManagerEndpoints;
import obronix.me.beta.fileManager.utils.FileManagerUtils;
import obronix.me.beta.fileManager.utils.POSTrequest.POSTShareObject;
import obronix.me.beta.fileManager.utils.POSTrequest.POSTUpdateShareObject;
import obronix.me.beta.utils.BigQueryManager;
import obronix.me.beta.utils.BigQueryManager.Events.FileManager;
import obronix.me.beta.utils.BigQueryManager.Events.Statuses;
import obronix.me.beta.utils.IftttManager;
import obronix.me.beta.utils.Util;

import android.util.Log;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ShareFMInteractor {

    /**
     * Source of the user, item, project and activity, and target of every result callback.
     */
    private ShareFMPresenter presenter;

    public ShareFMInteractor(ShareFMPresenter presenter){
        this.presenter = presenter;
    }

    /**
     * Reads the children under contacts/<user id> once and turns each into a Contact whose id is
     * its snapshot key. The full list goes to onContactsRetrieved. Because the listener is
     * single-event, later database changes are not delivered. On cancellation the presenter gets
     * no call.
     */
    public void getContacts(){
        User user = presenter.getUser();
        FirebaseDatabase firebaseDatabase;
        firebaseDatabase = FirebaseDatabase.getInstance();
        final DatabaseReference myRef = firebaseDatabase.getReference();

        final ArrayList<Contact> contacts = new ArrayList<Contact>();
        ValueEventListener projListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                for (DataSnapshot snapshot: dataSnapshot.getChildren()) {
                    Contact contact = snapshot.getValue(Contact.class);
                    // The key is not part of the stored value, so it is copied onto the contact as
                    // its id.
                    contact.setId(snapshot.getKey());
                    contacts.add(contact);
                }

                // Firebase delivers this callback on the main thread, so no runOnUiThread hop is
                // needed here, unlike in the OkHttp paths.
                presenter.onContactsRetrieved(contacts);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // do nothing
            }
        };

        myRef.child("contacts").child(user.getId()).addListenerForSingleValueEvent(projListener);
    }

    /**
     * Fetches user info with a GET request in which each ID becomes a repeated usersIDs[] query
     * parameter; IDs a and b give two usersIDs[] entries in that order. A successful body is
     * parsed as a JSON array of UserInfo and delivered on the UI thread. Network failures and
     * non-2xx replies are only printed, so the presenter then gets no callback.
     */
    public void getUsersInfoFromIDs(ArrayList<String> usersIDs) {
        try {
            OkHttpClient client = new OkHttpClient();

            HttpUrl.Builder urlBuilder = HttpUrl.parse(FileManagerEndpoints.GET_USERS_INFO_FROM_IDs).newBuilder();
            for (String usersID : usersIDs) {
                urlBuilder.addQueryParameter("usersIDs[]", usersID);
            }
            String url = urlBuilder.build().toString();

            Request request = new Request.Builder()
                    .url(url)
                    .get()
                    .addHeader("Accept", "application/json")
                    .build();

            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    e.printStackTrace();
                }

                @Override
                public void onResponse(Call call, final Response response) throws IOException {
                    if (response.isSuccessful()) {
                        String json = response.body().string();
                        // The TypeToken subclass carries the generic ArrayList<UserInfo> type that
                        // Gson needs to build typed elements.
                        final ArrayList<UserInfo> userInfos = new Gson().fromJson(json, new TypeToken<ArrayList<UserInfo>>(){}.getType());

                        // OkHttp runs this callback on a background thread, so the result is
                        // posted to the activity's UI thread before the presenter sees it.
                        presenter.getActivityMethod().runOnUiThread(() -> presenter.onUserInfoRetrieved(userInfos));
                    } else {
                        System.out.println("Error: " + response.code());
                        // The success path consumes the body with string(), which closes it, so
                        // only this branch closes explicitly.
                        response.close();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the first share of the current item with the chosen users. ConverterPost builds the
     * payload for collection "fileManager" with the local language, and Gson serializes it for a
     * JSON POST. A 2xx reply logs a COMPLETE event and calls onShareObjectCompleted(200). A 470
     * reply calls onShareObjectCompleted(470) and logs FAILED. Other statuses and network failures
     * only log FAILED, with no presenter call.
     */
    public void postShareObjectFirstTime(ArrayList<UserToShare> userToShareTmp){
        User user = presenter.getUser();
        Project project = presenter.getSelectedProject();
        FileManagerItem item = presenter.getFileMangerItem();

        POSTShareObject shareObject = ConverterPost.convertShareObject("fileManager",project, Util.getLocalLanguage(),user,item,userToShareTmp);

        // Any exception from IftttManager is swallowed, so the share request is still sent.
        try {
            IftttManager iftttManager = new IftttManager();
            iftttManager.writeEventSharewFM(user, project, item, userToShareTmp);
        } catch (Exception ex) {
        }

        MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json");
        OkHttpClient client = new OkHttpClient();

        RequestBody body = RequestBody.create(MEDIA_TYPE_JSON, new GsonBuilder().create().toJson(shareObject));

        Request request = new Request.Builder()
                .url(FileManagerEndpoints.SHARE_OBJECT)
                .post(body)
                .addHeader("Accept", "application/json")
                .addHeader("Content-Type", "application/json")
                .build();

        // enqueue returns at once, so this try covers only errors raised while queuing; those are
        // logged as FAILED with the exception message.
        try {
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    String message = e.getLocalizedMessage();
                    // Each event carries the single item's name, cloud URL and size (cast to int),
                    // plus the receivers' emails, names and count from userToShareTmp.
                    writeFileManagerEvent(FileManager.SHARE, Statuses.FAILED, message,
                            new String[]{item.getName()}, new String[]{item.getCloudURL()},
                            (int) item.getDimension(), FileManagerUtils.getShareReceiversEmails(userToShareTmp),
                            FileManagerUtils.getShareReceiversNames(userToShareTmp), userToShareTmp.size());
                }

                @Override
                public void onResponse(Call call, final Response response) throws IOException {
                    // Only the status code is read after this point, so the body is closed
                    // straight away.
                    response.close();
                    if (!response.isSuccessful()) {
                        // Of all error statuses, only 470 is reported to the presenter; every
                        // error status is still logged as FAILED below.
                        if(response.code() == 470){
                            presenter.getActivityMethod().runOnUiThread(() -> presenter.onShareObjectCompleted(470));
                        }
                        writeFileManagerEvent(FileManager.SHARE, Statuses.FAILED, "",
                                new String[]{item.getName()}, new String[]{item.getCloudURL()},
                                (int) item.getDimension(), FileManagerUtils.getShareReceiversEmails(userToShareTmp),
                                FileManagerUtils.getShareReceiversNames(userToShareTmp), userToShareTmp.size());
                    } else {
                        writeFileManagerEvent(FileManager.SHARE, Statuses.COMPLETE, "",
                                new String[]{item.getName()}, new String[]{item.getCloudURL()},
                                (int) item.getDimension(), FileManagerUtils.getShareReceiversEmails(userToShareTmp),
                                FileManagerUtils.getShareReceiversNames(userToShareTmp), userToShareTmp.size());
                        presenter.getActivityMethod().runOnUiThread(() -> presenter.onShareObjectCompleted(200));
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
            writeFileManagerEvent(FileManager.SHARE, Statuses.FAILED, ex.getLocalizedMessage(),
                    new String[]{item.getName()}, new String[]{item.getCloudURL()},
                    (int) item.getDimension(), FileManagerUtils.getShareReceiversEmails(userToShareTmp),
                    FileManagerUtils.getShareReceiversNames(userToShareTmp), userToShareTmp.size());
        }
    }

    /**
     * Removes sharing for the listed user IDs, with every parameter in the query string:
     * collectionID, the current user's id, the item's objectID, and one userIDsToUnshare[] entry
     * per ID. No method is set, so OkHttp sends a GET. Success gives onShareObjectCompleted(200)
     * and status 470 gives 470. Any other status, and any network failure, produces no presenter
     * call.
     */
    public void unshare (ArrayList<String > usersID){
        User user = presenter.getUser();
        FileManagerItem item = presenter.getFileMangerItem();

        OkHttpClient client = new OkHttpClient();

        HttpUrl.Builder urlBuilder = HttpUrl.parse(FileManagerEndpoints.UNSHARE_OBJECT).newBuilder();
        urlBuilder.addQueryParameter("collectionID", "fileManager");
        urlBuilder.addQueryParameter("userID", user.getId());
        urlBuilder.addQueryParameter("objectID", item.getObjectID());
        for (String userID : usersID) {
            urlBuilder.addQueryParameter("userIDsToUnshare[]", userID);
        }
        String url = urlBuilder.build().toString();

        Request request = new Request.Builder()
                .url(url)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                response.close();
                if (!response.isSuccessful()) {
                    if(response.code() == 470){
                        presenter.getActivityMethod().runOnUiThread(() -> presenter.onShareObjectCompleted(470));
                    }
                } else {
                    presenter.getActivityMethod().runOnUiThread(() -> presenter.onShareObjectCompleted(200));
                }
            }
        });
    }

    /**
     * Sends the updated sharing state of the item: ConverterPost turns usersToShareID and
     * usersNORIGHT into a POSTUpdateShareObject, which is POSTed as JSON. Replies map to presenter
     * callbacks as in unshare, and a network failure produces no callback.
     */
    public void postUpdateSharingObject(ArrayList<String > usersToShareID, ArrayList<String> usersNORIGHT) {
        User user = presenter.getUser();
        Project project = presenter.getSelectedProject();
        FileManagerItem item = presenter.getFileMangerItem();

        POSTUpdateShareObject shareObject = ConverterPost.convertUpdateShareObject("fileManager", item, usersToShareID, usersNORIGHT);

        MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json");
        OkHttpClient client = new OkHttpClient();

        RequestBody body = RequestBody.create(MEDIA_TYPE_JSON, new GsonBuilder().create().toJson(shareObject));

        Request request = new Request.Builder()
                .url(FileManagerEndpoints.UPDATE_SHARE_OBJECT)
                .post(body)
                .addHeader("Accept", "application/json")
                .addHeader("Content-Type", "application/json")
                .build();

        try {
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {

                }

                @Override
                public void onResponse(Call call, final Response response) throws IOException {
                    response.close();
                    if (!response.isSuccessful()) {
                        if(response.code() == 470){
                            presenter.getActivityMethod().runOnUiThread(() -> presenter.onShareObjectCompleted(470));
                        }
                    } else {
                        presenter.getActivityMethod().runOnUiThread(() -> presenter.onShareObjectCompleted(200));
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();

        }
    }

    /**
     * Forwards one event to BigQueryManager using the application context. Any exception is logged
     * under the tag ShareFMInteractor and not rethrown, so a logging error does not interrupt the
     * share callbacks that call this.
     */
    private void writeFileManagerEvent(FileManager eventType, Statuses status, String failMessage,
                                       String[] fileName, String[] cloudURL, Integer fileSize, String[] destinationEmails,
                                       String[] destinationNames, Integer destinationCount) {
        try {
            BigQueryManager.writeFileManagerEvent(this.presenter.getActivityMethod().getApplicationContext(), eventType, status, failMessage, fileName,
                    cloudURL, fileSize, destinationEmails, destinationNames, destinationCount);
        } catch (Exception ex) {
            Log.e("ShareFMInteractor", "Error in sending file manager event", ex);
        }
    }
}

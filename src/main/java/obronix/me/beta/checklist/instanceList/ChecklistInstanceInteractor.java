/*
 * Reads and writes checklist instances in Firebase Realtime Database under
 * checklistList/{ownerId}/{projectId}/{templateId}, asking the presenter for those ids on each
 * call. getInstanceList attaches a child listener that keeps a local list in step with that node
 * and hands the whole list to the presenter after each addition, change or removal. Deletes and
 * renames are direct database writes, so they reach the screen through that listener. Creation
 * goes to InteractorUtils, and duplication is an HTTP call to a cloud function whose status code
 * goes back to the presenter.
 */
package obronix.me.beta.checklist.instanceList;

import obronix.me.beta.checklist.POJOs.models.ChecklistInstance;
import obronix.me.beta.checklist.utils.InteractorUtils;
import obronix.me.beta.data.source.model.Project;
import obronix.me.beta.utils.FirebaseUtil;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ChecklistInstanceInteractor {

    private ChecklistInstancePresenter presenter;
    /**
     * The reference and listener are kept so the next getInstanceList call can detach the old
     * listener before attaching a new one.
     */
    private DatabaseReference myRefInstances = null;
    /**
     * Mirrors the children of the listened node in arrival order; change and removal replace it
     * with a new list rather than editing it.
     */
    private ArrayList<ChecklistInstance> instances = new ArrayList<ChecklistInstance>();
    private ChildEventListener childEventListenerInstanceList;


    public ChecklistInstanceInteractor(ChecklistInstancePresenter instancePresenter) {
        this.presenter = instancePresenter;
    }

    void getInstanceList(){

        // Starting empty matters because attaching the listener delivers every existing child
        // again through onChildAdded.
        instances = new ArrayList<>();
        Project project = presenter.getProject();
        String templateId = presenter.getChecklistTemplate().getId();
        String userId = presenter.getAdminId();
        String projectId = project.getId();

        // Without this, repeated calls would stack listeners and report each change once per
        // listener, possibly for an old project or template path.
        if(myRefInstances != null)
            myRefInstances.removeEventListener(childEventListenerInstanceList);

        myRefInstances = FirebaseDatabase.getInstance().getReference("checklistList").child(userId)
                .child(projectId).child(templateId);

        childEventListenerInstanceList = new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String prevKey) {
                ChecklistInstance checklistInstance = dataSnapshot.getValue(ChecklistInstance.class);
                String key = dataSnapshot.getKey();
                // The database key becomes the id, because onChildChanged and onChildRemoved find
                // entries by comparing ids with the key.
                checklistInstance.setId(key);
                instances.add(checklistInstance);
                // The presenter receives the list object itself, and each later addition is
                // appended to that same object.
                presenter.onInstanceListRetrieved(200,instances);
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                ChecklistInstance checklistInstance = dataSnapshot.getValue(ChecklistInstance.class);
                String key = dataSnapshot.getKey();
                checklistInstance.setId(key);
                // Rebuilds the list with the matching entry swapped in place, so order is kept:
                // ids [a, b, c] with b changed give [a, b', c]. Ids are compared ignoring case.
                ArrayList<ChecklistInstance> modifiedInstances = new ArrayList<>();
                for(ChecklistInstance instance: instances){
                    if(instance.getId().equalsIgnoreCase(key))
                        modifiedInstances.add(checklistInstance);
                    else
                        modifiedInstances.add(instance);
                }
                instances = modifiedInstances;
                presenter.onInstanceListRetrieved(200,modifiedInstances);
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
                ChecklistInstance checklistInstance = dataSnapshot.getValue(ChecklistInstance.class);
                String key = dataSnapshot.getKey();
                checklistInstance.setId(key);
                // Copies every entry except the removed key: [a, b, c] with b removed gives [a,
                // c]; an unknown key leaves an equal copy. Only the key is used from the parsed
                // value.
                ArrayList<ChecklistInstance> modifiedInstances = new ArrayList<>();
                for(ChecklistInstance instance: instances){
                    if(!instance.getId().equalsIgnoreCase(key))
                        modifiedInstances.add(instance);
                }
                instances = modifiedInstances;
                presenter.onInstanceListRetrieved(200,modifiedInstances);
            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };

        // The listener stays attached until the next getInstanceList call removes it.
        myRefInstances.addChildEventListener(childEventListenerInstanceList);
    }

    public void createNewChecklistInstance(ChecklistInstance instance) {

        // Passes the presenter along with the current project, template, owner id and user, so the
        // new instance is stored under the same path the list listens to.
        InteractorUtils.createInstance(instance,presenter,presenter.getProject(),presenter.getChecklistTemplate(),
                presenter.getAdminId(),presenter.getUser());


    }

    public void deleteInstance(ChecklistInstance instance) {
        String instanceId = instance.getId();

        Project project = presenter.getProject();
        String templateId = presenter.getChecklistTemplate().getId();
        String userId = presenter.getAdminId();
        String projectId = project.getId();

        // Removes the whole instance node; the attached listener then reports the shorter list
        // through onChildRemoved.
        FirebaseDatabase.getInstance().getReference().child("checklistList").child(userId)
                .child(projectId).child(templateId)
                .child(instanceId).removeValue();
    }

    public void duplicateInstance(ChecklistInstance instance) {
        String projectId = presenter.getProject().getId();
        String instanceId = instance.getId();
        String templateId = presenter.getChecklistTemplate().getId();
        String userId = presenter.getAdminId();

        OkHttpClient client = new OkHttpClient();

        // The cloud function gets the path ids and the source instance id as query parameters.
        HttpUrl.Builder urlBuilder = HttpUrl.parse(FirebaseUtil.getCloudFunctionUrl()+"duplicateChecklist").newBuilder();
        urlBuilder.addQueryParameter("userID", userId);
        urlBuilder.addQueryParameter("projectID", projectId);
        urlBuilder.addQueryParameter("templateID", templateId);
        urlBuilder.addQueryParameter("instanceID", instanceId);
        // push().getKey() makes a fresh unique key on the device without writing anything; it is
        // sent as the id the copy should use.
        urlBuilder.addQueryParameter("newKey", FirebaseDatabase.getInstance().getReference().push().getKey());

        String url = urlBuilder.build().toString();

        Request request = new Request.Builder()
                .url(url)
                .build();

        // enqueue returns at once, and both callbacks run on an OkHttp worker thread rather than
        // the main thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                // A request that could not complete, such as no network, is reported as status
                // 500.
                presenter.onChecklistDuplicated(500);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Only the status is read afterwards, so the body is closed first; a non-success
                // status is passed on before the exception is thrown.
                response.close();
                if (!response.isSuccessful()) {
                    presenter.onChecklistDuplicated(response.code());
                    throw new IOException("Unexpected code " + response);
                }else{
                    presenter.onChecklistDuplicated(200);
                }
            }
        });

    }

    /**
     * Renaming writes the full instance, with its new name, back to its own path.
     */
    public void renameChecklistInstance(ChecklistInstance instance) {
        String instanceId = instance.getId();

        Project project = presenter.getProject();
        String templateId = presenter.getChecklistTemplate().getId();
        String userId = presenter.getAdminId();
        String projectId = project.getId();

        HashMap<String, Object> post = new HashMap<>();
        // The map key is a path from the database root, so updateChildren replaces just this one
        // instance node with the serialized instance.
        post.put("checklistList/"+userId+"/"+projectId+"/"+templateId+"/"+instanceId, instance);

        FirebaseDatabase.getInstance().getReference().updateChildren(post);
    }
}

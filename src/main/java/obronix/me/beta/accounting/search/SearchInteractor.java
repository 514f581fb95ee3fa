/*
 * Reads and writes accounting items of four kinds (productions, equipment, workers and materials)
 * for a presenter, using two channels. Listing and adding go straight to the Firebase Realtime
 * Database. The retrieve methods read a project's registry node once, the create methods write a
 * new registry entry and then re-read that list, and the add methods copy an item into a
 * per-record detail node. Deleting and updating registry items instead send HTTP GET requests to
 * cloud functions, with the item's fields as query parameters. Outcomes flow back to the presenter
 * as integer statuses: 200 for success, 500 for database failures, 400 for network failures, or
 * the server's own HTTP code.
 */
package obronix.me.beta.accounting.search;

import obronix.me.beta.accounting.model.Equipment;
import obronix.me.beta.accounting.model.Material;
import obronix.me.beta.accounting.model.Production;
import obronix.me.beta.accounting.model.Worker;
import obronix.me.beta.utils.BigQueryManager;
import obronix.me.beta.utils.BigQueryManager.Events;
import obronix.me.beta.utils.FirebaseUtil;
import obronix.me.beta.utils.Util;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Holds no cached data between calls. Each method asks the presenter for the project, user and
 * record at call time, so a change in the presenter's current project affects only the next call.
 */
public class SearchInteractor {

    /**
     * Receives every result callback. It is also the source of the current project, the selected
     * project, the current user and the accounting record ID, so it must be ready before any
     * method here is called.
     */
    private final SearchPresenter presenter;
    /**
     * Used only for its application context, when an accounting event is written after an add.
     */
    private Activity activity;

    public SearchInteractor(Activity activity, SearchPresenter presenter) {
        this.activity = activity;
        this.presenter = presenter;
    }

    /**
     * Reads accounting_registry/<current project>/Processes once with a single-value listener, so
     * later changes to the node do not call back again. Each child becomes a Production whose key
     * is set from the child's database key, because the key is the node name rather than a stored
     * field.
     */
    public void retrieveItemsProduction() {
        String projectID = presenter.getCurrentProject().getId();

        DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference("accounting_registry").child(projectID).child("Processes");
        mDatabase.addListenerForSingleValueEvent(new ValueEventListener() {

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // Typed as Object so that one presenter callback can take any of the four item
                // kinds.
                ArrayList<Object> items = new ArrayList<>();
                for (DataSnapshot ds : dataSnapshot.getChildren()) {
                    Production pc = ds.getValue(Production.class);
                    pc.setKey(ds.getKey());
                    items.add(pc);
                }

                // A successful read reports 200, including with an empty list when the node has no
                // children.
                presenter.onItemRetrieved(items, 200);
            }

            // A cancelled read, such as one refused by database rules, gives the presenter an
            // empty list with 500. This lets it tell a failure apart from a project that simply
            // has no processes.
            @Override
            public void onCancelled(DatabaseError databaseError) {
                presenter.onItemRetrieved(new ArrayList<>(), 500);
            }
        });
    }

    /**
     * Same single read as for processes, on the Equipments node. Here the child key goes into the
     * id field, which addEquipment later reuses as the detail key.
     */
    public void retrieveItemsEquipment() {
        String projectID = presenter.getCurrentProject().getId();


        DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference("accounting_registry").child(projectID).child("Equipments");
        mDatabase.addListenerForSingleValueEvent(new ValueEventListener() {

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                ArrayList<Object> items = new ArrayList<>();
                for (DataSnapshot ds : dataSnapshot.getChildren()) {
                    Equipment equipment = ds.getValue(Equipment.class);
                    equipment.setId(ds.getKey());
                    items.add(equipment);
                }

                presenter.onItemRetrieved(items, 200);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                presenter.onItemRetrieved(new ArrayList<>(), 500);
            }
        });

    }

    /**
     * Single read of the Workers node. The child key becomes the worker id, which addWorker and
     * the worker delete and update calls send back.
     */
    public void retrieveItemsWorkers() {
        String projectID = presenter.getCurrentProject().getId();

        DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference("accounting_registry").child(projectID).child("Workers");
        mDatabase.addListenerForSingleValueEvent(new ValueEventListener() {

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                ArrayList<Object> items = new ArrayList<>();
                for (DataSnapshot ds : dataSnapshot.getChildren()) {
                    Worker worker = ds.getValue(Worker.class);
                    worker.setId(ds.getKey());
                    items.add(worker);
                }

                presenter.onItemRetrieved(items, 200);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                presenter.onItemRetrieved(new ArrayList<>(), 500);
            }
        });
    }

    /**
     * Single read of the Materials node. The child key is stored with setKey, while the delete and
     * update calls send getMaterialID, which createNewMaterial sets to the same value as the key.
     */
    public void retrieveItemsMaterials() {

        String projectID = presenter.getCurrentProject().getId();

        DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference("accounting_registry").child(projectID).child("Materials");
        mDatabase.addListenerForSingleValueEvent(new ValueEventListener() {

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                ArrayList<Object> items = new ArrayList<>();
                for (DataSnapshot ds : dataSnapshot.getChildren()) {
                    Material pc = ds.getValue(Material.class);
                    pc.setKey(ds.getKey());
                    items.add(pc);
                }

                presenter.onItemRetrieved(items, 200);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                presenter.onItemRetrieved(new ArrayList<>(), 500);
            }
        });
    }


    /**
     * Copies a production into accounting_detail/<selected project>/<accounting record>/Processes
     * under a fresh push key, so adding the same registry process twice makes two separate
     * entries. Its processID is kept as it was, so it still links back to the registry item, while
     * its key is overwritten with the new detail key. The result reaches the presenter through
     * resultListener as onAddCompleted.
     */
    void addProduction(Production production) {

        // Records the author as name and surname joined by one space, so "A" and "B" give "A B".
        // Because this is string concatenation, a null part is written as the text null.
        production.setCreatorName(presenter.getCurrentUser().getName() + " " + presenter.getCurrentUser().getSurname());
        // Two timestamps are stored. ServerValue.TIMESTAMP is a placeholder that the database
        // replaces with server time in milliseconds on write, while setTimestamp gets the
        // device-side value from Util.
        production.setUnixTimestamp(ServerValue.TIMESTAMP);
        production.setTimestamp(Util.getCurrentTimestamp());
        production.setCreatedById(presenter.getCurrentUser().getId());
        // The write path uses getSelectedProjet, while the retrieve and REST methods use
        // getCurrentProject; these are separate presenter calls.
        String locationKey = this.presenter.getSelectedProjet().getId();
        String accountingKey = this.presenter.getAccountantRecordID();

        DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference();
        // push().getKey() generates a unique, time-ordered key on the device without writing
        // anything, so the key is known before the update is sent.
        String key = mDatabase.push().getKey();

        production.setProcessID(production.getProcessID());
        production.setKey(key);
        Map<String, Object> childUpdates = new HashMap<>();
        // updateChildren replaces the value at each listed path, so this one-entry map writes the
        // whole production object at the new key. The path is built by plain concatenation, so the
        // IDs must not contain slashes, or they would add extra path levels.
        childUpdates.put("accounting_detail/" + locationKey + "/" + accountingKey + "/Processes/" + key, production);


        // The write is asynchronous: this method returns before it finishes, and the outcome
        // arrives only through resultListener.
        Task<Void> task = mDatabase.updateChildren(childUpdates);
        resultListener(task, Events.Accounting.SAVE_PRODUCTION, production.getNote(), production.getNoteBackup());


    }

    /**
     * Mirrors addProduction for materials. It uses a fresh push key under the record's Materials
     * node, keeps materialID as the registry link, and passes the material's notes on to the
     * accounting event.
     */
    void addMaterial(Material material) {

        material.setCreatorName(presenter.getCurrentUser().getName() + " " + presenter.getCurrentUser().getSurname());
        material.setUnixTimestamp(ServerValue.TIMESTAMP);
        material.setTimestamp(Util.getCurrentTimestamp());
        material.setCreatedById(presenter.getCurrentUser().getId());

        String locationKey = this.presenter.getSelectedProjet().getId();
        String accountingKey = this.presenter.getAccountantRecordID();

        DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference();
        String key = mDatabase.push().getKey();

        material.setMaterialID(material.getMaterialID());

        material.setKey(key);
        Map<String, Object> childUpdates = new HashMap<>();
        childUpdates.put("accounting_detail/" + locationKey + "/" + accountingKey + "/Materials/" + key, material);
        Task<Void> task = mDatabase.updateChildren(childUpdates);
        resultListener(task, Events.Accounting.SAVE_REGISTRY_MATERIAL, material.getNote(), material.getNoteBackup());
    }

    /**
     * Turns the write task into presenter and analytics callbacks. On success the presenter hears
     * 200 before a COMPLETE event is written; on failure it hears 500, and a FAILED event carries
     * the exception's localized message. The body is always empty and the code always null here,
     * and the two notes pass through unchanged. Both listeners are registered without an executor,
     * so Tasks runs them on the main thread.
     */
    private void resultListener(Task<Void> task, Events.Accounting event, String noteFrequ, String noteCut) {
        task.addOnSuccessListener(v -> {
                    presenter.onAddCompleted(200);
                    // Runs after the presenter update, and writeAccountingEvent swallows its own
                    // exceptions, so event writing cannot stop the presenter from hearing the
                    // result.
                    writeAccountingEvent(activity.getApplicationContext(), event, Events.Statuses.COMPLETE, "", "", null, noteFrequ, noteCut);
                }
        ).addOnFailureListener(e -> {
            presenter.onAddCompleted(500);
            writeAccountingEvent(activity.getApplicationContext(), event, Events.Statuses.FAILED, e.getLocalizedMessage(), "", null, noteFrequ, noteCut);

        });
    }


    /**
     * Unlike the production and material adds, the detail key is the equipment's existing registry
     * id rather than a new push key. Adding the same equipment to the same accounting record again
     * therefore overwrites the earlier entry instead of making a second one. No notes are sent
     * with the event.
     */
    void addEquipment(Equipment equipment) {

        equipment.setCreatorName(presenter.getCurrentUser().getName() + " " + presenter.getCurrentUser().getSurname());
        equipment.setUnixTimestamp(ServerValue.TIMESTAMP);
        equipment.setTimestamp(Util.getCurrentTimestamp());
        equipment.setCreatedById(presenter.getCurrentUser().getId());

        String locationKey = this.presenter.getSelectedProjet().getId();
        String accountingKey = this.presenter.getAccountantRecordID();

        DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference();

        // Relies on the id set by retrieveItemsEquipment; createNewEquipment does not set it
        // itself.
        String key = equipment.getId();

        Map<String, Object> childUpdates = new HashMap<>();
        childUpdates.put("accounting_detail/" + locationKey + "/" + accountingKey + "/Equipments/" + key, equipment);
        Task<Void> task = mDatabase.updateChildren(childUpdates);
        resultListener(task, Events.Accounting.SAVE_EQUIPMENT, "", "");
    }

    /**
     * Uses the same keying as addEquipment: the worker's registry id is the detail key, so one
     * worker has at most one entry per accounting record and repeated adds overwrite it.
     */
    void addWorker(Worker worker) {

        worker.setCreatorName(presenter.getCurrentUser().getName() + " " + presenter.getCurrentUser().getSurname());
        worker.setUnixTimestamp(ServerValue.TIMESTAMP);
        worker.setTimestamp(Util.getCurrentTimestamp());
        worker.setCreatedById(presenter.getCurrentUser().getId());

        String locationKey = this.presenter.getSelectedProjet().getId();
        String accountingKey = this.presenter.getAccountantRecordID();
        DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference();
        String key = worker.getId();

        Map<String, Object> childUpdates = new HashMap<>();
        childUpdates.put("accounting_detail/" + locationKey + "/" + accountingKey + "/Workers/" + key, worker);
        Task<Void> task = mDatabase.updateChildren(childUpdates);
        resultListener(task, Events.Accounting.SAVE_WORKER, "", "");
    }


    /**
     * Adds a new process to the project registry rather than to an accounting record. On success
     * it does not call onAddCompleted. Instead it re-reads the whole Processes list, so the
     * presenter learns of success through onItemRetrieved, with the new item included. Only a
     * failed write reaches onAddCompleted, with 500.
     */
    public void createNewProduction(Production production) {

        production.setCreatorName(presenter.getCurrentUser().getName() + " " + presenter.getCurrentUser().getSurname());
        production.setUnixTimestamp(ServerValue.TIMESTAMP);
        production.setTimestamp(Util.getCurrentTimestamp());

        String locationKey = this.presenter.getSelectedProjet().getId();

        DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference();

        String key = mDatabase.push().getKey();

        // Key and processID are set to the same push key, so the registry node name matches the
        // processID stored inside it. addProduction later keeps that processID to link detail
        // entries back here.
        production.setKey(key);
        production.setProcessID(key);
        Map<String, Object> childUpdates = new HashMap<>();
        childUpdates.put("accounting_registry/" + locationKey + "/Processes/" + key, production);

        Task<Void> task = mDatabase.updateChildren(childUpdates);
        task.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                // Starts only once the write has been confirmed, so the re-read includes the new
                // process.
                retrieveItemsProduction();

            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                presenter.onAddCompleted(500);

            }
        });
    }

    /**
     * Same flow as createNewProduction, on the Materials node. materialID is set equal to the push
     * key, and that is the ID the material delete and update requests send.
     */
    public void createNewMaterial(Material material) {

        material.setCreatorName(presenter.getCurrentUser().getName() + " " + presenter.getCurrentUser().getSurname());
        material.setUnixTimestamp(ServerValue.TIMESTAMP);
        material.setTimestamp(Util.getCurrentTimestamp());


        String locationKey = this.presenter.getSelectedProjet().getId();

        DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference();

        String key = mDatabase.push().getKey();

        material.setKey(key);
        material.setMaterialID(key);
        Map<String, Object> childUpdates = new HashMap<>();
        childUpdates.put("accounting_registry/" + locationKey + "/Materials/" + key, material);

        Task<Void> task = mDatabase.updateChildren(childUpdates);
        task.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                retrieveItemsMaterials();

            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                presenter.onAddCompleted(500);

            }
        });

    }

    /**
     * Same flow as the other create methods, but the push key is not stored in the equipment
     * object. Its id is filled in only when retrieveItemsEquipment reads the node back and copies
     * each child key into it.
     */
    public void createNewEquipment(Equipment equipment) {

        equipment.setCreatorName(presenter.getCurrentUser().getName() + " " + presenter.getCurrentUser().getSurname());
        equipment.setUnixTimestamp(ServerValue.TIMESTAMP);
        equipment.setTimestamp(Util.getCurrentTimestamp());
        String locationKey = this.presenter.getSelectedProjet().getId();
        DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference();
        String key = mDatabase.push().getKey();

        Map<String, Object> childUpdates = new HashMap<>();
        childUpdates.put("accounting_registry/" + locationKey + "/Equipments/" + key, equipment);
        Task<Void> task = mDatabase.updateChildren(childUpdates);
        task.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                retrieveItemsEquipment();
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                presenter.onAddCompleted(500);

            }
        });
    }

    /**
     * As in createNewEquipment, the new worker carries no id of its own; the refreshed list from
     * retrieveItemsWorkers supplies it from the child key.
     */
    public void createNewWorker(Worker worker) {

        worker.setCreatorName(presenter.getCurrentUser().getName() + " " + presenter.getCurrentUser().getSurname());
        worker.setUnixTimestamp(ServerValue.TIMESTAMP);
        worker.setTimestamp(Util.getCurrentTimestamp());
        String locationKey = this.presenter.getSelectedProjet().getId();
        DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference();
        String key = mDatabase.push().getKey();

        Map<String, Object> childUpdates = new HashMap<>();
        childUpdates.put("accounting_registry/" + locationKey + "/Workers/" + key, worker);

        Task<Void> task = mDatabase.updateChildren(childUpdates);
        task.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                retrieveItemsWorkers();
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                presenter.onAddCompleted(500);
            }
        });

    }


    /**
     * Dispatches on the runtime type and builds the delete request on a new thread. Production,
     * Equipment and Worker are checked in turn, and anything else is cast to Material. If that
     * cast fails, the ClassCastException is caught and printed, and the presenter receives no
     * callback. The request itself is queued with OkHttp, so this thread ends as soon as the call
     * is enqueued.
     */
    public void deleteObject(Object object) {

        new Thread(new Runnable() {
            public void run() {
                try {

                    if (object instanceof Production) {
                        deleteProductionRESTcall(object);

                    } else if (object instanceof Equipment) {
                        deleteEquipmentRESTcall(object);

                    } else if (object instanceof Worker) {
                        deleteWorkerRESTcall(object);
                    } else {
                        deleteMaterialRESTcall(object);
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }


    /**
     * Sends GET <cloud function base>deleteWorker with projectID and workerID as query parameters,
     * using the worker's registry id. The function name is appended to the base with no separator
     * added, and HttpUrl.Builder percent-encodes each value. Results arrive on an OkHttp
     * background thread rather than the main thread, so the presenter must switch threads before
     * touching views.
     */
    private void deleteWorkerRESTcall(Object object) {
        Worker wk = (Worker) object;
        String projectID = presenter.getCurrentProject().getId();
        OkHttpClient client = new OkHttpClient();
        HttpUrl.Builder builder = HttpUrl.parse(FirebaseUtil.getCloudFunctionUrl() + "deleteWorker").newBuilder();
        builder.addQueryParameter("projectID", projectID);
        builder.addQueryParameter("workerID", wk.getId());
        String url = builder.build().toString();
        client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Network failures are printed here and reported to the presenter as 400, as in
                // the material calls.
                e.printStackTrace();
                presenter.onUpdatedRegistryItemCompleted(400);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is closed at once because only the status is used; isSuccessful and
                // code stay readable on a closed response. A response left unclosed would hold on
                // to its connection.
                response.close();
                // A non-2xx response reports its HTTP status code to the presenter. Only a
                // successful response reports 200.
                if (!response.isSuccessful()) {
                    presenter.onUpdatedRegistryItemCompleted(response.code());
                    return;
                }

                presenter.onUpdatedRegistryItemCompleted(200);
            }
        });
    }

    /**
     * Same request shape as the worker delete, sent to deleteProcess. The item is identified by
     * processID rather than by its key; the two match for processes made by createNewProduction.
     */
    private void deleteProductionRESTcall(Object object) {
        Production production = (Production) object;
        String projectID = presenter.getCurrentProject().getId();

        OkHttpClient client = new OkHttpClient();
        HttpUrl.Builder builder = HttpUrl.parse(FirebaseUtil.getCloudFunctionUrl() + "deleteProcess").newBuilder();
        builder.addQueryParameter("projectID", projectID);
        builder.addQueryParameter("processID", production.getProcessID());
        String url = builder.build().toString();
        client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

                e.printStackTrace();
                presenter.onUpdatedRegistryItemCompleted(400);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                response.close();
                if (!response.isSuccessful()) {
                    presenter.onUpdatedRegistryItemCompleted(response.code());
                    return;
                }
                presenter.onUpdatedRegistryItemCompleted(200);
            }
        });
    }

    /**
     * Deletes through deleteEquipment using the equipment id, which comes from the registry child
     * key set during retrieval.
     */
    private void deleteEquipmentRESTcall(Object object) {
        Equipment equipment = (Equipment) object;
        String projectID = presenter.getCurrentProject().getId();
        OkHttpClient client = new OkHttpClient();
        HttpUrl.Builder builder = HttpUrl.parse(FirebaseUtil.getCloudFunctionUrl() + "deleteEquipment").newBuilder();
        builder.addQueryParameter("projectID", projectID);
        builder.addQueryParameter("equipmentID", equipment.getId());
        String url = builder.build().toString();
        client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                presenter.onUpdatedRegistryItemCompleted(400);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                response.close();
                if (!response.isSuccessful()) {
                    presenter.onUpdatedRegistryItemCompleted(response.code());
                    return;
                }
                presenter.onUpdatedRegistryItemCompleted(200);
            }
        });
    }


    /**
     * Deletes through deleteMaterials using materialID. The if/else here reports the same statuses
     * as the early-return form in the other delete calls.
     */
    private void deleteMaterialRESTcall(Object object) {
        Material material = (Material) object;
        String projectID = presenter.getCurrentProject().getId();
        OkHttpClient client = new OkHttpClient();
        HttpUrl.Builder builder = HttpUrl.parse(FirebaseUtil.getCloudFunctionUrl() + "deleteMaterials").newBuilder();
        builder.addQueryParameter("projectID", projectID);
        builder.addQueryParameter("materialID", material.getMaterialID());
        String url = builder.build().toString();
        client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // As in the other delete calls, a network failure here is reported to the
                // presenter as 400.
                presenter.onUpdatedRegistryItemCompleted(400);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                response.close();
                if (!response.isSuccessful()) {
                    presenter.onUpdatedRegistryItemCompleted(response.code());
                } else {
                    presenter.onUpdatedRegistryItemCompleted(200);
                }
            }
        });
    }

    /**
     * Sends the edited material's fields to updateMaterials as query parameters. Numbers become
     * text via + "", so a unitPrice of 12.5 is sent as 12.5, and a totalQuantity of 3 is sent
     * however its getter's type prints it (3 for an int, 3.0 for a double). The author and both
     * timestamps are set on the object but are not in the request, so they change only the local
     * copy.
     */
    public void updateMaterialRESTcall(Object object) {
        Material material = (Material) object;
        material.setCreatorName(presenter.getCurrentUser().getName() + " " + presenter.getCurrentUser().getSurname());
        material.setUnixTimestamp(ServerValue.TIMESTAMP);
        material.setTimestamp(Util.getCurrentTimestamp());
        String projectID = presenter.getCurrentProject().getId();
        OkHttpClient client = new OkHttpClient();
        HttpUrl.Builder builder = HttpUrl.parse(FirebaseUtil.getCloudFunctionUrl() + "updateMaterials").newBuilder();
        builder.addQueryParameter("projectID", projectID);
        builder.addQueryParameter("materialID", material.getMaterialID());
        builder.addQueryParameter("description", material.getDescription());
        builder.addQueryParameter("tariffCode", material.getTariffCode());
        builder.addQueryParameter("totalQuantity", material.getTotalQuantity() + "");
        builder.addQueryParameter("unitOfMeasure", material.getUnitOfMeasure());
        builder.addQueryParameter("unitPrice", material.getUnitPrice() + "");
        builder.addQueryParameter("totalPrice", material.getTotalPrice() + "");
        String url = builder.build().toString();
        client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                presenter.onUpdatedRegistryItemCompleted(400);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                response.close();
                if (!response.isSuccessful()) {
                    presenter.onUpdatedRegistryItemCompleted(response.code());
                    return;
                }
                presenter.onUpdatedRegistryItemCompleted(200);
            }
        });
    }


    /**
     * Updates through updateEquipment. isRental is sent as the text true or false, and serviceLife
     * and hourlyFee as their Java string forms. As with materials, the author and timestamp fields
     * set here are not sent.
     */
    public void updateEquipmentRESTcall(Object object) {

        Equipment equipment = (Equipment) object;
        equipment.setCreatorName(presenter.getCurrentUser().getName() + " " + presenter.getCurrentUser().getSurname());
        equipment.setUnixTimestamp(ServerValue.TIMESTAMP);
        equipment.setTimestamp(Util.getCurrentTimestamp());

        String projectID = presenter.getCurrentProject().getId();

        OkHttpClient client = new OkHttpClient();
        HttpUrl.Builder builder = HttpUrl.parse(FirebaseUtil.getCloudFunctionUrl() + "updateEquipment").newBuilder();
        builder.addQueryParameter("projectID", projectID);
        builder.addQueryParameter("equipmentID", equipment.getId());
        builder.addQueryParameter("description", equipment.getDescription());
        builder.addQueryParameter("serviceLife", equipment.getServiceLife() + "");
        builder.addQueryParameter("hourlyFee", equipment.getHourlyFee() + "");
        builder.addQueryParameter("isRental", equipment.isRental() + "");

        String url = builder.build().toString();
        client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                presenter.onUpdatedRegistryItemCompleted(400);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                response.close();
                if (!response.isSuccessful()) {
                    presenter.onUpdatedRegistryItemCompleted(response.code());
                    return;
                }
                presenter.onUpdatedRegistryItemCompleted(200);
            }
        });
    }

    /**
     * Sends the same parameter set as the material update, to updateProcesses, with processID as
     * the identifier.
     */
    public void updateProductionRESTcall(Object object) {

        Production production = (Production) object;
        production.setCreatorName(presenter.getCurrentUser().getName() + " " + presenter.getCurrentUser().getSurname());
        production.setUnixTimestamp(ServerValue.TIMESTAMP);
        production.setTimestamp(Util.getCurrentTimestamp());

        String projectID = presenter.getCurrentProject().getId();
        OkHttpClient client = new OkHttpClient();
        HttpUrl.Builder builder = HttpUrl.parse(FirebaseUtil.getCloudFunctionUrl() + "updateProcesses").newBuilder();
        builder.addQueryParameter("projectID", projectID);
        builder.addQueryParameter("processID", production.getProcessID());
        builder.addQueryParameter("description", production.getDescription());
        builder.addQueryParameter("tariffCode", production.getTariffCode());
        builder.addQueryParameter("totalQuantity", production.getTotalQuantity() + "");
        builder.addQueryParameter("unitOfMeasure", production.getUnitOfMeasure());
        builder.addQueryParameter("unitPrice", production.getUnitPrice() + "");
        builder.addQueryParameter("totalPrice", production.getTotalPrice() + "");
        String url = builder.build().toString();
        client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                presenter.onUpdatedRegistryItemCompleted(400);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                response.close();
                if (!response.isSuccessful()) {
                    presenter.onUpdatedRegistryItemCompleted(response.code());
                } else {

                    presenter.onUpdatedRegistryItemCompleted(200);

                }
            }
        });
    }

    /**
     * Updates through updateWorkers. Only company, costPerHour, name and role are sent along with
     * the ids, so no other worker field can be changed by this call.
     */
    public void updateWorkersRESTcall(Object object) {


        Worker worker = (Worker) object;
        worker.setCreatorName(presenter.getCurrentUser().getName() + " " + presenter.getCurrentUser().getSurname());
        worker.setUnixTimestamp(ServerValue.TIMESTAMP);
        worker.setTimestamp(Util.getCurrentTimestamp());

        String projectID = presenter.getCurrentProject().getId();

        OkHttpClient client = new OkHttpClient();
        HttpUrl.Builder builder = HttpUrl.parse(FirebaseUtil.getCloudFunctionUrl() + "updateWorkers").newBuilder();
        builder.addQueryParameter("projectID", projectID);
        builder.addQueryParameter("workerID", worker.getId());
        builder.addQueryParameter("company", worker.getCompany());
        builder.addQueryParameter("costPerHour", worker.getCostPerHour() + "");
        builder.addQueryParameter("name", worker.getName());
        builder.addQueryParameter("role", worker.getRole());

        String url = builder.build().toString();
        client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                presenter.onUpdatedRegistryItemCompleted(400);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                response.close();
                if (!response.isSuccessful()) {
                    presenter.onUpdatedRegistryItemCompleted(response.code());
                } else {
                    presenter.onUpdatedRegistryItemCompleted(200);
                }
            }
        });
    }

    /**
     * Wraps BigQueryManager.writeAccountingEvent so that any exception is logged under the
     * SearchInteractor tag and then dropped. This keeps a failing analytics write from propagating
     * into the Task listener that called it.
     */
    private void writeAccountingEvent(Context context, Events.Accounting action, Events.Statuses status, String msg, String body, Integer code, String noteFrequ, String noteCut) {
        try {
            BigQueryManager.writeAccountingEvent(context, action, status, msg, body, code, noteFrequ, noteCut);
        } catch (Exception e) {
            Log.e("SearchInteractor", "Error in sending accounting event", e);
        }

    }

}

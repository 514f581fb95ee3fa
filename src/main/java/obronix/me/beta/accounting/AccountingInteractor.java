/*
 * Reads and writes the accounting records and their content in the Firebase Realtime Database and
 * Storage, and calls the registry cloud functions over HTTP with OkHttp. Every path is rebuilt on
 * each call from the presenter's current project, dynamic user and selected record, so a new
 * selection takes effect on the next call without resetting anything here. Writes go through
 * update, which sends all paths in one updateChildren call. Items that carry a file upload it
 * first and write in the upload's callback. One live listener for the list and one for the open
 * record are kept in fields, replaced on each retrieve and stopped only by removeListener.
 */
package obronix.me.beta.accounting;

import obronix.me.beta.accounting.model.Accounting;
import obronix.me.beta.accounting.model.Annotation;
import obronix.me.beta.accounting.model.Attachment;
import obronix.me.beta.accounting.model.Equipment;
import obronix.me.beta.accounting.model.Material;
import obronix.me.beta.accounting.model.Production;
import obronix.me.beta.accounting.model.Sign;
import obronix.me.beta.accounting.model.Worker;
import obronix.me.beta.accounting.search.util.UtilAccounting;
import obronix.me.beta.data.source.model.LetterheadInfo;
import obronix.me.beta.data.source.model.Project;
import obronix.me.beta.data.source.model.User;
import obronix.me.beta.documents.showDocuments.model.Document;
import obronix.me.beta.documents.showDocuments.model.Folder;
import obronix.me.beta.fileManager.utils.FileManagerEndpoints;
import obronix.me.beta.gallery.model.PhotoGallery;
import obronix.me.beta.utils.BigQueryManager;
import obronix.me.beta.utils.BigQueryManager.Events;
import obronix.me.beta.utils.Costants;
import obronix.me.beta.utils.FirebaseUtil;
import obronix.me.beta.utils.Util;

import android.net.Uri;
import android.util.Log;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Data access of the accounting module. Records are listed under
 * accounting_list/<dynamic user>/<project>/<record> and their content under
 * accounting_detail/<project>/<record>/{Processes, Equipments, Workers, Materials, Annotations,
 * Attachments, Signs}/<key>; files go to Storage under <project>/accounting_files/<record>/<key>.
 * Registry items are updated through the same cloud functions as the search screen. Every result
 * goes back through the presenter.
 */
public class AccountingInteractor {

    /**
     * Supplies every path component and receives every result; no copy of the selection is kept
     * here.
     */
    private final AccountingPresenter presenter;

    /**
     * At most one list reference and one record reference are listened to at a time. Each retrieve
     * detaches the previous listener before attaching the new one, so repeated calls do not stack
     * listeners.
     */
    private DatabaseReference listRef, detailRef;
    private ValueEventListener listListener, detailListener;

    public AccountingInteractor(AccountingPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Read fresh on every call; every database path and Storage name starts from it.
     */
    private String projectId() {
        return presenter.getSelectedProject().getId();
    }

    /**
     * For dynamic user u1 and project p1 this gives accounting_list/u1/p1, the parent of all the
     * project's records.
     */
    private String listPath() {
        return Costants.TABLE_ACCOUNTING + "/" + presenter.getDynamicUserID() + "/" + projectId();
    }

    /**
     * Path of a group of the selected record, e.g. accounting_detail/p1/r1/Workers.
     */
    private String detailPath(String group) {
        // Uses getAccountantRecordID, not the id given to retrieveAccountingDetail, so item writes
        // land in whatever record the presenter has selected at the moment of the call.
        return Costants.TABLE_ACCOUNTING_DETAIL + "/" + projectId() + "/" + presenter.getAccountantRecordID() + "/" + group;
    }

    /**
     * push() only generates a unique, time-ordered key on the client. Nothing is written; the key
     * alone is used.
     */
    private String newKey() {
        return FirebaseDatabase.getInstance().getReference().push().getKey();
    }

    /**
     * Name and surname are joined with one space. A null part appears as the text "null" because
     * of Java string concatenation.
     */
    private String creatorName() {
        User user = presenter.getCurrentUser();
        return user.getName() + " " + user.getSurname();
    }

    /**
     * Writes all the paths at once and reports 200 or 500 through onAddCompleted. A null value
     * deletes its path.
     */
    private void update(Map<String, Object> childUpdates, Events.Accounting event) {
        // A multi-path updateChildren is applied atomically, so a record and its content are
        // created or removed together.
        FirebaseDatabase.getInstance().getReference().updateChildren(childUpdates)
                .addOnSuccessListener(v -> {
                    // The status reaches the presenter before the analytics event is written.
                    // Deletes pass a null event, so they log nothing.
                    presenter.onAddCompleted(200);
                    if (event != null) writeAccountingEvent(event, Events.Statuses.COMPLETE, "");
                })
                .addOnFailureListener(e -> {
                    presenter.onAddCompleted(500);
                    if (event != null) writeAccountingEvent(event, Events.Statuses.FAILED, e.getLocalizedMessage());
                });
    }

    /**
     * Single-path form of update; a null value removes that path.
     */
    private void put(String path, Object value, Events.Accounting event) {
        Map<String, Object> childUpdates = new HashMap<>();
        childUpdates.put(path, value);
        update(childUpdates, event);
    }

    /**
     * Uploads a local file (a path or a content Uri) and hands its download URL on; a null or
     * empty source, or one that is already a web URL, hands on null and nothing is uploaded.
     */
    private void uploadFile(String key, Uri source, OnUploaded onUploaded) {
        // A source starting with "http" counts as already in the cloud, so saving an item again
        // does not upload it again. Callers set their cloud URL only when it is non-null, so the
        // earlier one is kept.
        if (source == null || source.toString().isEmpty() || source.toString().startsWith("http")) {
            onUploaded.onUploaded(null);
            return;
        }
        // Gives a Storage name such as p1/accounting_files/r1/k1. The item key is the file name,
        // so a new upload for the same item replaces the same object.
        final StorageReference ref = FirebaseStorage.getInstance().getReference()
                .child(projectId() + "/" + Costants.ACCOUNTING_FILES + "/" + presenter.getAccountantRecordID() + "/" + key);
        // The download URL request is chained onto the upload. Rethrowing the upload's exception
        // fails the whole chain, so one listener handles both steps.
        ref.putFile(source).continueWithTask(new Continuation<UploadTask.TaskSnapshot, Task<Uri>>() {
            @Override
            public Task<Uri> then(Task<UploadTask.TaskSnapshot> task) throws Exception {
                if (!task.isSuccessful()) {
                    throw task.getException();
                }
                return ref.getDownloadUrl();
            }
        }).addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                onUploaded.onUploaded(task.getResult().toString());
            } else {
                // On failure onUploaded is not called. The item is not written, and only the 500
                // reaches the presenter.
                presenter.onAddCompleted(500);
            }
        });
    }

    /**
     * Called with the download URL, or with null when nothing had to be uploaded.
     */
    private interface OnUploaded {
        void onUploaded(String cloudUrl);
    }

    private static Uri localUri(String path) {
        if (path == null || path.isEmpty() || path.startsWith("http")) return null;
        return path.startsWith("content:") || path.startsWith("file:") ? Uri.parse(path) : Uri.fromFile(new File(path));
    }

    //region records

    /**
     * Saves the record under its id, so a record that already has one (weather edit, new date) is
     * overwritten; a new record gets a new key.
     */
    public void addNewAccounting(Accounting accounting, String place, String date) {
        // The key is set on the passed object, so the caller's instance carries the new id after
        // the call.
        if (Util.isStringNull(accounting.getIdInspection())) {
            accounting.setIdInspection(newKey());
        }
        // The START event is logged before the write; update then logs COMPLETE or FAILED.
        writeAccountingEvent(Events.Accounting.SAVE_NEW, Events.Statuses.START, "");
        // The whole object is written under its id, replacing anything already stored there.
        put(listPath() + "/" + accounting.getIdInspection(), accounting, Events.Accounting.SAVE_NEW);
    }

    /**
     * Always takes a new key, even if the object already has an id. The result goes to
     * onFirstAccJournalAdded rather than onAddCompleted, and no analytics event is written.
     */
    public void addFirstAccJournal(Accounting accounting) {
        accounting.setIdInspection(newKey());
        Map<String, Object> childUpdates = new HashMap<>();
        childUpdates.put(listPath() + "/" + accounting.getIdInspection(), accounting);
        FirebaseDatabase.getInstance().getReference().updateChildren(childUpdates)
                .addOnCompleteListener(task -> presenter.onFirstAccJournalAdded(task.isSuccessful() ? 200 : 500, accounting));
    }

    /**
     * Listens to the project's records. Each change refreshes the list and loads the detail of
     * the selected record.
     */
    public void retrieveAccountings() {
        // Detaching first stops the previous project's list from still reaching the presenter
        // after a project switch.
        if (listRef != null) {
            listRef.removeEventListener(listListener);
        }
        listRef = FirebaseDatabase.getInstance().getReference(listPath());
        listListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                ArrayList<Accounting> accountings = new ArrayList<>();
                // With no query, children arrive in key order; push keys are time-ordered, so
                // records come in creation order.
                for (DataSnapshot ds : dataSnapshot.getChildren()) {
                    Accounting accounting = ds.getValue(Accounting.class);
                    // The id comes from the database path, not from the stored value, so it is
                    // copied into the object here.
                    accounting.setIdInspection(ds.getKey());
                    accountings.add(accounting);
                }
                presenter.refreshAccountingList(accountings);
                // Called after the list refresh, with 0 for a project that has no records.
                presenter.handleEmptyStateAndLoaderOnFirstDownloadData(accountings.size());
                // On every list change the selected record's content listener is attached again,
                // provided the index is still in range.
                int selected = presenter.getSelectedAccountingIndex();
                if (selected >= 0 && selected < accountings.size()) {
                    presenter.getAccountingByID(accountings.get(selected).getIdInspection());
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                presenter.onReadCompleted(500);
            }
        };
        // A value listener fires once with the current data and then again on every change under
        // the path.
        listRef.addValueEventListener(listListener);
    }

    /**
     * Listens to the content of one record and passes all its sections to the presenter on each
     * change. The record itself becomes the selected module.
     */
    public void retrieveAccountingDetail(String recordId) {
        // Only a cached record with a matching id becomes the selected module. If none matches,
        // the selection stays as it was, but the content listener is still attached.
        for (Accounting accounting : presenter.getCachedAccountingModuleList()) {
            if (recordId != null && recordId.equals(accounting.getIdInspection())) {
                presenter.setSelectedAccountingModule(accounting);
                presenter.refreshAccountingInfo(accounting);
            }
        }
        if (detailRef != null) {
            detailRef.removeEventListener(detailListener);
        }
        // Listens to the whole record subtree, so a change in any section delivers all seven lists
        // again.
        detailRef = FirebaseDatabase.getInstance().getReference(Costants.TABLE_ACCOUNTING_DETAIL).child(projectId()).child(recordId);
        detailListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                ArrayList<Production> productions = new ArrayList<>();
                ArrayList<Equipment> equipments = new ArrayList<>();
                ArrayList<Worker> workers = new ArrayList<>();
                ArrayList<Material> materials = new ArrayList<>();
                ArrayList<Annotation> annotations = new ArrayList<>();
                ArrayList<Attachment> attachments = new ArrayList<>();
                ArrayList<Sign> signs = new ArrayList<>();
                // The first level of children are section names and the second level are items;
                // sections with any other name are skipped.
                for (DataSnapshot group : dataSnapshot.getChildren()) {
                    for (DataSnapshot ds : group.getChildren()) {
                        switch (group.getKey()) {
                            case Costants.ACCOUNTING_MODULE_PROCESSES:
                                Production production = ds.getValue(Production.class);
                                production.setKey(ds.getKey());
                                productions.add(production);
                                break;
                            case Costants.ACCOUNTING_MODULE_DETAIL_EQUIPMENTS:
                                Equipment equipment = ds.getValue(Equipment.class);
                                equipment.setId(ds.getKey());
                                equipments.add(equipment);
                                break;
                            case Costants.ACCOUNTING_MODULE_DETAIL_WORKERS:
                                Worker worker = ds.getValue(Worker.class);
                                worker.setId(ds.getKey());
                                workers.add(worker);
                                break;
                            case Costants.ACCOUNTING_MODULE_DETAIL_MATERIALS:
                                Material material = ds.getValue(Material.class);
                                material.setKey(ds.getKey());
                                materials.add(material);
                                break;
                            case Costants.TABLE_ACCOUNTING_DETAIL_ANNOTATIONS:
                                Annotation annotation = ds.getValue(Annotation.class);
                                annotation.setId(ds.getKey());
                                annotations.add(annotation);
                                break;
                            case Costants.TABLE_ACCOUNTING_DETAIL_ATTACHMENTS:
                                Attachment attachment = ds.getValue(Attachment.class);
                                attachment.setId(ds.getKey());
                                attachments.add(attachment);
                                break;
                            case Costants.TABLE_ACCOUNTING_DETAIL_SIGNS:
                                Sign sign = ds.getValue(Sign.class);
                                sign.setId(ds.getKey());
                                signs.add(sign);
                                break;
                        }
                    }
                }
                // All seven lists are passed together, empty ones included, so a section emptied
                // in the database is emptied in the presenter too.
                presenter.refreshAll(productions, equipments, workers, materials, annotations, attachments, signs);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                presenter.onReadCompleted(500);
            }
        };
        detailRef.addValueEventListener(detailListener);
    }

    /**
     * Detaches the record list and record content listeners, so a screen that is not shown gets
     * no more updates.
     */
    public void removeListener() {
        // The fields stay set after detaching; the next retrieve detaches them again before
        // attaching new listeners.
        if (listRef != null) {
            listRef.removeEventListener(listListener);
        }
        if (detailRef != null) {
            detailRef.removeEventListener(detailListener);
        }
    }

    /**
     * Copies the record's content under a new record, saved with the given (today's) name.
     */
    public void duplicateAccountingDetail(Accounting accounting) {
        // The new id is set on the passed object before the read, so the caller's object already
        // names the copy when this returns.
        String sourceId = accounting.getIdInspection();
        String newId = newKey();
        accounting.setIdInspection(newId);
        FirebaseDatabase.getInstance().getReference(Costants.TABLE_ACCOUNTING_DETAIL).child(projectId()).child(sourceId)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        Map<String, Object> childUpdates = new HashMap<>();
                        childUpdates.put(listPath() + "/" + newId, accounting);
                        // getValue() returns the whole content subtree as plain maps. If the
                        // source record has no content this is null, so the copy is created
                        // without content.
                        childUpdates.put(Costants.TABLE_ACCOUNTING_DETAIL + "/" + projectId() + "/" + newId, dataSnapshot.getValue());
                        // The record and its content go in one update, so the copy appears
                        // complete or not at all.
                        update(childUpdates, Events.Accounting.SAVE_NEW);
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        presenter.onReadCompleted(500);
                    }
                });
    }

    public void deleteAccounting(Accounting accounting) {
        Map<String, Object> childUpdates = new HashMap<>();
        // The list entry and the content are removed in one atomic update. The null event means no
        // analytics event is written.
        childUpdates.put(listPath() + "/" + accounting.getIdInspection(), null);
        childUpdates.put(Costants.TABLE_ACCOUNTING_DETAIL + "/" + projectId() + "/" + accounting.getIdInspection(), null);
        update(childUpdates, null);
    }

    //endregion

    //region record content

    public void editProduction(Production production) {
        production.setCreatorName(creatorName());
        // ServerValue.TIMESTAMP is a placeholder that the server replaces with its own time when
        // writing. The device's formatted time is stored as well.
        production.setUnixTimestamp(ServerValue.TIMESTAMP);
        production.setTimestamp(Util.getCurrentTimestamp());
        // An existing key is kept, so an edit overwrites the same entry instead of adding a new
        // one.
        if (Util.isStringNull(production.getKey())) {
            production.setKey(newKey());
        }
        put(detailPath(Costants.ACCOUNTING_MODULE_PROCESSES) + "/" + production.getKey(), production, Events.Accounting.SAVE_PRODUCTION);
    }

    public void editMaterial(Material material) {
        material.setCreatorName(creatorName());
        material.setUnixTimestamp(ServerValue.TIMESTAMP);
        material.setTimestamp(Util.getCurrentTimestamp());
        if (Util.isStringNull(material.getKey())) {
            material.setKey(newKey());
        }
        put(detailPath(Costants.ACCOUNTING_MODULE_DETAIL_MATERIALS) + "/" + material.getKey(), material, Events.Accounting.SAVE_REGISTRY_MATERIAL);
    }

    /**
     * Equipment and workers are keyed by their registry id, as when added from the search.
     */
    public void addEquipment(Equipment equipment) {
        equipment.setCreatorName(creatorName());
        equipment.setUnixTimestamp(ServerValue.TIMESTAMP);
        equipment.setTimestamp(Util.getCurrentTimestamp());
        // Keyed by registry id, so adding the same equipment twice to one record leaves a single
        // entry, overwritten by the second save.
        put(detailPath(Costants.ACCOUNTING_MODULE_DETAIL_EQUIPMENTS) + "/" + equipment.getId(), equipment, Events.Accounting.SAVE_EQUIPMENT);
    }

    public void addWorker(Worker worker) {
        worker.setCreatorName(creatorName());
        worker.setUnixTimestamp(ServerValue.TIMESTAMP);
        worker.setTimestamp(Util.getCurrentTimestamp());
        // Same keying as equipment: one entry per worker in each record.
        put(detailPath(Costants.ACCOUNTING_MODULE_DETAIL_WORKERS) + "/" + worker.getId(), worker, Events.Accounting.SAVE_WORKER);
    }

    /**
     * A new image is uploaded first and its URL stored as imageCloudUrl.
     */
    public void addAnnotation(Annotation annotation) {
        // The key is chosen before the upload, so the Storage file name and the database key
        // match.
        String key = Util.isStringNull(annotation.getId()) ? newKey() : annotation.getId();
        annotation.setId(key);
        annotation.setCreatorName(creatorName());
        annotation.setUnixTimestamp(ServerValue.TIMESTAMP);
        // cloudUrl is null when nothing was uploaded; the annotation then keeps any imageCloudUrl
        // it already had.
        uploadFile(key, localUri(annotation.getImageUrl()), cloudUrl -> {
            if (cloudUrl != null) annotation.setImageCloudUrl(cloudUrl);
            put(detailPath(Costants.TABLE_ACCOUNTING_DETAIL_ANNOTATIONS) + "/" + key, annotation, Events.Accounting.SAVE_ANNOTATION);
        });
    }

    public void addSign(Sign sign) {
        String key = Util.isStringNull(sign.getId()) ? newKey() : sign.getId();
        sign.setId(key);
        sign.setCreatorName(creatorName());
        sign.setUnixTimestamp(ServerValue.TIMESTAMP);
        uploadFile(key, localUri(sign.getUrl()), cloudUrl -> {
            if (cloudUrl != null) sign.setCloudUrl(cloudUrl);
            put(detailPath(Costants.TABLE_ACCOUNTING_DETAIL_SIGNS) + "/" + key, sign, Events.Accounting.SAVE_SIGN);
        });
    }

    /**
     * fileUri is the picked document, or null when only name and description change.
     */
    public void addAttachment(Attachment attachment, Uri fileUri) {
        String key = Util.isStringNull(attachment.getId()) ? newKey() : attachment.getId();
        attachment.setId(key);
        attachment.setCreatorName(creatorName());
        attachment.setUnixTimestamp(ServerValue.TIMESTAMP);
        // fileUri goes to the upload as it is, without localUri, so a content Uri from a picker is
        // uploaded directly.
        uploadFile(key, fileUri, cloudUrl -> {
            if (cloudUrl != null) attachment.setCloudUrl(cloudUrl);
            put(detailPath(Costants.TABLE_ACCOUNTING_DETAIL_ATTACHMENTS) + "/" + key, attachment, Events.Accounting.SAVE_ATTACHMENT);
        });
    }

    /**
     * Each photo picked in the gallery becomes an annotation of the record, keyed by the photo id.
     */
    public void addGalleryPhotoFromFeedbackPopup(Accounting accounting, int source) {
        Map<String, Object> childUpdates = new HashMap<>();
        // All picked photos are written in one update. The path is built from the given
        // accounting, not from the selected record id.
        for (PhotoGallery photo : presenter.getPhotosReport()) {
            String key = Util.isStringNull(photo.getId()) ? newKey() : photo.getId();
            Annotation annotation = new Annotation(presenter.getCurrentUser().getId(), "", "", photo.getURL(), photo.getURL(), creatorName());
            annotation.setId(key);
            annotation.setUnixTimestamp(ServerValue.TIMESTAMP);
            childUpdates.put(Costants.TABLE_ACCOUNTING_DETAIL + "/" + projectId() + "/" + accounting.getIdInspection() + "/"
                    + Costants.TABLE_ACCOUNTING_DETAIL_ANNOTATIONS + "/" + key, annotation);
        }
        // The report is cleared before the write result is known, so photos from a failed write
        // are not kept for another try.
        presenter.resetPhotosReport();
        update(childUpdates, Events.Accounting.SAVE_ANNOTATION);
    }

    /**
     * Writing null removes the item, and the null event means no analytics event is written.
     */
    private void remove(String group, String key) {
        put(detailPath(group) + "/" + key, null, null);
    }

    public void deleteProduction(Production production) {
        remove(Costants.ACCOUNTING_MODULE_PROCESSES, production.getKey());
    }

    public void deleteWorker(Worker worker) {
        remove(Costants.ACCOUNTING_MODULE_DETAIL_WORKERS, worker.getId());
    }

    public void deleteEquipment(Equipment equipment) {
        remove(Costants.ACCOUNTING_MODULE_DETAIL_EQUIPMENTS, equipment.getId());
    }

    public void deleteAnnotation(Annotation annotation) {
        remove(Costants.TABLE_ACCOUNTING_DETAIL_ANNOTATIONS, annotation.getId());
    }

    public void deleteSign(Sign sign) {
        remove(Costants.TABLE_ACCOUNTING_DETAIL_SIGNS, sign.getId());
    }

    public void deleteMaterial(Material material) {
        remove(Costants.ACCOUNTING_MODULE_DETAIL_MATERIALS, material.getKey());
    }

    public void deleteAttachment(Attachment attachment) {
        remove(Costants.TABLE_ACCOUNTING_DETAIL_ATTACHMENTS, attachment.getId());
    }

    //endregion

    //region registry (cloud functions, as in SearchInteractor)

    public void updateProductionRESTcall(Object object) {
        // The cast throws ClassCastException for any other type, so callers must pick the method
        // that matches the item's type.
        Production production = (Production) object;
        // LinkedHashMap keeps insertion order, so the query string always lists parameters in this
        // order. Numbers become text through concatenation with "", e.g. 2.5 becomes "2.5".
        Map<String, String> params = new LinkedHashMap<>();
        params.put("processID", production.getProcessID());
        params.put("description", production.getDescription());
        params.put("tariffCode", production.getTariffCode());
        params.put("totalQuantity", production.getTotalQuantity() + "");
        params.put("unitOfMeasure", production.getUnitOfMeasure());
        params.put("unitPrice", production.getUnitPrice() + "");
        params.put("totalPrice", production.getTotalPrice() + "");
        callRegistryFunction("updateProcesses", params);
    }

    public void updateEquipmentRESTcall(Object object) {
        Equipment equipment = (Equipment) object;
        Map<String, String> params = new LinkedHashMap<>();
        params.put("equipmentID", equipment.getId());
        params.put("description", equipment.getDescription());
        params.put("serviceLife", equipment.getServiceLife() + "");
        params.put("hourlyFee", equipment.getHourlyFee() + "");
        params.put("isRental", equipment.isRental() + "");
        callRegistryFunction("updateEquipment", params);
    }

    public void updateWorkersRESTcall(Object object) {
        Worker worker = (Worker) object;
        Map<String, String> params = new LinkedHashMap<>();
        params.put("workerID", worker.getId());
        params.put("company", worker.getCompany());
        params.put("costPerHour", worker.getCostPerHour() + "");
        params.put("name", worker.getName());
        params.put("role", worker.getRole());
        callRegistryFunction("updateWorkers", params);
    }

    public void updateMaterialRESTcall(Object object) {
        Material material = (Material) object;
        Map<String, String> params = new LinkedHashMap<>();
        params.put("materialID", material.getMaterialID());
        params.put("description", material.getDescription());
        params.put("tariffCode", material.getTariffCode());
        params.put("totalQuantity", material.getTotalQuantity() + "");
        params.put("unitOfMeasure", material.getUnitOfMeasure());
        params.put("unitPrice", material.getUnitPrice() + "");
        params.put("totalPrice", material.getTotalPrice() + "");
        callRegistryFunction("updateMaterials", params);
    }

    /**
     * GET <cloud functions>/<function>?projectID=...&<params>; the status reaches the presenter on
     * the main thread (400 when the call fails).
     */
    private void callRegistryFunction(String function, Map<String, String> params) {
        // projectID is always added first, before the item's own parameters; addQueryParameter
        // encodes each value.
        HttpUrl.Builder builder = HttpUrl.parse(FirebaseUtil.getCloudFunctionUrl() + function).newBuilder();
        builder.addQueryParameter("projectID", projectId());
        for (Map.Entry<String, String> param : params.entrySet()) {
            builder.addQueryParameter(param.getKey(), param.getValue());
        }
        // A client is created for each call. enqueue runs the request off the main thread, which
        // is why both results are posted back with runOnUiThread.
        new OkHttpClient().newCall(new Request.Builder().url(builder.build().toString()).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                presenter.getActivity().runOnUiThread(() -> presenter.onUpdatedRegistryItemCompleted(400));
            }

            @Override
            public void onResponse(Call call, Response response) {
                // The code is read before close, which frees the response and its connection.
                int code = response.isSuccessful() ? 200 : response.code();
                response.close();
                presenter.getActivity().runOnUiThread(() -> presenter.onUpdatedRegistryItemCompleted(code));
            }
        });
    }

    //endregion

    //region print, upload and attendance

    public void retrieveLetterHead() {
        // The letterhead is stored per user id. With no entry, getValue returns null, and null is
        // what onLetterHeadRetrieved receives.
        FirebaseDatabase.getInstance().getReference(Costants.TABLE_LETTER_HEAD).child(presenter.getCurrentUser().getId())
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        presenter.onLetterHeadRetrieved(snapshot.getValue(LetterheadInfo.class));
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                        presenter.onReadCompleted(500);
                    }
                });
    }

    public void printAccountingModule(String startDate, String endDate) {
        // Collection is left to UtilAccounting, using the cached records; the status passed on is
        // always 200.
        UtilAccounting.retrieveAccountingDataToPrint(startDate, endDate, projectId(), presenter.getCachedAccountingModuleList(),
                printObjects -> presenter.onAccountingPrintDataRetrieved(200, printObjects));
    }

    public void printJournalModule(String startDate, String endDate) {
        UtilAccounting.retrieveJournalDataToPrint(startDate, endDate, projectId(), presenter.getCachedAccountingModuleList(),
                printObjects -> presenter.onJournalPrintDataRetrieved(200, printObjects));
    }

    /**
     * Uploads the generated PDF to Storage, then files it in the documents: in the given folder for
     * legacy projects, through the file manager (type "accounting" or "journal") otherwise.
     */
    public void uploadAccounting(Document doc, String folderName, boolean isAccounting, String type) {
        final Project project = presenter.getSelectedProject();
        final User user = presenter.getCurrentUser();
        final String dynamicID = presenter.getDynamicUserID();
        final String fileKey = newKey();
        // Gives a name such as p1/k9/report.pdf. The key level keeps two files with the same name
        // apart.
        final String objectName = project.getId() + "/" + fileKey + "/" + doc.getName();
        final StorageReference ref = FirebaseStorage.getInstance().getReference().child(objectName);
        // getLocalUrl is taken as a file system path, not as a Uri string.
        ref.putFile(Uri.fromFile(new File(doc.getLocalUrl()))).continueWithTask(new Continuation<UploadTask.TaskSnapshot, Task<Uri>>() {
            @Override
            public Task<Uri> then(Task<UploadTask.TaskSnapshot> task) throws Exception {
                if (!task.isSuccessful()) {
                    throw task.getException();
                }
                return ref.getDownloadUrl();
            }
        }).addOnCompleteListener(task -> {
            if (!task.isSuccessful()) {
                presenter.onUploadFileCompleted(500, doc);
                return;
            }
            doc.setUrlCloud(task.getResult().toString());
            Map<String, Object> childUpdates = new HashMap<>();
            // For legacy projects the folder entry is written again on each upload, together with
            // the file entry under its key.
            if (!project.isNewFileManager()) {
                Folder folder = new Folder(presenter.getAccountingString(isAccounting), dynamicID, true, Util.getCurrentTimestamp(), ServerValue.TIMESTAMP);
                childUpdates.put("folder_list/" + dynamicID + "/" + project.getId() + "/" + folderName, folder);
                childUpdates.put("folder_detail/" + dynamicID + "/" + project.getId() + "/" + folderName + "/" + fileKey, doc);
            } else {
                // Size in bytes comes from its text form; a missing size counts as 0.
                long fileSize = Util.isStringNull(doc.getSizeByte()) ? 0 : Long.parseLong(doc.getSizeByte());
                // In this branch the file is registered through the file manager endpoint, and
                // childUpdates stays empty.
                FileManagerEndpoints.uploadFileInStaticFolder(user, project.getId(), Util.getLocalLanguage(), type, "application/pdf",
                        fileKey, doc.getName(), objectName, doc.getUrlCloud(), fileSize, Util.isStringNull(presenter.getAuthPermission().getId_admin()));
            }
            // Completion is reported after this database write in both branches.
            FirebaseDatabase.getInstance().getReference().updateChildren(childUpdates)
                    .addOnSuccessListener(v -> presenter.onUploadFileCompleted(200, doc))
                    .addOnFailureListener(e -> presenter.onUploadFileCompleted(500, doc));
        });
    }

    /**
     * Collects the workers of the records dated in [startDate, endDate], each with its record's
     * date. Aggregated, each worker appears once with the hours of all those records summed.
     */
    public void retrieveAttendance(String recordId, String startDate, String endDate, boolean isAggregated) {
        // The cached records are read once, when the call is made.
        final ArrayList<Accounting> records = presenter.getCachedAccountingModuleList();
        // Reads the content of every record in the project in a single read.
        FirebaseDatabase.getInstance().getReference(Costants.TABLE_ACCOUNTING_DETAIL).child(projectId())
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        ArrayList<Worker> workers = new ArrayList<>();
                        for (DataSnapshot recordSnapshot : dataSnapshot.getChildren()) {
                            // Records not found in the cache, or whose name (the record date) is
                            // outside the range, are skipped.
                            Accounting record = UtilAccounting.isIDcontained(records, recordSnapshot.getKey());
                            if (record == null || !Util.isDateInRange(startDate, endDate, record.getName())) continue;
                            for (DataSnapshot group : recordSnapshot.getChildren()) {
                                if (!group.getKey().equals(Costants.ACCOUNTING_MODULE_DETAIL_WORKERS)) continue;
                                for (DataSnapshot ds : group.getChildren()) {
                                    Worker worker = ds.getValue(Worker.class);
                                    worker.setId(ds.getKey());
                                    worker.setDate(record.getName());
                                    // Matching uses Worker.equals. When not aggregated the index
                                    // is always -1, so there is one entry per worker per record.
                                    int index = isAggregated ? workers.indexOf(worker) : -1;
                                    if (index != -1) {
                                        Worker total = workers.get(index);
                                        // Both hour values are turned into numbers, added, and
                                        // turned back into the stored text form. The total keeps
                                        // the date of the first record it came from.
                                        double hours = Util.splitDecimalToSumHour(total.getWorkedHours()) + Util.splitDecimalToSumHour(worker.getWorkedHours());
                                        total.setWorkedHours(Util.getStringHoursFromDecimal(hours));
                                    } else {
                                        workers.add(worker);
                                    }
                                }
                            }
                        }
                        // Workers come in record key order, then in worker key order within each
                        // record.
                        presenter.onAttendanceRetrieved(workers, startDate, endDate, isAggregated);
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        presenter.onReadCompleted(500);
                    }
                });
    }

    public void writeAttendanceAnalytics() {
        try {
            // Analytics errors are caught and logged, so they never reach the caller.
            BigQueryManager.writeAttendancesEvent(presenter.getActivity(), Events.Attendances.SAVE_NEW, Events.Statuses.START, "");
        } catch (Exception e) {
            Log.e("AccountingInteractor", "Error in sending attendance event", e);
        }
    }

    //endregion

    private void writeAccountingEvent(Events.Accounting event, Events.Statuses status, String message) {
        try {
            // Same guard as for attendance: a failing analytics write only logs and never affects
            // the database result.
            BigQueryManager.writeAccountingEvent(presenter.getActivity(), event, status, message, "", null, "", "");
        } catch (Exception e) {
            Log.e("AccountingInteractor", "Error in sending accounting event", e);
        }
    }
}

/*
 * Reads and writes custom objects in the Firebase Realtime Database for the search screen.
 * retrieveData listens under custom_registry/admin/project/section and sends each new snapshot to
 * the presenter as a map sorted by id. removeListener stops that listening. The save methods write
 * one new registry object under a pushed key, or write all fields of the selected objects into the
 * checklist detail of the current instance. Each path part is read from the presenter at the time
 * of the call.
 */
package obronix.me.beta.checklist.search;

import obronix.me.beta.checklist.POJOs.models.ChecklistInstance;
import obronix.me.beta.checklist.POJOs.models.ChecklistTemplateCreate;
import obronix.me.beta.checklist.POJOs.models.CustomObject;
import obronix.me.beta.checklist.POJOs.models.Field;
import obronix.me.beta.checklist.POJOs.models.Section;
import obronix.me.beta.data.source.model.Project;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class ChecklistSearchInteractor {

    /**
     * The listener and its reference are kept together so that exactly this pair can be detached
     * later.
     */
    private ValueEventListener valueEventListener;
    private ChecklistSearchPresenter presenter;
    private DatabaseReference referenceRegistry;

    public ChecklistSearchInteractor(ChecklistSearchPresenter presenter) {
        this.presenter = presenter;
    }

    public void retrieveData() {
        String adminId = presenter.getAdminId();
        Section selectedSection = presenter.getSelectedSection();
        Project selectedProject = presenter.getSelectedProject();

        // Detaches the earlier listener before adding a new one. Without this, each start (each
        // onResume) would add another listener and the presenter would get the same data several
        // times.
        if (referenceRegistry != null) {
            referenceRegistry.removeEventListener(valueEventListener);
        }
        referenceRegistry = FirebaseDatabase.getInstance().getReference()
                .child("custom_registry")
                .child(adminId)
                .child(selectedProject.getId())
                .child(selectedSection.getId());

        valueEventListener = referenceRegistry
                .addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // A TreeMap orders the objects by key. Firebase push keys sort by creation
                        // time, so entries saved through push appear oldest first.
                        Map<String, CustomObject> searchRegistryMap = new TreeMap<>();
                        for (DataSnapshot dataSnapshotChild : dataSnapshot.getChildren()) {
                            final CustomObject value = dataSnapshotChild.getValue(CustomObject.class);
                            // Copies the node key into the object as its id, which Pair matching
                            // and saving later rely on.
                            value.setId(dataSnapshotChild.getKey());
                            searchRegistryMap.put(dataSnapshotChild.getKey(), value);
                        }
                        presenter.onDataRetrieved(searchRegistryMap);
                    }

                    // On a read error the view gets an empty result, so it does not keep waiting.
                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        presenter.onDataRetrieved(new TreeMap<String, CustomObject>());
                    }
                });
    }

    /**
     * Detaches the registry listener, so a screen that is not shown gets no more updates.
     */
    public void removeListener() {
        if (referenceRegistry != null) {
            referenceRegistry.removeEventListener(valueEventListener);
        }
    }

    public void saveCustomObjectToRegistry(CustomObject customObject) {
        String adminId = presenter.getAdminId();
        Section selectedSection = presenter.getSelectedSection();
        Project selectedProject = presenter.getSelectedProject();

        // push().getKey() only creates a unique key on the device. Nothing is written until
        // setValue.
        String id = FirebaseDatabase.getInstance().getReference().push().getKey();

        // The write has no completion listener, so a failed write is not reported here.
        FirebaseDatabase.getInstance().getReference()
                .child("custom_registry")
                .child(adminId)
                .child(selectedProject.getId())
                .child(selectedSection.getId())
                .child(id).setValue(customObject);
    }

    /**
     * Turns every field of every selected object into its own path entry. Object o1 with fields f1
     * and f2 gives ".../customObjects/o1/fields/f1" and ".../fields/f2". updateChildren writes all
     * entries in one call and changes only those paths, leaving other children of the same nodes
     * in place. An empty map produces an update with no entries.
     */
    public void saveCustomObjects(Map<String, CustomObject> customObjects) {
        Section selectedSection = presenter.getSelectedSection();
        String adminId = presenter.getAdminId();
        ChecklistInstance checklistInstance = presenter.getChecklistInstance();
        ChecklistTemplateCreate checklistTemplateCreate = presenter.getChecklistTemplate();

        Map<String, Object> childUpdates = new HashMap<>();

        for (Map.Entry<String, CustomObject> mapCustomObject : customObjects.entrySet()) {
            String customObjectId = mapCustomObject.getKey();
            CustomObject customObject = mapCustomObject.getValue();
            String checklistInstanceSectionCustomObjectFieldsPath = "checklistDetail" + "/" + adminId + "/" + checklistTemplateCreate.getId() + "/" + checklistInstance.getId() + "/" +
                    "checklistSections" + "/" + selectedSection.getId() + "/" +
                    "customObjects" + "/" + customObjectId;

            // The sorting affects only the order of the printed lines, because childUpdates is a
            // HashMap.
            Map<String, Field> sortedFields = new TreeMap<>(customObject.getFields());
            for (Map.Entry<String, Field> mapFields : sortedFields.entrySet()) {
                String key = mapFields.getKey();
                Field value = mapFields.getValue();
                System.out.println(key + " => " + value);
                childUpdates.put(checklistInstanceSectionCustomObjectFieldsPath + "/" + "fields" + "/" + key, value);
            }
        }

        // No completion listener is attached, so the caller is not told whether the write
        // succeeded.
        FirebaseDatabase.getInstance().getReference().updateChildren(childUpdates);
    }

}

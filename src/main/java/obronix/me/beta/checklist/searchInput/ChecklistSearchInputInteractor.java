/*
 * Reads and writes custom objects in the Firebase Realtime Database for the presenter it is built
 * with. retrieveData keeps one live listener on the registry node of the current admin, project
 * and section, and sends each full snapshot to onDataRetrieved; removeListener detaches that
 * listener. saveCustomObjectToRegistry adds one object under a new push key at the same node, so
 * an attached listener reports it back. saveCustomObjects writes object fields into the selected
 * checklist's section in a single multi-path update.
 */
package obronix.me.beta.checklist.searchInput;

import obronix.me.beta.checklist.POJOs.models.ChecklistInstance;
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

public class ChecklistSearchInputInteractor {

    private DatabaseReference referenceRegistry;
    private ChecklistSearchInputPresenter presenter;
    private ValueEventListener valueEventListener;

    public ChecklistSearchInputInteractor(ChecklistSearchInputPresenter presenter) {
        this.presenter = presenter;
    }

    public void retrieveData() {
        String adminId = presenter.getAdminId();
        Section section = presenter.getSelectedSection();
        Project project = presenter.getSelectedProject();

        // The listener from an earlier call is dropped first, so repeated starts leave only one
        // listener attached.
        if (referenceRegistry != null) {
            referenceRegistry.removeEventListener(valueEventListener);
        }
        // The path is custom_registry/adminId/projectId/sectionId. The ids are read from the
        // presenter on each call.
        referenceRegistry = FirebaseDatabase.getInstance().getReference().child("custom_registry")
                .child(adminId)
                .child(project.getId())
                .child(section.getId());
        valueEventListener = referenceRegistry.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Each change rebuilds the whole map from the snapshot, sorted by key. The view
                // therefore receives the full registry, not just what changed.
                Map<String, CustomObject> results = new TreeMap<>();
                for (DataSnapshot data : dataSnapshot.getChildren()) {
                    CustomObject customObject = data.getValue(CustomObject.class);
                    // The database key becomes the object's id, which Pair.equals later compares.
                    customObject.setId(data.getKey());
                    results.put(data.getKey(), customObject);
                }
                presenter.onDataRetrieved(results);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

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
        Section section = presenter.getSelectedSection();
        Project project = presenter.getSelectedProject();
        // push().getKey() creates a unique key on the device without writing anything.
        String key = FirebaseDatabase.getInstance().getReference().push().getKey();

        FirebaseDatabase.getInstance().getReference().child("custom_registry")
                .child(adminId)
                .child(project.getId())
                .child(section.getId())
                .child(key)
                .setValue(customObject);
    }

    public void saveCustomObjects(Map<String, CustomObject> customObjects) {
        Section section = presenter.getSelectedSection();
        String adminId = presenter.getAdminId();
        ChecklistInstance checklist = presenter.getChecklistInstance();
        String templateKey = presenter.getChecklistTemplate().getId();
        String path = "checklistDetail";
        // Example: admin "A", template "T", checklist "C" and section "S" give
        // checklistDetail/A/T/C/checklistSections/S.
        String sectionPath = path + "/" + adminId + "/" + templateKey + "/" + checklist.getId() + "/checklistSections/" + section.getId();
        String customObjectPath = "customObjects";
        String fieldPath = "fields";
        Map<String, Object> objectValue = new HashMap<>();
        for (Map.Entry<String, CustomObject> entry : customObjects.entrySet()) {
            String key = entry.getKey();
            CustomObject customObject = entry.getValue();
            String objPath = sectionPath + "/" + customObjectPath + "/" + key;
            Map<String, Field> sortedMap = new TreeMap<>(customObject.getFields());
            for (Map.Entry<String, Field> entryField : sortedMap.entrySet()) {
                String fieldKey = entryField.getKey();
                Field field = entryField.getValue();
                System.out.println(fieldKey + " => " + field);
                // Each field becomes its own path, such as .../customObjects/k1/fields/f1. Only
                // the listed fields are written, and sibling data under the object stays as it is.
                objectValue.put(objPath + "/" + fieldPath + "/" + fieldKey, field);
            }
        }
        // updateChildren applies every collected path together as one atomic write.
        FirebaseDatabase.getInstance().getReference().updateChildren(objectValue);
    }

    public String getFirebaseKey() {
        // Generates a fresh push key on the device; nothing is written to the database.
        return FirebaseDatabase.getInstance().getReference().push().getKey();
    }
}

// Stand-in for com.google.firebase.database.DatabaseReference (firebase-database is served by no
// registry): a path in the local database tree; writes change the tree at once and complete their
// Task, listeners are called on the main thread.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.standin.Backend;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class DatabaseReference {
    private final String path;

    DatabaseReference(String path) {
        this.path = path;
    }

    public interface CompletionListener {
        void onComplete(DatabaseError error, DatabaseReference ref);
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(LocalDatabase.join(path, LocalDatabase.normalize(pathString)));
    }

    public DatabaseReference push() {
        return child(LocalDatabase.get().pushKey());
    }

    public String getKey() {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    public Task<Void> setValue(Object value) {
        LocalDatabase.get().write(Collections.singletonMap(path, value));
        return Tasks.forResult(null);
    }

    public Task<Void> updateChildren(Map<String, Object> update) {
        // Overlapping paths are not rejected in this stub, unlike Firebase, which throws a
        // DatabaseException when one key of an update is an ancestor of another; here they are
        // written in map order, so where they overlap the later entry's value is what remains.
        Map<String, Object> byPath = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : update.entrySet())
            byPath.put(LocalDatabase.join(path, LocalDatabase.normalize(e.getKey())), e.getValue());
        LocalDatabase.get().write(byPath);
        return Tasks.forResult(null);
    }

    public void updateChildren(Map<String, Object> update, CompletionListener listener) {
        updateChildren(update);
        if (listener != null) Backend.post(() -> listener.onComplete(null, this));
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    public void removeValue(CompletionListener listener) {
        setValue(null);
        if (listener != null) Backend.post(() -> listener.onComplete(null, this));
    }

    public Task<DataSnapshot> get() {
        return Tasks.forResult(new DataSnapshot(this, LocalDatabase.get().nodeAt(path)));
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        LocalDatabase.get().addValueListener(path, listener, false);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        LocalDatabase.get().addValueListener(path, listener, true);
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        LocalDatabase.get().addChildListener(path, listener);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        LocalDatabase.get().removeListener(path, listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        LocalDatabase.get().removeListener(path, listener);
    }
}

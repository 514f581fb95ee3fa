// Stand-in for com.google.firebase.firestore.DocumentSnapshot (firebase-firestore is served by no
// registry): the fields of one document of the local store at one moment.
package com.google.firebase.firestore;

import com.google.firebase.standin.BeanMapper;

import java.util.HashMap;
import java.util.Map;

public class DocumentSnapshot {
    private final String id;
    private final Map<String, Object> data;

    DocumentSnapshot(String id, Map<String, Object> data) {
        this.id = id;
        this.data = data;
    }

    Map<String, Object> data() {
        return data;
    }

    public String getId() {
        return id;
    }

    public Map<String, Object> getData() {
        return data == null ? null : deepCopy(data);
    }

    @SuppressWarnings("unchecked")
    public <T> T toObject(Class<T> valueType) {
        if (data == null) return null;
        try {
            return (T) BeanMapper.convert(deepCopy(data), valueType);
        } catch (IllegalArgumentException e) {
            throw new RuntimeException("Could not deserialize object. " + e.getMessage(), e);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> T deepCopy(T v) {
        if (v instanceof Map) {
            Map<String, Object> m = new HashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) m.put((String) e.getKey(), deepCopy(e.getValue()));
            return (T) m;
        }
        if (v instanceof java.util.List) {
            java.util.List<Object> l = new java.util.ArrayList<>();
            for (Object o : (java.util.List<?>) v) l.add(deepCopy(o));
            return (T) l;
        }
        return v;
    }

    @Override
    public boolean equals(Object o) {
        // Equality here looks only at the id and the fields, so documents of different collections
        // with the same id and fields are equal; Firestore also compares the full document path
        // and metadata.
        return o instanceof DocumentSnapshot && id.equals(((DocumentSnapshot) o).id)
                && java.util.Objects.equals(data, ((DocumentSnapshot) o).data);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }
}

// Stand-in for the Cloud Firestore service (no registry serves firebase-firestore): the documents
// of the app, by path, kept in files/firebase-firestore.json; snapshot listeners get their events
// on the main thread after each write that changes their result.
package com.google.firebase.firestore;

import com.google.firebase.Timestamp;
import com.google.firebase.standin.Backend;
import com.google.firebase.standin.BeanMapper;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

final class LocalFirestore {
    private static final String TIMESTAMP_KEY = "__firestore_timestamp__";
    /** JSON writes 3.0 as 3: whole doubles are tagged so that they read back as Double. */
    private static final String DOUBLE_KEY = "__firestore_double__";
    private static LocalFirestore instance;

    private final File file = Backend.file("firebase-firestore.json");
    /** Document path to its fields; a map is replaced, never changed, once stored. */
    private final TreeMap<String, Map<String, Object>> documents = new TreeMap<>();
    private final List<Registration> registrations = new ArrayList<>();

    private static final class Registration {
        final Query query;
        final EventListener<QuerySnapshot> listener;
        List<QueryDocumentSnapshot> last;
        boolean active = true;

        Registration(Query query, EventListener<QuerySnapshot> listener) {
            this.query = query;
            this.listener = listener;
        }
    }

    /** The store of the current app; a new one when the app's files dir changed (as between Robolectric tests). */
    static synchronized LocalFirestore get() {
        if (instance == null || !instance.file.equals(Backend.file("firebase-firestore.json"))) instance = new LocalFirestore();
        return instance;
    }

    @SuppressWarnings("unchecked")
    private LocalFirestore() {
        JSONObject stored = Backend.readJson(file);
        if (stored == null) return;
        Map<String, Object> all = (Map<String, Object>) Backend.fromJson(stored);
        for (Map.Entry<String, Object> e : all.entrySet())
            documents.put(e.getKey(), (Map<String, Object>) decode(e.getValue()));
    }

    // ---- writes ----

    @SuppressWarnings("unchecked")
    void set(String path, Object data) {
        Object plain;
        try {
            plain = BeanMapper.toPlain(data, true);
        } catch (IllegalArgumentException e) {
            throw new IllegalArgumentException("Invalid data. " + e.getMessage(), e);
        }
        if (!(plain instanceof Map)) throw new IllegalArgumentException("Invalid data. Data must be a Map or a custom object");
        synchronized (this) {
            documents.put(path, (Map<String, Object>) plain);
            Backend.writeJson(file, (JSONObject) Backend.toJson(encode(documents)));
        }
        notifyListeners();
    }

    // ---- reads ----

    synchronized List<QueryDocumentSnapshot> run(Query q) {
        List<QueryDocumentSnapshot> result = new ArrayList<>();
        String prefix = q.collectionPath + "/";
        for (Map.Entry<String, Map<String, Object>> e : documents.tailMap(prefix).entrySet()) {
            String path = e.getKey();
            if (!path.startsWith(prefix)) break;
            if (path.indexOf('/', prefix.length()) >= 0 || !q.matches(e.getValue())) continue;
            result.add(new QueryDocumentSnapshot(path.substring(prefix.length()), e.getValue()));
        }
        q.sort(result);
        return q.limit >= 0 && result.size() > q.limit ? new ArrayList<>(result.subList(0, (int) q.limit)) : result;
    }

    ListenerRegistration listen(Query q, EventListener<QuerySnapshot> listener) {
        Registration r = new Registration(q, listener);
        List<QueryDocumentSnapshot> docs;
        synchronized (this) {
            docs = run(q);
            r.last = docs;
            registrations.add(r);
        }
        Backend.post(() -> {
            if (r.active) listener.onEvent(new QuerySnapshot(docs), null);
        });
        return () -> {
            synchronized (LocalFirestore.this) {
                r.active = false;
                registrations.remove(r);
            }
        };
    }

    private void notifyListeners() {
        List<Runnable> events = new ArrayList<>();
        synchronized (this) {
            for (Registration r : registrations) {
                List<QueryDocumentSnapshot> docs = run(r.query);
                if (docs.equals(r.last)) continue;
                r.last = docs;
                events.add(() -> {
                    if (r.active) r.listener.onEvent(new QuerySnapshot(docs), null);
                });
            }
        }
        for (Runnable e : events) Backend.post(e);
    }

    // ---- Timestamps in the JSON file ----

    private static Object encode(Object v) {
        if (v instanceof Timestamp) {
            Timestamp t = (Timestamp) v;
            Map<String, Object> m = new LinkedHashMap<>();
            m.put(TIMESTAMP_KEY, t.getSeconds() + ":" + t.getNanoseconds());
            return m;
        }
        if (v instanceof Double && (Double) v == Math.rint((Double) v)) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put(DOUBLE_KEY, v.toString());
            return m;
        }
        if (v instanceof Map) {
            Map<String, Object> m = new LinkedHashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) m.put((String) e.getKey(), encode(e.getValue()));
            return m;
        }
        if (v instanceof List) {
            List<Object> l = new ArrayList<>();
            for (Object o : (List<?>) v) l.add(encode(o));
            return l;
        }
        return v;
    }

    @SuppressWarnings("unchecked")
    private static Object decode(Object v) {
        if (v instanceof Map) {
            Map<String, Object> m = (Map<String, Object>) v;
            if (m.size() == 1 && m.get(TIMESTAMP_KEY) instanceof String) {
                String[] parts = ((String) m.get(TIMESTAMP_KEY)).split(":");
                return new Timestamp(Long.parseLong(parts[0]), Integer.parseInt(parts[1]));
            }
            if (m.size() == 1 && m.get(DOUBLE_KEY) instanceof String) return Double.valueOf((String) m.get(DOUBLE_KEY));
            for (Map.Entry<String, Object> e : m.entrySet()) e.setValue(decode(e.getValue()));
            return m;
        }
        if (v instanceof List) {
            List<Object> l = (List<Object>) v;
            for (int i = 0; i < l.size(); i++) l.set(i, decode(l.get(i)));
        }
        return v;
    }

    /** Firestore's equality: numbers by value whatever their type, maps and lists element by element. */
    static boolean valuesEqual(Object a, Object b) {
        // Two integers are compared through doubles here, so longs beyond 2^53 that round alike
        // count as equal; Firestore compares two integers exactly.
        if (a instanceof Number && b instanceof Number) return ((Number) a).doubleValue() == ((Number) b).doubleValue();
        if (a instanceof List && b instanceof List) {
            List<?> la = (List<?>) a, lb = (List<?>) b;
            if (la.size() != lb.size()) return false;
            for (int i = 0; i < la.size(); i++) if (!valuesEqual(la.get(i), lb.get(i))) return false;
            return true;
        }
        if (a instanceof Map && b instanceof Map) {
            Map<?, ?> ma = (Map<?, ?>) a, mb = (Map<?, ?>) b;
            if (!ma.keySet().equals(mb.keySet())) return false;
            for (Object k : ma.keySet()) if (!valuesEqual(ma.get(k), mb.get(k))) return false;
            return true;
        }
        return Objects.equals(a, b);
    }

    /** Firestore's order: null, booleans, numbers, timestamps, strings, lists, maps. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static int compareValues(Object a, Object b) {
        int ra = rank(a), rb = rank(b);
        if (ra != rb) return Integer.compare(ra, rb);
        // Double.compare puts NaN after every other number, whereas Firestore sorts NaN before all
        // numbers; large longs also lose exactness through the double conversion.
        if (a instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (a instanceof List) {
            List<?> la = (List<?>) a, lb = (List<?>) b;
            for (int i = 0; i < Math.min(la.size(), lb.size()); i++) {
                int c = compareValues(la.get(i), lb.get(i));
                if (c != 0) return c;
            }
            return Integer.compare(la.size(), lb.size());
        }
        // Maps are ordered here by their toString text, which depends on the map's iteration
        // order; Firestore orders maps key by key in sorted key order, then by value.
        if (a instanceof Map) return String.valueOf(a).compareTo(String.valueOf(b));
        return a == null ? 0 : ((Comparable) a).compareTo(b);
    }

    private static int rank(Object v) {
        if (v == null) return 0;
        if (v instanceof Boolean) return 1;
        if (v instanceof Number) return 2;
        if (v instanceof Timestamp) return 3;
        if (v instanceof String) return 4;
        if (v instanceof List) return 5;
        // Any value that is not null, boolean, number, timestamp, string or list ranks with maps
        // here, after lists; Firestore places bytes, references and geopoints between strings and
        // arrays.
        return 6;
    }
}

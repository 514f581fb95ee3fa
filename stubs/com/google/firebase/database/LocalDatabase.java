// Stand-in for the Firebase Realtime Database service (no registry serves firebase-database): one
// tree of values per app, kept in files/firebase-database.json, first filled from the seed resource
// /seed/firebase-seed.json; listeners get their events on the main thread after each write.
package com.google.firebase.database;

import com.google.firebase.standin.Backend;
import com.google.firebase.standin.BeanMapper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

final class LocalDatabase {
    /** Keys that are 32-bit integers come first, in numeric order; the others follow as strings. */
    static final Comparator<String> KEY_ORDER = (a, b) -> {
        Integer ia = intKey(a), ib = intKey(b);
        if (ia != null && ib != null) return ia.compareTo(ib);
        if (ia != null) return -1;
        if (ib != null) return 1;
        return a.compareTo(b);
    };
    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static LocalDatabase instance;

    private final File file;
    private final SecureRandom random = new SecureRandom();
    private final List<Registration> registrations = new ArrayList<>();
    /** Maps in the tree are never changed once in it: a write builds new maps along its path. */
    private Object root;
    private long lastPushTime;
    private final int[] lastRandom = new int[12];

    /** The tree of the current app; a new one when the app's files dir changed (as between Robolectric tests). */
    static synchronized LocalDatabase get() {
        if (instance == null || !instance.file.equals(Backend.file("firebase-database.json"))) instance = new LocalDatabase();
        return instance;
    }

    private LocalDatabase() {
        file = Backend.file("firebase-database.json");
        JSONObject stored = Backend.readJson(file);
        root = stored == null ? null : toNode(Backend.fromJson(stored), 0);
        Object seed = readSeed();
        Object merged = fillAbsent(root, seed);
        if (merged != root || stored == null) {
            root = merged;
            save();
        }
    }

    private static Object readSeed() {
        InputStream in = LocalDatabase.class.getResourceAsStream("/seed/firebase-seed.json");
        if (in == null) return null;
        try {
            return toNode(Backend.fromJson(new JSONObject(Backend.readText(in))), 0);
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("Unreadable /seed/firebase-seed.json", e);
        }
    }

    /** The seed's nodes added where the stored tree has nothing. */
    @SuppressWarnings("unchecked")
    private static Object fillAbsent(Object node, Object seed) {
        if (seed == null) return node;
        if (node == null) return seed;
        if (!(node instanceof Map) || !(seed instanceof Map)) return node;
        Object result = node;
        for (Map.Entry<String, Object> e : ((Map<String, Object>) seed).entrySet()) {
            Object cur = ((Map<String, Object>) result).get(e.getKey());
            Object merged = fillAbsent(cur, e.getValue());
            if (merged != cur) result = withChild(result, e.getKey(), merged);
        }
        return result;
    }

    // ---- reads ----

    synchronized Object nodeAt(String path) {
        Object node = root;
        for (String seg : segments(path)) {
            if (!(node instanceof Map)) return null;
            node = ((Map<?, ?>) node).get(seg);
        }
        return node;
    }

    // ---- writes ----

    /** Sets each path (relative to the root) to its value, then notifies the listeners once. */
    void write(Map<String, Object> valuesByPath) {
        long now = System.currentTimeMillis();
        Map<String, Object> nodes = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : valuesByPath.entrySet()) {
            Object plain;
            try {
                plain = BeanMapper.toPlain(e.getValue(), false);
            } catch (IllegalArgumentException ex) {
                throw new DatabaseException(ex.getMessage(), ex);
            }
            nodes.put(e.getKey(), toNode(plain, now));
        }
        synchronized (this) {
            for (Map.Entry<String, Object> e : nodes.entrySet())
                root = setAt(root, segments(e.getKey()), 0, e.getValue());
            save();
        }
        notifyListeners();
    }

    private static Object setAt(Object node, String[] segs, int i, Object value) {
        if (i == segs.length) return value;
        Object child = node instanceof Map ? ((Map<?, ?>) node).get(segs[i]) : null;
        Object newChild = setAt(child, segs, i + 1, value);
        if (newChild == child) return node;
        return withChild(node, segs[i], newChild);
    }

    @SuppressWarnings("unchecked")
    private static Object withChild(Object node, String key, Object child) {
        TreeMap<String, Object> m = node instanceof Map ? new TreeMap<>((TreeMap<String, Object>) node) : new TreeMap<>(KEY_ORDER);
        if (child == null) m.remove(key);
        else m.put(key, child);
        return m.isEmpty() ? null : m;
    }

    /**
     * Plain data as a tree node: maps keyed in KEY_ORDER with no null or empty children, lists as
     * maps of their indexes, whole numbers as Long, ServerValue.TIMESTAMP as the write time.
     */
    @SuppressWarnings("unchecked")
    private static Object toNode(Object plain, long now) {
        if (plain instanceof Map) {
            Map<String, Object> in = (Map<String, Object>) plain;
            // Only a one-entry map whose ".sv" is "timestamp" is resolved; any other ".sv" map
            // reaches validateKey with that key and throws a DatabaseException, unlike Firebase,
            // which also resolves its increment server value.
            if (in.size() == 1 && "timestamp".equals(in.get(".sv"))) return now;
            TreeMap<String, Object> m = new TreeMap<>(KEY_ORDER);
            for (Map.Entry<String, Object> e : in.entrySet()) {
                validateKey(e.getKey());
                Object child = toNode(e.getValue(), now);
                if (child != null) m.put(e.getKey(), child);
            }
            return m.isEmpty() ? null : m;
        }
        if (plain instanceof List) {
            Map<String, Object> m = new LinkedHashMap<>();
            List<?> list = (List<?>) plain;
            for (int i = 0; i < list.size(); i++) m.put(String.valueOf(i), list.get(i));
            return toNode(m, now);
        }
        if (plain instanceof Double) {
            double d = (Double) plain;
            if (d == Math.rint(d) && Math.abs(d) < 9.007199254740992E15) return (long) d;
        }
        return plain;
    }

    private synchronized void save() {
        Object json = Backend.toJson(root == null ? new TreeMap<>() : root);
        Backend.writeJson(file, json instanceof JSONObject ? (JSONObject) json : new JSONObject());
    }

    // ---- listeners ----

    static final class Registration {
        final String path;
        final ValueEventListener valueListener;
        final ChildEventListener childListener;
        final boolean once;
        Object last;
        boolean active = true;

        Registration(String path, ValueEventListener v, ChildEventListener c, boolean once) {
            this.path = path;
            this.valueListener = v;
            this.childListener = c;
            this.once = once;
        }
    }

    void addValueListener(String path, ValueEventListener l, boolean once) {
        Registration r = new Registration(path, l, null, once);
        Object node;
        synchronized (this) {
            node = nodeAt(path);
            r.last = node;
            registrations.add(r);
        }
        Backend.post(() -> {
            if (!r.active) return;
            if (once) {
                synchronized (this) {
                    r.active = false;
                    registrations.remove(r);
                }
            }
            l.onDataChange(new DataSnapshot(new DatabaseReference(path), node));
        });
    }

    void addChildListener(String path, ChildEventListener l) {
        Registration r = new Registration(path, null, l, false);
        Object node;
        synchronized (this) {
            node = nodeAt(path);
            r.last = node;
            registrations.add(r);
        }
        Backend.post(() -> deliverChildEvents(r, null, node));
    }

    synchronized void removeListener(String path, Object listener) {
        for (Registration r : new ArrayList<>(registrations)) {
            if (r.path.equals(path) && (r.valueListener == listener || r.childListener == listener)) {
                r.active = false;
                registrations.remove(r);
            }
        }
    }

    private void notifyListeners() {
        List<Runnable> events = new ArrayList<>();
        synchronized (this) {
            for (Registration r : registrations) {
                if (r.once) continue;
                Object cur = nodeAt(r.path);
                Object old = r.last;
                if (cur == old || Objects.equals(cur, old)) continue;
                r.last = cur;
                if (r.valueListener != null) {
                    events.add(() -> {
                        if (r.active) r.valueListener.onDataChange(new DataSnapshot(new DatabaseReference(r.path), cur));
                    });
                } else {
                    events.add(() -> deliverChildEvents(r, old, cur));
                }
            }
        }
        for (Runnable e : events) Backend.post(e);
    }

    /** Removed, then added and changed children, between two values of the listened node. */
    private static void deliverChildEvents(Registration r, Object oldNode, Object newNode) {
        Map<?, ?> oldMap = oldNode instanceof Map ? (Map<?, ?>) oldNode : new TreeMap<>();
        Map<?, ?> newMap = newNode instanceof Map ? (Map<?, ?>) newNode : new TreeMap<>();
        DatabaseReference parent = new DatabaseReference(r.path);
        for (Map.Entry<?, ?> e : oldMap.entrySet()) {
            if (!r.active) return;
            if (!newMap.containsKey(e.getKey()))
                r.childListener.onChildRemoved(new DataSnapshot(parent.child((String) e.getKey()), e.getValue()));
        }
        String previous = null;
        for (Map.Entry<?, ?> e : newMap.entrySet()) {
            if (!r.active) return;
            String key = (String) e.getKey();
            Object before = oldMap.get(key);
            DataSnapshot snap = new DataSnapshot(parent.child(key), e.getValue());
            if (before == null) r.childListener.onChildAdded(snap, previous);
            else if (!before.equals(e.getValue())) r.childListener.onChildChanged(snap, previous);
            previous = key;
        }
    }

    // ---- keys and paths ----

    /** A 20-character key: the time in milliseconds then random characters, so keys sort by time. */
    synchronized String pushKey() {
        long now = System.currentTimeMillis();
        boolean sameTime = now == lastPushTime;
        lastPushTime = now;
        char[] chars = new char[20];
        for (int i = 7; i >= 0; i--) {
            chars[i] = PUSH_CHARS.charAt((int) (now % 64));
            now /= 64;
        }
        if (!sameTime) {
            for (int i = 0; i < 12; i++) lastRandom[i] = random.nextInt(64);
        } else {
            int i = 11;
            while (i >= 0 && lastRandom[i] == 63) lastRandom[i--] = 0;
            if (i >= 0) lastRandom[i]++;
        }
        for (int i = 0; i < 12; i++) chars[8 + i] = PUSH_CHARS.charAt(lastRandom[i]);
        return new String(chars);
    }

    static String[] segments(String path) {
        return path.isEmpty() ? new String[0] : path.split("/");
    }

    /** The path with empty segments dropped; throws for the characters the database forbids. */
    static String normalize(String path) {
        if (path == null) throw new NullPointerException("Can't pass null for argument 'pathString' in child()");
        StringBuilder out = new StringBuilder();
        for (String seg : path.split("/")) {
            if (seg.isEmpty()) continue;
            if (!validKey(seg))
                throw new DatabaseException("Invalid Firebase Database path: " + path
                        + ". Firebase Database paths must not contain '.', '#', '$', '[', or ']'");
            if (out.length() > 0) out.append('/');
            out.append(seg);
        }
        return out.toString();
    }

    static String join(String parent, String child) {
        return parent.isEmpty() ? child : child.isEmpty() ? parent : parent + "/" + child;
    }

    private static void validateKey(String key) {
        if (key == null || key.isEmpty() || key.indexOf('/') >= 0 || !validKey(key))
            throw new DatabaseException("Invalid key: " + key + ". Keys must not contain '/', '.', '#', '$', '[', or ']'");
    }

    private static boolean validKey(String seg) {
        for (int i = 0; i < seg.length(); i++) {
            char c = seg.charAt(i);
            if (c == '.' || c == '#' || c == '$' || c == '[' || c == ']' || c < 32 || c == 127) return false;
        }
        return true;
    }

    private static Integer intKey(String s) {
        int n = s.length();
        if (n == 0 || n > 11) return null;
        int start = s.charAt(0) == '-' ? 1 : 0;
        if (start == n || (s.charAt(start) == '0' && n > start + 1) || (start == 1 && n == 2 && s.charAt(1) == '0')) return null;
        for (int i = start; i < n; i++) if (!Character.isDigit(s.charAt(i))) return null;
        long v = Long.parseLong(s);
        return v < Integer.MIN_VALUE || v > Integer.MAX_VALUE ? null : (int) v;
    }

    /** The node as the app sees it: maps whose keys are array indexes as lists, other maps keyed in order. */
    static Object export(Object node) {
        if (!(node instanceof Map)) return node;
        Map<?, ?> map = (Map<?, ?>) node;
        int max = -1;
        boolean indexes = true;
        for (Object k : map.keySet()) {
            Integer i = intKey((String) k);
            if (i == null || i < 0) {
                indexes = false;
                break;
            }
            max = Math.max(max, i);
        }
        if (indexes && max < 2 * map.size()) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i <= max; i++) list.add(export(map.get(String.valueOf(i))));
            return list;
        }
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<?, ?> e : map.entrySet()) out.put((String) e.getKey(), export(e.getValue()));
        return out;
    }
}

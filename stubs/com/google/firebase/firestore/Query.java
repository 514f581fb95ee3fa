// Stand-in for com.google.firebase.firestore.Query (firebase-firestore is served by no registry):
// equality and array-contains filters, ordering and limit over the documents of one collection.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class Query {
    public enum Direction { ASCENDING, DESCENDING }

    private static final class Filter {
        final List<String> field;
        final boolean arrayContains;
        final Object value;

        Filter(List<String> field, boolean arrayContains, Object value) {
            this.field = field;
            this.arrayContains = arrayContains;
            this.value = value;
        }
    }

    private static final class Order {
        final List<String> field;
        final boolean descending;

        Order(List<String> field, boolean descending) {
            this.field = field;
            this.descending = descending;
        }
    }

    final String collectionPath;
    private final List<Filter> filters;
    private final List<Order> orders;
    final long limit;

    Query(String collectionPath) {
        this(collectionPath, Collections.emptyList(), Collections.emptyList(), -1);
    }

    private Query(String collectionPath, List<Filter> filters, List<Order> orders, long limit) {
        this.collectionPath = collectionPath;
        this.filters = filters;
        this.orders = orders;
        this.limit = limit;
    }

    private Query with(Filter f) {
        List<Filter> fs = new ArrayList<>(filters);
        fs.add(f);
        return new Query(collectionPath, fs, orders, limit);
    }

    private static Object plain(Object value) {
        return com.google.firebase.standin.BeanMapper.toPlain(value, true);
    }

    public Query whereEqualTo(String field, Object value) {
        return with(new Filter(FieldPath.fromDotSeparatedPath(field).segments, false, plain(value)));
    }

    public Query whereEqualTo(FieldPath fieldPath, Object value) {
        return with(new Filter(fieldPath.segments, false, plain(value)));
    }

    public Query whereArrayContains(String field, Object value) {
        return with(new Filter(FieldPath.fromDotSeparatedPath(field).segments, true, plain(value)));
    }

    public Query orderBy(String field, Direction direction) {
        List<Order> os = new ArrayList<>(orders);
        os.add(new Order(FieldPath.fromDotSeparatedPath(field).segments, direction == Direction.DESCENDING));
        return new Query(collectionPath, filters, os, limit);
    }

    public Query limit(long limit) {
        if (limit <= 0) throw new IllegalArgumentException("Invalid Query. Query limit (" + limit + ") is invalid. Limit must be positive.");
        return new Query(collectionPath, filters, orders, limit);
    }

    /**
     * The returned Task is already complete, holding the store as read at this call; Firestore's
     * get() completes later, after reading the cache or the server.
     */
    public Task<QuerySnapshot> get() {
        return Tasks.forResult(new QuerySnapshot(LocalFirestore.get().run(this)));
    }

    public ListenerRegistration addSnapshotListener(EventListener<QuerySnapshot> listener) {
        return LocalFirestore.get().listen(this, listener);
    }

    // ---- evaluation, used by LocalFirestore ----

    private static final Object MISSING = new Object();

    private static Object fieldValue(Map<String, Object> data, List<String> field) {
        Object v = data;
        for (String seg : field) {
            if (!(v instanceof Map) || !((Map<?, ?>) v).containsKey(seg)) return MISSING;
            v = ((Map<?, ?>) v).get(seg);
        }
        return v;
    }

    boolean matches(Map<String, Object> data) {
        for (Filter f : filters) {
            Object v = fieldValue(data, f.field);
            if (v == MISSING) return false;
            if (f.arrayContains) {
                if (!(v instanceof List)) return false;
                boolean found = false;
                for (Object o : (List<?>) v) found |= LocalFirestore.valuesEqual(o, f.value);
                if (!found) return false;
            } else if (!LocalFirestore.valuesEqual(v, f.value)) {
                return false;
            }
        }
        for (Order o : orders) if (fieldValue(data, o.field) == MISSING) return false;
        return true;
    }

    void sort(List<QueryDocumentSnapshot> docs) {
        docs.sort((a, b) -> {
            for (Order o : orders) {
                int c = LocalFirestore.compareValues(fieldValue(a.data(), o.field), fieldValue(b.data(), o.field));
                if (c != 0) return o.descending ? -c : c;
            }
            int c = a.getId().compareTo(b.getId());
            return !orders.isEmpty() && orders.get(orders.size() - 1).descending ? -c : c;
        });
    }
}

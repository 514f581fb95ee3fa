// Stand-in for com.google.firebase.firestore.QueryDocumentSnapshot (firebase-firestore is served by
// no registry): a document found by a query, so never missing.
package com.google.firebase.firestore;

import java.util.Map;

public class QueryDocumentSnapshot extends DocumentSnapshot {
    QueryDocumentSnapshot(String id, Map<String, Object> data) {
        super(id, data);
    }
}

// Stand-in for com.google.firebase.firestore.FieldPath (firebase-firestore is served by no
// registry): a field given segment by segment, so that a segment may hold dots.
package com.google.firebase.firestore;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class FieldPath {
    final List<String> segments;

    private FieldPath(List<String> segments) {
        this.segments = Collections.unmodifiableList(segments);
    }

    public static FieldPath of(String... fieldNames) {
        if (fieldNames.length == 0) throw new IllegalArgumentException("Invalid field path. Provided path must not be empty.");
        for (String name : fieldNames)
            if (name == null || name.isEmpty())
                throw new IllegalArgumentException("Invalid field name at argument. Field names must not be null or empty.");
        return new FieldPath(Arrays.asList(fieldNames.clone()));
    }

    static FieldPath fromDotSeparatedPath(String path) {
        // Firestore also rejects '~', '*', '/', '[' and ']' in a dotted path; this stub accepts
        // them.
        if (path == null || path.isEmpty() || path.startsWith(".") || path.endsWith(".") || path.contains(".."))
            throw new IllegalArgumentException("Invalid field path (" + path + "). Paths must not be empty, begin with '.', end with '.', or contain '..'");
        return new FieldPath(Arrays.asList(path.split("\\.")));
    }
}

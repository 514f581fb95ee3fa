// Stand-in support for the Firestore stand-in (firebase-firestore is served by no registry):
// checks collection and document paths.
package com.google.firebase.firestore;

final class Paths {
    private Paths() {}

    /** The path without outer slashes; collections have an odd number of segments, documents an even one. */
    static String check(String path, boolean collection) {
        if (path == null) throw new NullPointerException("Provided path must not be null.");
        String p = path.replaceAll("^/+|/+$", "");
        if (p.isEmpty() || p.contains("//"))
            throw new IllegalArgumentException("Invalid path (" + path + "). Paths must not contain // in them.");
        int segments = p.split("/").length;
        if ((segments % 2 == 1) != collection)
            throw new IllegalArgumentException("Invalid " + (collection ? "collection" : "document") + " reference. "
                    + (collection ? "Collection" : "Document") + " references must have an " + (collection ? "odd" : "even")
                    + " number of segments, but " + path + " has " + segments);
        return p;
    }
}

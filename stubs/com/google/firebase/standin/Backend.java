// Stand-in support for the local Firebase back end (Realtime Database, Storage, Auth, Firestore
// stand-ins in stubs/): app context, main-thread delivery, JSON files under the app's files dir,
// and the local Storage folder with its download URLs (also served by the app's local HTTP stand-in).
package com.google.firebase.standin;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.firebase.FirebaseApp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Backend {
    /** Bucket name used in the download URLs. */
    public static final String BUCKET = "local";
    private static final String DEFAULT_BASE_URL = "http://127.0.0.1:8765/";
    private Backend() {}

    public static Context context() {
        Context c = FirebaseApp.getInstance().getApplicationContext();
        standin.backend.LocalBackend.ensureStarted();
        return c;
    }

    /** Runs r on the main thread, after the current call returns. */
    public static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** Base URL of the local back end, from the string resource backend_base_url when present. */
    public static String baseUrl() {
        Context c = context();
        int id = c.getResources().getIdentifier("backend_base_url", "string", c.getPackageName());
        String base = id != 0 ? c.getString(id) : DEFAULT_BASE_URL;
        return base.endsWith("/") ? base : base + "/";
    }

    /** Folder holding the Storage objects, one file per object path. */
    public static File storageDir() {
        return new File(context().getFilesDir(), "firebase-storage");
    }

    /** The download URL of the Storage object at path ("a/b/c.jpg"). */
    public static String storageUrl(String path) {
        try {
            return baseUrl() + "v0/b/" + BUCKET + "/o/" + URLEncoder.encode(path, "UTF-8").replace("+", "%20") + "?alt=media";
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The Storage object path that a download URL (ours or a firebasestorage one: .../o/ENCODED?...)
     * or a gs://bucket/path URL names; null when the URL is of neither form.
     */
    public static String storagePathOf(String url) {
        if (url == null) return null;
        String path;
        if (url.startsWith("gs://")) {
            int slash = url.indexOf('/', 5);
            path = slash < 0 ? "" : url.substring(slash + 1);
        } else {
            int o = url.indexOf("/o/");
            if (o < 0 || !(url.startsWith("http://") || url.startsWith("https://"))) return null;
            path = url.substring(o + 3);
            int q = path.indexOf('?');
            if (q >= 0) path = path.substring(0, q);
            try {
                path = URLDecoder.decode(path.replace("+", "%2B"), "UTF-8");
            } catch (IOException e) {
                return null;
            }
        }
        while (path.startsWith("/")) path = path.substring(1);
        return path;
    }

    // ---- JSON files ----

    public static File file(String name) {
        return new File(context().getFilesDir(), name);
    }

    public static String readText(InputStream in) throws IOException {
        return new String(readBytes(in), StandardCharsets.UTF_8);
    }

    public static byte[] readBytes(InputStream in) throws IOException {
        try (InputStream is = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = is.read(buf)) > 0; ) out.write(buf, 0, n);
            return out.toByteArray();
        }
    }

    /** Writes the bytes to a temporary file and renames it over the target. */
    public static void writeAtomically(File target, byte[] bytes) throws IOException {
        File parent = target.getParentFile();
        if (parent != null) parent.mkdirs();
        File tmp = new File(parent, target.getName() + ".tmp");
        try (OutputStream out = new FileOutputStream(tmp)) {
            out.write(bytes);
        }
        if (!tmp.renameTo(target)) throw new IOException("Cannot replace " + target);
    }

    /** The JSON object stored in the file, or null when there is none. */
    public static JSONObject readJson(File f) {
        if (!f.isFile()) return null;
        try {
            return new JSONObject(readText(new FileInputStream(f)));
        } catch (IOException | JSONException e) {
            android.util.Log.e("FirebaseStandIn", "Unreadable " + f, e);
            return null;
        }
    }

    public static void writeJson(File f, JSONObject json) {
        try {
            writeAtomically(f, json.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            android.util.Log.e("FirebaseStandIn", "Cannot write " + f, e);
        }
    }

    /** JSON to plain Java values: objects as LinkedHashMap, arrays as ArrayList, numbers as Long or Double. */
    public static Object fromJson(Object json) {
        if (json instanceof JSONObject) {
            JSONObject o = (JSONObject) json;
            Map<String, Object> map = new LinkedHashMap<>();
            for (Iterator<String> it = o.keys(); it.hasNext(); ) {
                String k = it.next();
                map.put(k, fromJson(o.opt(k)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            JSONArray a = (JSONArray) json;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < a.length(); i++) list.add(fromJson(a.opt(i)));
            return list;
        }
        if (json == JSONObject.NULL) return null;
        if (json instanceof Integer || json instanceof Long) return ((Number) json).longValue();
        if (json instanceof Number) return ((Number) json).doubleValue();
        return json;
    }

    /** Plain Java values (maps, lists, strings, numbers, booleans) to JSON. */
    public static Object toJson(Object value) {
        try {
            if (value instanceof Map) {
                JSONObject o = new JSONObject();
                for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet())
                    o.put(String.valueOf(e.getKey()), toJson(e.getValue()));
                return o;
            }
            if (value instanceof List) {
                JSONArray a = new JSONArray();
                for (Object v : (List<?>) value) a.put(toJson(v));
                return a;
            }
            return value == null ? JSONObject.NULL : value;
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}

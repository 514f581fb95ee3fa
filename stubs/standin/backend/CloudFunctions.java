// Stand-in for the app's Cloud Functions (served by no outside host here): each function does its
// work on the Firestore and Realtime Database stand-ins through the public Firebase API, as the
// server side would. File manager (Firestore collection fileManager, one document per object, its
// id the objectID, itemID = objectID; the project's workspace users in collection
// <collection>Share): upload, static-folder upload, rename, bin, restore, move, share / update /
// unshare with view or edit rights, users' infos, workspace users, and replacePlaceholder (a share
// with an unregistered e-mail gives access to the e-mail in its database-key form, handed to the
// user's id once the e-mail signs up). Accounting registry updates and deletes under
// accounting_registry, checklist duplication, getTimestamp, and writeEventToBigQueryTable (rows
// appended to files/bigquery-rows.jsonl).
package standin.backend;

import com.google.android.gms.tasks.Tasks;
import com.google.firebase.Timestamp;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FieldPath;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.standin.Backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class CloudFunctions {
    private CloudFunctions() {}

    /** Registry function -> {group under accounting_registry/<project>, id parameter}. */
    private static final Map<String, String[]> REGISTRY = new HashMap<>();

    static {
        REGISTRY.put("updateWorkers", new String[]{"Workers", "workerID"});
        REGISTRY.put("deleteWorker", new String[]{"Workers", "workerID"});
        REGISTRY.put("updateEquipment", new String[]{"Equipments", "equipmentID"});
        REGISTRY.put("deleteEquipment", new String[]{"Equipments", "equipmentID"});
        REGISTRY.put("updateMaterials", new String[]{"Materials", "materialID"});
        REGISTRY.put("deleteMaterials", new String[]{"Materials", "materialID"});
        REGISTRY.put("updateProcesses", new String[]{"Processes", "processID"});
        REGISTRY.put("deleteProcess", new String[]{"Processes", "processID"});
    }

    // One call at a time, as each reads an item, changes it and writes it back (no lost updates).
    static synchronized LocalBackend.Response call(String name, LocalBackend.Request r) throws Exception {
        if (REGISTRY.containsKey(name)) return registry(name, r);
        switch (name) {
            case "getTimestamp": return LocalBackend.timestamp();
            case "writeEventToBigQueryTable": return bigQuery(r);
            case "duplicateChecklist": return duplicateChecklist(r);
            case "uploadObjects": return uploadObjects(r.json());
            case "uploadFileInStaticFolder": return uploadFileInStaticFolder(r.json());
            case "renameObject": return renameObject(r);
            case "deleteObjects": return setDeleted(r, r.params("objectIDs[]"), true);
            case "restoreObjects": return setDeleted(r, r.params("objectIDs[]"), false);
            case "moveObjects": return moveObjects(r, r.params("sourceObjectIDs[]"));
            case "shareObjects": return shareObjects(r.json());
            case "updatePermissions": return updatePermissions(r.json());
            case "unshareObjects": return unshareObjects(r);
            case "getUsersInfosFromIDs": return usersInfos(r.params("usersIDs[]"));
            case "addUsersToFileManagerShareDocument": return workspaceUsers(r, true);
            case "deleteUsersFromFileManagerShareDocument": return workspaceUsers(r, false);
            case "replacePlaceholder": return replacePlaceholder(r);
            default: return LocalBackend.Response.error(404, "No such function: " + name);
        }
    }

    private static LocalBackend.Response ok(Object json) {
        return LocalBackend.Response.json(200, json);
    }

    private static LocalBackend.Response missing(String what) {
        return LocalBackend.Response.error(400, "Missing " + what);
    }

    // ---- Realtime Database ----

    private static DataSnapshot read(String path) throws Exception {
        return Tasks.await(FirebaseDatabase.getInstance().getReference(path).get());
    }

    private static void update(Map<String, Object> byPath) throws Exception {
        Tasks.await(FirebaseDatabase.getInstance().getReference().updateChildren(byPath));
    }

    /** The id of the user whose users/<id> record holds the e-mail (any case), or null. */
    private static String userIdByEmail(String email) throws Exception {
        for (DataSnapshot u : read("users").getChildren()) {
            Object v = u.getValue();
            if (v instanceof Map && email.equalsIgnoreCase(String.valueOf(((Map<?, ?>) v).get("email")))) return u.getKey();
        }
        return null;
    }

    // ---- accounting registry, checklists, analytics ----

    /** update*: the item's fields from the query, each kept in the type it has; delete*: removes it. */
    private static LocalBackend.Response registry(String name, LocalBackend.Request r) throws Exception {
        String[] g = REGISTRY.get(name);
        String project = r.param("projectID"), id = r.param(g[1]);
        if (project == null || id == null) return missing("projectID or " + g[1]);
        String path = "accounting_registry/" + project + "/" + g[0] + "/" + id;
        Object current = read(path).getValue();
        if (!(current instanceof Map)) return LocalBackend.Response.error(404, "No " + path);
        Map<String, Object> changes = new LinkedHashMap<>();
        if (name.startsWith("delete")) {
            changes.put(path, null);
        } else {
            for (String key : r.query.keySet()) {
                if (key.equals("projectID") || key.equals(g[1])) continue;
                Object old = ((Map<?, ?>) current).get(key);
                String v = r.param(key);
                Object value = v;
                if (v != null && old instanceof Boolean) value = Boolean.parseBoolean(v);
                else if (v != null && old instanceof Number) value = v.matches("-?\\d+") ? (Object) Long.parseLong(v) : (Object) Double.parseDouble(v);
                changes.put(path + "/" + key, value);
            }
        }
        update(changes);
        return ok(new JSONObject().put("path", path).put("updated", changes.size()));
    }

    /** Copies the instance and its detail under newKey, with the new id. */
    private static LocalBackend.Response duplicateChecklist(LocalBackend.Request r) throws Exception {
        String user = r.param("userID"), project = r.param("projectID"), template = r.param("templateID");
        String instance = r.param("instanceID"), newKey = r.param("newKey");
        if (user == null || project == null || template == null || instance == null || newKey == null)
            return missing("userID, projectID, templateID, instanceID or newKey");
        String list = "checklistList/" + user + "/" + project + "/" + template + "/";
        String detail = "checklistDetail/" + user + "/" + template + "/";
        Map<String, Object> changes = new LinkedHashMap<>();
        Object item = read(list + instance).getValue();
        if (!(item instanceof Map)) return LocalBackend.Response.error(404, "No checklist " + instance);
        changes.put(list + newKey, withId(item, newKey));
        Object data = read(detail + instance).getValue();
        if (data instanceof Map) changes.put(detail + newKey, withId(data, newKey));
        update(changes);
        return ok(new JSONObject().put("newKey", newKey));
    }

    @SuppressWarnings("unchecked")
    private static Object withId(Object value, String id) {
        Map<String, Object> m = new LinkedHashMap<>((Map<String, Object>) value);
        if (m.containsKey("id")) m.put("id", id);
        return m;
    }

    /** Appends each row, with its dataset and table, to files/bigquery-rows.jsonl. */
    private static LocalBackend.Response bigQuery(LocalBackend.Request r) throws Exception {
        JSONObject req = r.json();
        JSONArray rows = req.optJSONArray("rows");
        if (req.optString("datasetId").isEmpty() || req.optString("tableId").isEmpty() || rows == null)
            return missing("datasetId, tableId or rows");
        for (int i = 0; i < rows.length(); i++)
            LocalBackend.appendLine(Backend.file("bigquery-rows.jsonl"), new JSONObject().put("datasetId", req.getString("datasetId"))
                    .put("tableId", req.getString("tableId")).put("insertTime", System.currentTimeMillis()).put("row", rows.get(i)));
        return ok(new JSONObject().put("inserted", rows.length()));
    }

    // ---- file manager: documents ----

    private static CollectionReference collection(String name) {
        return FirebaseFirestore.getInstance().collection(name == null || name.isEmpty() ? "fileManager" : name);
    }

    private static List<Map<String, Object>> find(Query q) throws Exception {
        List<Map<String, Object>> items = new ArrayList<>();
        for (DocumentSnapshot d : Tasks.await(q.get()).getDocuments()) items.add(d.getData());
        return items;
    }

    private static Map<String, Object> item(String col, String objectID) throws Exception {
        if (objectID == null) return null;
        List<Map<String, Object>> found = find(collection(col).whereEqualTo("objectID", objectID));
        return found.isEmpty() ? null : found.get(0);
    }

    private static void save(String col, Map<String, Object> item) throws Exception {
        Tasks.await(collection(col).document((String) item.get("objectID")).set(item));
    }

    /** The item and everything below it. */
    private static List<Map<String, Object>> tree(String col, Map<String, Object> item) throws Exception {
        List<Map<String, Object>> all = new ArrayList<>();
        all.add(item);
        for (int i = 0; i < all.size(); i++)
            if ("folder".equals(all.get(i).get("type")))
                all.addAll(find(collection(col).whereEqualTo("parentID", all.get(i).get("itemID"))));
        return all;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(Map<String, Object> item, String key) {
        Object v = item.get(key);
        if (!(v instanceof Map)) item.put(key, v = new HashMap<String, Object>());
        return (Map<String, Object>) v;
    }

    @SuppressWarnings("unchecked")
    private static List<Object> list(Map<String, Object> item, String key) {
        Object v = item.get(key);
        if (!(v instanceof List)) item.put(key, v = new ArrayList<Object>());
        return (List<Object>) v;
    }

    private static boolean allowed(Map<String, Object> item, String user) {
        return item != null && Boolean.TRUE.equals(map(item, "allowedAccessIDs").get(user));
    }

    private static boolean editor(Map<String, Object> item, String user) {
        return item != null && (user.equals(item.get("ownerID")) || list(item, "editorIDs").contains(user));
    }

    private static void grant(Map<String, Object> item, String user, boolean asEditor, boolean root) {
        map(item, "allowedAccessIDs").put(user, true);
        list(item, asEditor ? "viewerIDs" : "editorIDs").remove(user);
        if (!list(item, asEditor ? "editorIDs" : "viewerIDs").contains(user)) list(item, asEditor ? "editorIDs" : "viewerIDs").add(user);
        if (root) map(item, "isRootForUserIDs").put(user, true);
    }

    private static void revoke(Map<String, Object> item, String user) {
        map(item, "allowedAccessIDs").remove(user);
        map(item, "isRootForUserIDs").remove(user);
        list(item, "editorIDs").remove(user);
        list(item, "viewerIDs").remove(user);
    }

    /** Each user with access to the item sees it at the top of the tree when the parent is not theirs. */
    private static void placeUnder(Map<String, Object> item, Map<String, Object> parent) {
        item.put("parentID", parent == null ? null : parent.get("itemID"));
        Map<String, Object> roots = map(item, "isRootForUserIDs");
        roots.clear();
        for (Map.Entry<String, Object> e : map(item, "allowedAccessIDs").entrySet())
            if (Boolean.TRUE.equals(e.getValue()) && !allowed(parent, e.getKey())) roots.put(e.getKey(), true);
    }

    /** The users every item of the project is shared with (its workspace). */
    private static List<Object> workspace(String col, String projectID) throws Exception {
        Map<String, Object> doc = shareDocument(col, projectID);
        return doc == null ? new ArrayList<>() : list(doc, "workspaceUserIDs");
    }

    private static Map<String, Object> shareDocument(String col, String projectID) throws Exception {
        List<Map<String, Object>> found = find(collection(shareCollection(col)).whereEqualTo("projectID", projectID));
        return found.isEmpty() ? null : found.get(0);
    }

    private static String shareCollection(String col) {
        return (col == null || col.isEmpty() ? "fileManager" : col) + "Share";
    }

    /** A new item under parent (null: the top), open to the owner, the parent's users or the workspace. */
    private static Map<String, Object> newItem(String col, JSONObject o, String projectID, String ownerID, String ownerFullName,
                                               Map<String, Object> parent) throws Exception {
        Map<String, Object> item = new HashMap<>();
        String objectID = o.optString("objectID", "");
        if (objectID.isEmpty()) objectID = FirebaseDatabase.getInstance().getReference().push().getKey();
        item.put("objectID", objectID);
        item.put("itemID", objectID);
        item.put("name", o.optString("name"));
        item.put("type", o.optString("type", "file"));
        item.put("mimeType", o.optString("mimeType", ""));
        item.put("cloudURL", o.isNull("cloudURL") ? null : o.optString("cloudURL"));
        item.put("storagePath", o.isNull("storagePath") ? null : o.optString("storagePath"));
        item.put("dimension", o.optLong("dimension", 0));
        item.put("projectID", projectID);
        item.put("ownerID", ownerID);
        item.put("ownerFullName", ownerFullName);
        item.put("deleted", false);
        item.put("static", false);
        item.put("timestamp", Timestamp.now());
        if (parent != null) {
            for (Map.Entry<String, Object> e : map(parent, "allowedAccessIDs").entrySet())
                if (Boolean.TRUE.equals(e.getValue())) grant(item, e.getKey(), editor(parent, e.getKey()), false);
        } else {
            for (Object user : workspace(col, projectID)) grant(item, (String) user, true, false);
        }
        grant(item, ownerID, true, false);
        placeUnder(item, parent);
        return item;
    }

    // ---- file manager: functions ----

    private static LocalBackend.Response uploadObjects(JSONObject req) throws Exception {
        String col = req.optString("collectionID"), project = req.optString("projectID"), owner = req.optString("ownerID");
        JSONArray objects = req.optJSONArray("objects");
        if (project.isEmpty() || owner.isEmpty() || objects == null) return missing("projectID, ownerID or objects");
        Map<String, Object> parent = item(col, req.optString("destinationObjectID", null));
        if (parent == null && !req.optString("destinationObjectID", "").isEmpty())
            return LocalBackend.Response.error(404, "No destination " + req.optString("destinationObjectID"));
        if (parent != null && !editor(parent, owner)) return LocalBackend.Response.error(403, "No edit right on the destination");
        JSONArray ids = new JSONArray();
        for (int i = 0; i < objects.length(); i++) {
            Map<String, Object> item = newItem(col, objects.getJSONObject(i), project, owner, req.optString("ownerFullName"), parent);
            save(col, item);
            ids.put(item.get("objectID"));
        }
        return ok(new JSONObject().put("objectIDs", ids));
    }

    /** The file goes into the project's static folder of its kind (destinationObjectID), made on first use. */
    private static LocalBackend.Response uploadFileInStaticFolder(JSONObject req) throws Exception {
        String col = req.optString("collectionID"), project = req.optString("projectID"), owner = req.optString("ownerID");
        String kind = req.optString("destinationObjectID");
        if (project.isEmpty() || owner.isEmpty() || kind.isEmpty() || req.optString("objectID").isEmpty())
            return missing("projectID, ownerID, destinationObjectID or objectID");
        String folderID = project + "_" + kind;
        Map<String, Object> folder = item(col, folderID);
        if (folder == null) {
            String name = kind.substring(0, 1).toUpperCase(Locale.ROOT) + kind.substring(1);
            folder = newItem(col, new JSONObject().put("objectID", folderID).put("name", name).put("type", "folder"),
                    project, owner, req.optString("ownerFullName"), null);
            folder.put("static", true);
            save(col, folder);
        }
        JSONObject file = new JSONObject().put("objectID", req.getString("objectID")).put("name", req.optString("fileName"))
                .put("type", "file").put("mimeType", req.optString("mimeType")).put("cloudURL", req.opt("cloudURL"))
                .put("storagePath", req.opt("storagePath")).put("dimension", req.optLong("dimension"));
        Map<String, Object> item = newItem(col, file, project, owner, req.optString("ownerFullName"), folder);
        save(col, item);
        return ok(new JSONObject().put("folderID", folderID).put("objectID", item.get("objectID")));
    }

    private static LocalBackend.Response renameObject(LocalBackend.Request r) throws Exception {
        String col = r.param("collectionID"), newName = r.param("newName");
        Map<String, Object> item = item(col, r.param("objectID"));
        if (item == null) return LocalBackend.Response.error(404, "No object " + r.param("objectID"));
        if (newName == null || newName.trim().isEmpty()) return missing("newName");
        item.put("name", newName);
        save(col, item);
        return ok(new JSONObject().put("objectID", item.get("objectID")).put("name", newName));
    }

    /**
     * Bin (deleted) or restore the items with all they hold. A binned item is at the top of the bin of
     * each user who can see it; a restore moves it to destinationObjectID and places what it holds under its own parent.
     */
    private static LocalBackend.Response setDeleted(LocalBackend.Request r, List<String> ids, boolean deleted) throws Exception {
        String col = r.param("collectionID"), user = r.param("userID");
        if (user == null || ids.isEmpty()) return missing("userID or objectIDs[]");
        Map<String, Object> destination = item(col, r.param("destinationObjectID"));
        for (String id : ids) {
            Map<String, Object> item = item(col, id);
            if (item == null) return LocalBackend.Response.error(404, "No object " + id);
            if (!editor(item, user)) return LocalBackend.Response.error(403, "No edit right on " + id);
        }
        for (String id : ids) {
            List<Map<String, Object>> all = tree(col, item(col, id));
            if (!deleted) for (Map<String, Object> i : all) placeUnder(i, i == all.get(0) ? destination : item(col, (String) i.get("parentID")));
            else for (Map.Entry<String, Object> e : map(all.get(0), "allowedAccessIDs").entrySet())
                if (Boolean.TRUE.equals(e.getValue())) map(all.get(0), "isRootForUserIDs").put(e.getKey(), true);
            for (Map<String, Object> i : all) {
                i.put("deleted", deleted);
                save(col, i);
            }
        }
        return ok(new JSONObject().put("objectIDs", new JSONArray(ids)).put("deleted", deleted));
    }

    private static LocalBackend.Response moveObjects(LocalBackend.Request r, List<String> ids) throws Exception {
        String col = r.param("collectionID"), user = r.param("userID");
        if (user == null || ids.isEmpty()) return missing("userID or sourceObjectIDs[]");
        Map<String, Object> destination = item(col, r.param("destinationObjectID"));
        if (destination == null && r.param("destinationObjectID") != null)
            return LocalBackend.Response.error(404, "No destination " + r.param("destinationObjectID"));
        if (destination != null && !editor(destination, user)) return LocalBackend.Response.error(403, "No edit right on the destination");
        for (String id : ids) {
            Map<String, Object> item = item(col, id);
            if (item == null) return LocalBackend.Response.error(404, "No object " + id);
            if (!editor(item, user)) return LocalBackend.Response.error(403, "No edit right on " + id);
            List<Map<String, Object>> all = tree(col, item);
            for (Map<String, Object> i : all)
                if (destination != null && i.get("itemID").equals(destination.get("itemID")))
                    return LocalBackend.Response.error(400, "A folder cannot go into itself");
            for (Map<String, Object> i : all) {
                if (destination != null)
                    for (Map.Entry<String, Object> e : map(destination, "allowedAccessIDs").entrySet())
                        if (Boolean.TRUE.equals(e.getValue()) && !allowed(i, e.getKey())) grant(i, e.getKey(), editor(destination, e.getKey()), false);
                if (i == item) placeUnder(i, destination);
                save(col, i);
            }
        }
        return ok(new JSONObject().put("objectIDs", new JSONArray(ids)));
    }

    /** Shares the item (and all it holds) with e-mails as editors or viewers; 470 when the sender may not edit it. */
    private static LocalBackend.Response shareObjects(JSONObject req) throws Exception {
        String col = req.optString("collectionID"), owner = req.optString("ownerID");
        Map<String, Object> item = item(col, req.optString("itemID", null));
        if (item == null) return LocalBackend.Response.error(404, "No object " + req.optString("itemID"));
        if (!editor(item, owner)) return LocalBackend.Response.error(470, "The sender may not share this object");
        Map<String, Boolean> users = new LinkedHashMap<>();
        for (String key : new String[]{"viewerEmails", "editorEmails"}) {
            JSONArray emails = req.optJSONArray(key);
            for (int i = 0; emails != null && i < emails.length(); i++) {
                String email = emails.getString(i).trim();
                String id = userIdByEmail(email);
                users.put(id != null ? id : placeholder(email), key.equals("editorEmails"));
            }
        }
        Map<String, Object> parent = item(col, (String) item.get("parentID"));
        for (Map<String, Object> i : tree(col, item)) {
            for (Map.Entry<String, Boolean> u : users.entrySet())
                grant(i, u.getKey(), u.getValue(), i == item && !allowed(parent, u.getKey()));
            save(col, i);
        }
        return ok(new JSONObject().put("objectID", item.get("objectID")).put("userIDs", new JSONArray(users.keySet())));
    }

    /** editorIDs become editors, viewerIDs viewers, of the item and all it holds (users it is shared with). */
    private static LocalBackend.Response updatePermissions(JSONObject req) throws Exception {
        String col = req.optString("collectionID");
        Map<String, Object> item = item(col, req.optString("objectID", null));
        if (item == null) return LocalBackend.Response.error(404, "No object " + req.optString("objectID"));
        for (Map<String, Object> i : tree(col, item)) {
            for (String key : new String[]{"editorIDs", "viewerIDs"}) {
                JSONArray ids = req.optJSONArray(key);
                for (int k = 0; ids != null && k < ids.length(); k++)
                    if (allowed(i, ids.getString(k)) && !ids.getString(k).equals(i.get("ownerID")))
                        grant(i, ids.getString(k), key.equals("editorIDs"), false);
            }
            save(col, i);
        }
        return ok(new JSONObject().put("objectID", item.get("objectID")));
    }

    private static LocalBackend.Response unshareObjects(LocalBackend.Request r) throws Exception {
        String col = r.param("collectionID"), user = r.param("userID");
        Map<String, Object> item = item(col, r.param("objectID"));
        if (item == null) return LocalBackend.Response.error(404, "No object " + r.param("objectID"));
        if (user == null || !editor(item, user)) return LocalBackend.Response.error(470, "The sender may not unshare this object");
        List<String> users = r.params("userIDsToUnshare[]");
        for (Map<String, Object> i : tree(col, item)) {
            for (String u : users) if (!u.equals(i.get("ownerID"))) revoke(i, u);
            save(col, i);
        }
        return ok(new JSONObject().put("objectID", item.get("objectID")).put("userIDs", new JSONArray(users)));
    }

    /** [{"userID", "email"}] of the registered users among the ids. */
    private static LocalBackend.Response usersInfos(List<String> ids) throws Exception {
        JSONArray infos = new JSONArray();
        for (String id : ids) {
            Object user = read("users/" + id).getValue();
            if (user instanceof Map && ((Map<?, ?>) user).get("email") != null)
                infos.put(new JSONObject().put("userID", id).put("email", ((Map<?, ?>) user).get("email")));
        }
        return ok(infos);
    }

    /** Adds users to (or removes them from) the project's workspace, and so to (from) all its items. */
    private static LocalBackend.Response workspaceUsers(LocalBackend.Request r, boolean add) throws Exception {
        String col = r.param("collectionID"), project = r.param("projectID");
        if (project == null) return missing("projectID");
        Map<String, Object> doc = shareDocument(col, project);
        if (doc == null) {
            doc = new HashMap<>();
            doc.put("projectID", project);
        }
        List<Object> users = list(doc, "workspaceUserIDs");
        List<String> changed = new ArrayList<>();
        for (String u : r.params("workspaceUserIDs[]")) {
            if (u.isEmpty() || add == users.contains(u)) continue;
            if (add) users.add(u); else users.remove(u);
            changed.add(u);
        }
        Tasks.await(collection(shareCollection(col)).document(project).set(doc));
        for (Map<String, Object> i : find(collection(col).whereEqualTo("projectID", project))) {
            for (String u : changed) {
                if (u.equals(i.get("ownerID"))) continue;
                if (add) grant(i, u, true, i.get("parentID") == null); else revoke(i, u);
            }
            if (!changed.isEmpty()) save(col, i);
        }
        return ok(new JSONObject().put("projectID", project).put("workspaceUserIDs", new JSONArray(users)));
    }

    /** Hands the accesses given to the e-mail before it signed up over to its user id. */
    private static LocalBackend.Response replacePlaceholder(LocalBackend.Request r) throws Exception {
        String col = r.param("collectionID"), email = r.param("email");
        if (email == null) return missing("email");
        String user = userIdByEmail(email);
        if (user == null) return LocalBackend.Response.error(404, "No user with e-mail " + email);
        String placeholder = placeholder(email);
        int n = 0;
        for (Map<String, Object> i : find(collection(col).whereEqualTo(FieldPath.of("allowedAccessIDs", placeholder), true))) {
            boolean asEditor = list(i, "editorIDs").contains(placeholder);
            boolean root = Boolean.TRUE.equals(map(i, "isRootForUserIDs").get(placeholder));
            revoke(i, placeholder);
            grant(i, user, asEditor, root);
            save(col, i);
            n++;
        }
        return ok(new JSONObject().put("userID", user).put("replaced", n));
    }

    /** The e-mail in its database-key form, as the app's share screen reads such ids back. */
    private static String placeholder(String email) {
        return email.replace("pun", "¿").replace(".", "pun").replace("#", ":").replace("$", ";").replace("[", "<").replace("]", ">");
    }
}

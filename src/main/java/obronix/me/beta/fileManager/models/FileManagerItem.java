/*
 * Holds one file or folder record: storage details, ownership, parent and project links, and which
 * user IDs may view, edit or access it. A shared comparator orders records with folders ahead of
 * files and by lower-cased name within a type. Helper methods answer whether a user ID is in the
 * viewer or editor list and list the IDs whose access flag is true; the list adapter reads these
 * together with type, MIME type, size and timestamp when it draws a row.
 */
package obronix.me.beta.fileManager.models;

import com.google.firebase.Timestamp;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class FileManagerItem {

    /**
     * Type checks use equalsIgnoreCase, so "Folder" also counts as a folder.
     */
    public static final String TYPE_FOLDER = "folder";
    public static final String TYPE_FILE = "file";

    /**
     * Records of the same type, ignoring case, sort by lower-cased name, so "alpha" comes before
     * "Beta". Otherwise a record typed file sorts after the other, so a folder precedes a file.
     * Type and name must be non-null.
     */
    public static Comparator<FileManagerItem> FileManagerItemComparatorByTypeAndName = new Comparator<FileManagerItem>() {
        public int compare(FileManagerItem o1, FileManagerItem o2) {
            String type1 = o1.getType();
            String type2 = o2.getType();
            if(type1.equalsIgnoreCase(type2)){
                String name1 = o1.getName().toLowerCase();
                String name2 = o2.getName().toLowerCase();
                return name1.compareTo(name2);
            }else{
                if(type1.equalsIgnoreCase(TYPE_FILE))
                    return 1;
                else
                    return -1;
            }
        }
    };

    private String cloudURL;
    private boolean deleted;
    private long dimension;
    private String itemID;
    private String mimeType;
    private String name;
    private String objectID;
    private String ownerFullName;
    private String ownerID;
    private String parentID;
    private String projectID;
    private String storagePath;
    /**
     * The adapter turns this into text through Util.convertFirestoreTimestamp and shows an empty
     * date if that throws.
     */
    private Timestamp timestamp;
    private String type;
    private Map<String, Boolean> allowedAccessIDs;
    private Map<String, Boolean> isRootForUserIDs;
    private List<String> viewerIDs;
    private List<String> editorIDs;
    /**
     * Gson reads and writes this field under the JSON key "static", which cannot be used as a Java
     * field name.
     */
    @SerializedName("static")
    private boolean isStatic;

    /**
     * Leaves every field at its default: null references, false and 0.
     */
    public FileManagerItem() {}

    /**
     * Leaves the access maps, viewer and editor lists null and isStatic false, so the presence
     * checks return false and getListAllowedAccessIDs throws NullPointerException for such a
     * record.
     */
    public FileManagerItem(String cloudURL, boolean deleted, long dimension, String itemID, String mimeType, String name, String objectID, String ownerFullName, String ownerID, String parentID, String projectID, String storagePath, Timestamp timestamp, String type) {
        this.cloudURL = cloudURL;
        this.deleted = deleted;
        this.dimension = dimension;
        this.itemID = itemID;
        this.mimeType = mimeType;
        this.name = name;
        this.objectID = objectID;
        this.ownerFullName = ownerFullName;
        this.ownerID = ownerID;
        this.parentID = parentID;
        this.projectID = projectID;
        this.storagePath = storagePath;
        this.timestamp = timestamp;
        this.type = type;
    }

    /**
     * Maps and lists are stored by reference, so later changes the caller makes to them show
     * through this record.
     */
    public FileManagerItem(String cloudURL, boolean deleted, long dimension, Map<String, Boolean> allowedAccessIDs, Map<String, Boolean> isRootForUserIDs, List<String> viewerIDs, List<String> editorIDs, String itemID, String mimeType, String name, String objectID, String ownerFullName, String ownerID, String parentID, String projectID, String storagePath, Timestamp timestamp, String type, boolean isStatic) {
        this.cloudURL = cloudURL;
        this.deleted = deleted;
        this.dimension = dimension;
        this.allowedAccessIDs = allowedAccessIDs;
        this.isRootForUserIDs = isRootForUserIDs;
        this.viewerIDs = viewerIDs;
        this.editorIDs = editorIDs;
        this.itemID = itemID;
        this.mimeType = mimeType;
        this.name = name;
        this.objectID = objectID;
        this.ownerFullName = ownerFullName;
        this.ownerID = ownerID;
        this.parentID = parentID;
        this.projectID = projectID;
        this.storagePath = storagePath;
        this.timestamp = timestamp;
        this.type = type;
        this.isStatic = isStatic;
    }

    public Map<String, Boolean> getIsRootForUserIDs() {
        return isRootForUserIDs;
    }

    public void setIsRootForUserIDs(Map<String, Boolean> isRootForUserIDs) {
        this.isRootForUserIDs = isRootForUserIDs;
    }

    public List<String> getViewerIDs() {
        return viewerIDs;
    }

    public void setViewerIDs(List<String> viewerIDs) {
        this.viewerIDs = viewerIDs;
    }

    public List<String> getEditorIDs() {
        return editorIDs;
    }

    public void setEditorIDs(List<String> editorIDs) {
        this.editorIDs = editorIDs;
    }

    public Map<String, Boolean> getAllowedAccessIDs() {
        return allowedAccessIDs;
    }

    public void setAllowedAccessIDs(Map<String, Boolean> allowedAccessIDs) {
        this.allowedAccessIDs = allowedAccessIDs;
    }

    public String getCloudURL() {
        return cloudURL;
    }

    public void setCloudURL(String cloudURL) {
        this.cloudURL = cloudURL;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public long getDimension() {
        return dimension;
    }

    public void setDimension(long dimension) {
        this.dimension = dimension;
    }

    public String getItemID() {
        return itemID;
    }

    public void setItemID(String itemID) {
        this.itemID = itemID;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getObjectID() {
        return objectID;
    }

    public void setObjectID(String objectID) {
        this.objectID = objectID;
    }

    public String getOwnerFullName() {
        return ownerFullName;
    }

    public void setOwnerFullName(String ownerFullName) {
        this.ownerFullName = ownerFullName;
    }

    public String getOwnerID() {
        return ownerID;
    }

    public void setOwnerID(String ownerID) {
        this.ownerID = ownerID;
    }

    public String getParentID() {
        return parentID;
    }

    public void setParentID(String parentID) {
        this.parentID = parentID;
    }

    public String getProjectID() {
        return projectID;
    }

    public void setProjectID(String projectID) {
        this.projectID = projectID;
    }

    public String getStoragePath() {
        return storagePath;
    }

    public void setStoragePath(String storagePath) {
        this.storagePath = storagePath;
    }

    public Timestamp getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Timestamp timestamp) {
        this.timestamp = timestamp;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isStatic() {
        return isStatic;
    }

    public void setStatic(boolean aStatic) {
        isStatic = aStatic;
    }

    /**
     * A null viewer list counts as no viewers; List.contains needs an exact, case-sensitive match
     * of the ID.
     */
    public boolean isViewerPresent(String userID){
        if (viewerIDs !=null &&viewerIDs.contains(userID))
            return true;
        else
            return false;
    }

    /**
     * Same rule as isViewerPresent, applied to the editor list.
     */
    public boolean isEditorPresent(String userID){
        if(editorIDs != null && editorIDs.contains(userID))
            return true;
        else
            return false;
    }

    /**
     * Returns the keys whose flag is true, in the map's iteration order, and drops keys mapped to
     * false. A null map, or a null flag failing to unbox, throws NullPointerException.
     */
    public ArrayList<String> getListAllowedAccessIDs(){
        ArrayList<String> returnList = new ArrayList<>();
        for(Map.Entry<String, Boolean> map: allowedAccessIDs.entrySet()){
            if(map.getValue()){
                returnList.add(map.getKey());
            }
        }

        return returnList;
    }
}

/*
 * Plain data holder for an object's sharing settings. It carries a collection ID, an object ID,
 * its parent object ID, and lists of editor and viewer IDs. Values come either from the full
 * constructor or, after the empty constructor, from the setters one field at a time.
 */
package obronix.me.beta.fileManager.utils.POSTrequest;

import java.util.List;

public class POSTUpdateShareObject {

    private String collectionID;
    private String objectID;
    private String parentObjectID;

    private List<String> editorIDs;
    private List<String> viewerIDs;

    /**
     * Keeps the caller's list references as they are, so later changes to those lists show through
     * the getters.
     */
    public POSTUpdateShareObject(String collectionID, String objectID, String parentObjectID, List<String> editorIDs, List<String> viewerIDs) {
        this.collectionID = collectionID;
        this.objectID = objectID;
        this.parentObjectID = parentObjectID;
        this.editorIDs = editorIDs;
        this.viewerIDs = viewerIDs;
    }

    /**
     * Leaves every field null until the setters are called.
     */
    public POSTUpdateShareObject() {
    }

    public String getCollectionID() {
        return collectionID;
    }

    public void setCollectionID(String collectionID) {
        this.collectionID = collectionID;
    }

    public String getObjectID() {
        return objectID;
    }

    public void setObjectID(String objectID) {
        this.objectID = objectID;
    }

    public String getParentObjectID() {
        return parentObjectID;
    }

    public void setParentObjectID(String parentObjectID) {
        this.parentObjectID = parentObjectID;
    }

    public List<String> getEditorIDs() {
        return editorIDs;
    }

    public void setEditorIDs(List<String> editorIDs) {
        this.editorIDs = editorIDs;
    }

    public List<String> getViewerIDs() {
        return viewerIDs;
    }

    public void setViewerIDs(List<String> viewerIDs) {
        this.viewerIDs = viewerIDs;
    }
}

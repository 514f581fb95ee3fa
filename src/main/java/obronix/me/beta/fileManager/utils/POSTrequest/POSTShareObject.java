package obronix.me.beta.fileManager.utils.POSTrequest;

import java.util.ArrayList;

/**
 * Body of the shareObjects request: the item to share and the emails of its new editors and
 * viewers. Like POSTUplodadFiles it has no accessors; Gson serialises the fields.
 */
public class POSTShareObject {

    private String collectionID;
    private String projectID;
    private String projectCreatorID;
    private String ownerID;
    private String itemID;
    private ArrayList<String> editorEmails;
    private ArrayList<String> viewerEmails;
    private String language;

    public POSTShareObject(String collectionID, String projectID, String projectCreatorID, String ownerID, String itemID, ArrayList<String> editorEmails, ArrayList<String> viewerEmails, String language) {
        this.collectionID = collectionID;
        this.projectID = projectID;
        this.projectCreatorID = projectCreatorID;
        this.ownerID = ownerID;
        this.itemID = itemID;
        this.editorEmails = editorEmails;
        this.viewerEmails = viewerEmails;
        this.language = language;
    }
}

/*
 * Data holder for one batch of file objects placed into a destination object within a collection
 * and project. It records the owner's ID and full name with the batch. The nested ObjectItem
 * describes each file, and all values are set only through the constructors, since neither class
 * declares getters or setters.
 */
package obronix.me.beta.fileManager.utils.POSTrequest;

import java.util.List;

public class POSTUplodadFiles {

    private String collectionID;
    private String projectID;
    private String ownerID;
    private String ownerFullName;
    private String destinationObjectID;

    private List<ObjectItem> objects;

    /**
     * Stores the given list reference as it is, not a copy.
     */
    public POSTUplodadFiles(String collectionID, String projectID, String ownerID, String ownerFullName, String destinationObjectID, List<ObjectItem> objects) {
        this.collectionID = collectionID;
        this.projectID = projectID;
        this.ownerID = ownerID;
        this.ownerFullName = ownerFullName;
        this.destinationObjectID = destinationObjectID;
        this.objects = objects;
    }


    /**
     * One file entry with name, storage path, type, object ID, cloud URL, MIME type and a boxed
     * Long dimension, which may be null.
     */
    public static class ObjectItem{
        public ObjectItem(String name, String storagePath, String type, String objectID, String cloudURL, String mimeType, Long dimension) {
            this.name = name;
            this.storagePath = storagePath;
            this.type = type;
            this.objectID = objectID;
            this.cloudURL = cloudURL;
            this.mimeType = mimeType;
            this.dimension = dimension;
        }

        private String name;
        private String storagePath;
        private String type;
        private String objectID;
        private String cloudURL;
        private String mimeType;
        private Long dimension;
    }

}

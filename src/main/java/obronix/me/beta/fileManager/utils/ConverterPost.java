/*
 * Converts file manager items and share choices into the POSTUplodadFiles, POSTShareObject and
 * POSTUpdateShareObject request objects. Each method is a static single-pass mapping with no
 * shared state.
 */
package obronix.me.beta.fileManager.utils;

import obronix.me.beta.data.source.model.Project;
import obronix.me.beta.data.source.model.User;
import obronix.me.beta.fileManager.models.FileManagerItem;
import obronix.me.beta.fileManager.models.UserToShare;
import obronix.me.beta.fileManager.utils.POSTrequest.POSTShareObject;
import obronix.me.beta.fileManager.utils.POSTrequest.POSTUpdateShareObject;
import obronix.me.beta.fileManager.utils.POSTrequest.POSTUplodadFiles;
import obronix.me.beta.utils.Util;

import java.util.ArrayList;
import java.util.List;

public class ConverterPost {
    public static POSTUplodadFiles convert(String collection, String projectID, String objectOwnerID, String objectOwnerUserLang, ArrayList<FileManagerItem> objects) {
        List<POSTUplodadFiles.ObjectItem> items = new ArrayList<>();
        // Overwritten for each item, so the owner name sent is the last item's; an empty list
        // leaves it as "".
        String ownerFullname = "";
        for (FileManagerItem object : objects) {
            ownerFullname = object.getOwnerFullName();
            items.add(new POSTUplodadFiles.ObjectItem(object.getName(), object.getStoragePath(), object.getType(), object.getObjectID(), object.getCloudURL(), object.getMimeType(), Long.valueOf(object.getDimension())));
        }
        return new POSTUplodadFiles(collection, projectID, objectOwnerID, ownerFullname, objectOwnerUserLang, items);
    }

    public static POSTShareObject convertShareObject(String collection, Project project, String projectID, User objectOwner, FileManagerItem destinationObject, ArrayList<UserToShare> usersToShare) {
        ArrayList<String> emailEditors = new ArrayList<>();
        ArrayList<String> emailViewers = new ArrayList<>();
        // Users whose permission is 0 or any value other than 1 or 2 go into neither list and are
        // left out of the request.
        for(UserToShare user : usersToShare) {
            // 2 = editor, 1 = viewer (spinner positions)
            if(user.getPermission() == 2) {
                emailEditors.add(user.getEmail());
            } else if(user.getPermission() == 1) {
                emailViewers.add(user.getEmail());
            }
        }
        // The projectID argument is passed last, separately from project.getId(), and the
        // destination is identified by getItemID.
        return new POSTShareObject(collection, project.getId(), project.getProjectCreatorId(), objectOwner.getId(), destinationObject.getItemID(), emailEditors, emailViewers, projectID);
    }

    public static POSTUpdateShareObject convertUpdateShareObject(String collection, FileManagerItem destinationObject, ArrayList<String> existingUserIDs, ArrayList<String> removedUserIDs) {
        String filePath;
        // A parent id that Util.isStringNull rejects is sent as an empty file path; otherwise the
        // parent id itself becomes the path.
        if(Util.isStringNull(destinationObject.getParentID())) {
            filePath = "";
        } else {
            filePath = destinationObject.getParentID();
        }
        return new POSTUpdateShareObject(collection, destinationObject.getObjectID(), filePath, existingUserIDs, removedUserIDs);
    }
}

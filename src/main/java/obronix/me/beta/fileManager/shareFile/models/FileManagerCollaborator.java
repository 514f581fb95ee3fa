/*
 * Holds a Collaborator together with a privilege string in a mutable pair. The constructor sets
 * both fields, which can later be read or replaced through getters and setters without any checks
 * on either value.
 */
package obronix.me.beta.fileManager.shareFile.models;

import obronix.me.beta.projectInvitation.Collaborator;

public class FileManagerCollaborator {

    private Collaborator collaborator;
    private String privilege;

    public FileManagerCollaborator(Collaborator collaborator, String privilege) {
        this.collaborator = collaborator;
        this.privilege = privilege;
    }

    public Collaborator getCollaborator() {
        return collaborator;
    }

    public void setCollaborator(Collaborator collaborator) {
        this.collaborator = collaborator;
    }

    public String getPrivilege() {
        return privilege;
    }

    public void setPrivilege(String privilege) {
        this.privilege = privilege;
    }
}

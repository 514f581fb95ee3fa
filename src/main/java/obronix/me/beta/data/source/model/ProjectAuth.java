/*
 * Records nine per-module boolean flags for a project, together with an email and a list of folder
 * IDs. Project holds one of these and clones it along with itself; clone here also copies the
 * folder list, so the two copies share no mutable state. isEverythingHidden reports whether every
 * module flag is off.
 */
package obronix.me.beta.data.source.model;

import java.io.Serializable;
import java.util.ArrayList;

public class ProjectAuth implements Cloneable, Serializable {

    private String email;
    private boolean isJournal, isCSEVisible, isInspection, isAccounting, isGallery, isTasks, isAttendances, isFolders, isScadenzario;
    /**
     * May be null; clone keeps null as null and otherwise copies the list.
     */
    private ArrayList<String> folderIDs;

    public ProjectAuth() {

    }

    /**
     * Argument order differs from the field declaration: folderIDs and email come between
     * isFolders and isScadenzario.
     */
    public ProjectAuth(boolean isJournal, boolean isCSEVisible, boolean isInspection, boolean isAccounting,
                       boolean isGallery, boolean isTasks, boolean isAttendances, boolean isFolders,
                       ArrayList<String> folderIDs, String email, boolean isScadenzario) {
        this.isJournal = isJournal;
        this.isCSEVisible = isCSEVisible;
        this.isInspection = isInspection;
        this.isAccounting = isAccounting;
        this.isGallery = isGallery;
        this.isTasks = isTasks;
        this.isAttendances = isAttendances;
        this.isFolders = isFolders;
        this.folderIDs = folderIDs;
        this.email = email;
        this.isScadenzario = isScadenzario;
    }

    public boolean isScadenzario() {
        return isScadenzario;
    }

    public void setScadenzario(boolean scadenzario) {
        isScadenzario = scadenzario;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public boolean isJournal() {
        return isJournal;
    }

    public void setJournal(boolean journal) {
        isJournal = journal;
    }

    public boolean isCSEVisible() {
        return isCSEVisible;
    }

    public void setCSEVisible(boolean CSEVisible) {
        isCSEVisible = CSEVisible;
    }

    public boolean isInspection() {
        return isInspection;
    }

    public void setInspection(boolean inspection) {
        isInspection = inspection;
    }

    public boolean isAccounting() {
        return isAccounting;
    }

    public void setAccounting(boolean accounting) {
        isAccounting = accounting;
    }

    public boolean isGallery() {
        return isGallery;
    }

    public void setGallery(boolean gallery) {
        isGallery = gallery;
    }

    public boolean isTasks() {
        return isTasks;
    }

    public void setTasks(boolean tasks) {
        isTasks = tasks;
    }

    public boolean isAttendances() {
        return isAttendances;
    }

    public void setAttendances(boolean attendances) {
        isAttendances = attendances;
    }

    public boolean isFolders() {
        return isFolders;
    }

    public void setFolders(boolean folders) {
        isFolders = folders;
    }

    public ArrayList<String> getFolderIDs() {
        return folderIDs;
    }

    public void setFolderIDs(ArrayList<String> folderIDs) {
        this.folderIDs = folderIDs;
    }

    @Override
    public Object clone() {
        try {
            ProjectAuth clone = (ProjectAuth) super.clone();
            if(folderIDs != null) {
                // A new ArrayList over the same String ids, so adding or removing ids on the clone
                // leaves the original's list unchanged.
                clone.folderIDs = new ArrayList<>(this.folderIDs);
            }
            return clone;
        } catch (CloneNotSupportedException e) {
            // ProjectAuth implements Cloneable, so this branch is not reached.
            return null;
        }
    }

    /**
     * True only when all nine flags are false; email and folderIDs are ignored. With only
     * isGallery set, it returns false.
     */
    public boolean isEverythingHidden() {
        return !isJournal && !isCSEVisible && !isInspection && !isAccounting
                && !isGallery && !isTasks && !isAttendances && !isFolders && !isScadenzario;
    }
}

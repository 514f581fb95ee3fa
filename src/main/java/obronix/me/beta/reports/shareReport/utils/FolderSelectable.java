package obronix.me.beta.reports.shareReport.utils;

import obronix.me.beta.documents.showDocuments.model.Folder;

/**
 * Pairs a folder with the selection flag of its checkbox in the select-folder list.
 */
public class FolderSelectable {

    private boolean isSelected;
    private Folder folder;

    public FolderSelectable(Folder folder, boolean isSelected) {
        this.isSelected = isSelected;
        this.folder = folder;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public Folder getFolder() {
        return folder;
    }
}

/*
 * Pairs a FileManagerItem with the selected flag that the list adapter toggles, reads and clears.
 */
package obronix.me.beta.fileManager.models;

public class FileManagerItemSelectable {

    private boolean isSelected;
    private FileManagerItem fileManagerItem;

    public FileManagerItemSelectable(FileManagerItem fileManagerItem, boolean isSelected) {
        this.isSelected = isSelected;
        this.fileManagerItem = fileManagerItem;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public FileManagerItem getFileManagerItem() {
        return fileManagerItem;
    }

    public void setFileManagerItem(FileManagerItem fileManagerItem) {
        this.fileManagerItem = fileManagerItem;
    }

    /**
     * Wrappers are equal when their items' IDs match ignoring case, whatever their flags; the
     * adapter's indexOf lookup relies on this. A null item, or a null ID on the other wrapper's
     * item, throws NullPointerException.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == this) return true;
        if (!(obj instanceof FileManagerItemSelectable)) {
            return false;
        }
        FileManagerItemSelectable fileManagerItemSelectable = (FileManagerItemSelectable) obj;

        return fileManagerItemSelectable.getFileManagerItem().getItemID().equalsIgnoreCase(this.getFileManagerItem().getItemID());
    }


}

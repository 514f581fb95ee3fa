/*
 * Couples a custom object with whether its row checkbox is ticked. The adapter keeps the flag here
 * so it outlives the row views and survives filtering.
 */
package obronix.me.beta.checklist.search.adapter;

import obronix.me.beta.checklist.POJOs.models.CustomObject;

public class Pair {

    private CustomObject customObject;
    private boolean isSelected;

    public Pair(CustomObject customObject, boolean isSelected) {
        this.customObject = customObject;
        this.isSelected = isSelected;
    }

    public CustomObject getCustomObject() {
        return customObject;
    }

    public void setCustomObject(CustomObject customObject) {
        this.customObject = customObject;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    @Override
    public boolean equals(Object obj) {
        // Two pairs are equal when their custom object ids match, ignoring case. A null or
        // non-Pair argument gives false, and both ids must be non-null.
        return obj == null || !(obj instanceof Pair) ? false : this.getCustomObject().getId().equalsIgnoreCase(((Pair) obj).getCustomObject().getId());
    }
}

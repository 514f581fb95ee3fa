package obronix.me.beta.task.util;

/**
 * One choice of the filter pickers: the picked object (contact, category, project or priority),
 * whether it is checked, and the text the row shows.
 */
public class PickerWrapperObject {

    private Object object;
    private boolean isSelected;
    private String description;

    public PickerWrapperObject(Object object, boolean isSelected, String description) {
        this.object = object;
        this.isSelected = isSelected;
        this.description = description;
    }

    public Object getObject() {
        return object;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public String getDescription() {
        return description;
    }
}

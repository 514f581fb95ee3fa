package obronix.me.beta.task.registry.util;

import obronix.me.beta.task.model.Contact;

/**
 * Couples a contact with whether it is checked in the contacts registry list.
 */
public class ContactSelectable {

    private Contact contact;
    private boolean isSelected;

    public ContactSelectable(Contact contact, boolean isSelected) {
        this.contact = contact;
        this.isSelected = isSelected;
    }

    public Contact getContact() {
        return contact;
    }

    public void setContact(Contact contact) {
        this.contact = contact;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}

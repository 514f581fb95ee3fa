/*
 * Shows contacts as list rows and keeps a per-row selection flag in a parallel int array, 0 for
 * unselected and 1 for selected. The array is rebuilt to the list's size whenever the list is
 * replaced, cleared or fully selected. getView binds each recycled row through a ViewHolder, which
 * sets the name, the company/role line and the checkbox from that array. Each row also has a popup
 * menu whose edit and delete items create a PopupManager for that contact and hand it to the
 * ContactView.
 */
package obronix.me.beta.contacts.adapter;

import obronix.me.beta.R;
import obronix.me.beta.contacts.ContactContract;
import obronix.me.beta.contacts.ContactView;
import obronix.me.beta.contacts.model.Contact;
import obronix.me.beta.contacts.util.PopupManager;
import obronix.me.beta.registry.adapter.OnItemClickListener;
import obronix.me.beta.utils.Util;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;

import java.util.ArrayList;

/**
 * BaseAdapter over an ArrayList of Contact; positions index both the list and the state array, so
 * the two must stay the same length.
 */
public class ContactAdapter extends BaseAdapter {

    private OnItemClickListener itemClickListener;
    private View previousSelectedView;

    private ArrayList<Contact> contacts;
    /**
     * Selection flag per position, 0 unselected and 1 selected; it is read in setRow and written
     * by the checkbox listener.
     */
    private int[] state;

    private ContactContract.Presenter presenter;
    private ContactView contactView;
    private Activity activity;
    private String source;

    /**
     * The list is stored before the state array is sized, because the array length is taken from
     * this.contacts.size(); a list of three contacts yields {0, 0, 0}, all unselected.
     */
    public ContactAdapter(ContactView contactView, ContactContract.Presenter presenter, ArrayList<Contact> contacts, String source) {
        this.setList(contacts);
        this.presenter = presenter;
        this.contactView = contactView;
        this.source = source;
        this.state = new int[this.contacts.size()];
        int i = 0;
        for (Contact item : this.contacts) {
            this.state[i] = 0;
            i = i + 1;
        }
        this.itemClickListener = itemClickListener;
        this.previousSelectedView = null;
        this.activity = activity;
    }

    /**
     * Swaps in a new list, rebuilds the state array to match its length with every entry
     * unselected, then asks the list view to redraw.
     */
    public void replaceData(ArrayList<Contact> contacts) {
        this.setList(contacts);
        this.state = new int[contacts.size()];
        int i = 0;
        for (Contact item : contacts) {
            this.state[i] = 0;
            i = i + 1;
        }
        notifyDataSetChanged();
    }

    /**
     * Clears every selection by allocating a fresh zeroed array; no redraw is requested, so rows
     * already on screen show the change only when getView binds them again.
     */
    public void resetAll() {
        this.state = new int[this.contacts.size()];
        int i = 0;
        for (Contact item : this.contacts) {
            this.state[i] = 0;
            i = i + 1;
        }
    }

    /**
     * Marks every contact selected, e.g. four contacts give {1, 1, 1, 1}; as with resetAll,
     * visible rows update only when next bound.
     */
    public void setAll() {
        this.state = new int[this.contacts.size()];
        int i = 0;
        for (Contact item : this.contacts) {
            this.state[i] = 1;
            i = i + 1;
        }
    }

    /**
     * Returns the live array, not a copy, so checkbox clicks show up in it; after replaceData,
     * resetAll or setAll a new array exists and an earlier reference no longer tracks selections.
     */
    public int[] getState() {
        return this.state;
    }

    private void setList(ArrayList<Contact> contacts) {
        this.contacts = contacts;
    }

    @Override
    public int getCount() {
        return contacts.size();
    }

    @Override
    public Contact getItem(int i) {
        return contacts.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row id is the contact's hashCode, so the id follows the object and not its position.
        return contacts.get(i).hashCode();
    }

    /**
     * When the list view passes a recycled row, its stored ViewHolder is reused instead of looking
     * the child views up again; every row is then rebound for the current position.
     */
    @Override
    public View getView(int position, View row, ViewGroup viewGroup) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        ViewHolder holder = null;

        if (row == null) {
            row = inflater.inflate(R.layout.contact_item, viewGroup, false);
            holder = new ViewHolder(row);
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }
        holder.setRow(row.getContext(), contacts.get(position), position);

        return row;
    }

    /**
     * Inner class, so it reads the adapter's state array and source directly; one instance is
     * bound to each inflated row and rebound whenever the row is reused.
     */
    public class ViewHolder {
        private TextView name;
        private TextView companyText;
        private CheckBox checkBox;
        private ImageView modifyIcon;
        private View row;

        public ViewHolder(View row) {
            this.row = row;
            this.checkBox = (CheckBox) row.findViewById(R.id.checkObject);
            this.name = (TextView) row.findViewById(R.id.text_name);
            this.companyText = (TextView) row.findViewById(R.id.text_company);
            this.modifyIcon = (ImageView) row.findViewById(R.id.modifyIcon);
        }

        public void setRow(Context context, Contact contact, int pos) {
            name.setText(contact.getFullName());
            // When the adapter was built with source "file_manager" (any letter case), the
            // selection checkbox is hidden.
            if (source != null && source.equalsIgnoreCase("file_manager")) {
                checkBox.setVisibility(View.GONE);
            }

            // Joins company and role with a space, e.g. company "Acme" and role "Manager" give
            // "Acme Manager"; with only a role the text is " Manager", and with neither the line
            // is hidden.
            String exitString = "";
            if (!Util.isStringNull(contact.getCompany())) {
                exitString += contact.getCompany();
            }
            if (!Util.isStringNull(contact.getRole())) {
                exitString += " " + contact.getRole();
            }
            if (!Util.isStringNull(exitString)) {
                companyText.setText(exitString);
                companyText.setVisibility(View.VISIBLE);
            } else {
                companyText.setVisibility(View.GONE);
            }
            // The checkbox is set from the flag on every bind, because a recycled row still
            // carries the previous position's checked state.
            if (state[pos] == 0) {
                // unselected
                checkBox.setChecked(false);
            } else {
                // selected
                checkBox.setChecked(true);
            }

            // A new listener is attached on each bind, so a recycled row writes to the flag of its
            // current position, not the one it was first created for.
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!checkBox.isChecked()) {
                        state[pos] = 0;// unselected
                    } else {
                        state[pos] = 1; // selected
                    }
                }
            });
            modifyIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The menu is anchored on the row's edit icon; its listener is attached right
                    // after show(), before the user can pick an item.
                    PopupMenu popup = new PopupMenu(context, modifyIcon);
                    MenuInflater inflater = popup.getMenuInflater();
                    inflater.inflate(R.menu.menu_task_list, popup.getMenu());
                    popup.show();
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            switch (item.getItemId()) {
                                case R.id.modify_text:
                                    // Opens the edit dialog prefilled with this row's contact and
                                    // passes the manager to the view.
                                    PopupManager popupManager = new PopupManager(contactView, presenter, contact);
                                    popupManager.addContact();
                                    contactView.setPopupManager(popupManager);
                                    return true;
                                case R.id.delete_text:
                                    // Opens the delete confirmation for this row's contact;
                                    // returning true marks the menu click as handled, and any
                                    // other item returns false.
                                    PopupManager popupManager1 = new PopupManager(contactView, presenter, contact);
                                    popupManager1.showDeleteContactPopup();
                                    contactView.setPopupManager(popupManager1);
                                    return true;
                            }
                            return false;
                        }
                    });
                }
            });
        }
    }
}

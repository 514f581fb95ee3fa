/*
 * Shows contacts as rows with a full name and a checkbox, each wrapped in a ContactSelectable that
 * carries a selected flag. A checkbox click flips that flag in place, so getStatus hands back the
 * same list carrying the user's choices. A row's delete icon opens a confirmation dialog with this
 * adapter as the handler, and records the row's contact in selectedContact. After confirmation,
 * onDeleteImageClicked passes that contact to the presenter's deleteItemRegistry and calls start.
 * replaceData swaps the list and redraws.
 */
package obronix.me.beta.task.registry.adapters;

import obronix.me.beta.R;
import obronix.me.beta.checklist.form.util.OnDeleteImageClickHandler;
import obronix.me.beta.registry.adapter.OnItemClickListener;
import obronix.me.beta.task.model.Contact;
import obronix.me.beta.task.registry.CalendarRegistryDMContract;
import obronix.me.beta.task.registry.util.ContactSelectable;
import obronix.me.beta.task.registry.util.DeleteDialogUtil;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class RegistryContactAdapter extends BaseAdapter implements OnDeleteImageClickHandler {

    private CalendarRegistryDMContract.Presenter presenter;
    private ArrayList<ContactSelectable> contacts;
    private OnItemClickListener itemClickListener;
    private OnDeleteImageClickHandler onDeleteImageClickHandler;
    private Activity activity;
    /**
     * The contact whose delete icon was tapped last. It is null until then and is read by
     * onDeleteImageClicked.
     */
    private Contact selectedContact;
    private View previousSelectedView;

    public RegistryContactAdapter(CalendarRegistryDMContract.Presenter presenter, ArrayList<ContactSelectable> contacts) {
        setList(contacts);
        this.presenter = presenter;
        previousSelectedView = null;
        onDeleteImageClickHandler = this;
    }

    public void replaceData(ArrayList<ContactSelectable> contacts) {
        setList(contacts);
        notifyDataSetChanged();
    }

    private void setList(ArrayList<ContactSelectable> contacts) {
        this.contacts = contacts;
    }

    @Override
    public int getCount() {
        return contacts.size();
    }

    /**
     * Returns the live list rather than a copy, so selection flags changed by checkbox clicks are
     * visible to the caller.
     */
    public ArrayList<ContactSelectable> getStatus() {
        return contacts;
    }

    @Override
    public ContactSelectable getItem(int i) {
        return contacts.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Ids come from the wrapper's hashCode, so wrappers that hash alike share an id.
        return contacts.get(i).hashCode();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());

        ViewHolder viewHolder;
        // Inflates a row only when none is recycled and keeps the holder in the tag. Rebinding
        // always follows, because a recycled row shows another position.
        if (view == null) {
            view = inflater.inflate(R.layout.journal_dm_registry_item, viewGroup, false);
            viewHolder = new ViewHolder(view);

            view.setTag(viewHolder);
        } else
            viewHolder = (ViewHolder) view.getTag();

        viewHolder.setRow(view.getContext(), contacts.get(i), i);
        return view;
    }

    @Override
    public void onDeleteImageClicked(AlertDialog dialog) {
        dialog.dismiss();
        // selectedContact was set by the delete listener of the row whose dialog is being
        // confirmed.
        presenter.deleteItemRegistry(selectedContact);
        presenter.start();
    }

    public class ViewHolder {

        private View row;
        private TextView emailText;
        private ImageView deleteIcon;
        private CheckBox checkBox;

        public ViewHolder(View row) {
            this.row = row;
            checkBox = row.findViewById(R.id.checkObject);
            emailText = row.findViewById(R.id.text_email);
            deleteIcon = row.findViewById(R.id.modifyIcon);
        }

        public void setRow(Context context, ContactSelectable contactSelectable, int i) {

            emailText.setText(contactSelectable.getContact().getFullName());
            // A recycled checkbox keeps the checked state of the row it showed before, so it is
            // reset from the model on every bind.
            if(contactSelectable.isSelected())
                checkBox.setChecked(true);
            else
                checkBox.setChecked(false);

            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Flips the model flag instead of reading the checkbox. This keeps the two in
                    // step because the bind above set the checkbox from that same flag.
                    contactSelectable.setSelected(!contactSelectable.isSelected());
                }
            });

            deleteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DeleteDialogUtil.showDeletePicturePopup(onDeleteImageClickHandler, view.getContext(), 0);
                    // show does not block, so the contact is recorded before the delete button can
                    // be pressed.
                    selectedContact = contactSelectable.getContact();
                }
            });
        }
    }
}

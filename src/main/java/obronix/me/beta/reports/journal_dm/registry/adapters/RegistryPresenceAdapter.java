/*
 * Shows presences as "name - role" rows, each with a checkbox and a delete icon. A parallel int
 * array, state, holds one entry per presence: 1 for checked and 0 for unchecked. The array is
 * rebuilt whenever the list changes, so checks never carry over to new data, and the fragment
 * reads it through getState to collect the checked presences by index. Checkbox clicks write into
 * state and getView reads from it, so a recycled row shows the check for its own position.
 */
package obronix.me.beta.reports.journal_dm.registry.adapters;

import obronix.me.beta.R;
import obronix.me.beta.registry.adapter.OnItemClickListener;
import obronix.me.beta.reports.journal_dm.models.JournalPresence;
import obronix.me.beta.reports.journal_dm.registry.RegistryDMContract;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class RegistryPresenceAdapter extends BaseAdapter {

    private ArrayList<JournalPresence> presences;
    private OnItemClickListener itemClickListener;
    private RegistryDMContract.Presenter presenter;
    private Activity activity;
    private View previousSelectedView;
    /**
     * Index i matches presences index i. Its length equals the list size after the constructor,
     * replaceData, resetAll and setAll.
     */
    private int[] state;

    public RegistryPresenceAdapter(RegistryDMContract.Presenter presenter, ArrayList<JournalPresence> list) {
        setList(list);
        this.presenter = presenter;
        // A new int array already holds zeros, and the loop then sets every entry to 0 explicitly.
        state = new int[presences.size()];
        int pos = 0;
        for (JournalPresence user : presences) {
            state[pos] = 0;
            pos++;
        }
        this.itemClickListener = itemClickListener;
        previousSelectedView = null;
        this.activity = activity;
    }

    /**
     * Swaps in the new list, makes a zeroed state of the new size and refreshes. For example,
     * three presences with the second checked, replaced by two presences, leave state {0, 0}.
     */
    public void replaceData(ArrayList<JournalPresence> presences) {
        setList(presences);
        state = new int[presences.size()];
        int pos = 0;
        for (JournalPresence user : presences) {
            state[pos] = 0;
            pos++;
        }
        notifyDataSetChanged();
    }

    /**
     * Unchecks every entry in state without refreshing, so the caller must refresh the list before
     * visible checkboxes show the change.
     */
    public void resetAll() {
        state = new int[presences.size()];
        int pos = 0;
        for (JournalPresence user : presences) {
            state[pos] = 0;
            pos++;
        }
    }

    /**
     * Marks every entry as checked. Like resetAll, it does not refresh the rows.
     */
    public void setAll() {
        state = new int[presences.size()];
        int pos = 0;
        for (JournalPresence user : presences) {
            state[pos] = 1;
            pos++;
        }
    }

    /**
     * Returns the adapter's own array, so it shows the current checks, and writes to it change
     * them.
     */
    public int[] getState() {
        return state;
    }

    private void setList(ArrayList<JournalPresence> presences) {
        this.presences = presences;
    }

    @Override
    public int getCount() {
        return presences.size();
    }

    @Override
    public JournalPresence getItem(int position) {
        return presences.get(position);
    }

    @Override
    public long getItemId(int position) {
        return presences.get(position).hashCode();
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        RegistryPresenceAdapter.ViewHolder holder;

        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        if (view == null) {
            view = inflater.inflate(R.layout.journal_dm_registry_item, parent, false);

            holder = new RegistryPresenceAdapter.ViewHolder(view);

            view.setTag(holder);
        } else {
            holder = (RegistryPresenceAdapter.ViewHolder) view.getTag();
        }

        // Passes the position so the holder can read and write the matching state entry.
        holder.setRow(view.getContext(), presences.get(position), position);

        return view;
    }

    public class ViewHolder {
        private View row;
        private CheckBox checkBox;
        private ImageView deleteIcon;
        private TextView emailText;

        public ViewHolder(View view) {
            row = view;
            checkBox = (CheckBox) row.findViewById(R.id.checkObject);
            emailText = (TextView) row.findViewById(R.id.text_email);
            deleteIcon = (ImageView) row.findViewById(R.id.modifyIcon);
        }

        public void setRow(Context context, JournalPresence user, final int pos) {
            // Builds the row text as "Name - Role" from the two fields of the presence.
            emailText.setText(user.getName() + " - " + user.getRole());

            // Restores the check from state, because a recycled checkbox still shows the value of
            // its old row.
            if (state[pos] == 0) {
                checkBox.setChecked(false);
            } else {
                checkBox.setChecked(true);
            }

            // A CheckBox toggles itself before its click listener runs, so isChecked already holds
            // the new value that is copied into state.
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!checkBox.isChecked()) {
                        state[pos] = 0;
                    } else {
                        state[pos] = 1;
                    }
                }
            });

            // Only asks the presenter to delete the presence. The adapter does not remove it from
            // its own list.
            deleteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    presenter.deleteItemRegistry(user);
                }
            });
        }
    }
}

/*
 * A list adapter that shows subcontractors by company name. Each row's add button opens the
 * subcontractor popup with the fragment and that entry, and its delete button asks the presenter
 * to remove the entry.
 */
package obronix.me.beta.reports.journal_dm.registry.adapters;

import obronix.me.beta.R;
import obronix.me.beta.reports.journal_dm.models.JournalSubcontractor;
import obronix.me.beta.reports.journal_dm.registry.RegistryDMContract;
import obronix.me.beta.reports.journal_dm.registry.RegistyDMView;
import obronix.me.beta.reports.journal_dm.registry.util.PopupManager;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class RegistrySubcontractorAdapter extends BaseAdapter {

    private ArrayList<JournalSubcontractor> subcontractors;
    private RegistryDMContract.Presenter presenter;
    private RegistyDMView registyDMView;

    public RegistrySubcontractorAdapter(RegistyDMView registyDMView, RegistryDMContract.Presenter presenter, ArrayList<JournalSubcontractor> list) {
        setList(list);
        this.registyDMView = registyDMView;
        this.presenter = presenter;
    }

    public void replaceData(ArrayList<JournalSubcontractor> subcontractors) {
        setList(subcontractors);
        notifyDataSetChanged();
    }

    private void setList(ArrayList<JournalSubcontractor> subcontractors) {
        this.subcontractors = subcontractors;
    }

    @Override
    public int getCount() {
        return subcontractors.size();
    }

    @Override
    public JournalSubcontractor getItem(int position) {
        return subcontractors.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the entry's hash code, so two entries that are equal share the same id.
        return subcontractors.get(position).hashCode();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;

        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // Uses the same row layout as the equipment adapter. A new row is inflated only when there
        // is no recycled view.
        if (view == null) {
            view = inflater.inflate(R.layout.journal_dm_registry_item_input, parent, false);

            holder = new ViewHolder(view);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Passes the fragment rather than a context, because the add popup for subcontractors
        // takes the fragment.
        holder.setRow(registyDMView, subcontractors.get(position), position);

        return view;
    }

    public class ViewHolder {
        private View row;
        private TextView add;
        private TextView emailText;
        private CheckBox checkBox;
        private ImageView modIcon;
        private RelativeLayout delete;

        public ViewHolder(View view) {
            row = view;
            add = (TextView) row.findViewById(R.id.add);
            emailText = (TextView) row.findViewById(R.id.text_email);
            delete = (RelativeLayout) row.findViewById(R.id.delete);
        }

        /**
         * The view parameter is the fragment. The click listeners name their own argument clicked
         * so that view still refers to the fragment inside them.
         */
        public void setRow(RegistyDMView view, JournalSubcontractor user, final int pos) {
            emailText.setText(user.getCompanyName());

            add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View clicked) {
                    // The popup receives the fragment, the presenter and the subcontractor this
                    // row showed when it was bound.
                    PopupManager.addSubcontractor(view, presenter, user);
                }
            });

            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View clicked) {
                    // Only asks the presenter to delete the subcontractor. The adapter leaves its
                    // list unchanged.
                    presenter.deleteItemRegistry(user);
                }
            });
        }
    }
}

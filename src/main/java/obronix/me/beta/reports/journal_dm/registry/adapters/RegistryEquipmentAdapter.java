/*
 * A list adapter that shows equipment entries by their description. Each row has an add button
 * that opens the equipment popup for that entry and a delete button that asks the presenter to
 * remove it. Rows are reused through a holder kept in the view tag.
 */
package obronix.me.beta.reports.journal_dm.registry.adapters;

import obronix.me.beta.R;
import obronix.me.beta.registry.adapter.OnItemClickListener;
import obronix.me.beta.reports.journal_dm.models.JournalEquipment;
import obronix.me.beta.reports.journal_dm.registry.RegistryDMContract;
import obronix.me.beta.reports.journal_dm.registry.RegistyDMView;
import obronix.me.beta.reports.journal_dm.registry.util.PopupManager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class RegistryEquipmentAdapter extends BaseAdapter {

    private ArrayList<JournalEquipment> equipmentList;
    private OnItemClickListener itemClickListener;
    private RegistryDMContract.Presenter presenter;
    private RegistyDMView registyDMView;
    private android.view.View previousSelectedView;

    public RegistryEquipmentAdapter(RegistyDMView registyDMView, RegistryDMContract.Presenter presenter, ArrayList<JournalEquipment> list) {
        this.registyDMView = registyDMView;
        setList(list);
        this.presenter = presenter;
        this.itemClickListener = itemClickListener;
        previousSelectedView = null;
    }

    /**
     * Keeps the given list by reference and refreshes the rows. Later changes to that list show up
     * on the next redraw.
     */
    public void replaceData(ArrayList<JournalEquipment> equipmentList) {
        setList(equipmentList);
        notifyDataSetChanged();
    }

    private void setList(ArrayList<JournalEquipment> list) {
        equipmentList = list;
    }

    @Override
    public int getCount() {
        return equipmentList.size();
    }

    @Override
    public JournalEquipment getItem(int position) {
        return equipmentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the entry's hash code, so two entries that are equal share the same id.
        return equipmentList.get(position).hashCode();
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        RegistryEquipmentAdapter.ViewHolder holder;

        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // A row is inflated only when there is no recycled view. Otherwise the holder stored in
        // its tag is reused.
        if (view == null) {
            view = inflater.inflate(R.layout.journal_dm_registry_item_input, parent, false);

            holder = new RegistryEquipmentAdapter.ViewHolder(view);

            view.setTag(holder);
        } else {
            holder = (RegistryEquipmentAdapter.ViewHolder) view.getTag();
        }

        // Rebinds on every call because a recycled row still has the listeners of its old
        // position. Setting new click listeners replaces the old ones.
        holder.setRow(view.getContext(), equipmentList.get(position), position);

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
         * The listeners capture the entry for this position, so a click acts on the entry the row
         * currently shows.
         */
        public void setRow(Context context, JournalEquipment equip, final int pos) {
            emailText.setText(equip.getDescription());

            add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The popup receives the fragment, the presenter and the entry that was
                    // clicked.
                    PopupManager.addEquipment(registyDMView, presenter, equip);
                }
            });

            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    presenter.deleteItemRegistry(equip);
                }
            });
        }
    }
}

/*
 * Shows a list of custom objects, each with a checkbox, and narrows the list by typed text. The
 * constructor wraps every object in a Pair that carries its ticked state and puts the same Pair
 * into two lists: filteredPair holds them all, and pairs holds the ones now shown. ValueFilter
 * builds a new shown list from filteredPair and records the typed text in pattern, which
 * ViewHolder reads when it binds a row. Both lists share the same Pair objects, so a checkbox
 * ticked while the list is filtered stays ticked once the filter is cleared.
 */
package obronix.me.beta.checklist.search.adapter;

import obronix.me.beta.R;
import obronix.me.beta.checklist.POJOs.models.CustomObject;
import obronix.me.beta.checklist.POJOs.models.Field;
import obronix.me.beta.checklist.search.ChecklistSearchContract;
import obronix.me.beta.checklist.utils.CustomObjectTextViewLayout;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class CustomObjectSearchViewAdapter extends BaseAdapter implements Filterable {

    /**
     * Rows now shown. getCount and getItem index this list, and publishResults replaces it.
     */
    private ArrayList<Pair> pairs = new ArrayList<>();
    private Map<String, CustomObject> customObjects;
    ValueFilter valueFilter;
    private ChecklistSearchContract.Presenter presenter;
    /**
     * Text of the last non-empty filter, or "" once the filter is cleared. It is set by
     * performFiltering and handed to every bound row.
     */
    private String pattern;
    /**
     * Every pair, in the constructor's iteration order. It is not changed after construction, and
     * the filter always searches this list.
     */
    private ArrayList<Pair> filteredPair = new ArrayList<>();

    public CustomObjectSearchViewAdapter(Map<String, CustomObject> customObjects,
                                         ChecklistSearchContract.Presenter presenter) {
        Map<String, String> pairs = new TreeMap<>();
        this.customObjects = customObjects;
        for (Map.Entry<String, CustomObject> entry : customObjects.entrySet()) {
            String key = entry.getKey();
            CustomObject customObject = entry.getValue();
            // Ids come from the map keys. Pair.equals compares these ids, and the filter relies on
            // that to add each pair only once.
            customObject.setId(key);
            Pair pair = new Pair(customObject, false);
            this.pairs.add(pair);
            filteredPair.add(pair);
        }
        this.presenter = presenter;
    }

    @Override
    public Filter getFilter() {
        if (valueFilter == null) {
            valueFilter = new ValueFilter();
        }
        return valueFilter;
    }

    @Override
    public int getCount() {
        return pairs.size();
    }

    @Override
    public Pair getItem(int position) {
        // The position counts within the shown list, not within all pairs.
        return pairs.get(position);
    }

    /**
     * Every pair, including those the current filter hides.
     */
    public ArrayList<Pair> getAllPairs() {
        return filteredPair;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View row = inflater.inflate(R.layout.custom_object_registry_adapter, parent, false);
        ViewHolder viewHolder = new ViewHolder(row);
        row.setTag(viewHolder);
        viewHolder.setRow(getItem(position));
        return row;
    }

    public class ViewHolder {
        private CheckBox checkbox;
        private CustomObjectTextViewLayout customObjectTextViewLayout;
        private View row;

        public ViewHolder(View row) {
            this.row = row;
            this.customObjectTextViewLayout = row.findViewById(R.id.relative_custom);
            this.checkbox = row.findViewById(R.id.checkbox);
        }

        public void setRow(Pair pair) {
            customObjectTextViewLayout.bind(pair.getCustomObject().getFields());
            // The text layout receives the current filter text together with the fields.
            customObjectTextViewLayout.setData(pair.getCustomObject().getFields(), CustomObjectSearchViewAdapter.this.pattern);
            // The state is set before the listener is attached, so binding does not write back
            // into the Pair. Later taps update the Pair, which outlives this row view.
            checkbox.setChecked(pair.isSelected());
            checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    pair.setSelected(isChecked);
                }
            });
        }
    }

    /**
     * Keeps a pair when any space-separated word of the constraint appears, ignoring case, in the
     * pair's field values joined with spaces. Example: the constraint "red box" against the fields
     * "Red car" gives the text "Red car ", whose upper case contains "RED", so the pair is kept.
     * Words are ORed, and empty words from doubled spaces are skipped.
     */
    private class ValueFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            if (constraint != null && constraint.length() > 0) {
                List<Pair> filterList = new ArrayList<>();
                for (int i = 0; i < filteredPair.size(); i++) {
                    Pair pair = filteredPair.get(i);
                    String text = "";
                    CustomObjectSearchViewAdapter.this.pattern = constraint.toString();
                    for (Map.Entry<String, Field> entry : pair.getCustomObject().getFields().entrySet()) {
                        text = text.concat(entry.getValue().getValue() + " ");
                    }
                    String[] words = CustomObjectSearchViewAdapter.this.pattern.split(" ");
                    for(String word : words) {
                        if (!word.isEmpty() && text.toUpperCase().contains(word.toUpperCase())) {
                            // Several words may match the same pair. contains uses Pair.equals, so
                            // the pair is added only once.
                            if (!filterList.contains(filteredPair.get(i))) {
                                filterList.add(filteredPair.get(i));
                            }
                        }
                    }
                }
                results.count = filterList.size();
                results.values = filterList;
            } else {
                // A null or empty constraint clears the pattern and returns the full list itself,
                // not a copy. After publishing, pairs and filteredPair are then the same object.
                CustomObjectSearchViewAdapter.this.pattern = "";
                results.count = filteredPair.size();
                results.values = filteredPair;
            }
            return results;

        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Android runs this on the UI thread after performFiltering. Swapping the list and
            // then notifying makes the list view re-read getCount and getView.
            pairs = (ArrayList<Pair>) results.values;
            notifyDataSetChanged();
        }
    }
}

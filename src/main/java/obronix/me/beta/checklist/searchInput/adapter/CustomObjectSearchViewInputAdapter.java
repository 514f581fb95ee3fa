/*
 * A list adapter for the search screen that wraps each custom object in an unselected Pair and
 * shows the rows that match the current query. Two lists are kept: filteredPair holds every row
 * built at construction, and pairs holds the rows on screen. The filter always searches
 * filteredPair and replaces pairs with its result; getCount and getItem read pairs. The filter
 * also records the query in pattern, which each row passes to its layout. A row's add button opens
 * a RegistryCustomObjectDialogInputManager for that row's object, limited to the section's "input"
 * fields.
 */
package obronix.me.beta.checklist.searchInput.adapter;

import obronix.me.beta.R;
import obronix.me.beta.checklist.POJOs.models.CustomObject;
import obronix.me.beta.checklist.POJOs.models.Field;
import obronix.me.beta.checklist.search.adapter.Pair;
import obronix.me.beta.checklist.searchInput.ChecklistSearchInputContract;
import obronix.me.beta.checklist.searchInput.ChecklistSearchInputView;
import obronix.me.beta.checklist.searchInput.util.RegistryCustomObjectDialogInputManager;
import obronix.me.beta.checklist.utils.CustomObjectTextViewLayout;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class CustomObjectSearchViewInputAdapter extends BaseAdapter  implements Filterable {

    private ChecklistSearchInputView view;

    /**
     * Rows currently shown; replaced by the list returned from each filter run.
     */
    private ArrayList<Pair> pairs = new ArrayList<>();
    private Map<String, CustomObject> customObjects = new TreeMap<>();
    /**
     * All rows built in the constructor. Filtering always starts from this list, so widening a
     * query brings back rows that a narrower one removed.
     */
    private ArrayList<Pair> filteredPair = new ArrayList<>();

    private ChecklistSearchInputContract.Presenter presenter;


    public CustomObjectSearchViewInputAdapter(ChecklistSearchInputView view, Map<String, CustomObject> customObjects, ChecklistSearchInputContract.Presenter presenter) {
        this.customObjects = customObjects;
        this.view = view;
        // Writes each map key into its object through setId, so the caller's objects are changed
        // in place. Row order follows the map's iteration order; for a TreeMap that is sorted by
        // key.
        Iterator iterator = customObjects.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, CustomObject> entry = (Map.Entry<String, CustomObject>) iterator.next();
            String id = entry.getKey();
            CustomObject customObject = entry.getValue();
            customObject.setId(id);
            Pair pair = new Pair(customObject, false);
            pairs.add(pair);
            filteredPair.add(pair);
        }


        this.presenter = presenter;
    }

    @Override
    public Filter getFilter() {
        // Created on first use and reused after that, so later calls return the same filter.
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
        return pairs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // A new row is inflated on every call, and convertView is not reused.
        convertView = inflater.inflate(R.layout.custom_object_registry_input_adapter, parent, false);
        ViewHolder holder = new ViewHolder(convertView);
        convertView.setTag(holder);
        holder.setRow(getItem(position));
        return convertView;
    }

    private ValueFilter valueFilter;

    /**
     * Last query seen by the filter, or "" for an empty query; setRow passes it to each row's
     * layout.
     */
    private String pattern;

    private class ValueFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();

            // A null or empty query returns filteredPair itself, so pairs then refers to the same
            // list object.
            if (constraint != null && constraint.length() > 0) {
                List<Pair> filterList = new ArrayList<>();
                for (int i = 0; i < filteredPair.size(); i++) {

                    Pair pair = filteredPair.get(i);
                    pattern = constraint.toString();

                    Iterator iterator = pair.getCustomObject().getFields().entrySet().iterator();
                    String all = "";
                    while (iterator.hasNext()) {
                        Map.Entry<String, Field> entry = (Map.Entry<String, Field>) iterator.next();
                        String value = entry.getValue().getValue();


                        // Joins all field values, each followed by a space. For example, "Ana" and
                        // "12" give "Ana 12 ". A null value adds the text "null".
                        all = all + value + " ";
                    }

                    // Tokens match with OR, case-insensitively: "an 99" keeps "Ana 12 " because
                    // "AN" is found. A double or leading space gives an empty token, which is
                    // skipped.
                    String[] array = pattern.split(" ");

                    for (String s : array) {
                        if (!s.isEmpty() && (all.toUpperCase().contains(s.toUpperCase())) &&
                                (!filterList.contains(filteredPair.get(i)))) {
                            filterList.add(filteredPair.get(i));
                        }
                    }
                }
                results.count = filterList.size();
                results.values = filterList;
            } else {
                pattern = "";
                results.count = filteredPair.size();
                results.values = filteredPair;
            }
            return results;

        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread after filtering and swaps in the result before the list
            // redraws.
            pairs = (ArrayList<Pair>) results.values;
            notifyDataSetChanged();
        }

    }


    public class ViewHolder {
        private View row;
        private CustomObjectTextViewLayout customObjectTextViewLayout;
        private TextView addButton;

        public ViewHolder(View convertView) {
            this.row = convertView;
            customObjectTextViewLayout = (CustomObjectTextViewLayout) row.findViewById(R.id.relative_custom);
            addButton = row.findViewById(R.id.add);
        }

        public void setRow(final Pair pair) {
            // Binds the row's fields, then passes them again with the current pattern.
            customObjectTextViewLayout.bind(pair.getCustomObject().getFields());
            customObjectTextViewLayout.setData(pair.getCustomObject().getFields(), pattern);

            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Map<String, Field> fields = new TreeMap<>();
                    Iterator iterator = presenter.getSelectedSection().getFields().entrySet().iterator();

                    while (iterator.hasNext()) {
                        Map.Entry<String, Field> entry = (Map.Entry<String, Field>) iterator.next();
                        String id = entry.getKey();
                        Field field = entry.getValue();
                        // The opposite of the fragment's create handler: this keeps only fields
                        // whose usage is "input", ignoring case.
                        if (field.getUsage().equalsIgnoreCase("input")) {
                            fields.put(id, field);
                        }
                    }


                    // Passes the row's own object, so the dialog works on that existing object
                    // instead of a new one.
                    new RegistryCustomObjectDialogInputManager(CustomObjectSearchViewInputAdapter.this.view, presenter, fields, pair.getCustomObject()).showDialog();

                }
            });
        }
    }

}

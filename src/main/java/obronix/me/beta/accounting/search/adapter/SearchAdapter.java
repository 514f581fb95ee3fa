/*
 * Shows a filterable list of Production, Equipment, Worker and Material items and reports taps on
 * each row. ValueFilter matches the typed text against a string built from each item's fields,
 * stores the text in pattern and swaps mData for the matches. getView then picks a row layout by
 * whether pattern is empty, and ViewHolder.setRow highlights every occurrence of pattern in the
 * row text. mStringFilterList keeps the list passed to the constructor, so each filter pass starts
 * from all items rather than from the previous result. Row taps go to the click listener and taps
 * on the menu area go to the menu listener.
 */
package obronix.me.beta.accounting.search.adapter;

import obronix.me.beta.R;
import obronix.me.beta.accounting.model.Equipment;
import obronix.me.beta.accounting.model.Material;
import obronix.me.beta.accounting.model.Production;
import obronix.me.beta.accounting.model.Worker;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.BackgroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SearchAdapter extends BaseAdapter implements Filterable {

    /**
     * List currently shown; publishResults replaces it with each filter result.
     */
    private List<Object> mData;
    /**
     * The constructor's list, never reassigned, so clearing the text brings every item back.
     */
    private List<Object> mStringFilterList;
    private LayoutInflater inflater;
    ValueFilter valueFilter;
    private ArrayList<Object> objects = new ArrayList<>();
    private OnItemClickListener onItemClickListener;
    private OnItemMenuListener onItemMenuListener;
    private RelativeLayout relativeMenuOption;
    /**
     * Last filter text; null or empty means no search is active, which selects the plain row
     * layout and turns off highlighting.
     */
    private String pattern;

    public SearchAdapter(List<Object> mData, OnItemClickListener onItemClickListener, OnItemMenuListener onItemMenuListener) {
        this.mData = mData;
        this.mStringFilterList = mData;
        this.onItemClickListener = onItemClickListener;
        this.onItemMenuListener = onItemMenuListener;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int i) {
        return mData.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids change whenever the filtered list changes.
        return i;
    }

    @Override
    public View getView(int i, View row, ViewGroup viewGroup) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());

        // A new row is inflated on each call, using the search layout while the filter text is
        // non-empty and the plain layout otherwise.
        if (pattern != null && !pattern.equalsIgnoreCase("") && pattern.length() >= 1) {
            row = inflater.inflate(R.layout.accounting_module_search_on_row, viewGroup, false);
            ViewHolder viewHolder = new ViewHolder(row);
            row.setTag(viewHolder);
            viewHolder.setRow(getItem(i));
        } else {
            row = inflater.inflate(R.layout.accounting_module_search_item_row, viewGroup, false);
            ViewHolder viewHolder = new ViewHolder(row);
            row.setTag(viewHolder);
            viewHolder.setRow(getItem(i));
        }
        return row;
    }

    @Override
    public Filter getFilter() {
        // One filter instance is created on first use and returned afterwards.
        if (valueFilter == null) {

            valueFilter = new ValueFilter();
        }

        return valueFilter;
    }

    private class ValueFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // Null or empty text clears pattern and returns the full original list.
            if (constraint != null && constraint.length() > 0) {
                List<Object> filterList = new ArrayList<Object>();

                for (int i = 0; i < mStringFilterList.size(); i++) {
                    Object obj = mStringFilterList.get(i);
                    String string = "";
                    pattern = constraint.toString();

                    // Builds the text to match: tariff code plus description for Production and
                    // Material, name plus role for Worker, description alone for Equipment.
                    // Anything not matched earlier is cast to Material, so the list must hold only
                    // these four types.
                    if (obj instanceof Production) {
                        string = ((Production) obj).getTariffCode() + " " + ((Production) obj).getDescription();
                    } else if (obj instanceof Equipment) {
                        string = ((Equipment) obj).getDescription();
                    } else if (obj instanceof Worker) {
                        string = ((Worker) obj).getName() + " - " + ((Worker) obj).getRole();
                    } else {
                        string = ((Material) obj).getTariffCode() + " " + ((Material) obj).getDescription();
                    }

                    // Case-insensitive substring test; for example, typing "ab" keeps a Worker
                    // named "Abel" with role "Cook", since "ABEL - COOK" contains "AB".
                    if (string.toUpperCase().contains(constraint.toString().toUpperCase())) {
                        filterList.add(mStringFilterList.get(i));
                    }
                }

                results.count = filterList.size();
                results.values = filterList;
            } else {
                pattern = "";
                results.count = mStringFilterList.size();
                results.values = mStringFilterList;
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Swapping the list and notifying makes getCount and getView use the new result and
            // pattern.
            mData = (List<Object>) results.values;
            notifyDataSetChanged();
        }

    }

    public class ViewHolder {
        private TextView desciption;
        private RelativeLayout totalLayout;
        private View row;
        private RelativeLayout checkLayout;
        private CheckBox checkBox;
        private RelativeLayout relativeMenuOption;

        public ViewHolder(View view) {
            this.row = view;
            desciption = (TextView) view.findViewById(R.id.task_title);
            totalLayout = (RelativeLayout) view.findViewById(R.id.inspectionItemRelative);
            checkLayout = (RelativeLayout) view.findViewById(R.id.relative_menu_inspection);
            checkBox = (CheckBox) view.findViewById(R.id.modInspection);
            relativeMenuOption = (RelativeLayout) view.findViewById(R.id.relative_menu_option);
        }

        /**
         * Shows only the description, or the name for a Worker, so a match found only in a tariff
         * code or role keeps the row but highlights nothing in it.
         */
        public void setRow(Object obj) {

            String string = "";
            if (obj instanceof Production) {
                string = ((Production) obj).getDescription();
            } else if (obj instanceof Equipment) {
                string = ((Equipment) obj).getDescription();
            } else if (obj instanceof Worker) {
                string = ((Worker) obj).getName();
            } else {
                string = ((Material) obj).getDescription();
            }

            SpannableStringBuilder spanBuilder = new SpannableStringBuilder(string);

            if (pattern != null && !pattern.equalsIgnoreCase("") && pattern.length() > 0) {
                String textSearch = string;
                // The search text is matched literally, as in the filter
                Pattern compile = Pattern.compile(Pattern.quote(pattern), Pattern.CASE_INSENSITIVE);
                Matcher matcher = compile.matcher(textSearch);
                // Every occurrence gets a yellow background; with pattern "ab", "Abab" is
                // highlighted over characters 0 to 2 and 2 to 4.
                while (matcher.find()) {
                    spanBuilder.setSpan(new BackgroundColorSpan(Color.YELLOW), matcher.start(), matcher.end(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                }

                desciption.setText(spanBuilder);

            } else {
                desciption.setText(string);
            }

            // Listeners are set on every call, so each one captures the item now bound to this
            // row; the three tap areas all report the same item to the click listener.
            totalLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClickListener.onItemClick(obj);
                }
            });

            checkLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClickListener.onItemClick(obj);
                }
            });

            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClickListener.onItemClick(obj);
                }
            });

            // Only the option area reports to the menu listener.
            relativeMenuOption.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemMenuListener.onItemMenu(obj);
                }
            });
        }

    }
}

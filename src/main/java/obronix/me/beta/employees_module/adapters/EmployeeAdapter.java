/*
 * Backs a filterable list of employees. Each row shows the name in bold followed by the company,
 * with the job title on the second line. ValueFilter searches the full list for the query in name,
 * surname, company or job title, replaces mData with the matches and stores the query in pattern.
 * setRow reads pattern to paint the matches yellow.
 */
package obronix.me.beta.employees_module.adapters;

import obronix.me.beta.R;
import obronix.me.beta.accounting.search.adapter.OnItemClickListener;
import obronix.me.beta.accounting.search.adapter.OnItemMenuListener;
import obronix.me.beta.attendences.model.Employee;
import obronix.me.beta.utils.Util;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.BackgroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmployeeAdapter extends BaseAdapter implements Filterable {
    /**
     * The list that is shown, read by getCount and getItem.
     */
    private ArrayList<Employee> mData;
    /**
     * The search source. Nothing in this class replaces it after construction.
     */
    private ArrayList<Employee> mStringFilterList;
    ValueFilter valueFilter;
    private ArrayList<Employee> objects = new ArrayList<Employee>();
    private LayoutInflater inflater;
    private RelativeLayout relativeMenuOption;
    private OnItemClickListener onItemClickListener;
    private OnItemMenuListener onItemMenuListener;
    /**
     * The last non-empty query, lowercased and trimmed, or null. It is set only in publishResults.
     */
    private String pattern;


    public EmployeeAdapter(ArrayList<Employee> data, OnItemClickListener onItemClickListener,
                           OnItemMenuListener onItemMenuListener) {
        this.mData = data;
        // Filtering replaces only mData, so an empty query restores this same list.
        this.mStringFilterList = data;
        this.onItemClickListener = onItemClickListener;
        this.onItemMenuListener = onItemMenuListener;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Employee getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position in the current filtered list, not a stable employee id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is never reused; each call inflates and binds a new row.
        View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.employee_item, parent, false);
        ViewHolder holder = new ViewHolder(row);
        row.setTag(holder);
        holder.setRow(getItem(position));
        return row;
    }


    public Filter getFilter() {
        if (valueFilter == null) {
            valueFilter = new ValueFilter();
        }
        return valueFilter;
    }

    public class ViewHolder {
        private View row;
        private TextView first_row;
        private TextView second_row;
        private TextView dateLabel;
        private RelativeLayout relativeMenuOption;
        private RelativeLayout totalLayout;


        public ViewHolder(View row) {
            this.row = row;
            first_row = (TextView) row.findViewById(R.id.first_row);
            second_row = (TextView) row.findViewById(R.id.second_row);
            dateLabel = (TextView) row.findViewById(R.id.date);
            totalLayout = (RelativeLayout) row.findViewById(R.id.inspectionItemRelative);
            relativeMenuOption = (RelativeLayout) row.findViewById(R.id.relative_menu_option);
        }

        public void setRow(final Employee employee) {
            // Plain concatenation, so a missing name or surname shows as null.
            String name = employee.getName() + " " + employee.getSurname();
            // A null job title becomes "" so the builder and the matcher below always get a
            // string.
            String label = employee.getJobTilte() != null ? employee.getJobTilte() : "";
            String totString = name + " - " + (!Util.isStringNull(employee.getCompanyName()) ? employee.getCompanyName() : "");
            SpannableStringBuilder word = new SpannableStringBuilder(totString);
            // The bold span covers only the name, up to name.length().
            word.setSpan(new StyleSpan(Typeface.BOLD), 0, name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            first_row.setText(word);
            second_row.setText(label);

            // With no query the bold text set above stays. With a query, the first row is replaced
            // by a highlighted copy that has no bold span.
            if (pattern != null && !pattern.equalsIgnoreCase("") && pattern.length() > 0) {
                SpannableStringBuilder wordSpan = new SpannableStringBuilder(totString);

                // The search text is matched literally, as in the filter
                Pattern pattern = Pattern.compile(Pattern.quote(EmployeeAdapter.this.pattern), Pattern.CASE_INSENSITIVE);
                Matcher matcher = pattern.matcher(totString);
                // Every case-insensitive occurrence gets its own yellow span, including
                // occurrences inside the company name.
                while (matcher.find()) {
                    wordSpan.setSpan(new BackgroundColorSpan(Color.YELLOW), matcher.start(), matcher.end(),
                            Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                }
                first_row.setText(wordSpan);

                SpannableStringBuilder wordSpan2 = new SpannableStringBuilder(label);
                pattern = Pattern.compile(Pattern.quote(EmployeeAdapter.this.pattern), Pattern.CASE_INSENSITIVE);
                // The job title is searched separately. A query that spans the company and the
                // title in the filter string highlights nothing here.
                matcher = pattern.matcher(label);
                while (matcher.find()) {
                    wordSpan2.setSpan(new BackgroundColorSpan(Color.YELLOW), matcher.start(), matcher.end(),
                            Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                }
                second_row.setText(wordSpan2);

            }

        }
    }

    /**
     * performFiltering runs on a worker thread; publishResults runs on the UI thread and sets
     * pattern there.
     */
    private class ValueFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // An all-space query passes this check, trims to "", and matches every employee.
            if (constraint != null && constraint.length() > 0) {
                String filterStr = constraint.toString().toLowerCase().trim();

                List<Employee> filterList = new ArrayList<>();
                // Every search runs over the full list, not over the previous result.
                for (Employee inspectionFolder : mStringFilterList) {
                    String name = inspectionFolder.getName() != null ? inspectionFolder.getName().toLowerCase() : "";
                    String surname = inspectionFolder.getSurname() != null ? inspectionFolder.getSurname().toLowerCase() : "";
                    String company = inspectionFolder.getCompanyName() != null ? inspectionFolder.getCompanyName().toLowerCase() : "";
                    String position = inspectionFolder.getJobTilte() != null ? inspectionFolder.getJobTilte().toLowerCase() : "";
                    // The fields are joined in the order name, surname, company, job title, with
                    // single spaces, so a query like "first last" matches across the name and
                    // surname.
                    String total = name + " " + surname + " " + company + " " + position;
                    if (total.contains(filterStr))
                        filterList.add(inspectionFolder);
                }
                results.count = filterList.size();
                results.values = filterList;
            } else {
                results.count = mStringFilterList.size();
                // The source list itself is returned, so mData and mStringFilterList become the
                // same list.
                results.values = mStringFilterList;
            }
            return results;
        }


        /**
         * The cast holds because values is always filterList or mStringFilterList.
         */
        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            //noinspection unchecked
            mData = (ArrayList<Employee>) results.values;
            // The query is normalised like filterStr. Spaces alone become "", which setRow
            // ignores.
            pattern = (constraint != null && constraint.length() > 0) ? constraint.toString().toLowerCase().trim() : null;
            // Rows are redrawn and bound again, which applies the new pattern.
            notifyDataSetChanged();
        }

    }
}

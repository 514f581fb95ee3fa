/*
 * Backs a filterable list of certificates, each paired with its employee. getView inflates a fresh
 * row for each position, and its ViewHolder fills in the employee name and company, the
 * certificate label, and the expiry date, coloured by a day difference. ValueFilter searches the
 * full list, replaces mData with the matches and stores the query in pattern. setRow then reads
 * pattern to paint matches yellow when the rebuilt rows are bound.
 */
package obronix.me.beta.employees_module.adapters;

import obronix.me.beta.R;
import obronix.me.beta.accounting.search.adapter.OnItemClickListener;
import obronix.me.beta.accounting.search.adapter.OnItemMenuListener;
import obronix.me.beta.employees_module.models.CertificateExpanded;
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

public class CertificateAdapter extends BaseAdapter implements Filterable {
    /**
     * The list that is shown, read by getCount and getItem. Each filter result replaces it.
     */
    private ArrayList<CertificateExpanded> mData;
    /**
     * The unfiltered list that every search runs over.
     */
    private ArrayList<CertificateExpanded> mStringFilterList;
    ValueFilter valueFilter;
    private ArrayList<CertificateExpanded> objects = new ArrayList<CertificateExpanded>();
    private LayoutInflater inflater;
    private RelativeLayout relativeMenuOption;
    private OnItemClickListener onItemClickListener;
    private OnItemMenuListener onItemMenuListener;
    /**
     * The last non-empty query, lowercased and trimmed, or null. Only publishResults writes it,
     * and setRow reads it to decide whether to highlight.
     */
    private String pattern;


    public CertificateAdapter(ArrayList<CertificateExpanded> data, OnItemClickListener onItemClickListener,
                              OnItemMenuListener onItemMenuListener) {
        this.mData = data;
        // Both fields start as the same list. Filtering only ever replaces mData, so an empty
        // query brings back the full source list.
        this.mStringFilterList = data;
        this.onItemClickListener = onItemClickListener;
        this.onItemMenuListener = onItemMenuListener;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public CertificateExpanded getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position in the current mData, so the same item gets a different id after
        // filtering.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored: every call inflates and binds a new row. The holder is stored in
        // the tag but is not read back in this class.
        View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.expanded_certificate_item, parent, false);
        ViewHolder holder = new ViewHolder(row);
        row.setTag(holder);
        holder.setRow(getItem(position));
        return row;
    }

    /**
     * Both the shown list and the list the filter searches are replaced, so the next filter
     * result is taken from the new list.
     */
    public void replaceData(ArrayList<CertificateExpanded> arr) {
        mData = arr;
        mStringFilterList = arr;
        notifyDataSetChanged();
    }


    /**
     * The filter is built once on first request and then reused, so every search goes through the
     * same ValueFilter.
     */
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

        public void setRow(final CertificateExpanded certificateExpanded) {
            // Plain concatenation, so a null name or surname appears as the text null.
            String name = certificateExpanded.getEmployee().getName() + " " + certificateExpanded.getEmployee().getSurname();
            String label = certificateExpanded.getCertificate().getLabel();
            String date = certificateExpanded.getCertificate().getExpirationDate();

            // Without a company the text still ends in " - ".
            String totString = name + " - " + (!Util.isStringNull(certificateExpanded.getEmployee().getCompanyName())
                    ? certificateExpanded.getEmployee().getCompanyName() : "");
            SpannableStringBuilder word = new SpannableStringBuilder(totString);
            // Only the name part, from 0 to name.length(), is bold; the dash and the company are
            // not.
            word.setSpan(new StyleSpan(Typeface.BOLD), 0, name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            first_row.setText(word);
            second_row.setText(label);
            dateLabel.setText(date);
            // Three colours are chosen from the day difference between today's date and the expiry
            // date. For example, -1 gives the first colour, 0 or 10 give the second, and 11 gives
            // the third.
            int daysDiff = Util.getDaysBetweenDate(Util.getCurrentDateddMMyyyy(), date);
            if (daysDiff < 0) {
                dateLabel.setTextColor(Color.parseColor("#dc143c"));
            } else if (daysDiff <= 10) {
                dateLabel.setTextColor(Color.parseColor("#daa520"));
            } else {
                dateLabel.setTextColor(Color.parseColor("#32cd32"));
            }
            // These checks leave two cases: null or empty means no active query, and anything else
            // turns on highlighting.
            if (pattern != null && !pattern.equalsIgnoreCase("") && pattern.length() > 0) {
                // Every match gets its own yellow span, including matches inside the company part.
                // Matches that run across fields in the filter string, such as the end of the
                // surname plus a space plus the start of the company, find nothing to highlight
                // here, because the company follows " - " in this text.
                SpannableStringBuilder wordSpan = new SpannableStringBuilder(totString);

                // The search text is matched literally, as in the filter
                Pattern pattern = Pattern.compile(Pattern.quote(CertificateAdapter.this.pattern), Pattern.CASE_INSENSITIVE);
                Matcher matcher = pattern.matcher(totString);
                while (matcher.find()) {
                    wordSpan.setSpan(new BackgroundColorSpan(Color.YELLOW), matcher.start(), matcher.end(),
                            Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                }
                first_row.setText(wordSpan);

                // The label is highlighted the same way. The date text is never highlighted, even
                // when the query matched only the date.
                SpannableStringBuilder wordSpan2 = new SpannableStringBuilder(label);
                pattern = Pattern.compile(Pattern.quote(CertificateAdapter.this.pattern), Pattern.CASE_INSENSITIVE);
                matcher = pattern.matcher(label);
                while (matcher.find()) {
                    wordSpan2.setSpan(new BackgroundColorSpan(Color.YELLOW), matcher.start(), matcher.end(),
                            Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                }
                second_row.setText(wordSpan2);

            } else {
                SpannableStringBuilder wordSpan = new SpannableStringBuilder(
                        totString);
                first_row.setText(wordSpan);
                SpannableStringBuilder wordSpan2 = new SpannableStringBuilder(
                        label);
                second_row.setText(wordSpan2);
            }

        }
    }

    /**
     * Filter runs performFiltering on a worker thread and publishResults on the UI thread. pattern
     * is written on the UI thread in publishResults.
     */
    private class ValueFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // The emptiness check uses the untrimmed constraint. A query of only spaces passes it,
            // trims to "", and every joined string contains "", so all items are returned.
            if (constraint != null && constraint.length() > 0) {
                String filterStr = constraint.toString().toLowerCase().trim();

                List<CertificateExpanded> filterList = new ArrayList<>();
                // The search always runs over the full source list, so typing more letters
                // searches everything again rather than the previous result.
                for (CertificateExpanded inspectionFolder : mStringFilterList) {
                    // Null fields become empty strings, so a missing value simply does not match.
                    String label = inspectionFolder.getCertificate().getLabel() != null ? inspectionFolder.getCertificate().getLabel().toLowerCase() : "";
                    String name = inspectionFolder.getEmployee().getName() != null ? inspectionFolder.getEmployee().getName().toLowerCase() : "";
                    String surname = inspectionFolder.getEmployee().getSurname() != null ? inspectionFolder.getEmployee().getSurname().toLowerCase() : "";
                    String date = inspectionFolder.getCertificate().getExpirationDate() != null ? inspectionFolder.getCertificate().getExpirationDate().toLowerCase() : "";
                    String company = inspectionFolder.getEmployee().getCompanyName() != null ? inspectionFolder.getEmployee().getCompanyName().toLowerCase() : "";
                    // The fields are joined in the order label, name, surname, company, date, with
                    // single spaces. A query can therefore span two neighbours, for example the
                    // end of the name, a space and the start of the surname.
                    String total = label + " " + name + " " + surname + " " + company + " " + date;
                    if (total.contains(filterStr))
                        filterList.add(inspectionFolder);
                }
                results.count = filterList.size();
                results.values = filterList;
            } else {
                // With no query the source list itself is returned, not a copy, so mData becomes
                // the same list as mStringFilterList again.
                results.count = mStringFilterList.size();
                results.values = mStringFilterList;
            }
            return results;
        }


        /**
         * results.values is always an ArrayList here: either the new filterList or
         * mStringFilterList.
         */
        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            //noinspection unchecked
            mData = (ArrayList<CertificateExpanded>) results.values;
            // The query is trimmed and lowercased the same way as filterStr. A query of only
            // spaces ends up as "", which setRow treats as no query.
            pattern = (constraint != null && constraint.length() > 0)
                    ? constraint.toString().toLowerCase().trim() : null;
            // Visible rows are bound again, which is when setRow applies the new pattern.
            notifyDataSetChanged();
        }

    }
}

/*
 * Supplies rows for an Android list of Production records, inflating or recycling a row in getView
 * and binding it through the inner ViewHolder. setRow picks one of two row layouts. When
 * UtilAccounting.isACorpoProcess accepts the unit of measure, the amount is shown as a percentage
 * of the item's total price. Otherwise the nonzero dimensions are joined with " x " and the cost
 * is amount times unit price. The isAccounting flag, fixed at construction, then shows or hides
 * the price and cost columns on every bind, and the delete area hands the Production to the
 * OnItemMenuListener.
 */
package obronix.me.beta.accounting.adapter;

import obronix.me.beta.R;
import obronix.me.beta.accounting.model.Production;
import obronix.me.beta.accounting.search.adapter.OnItemMenuListener;
import obronix.me.beta.accounting.search.util.UtilAccounting;
import obronix.me.beta.utils.Util;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class ProcessAdapter extends BaseAdapter {
    /**
     * Held by reference; replaceData swaps it and getList returns this same object.
     */
    private ArrayList<Production> productionObjects;
    private OnItemMenuListener onItemMenuListener;
    private boolean isAccounting;
    /**
     * Stored and returned for callers only; nothing in this adapter reads it.
     */
    private View previousSelectedView;
    /**
     * Source of the currency string resource for every bound row.
     */
    private Activity activity;

    public ProcessAdapter (Activity activity, ArrayList<Production> objectList, OnItemMenuListener onItemMenuListener, boolean isAccounting){
        productionObjects = objectList;
        this.onItemMenuListener = onItemMenuListener;
        this.isAccounting = isAccounting;
        this.activity = activity;
    }

    public void replaceData(ArrayList<Production> objectList){
        productionObjects = objectList;
        notifyDataSetChanged();
    }

    public ArrayList<Production> getList(){
        return productionObjects;
    }

    @Override
    public int getCount() {
        return productionObjects.size();
    }

    @Override
    public Production getItem(int position) {
        return productionObjects.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids come from Production.hashCode, so equal hashes give equal ids.
        return productionObjects.get(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        final ViewHolder viewHolder;
        // A new holder is inflated and tagged only when no recycled row is passed in; recycled
        // rows reuse the holder stored in their tag.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(R.layout.process_row_measures, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.setRow(getItem(position));
        return convertView;
    }

    public View getPreviousSelected(){
        return previousSelectedView;
    }
    public void setPrePreviousSelected(View view){
        previousSelectedView = view;
    }

    /**
     * Inner class, so setRow reads the adapter's activity, isAccounting and listener.
     */
    public class ViewHolder{
        /**Text Views Registro**/
        private TextView measure_note, descriptionText, unityText, measureText, uPricingText,
        totalCostText, timestampLabel, creatorNameLabel, totalCostlabel, unitPriceLabel, measuresLabel,
        totalQuantityUsedText, totalQuantityUsedLabel;

        /**Layouts**/
        private RelativeLayout relativeDelete;

        /**Others**/
        private View row;

        /**
         * Each view is looked up once per inflated row, so binding a recycled row needs no further
         * searches.
         */
        public ViewHolder (View item){
            /**Views Registro**/
            this.row = item;
            timestampLabel = (TextView) item.findViewById(R.id.timestamp_label);
            creatorNameLabel = (TextView) item.findViewById(R.id.creator_name);
            totalQuantityUsedText = item.findViewById(R.id.total_quantity_used_text);
            totalQuantityUsedLabel = item.findViewById(R.id.total_quantity_used_label);
            totalQuantityUsedText = item.findViewById(R.id.total_quantity_used_text);
            descriptionText = (TextView) item.findViewById(R.id.process_description);
            unityText = (TextView) item.findViewById(R.id.u_m_text);
            measureText = (TextView) item.findViewById(R.id.measure_text);
            uPricingText = (TextView) item.findViewById(R.id.u_pricing_text);
            totalCostText = (TextView) item.findViewById(R.id.total_cost_text);
            totalCostlabel = (TextView) item.findViewById(R.id.total_cost_label);
            relativeDelete = (RelativeLayout) item.findViewById(R.id.relative_delete);
            measure_note = (TextView) item.findViewById(R.id.measure_note);
            measuresLabel = (TextView) item.findViewById(R.id.measure_label);
            unitPriceLabel = (TextView) item.findViewById(R.id.u_pricing_label);
        }

        /**
         * Sets both the text and the visibility of each changing view on every call, since a
         * recycled row keeps whatever the last item left behind.
         */
        public void setRow(final Production item){
            String timestamp = item.getTimestamp();
            String creatorName = item.getCreatorName();

            // The legacy text timestamp is shown only when there is no Unix one; a Unix value goes
            // through Util.convertUnix; with neither, the timestamp and creator labels are hidden.
            if(item.getUnixTimestamp() == null && timestamp != null){ //retrocompat
                timestampLabel.setText(timestamp);
                timestampLabel.setVisibility(View.VISIBLE);
                creatorNameLabel.setText(creatorName);
                creatorNameLabel.setVisibility(View.VISIBLE);
            }else if (item.getUnixTimestamp() != null) {
                timestampLabel.setText(Util.convertUnix(item.getUnixTimestamp()));
                timestampLabel.setVisibility(View.VISIBLE);
                creatorNameLabel.setText(creatorName);
                creatorNameLabel.setVisibility(View.VISIBLE);
            }else{
                timestampLabel.setVisibility(View.GONE);
                creatorNameLabel.setVisibility(View.GONE);
            }


            // At most two decimals with thousands grouping, so 1500 prints as 1,500 and 2.0 as 2.
            DecimalFormat formatter = new DecimalFormat("#,###.##");

            descriptionText.setText(item.getDescription());
            unityText.setText(" " + item.getUnitOfMeasure());
            uPricingText.setText(" " + (formatter.format(item.getUnitPrice())) + " " + activity.getResources().getString(R.string.accounting_currency));

            measure_note.setText(item.getNote());

            String textTotalMeasure;

            // Percentage layout: the amount used is a percent of the item's total price, e.g. 15
            // against a total price of 200 gives 15 * 200 / 100 = 30.
            if(UtilAccounting.isACorpoProcess(item.getUnitOfMeasure())){
                measureText.setText(" " + formatter.format(item.getAmountUsed()) + " %");
                // Unit price and total quantity are hidden for this layout; the unit price is
                // shown again below when isAccounting is true.
                uPricingText.setVisibility(View.GONE);
                unitPriceLabel.setVisibility(View.GONE);
                totalQuantityUsedLabel.setVisibility(View.GONE);
                totalQuantityUsedText.setVisibility(View.GONE);

                textTotalMeasure = formatter.format(((item.getAmountUsed() * item.getTotalPrice()))/100);
                // The shared assignment after the branch replaces this text, adding a leading
                // space.
                totalCostText.setText(textTotalMeasure + " " + activity.getString(R.string.accounting_currency));
            }else {
                totalQuantityUsedLabel.setVisibility(View.VISIBLE);
                totalQuantityUsedText.setVisibility(View.VISIBLE);
                // Hidden here as well, but made visible again below when isAccounting is true.
                uPricingText.setVisibility(View.GONE);
                unitPriceLabel.setVisibility(View.GONE);
                totalQuantityUsedText.setText(" " + formatter.format(item.getAmountUsed()) + " " + item.getUnitOfMeasure());
                // This local shadows the measureText field, which is reached below through
                // this.measureText.
                String measureText = "";

                // A dimension is appended only when it is nonzero, each followed by " x ", so zero
                // dimensions leave no gap in the list.
                if(item.getParUg() != 0.0) {
                    measureText = measureText.concat("" + formatter.format(item.getParUg()));
                    measureText = measureText.concat(" x ");
                }

                if(item.getLength() != 0.0) {
                    measureText = measureText.concat("" + formatter.format(item.getLength()));
                    measureText = measureText.concat(" x ");
                }

                if(item.getWidth() != 0.0) {
                    measureText = measureText.concat("" + formatter.format(item.getWidth()));
                    measureText = measureText.concat(" x ");
                }

                if(item.getHeightWeight() != 0.0) {
                    measureText = measureText.concat("" + formatter.format(item.getHeightWeight()));
                    measureText = measureText.concat(" x ");
                }

                // Drops the last two characters of the final " x ": parUg 2 and length 3 give "2 x
                // 3 x ", which becomes "2 x 3 ". With no nonzero dimension the string stays empty
                // and is left unchanged.
                if(measureText.length() > 2) {
                    measureText = measureText.substring(0, measureText.length() - 2);
                }

                this.measureText.setText(" " + measureText + " " + item.getUnitOfMeasure());

                // Cost for this layout is amount used times unit price, e.g. 4 at 2.5 gives 10.
                textTotalMeasure = formatter.format(item.getAmountUsed() * item.getUnitPrice());

            }

            // Runs for both layouts, so every row gets the leading space and the currency suffix.
            totalCostText.setText(" " + textTotalMeasure + " " + activity.getResources().getString(R.string.accounting_currency));

            // Both branches set visibility explicitly, which restores views that another item hid
            // in a recycled row.
            if (!isAccounting){
                uPricingText.setVisibility(View.GONE);
                unitPriceLabel.setVisibility(View.GONE);
                totalCostText.setVisibility(View.GONE);
                totalCostlabel.setVisibility(View.GONE);
            }else{
                uPricingText.setVisibility(View.VISIBLE);
                unitPriceLabel.setVisibility(View.VISIBLE);
                totalCostText.setVisibility(View.VISIBLE);
                totalCostlabel.setVisibility(View.VISIBLE);
            }

            // Registered again on each bind so the click delivers the item this row now shows.
            relativeDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemMenuListener.onItemMenu(item);
                }
            });


        }
    }
}

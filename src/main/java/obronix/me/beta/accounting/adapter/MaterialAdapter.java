/*
 * Supplies rows for an Android list of Material records. getView inflates a row layout or reuses a
 * recycled one, then binds it through the inner ViewHolder. The holder fills in description,
 * quantity, unit price, total, note and the timestamp with its creator. The item list is held by
 * reference and replaced whole through replaceData, which also tells the list to redraw. A boolean
 * given at construction hides the price and total columns, and tapping a row's delete area passes
 * its Material to the supplied OnItemMenuListener.
 */
package obronix.me.beta.accounting.adapter;

import obronix.me.beta.R;
import obronix.me.beta.accounting.model.Material;
import obronix.me.beta.accounting.search.adapter.OnItemMenuListener;
import obronix.me.beta.utils.Util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class MaterialAdapter extends BaseAdapter {

    /**
     * The list is kept by reference, not copied, so changes made to it elsewhere appear after the
     * next redraw; a null list makes getCount throw.
     */
    private ArrayList<Material> materialObjects;
    private OnItemMenuListener onItemMenuListener;
    private boolean isAccounting;
    /**
     * Kept only for callers; this adapter stores and returns the view but never reads it.
     */
    private View previousSelectedView;
    /**
     * Captured from the row in getView so ViewHolder.setRow can look up the currency string; it is
     * null until the first getView call.
     */
    private Context context;

    public MaterialAdapter(ArrayList<Material> objectList, OnItemMenuListener onItemMenuListener, boolean isAccounting){
        materialObjects = objectList;
        this.onItemMenuListener = onItemMenuListener;
        this.isAccounting = isAccounting;
    }

    /**
     * Swaps in the new list and notifies observers, so the attached list view asks again for the
     * count and the rows.
     */
    public void replaceData(ArrayList<Material> objectList){
        materialObjects = objectList;
        notifyDataSetChanged();
    }

    public ArrayList<Material> getList(){
        return materialObjects;
    }

    @Override
    public int getCount() {
        return materialObjects.size();
    }

    @Override
    public Material getItem(int position) {
        return materialObjects.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids come from Material.hashCode, so two items with equal hash codes share an id, and an
        // id changes if the item's hash changes.
        return materialObjects.get(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        final ViewHolder viewHolder;
        // A null convertView means no row is available for reuse, so a layout is inflated and its
        // holder stored as the tag; otherwise the earlier holder is taken from the tag, which
        // skips the findViewById lookups.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(R.layout.row_material, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Must run before setRow, which reads context for the currency text.
        context = convertView.getContext();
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
     * Inner (non-static) class, so it reads the adapter's isAccounting, context and listener
     * directly.
     */
    public class ViewHolder{


        /**Text Views Registro**/
        private TextView quantityText, descriptionText, unityText, measureText, uPricingText, totalText,
        /**Labels Registro**/
                materialNote, timestampLabel, creatorNameLabel;
        /**Layouts**/
        private RelativeLayout relativeDelete;


        /**Others**/
        private View row;

        public ViewHolder (View view){

            /**Views Registro**/
            this.row = view;
            quantityText = (TextView) view.findViewById(R.id.measure_text);
            descriptionText = (TextView) view.findViewById(R.id.process_description);
            unityText = (TextView) view.findViewById(R.id.u_m_text);
            measureText = (TextView) view.findViewById(R.id.measure_text);
            uPricingText = (TextView) view.findViewById(R.id.u_pricing_text);
            totalText = (TextView) view.findViewById(R.id.total_cost_text);
            relativeDelete = (RelativeLayout) view.findViewById(R.id.relative_delete);
            materialNote = (TextView) view.findViewById(R.id.note_label);
            timestampLabel = (TextView) view.findViewById(R.id.timestamp_label);
            creatorNameLabel = (TextView) view.findViewById(R.id.creator_name);


        }

        /**
         * Rebinds every field on each call, because a recycled row still shows the previous item's
         * values.
         */
        public void setRow(final Material item){

            String timestamp = item.getTimestamp();
            String creatorName = item.getCreatorName();

            // Three cases: with only the legacy text timestamp, that text is shown; a Unix
            // timestamp, when present, is converted by Util.convertUnix and takes precedence; with
            // neither, both the timestamp and creator labels are hidden.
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


            // The pattern groups thousands and keeps at most two decimals, so 1234.5 prints as
            // 1,234.5 and 2.0 as 2; separators follow the default locale.
            DecimalFormat formatter = new DecimalFormat("#,###.##");

            descriptionText.setText(item.getDescription());
            unityText.setText(item.getUnitOfMeasure());
            quantityText.setText(formatter.format(item.getAmountUsed()) + " " + item.getUnitOfMeasure());
            uPricingText.setText((formatter.format(item.getUnitPrice())) + " " + context.getString(R.string.accounting_currency));
            // The total is amount used times unit price, e.g. 3 units at 2.5 give 7.5.
            String textTotalMeasure = formatter.format(item.getAmountUsed() * item.getUnitPrice());
            totalText.setText(textTotalMeasure + " " + context.getString(R.string.accounting_currency));
            materialNote.setText(item.getNote());

            // Views are only hidden here and never shown again; since isAccounting is fixed at
            // construction, every row of this adapter gets the same result.
            if (!isAccounting){
                row.findViewById(R.id.total_cost_label).setVisibility(View.GONE);
                row.findViewById(R.id.u_pricing_label).setVisibility(View.GONE);
                uPricingText.setVisibility(View.GONE);
                totalText.setVisibility(View.GONE);
            }



            // Set again on each bind so the listener captures the item this recycled row now
            // shows.
            relativeDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemMenuListener.onItemMenu(item);
                }
            });




        }
    }
}

/*
 * List adapter for equipment rows. Each row shows the description, rental yes or no, the hourly
 * fee, the service life, a computed total cost and a creation time with the creator's name, plus a
 * delete area that passes the item to an OnItemMenuListener. With isAccounting false, the cost
 * fields and their labels are hidden. getView stores the parent's Context in a field before
 * binding, and the ViewHolder reads that field for string resources, so binding depends on getView
 * running first.
 */
package obronix.me.beta.accounting.adapter;

import obronix.me.beta.R;
import obronix.me.beta.accounting.model.Equipment;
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

public class EquipmentAdapter extends BaseAdapter {

    /**
     * Stored only for callers, through getPreviousSelected and setPrePreviousSelected.
     */
    private View previousSelectedView;
    private OnItemMenuListener onItemMenuListener;
    private ArrayList<Equipment> equipments;
    private boolean isAccounting;
    /**
     * Set from the parent on every getView call and read by ViewHolder.setRow for the yes and no
     * strings and the currency label.
     */
    private Context context;

    /**
     * isAccounting is fixed here for the adapter's life. The list is not checked, so a null list
     * fails at getCount.
     */
    public EquipmentAdapter(ArrayList<Equipment> equipments, OnItemMenuListener onItemMenuListener, boolean isAccounting) {
        this.equipments = equipments;
        this.onItemMenuListener = onItemMenuListener;
        this.isAccounting = isAccounting;
    }

    public void replaceData(ArrayList<Equipment> list){
        equipments = list;
        notifyDataSetChanged();
    }

    public ArrayList<Equipment> getList(){
        return equipments;
    }

    @Override
    public int getCount() {
        return equipments.size();
    }

    @Override
    public Equipment getItem(int position) {
        return equipments.get(position);
    }

    @Override
    public long getItemId(int position) {
        return equipments.get(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Must come before row.setRow below, which reads this field.
        context = parent.getContext();
        LayoutInflater li = LayoutInflater.from(parent.getContext());
        ViewHolder row;
        if(convertView == null){
            convertView = li.inflate(R.layout.equipment_row,parent,false);
            row = new ViewHolder(convertView);
            convertView.setTag(row);
        }else{
            row = (ViewHolder) convertView.getTag();
        }

        row.setRow(getItem(position));

        return convertView;
    }

    public View getPreviousSelected (){
        return previousSelectedView;
    }

    public void setPrePreviousSelected (View view){
        previousSelectedView = view;
    }

    public class ViewHolder{
        private View row;
        private TextView desciption;
        private TextView isNoleggio;
        private TextView costoOrario;
        private TextView serviceLife;
        private TextView totalText;
        private RelativeLayout relativeDelete;
        private TextView timestampLabel;
        private TextView creatorNameLabel;

        public ViewHolder(View item){
            row = item;
            desciption = (TextView) row.findViewById(R.id.process_description);
            isNoleggio = (TextView) row.findViewById(R.id.u_m_text);
            costoOrario = (TextView) row.findViewById(R.id.u_pricing_text);
            serviceLife = (TextView) row.findViewById(R.id.measure_text);
            totalText = (TextView) row.findViewById(R.id.total_cost_text);
            relativeDelete = (RelativeLayout) row.findViewById(R.id.relative_delete);
            timestampLabel = (TextView) row.findViewById(R.id.timestamp_label);
            creatorNameLabel = (TextView) row.findViewById(R.id.creator_name);
        }

        public void setRow(final Equipment equipment){

            String timestamp = equipment.getTimestamp();
            String creatorName = equipment.getCreatorName();

            // Uses the Unix timestamp first through Util.convertUnix, then the plain text
            // timestamp, and otherwise hides both labels. Each branch sets visibility because rows
            // are recycled.
            if(equipment.getUnixTimestamp() == null && timestamp != null){
                timestampLabel.setText(timestamp);
                timestampLabel.setVisibility(View.VISIBLE);
                creatorNameLabel.setText(creatorName);
                creatorNameLabel.setVisibility(View.VISIBLE);
            } else if(equipment.getUnixTimestamp() != null){
                timestampLabel.setText(Util.convertUnix(equipment.getUnixTimestamp()));
                timestampLabel.setVisibility(View.VISIBLE);
                creatorNameLabel.setText(creatorName);
                creatorNameLabel.setVisibility(View.VISIBLE);
            } else {
                timestampLabel.setVisibility(View.GONE);
                creatorNameLabel.setVisibility(View.GONE);
            }

            // Groups thousands and shows at most two decimals, using the default locale's
            // separators. For example, 1234.5 becomes 1,234.5 in an English locale.
            DecimalFormat df = new DecimalFormat("#,###.##");
            desciption.setText(equipment.getDescription());
            String si =  context.getString(R.string.si);
            String no =  context.getString(R.string.no);
            String nolText = equipment.getIsRental() ? si:no;
            isNoleggio.setText(": " + nolText);
            // Fee text, a space, then the currency string. For example, a fee of 12.5 gives 12.5
            // followed by the currency.
            String costo =  df.format(equipment.getHourlyFee()) +" " + context.getString(R.string.accounting_currency);
            costoOrario.setText(costo);
            serviceLife.setText(df.format(equipment.getServiceLife()));
            // The whole part of the service life is priced as hours at the full fee. The
            // fractional part is read as minutes written in hundredths and priced at fee * 100 /
            // 60 per unit. Example: a service life of 2.30 and a fee of 60 give 2 * 60 = 120 plus
            // 100 * 0.30 = 30, so 150, the same as 2.5 hours.
            double hours = equipment.getServiceLife();
            double money = equipment.getHourlyFee() * 100 / 60;
            double wholeHours = (int) hours;
            double fractionalHrs = hours - wholeHours;
            double tot = wholeHours * equipment.getHourlyFee() + money * fractionalHrs;

            String total = df.format(tot);
            String totalCurr = total + " " + context.getString(R.string.accounting_currency);
            totalText.setText(totalCurr);

            // These views are only ever hidden. Since isAccounting never changes for this adapter,
            // no row needs them made visible again.
            if(!isAccounting) {
                row.findViewById(R.id.total_cost_label).setVisibility(View.GONE);
                row.findViewById(R.id.u_pricing_label).setVisibility(View.GONE);
                costoOrario.setVisibility(View.GONE);
                totalText.setVisibility(View.GONE);
            }

            // A new listener on each bind keeps a recycled row pointing at the equipment it
            // currently shows.
            relativeDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                   onItemMenuListener.onItemMenu(equipment);
                }
            });
        }


    }
}

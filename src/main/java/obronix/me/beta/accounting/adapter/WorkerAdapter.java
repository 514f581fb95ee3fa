/*
 * Supplies rows for an Android list of Worker records. Each row shows name, role, company, worked
 * hours, hourly cost and a computed total, plus the timestamp and its creator. getView inflates or
 * recycles a row, stores the row's context for the currency text, and binds through the inner
 * ViewHolder. When isAccounting is false, the price columns are hidden once as each holder is
 * built. The delete area passes the Worker to the OnItemMenuListener, and the list is held by
 * reference and replaced whole by replaceData.
 */
package obronix.me.beta.accounting.adapter;

import obronix.me.beta.R;
import obronix.me.beta.accounting.model.Worker;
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

public class WorkerAdapter extends BaseAdapter {
    /**
     * Held by reference; replaceData swaps it and notifies observers.
     */
    private ArrayList<Worker> workers;
    private OnItemMenuListener onItemMenuListener;
    private boolean isAccounting;
    /**
     * Only stored and returned for callers; the adapter never reads it.
     */
    private View previousSelectedView;
    /**
     * Set in getView before each bind because setRow needs it for the currency string; it is null
     * before the first getView.
     */
    private Context context;

    public WorkerAdapter(ArrayList<Worker> objectList, OnItemMenuListener onItemMenuListener, boolean isAccounting){
        workers = objectList;
        this.onItemMenuListener = onItemMenuListener;
        this.isAccounting = isAccounting;
    }

    public void replaceData(ArrayList<Worker> objectList){
        workers = objectList;
        notifyDataSetChanged();
    }

    public ArrayList<Worker> getList(){
        return workers;
    }

    @Override
    public int getCount() {
        return workers.size();
    }

    @Override
    public Worker getItem(int position) {
        return workers.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids follow Worker.hashCode, so equal hashes give equal ids.
        return workers.get(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        final ViewHolder viewHolder;
        // A holder is inflated and tagged only for a fresh row; recycled rows reuse the tagged
        // holder.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(R.layout.worker_row, parent, false);
            viewHolder = new WorkerAdapter.ViewHolder(convertView);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (WorkerAdapter.ViewHolder) convertView.getTag();
        }
        // Must come before setRow, which reads context.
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
     * Inner class, so it reads the adapter's isAccounting, context and listener.
     */
    public class ViewHolder{


        /**Text Views Registro**/
        private TextView nameText, roleText, hourText, hourlyCostText, totalText,
        /**Labels Registro**/
                timestampLabel, creatorNameLabel, companyText;
        /**Layouts**/
        private RelativeLayout relativeDelete;


        /**Others**/
        private View row;

        public ViewHolder (View view){

            /**Views Registro**/
            this.row = view;
            nameText = (TextView) view.findViewById(R.id.process_description);
            roleText = (TextView) view.findViewById(R.id.u_m_text);
            hourText = (TextView) view.findViewById(R.id.measure_text);
            hourlyCostText = (TextView) view.findViewById(R.id.u_pricing_text);
            totalText = (TextView) view.findViewById(R.id.total_cost_text);
            relativeDelete = (RelativeLayout) view.findViewById(R.id.relative_delete);
            timestampLabel = (TextView) view.findViewById(R.id.timestamp_label);
            creatorNameLabel = (TextView) view.findViewById(R.id.creator_name);
            companyText = (TextView) view.findViewById(R.id.companyText);

            // Done once per inflated row. isAccounting never changes after construction and
            // nothing shows these views again, so the hidden state survives recycling.
            if (!isAccounting){
                row.findViewById(R.id.total_cost_label).setVisibility(View.GONE);
                row.findViewById(R.id.u_pricing_label).setVisibility(View.GONE);
                hourlyCostText.setVisibility(View.GONE);
                totalText.setVisibility(View.GONE);
            }

        }

        public void setRow(final Worker worker){

            String timestamp = worker.getTimestamp();
            String creatorName = worker.getCreatorName();

            // The legacy text timestamp is shown only when there is no Unix one; a Unix value is
            // converted by Util.convertUnix; with neither, both labels are hidden.
            if(worker.getUnixTimestamp() == null && timestamp != null){ //retrocompat
                timestampLabel.setText(timestamp);
                timestampLabel.setVisibility(View.VISIBLE);
                creatorNameLabel.setText(creatorName);
                creatorNameLabel.setVisibility(View.VISIBLE);
            }else if (worker.getUnixTimestamp() != null) {
                timestampLabel.setText(Util.convertUnix(worker.getUnixTimestamp()));
                timestampLabel.setVisibility(View.VISIBLE);
                creatorNameLabel.setText(creatorName);
                creatorNameLabel.setVisibility(View.VISIBLE);
            }else{
                timestampLabel.setVisibility(View.GONE);
                creatorNameLabel.setVisibility(View.GONE);
            }


            // At most two decimals with thousands grouping, so 1234.5 prints as 1,234.5.
            DecimalFormat formatter = new DecimalFormat("#,###.##");

            nameText.setText(worker.getName());
            roleText.setText(worker.getRole());
            hourText.setText(formatter.format(worker.getWorkedHours()));
            hourlyCostText.setText((formatter.format(worker.getCostPerHour())) + " " + context.getString(R.string.accounting_currency));
            // A null company shows as empty text, so a recycled row drops the previous worker's
            // company.
            companyText.setText(worker.getCompany() != null ? worker.getCompany() : "");

            // worked hours are entered as hours.minutes: the fractional part counts minutes
            double workedHours = worker.getWorkedHours();
            // The int cast truncates toward zero to get the whole hours; the subtraction leaves
            // the fraction.
            double entireHours = (int) workedHours;
            double minutesHours = workedHours - entireHours;
            // The fraction is scaled by 100 here, so 0.30 counts as 30 minutes. With 12 per hour
            // and 2.30 hours, the cost per minute gives 20, and 2 * 12 + 20 * 0.30 = 30.
            double costPerMinutes = (worker.getCostPerHour() * 100) / 60;
            String textTotalMeasure = formatter.format((entireHours * worker.getCostPerHour()) + (costPerMinutes * minutesHours));
            totalText.setText(textTotalMeasure + " " + context.getString(R.string.accounting_currency));

            // Registered again on each bind so the click passes the worker this row now shows.
            relativeDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemMenuListener.onItemMenu(worker);
                }
            });




        }
    }
}

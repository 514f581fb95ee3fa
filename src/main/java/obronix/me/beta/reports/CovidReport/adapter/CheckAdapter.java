/*
 * A list adapter that shows one row per CheckObject, with three mutually exclusive answer boxes
 * and a detail button. A tap on a box writes the matching code into the object, or clears it, and
 * then calls the listener with that box's index. Row views are recycled through ViewHolder tags,
 * so setRow resets every box and flag before applying the item's stored value. The previously
 * selected view is only stored and returned here.
 */
package obronix.me.beta.reports.CovidReport.adapter;

import obronix.me.beta.R;
import obronix.me.beta.reports.CovidReport.model.CheckObject;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class CheckAdapter extends BaseAdapter {

    /**
     * Held by reference, so answers set by the boxes change these same objects, and getList
     * returns them.
     */
    private ArrayList<CheckObject> checkObjects;
    private OnCheckboxClickListener adviceItemListener;
    private OnDetailCheckClickListener onDetailCheckClickListener;
    private View previousSelectedView;


    public CheckAdapter(ArrayList<CheckObject> checkObjects,
                        OnCheckboxClickListener adviceItemListener, OnDetailCheckClickListener onDetailCheckClickListener) {
        this.checkObjects = checkObjects;
        this.adviceItemListener = adviceItemListener;
        this.onDetailCheckClickListener = onDetailCheckClickListener;
    }

    /**
     * Swaps the list reference and asks the list view to redraw every row.
     */
    public void replaceData(ArrayList<CheckObject> checkObjects) {
        this.checkObjects = checkObjects;
        notifyDataSetChanged();
    }

    public ArrayList<CheckObject> getList() {
        return checkObjects;
    }

    @Override
    public int getCount() {
        return checkObjects.size();
    }

    @Override
    public CheckObject getItem(int position) {
        return checkObjects.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id follows CheckObject.hashCode, so it changes if that hash changes.
        return checkObjects.get(position).hashCode();
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        ViewHolder row = null;
        // A new row is inflated only when there is no recycled view. Otherwise the holder stored
        // in the tag is reused.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.covid_check_row, parent, false);
            row = new ViewHolder(convertView);
            convertView.setTag(row);
        } else
            row = (ViewHolder) convertView.getTag();
        row.setRow(getItem(position));
        return convertView;
    }

    public class ViewHolder {
        private View row;
        private TextView nameInspection;
        private RelativeLayout menuInspection;
        private CheckBox checkYes;
        private CheckBox checkNo;
        private CheckBox checkNA;
        private TextView buttonDetail;
        /**
         * Per-row flags that mirror the boxes and decide whether a tap selects or clears an
         * answer.
         */
        boolean isCheckedNo = false;
        boolean isCheckedYes = false;
        boolean isCheckedNA = false;

        public ViewHolder(View v) {
            row = v;
            nameInspection = (TextView) v.findViewById(R.id.task_title);
            menuInspection = (RelativeLayout) v.findViewById(R.id.relative_menu_inspection);
            checkYes = (CheckBox) v.findViewById(R.id.checkYes);
            checkNo = (CheckBox) v.findViewById(R.id.checkNo);
            checkNA = (CheckBox) v.findViewById(R.id.checkNA);
            buttonDetail = (TextView) v.findViewById(R.id.buttonDetail);
        }

        public void setRow(final CheckObject checkObject) {

            // The holder may have shown another item before. Without this reset, the previous
            // item's ticks and flags would carry over.
            isCheckedNo = false;
            isCheckedYes = false;
            isCheckedNA = false;

            nameInspection.setText(checkObject.getShortDescription());

            checkNo.setChecked(false);
            checkYes.setChecked(false);
            checkNA.setChecked(false);

            buttonDetail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onDetailCheckClickListener.OnDetailCheckClicked(checkObject);
                }
            });

            // Stored values: "0" = no, "1" = yes, "2" = not applicable, "" = unset
            String value = checkObject.getValue();
            // A null, empty or unknown value leaves all three boxes unchecked.
            if (value != null) {
                if (value.equalsIgnoreCase("0")) {
                    checkNo.setChecked(true);
                    isCheckedNo = true;
                } else if (value.equalsIgnoreCase("1")) {
                    checkYes.setChecked(true);
                    isCheckedYes = true;
                } else if (value.equalsIgnoreCase("2")) {
                    checkNA.setChecked(true);
                    isCheckedNA = true;
                }
            }
            // Example: the value is "1" and No is tapped. isCheckedNo is false, so the value
            // becomes "0", Yes and N/A are cleared, isCheckedNo becomes true, and the listener
            // gets 0. Tapping No again sets the value to "" but still reports 0, so the index
            // names the tapped box, not the resulting value.
            checkNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isCheckedNo)
                        checkObject.setValue("0");
                    else
                        checkObject.setValue("");

                    isCheckedYes = false;
                    isCheckedNA = false;
                    checkYes.setChecked(false);
                    checkNA.setChecked(false);

                    isCheckedNo = !isCheckedNo;

                    adviceItemListener.onAdviceClicked(checkObject, 0);
                }
            });
            // Mirrors the No handler: sets "1" or clears to "", unticks the other two boxes, and
            // reports 1.
            checkYes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isCheckedYes)
                        checkObject.setValue("1");
                    else
                        checkObject.setValue("");

                    isCheckedNo = false;
                    isCheckedNA = false;
                    checkNo.setChecked(false);
                    checkNA.setChecked(false);

                    isCheckedYes = !isCheckedYes;
                    adviceItemListener.onAdviceClicked(checkObject, 1);
                }
            });
            // Mirrors the No handler: sets "2" or clears to "", unticks the other two boxes, and
            // reports 2.
            checkNA.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isCheckedNA)
                        checkObject.setValue("2");
                    else
                        checkObject.setValue("");

                    isCheckedNo = false;
                    isCheckedYes = false;
                    checkYes.setChecked(false);
                    checkNo.setChecked(false);

                    isCheckedNA = !isCheckedNA;
                    adviceItemListener.onAdviceClicked(checkObject, 2);
                }
            });
        }
    }

    /**
     * Stored and returned only. Nothing in this adapter reads it.
     */
    public View getPreviousSelected() {
        return previousSelectedView;
    }

    public void setPrePreviousSelected(View v) {
        previousSelectedView = v;
    }
}

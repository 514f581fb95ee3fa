/*
 * Adapts a list of picker items to a ListView, showing each item's description with a checkbox
 * tied to its selected flag. Rows are recycled through a ViewHolder stored as the view's tag.
 * setRow rebinds the text, the check state and the click listener every time, so a reused row
 * never keeps the previous item's state or handler.
 */
package obronix.me.beta.task.util;

import obronix.me.beta.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class PickerObjectAdapter extends BaseAdapter {

    private ArrayList<PickerWrapperObject> wrapperArray = new ArrayList<>();

    public PickerObjectAdapter(ArrayList<PickerWrapperObject> wrapperObjects) {
        setList(wrapperObjects);
    }

    private void setList(ArrayList<PickerWrapperObject> wrapperList) {
        this.wrapperArray = wrapperList;

    }

    @Override
    public int getCount() {
        return wrapperArray.size();
    }

    @Override
    public Object getItem(int position) {
        return wrapperArray.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the item's hashCode, so it depends on how PickerWrapperObject defines
        // hashCode.
        return wrapperArray.get(position).hashCode();
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder viewHolder;

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // Only new rows are inflated and have their child views looked up; recycled rows reuse the
        // holder kept in the tag.
        if (view == null) {

            view = inflater.inflate(R.layout.custom_picker_object, parent, false);

            viewHolder = new ViewHolder(view);

            view.setTag(viewHolder);

        } else {

            viewHolder = (ViewHolder) view.getTag();

        }

        viewHolder.setRow(wrapperArray.get(position));

        return view;
    }

    public class ViewHolder {

        private View row;
        private TextView add, emailText;
        private RelativeLayout delete, colorRelative;
        private CheckBox checkBox;
        private ImageView modIcon;

        public ViewHolder(View view) {

            row = view;
            add = (TextView) row.findViewById(R.id.add);
            emailText = (TextView) row.findViewById(R.id.text_email);
            checkBox = (CheckBox) row.findViewById(R.id.checkObject);

        }

        /**
         * The check state is set before the listener is attached. A click listener fires only on
         * user taps, so setChecked here never writes back to the item. A tap that checks the box
         * sets the item's flag to true, and unchecking sets it to false.
         */
        public void setRow(final PickerWrapperObject wrapper) {

            emailText.setText(wrapper.getDescription());

            if(wrapper.isSelected()){
                checkBox.setChecked(true);
            }else{
                checkBox.setChecked(false);
            }
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(checkBox.isChecked()){
                        wrapper.setSelected(true);
                    }else{
                        wrapper.setSelected(false);
                    }

                }
            });




        }
    }
}

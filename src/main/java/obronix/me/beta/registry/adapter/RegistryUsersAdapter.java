/*
 * Backs a list of RegistryUser rows, each with a checkbox, a text line and a modify icon. A state
 * array runs parallel to members, with 0 for unchecked and 1 for checked. getView reads it when
 * binding a row, and the checkbox click writes back to it, so marks survive view recycling.
 * replaceData, resetAll and setAll rebuild the array at the list's current size. The modify icon
 * passes the row's user to the OnItemClickListener given to the constructor.
 */
package obronix.me.beta.registry.adapter;

import obronix.me.beta.R;
import obronix.me.beta.registry.model.RegistryUser;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.util.Preconditions;

import java.util.ArrayList;

public class RegistryUsersAdapter extends BaseAdapter {

    private ArrayList<RegistryUser> members;
    private OnItemClickListener itemClickListener;
    private View previousSelectedView;
    private Activity activity;
    /**
     * Index i holds the mark for members.get(i); its length must equal members.size() or setRow
     * indexes past the end.
     */
    private  int[] state;

    public RegistryUsersAdapter(ArrayList<RegistryUser> members, OnItemClickListener itemClickListener) {
        // setList runs first, so a null list fails in checkNotNull with a NullPointerException
        // before members.size() is read.
        setList(members);
        state = new int[members.size()] ;
        int i = 0;
        for (RegistryUser info : members) {
            state[i] = 0;
            i++;
        }
        this.itemClickListener = itemClickListener;
        previousSelectedView = null;
        this.activity = activity;
    }

    public void replaceData(ArrayList<RegistryUser> members) {
        setList(members);
        // Every mark is cleared because old positions no longer match the new list;
        // notifyDataSetChanged then rebinds visible rows.
        state = new int[members.size()] ;
        int i = 0;
        for (RegistryUser info : members) {
            state[i] = 0;
            i++;
        }
        notifyDataSetChanged();
    }

    /**
     * resetAll and setAll rebuild the marks without a change notification, so rows already on
     * screen keep their checkbox until they are bound again.
     */
    public void resetAll() {
        state = new int[members.size()] ;
        int i = 0;
        for (RegistryUser info : members) {
            state[i] = 0;
            i++;
        }
    }
    public void setAll(){
        state = new int[members.size()] ;
        int i = 0;
        for (RegistryUser info : members) {
            state[i] = 1;
            i++;
        }
    }
    /**
     * Returns the live array, so later checkbox clicks show up in it; resetAll, setAll and
     * replaceData assign a new array that a previously returned reference does not see.
     */
    public int[] getState(){
        return state;
    }
    private void setList(ArrayList<RegistryUser> members) {
        this.members = Preconditions.checkNotNull(members);
    }

    @Override
    public int getCount() {
        return members.size();
    }

    @Override
    public RegistryUser getItem(int position) {
        return members.get(position);
    }

    @Override
    public long getItemId(int i) {
        // RegistryUser does not override hashCode, so the id is Object's identity hash: two users
        // with equal fields get different ids.
        return members.get(i).hashCode();
    }

    @Override
    public View getView(final int pos, View converView, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());

        // A ViewHolder is inflated and cached only for new rows; recycled rows reuse the holder
        // stored in the view's tag.
        if (converView == null) {
            converView = inflater.inflate(R.layout.registry_item, viewGroup, false);
            viewHolder = new ViewHolder(converView);
            converView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) converView.getTag();
        }

        final RegistryUser member = members.get(pos);

        viewHolder.setRow(converView.getContext(), member,pos);

        return converView;
    }

    public class ViewHolder {
        private View row;
        private CheckBox checkBox;
        private TextView emailText;
        private ImageView modIcon;

        public ViewHolder(View row) {
            this.row = row;
            this.checkBox = (CheckBox) row.findViewById(R.id.checkObject);
            this.emailText = (TextView) row.findViewById(R.id.text_email);
            this.modIcon = (ImageView) row.findViewById(R.id.modifyIcon);
        }

        public void setRow(Context ctx, final RegistryUser member, final int pos) {

            // Joins the first and second text with " - ", e.g. A and B give "A - B".
            this.emailText.setText(member.getFirstText()+ " - "  + member.getSecondText());
            // The recycled checkbox is set from state on every bind; otherwise it would keep the
            // mark of the row it last showed.
            if(state[pos]==0) {
                checkBox.setChecked(false);
            }else{
                checkBox.setChecked(true);
            }
            // The listener is replaced on each bind so pos points at the row now shown; a CheckBox
            // toggles before onClick runs, so isChecked is already the new value.
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.i("POSSSSS",pos+" "+member.getFirstText());
                    if(!checkBox.isChecked()){
                        state[pos] = 0;
                    }else{
                        state[pos] = 1;
                    }
                }
            });
            modIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClickListener.onItemClick(member);
                }
            });

        }
    }
}

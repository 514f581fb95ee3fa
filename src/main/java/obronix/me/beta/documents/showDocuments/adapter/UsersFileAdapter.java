/*
 * Shows UserVisualizationRelationship rows with a checkbox whose state lives on each member's
 * visualizer flag rather than in the adapter. setRow builds a label of name, surname and role,
 * with the role drawn in light gray, and ticks the box from isVisualizer. On each tap, the new
 * state is written back to the member, which is then passed to the CheckItemListener given to the
 * constructor. replaceData swaps the list, which must not be null, and redraws.
 */
package obronix.me.beta.documents.showDocuments.adapter;

import obronix.me.beta.R;
import obronix.me.beta.data.source.model.UserVisualizationRelationship;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.core.util.Preconditions;

import java.util.ArrayList;

public class UsersFileAdapter extends BaseAdapter {

    /**
     * Members are updated in place by checkbox taps, so the list handed in reflects the choices
     * made.
     */
    private ArrayList<UserVisualizationRelationship> members;
    private CheckItemListener mItemChecListener;

    public UsersFileAdapter(ArrayList<UserVisualizationRelationship> members, CheckItemListener listener) {
        setList(members);
        mItemChecListener = listener;
    }

    public void replaceData(ArrayList<UserVisualizationRelationship> members) {
        setList(members);
        notifyDataSetChanged();
    }


    private void setList(ArrayList<UserVisualizationRelationship> members) {
        this.members = Preconditions.checkNotNull(members);
    }

    @Override
    public int getCount() {
        return members.size();
    }

    @Override
    public UserVisualizationRelationship getItem(int position) {
        return members.get(position);
    }

    @Override
    public long getItemId(int position) {
        return members.get(position).hashCode();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        ViewHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.documents_invitation_item, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.setRow(convertView.getContext(), members.get(position));
        return convertView;
    }

    public class ViewHolder {
        private TextView emailText;
        private CheckBox checkBox;

        private View row;

        public ViewHolder(View row) {
            this.row = row;
            checkBox = row.findViewById(R.id.check);
            emailText = row.findViewById(R.id.text_email);
        }



        public void setRow(Context context, UserVisualizationRelationship member) {
            String role = member.getRole();

            // A member without a role is labeled with the direttore_lavori string resource
            // instead.
            if (member.getRole() == null) {
                role = context.getString(R.string.direttore_lavori);
            }

            String normalText = member.getName() + " " + member.getSurname() + " - ";
            String fullText = normalText.concat(role);

            // Only the role is grayed. For "A B - " (6 characters) plus the role "Site", the span
            // covers characters 6 to 10. SPAN_EXCLUSIVE_EXCLUSIVE keeps the span from growing if
            // text is inserted at either edge.
            Spannable spannable = new SpannableString(fullText);
            ForegroundColorSpan greySpan = new ForegroundColorSpan(context.getResources().getColor(R.color.obronix_text_light_gray));
            spannable.setSpan(greySpan, normalText.length(), fullText.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            emailText.setText(spannable);

            // The box is ticked from the member's flag on every bind, so a recycled row shows this
            // member's state.
            if (member.isVisualizer()) checkBox.setChecked(true);
            else checkBox.setChecked(false);
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // CompoundButton toggles before this runs, so isChecked gives the new state.
                    // The flag is set before the listener call, so the callback sees the member
                    // already updated.
                    if(!checkBox.isChecked()) {
                        member.setVisualizer(false);
                        mItemChecListener.onCheckboxClick(false, member);
                    }
                    else  {
                        member.setVisualizer(true);
                        mItemChecListener.onCheckboxClick(true, member);
                    }
                }

            });
        }

    }
}

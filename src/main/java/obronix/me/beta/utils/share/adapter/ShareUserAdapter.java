/*
 * Fills a list view with one checkable row per UserVisualizationRelationship, showing name,
 * surname and role, plus a checkbox for the visualizer flag. getView reuses rows through a
 * ViewHolder kept in the row's tag. Each bind rewrites the row's text, checked state and click
 * handler for the member now at that position. A checkbox click writes the new flag onto the
 * member and then reports it to the ShareCheckListener given at construction.
 */
package obronix.me.beta.utils.share.adapter;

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

public class ShareUserAdapter extends BaseAdapter {

    private ArrayList<UserVisualizationRelationship> members;
    private ShareCheckListener mItemChecListener;

    public ShareUserAdapter(ArrayList<UserVisualizationRelationship> members, ShareCheckListener itemListener) {
        setList(members);
        mItemChecListener = itemListener;
    }

    /**
     * Notifying after the swap makes the list view query getCount and getView again, so rows show
     * the new data.
     */
    public void replaceData(ArrayList<UserVisualizationRelationship> users) {
        setList(users);
        notifyDataSetChanged();
    }

    private void setList(ArrayList<UserVisualizationRelationship> users) {
        // A null list throws NullPointerException here, so members is never null afterwards.
        members = Preconditions.checkNotNull(users);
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
        // The id comes from the item's hashCode, so it follows whatever equality
        // UserVisualizationRelationship defines.
        return members.get(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View rowView = convertView;

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        ViewHolder holder;

        // Only a fresh row is inflated and given a holder; recycled rows reuse the tagged holder
        // and skip the findViewById lookups.
        if (rowView == null) {
            rowView = inflater.inflate(R.layout.documents_invitation_item, parent, false);
            holder = new ViewHolder(rowView);
            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) rowView.getTag();
        }

        // Binding runs on every call, because a recycled row still shows the member it was last
        // bound to.
        holder.setRow(rowView.getContext(), members.get(position));

        return rowView;
    }

    public class ViewHolder {

        private View row;
        private CheckBox checkBox;
        private TextView emailText;

        public ViewHolder(View row) {
            this.row = row;
            checkBox = (CheckBox) row.findViewById(R.id.check);
            emailText = (TextView) row.findViewById(R.id.text_email);
        }

        public void setRow(final Context context, final UserVisualizationRelationship member) {

            final String text;
            String role = member.getRole();
            // A null role falls back to a string resource, so the label always has a role part.
            if (member.getRole() == null) {
                role = context.getString(R.string.direttore_lavori);
            }
            // For example, name "Ann", surname "Lee" and role "X" give prefix "Ann Lee - " (10
            // chars) and text "Ann Lee - X", so the gray span covers 10 to 11.
            String prefix = member.getName()+" "+member.getSurname()+" - ";
            text = prefix.concat(role);

            // Role part is shown in light gray
            Spannable spannable = new SpannableString(text);
            spannable.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.obronix_text_light_gray)), prefix.length(), text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            emailText.setText(spannable);

            // The checked state is set on every bind so a recycled checkbox doesn't keep the
            // previous member's state.
            if (member.isVisualizer()) {
                checkBox.setChecked(true);
            } else {
                checkBox.setChecked(false);
            }

            // The listener is replaced on each bind so a click acts on this row's current member.
            // It reads the state after the click has toggled it.
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!checkBox.isChecked()) {
                        member.setVisualizer(false);
                        mItemChecListener.onCheckboxClick(false, member);
                    } else {
                        member.setVisualizer(true);
                        mItemChecListener.onCheckboxClick(true, member);
                    }
                }
            });
        }
    }
}

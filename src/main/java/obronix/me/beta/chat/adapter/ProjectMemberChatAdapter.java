/*
 * Supplies a list widget with one row per project member, showing full name, role and profile
 * image. The adapter holds a single list, which replaceData swaps out as a whole. getView recycles
 * rows by keeping a ViewHolder in each row's tag, so the child views are looked up only once per
 * inflated row.
 */
package obronix.me.beta.chat.adapter;

import obronix.me.beta.R;
import obronix.me.beta.data.source.model.ProjectMember;
import obronix.me.beta.utils.Util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.util.Preconditions;

import java.util.ArrayList;

public class ProjectMemberChatAdapter extends BaseAdapter {

    /**
     * Never null once constructed, because every assignment goes through setList.
     */
    private ArrayList<ProjectMember> projectMembers;

    public ProjectMemberChatAdapter(ArrayList<ProjectMember> list) {
        setList(list);
    }

    /**
     * Keeps the passed list itself rather than a copy, then tells the attached widget to redraw.
     */
    public void replaceData(ArrayList<ProjectMember> projectMembers) {
        setList(projectMembers);
        notifyDataSetChanged();
    }

    private void setList(ArrayList<ProjectMember> projectMembers) {
        // Null is rejected with a NullPointerException, so getCount, getItem and getView can use
        // the list without checks.
        this.projectMembers = Preconditions.checkNotNull(projectMembers);
    }

    @Override
    public int getCount() {
        return projectMembers.size();
    }

    @Override
    public ProjectMember getItem(int i) {
        return projectMembers.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is the member's hashCode rather than its position, so it follows the member if
        // the list order changes.
        return projectMembers.get(i).hashCode();
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        View rowView = convertView;
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        ViewHolder viewHolder;

        // A null convertView means there is no row to recycle, so one is inflated and its holder
        // is stored with setTag. Otherwise that tag is read back, so both branches must agree on
        // what the tag holds.
        if (rowView == null) {
            rowView = inflater.inflate(R.layout.project_member_list_item, viewGroup, false);
            viewHolder = new ViewHolder(rowView);
            rowView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) rowView.getTag();
        }

        viewHolder.setRow(rowView.getContext(), projectMembers.get(i));

        return rowView;
    }

    public class ViewHolder {
        private View row;
        private TextView name, role;
        private ImageView image;

        public ViewHolder(View v) {
            row = v;

            name = (TextView) row.findViewById(R.id.chatName);
            role = (TextView) row.findViewById(R.id.chatLastMessage);
            image = (ImageView) row.findViewById(R.id.chatImage);
        }

        public void setRow(Context context, ProjectMember member) {
            // The name and surname are joined with a single space; for example, name "A" and
            // surname "B" give "A B". The image is loaded by member id through Util.
            name.setText(member.getName() + " " + member.getSurname());
            role.setText(member.getRole());
            Util.updateUsersImageProfileWithSignature(member.getIdMember(), image, context);
        }
    }
}

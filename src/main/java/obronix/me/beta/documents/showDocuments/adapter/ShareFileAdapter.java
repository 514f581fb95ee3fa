/*
 * Shows ProjectMember rows with a checkbox and tracks which members are checked in an int array
 * parallel to the member list. Each list change, resetAll and setAll replace the array with a new
 * one of matching length, all zero or all one. Each checkbox tap writes its row's entry. getState
 * hands that array to the caller, where index i refers to the member at position i.
 */
package obronix.me.beta.documents.showDocuments.adapter;

import obronix.me.beta.R;
import obronix.me.beta.data.source.model.ProjectMember;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.core.util.Preconditions;

import java.util.ArrayList;

public class ShareFileAdapter extends BaseAdapter {

    /**
     * Non-null after setList; state is rebuilt with this list's length whenever the list changes,
     * keeping index i tied to member i.
     */
    private ArrayList<ProjectMember> members;
    private Activity activity;
    private View previousSelectedView;
    // checked state per member: 0 unchecked, 1 checked
    private int[] state;

    public ShareFileAdapter( ArrayList<ProjectMember> members) {
        setList(members);
        // Every member starts unchecked, so for 3 members state is [0, 0, 0].
        state = new int[members.size()];
        int i=0;
        for (ProjectMember pm : members) {
            state[i]=0;
            i++;
        }
        previousSelectedView = null;
        this.activity = activity;
    }

    public void replaceData(ArrayList<ProjectMember> members) {
        setList(members);
        state = new int[members.size()];
        int i=0;
        for (ProjectMember pm : members) {
            state[i]=0;
            i++;
        }
        notifyDataSetChanged();
    }


    /**
     * Unchecks everyone by replacing the array. Observers are not notified, so rows already on
     * screen keep their checkbox until they are rebound.
     */
    public void resetAll(){
        state = new int[members.size()];
        int i = 0;
        for (ProjectMember pm : members) {
            state[i]=0;
            i++;
        }
    }

    /**
     * Checks everyone the same way: 3 members give [1, 1, 1], and tapping row 1 afterwards leaves
     * [1, 0, 1].
     */
    public void  setAll(){
        state = new int[members.size()];
        int i = 0;
        for (ProjectMember pm : members) {
            state[i]=1;
            i++;
        }
    }

    /**
     * Returns the live array. After replaceData, resetAll or setAll, a reference taken earlier no
     * longer changes.
     */
    public int[] getState() {
        return state;
    }

    private void setList(ArrayList<ProjectMember> members) {
        this.members = Preconditions.checkNotNull(members);
    }

    @Override
    public int getCount() {
        return members.size();
    }

    @Override
    public ProjectMember getItem(int position) {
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

        holder.setRow(convertView.getContext(), members.get(position), position);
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



        public void setRow(Context context, ProjectMember member, int pos) {
            // The label joins name, surname and role as "name surname - role".
            emailText.setText(member.getName() + " " + member.getSurname() + " - " +  member.getRole());

            // The checkbox is set from state on every bind, because a recycled row may show
            // another member's tick.
            if(state[pos]==0) checkBox.setChecked(false);
            else checkBox.setChecked(true);
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // CompoundButton toggles before calling the click listener, so isChecked
                    // already holds the new value stored for this position.
                    if(!checkBox.isChecked()) state[pos]=0;
                    else  state[pos]=1;
                }
            });
        }

    }
}

/*
 * Backs a list of collaborators in which each row shows a full name and a checkbox that marks the
 * collaborator as present. getView recycles row views through a ViewHolder kept in the view's tag.
 * setRow binds one collaborator and writes checkbox changes straight back into that collaborator
 * object. The caller can therefore read the selections from getCollaborators after the user has
 * ticked rows.
 */
package obronix.me.beta.projectInvitation.adapter;

import obronix.me.beta.R;
import obronix.me.beta.projectInvitation.Collaborator;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.util.Preconditions;

import java.util.ArrayList;

public class ProjectMemberListAdapter extends BaseAdapter {

    /**
     * Held by reference, so every checkbox edit made through setRow shows up in the list that the
     * caller passed in.
     */
    private ArrayList<Collaborator> collaborators;

    public ProjectMemberListAdapter(ArrayList<Collaborator> list) {
        setList(list);
    }

    public ArrayList<Collaborator> getCollaborators() {
        return collaborators;
    }

    /**
     * The list is swapped before notifyDataSetChanged, so the ListView asks for the new count and
     * rebuilds its rows against the new data.
     */
    public void replaceData(ArrayList<Collaborator> collaborators) {
        setList(collaborators);
        notifyDataSetChanged();
    }

    private void setList(ArrayList<Collaborator> collaborators) {
        // checkNotNull throws a NullPointerException for a null list, so both the constructor and
        // replaceData reject null up front.
        this.collaborators = Preconditions.checkNotNull(collaborators);
    }

    @Override
    public int getCount() {
        return collaborators.size();
    }

    @Override
    public Collaborator getItem(int position) {
        return collaborators.get(position);
    }

    @Override
    public long getItemId(int i) {
        // The id comes from the collaborator's hashCode rather than from its position in the list.
        return collaborators.get(i).hashCode();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder viewHolder;
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        // A row is inflated only when no recycled view is offered, and the holder is stored in the
        // tag so findViewById runs once per row view, not once per bind.
        if (view == null) {
            view = layoutInflater.inflate(R.layout.project_invitation_item, parent, false);
            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        } else viewHolder = (ViewHolder) view.getTag();
        viewHolder.setRow(view.getContext(), collaborators.get(position));
        return view;
    }

    public class ViewHolder {
        private TextView name;
        private TextView role;
        private CheckBox checkInvitee;
        private ImageView chatImage;
        private View row;

        public ViewHolder(View view) {
            row = view;
            name = (TextView) view.findViewById(R.id.inviteToWorkspaceItemName);
            chatImage = (ImageView) view.findViewById(R.id.inviteToWorkspaceItemImage);
            checkInvitee = (CheckBox) view.findViewById(R.id.checkInvitee);
        }

        public void setRow(Context context, final Collaborator collaborator) {
            // The display name is the first name and surname joined by one space.
            name.setText(collaborator.getName() + " " + collaborator.getSurname());
            // A recycled row still carries the listener of the collaborator it showed before.
            checkInvitee.setOnCheckedChangeListener(null);
            // The checkbox must be set on every bind, because a recycled row would otherwise keep
            // the ticked state of its previous collaborator.
            if (collaborator.isPresent()) checkInvitee.setChecked(true);
            else checkInvitee.setChecked(false);
            checkInvitee.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    // Ticking or unticking writes straight into the bound collaborator, so the
                    // data and the checkbox stay in step.
                    collaborator.setPresent(b);
                } });

        }
    }
}

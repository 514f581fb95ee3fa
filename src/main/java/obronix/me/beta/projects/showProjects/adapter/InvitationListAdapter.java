/*
 * Backs a list view of invitations, one row per Invitation showing the inviter's full name, role
 * and profile image. The adapter keeps the list it is given; replaceData swaps it and tells the
 * view to redraw. Rows are recycled: a ViewHolder is stored in each new view's tag and reused when
 * Android passes that view back.
 */
package obronix.me.beta.projects.showProjects.adapter;

import obronix.me.beta.R;
import obronix.me.beta.data.source.model.Invitation;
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

public class InvitationListAdapter extends BaseAdapter {

    private ArrayList<Invitation> invitations;

    public InvitationListAdapter(ArrayList<Invitation> invitations) {
        setList(invitations);
    }

    public void replaceData(ArrayList<Invitation> invitations) {
        setList(invitations);
        notifyDataSetChanged();
    }


    private void setList(ArrayList<Invitation> invitations) {
        // A null list is rejected here, both at construction and in replaceData, so getCount and
        // getItem never meet a null list.
        this.invitations = Preconditions.checkNotNull(invitations);
    }

    @Override
    public int getCount() {
        return invitations.size();
    }

    @Override
    public Invitation getItem(int i) {
        return invitations.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row id is the Invitation's hashCode, so it depends entirely on how Invitation
        // defines hashCode.
        return invitations.get(i).hashCode();
    }


    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {

        LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());

        ViewHolder holder;

        // A view is inflated only when none is recycled; a recycled view already carries its
        // holder in the tag, so the view lookups are not repeated.
        if ( view == null ) {
            view = layoutInflater.inflate(R.layout.fragment_list_member_invitation, viewGroup, false); //si costruisce la vista e si passa al viewHolder della specifica list-singleMember
            holder = new ViewHolder(view);
            view.setTag(holder);
        }
        else
            holder = (ViewHolder)view.getTag();

        // Every row is rebound, new or recycled, so a reused view never keeps the previous
        // invitation's data.
        holder.setRow(view.getContext(), invitations.get(i));

        return view;
    }

    public class ViewHolder {

        private View row;
        private TextView name;
        private TextView role;
        private ImageView image;


        /**
         * Costruttore che setta la riga su cui effettuare le modifiche
         */
        public ViewHolder(View row) {
            this.row = row;
            // The layout's chat ids are reused: chatName holds the inviter's name and
            // chatLastMessage their role.
            this.name = (TextView)row.findViewById(R.id.chatName);
            this.role = (TextView)row.findViewById(R.id.chatLastMessage);
            this.image = (ImageView)row.findViewById(R.id.chatImage);

        }

        /**
         * Si modificano i campi con i dati di chi ha inviato l'invito
         */
        public void setRow(Context mContext, Invitation inviterMember) {
            name.setText(inviterMember.getNameInviter() + " " + inviterMember.getSurnameInviter());
            role.setText(inviterMember.getRoleInviter());
            // The image is loaded by the inviter's id, not the current user's.
            Util.updateUsersImageProfileWithSignature(inviterMember.getIdInviter(), image, mContext);
        }



    }


}

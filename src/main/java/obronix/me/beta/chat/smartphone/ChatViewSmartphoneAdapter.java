/*
 * Feeds dialog entries to the phone-layout ListView. Each row shows the receiver's full name, the
 * last message and either a news marker or an arrow. A ViewHolder is made when a row is inflated,
 * kept in the row's tag and reused for recycled rows, so the view lookups happen once per row
 * view. replaceData swaps the list and notifies the ListView. The list is held by reference, and
 * null is rejected with a NullPointerException.
 */
package obronix.me.beta.chat.smartphone;

import obronix.me.beta.R;
import obronix.me.beta.chat.dialog.model.ListChatModel;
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
import java.util.List;

//adapter used to show the dialogs in a listview form
public class ChatViewSmartphoneAdapter extends BaseAdapter {

    private List<ListChatModel> mDialogs;

    public ChatViewSmartphoneAdapter(ArrayList<ListChatModel> dialogs) {
        setList(dialogs);
    }

    public void replaceData(List<ListChatModel> dialogs) {
        setList(dialogs);
        notifyDataSetChanged();
    }

    private void setList(List<ListChatModel> dialogs) {
        mDialogs = Preconditions.checkNotNull(dialogs);
    }

    @Override
    public int getCount() {
        return mDialogs.size();
    }

    @Override
    public ListChatModel getItem(int position) {
        return mDialogs.get(position);
    }

    @Override
    public long getItemId(int position) {
        // ListChatModel does not override hashCode, so the id is the instance's identity hash. It
        // is stable only while the same object stays in the list.
        return mDialogs.get(position).hashCode();
    }

    @Override
    public View getView(int position, View rowView, ViewGroup parent) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        ViewHolder viewHolder;
        if (rowView == null) {
            rowView = inflater.inflate(R.layout.fragment_list_chat_item, parent, false);
            viewHolder = new ViewHolder(rowView);
            rowView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) rowView.getTag();
        }

        // Runs for recycled rows too, so every field is rewritten for the current position.
        viewHolder.setRow(rowView.getContext(), mDialogs.get(position));

        return rowView;
    }

    public class ViewHolder {

        private View row;
        private TextView chatName;
        private TextView lastMessage;
        private ImageView chatNotification;
        private ImageView image;
        /**
         * Arrow shown in place of the news marker when there is nothing new.
         */
        private TextView right_arrow_chat;

        public ViewHolder(View view) {

            row = view;
            chatName = view.findViewById(R.id.chatName);
            lastMessage = view.findViewById(R.id.chatLastMessage);
            chatNotification = view.findViewById(R.id.chatNotification);
            image = view.findViewById(R.id.chatImage);
            right_arrow_chat = view.findViewById(R.id.right_arrow_chat);
        }

        public void setRow(Context context, ListChatModel dialogs) {
            String userName = dialogs.getUserName();
            String userSurName = dialogs.getUserSurname();
            String fullName = userName + " " + userSurName;
            chatName.setText(fullName);
            lastMessage.setText(dialogs.getLastMessage());
            hasNews(dialogs.isHasNews());
            // When the user name equals a fixed sample name, ignoring case, a bundled drawable is
            // shown instead of loading the profile image by receiver id. A null user name throws a
            // NullPointerException at this check.
            if (dialogs.getUserName().equalsIgnoreCase("Sampleuser")) {
                image.setImageDrawable(context.getDrawable(R.drawable.agustina_image));
            } else {
                Util.updateUsersImageProfileNoSignature(dialogs.getReceiverUserId(), image, context);
            }
        }

        public void hasNews(boolean hasNews){
            // The marker and the arrow swap places, so exactly one of them is visible. INVISIBLE
            // keeps both slots sized, so the row does not shift.
            if(hasNews){
                chatNotification.setVisibility(View.VISIBLE);
                right_arrow_chat.setVisibility(View.INVISIBLE);

            } else{
                chatNotification.setVisibility(View.INVISIBLE);
                right_arrow_chat.setVisibility(View.VISIBLE);
            }
        }
    }
}

/*
 * Turns a list of ListChatModel entries into ListView rows, one row per dialog. Each row shows the
 * other user's full name, the last message, a profile image and a news marker. Rows are recycled:
 * getView builds a ViewHolder when a row is first inflated, keeps it in the row's tag and reuses
 * it for recycled rows, so the findViewById lookups run only once per row view. replaceData swaps
 * the backing list and tells the ListView to redraw.
 */
package obronix.me.beta.chat.dialog.adapter;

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

public class ListChatAdapter extends BaseAdapter {

    /**
     * Held by reference, not copied. setList rejects null with a NullPointerException, so the
     * getters can use the list without checks.
     */
    private List<ListChatModel> mDialogs;

    public ListChatAdapter(ArrayList<ListChatModel> dialogs) {
        setList(dialogs);
    }

    public void replaceData(List<ListChatModel> dialogs) {
        setList(dialogs);
        // Without this call the ListView keeps drawing from the old item count and rows until
        // something else forces a layout.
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
        // stays the same only while the same object stays in the list.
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

        // Runs for fresh and recycled rows alike, so every field is rewritten and nothing from a
        // previous position remains on screen.
        viewHolder.setRow(rowView.getContext(), mDialogs.get(position));

        return rowView;
    }

    public class ViewHolder {

        private View row;
        private TextView chatName;
        private TextView lastMessage;
        private ImageView chatNotification;
        private ImageView image;

        public ViewHolder(View view) {

            row = view;
            chatName = view.findViewById(R.id.chatName);
            lastMessage = view.findViewById(R.id.chatLastMessage);
            chatNotification = view.findViewById(R.id.chatNotification);
            image = view.findViewById(R.id.chatImage);
        }

        public void setRow(Context context, ListChatModel dialogs) {
            String userName = dialogs.getUserName();
            String userSurName = dialogs.getUserSurname();
            // A null name or surname is shown as the text "null", because string concatenation
            // converts null that way.
            String fullName = userName + " " + userSurName;
            chatName.setText(fullName);
            lastMessage.setText(dialogs.getLastMessage());
            Util.updateUsersImageProfileNoSignature(dialogs.getReceiverUserId() ,image ,context);
            hasNews(dialogs.isHasNews());
        }

        public void hasNews(boolean hasNews){
           if(hasNews){
               chatNotification.setVisibility(View.VISIBLE);
           } else{
               // INVISIBLE rather than GONE keeps the marker's space, so the row layout does not
               // shift when the flag changes.
               chatNotification.setVisibility(View.INVISIBLE);
           }
        }

    }
}

/*
 * Chatkit view holder for incoming image messages that looks up the view with id onlineIndicator
 * from the item layout and otherwise binds each message exactly as the library's base holder does.
 */
package obronix.me.beta.chat.viewHolder;

import obronix.me.beta.R;
import obronix.me.beta.chat.model.Message;

import android.view.View;

import com.stfalcon.chatkit.messages.MessageHolders;

public class CustomIncomingImageMessageViewHolder extends MessageHolders.IncomingImageMessageViewHolder<Message> {

  private View onlineIndicator;

  public CustomIncomingImageMessageViewHolder(View itemView, Object payload) {
    super(itemView, payload);
    onlineIndicator = itemView.findViewById(R.id.onlineIndicator);
  }

  @Override
  public void onBind(Message message) {
    super.onBind(message);
  }
}

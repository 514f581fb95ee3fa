/*
 * ChatKit holder for outgoing text messages; onBind only calls the base class, so all binding
 * comes from MessageHolders.
 */
package obronix.me.beta.chat.viewHolder;

import obronix.me.beta.chat.model.Message;

import android.view.View;

import com.stfalcon.chatkit.messages.MessageHolders;

public class CustomOutcomingTextMessageViewHolder extends MessageHolders.OutcomingTextMessageViewHolder<Message> {

  public CustomOutcomingTextMessageViewHolder(View itemView, Object payload) {
    super(itemView, payload);
  }

  @Override
  public void onBind(Message message) {
    super.onBind(message);
  }
}

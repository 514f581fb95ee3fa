/*
 * ChatKit holder for incoming text messages that adds an avatar tap, routed to the listener held
 * in the Payload object given to the constructor.
 */
package obronix.me.beta.chat.viewHolder;

import obronix.me.beta.R;
import obronix.me.beta.chat.model.Message;

import android.view.View;

import com.stfalcon.chatkit.messages.MessageHolders;

public class CustomIncomingTextMessageViewHolder extends MessageHolders.IncomingTextMessageViewHolder<Message> {

  private View onlineIndicator;
  private View avatar;
  private Payload avatarPayload;

  public CustomIncomingTextMessageViewHolder(View itemView, Object payload) {
    super(itemView, payload);
    onlineIndicator = itemView.findViewById(R.id.onlineIndicator);
    avatar = itemView.findViewById(R.id.messageUserAvatar);
    // Any other payload type, or null, leaves the tap with no listener.
    avatarPayload = payload instanceof Payload ? (Payload) payload : null;
  }

  @Override
  public void onBind(Message message) {
    super.onBind(message);
    // A tap on the sender's avatar goes to the listener the payload carries.
    if (avatar != null) {
      // Set again on every bind because holders are recycled; the listener is read at tap time, so
      // one set on the Payload later still takes effect.
      avatar.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          if (avatarPayload != null && avatarPayload.avatarClickListener != null) {
            avatarPayload.avatarClickListener.onAvatarClick();
          }
        }
      });
    }
  }

  public static class Payload {
    public OnAvatarClickListener avatarClickListener;
  }

  public interface OnAvatarClickListener {
    void onAvatarClick();
  }
}

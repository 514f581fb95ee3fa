// Stand-in for ChatKit's MessageHolders (com.stfalcon.chatkit), which no registry here serves: the holder
// class, item layout and payload for incoming/outgoing text and image messages, and the base holders that
// bind the views ChatKit's layouts name (messageText, messageTime, messageUserAvatar, image).
package com.stfalcon.chatkit.messages;

import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.commons.models.IMessage;
import com.stfalcon.chatkit.commons.models.MessageContentType;

import java.lang.reflect.Constructor;

public class MessageHolders {

    private static final int IN_TEXT = 0, OUT_TEXT = 1, IN_IMAGE = 2, OUT_IMAGE = 3;

    private final Class<?>[] holderClass = new Class<?>[4];
    private final int[] layout = new int[4];
    private final Object[] payload = new Object[4];

    static int viewType(boolean outgoing, boolean image) {
        return (image ? 2 : 0) + (outgoing ? 1 : 0);
    }

    static boolean isImage(IMessage m) {
        return m instanceof MessageContentType.Image && ((MessageContentType.Image) m).getImageUrl() != null;
    }

    private MessageHolders set(int type, Class<?> holder, int layoutRes, Object data) {
        holderClass[type] = holder;
        layout[type] = layoutRes;
        payload[type] = data;
        return this;
    }

    public MessageHolders setIncomingTextConfig(Class<? extends BaseMessageViewHolder<? extends IMessage>> holder, int layout) {
        return set(IN_TEXT, holder, layout, null);
    }

    public MessageHolders setIncomingTextConfig(Class<? extends BaseMessageViewHolder<? extends IMessage>> holder, int layout, Object payload) {
        return set(IN_TEXT, holder, layout, payload);
    }

    public MessageHolders setOutcomingTextConfig(Class<? extends BaseMessageViewHolder<? extends IMessage>> holder, int layout) {
        return set(OUT_TEXT, holder, layout, null);
    }

    public MessageHolders setOutcomingTextConfig(Class<? extends BaseMessageViewHolder<? extends IMessage>> holder, int layout, Object payload) {
        return set(OUT_TEXT, holder, layout, payload);
    }

    public MessageHolders setIncomingImageConfig(Class<? extends BaseMessageViewHolder<? extends IMessage>> holder, int layout) {
        return set(IN_IMAGE, holder, layout, null);
    }

    public MessageHolders setIncomingImageConfig(Class<? extends BaseMessageViewHolder<? extends IMessage>> holder, int layout, Object payload) {
        return set(IN_IMAGE, holder, layout, payload);
    }

    public MessageHolders setOutcomingImageConfig(Class<? extends BaseMessageViewHolder<? extends IMessage>> holder, int layout) {
        return set(OUT_IMAGE, holder, layout, null);
    }

    public MessageHolders setOutcomingImageConfig(Class<? extends BaseMessageViewHolder<? extends IMessage>> holder, int layout, Object payload) {
        return set(OUT_IMAGE, holder, layout, payload);
    }

    @SuppressWarnings("unchecked")
    <M extends IMessage> BaseMessageViewHolder<M> create(ViewGroup parent, int type, ImageLoader loader) {
        // An unset view type throws here in this stub, unlike ChatKit, whose MessageHolders starts
        // out with its own default holder class and layout for incoming and outgoing text and
        // image messages.
        if (holderClass[type] == null) throw new IllegalStateException("No holder configured for view type " + type);
        View v = LayoutInflater.from(parent.getContext()).inflate(layout[type], parent, false);
        try {
            BaseMessageViewHolder<M> h;
            try {
                Constructor<?> c = holderClass[type].getDeclaredConstructor(View.class, Object.class);
                c.setAccessible(true);
                h = (BaseMessageViewHolder<M>) c.newInstance(v, payload[type]);
            } catch (NoSuchMethodException e) {
                Constructor<?> c = holderClass[type].getDeclaredConstructor(View.class);
                c.setAccessible(true);
                h = (BaseMessageViewHolder<M>) c.newInstance(v);
            }
            h.imageLoader = loader;
            return h;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Cannot create " + holderClass[type].getName(), e);
        }
    }

    public abstract static class BaseMessageViewHolder<M extends IMessage> extends RecyclerView.ViewHolder {
        protected Object payload;
        protected ImageLoader imageLoader;

        public BaseMessageViewHolder(View itemView) {
            this(itemView, null);
        }

        public BaseMessageViewHolder(View itemView, Object payload) {
            super(itemView);
            this.payload = payload;
        }

        /**
         * This stub resolves each view by its id name in the app's own package at bind time, so
         * the app's item layouts must declare ids such as messageText, messageTime,
         * messageUserAvatar and image themselves; ChatKit looks up the ids compiled into its own
         * resources. A name the app does not declare gives id 0 and so null, and the callers then
         * skip that view.
         */
        protected <V extends View> V find(String idName) {
            int id = itemView.getResources().getIdentifier(idName, "id", itemView.getContext().getPackageName());
            return id == 0 ? null : (V) itemView.findViewById(id);
        }

        public abstract void onBind(M message);

        /** Time and, for incoming messages, the author's avatar. */
        protected void bindCommon(M message, boolean incoming) {
            TextView time = find("messageTime");
            if (time != null && message.getCreatedAt() != null) {
                time.setText(DateFormat.format("HH:mm", message.getCreatedAt()));
            }
            ImageView avatar = find("messageUserAvatar");
            if (incoming && avatar != null && imageLoader != null && message.getUser() != null) {
                String url = message.getUser().getAvatar();
                avatar.setVisibility(url == null || url.isEmpty() ? View.GONE : View.VISIBLE);
                if (url != null && !url.isEmpty()) imageLoader.loadImage(avatar, url, null);
            }
        }
    }

    private abstract static class TextHolder<M extends IMessage> extends BaseMessageViewHolder<M> {
        private final boolean incoming;

        TextHolder(View itemView, Object payload, boolean incoming) {
            super(itemView, payload);
            this.incoming = incoming;
        }

        @Override
        public void onBind(M message) {
            TextView text = find("messageText");
            if (text != null) text.setText(message.getText());
            bindCommon(message, incoming);
        }
    }

    private abstract static class ImageHolder<M extends IMessage> extends BaseMessageViewHolder<M> {
        private final boolean incoming;

        ImageHolder(View itemView, Object payload, boolean incoming) {
            super(itemView, payload);
            this.incoming = incoming;
        }

        @Override
        public void onBind(M message) {
            ImageView image = find("image");
            if (image != null && imageLoader != null && message instanceof MessageContentType.Image) {
                imageLoader.loadImage(image, ((MessageContentType.Image) message).getImageUrl(), payload);
            }
            bindCommon(message, incoming);
        }
    }

    public static class IncomingTextMessageViewHolder<M extends IMessage> extends TextHolder<M> {
        public IncomingTextMessageViewHolder(View itemView, Object payload) {
            super(itemView, payload, true);
        }
    }

    public static class OutcomingTextMessageViewHolder<M extends IMessage> extends TextHolder<M> {
        public OutcomingTextMessageViewHolder(View itemView, Object payload) {
            super(itemView, payload, false);
        }
    }

    public static class IncomingImageMessageViewHolder<M extends IMessage> extends ImageHolder<M> {
        public IncomingImageMessageViewHolder(View itemView, Object payload) {
            super(itemView, payload, true);
        }
    }

    public static class OutcomingImageMessageViewHolder<M extends IMessage> extends ImageHolder<M> {
        public OutcomingImageMessageViewHolder(View itemView, Object payload) {
            super(itemView, payload, false);
        }
    }
}

package obronix.me.beta.chat.model;

import com.stfalcon.chatkit.commons.models.IMessage;
import com.stfalcon.chatkit.commons.models.MessageContentType;

import java.util.Date;

/**
 * One chat message as ChatKit shows it: a text message, or an image message when it has an image
 * URL.
 */
public class Message implements IMessage, MessageContentType.Image {

  private String id;
  private Author user;
  private String text;
  private Date createdAt;
  private String imageUrl;

  public Message(String id, Author user, String text, Date createdAt, String imageUrl) {
    this.id = id;
    this.user = user;
    this.text = text;
    this.createdAt = createdAt;
    this.imageUrl = imageUrl;
  }

  @Override
  public String getId() {
    return id;
  }

  @Override
  public String getText() {
    return text;
  }

  @Override
  public Author getUser() {
    return user;
  }

  @Override
  public Date getCreatedAt() {
    return createdAt;
  }

  /**
   * Null for a text message (stored with an empty URL), so ChatKit picks the text layout.
   */
  @Override
  public String getImageUrl() {
    return imageUrl == null || imageUrl.isEmpty() ? null : imageUrl;
  }
}

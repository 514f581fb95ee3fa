/*
 * ChatKit user model, filled fully by the constructor and read-only afterwards.
 */
package obronix.me.beta.chat.model;

import com.stfalcon.chatkit.commons.models.IUser;

/**
 * The sender of a chat message as ChatKit shows it.
 */
public class Author implements IUser {

  private String id;
  private String name;
  private String avatar;
  /**
   * Not part of IUser; only isOnline exposes it, for code that knows this class.
   */
  private boolean online;

  public Author(String id, String name, String avatar, boolean online) {
    this.id = id;
    this.name = name;
    this.avatar = avatar;
    this.online = online;
  }

  @Override
  public String getId() {
    return id;
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public String getAvatar() {
    return avatar;
  }

  public boolean isOnline() {
    return online;
  }
}

/*
 * Mutable message record with an empty constructor and a getter and setter per field, so a
 * reflection-based mapper can fill it from the stored data.
 */
package obronix.me.beta.chat.model;

/**
 * One message as stored under detail_chat. timeStamp is in seconds; an image message has an
 * empty content and the picture's URL in urlImage.
 */
public class ChatModel {

  private String content;
  private String urlImage;
  private String senderID;
  /**
   * A double, so fractional seconds are kept.
   */
  private double timeStamp;
  /**
   * The sender's name and surname are stored with each message, next to senderID.
   */
  private String name;
  private String surname;

  public ChatModel() {
  }

  /**
   * Takes the fields in this order: content, urlImage, senderID, timeStamp, name, surname; an
   * image message passes empty content.
   */
  public ChatModel(String content, String urlImage, String senderID, double timeStamp, String name, String surname) {
    this.content = content;
    this.urlImage = urlImage;
    this.senderID = senderID;
    this.timeStamp = timeStamp;
    this.name = name;
    this.surname = surname;
  }

  public String getContent() {
    return content;
  }

  public void setContent(String content) {
    this.content = content;
  }

  public String getUrlImage() {
    return urlImage;
  }

  public void setUrlImage(String urlImage) {
    this.urlImage = urlImage;
  }

  public String getSenderID() {
    return senderID;
  }

  public void setSenderID(String senderID) {
    this.senderID = senderID;
  }

  public double getTimeStamp() {
    return timeStamp;
  }

  public void setTimeStamp(double timeStamp) {
    this.timeStamp = timeStamp;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getSurname() {
    return surname;
  }

  public void setSurname(String surname) {
    this.surname = surname;
  }
}

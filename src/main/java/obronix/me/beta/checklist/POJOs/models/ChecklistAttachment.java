package obronix.me.beta.checklist.POJOs.models;

/**
 * A picture or signature attached to a question or a custom object. The id is the attachment's
 * key in its urls map; url is the download URL of the stored image.
 */
public class ChecklistAttachment {
  private String id;
  private String url;
  private String createdById;
  private String creatorName;
  private String timestamp;

  public ChecklistAttachment() {
  }

  public ChecklistAttachment(String url, String createdById, String creatorName, String timestamp) {
    this.url = url;
    this.createdById = createdById;
    this.creatorName = creatorName;
    this.timestamp = timestamp;
  }

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public String getUrl() {
    return url;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  public String getCreatedById() {
    return createdById;
  }

  public void setCreatedById(String createdById) {
    this.createdById = createdById;
  }

  public String getCreatorName() {
    return creatorName;
  }

  public void setCreatorName(String creatorName) {
    this.creatorName = creatorName;
  }

  public String getTimestamp() {
    return timestamp;
  }

  public void setTimestamp(String timestamp) {
    this.timestamp = timestamp;
  }
}

/*
 * Plain data holder for a checklist template's name, creator, timestamp, aggregation flag and
 * language, with the id set separately; each field has a matching getter and setter.
 */
package obronix.me.beta.checklist.POJOs.models;

public class ChecklistTemplateCreate {
  /**
   * Neither value constructor sets it; it stays null until setId is called.
   */
  private String id;
  private String name;
  private String createdById;
  private String creatorName;
  private String timestamp;
  /**
   * Left false by the no-argument constructor.
   */
  private boolean toAggregate;
  private String language;

  /**
   * Leaves every field null or false, so the values can then be filled in through the setters.
   */
  public ChecklistTemplateCreate() {
  }

  /**
   * Leaves language null; the six-argument constructor is the one that sets it.
   */
  public ChecklistTemplateCreate(String name, String createdById, String creatorName, String timestamp, boolean toAggregate) {
    this.name = name;
    this.createdById = createdById;
    this.creatorName = creatorName;
    this.timestamp = timestamp;
    this.toAggregate = toAggregate;
  }

  public ChecklistTemplateCreate(String name, String createdById, String creatorName, String timestamp, boolean toAggregate, String language) {
    this.name = name;
    this.createdById = createdById;
    this.creatorName = creatorName;
    this.timestamp = timestamp;
    this.toAggregate = toAggregate;
    this.language = language;
  }

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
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

  /**
   * Named with "is" as the bean convention does for boolean properties.
   */
  public boolean isToAggregate() {
    return toAggregate;
  }

  public void setToAggregate(boolean toAggregate) {
    this.toAggregate = toAggregate;
  }

  public String getLanguage() {
    return language;
  }

  public void setLanguage(String language) {
    this.language = language;
  }
}

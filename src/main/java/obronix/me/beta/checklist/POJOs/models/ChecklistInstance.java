/*
 * Plain data holder for one checklist instance. The no-argument constructor and the getters and
 * setters let the database layer map a node onto it. The four-argument constructor fills every
 * field except id, which callers set afterwards from the node key.
 */
package obronix.me.beta.checklist.POJOs.models;

/**
 * One filled copy of a checklist template, listed under checklistList. The id is its database key.
 */
public class ChecklistInstance {
  /**
   * Null after both constructors until setId runs; ChecklistFormInteractor builds every
   * checklistDetail path from it.
   */
  private String id;
  /**
   * retrieveAggregateDataToPrint parses this as a date, so a name that does not parse keeps the
   * instance out of the aggregate.
   */
  private String name;
  private String createdById;
  private String creatorName;
  private String timestamp;

  public ChecklistInstance() {
  }

  public ChecklistInstance(String name, String createdById, String creatorName, String timestamp) {
    this.name = name;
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
}

package obronix.me.beta.checklist.POJOs.models;

import java.util.Map;
import java.util.TreeMap;

/**
 * A checklist template or one filled instance of it, as stored under checklistTemplateDetail and
 * checklistDetail. Sections are keyed by their database key.
 */
public class Checklist {
  private String id;
  private String templateName;
  private String instanceName;
  private String createdById;
  private String creatorName;
  private String timestamp;

  /**
   * TreeMap: sections sorted by key. The setter merges with putAll.
   */
  private Map<String, Section> checklistSections = new TreeMap<>();

  public Checklist() {
  }

  /**
   * A copy, so callers may remove from sectionsMap while iterating it; sectionsMap gives the live
   * map.
   */
  public TreeMap<String, Section> getChecklistSections() {
    return new TreeMap<>(checklistSections);
  }

  public void setChecklistSections(Map<String, Section> newSections) {
    this.checklistSections.putAll(newSections);
  }

  public Map<String, Section> sectionsMap() {
    return checklistSections;
  }

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public String getTemplateName() {
    return templateName;
  }

  public void setTemplateName(String templateName) {
    this.templateName = templateName;
  }

  public String getInstanceName() {
    return instanceName;
  }

  public void setInstanceName(String instanceName) {
    this.instanceName = instanceName;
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

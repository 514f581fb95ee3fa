/*
 * Data holder for a checklist section: its name, creator, timestamp, type, text and print
 * settings, plus four key-sorted maps of questions, alternatives, fields and custom objects. The
 * constructors and map setters merge entries into maps created with the object, and the map
 * getters return copies. Equality and hash code depend on id alone, and clone makes a shallow copy
 * that shares those maps.
 */
package obronix.me.beta.checklist.POJOs.models;

import java.util.Map;
import java.util.TreeMap;

public class Section implements Cloneable {
  /**
   * Identity used by equals and hashCode; null until setId is called.
   */
  private String id;

  /**
   * All four maps start empty and are never reassigned, only merged into, so none is ever null.
   */
  private Map<String, Question> checklistQuestions = new TreeMap<>();

  private Map<String, String> alternatives = new TreeMap<>();

  private Map<String, Field> fields = new TreeMap<>();

  private Map<String, CustomObject> customObjects = new TreeMap<>();

  private String name;
  private String createdById;
  private String creatorName;
  private String timestamp;
  private String type;
  private String isRegistrySection;
  private String simpleText;
  private String printParams;
  private String printAlignmentParams;

  public Section() {
  }

  public Section(String name) {
    this.name = name;
  }

  public Section(String name, String createdById, String creatorName, String timestamp) {
    this.name = name;
    this.createdById = createdById;
    this.creatorName = creatorName;
    this.timestamp = timestamp;
  }

  /**
   * The longer constructors repeat this one and add more values; a null map argument throws, since
   * putAll reads it.
   */
  public Section(String name, Map<String, Question> newChecklistQuestions, Map<String, String> newAlternatives, Map<String, Field> newFields, String createdById, String creatorName, String timestamp, String type) {
    this.name = name;
    this.fields.putAll(newFields);
    this.checklistQuestions.putAll(newChecklistQuestions);
    this.alternatives.putAll(newAlternatives);
    this.createdById = createdById;
    this.creatorName = creatorName;
    this.timestamp = timestamp;
    this.type = type;
  }

  public Section(String name, Map<String, Question> newChecklistQuestions, Map<String, String> newAlternatives, Map<String, Field> newFields, String createdById, String creatorName, String timestamp, String type, String isRegistrySection) {
    this.name = name;
    this.fields.putAll(newFields);
    this.checklistQuestions.putAll(newChecklistQuestions);
    this.alternatives.putAll(newAlternatives);
    this.createdById = createdById;
    this.creatorName = creatorName;
    this.timestamp = timestamp;
    this.type = type;
    this.isRegistrySection = isRegistrySection;
  }

  public Section(String name, Map<String, Question> newChecklistQuestions, Map<String, String> newAlternatives, Map<String, Field> newFields, String createdById, String creatorName, String timestamp, String type, String isRegistrySection, String simpleText) {
    this.name = name;
    this.fields.putAll(newFields);
    this.checklistQuestions.putAll(newChecklistQuestions);
    this.alternatives.putAll(newAlternatives);
    this.createdById = createdById;
    this.creatorName = creatorName;
    this.timestamp = timestamp;
    this.type = type;
    this.isRegistrySection = isRegistrySection;
    this.simpleText = simpleText;
  }

  /**
   * The only constructor that takes custom objects; printAlignmentParams is set by no constructor,
   * only by its setter.
   */
  public Section(String name, Map<String, Question> newChecklistQuestions, Map<String, String> newAlternatives, Map<String, Field> newFields, Map<String, CustomObject> newCustomObjects, String createdById, String creatorName, String timestamp, String type, String isRegistrySection, String simpleText, String printParams) {
    this.name = name;
    this.fields.putAll(newFields);
    this.checklistQuestions.putAll(newChecklistQuestions);
    this.alternatives.putAll(newAlternatives);
    this.createdById = createdById;
    this.creatorName = creatorName;
    this.timestamp = timestamp;
    this.type = type;
    this.isRegistrySection = isRegistrySection;
    this.simpleText = simpleText;
    this.printParams = printParams;
    this.customObjects.putAll(newCustomObjects);
  }

  public String getSimpleText() {
    return simpleText;
  }

  public void setSimpleText(String simpleText) {
    this.simpleText = simpleText;
  }

  public String getIsRegistrySection() {
    return isRegistrySection;
  }

  public void setIsRegistrySection(String isRegistrySection) {
    this.isRegistrySection = isRegistrySection;
  }

  public TreeMap<String, Field> getFields() {
    return new TreeMap<>(fields);
  }

  /**
   * Merges into the existing fields rather than replacing them, so passing an empty map changes
   * nothing and no key can be removed this way.
   */
  public void setFields(Map<String, Field> newFields) {
    this.fields.putAll(newFields);
  }

  public String getName() {
    return name;
  }

  public String getPrintParams() {
    return printParams;
  }

  public void setPrintParams(String printParams) {
    this.printParams = printParams;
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

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  /**
   * Returns a sorted copy; adding or removing entries in it leaves the section unchanged, though
   * the Question objects inside are shared.
   */
  public TreeMap<String, Question> getChecklistQuestions() {
    return new TreeMap<>(checklistQuestions);
  }

  public void setChecklistQuestions(Map<String, Question> newChecklistQuestions) {
    this.checklistQuestions.putAll(newChecklistQuestions);
  }

  public TreeMap<String, String> getAlternatives() {
    return new TreeMap<>(alternatives);
  }

  public void setAlternatives(Map<String, String> newAlternatives) {
    this.alternatives.putAll(newAlternatives);
  }

  public TreeMap<String, CustomObject> getCustomObjects() {
    return new TreeMap<>(customObjects);
  }

  /**
   * Merges like the other map setters: keys already present are overwritten, the rest are kept.
   */
  public void setCustomObjects(Map<String, CustomObject> newCustomObjects) {
    this.customObjects.putAll(newCustomObjects);
  }

  public String getType() {
    return type;
  }

  public void setType(String type) {
    this.type = type;
  }

  public String getPrintAlignmentParams() {
    return printAlignmentParams;
  }

  public void setPrintAlignmentParams(String printAlignmentParams) {
    this.printAlignmentParams = printAlignmentParams;
  }

  /**
   * Sections with equal ids are equal whatever their other contents, e.g. two sections both with
   * id "a"; this section's id must be set before calling, while any non-Section or null argument
   * gives false.
   */
  @Override
  public boolean equals(Object quality) {
    if (quality != null && quality instanceof Section) {
      return this.id.equals(((Section) quality).getId());
    }
    return false;
  }

  /**
   * Uses the id's hash so sections with equal ids hash alike; with no id it falls back to the
   * identity-based hash.
   */
  @Override
  public int hashCode() {
    return id != null ? id.hashCode() : super.hashCode();
  }

  /**
   * Shallow copy: the clone shares the original's maps, so a setter merging into one section's map
   * changes the other's too.
   */
  @Override
  public Object clone() {
    try {
      return super.clone();
    } catch (CloneNotSupportedException e) {
      return new Section();
    }
  }
}

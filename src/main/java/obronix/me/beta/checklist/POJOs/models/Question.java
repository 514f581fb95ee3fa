/*
 * Data holder for one checklist question: its text, creator, timestamp, selected answer, note, id
 * and a key-sorted map of attachments. The attachment map is only merged into, through the
 * seven-argument constructor, setUrls or addAttachment. getUrls hands out a copy, so changing the
 * returned map does not change the question.
 */
package obronix.me.beta.checklist.POJOs.models;

import java.util.Map;
import java.util.TreeMap;

public class Question {
  private String id;

  private String question;

  private String createdById;
  private String creatorName;
  private String timestamp;
  private String selected;
  private String note;

  /**
   * Created empty for each instance and never reassigned, so the merge calls always have a map to
   * write into.
   */
  private Map<String, ChecklistAttachment> urls = new TreeMap<>();

  public Question() {
  }

  public Question(String question, String createdById, String creatorName, String timestamp, String selected) {
    this.question = question;
    this.createdById = createdById;
    this.creatorName = creatorName;
    this.timestamp = timestamp;
    this.selected = selected;
  }

  /**
   * Argument order differs from the five-argument constructor: note and attachments come before
   * selected.
   */
  public Question(String question, String createdById, String creatorName, String timestamp, String note, final Map<String, ChecklistAttachment> newUrls, String selected) {
    this.question = question;
    this.createdById = createdById;
    this.creatorName = creatorName;
    this.timestamp = timestamp;
    this.selected = selected;
    this.note = note;
    this.urls.putAll(newUrls);
  }

  public String getQuestion() {
    return question;
  }

  public void setQuestion(String question) {
    this.question = question;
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

  public String getSelected() {
    return selected;
  }

  public void setSelected(String selected) {
    this.selected = selected;
  }

  public String getNote() {
    return note;
  }

  public void setNote(String note) {
    this.note = note;
  }

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public TreeMap<String, ChecklistAttachment> getUrls() {
    return new TreeMap<>(urls);
  }

  /**
   * Adds to the current entries, replacing any entry whose key is already present; a null map
   * throws a NullPointerException.
   */
  public void setUrls(final Map<String, ChecklistAttachment> newUrls) {
    this.urls.putAll(newUrls);
  }

  /**
   * Keys the attachment by its own id, so adding two attachments with the same id keeps only the
   * later one.
   */
  public void addAttachment(final ChecklistAttachment attachment) {
    this.urls.put(attachment.getId(), attachment);
  }

}

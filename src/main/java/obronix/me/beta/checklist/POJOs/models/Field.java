package obronix.me.beta.checklist.POJOs.models;

/**
 * One named value of a section or custom object. type is "STRING", "DATE" or "NUMBER"; usage
 * "input" marks a field the user fills in.
 */
public class Field {
  private String id;
  private String name;
  private String value;
  private String type;
  private String usage;

  public Field() {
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

  public String getValue() {
    return value;
  }

  public void setValue(String value) {
    this.value = value;
  }

  public String getType() {
    return type;
  }

  public void setType(String type) {
    this.type = type;
  }

  public String getUsage() {
    return usage;
  }

  public void setUsage(String usage) {
    this.usage = usage;
  }
}

package obronix.me.beta.task.model;

/**
 * A task category from task_category/<admin>: a name and a colour "#RRGGBB". The id is its
 * database key.
 */
public class Category {

    private String id;
    private String name;
    private String color;
    private Object unixTimestamp;

    public Category() {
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

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public Object getUnixTimestamp() {
        return unixTimestamp;
    }

    public void setUnixTimestamp(Object unixTimestamp) {
        this.unixTimestamp = unixTimestamp;
    }

    /**
     * Same category when the ids match.
     */
    @Override
    public boolean equals(Object obj) {
        return obj instanceof Category && id != null && id.equals(((Category) obj).getId());
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }
}

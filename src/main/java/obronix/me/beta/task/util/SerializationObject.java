package obronix.me.beta.task.util;

/**
 * A file link as Gson writes it into the Brevo e-mail params: {"url": ..., "name": ...}.
 */
public class SerializationObject {

    private String url;
    private String name;

    public SerializationObject(String url, String name) {
        this.url = url;
        this.name = name;
    }
}

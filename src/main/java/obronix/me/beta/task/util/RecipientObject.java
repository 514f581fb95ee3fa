package obronix.me.beta.task.util;

/**
 * An e-mail recipient as Gson writes it for Brevo: {"name": ..., "email": ...}.
 */
public class RecipientObject {

    private String name;
    private String email;

    public RecipientObject(String name, String email) {
        this.name = name;
        this.email = email;
    }
}

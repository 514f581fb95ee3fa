/*
 * Describes one folder of documents, with its id, display name, creator id, news flag and
 * timestamps, and collects Document instances added to it one at a time. Like Document, it defines
 * identity by its folder id alone, compared and hashed without regard to case. Unlike Document,
 * getTimestamp returns only the stored string and never converts the Unix timestamp.
 */
package obronix.me.beta.documents.showDocuments.model;

import java.util.ArrayList;

public class Folder
{
    private String idFolder;
    private String name;
    private String createdById;
    private boolean hasNews;
    /**
     * Stays null until the first setDocument call, so getDocuments returns null for a folder that
     * never received a document.
     */
    private ArrayList<Document> documents;
    private String timestamp = null;
    private Object unixTimestamp;


    public Folder() {}

    public Folder(String name, String createdById, boolean hasNews,
                  String timestamp, Object unixTimestamp) {
        this.name = name;
        this.createdById = createdById;
        this.hasNews = hasNews;
        this.timestamp = timestamp;
        this.unixTimestamp = unixTimestamp;
    }

    public Object getUnixTimestamp() {
        return unixTimestamp;
    }

    public void setUnixTimestamp(Object unixTimestamp) {
        this.unixTimestamp = unixTimestamp;
    }

    public ArrayList<Document> getDocuments() {
        return documents;
    }
    /**
     * Appends rather than replaces, creating the list on first use; no equality check is made, so
     * the same document can be added twice.
     */
    public void setDocument(Document doc) {
        if (this.documents == null) {
            this.documents = new ArrayList<>();
        }
        this.documents.add(doc);
    }


    public void setIdFolder(String idFolder) {
        this.idFolder = idFolder;
    }

    public String getIdFolder() {
        return idFolder;
    }

    public String getName() {
        return name;
    }

    public String getCreatedById() {
        return createdById;
    }

    public boolean isHasNews() {
        return hasNews;
    }

    public void setHasNews(boolean hasNews) {
        this.hasNews = hasNews;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public boolean equals(Object obj) {

        if (obj==this) {
            return true;
        }
        if (!(obj instanceof Folder)) {
            return false;
        }
        Folder folder = (Folder) obj;
        // The other folder's id must be non-null because it is dereferenced; a null id on this
        // side makes equalsIgnoreCase return false.
        return folder.getIdFolder().equalsIgnoreCase(this.idFolder);
    }

    @Override
    public int hashCode() {
        if (idFolder == null) {
            return 0;
        }
        int h = 0;
        for (int i = 0; i < idFolder.length(); i++) {
            // Case-folds each char exactly as Document.hashCode does, keeping the hash consistent
            // with the case-insensitive equals.
            h = 31 * h + Character.toLowerCase(Character.toUpperCase(idFolder.charAt(i)));
        }
        return h;
    }
}

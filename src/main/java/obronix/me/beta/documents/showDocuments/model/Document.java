/*
 * Holds the metadata of one stored document: names, creator, cloud and local locations, extension,
 * size, news flag and timestamps. It is Serializable so it can be passed whole between components.
 * Two constructors fill the descriptive fields, and the longer one also sets the fallback
 * timestamp string and creator name. The content id, URI and Unix timestamp are set only through
 * setters. getTimestamp prefers the Unix timestamp, converted by Util.convertUnix, over the stored
 * string, and equality and hashing use only the content id, compared without regard to case.
 */
package obronix.me.beta.documents.showDocuments.model;

import obronix.me.beta.utils.Util;

import android.net.Uri;

import java.io.Serializable;

public class Document implements Serializable {
    private String idContent;
    private String name;
    private String creationDate;
    private String createdBy;
    private String createdById;
    private String urlCloud;
    private String extension;
    private String localUrl;
    private boolean hasNews;
    private boolean lock;
    private String sizeByte;
    /**
     * Kept as Object and handed unchanged to Util.convertUnix; when non-null it takes precedence
     * over the timestamp string in getTimestamp.
     */
    private Object unixTimestamp;
    private String timestamp = null;



    private Uri uri;
    private String creatorName;

    // Locking is disabled: the flag always stays false.
    public void setLock(boolean lock) {
        this.lock = false;
    }

    public Document()
    {
    }

    public Object getUnixTimestamp() {
        return unixTimestamp;
    }

    public void setUnixTimestamp(Object unixTimestamp) {
        this.unixTimestamp = unixTimestamp;
    }

    public Document(String name, String creationDate, String createdBy, String createdById, String urlCloud,
                    String extension, String localUrl, String sizeByte, boolean hasNews) {
        this.name = name;
        this.creationDate = creationDate;
        this.createdBy = createdBy;
        this.createdById = createdById;
        this.urlCloud = urlCloud;
        this.extension = extension;
        this.localUrl = localUrl;
        this.hasNews = hasNews;
        this.sizeByte = sizeByte;
        // The lock flag starts false in every construction path, including the no-argument one
        // through the field default.
        this.lock = false;
    }

    public Document(String name, String creationDate, String createdBy, String createdById,
                    String urlCloud, String extension, String localUrl, String sizeByte, boolean hasNews, String timestamp, String creatorName) {
        this.name = name;
        this.creationDate = creationDate;
        this.createdBy = createdBy;
        this.createdById = createdById;
        this.urlCloud = urlCloud;
        this.extension = extension;
        this.localUrl = localUrl;
        this.hasNews = hasNews;
        this.sizeByte = sizeByte;
        this.timestamp = timestamp;
        this.creatorName = creatorName;
        this.lock = false;
    }

    public String getTimestamp() {

        // With unixTimestamp set, the string timestamp is ignored even when non-null; with
        // unixTimestamp null, the stored string is returned as is, possibly null.
        return  unixTimestamp != null ? Util.convertUnix(unixTimestamp) : timestamp;
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getCreatorName() {
        return creatorName;
    }

    public void setCreatorName(String creatorName) {
        this.creatorName = creatorName;
    }

    public String getIdContent() {
        return idContent;
    }

    public void setIdContent(String idContent) {
        this.idContent = idContent;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(String creationDate) {
        this.creationDate = creationDate;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public String getCreatedById() {
        return createdById;
    }

    public void setCreatedById(String createdById) {
        this.createdById = createdById;
    }

    public String getUrlCloud() {
        return urlCloud;
    }

    public void setUrlCloud(String urlCloud) {
        this.urlCloud = urlCloud;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getLocalUrl() {
        return localUrl;
    }

    public void setLocalUrl(String localUrl) {
        this.localUrl = localUrl;
    }

    public boolean isHasNews() {
        return hasNews;
    }

    public void setHasNews(boolean hasNews) {
        this.hasNews = hasNews;
    }

    public boolean isLock() {
        // Reports false without reading the lock field, so nothing stored in it reaches callers.
        return false;
    }

    public String getSizeByte() {
        return sizeByte;
    }

    public void setSizeByte(String sizeByte) {
        this.sizeByte = sizeByte;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;

        }
        if (!(obj instanceof Document)) {
            return false;
        }
        Document document = (Document) obj;
        // Ids are compared ignoring case, so "ABC" equals "abc"; the other document's id must be
        // non-null because it is dereferenced first, while a null id on this side just yields
        // false.
        return document.getIdContent().equalsIgnoreCase(this.getIdContent());
    }

    @Override
    public int hashCode() {
        // A document with no content id hashes to 0.
        if (idContent == null) {
            return 0;
        }
        int h = 0;
        for (int i = 0; i < idContent.length(); i++) {
            // Each char is folded through upper then lower case so ids that equalsIgnoreCase
            // treats as equal hash the same; for example "Ab" and "aB" both give 31*97+98 = 3105.
            h = 31 * h + Character.toLowerCase(Character.toUpperCase(idContent.charAt(i)));
        }
        return h;
    }
}

/*
 * Holds one task's fields and its three lists. duplicate makes a copy whose lists can be changed
 * apart from this task, and isEqualMethod compares two tasks field by field, so an edited copy can
 * be checked against the untouched original. Category and Contact values compare through their own
 * equals, which match on id alone, so a renamed contact with the same id still counts as
 * unchanged.
 */
package obronix.me.beta.task.model;

import obronix.me.beta.documents.showDocuments.model.Document;
import obronix.me.beta.gallery.model.PhotoGallery;

import java.util.ArrayList;
import java.util.Objects;

/**
 * A task as stored under task_list/<admin>/<projectId>/<id>. status is "0" open or "1" done,
 * priority "0".."2", expectedDate "dd/MM/yyyy".
 */
public class CalendarTask {

    private String id;
    private String projectId;
    private String title;
    private String description;
    private String status;
    private String expectedDate;
    private String priority;
    private Category category;
    /**
     * The lists start empty rather than null, so a new task can be added to at once; the setters
     * can still store null, and duplicate and isEqualMethod both handle that case.
     */
    private ArrayList<Contact> assignees = new ArrayList<>();
    private ArrayList<Document> attachments = new ArrayList<>();
    private ArrayList<PhotoGallery> photos = new ArrayList<>();

    public CalendarTask() {
    }

    /**
     * A copy with its own lists, so editing it leaves this task as it was.
     */
    public CalendarTask duplicate() {
        CalendarTask copy = new CalendarTask();
        copy.id = id;
        copy.projectId = projectId;
        copy.title = title;
        copy.description = description;
        copy.status = status;
        copy.expectedDate = expectedDate;
        copy.priority = priority;
        // The Category object is shared, not copied, so changing its fields through the copy also
        // changes this task's category.
        copy.category = category;
        // The copy gets a new list holding the same Contact references. Adding or removing
        // assignees on the copy leaves this list as it was, but the contacts themselves are
        // shared. A null list stays null instead of becoming empty.
        copy.assignees = assignees == null ? null : new ArrayList<>(assignees);
        copy.attachments = attachments == null ? null : new ArrayList<>(attachments);
        copy.photos = photos == null ? null : new ArrayList<>(photos);
        return copy;
    }

    /**
     * True when every field and list holds the same values as the other task's.
     */
    public boolean isEqualMethod(CalendarTask other) {
        // ArrayList equality needs the same size and equal elements in the same order. The same
        // two assignees in swapped order therefore count as a change, and a null list never equals
        // an empty one.
        return other != null
                && Objects.equals(id, other.id)
                && Objects.equals(projectId, other.projectId)
                && Objects.equals(title, other.title)
                && Objects.equals(description, other.description)
                && Objects.equals(status, other.status)
                && Objects.equals(expectedDate, other.expectedDate)
                && Objects.equals(priority, other.priority)
                && Objects.equals(category, other.category)
                && Objects.equals(assignees, other.assignees)
                && Objects.equals(attachments, other.attachments)
                && Objects.equals(photos, other.photos);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getProjectId() {
        return projectId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getExpectedDate() {
        return expectedDate;
    }

    public void setExpectedDate(String expectedDate) {
        this.expectedDate = expectedDate;
    }

    public String getPriority() {
        return priority;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }

    public Category getCategory() {
        return category;
    }

    public void setCategory(Category category) {
        this.category = category;
    }

    public ArrayList<Contact> getAssignees() {
        return assignees;
    }

    public void setAssignees(ArrayList<Contact> assignees) {
        this.assignees = assignees;
    }

    public ArrayList<Document> getAttachments() {
        return attachments;
    }

    public void setAttachments(ArrayList<Document> attachments) {
        this.attachments = attachments;
    }

    public ArrayList<PhotoGallery> getPhotos() {
        return photos;
    }

    public void setPhotos(ArrayList<PhotoGallery> photos) {
        this.photos = photos;
    }
}

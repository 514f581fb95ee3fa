/*
 * Holds the criteria of a task filter: a keyword, a start date, an end date and a status as
 * strings, plus lists of project IDs, priorities, categories and assignees. getCopy builds a
 * second FilterObject whose four lists are new ArrayLists, so adding to or removing from the
 * copy's lists leaves this object's lists unchanged, while the Category and Contact elements
 * themselves stay shared. isEmpty reports whether no criterion is set, and it treats a null or
 * empty string and a null or empty list alike.
 */
package obronix.me.beta.task.model;

import java.util.ArrayList;

public class FilterObject {

    private String keyword;
    private String startDate;
    private String endDate;
    private String status;
    /**
     * The four lists start empty, so a filter built with the no-argument constructor counts as
     * empty and can be copied. The full constructor and the setters may store null here. isEmpty
     * accepts null, but getCopy iterates every list and so needs all four to be non-null.
     */
    private ArrayList<String> projectIDs = new ArrayList<>();
    private ArrayList<String> priorities = new ArrayList<>();
    private ArrayList<Category> categories = new ArrayList<>();
    private ArrayList<Contact> assegnees = new ArrayList<>();

    public FilterObject() {
    }

    public FilterObject(String keyword, String startDate, String endDate, String status, ArrayList<String> projectIDs,
                        ArrayList<String> priorities, ArrayList<Category> categories, ArrayList<Contact> assegnees) {
        this.keyword = keyword;
        this.startDate = startDate;
        this.endDate = endDate;
        this.status = status;
        this.projectIDs = projectIDs;
        this.priorities = priorities;
        this.categories = categories;
        this.assegnees = assegnees;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public ArrayList<String> getProjectIDs() {
        return projectIDs;
    }

    public void setProjectIDs(ArrayList<String> projectIDs) {
        this.projectIDs = projectIDs;
    }

    public ArrayList<String> getPriorities() {
        return priorities;
    }

    public void setPriorities(ArrayList<String> priorities) {
        this.priorities = priorities;
    }

    public ArrayList<Category> getCategories() {
        return categories;
    }

    public void setCategories(ArrayList<Category> categories) {
        this.categories = categories;
    }

    public ArrayList<Contact> getAssegnees() {
        return assegnees;
    }

    public void setAssegnees(ArrayList<Contact> assegnees) {
        this.assegnees = assegnees;
    }

    /**
     * Copies the strings by reference, which is enough because String is immutable, and copies
     * each list element by element into a fresh ArrayList. For example, removing a Contact from
     * the copy's assignees keeps it in the original's list.
     */
    public FilterObject getCopy(){
        FilterObject filterObject = new FilterObject();
        filterObject.setKeyword(getKeyword());
        filterObject.setStatus(getStatus());
        filterObject.setStartDate(getStartDate());
        filterObject.setEndDate(getEndDate());

        ArrayList<Contact> contacts = new ArrayList<>();
        for(Contact contact : getAssegnees()){
            contacts.add(contact);
        }
        filterObject.setAssegnees(contacts);

        ArrayList<Category> categories = new ArrayList<>();
        for(Category category : getCategories()){
            categories.add(category);
        }
        filterObject.setCategories(categories);

        ArrayList<String> projects = new ArrayList<>();
        for(String s : getProjectIDs()){
            projects.add(s);
        }
        filterObject.setProjectIDs(projects);

        ArrayList<String> priorities = new ArrayList<>();
        for(String s : getPriorities()){
            priorities.add(s);
        }
        filterObject.setPriorities(priorities);

        return filterObject;
    }

    /**
     * Returns false at the first criterion that is set, checking the four strings before the four
     * lists. For example, with keyword "", status null, both dates null and one entry in
     * priorities, every check passes until the priorities one, which returns false.
     */
    public boolean isEmpty(){

        if((getKeyword() != null) && (!getKeyword().equalsIgnoreCase(""))){
            return false;
        }

        if((getStatus() != null) && (!getStatus().equalsIgnoreCase(""))){
            return false;
        }

        if((getStartDate() != null) && (!getStartDate().equalsIgnoreCase(""))){
            return false;
        }

        if((getEndDate() != null) && (!getEndDate().equalsIgnoreCase(""))){
            return false;
        }

        if((getAssegnees() != null) && getAssegnees().size() > 0){
            return false;
        }

        if((getCategories() != null) && getCategories().size() > 0){
            return false;
        }

        if((getProjectIDs() != null) && getProjectIDs().size() > 0){
            return false;
        }

        if((getPriorities() != null) && getPriorities().size() > 0){
            return false;
        }

        return true;
    }
}

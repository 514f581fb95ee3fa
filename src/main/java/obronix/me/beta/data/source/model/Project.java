/*
 * Holds one project's details as strings, plus its archived state, creator, sharing type,
 * file-manager flag and a ProjectAuth of per-module permissions. The 17-argument constructor
 * stamps the current time as the timestamp, while the 22-argument one takes every field, the
 * stored timestamp included. clone copies the project together with its own ProjectAuth, and the
 * static comparator puts active projects before archived ones, then orders by name.
 */
package obronix.me.beta.data.source.model;

import obronix.me.beta.utils.Util;

import java.util.Comparator;

public class Project implements Cloneable{
    private String name;
    private String imageUrl;
    /**
     * Distinct from the contractor field below; each has its own getter and setter.
     */
    private String generalContactor;
    private String customer;
    private String startDate;
    private String endDate;
    private String note;
    private String id;
    private String subcontractor;
    private String myRole;
    private String place;
    private String company;
    private String timestamp;
    private String dl, cse, contractor, rup;
    /**
     * Per-project permission flags; clone gives the copy its own ProjectAuth, so changing the
     * clone's flags or folder list leaves this project unchanged.
     */
    private ProjectAuth projectAuth;

    private String typeOfSharing;
    /**
     * False unless set; the comparator sorts by it before looking at names.
     */
    private boolean isArchived;
    private String projectCreatorId;

    private boolean newFileManager;

    public ProjectAuth getProjectAuth() {
        return projectAuth;
    }

    public void setProjectAuth(ProjectAuth projectAuth) {
        this.projectAuth = projectAuth;
    }

    public String getTypeOfSharing() {
        return typeOfSharing;
    }

    public void setTypeOfSharing(String typeOfSharing) {
        this.typeOfSharing = typeOfSharing;
    }

    public boolean isArchived() {
        return isArchived;
    }

    public void setArchived(boolean archived) {
        isArchived = archived;
    }

    public String getProjectCreatorId() {
        return projectCreatorId;
    }

    public void setProjectCreatorId(String projectCreatorId) {
        this.projectCreatorId = projectCreatorId;
    }

    public String getMyRole() {
        return myRole;
    }

    public void setMyRole(String myRole) {
        this.myRole = myRole;
    }

    public String getSubcontractor() {
        return subcontractor;
    }

    public void setSubcontractor(String subcontractor) {
        this.subcontractor = subcontractor;
    }

    /**
     * Leaves every field null or false, including timestamp and projectAuth.
     */
    public Project(){}
    /**
     * Takes the id first, unlike the 22-argument constructor where it is third; isArchived,
     * projectCreatorId, typeOfSharing and projectAuth stay at their defaults of false or null.
     */
    public Project( String projectId,
                    String name,
                    String place,
                    String company,
                    String imageUrl,
                    String generalContactor,
                    String customer,
                    String startDate,
                    String endDate,
                    String note,
                    String subcontractor,
                    String role,
                    String dl, String cse, String contractor, String rup, boolean newFileManager
    ){
        this.name = name;
        this.imageUrl = imageUrl;
        this.generalContactor = generalContactor;
        this.customer = customer;
        this.startDate = startDate;
        this.endDate = endDate;
        this.note = note;
        this.id = projectId;
        this.subcontractor = subcontractor;
        this.myRole = role;
        this.place = place;
        this.company = company;
        this.dl=dl;
        this.cse=cse;
        this.contractor=contractor;
        this.rup=rup;
        // Stamped at construction, so two projects built from the same arguments can still differ
        // in timestamp.
        this.timestamp = Util.getCurrentTimestamp();
        this.newFileManager = newFileManager;
    }


    /**
     * Sets all 22 fields, timestamp included, so a project rebuilt from stored values keeps its
     * earlier timestamp.
     */
    public Project(String name, String imageUrl, String id, String generalContactor, String customer, String startDate, String endDate, String note, String subcontractor, String myRole, String place, String company, boolean isArchived, String projectCreatorId, String typeOfSharing, String timestamp, String dl, String cse, String contractor, String rup, ProjectAuth projectAuth, boolean newFileManager) {
        this.name = name;
        this.imageUrl = imageUrl;
        this.id = id;
        this.generalContactor = generalContactor;
        this.customer = customer;
        this.startDate = startDate;
        this.endDate = endDate;
        this.note = note;
        this.subcontractor = subcontractor;
        this.myRole = myRole;
        this.place=place;
        this.company=company;
        this.isArchived = isArchived;
        this.projectCreatorId = projectCreatorId;
        this.typeOfSharing = typeOfSharing;
        this.timestamp=timestamp;
        this.dl=dl;
        this.cse=cse;
        this.contractor=contractor;
        this.rup=rup;
        this.projectAuth = projectAuth;
        this.newFileManager = newFileManager;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setGeneralContactor(String generalContactor) {
        this.generalContactor = generalContactor;
    }

    public void setCustomer(String customer) {
        this.customer = customer;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getId() {
        return id;
    }

    public String getGeneralContactor() {
        return generalContactor;
    }

    public String getCustomer() {
        return customer;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getNote() {
        return note;
    }

    public String getPlace() {
        return place;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getDl() {
        return dl;
    }

    public void setDl(String dl) {
        this.dl = dl;
    }

    public String getCse() {
        return cse;
    }

    public void setCse(String cse) {
        this.cse = cse;
    }

    public String getContractor() {
        return contractor;
    }

    public void setContractor(String contractor) {
        this.contractor = contractor;
    }

    public String getRup() {
        return rup;
    }

    public void setRup(String rup) {
        this.rup = rup;
    }

    public boolean isNewFileManager() {
        return newFileManager;
    }

    public void setNewFileManager(boolean newFileManager) {
        this.newFileManager = newFileManager;
    }

    @Override
    public Object clone() {
        try {
            // super.clone copies every field reference; the String fields are immutable, so only
            // the mutable ProjectAuth needs its own copy.
            Project clone = (Project) super.clone();
            if(projectAuth != null) {
                clone.projectAuth = (ProjectAuth) projectAuth.clone();
            }
            return clone;
        } catch (CloneNotSupportedException e) {
            // Project implements Cloneable, so Object.clone does not throw here and this branch is
            // not reached.
            return null;
        }

    }

    /**
     * Active projects sort before archived ones, then by lower-cased name: archived "Alpha",
     * active "beta" and active "Zeta" sort as beta, Zeta, Alpha. A null name in a same-status pair
     * throws NullPointerException.
     */
    public static Comparator<Project> ProjectComparatorByNameAndStatus = new Comparator<Project>() {

        public int compare(Project object1, Project object2) {
            if(object1.isArchived && !object2.isArchived) {
                return 1;
            } else if(!object1.isArchived && object2.isArchived) {
                return -1;
            } else {
                // toLowerCase uses the default locale, so the order can vary for letters whose
                // lower case differs by locale.
                return object1.getName().toLowerCase().compareTo(object2.getName().toLowerCase());
            }

        }};
}

/*
 * Holds one project invitation: who sent it (id, name, surname, role), the role offered to the
 * invitee, and a snapshot of the project's id, name, customer, dates, contractor, subcontractor,
 * image URL and note. Identity rests on invitationId alone, compared without regard to case, and
 * hashCode folds case the same way so invitations behave consistently in hash-based collections.
 * The no-argument constructor plus setters and the full constructor populate the same fields.
 */
package obronix.me.beta.data.source.model;

public class Invitation {
    /**
     * The only field equals and hashCode use; changing it while the invitation sits in a HashSet
     * or is a HashMap key leaves it filed under the old hash.
     */
    private String invitationId;
    private String idInviter;
    private String nameInviter;
    private String surnameInviter;
    private String roleInviter;
    private String inviteeRole;
    private String projectId;
    private String projectName;
    private String projectCustomer;
    private String projectStartDate;
    /**
     * Capitalised unlike its neighbours; getProjectEndDate and setProjectEndDate are its
     * accessors.
     */
    private String ProjectEndDate;
    private String projectContractor;
    private String projectImageUrl;
    private String projectNote;
    private String projectSubContractor;

    public Invitation() {
    }

    /**
     * Arguments follow the field declaration order, with customer, startDate, endDate, contractor,
     * imageUrl, note and subContractor going into the project-prefixed fields; every parameter is
     * a String, so swapping two still compiles.
     */
    public Invitation(String invitationId, String idInviter, String nameInviter, String surnameInviter, String roleInviter, String inviteeRole, String projectId, String projectName, String customer, String startDate, String endDate, String contractor, String imageUrl, String note, String subContractor) {
        this.invitationId = invitationId;
        this.idInviter = idInviter;
        this.nameInviter = nameInviter;
        this.surnameInviter = surnameInviter;
        this.roleInviter = roleInviter;
        this.inviteeRole = inviteeRole;
        this.projectId = projectId;
        this.projectName = projectName;
        this.projectCustomer = customer;
        this.projectStartDate = startDate;
        // Assigns the capitalised field directly; no parameter shares its name, so no this. is
        // needed.
        ProjectEndDate = endDate;
        this.projectContractor = contractor;
        this.projectImageUrl = imageUrl;
        this.projectNote = note;
        this.projectSubContractor = subContractor;
    }

    public String getProjectSubContractor() {
        return projectSubContractor;
    }

    public void setProjectSubContractor(String projectSubContractor) {
        this.projectSubContractor = projectSubContractor;
    }

    public String getInvitationId() {
        return invitationId;
    }

    public void setInvitationId(String invitationId) {
        this.invitationId = invitationId;
    }

    public String getIdInviter() {
        return idInviter;
    }

    public void setIdInviter(String idInviter) {
        this.idInviter = idInviter;
    }

    public String getNameInviter() {
        return nameInviter;
    }

    public void setNameInviter(String nameInviter) {
        this.nameInviter = nameInviter;
    }

    public String getSurnameInviter() {
        return surnameInviter;
    }

    public void setSurnameInviter(String surnameInviter) {
        this.surnameInviter = surnameInviter;
    }

    public String getRoleInviter() {
        return roleInviter;
    }

    public void setRoleInviter(String roleInviter) {
        this.roleInviter = roleInviter;
    }

    public String getInviteeRole() {
        return inviteeRole;
    }

    public void setInviteeRole(String inviteeRole) {
        this.inviteeRole = inviteeRole;
    }

    public String getProjectId() {
        return projectId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public String getProjectCustomer() {
        return projectCustomer;
    }

    public void setProjectCustomer(String projectCustomer) {
        this.projectCustomer = projectCustomer;
    }

    public String getProjectStartDate() {
        return projectStartDate;
    }

    public void setProjectStartDate(String projectStartDate) {
        this.projectStartDate = projectStartDate;
    }

    public String getProjectEndDate() {
        return ProjectEndDate;
    }

    public void setProjectEndDate(String projectEndDate) {
        ProjectEndDate = projectEndDate;
    }

    public String getProjectContractor() {
        return projectContractor;
    }

    public void setProjectContractor(String projectContractor) {
        this.projectContractor = projectContractor;
    }

    public String getProjectImageUrl() {
        return projectImageUrl;
    }

    public void setProjectImageUrl(String projectImageUrl) {
        this.projectImageUrl = projectImageUrl;
    }

    public String getProjectNote() {
        return projectNote;
    }

    public void setProjectNote(String projectNote) {
        this.projectNote = projectNote;
    }

    @Override
    public boolean equals(Object obj) {
        // Compares invitationId only, ignoring case, so "INV-7" equals "inv-7" whatever the other
        // fields hold. obj is cast without a type check: a non-Invitation throws
        // ClassCastException, a null argument or a null id on this side throws
        // NullPointerException, and a null id on the other side returns false.
        Invitation invitation = (Invitation) obj;
        if(this.getInvitationId().equalsIgnoreCase(invitation.getInvitationId())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Built from the id with case folded the same way equals compares it, so equal invitations
     * share a hash code.
     */
    @Override
    public int hashCode() {
        // A null id gives 0 instead of throwing.
        if (invitationId == null) {
            return 0;
        }
        int h = 0;
        for (int i = 0; i < invitationId.length(); i++) {
            // Same recurrence as String.hashCode but over folded chars: for "Ab", h is 97 after
            // 'a', then 31*97 + 98 = 3105, and "aB" also gives 3105.
            h = 31 * h + Character.toLowerCase(Character.toUpperCase(invitationId.charAt(i)));
        }
        return h;
    }
}

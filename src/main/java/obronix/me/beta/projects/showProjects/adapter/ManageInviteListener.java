/*
 * Declares one no-argument callback, onManageInviteClick, for implementers to supply.
 */
package obronix.me.beta.projects.showProjects.adapter;

public interface ManageInviteListener {

    void onManageInviteClick();
}

package obronix.me.beta.projects.showProjects.adapter;

import obronix.me.beta.data.source.model.Project;

/**
 * Call interface when sharing a project is clicked on a tablet.
 */
public interface ShareTabletListener {

    /**
     * Receives the project whose share action was clicked in tablet layouts.
     */
    void onShareClickedTablet(Project requestProject);

}

package obronix.me.beta.projects.showProjects.adapter;

import obronix.me.beta.data.source.model.Project;

/**
 * Call interface when sharing a project is clicked.
 */
public interface ShareProjectItemListener {

    /**
     * Receives the project whose share action was clicked.
     */
    void onShareProjectClicked(Project requestProject);

}

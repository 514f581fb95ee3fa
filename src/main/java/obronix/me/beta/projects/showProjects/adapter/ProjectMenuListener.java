/*
 * Callback that receives the Project whose menu icon was clicked.
 */
package obronix.me.beta.projects.showProjects.adapter;

import obronix.me.beta.data.source.model.Project;

public interface ProjectMenuListener {

    void onProjectMenuIconClicked(Project clickedProject);
}

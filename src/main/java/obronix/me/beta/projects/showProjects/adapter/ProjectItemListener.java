/*
 * Callback that receives the Project passed in as the clicked one.
 */
package obronix.me.beta.projects.showProjects.adapter;

import obronix.me.beta.data.source.model.Project;

public interface ProjectItemListener {

    void onProjectClick(Project clickedProject);

}

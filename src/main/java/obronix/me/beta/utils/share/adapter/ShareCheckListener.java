package obronix.me.beta.utils.share.adapter;

import obronix.me.beta.data.source.model.UserVisualizationRelationship;

/**
 * Called after the adapter has already updated the member's visualizer flag.
 */
public interface ShareCheckListener {

    /**
     * Callback when a checkbox item in the list is clicked
     * @param isChecked boolean New value of the checkbox
     * @param user UserVisualizationRelationship
     */
    void onCheckboxClick(boolean isChecked, UserVisualizationRelationship user);
}

/*
 * Callback through which a member row's checkbox reports its new checked state.
 */
package obronix.me.beta.documents.showDocuments.adapter;

import obronix.me.beta.data.source.model.UserVisualizationRelationship;

public interface CheckItemListener {

    void onCheckboxClick(boolean state, UserVisualizationRelationship member);
}

/*
 * Callback that reports a tap on a row's menu icon, with that row's instance.
 */
package obronix.me.beta.checklist.instanceList.adapter;

import obronix.me.beta.checklist.POJOs.models.ChecklistInstance;

public interface OnMenuChecklistClickListener {
    void onMenuIconClicked(ChecklistInstance instance);
}

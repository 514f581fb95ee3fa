/*
 * Callback that a CSEAdapter row calls with its CSE when its menu area is tapped.
 */
package obronix.me.beta.reports.CSEReport.adapter;

import obronix.me.beta.reports.CSEReport.model.CSE;

public interface MenuCSEModListener {
    void onCSEModClick(CSE cse);
}

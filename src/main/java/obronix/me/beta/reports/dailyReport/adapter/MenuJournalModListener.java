/*
 * Called by JournalsAdapter with a row's journal when its menu area is tapped.
 */
package obronix.me.beta.reports.dailyReport.adapter;

import obronix.me.beta.reports.dailyReport.model.Journal;

public interface MenuJournalModListener
{
    void onJournalModClick(Journal journal);
}

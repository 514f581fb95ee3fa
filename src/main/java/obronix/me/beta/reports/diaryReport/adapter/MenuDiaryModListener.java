/*
 * Callback that DiariesAdapter calls with the Diary whose menu area was tapped.
 */
package obronix.me.beta.reports.diaryReport.adapter;

import obronix.me.beta.reports.diaryReport.model.Diary;

public interface MenuDiaryModListener {

	public void onDiaryModClick(Diary diary);

}

/*
 * Contract between the journal list screen and its presenter. The view only toggles a loader and a
 * dialog. The presenter loads, caches, creates, renames, duplicates and deletes records, and
 * exposes the user, the selected project and the dynamic user id that storage paths are built
 * from.
 */
package obronix.me.beta.reports.journal_dm.list;

import obronix.me.beta.BasePresenter;
import obronix.me.beta.BaseView;
import obronix.me.beta.data.source.model.Project;
import obronix.me.beta.data.source.model.User;
import obronix.me.beta.reports.journal_dm.models.JournalDMRecord;

import java.util.ArrayList;

public interface JournalDMListContract {

    interface View extends BaseView<Presenter> {

        void showLoader();

        void hideLoader();

        void showDialog();

        void hideDialog();
    }

    interface Presenter extends BasePresenter {

        void refreshJournalDMRecordList(ArrayList<JournalDMRecord> journalDMRecordsList);

        void setJournalDMRecord(JournalDMRecord journalDMRecord);

        void deleteJournalDMRecord(JournalDMRecord journalDMRecord);

        void duplicateJournalDMRecord(JournalDMRecord journalDMRecord);

        void renameJournalDMRecord(JournalDMRecord journalDMRecord);

        User getCurrentUser();

        Project getSelectedProject();

        void createNewInstance(String filePath, JournalDMRecord journalDMRecord);

        String getDynamicUserID();

        void onInspactionCreated(int code);
    }
}

/*
 * Sits between the journal list fragment and the interactor. View actions are forwarded to the
 * interactor, and its results come back here to hide the loader, cache the list in the data source
 * and display it. The constructor registers itself on the view and builds the interactor with the
 * view's activity, so both must exist before the view's onResume calls start().
 */
package obronix.me.beta.reports.journal_dm.list;

import obronix.me.beta.data.source.DataSource;
import obronix.me.beta.data.source.model.Project;
import obronix.me.beta.data.source.model.User;
import obronix.me.beta.reports.journal_dm.models.JournalDMRecord;
import obronix.me.beta.utils.permissions.StoragePermissionManager;

import androidx.core.util.Preconditions;

import java.util.ArrayList;

public class JournalDMListPresenter implements JournalDMListContract.Presenter {

    private JournalDMListInteractor interactor;

    private JournalDMListView view;
    private DataSource mDataRepository;

    public JournalDMListPresenter(JournalDMListView view, DataSource dataSource) {

        // A null view fails here, before setPresenter or the interactor can use it.
        this.view = Preconditions.checkNotNull(view);
        this.view.setPresenter(this);

        mDataRepository = dataSource;
        interactor = new JournalDMListInteractor(view.getActivity(), this);
    }

    @Override
    public void start() {
        view.showLoader();

        interactor.retrieveInspections();
    }

    @Override
    public void refreshJournalDMRecordList(ArrayList<JournalDMRecord> journalDMRecordsList) {
        view.hideLoader();

        mDataRepository.setCachedJournalDMModuleList(journalDMRecordsList);
        view.showInspections(journalDMRecordsList);
    }

    public void setJournalDMRecord(JournalDMRecord journalDMRecord) {
        mDataRepository.setJournalDMRecord(journalDMRecord);
    }

    public void deleteJournalDMRecord(JournalDMRecord journalDMRecord) {
        interactor.deleteJournalDMRecord(journalDMRecord);
    }

    public void duplicateJournalDMRecord(JournalDMRecord journalDMRecord) {
        interactor.duplicateJournalDMRecord(journalDMRecord);
    }

    public void renameJournalDMRecord(JournalDMRecord journalDMRecord) {
        interactor.renameJournalDMRecord(journalDMRecord);
    }

    public User getCurrentUser(){
        return mDataRepository.getUser();
    }

    public Project getSelectedProject(){
        return mDataRepository.getSelectedProject();
    }


    /**
     * Only currentRecord reaches the interactor; the name argument is not forwarded. The loader is
     * shown before the permission check and again once storage permission is granted.
     */
    public void createNewInstance(String name, JournalDMRecord currentRecord) {
        view.showLoader();
        StoragePermissionManager.validatePermission(view.getActivity(), new StoragePermissionManager.OnPermissionGrantedListener() {
            @Override
            public void onPermissionGranted() {
                view.showLoader();
                interactor.createNewInstance(currentRecord);
            }
        });
    }

    @Override
    public String getDynamicUserID() {
        return mDataRepository.getDynamicUserID();
    }


    /**
     * Only code 200 hides the loader, and the interactor always passes 200; any other code calls
     * showDialog instead.
     */
    public void onInspactionCreated(int code) {
        if(code == 200) {
            view.hideLoader();

        } else {
            view.showDialog();
        }
    }

}

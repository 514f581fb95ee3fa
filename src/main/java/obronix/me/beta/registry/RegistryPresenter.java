/*
 * Connects RegistryView with RegistryInteractor. It takes the dynamic user id, selected project,
 * current user and selected report from the DataSource and passes them into interactor calls. The
 * interactor's 200 or 500 callbacks become a hidden loader and, on failure, an error message. stop
 * detaches the database listeners that start attaches through getRegistryUsers. addToReport turns
 * the chosen registry users into CSE entries or inspection inspectors according to the selected
 * report number.
 */
package obronix.me.beta.registry;

import obronix.me.beta.R;
import obronix.me.beta.data.source.DataRepository;
import obronix.me.beta.data.source.DataSource;
import obronix.me.beta.data.source.model.Project;
import obronix.me.beta.data.source.model.User;
import obronix.me.beta.registry.model.RegistryUser;
import obronix.me.beta.reports.CSEReport.model.TextAndText;
import obronix.me.beta.reports.inspectionReport.model.Inspector;
import obronix.me.beta.utils.SendinBlueUtils;
import obronix.me.beta.utils.Util;

import androidx.annotation.NonNull;

import com.google.firebase.database.ServerValue;

import java.util.ArrayList;

/**
 * Listens to user actions from the UI (RegistryActivity), retrieves the data and
 * updates the
 * UI as required.
 */
public class RegistryPresenter implements RegistryContract.Presenter {

    private RegistryView mView;
    private DataSource mDataRepo;
    private String typeNot;
    private String projectID;
    private boolean isActivityStartedByNotification;
    private RegistryInteractor interactor;

    public RegistryPresenter(@NonNull DataSource checkRepository, @NonNull RegistryView registryView) {
        mView = registryView;
        interactor = new RegistryInteractor(this.mView.getActivity(), this);
        mDataRepo = checkRepository;
        // Registers this instance on the view so that the view's actions reach it.
        mView.setPresenter(this);
    }

    @Override
    public void saveItself(final RegistryContract.Presenter presenter) {
        // Stores the given presenter in the shared DataRepository instance, where other code can
        // fetch it.
        DataRepository.getInstance().setRegistryPresenter(presenter);
    }

    @Override
    public void start() {
        getRegistryUsers();
    }

    @Override
    public void stop() {
        interactor.removeListener();
    }

    @Override
    public void getRegistryUsers() {
        // The loader shown here is hidden by refreshRegistryUsers on data, or by onReadCompleted
        // when the read fails.
        mView.showLoader();
        // A project must be selected in the repository, because its id forms part of the database
        // path.
        interactor.retrieveAllRegistryMembers(mDataRepo.getDynamicUserID(), getCurrentProject().getId());
    }

    @Override
    public void refreshRegistryUsers(ArrayList<RegistryUser> registryUserItems) {
        mView.hideLoader();
        mView.refreshRegistryUsers(registryUserItems);
    }

    @Override
    public int getSelectedReport() {
        return DataRepository.getInstance().getSelectedReport();
    }

    @Override
    public void saveRegistryUser(RegistryUser registryUser, String name, String surname) {
        // The entry is always rebuilt from the name, surname and current timestamp. Passing an
        // existing user carries over only its id, so the save overwrites that node instead of
        // creating a new one.
        RegistryUser registryUserItem = new RegistryUser(name, surname, Util.getCurrentTimestamp());
        if (registryUser != null) {
            registryUserItem.setRegistryUserId(registryUser.getRegistryUserId());
        }
        // Hidden again by onAddCompleted once the write succeeds or fails.
        mView.showLoader();
        interactor.saveRegistryUser(mDataRepo.getDynamicUserID(), getCurrentProject().getId(), registryUserItem);
    }

    @Override
    public void addToReport(ArrayList<RegistryUser> registryUserItems) {
        // 1: CSE presents, 2: CSE customer presents, 3: CSE delegates, 4: inspection inspectors
        switch (getSelectedReport()) {
            // A value outside 1 to 4 matches no case, so nothing is written and no callback
            // follows.
            case 3:
                SendinBlueUtils.writeTagToSB("cseSaveDelegate");
                ArrayList<TextAndText> delegates = new ArrayList<>();

                for (RegistryUser user : registryUserItems) {
                    // Each user becomes a TextAndText built from its two texts, an empty third
                    // argument, the current timestamp and the current user's id.
                    TextAndText txt = new TextAndText(user.getFirstText(), user.getSecondText(), "", Util.getCurrentTimestamp(), getCurrentUser().getId());
                    // The registry id is reused as the report entry id, so adding the same user
                    // twice overwrites one node instead of duplicating it.
                    txt.setId(user.getRegistryUserId());
                    // The creator name is the current user's name and surname joined by one space.
                    txt.setCreatorName(getCurrentUser().getName() + " " + getCurrentUser().getSurname());
                    delegates.add(txt);
                }

                interactor.saveCseDelegates(getSelectedReportId(), delegates);

                break;
            case 4:
                SendinBlueUtils.writeTagToSB("inspSaveInspectors");
                ArrayList<Inspector> inspectors = new ArrayList<>();

                for (RegistryUser user : registryUserItems) {
                    // ServerValue.TIMESTAMP is replaced by the database's server time when the
                    // write is applied.
                    Inspector insp = new Inspector(user.getFirstText(), user.getSecondText(), Util.getCurrentTimestamp(), getCurrentUser().getId(), ServerValue.TIMESTAMP);
                    insp.setInspectorId(user.getRegistryUserId());
                    insp.setCreatorName(getCurrentUser().getName() + " " + getCurrentUser().getSurname());
                    inspectors.add(insp);
                }
                interactor.saveInspector(getSelectedReportId(), inspectors);

                break;
            case 2:
                SendinBlueUtils.writeTagToSB("cseSaveCustom");
                ArrayList<TextAndText> customPrsItems = new ArrayList<>();
                for (RegistryUser user : registryUserItems) {
                    TextAndText txt = new TextAndText(user.getFirstText(), user.getSecondText(), "", Util.getCurrentTimestamp(), getCurrentUser().getId());
                    txt.setId(user.getRegistryUserId());
                    txt.setCreatorName(getCurrentUser().getName() + " " + getCurrentUser().getSurname());
                    customPrsItems.add(txt);
                }
                interactor.saveCseCustomerPresents(getSelectedReportId(), customPrsItems);

                break;
            case 1:
                SendinBlueUtils.writeTagToSB("cseSavePresent");
                ArrayList<TextAndText> prsItems = new ArrayList<>();
                for (RegistryUser user : registryUserItems) {
                    TextAndText txt = new TextAndText(user.getFirstText(), user.getSecondText(), "", Util.getCurrentTimestamp(), getCurrentUser().getId());
                    txt.setId(user.getRegistryUserId());
                    txt.setCreatorName(getCurrentUser().getName() + " " + getCurrentUser().getSurname());
                    prsItems.add(txt);
                }
                interactor.saveCsePresents(getSelectedReportId(), prsItems);

                break;
        }
    }

    @Override
    public void deleteMember(RegistryUser registryUserItem) {
        mView.showLoader();
        interactor.deleteMember(mDataRepo.getDynamicUserID(), getCurrentProject().getId(), registryUserItem);
    }

    @Override
    public void onRemoveCompleted(int code) {
        // The loader is hidden in both cases. On failure the message is also shown.
        if (code != 200) {
            mView.hideLoader();
            String title = mView.getString(R.string.alert_error_title);
            String message = mView.getString(R.string.alert_error_message);
            mView.showMessage(title, message);
        } else {
            mView.hideLoader();
        }
    }

    @Override
    public void onReadCompleted(int code) {
        mView.hideLoader();
        // Only 500 shows a message, and that is the only code the interactor passes here;
        // successful reads hide the loader through refreshRegistryUsers.
        if (code == 500) {
            String title = mView.getString(R.string.alert_error_title);
            String message = mView.getString(R.string.alert_error_message);
            mView.showMessage(title, message);
        }
    }

    @Override
    public void onAddCompleted(int code) {
        mView.hideLoader();
        // Any code other than 200 counts as a failure and shows the generic error.
        if (code != 200) {
            String title = mView.getString(R.string.alert_error_title);
            String message = mView.getString(R.string.alert_error_message);
            mView.showMessage(title, message);
        }
    }

    @Override
    public User getCurrentUser() {
        return mDataRepo.getUser();
    }

    @Override
    public Project getCurrentProject() {
        return mDataRepo.getSelectedProject();
    }

    @Override
    public String getSelectedReportId() {
        return mDataRepo.getSelectedReportId();
    }
}

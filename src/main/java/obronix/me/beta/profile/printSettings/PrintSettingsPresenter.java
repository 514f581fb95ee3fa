/*
 * Connects the print settings form to the interactor. The view calls save and retrieve, and the
 * interactor calls back with the loaded model and asks for the id to key it by, which comes from
 * the data repository's auth permission or user.
 */
package obronix.me.beta.profile.printSettings;

import obronix.me.beta.data.source.DataSource;
import obronix.me.beta.profile.printSettings.model.PrintSettingModel;
import obronix.me.beta.utils.Util;

import androidx.core.util.Preconditions;

/*
This class represent the Presenter for the event between
View and Model into the mvp architecture and
communicates with the Database Firebase
to Read/write the setting for print files
 */
public class PrintSettingsPresenter implements PrintSettingsContract.Presenter {

    private DataSource mDataRepository;
    private PrintSettingsView mView;
    private PrintSettingsInteractor interactor;

    /**
     * Rejects a null view or repository, registers itself with the view and creates the interactor
     * with itself as the callback target, so building it wires all three together.
     */
    public PrintSettingsPresenter(DataSource dataRepository, PrintSettingsView mView){
        this.mView = Preconditions.checkNotNull(mView);
        this.mDataRepository = Preconditions.checkNotNull(dataRepository);
        this.mView.setPresenter(this);
        this.interactor = new PrintSettingsInteractor(this);
    }

    /**
     * The view calls this on every resume, so the stored settings are reloaded each time the form
     * comes back to the foreground.
     */
    @Override
    public void start() {
        retrievePrintSettings();
    }

    @Override
    public void savePrintSettings(PrintSettingModel printSettingModel) {
        interactor.savePrintSettings(printSettingModel);
    }

    @Override
    public String getAdminID() {
        // Settings are keyed by the workspace admin. When Util.isStringNull reports no admin id,
        // the current user's own id is used instead.
        String adminId = mDataRepository.getAuthPermission().getId_admin();
        return Util.isStringNull(adminId) ? mDataRepository.getUser().getId() : adminId;
    }

    @Override
    public void retrievePrintSettings() {
        interactor.retrievePrintSettings();
    }

    @Override
    public void onPrintSettingsRetrieved(PrintSettingModel printSettingModel) {
        // A null model is dropped here, so a missing record leaves the form as it is.
        if(printSettingModel != null){
            mView.onPrintSettingsRetrieved(printSettingModel);
        }
    }
}

/*
 * Connects the report-choice view to ReportChoiceInteractor and to the DataRepository singleton,
 * which holds the shared user, project, permission, template and selected instance. The
 * constructor requires a non-null view and gives the interactor a reference back to this presenter
 * so its asynchronous callbacks can land here. goToFormActivityDirectly shows the loader before
 * the interactor runs. Success then stores the new instance and navigates, while any failure hides
 * the loader and shows a toast.
 */
package obronix.me.beta.reports.reportChoice;

import obronix.me.beta.R;
import obronix.me.beta.checklist.POJOs.models.ChecklistInstance;
import obronix.me.beta.checklist.POJOs.models.ChecklistTemplateCreate;
import obronix.me.beta.data.source.DataRepository;
import obronix.me.beta.data.source.model.Project;
import obronix.me.beta.data.source.model.User;
import obronix.me.beta.splash.model.AuthPermission;
import obronix.me.beta.utils.SendinBlueUtils;
import obronix.me.beta.utils.Util;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.widget.Toast;

import androidx.core.util.Preconditions;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ReportChoicePresenter {
    private ReportChoiceView mView;
    private ReportChoiceInteractor interactor;

    public String getDynamicUserID() {
        return DataRepository.getInstance().getDynamicUserID();
    }

    public ReportChoicePresenter(ReportChoiceView checkListActivity) {
        // Preconditions.checkNotNull throws on a null view, so a missing view fails at
        // construction rather than on first use.
        this.mView = checkPreconditions(checkListActivity);
        interactor = new ReportChoiceInteractor(this);
    }

    private ReportChoiceView checkPreconditions(ReportChoiceView v) {
        return Preconditions.checkNotNull(v);
    }

    public AuthPermission getAuthPermission() {
        return DataRepository.getInstance().getAuthPermission();
    }

    /**
     * Passes the timestamp and the report type joined as "<dd/MM/yyyy HH:mm:ss> - <type>" as the
     * date argument, so the stored access date also carries the type.
     */
    public void writeReportAccess(String type) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        Date date = new Date();
        String currentTime = sdf.format(date);

        // Despite the name, this becomes "Android " plus the app's versionName, and stays empty if
        // the package lookup fails.
        String androidVersion = "";
        Activity activity = mView.getActivity();
        try {
            PackageInfo pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            String version = "Android " + pInfo.versionName;
            androidVersion = version;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String androidID = Settings.Secure.getString(activity.getApplicationContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        User user = DataRepository.getInstance().getUser();

        interactor.writeReportAccess(user, currentTime + " - " + type, androidVersion, androidID, Util.checkTabletOrSmartphone(activity));
    }

    public boolean isJournalLegacy() {
        // A missing permission means no legacy journal.
        if (DataRepository.getInstance().getAuthPermission() != null){
            return DataRepository.getInstance().getAuthPermission().isShowLegacyJournal();
        }else {
            return false;
        }
    }

    public boolean isJournalAccounting() {
        // Any exception, including a null permission, counts as true, the opposite default from
        // isJournalLegacy.
        try {
            return DataRepository.getInstance().getAuthPermission().isJournalAccounting();
        } catch (Exception e) {
            return true;
        }
    }

    public void setChecklistTemplate(ChecklistTemplateCreate template) {
        DataRepository.getInstance().setChecklistTemplate(template);
    }

    public boolean isCustomStandardJournal() {
        AuthPermission permission = DataRepository.getInstance().getAuthPermission();
        // A null permission yields false.
        return permission != null && permission.isCustomStandardJournal();
    }

    public void writeCustomStandardJournalTagEB() {
        SendinBlueUtils.writeTagToSB(SendinBlueUtils.CUSTOM_STANDARD_JOURNAL_DRAFT);
    }

    public User getUser() {
        return DataRepository.getInstance().getUser();
    }

    public void goToFormActivityDirectly() {
        // The loader is shown before the asynchronous work starts; both onFormActivityReady and
        // onChecklistError hide it.
        mView.showLoader();
        interactor.goToFormActivityDirectly();
    }

    public Project getProject() {
        return DataRepository.getInstance().getSelectedProject();
    }

    public ChecklistTemplateCreate getChecklistTemplate() {
        return DataRepository.getInstance().getChecklistTemplate();
    }

    public void setChecklistInstaceSelected(ChecklistInstance checklistInstaceSelected) {
        DataRepository.getInstance().setChecklistInstanceSelected(checklistInstaceSelected);
    }

    public void onFormActivityReady(ChecklistInstance selectedInstance) {
        mView.hideLoader();
        // The instance is saved to the repository before navigation is called.
        setChecklistInstaceSelected(selectedInstance);
        mView.goToFormActivity();
    }

    public void onChecklistError() {
        mView.hideLoader();
        Toast.makeText(mView.getActivity(), mView.getString(R.string.checklist_template_error), Toast.LENGTH_LONG).show();
    }

    public void savePhoneNumber(String phoneNumber) {
        // Updates the in-memory user first, then persists the number through the interactor; both
        // steps need a non-null user in the repository.
        DataRepository.getInstance().getUser().setPhoneNumber(phoneNumber);
        interactor.savePhoneNumber(DataRepository.getInstance().getUser().getId(), phoneNumber);
    }
}

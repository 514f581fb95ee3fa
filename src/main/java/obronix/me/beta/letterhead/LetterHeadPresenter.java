/*
 * Loads and saves letterhead data, sitting between the letterhead view and a LetterHeadInteractor.
 * start asks for storage permission and fetches the info once it is granted. The interactor
 * reports back through onLetterheadInfoRetrieved and onLetterheadInfoUpdated, which hide the
 * loader that the request showed and act only on code 200. Before a save, the info is stamped with
 * the current date, time and the user's full name. The presenter also logs permission-denied or
 * purchase-click events with device details and resolves the license admin id.
 */
package obronix.me.beta.letterhead;

import obronix.me.beta.R;
import obronix.me.beta.data.source.DataRepository;
import obronix.me.beta.data.source.DataSource;
import obronix.me.beta.data.source.model.LetterheadInfo;
import obronix.me.beta.data.source.model.Project;
import obronix.me.beta.data.source.model.User;
import obronix.me.beta.utils.SendinBlueUtils;
import obronix.me.beta.utils.Util;
import obronix.me.beta.utils.permissions.StoragePermissionManager;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.provider.Settings;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class LetterHeadPresenter implements LetterHeadContract.Presenter {

    private LetterHeadContract.View mView;
    private LetterHeadInteractor interactor;
    private DataSource mDataRepo;
    private boolean isActivityStartedByNotification;
    private String typeNot;
    private String projectID;

    @Override
    public void start() {
        // The fetch runs only inside the granted callback, so without permission getLetterheadInfo
        // is not called here and no loader is shown.
        StoragePermissionManager.validatePermission(mView.getActivity(), new StoragePermissionManager.OnPermissionGrantedListener() {
            @Override
            public void onPermissionGranted() {
                getLetterheadInfo();
            }
        });

    }

    @Override
    public User getCurrentUser() {
        return mDataRepo.getUser();
    }

    @Override
    public void getLetterheadInfo() {
        mView.showLoader();
        interactor.getLetterheadInfo();
    }

    @Override
    public void onLetterheadInfoRetrieved(int code, LetterheadInfo info) {
        mView.hideLoader();
        // Any code other than 200 only hides the loader, with no message to the user.
        if(code == 200) {
            mView.showLetterheadInfo(info);
        }
    }

    @Override
    public Project getCurrentProject() {
        return mDataRepo.getSelectedProject();
    }

    @Override
    public void updateLetterheadInfo(Activity activity, LetterheadInfo info, boolean isNew) {
        mView.showLoader();
        Calendar cal = Calendar.getInstance();
        // Fields are unpadded and Calendar.MONTH is zero-based, hence the +1; the fifth day of
        // March gives "5/3/" followed by the year.
        String mmm = cal.get(Calendar.DAY_OF_MONTH)+"/"+(cal.get(Calendar.MONTH)+1)+"/"+cal.get(Calendar.YEAR);
        // Calendar.HOUR_OF_DAY is the 24-hour field (0–23) with no padding. For
        // example, 14:05:09 is written as "14:5:9".
        String hhmmss= cal.get(Calendar.HOUR_OF_DAY)+":"+cal.get(Calendar.MINUTE)+":"+cal.get(Calendar.SECOND);
        User user = getCurrentUser();
        info.setDate(mmm);
        info.setHour(hhmmss);
        // First name and surname are joined with a single space.
        info.setName(user.getName()+" "+user.getSurname());
        // The result comes back in onLetterheadInfoUpdated, which hides the loader shown above.
        interactor.updateLetterheadInfo(mView.getActivity(), info, isNew);
    }

    @Override
    public void onLetterheadInfoUpdated(int code) {
        mView.hideLoader();
        if(code == 200) {
            // A LETTER_HEAD tag is written through SendinBlueUtils before the success dialog is
            // shown.
            SendinBlueUtils.writeTagToSB(SendinBlueUtils.LETTER_HEAD);
            mView.showMessage(mView.getActivity().getString(R.string.document_success_upload_tilte), mView.getActivity().getString(R.string.letterhead_succes));
        }
    }

    public LetterHeadPresenter(DataSource mDataRepo, LetterHeadContract.View mLetterHeadView) {
        mView = mLetterHeadView;
        // The interactor is built with this presenter as its callback target, so the view must
        // already return an activity at this point.
        interactor = new LetterHeadInteractor(mView.getActivity(), this);
        this.mDataRepo = mDataRepo;
        // The presenter registers itself with the view only after its fields are set.
        mLetterHeadView.setPresenter(this);
    }

    @Override
    public void saveItself(LetterHeadContract.Presenter presenter) {
        DataRepository.getInstance().setLetterHeadPresenter(presenter);
    }

    @Override
    public String getPlan() {
        return DataRepository.getInstance().getPlan();
    }

    /**
     * Type 0 records a "letterhead_permissions_denied" event and type 1 a
     * "letterhead_purchase_clicks" event; any other type writes nothing, although the version and
     * device id are still read.
     */
    @Override
    public void writeLetterHeadState(int type, String letterHeadId) {
        User user = DataRepository.getInstance().getUser();
        Activity act = mView.getActivity();
        DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        Date date = new Date();

        String myapp_version;
        try {
            // The version label is "Android " plus versionName; if the package lookup fails, it
            // becomes an empty string.
            myapp_version = "Android "+act.getPackageManager().getPackageInfo(act.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            myapp_version = "";
        }
        String android_id = Settings.Secure.getString(act.getApplicationContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);

        if(type == 0) {
            interactor.writeLetterHeadState(user, dateFormat.format(date),
                    myapp_version, android_id, Util.checkTabletOrSmartphone(act), letterHeadId, "letterhead_permissions_denied");
        } else if(type == 1) {
            interactor.writeLetterHeadState(user, dateFormat.format(date),
                    myapp_version, android_id, Util.checkTabletOrSmartphone(act), letterHeadId, "letterhead_purchase_clicks");
        }
    }

    @Override
    public String getLicenseAdminID(){
        String idAdmin = mDataRepo.getAuthPermission().getId_admin();
        // When the permission record has no admin id, the current user's own id is returned
        // instead.
        if(idAdmin != null){
            return idAdmin;
        }else{
            return mDataRepo.getUser().getId();
        }
    }

}

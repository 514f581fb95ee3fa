/*
 * Decides whether the current user may go ahead: if the auth permission says they are a customer,
 * the caller's listener runs right away; otherwise a free-version dialog is shown and the listener
 * is never called. Each non-customer call logs a purchase-history record, with the message
 * argument as its tag, and pressing the information button logs a second record and opens a URL. A
 * record holds app version, device type, timestamp, user name, Android ID and model. It is written
 * under a fresh push key beneath the user's id in Firebase, and its tag is passed to
 * SendinBlueUtils.
 */
package obronix.me.beta.projects.showProjects.Util;

import obronix.me.beta.R;
import obronix.me.beta.data.source.DataRepository;
import obronix.me.beta.data.source.model.User;
import obronix.me.beta.splash.model.Access;
import obronix.me.beta.utils.SendinBlueUtils;
import obronix.me.beta.utils.Util;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.View;

import com.google.firebase.database.FirebaseDatabase;
import com.yarolegovich.lovelydialog.LovelyStandardDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class FreePopUp {

    public static void show(Activity activity, String message, String tag, String title, OnCustomerCheck listener){
        if (!DataRepository.getInstance().getAuthPermission().isCustomer()) {
            // Logged before the dialog appears, so every display is recorded even if the user just
            // closes it.
            saveLicenseInformation(activity, message);

            LovelyStandardDialog d = new LovelyStandardDialog(activity, LovelyStandardDialog.ButtonLayout.VERTICAL);
            d.setTopColorRes(R.color.myOBRONIX_primary);
            d.setButtonsColorRes(R.color.myOBRONIX_secondary);
            d.setTitle(activity.getString(R.string.popup_free_version_title));
            d.setMessage(activity.getString(R.string.popup_free_version_message));

            d.setPositiveButton(activity.getString(R.string.popup_free_version_information), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both branches open the same URL; only the recorded tag differs, being the
                    // caller's tag on smartphones and a fixed label otherwise.
                    if (Util.isSmartphone(activity)) {
                        saveLicenseInformation(activity, tag);
                        String link = activity.getString(R.string.freepopup_preventive_url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                        activity.startActivity(intent);
                    } else {
                        saveLicenseInformation(activity, "Purchase View From Tablet");
                        String link = activity.getString(R.string.freepopup_preventive_url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                        activity.startActivity(intent);
                    }
                }
            });

            // The empty listener means closing records nothing and does not invoke the customer
            // listener.
            d.setNegativeButton(activity.getString(R.string.popup_free_version_close), new View.OnClickListener() {
                @Override
                public void onClick(View v) { }
            });

            d.show();
        }else{
            listener.onCustomerCheck();
        }
    }


    /**
     * Populate the access' object and pass it to the DB to be saved on Firebase
     * @param activity the activity used to read app and device information
     * @param tag the tag describing the purchase event
     */
    private static void saveLicenseInformation(Activity activity, String tag) {
        // The timestamp is day/month/year with 24-hour time and is put in front of the tag in the
        // stored record.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        Date date = new Date();

        // save information about purchase
        String app_info = "";
        try {
            // If the lookup fails, app_info stays empty, so the stored device field starts with "
            // - ".
            app_info = "Android " + activity.getPackageManager()
                    .getPackageInfo( activity.getPackageName(), 0 ).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String android_id = Settings.Secure.getString(activity.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);

        // The user's name, surname and id are read below, so a user must already be loaded in the
        // repository.
        User user = DataRepository.getInstance().getUser();

        saveLicenseInformation(
                new Access(app_info + " - " +  Util.checkTabletOrSmartphone(activity),
                        sdf.format(date) + " - " + tag,
                        user.getName() + " " + user.getSurname(),
                        android_id,
                        Build.MODEL),
                user.getId(),
                tag);

    }

    /** Pass the access' object to the DB to be saved on Firebase
     * @param access the access to save
     */
    private static void saveLicenseInformation(Access access, String userId, String tag){

        // push() makes a new unique key on the client, so each call adds an entry instead of
        // overwriting an earlier one.
        String newKey = FirebaseDatabase.getInstance().getReference().push().getKey();

        Map<String, Object> hashMap = new HashMap<>();
        // A slash-separated path as the map key makes updateChildren write only that one child and
        // leave sibling entries untouched.
        hashMap.put("_analytics/purchase_history/" + userId + "/" + newKey, access);

        FirebaseDatabase.getInstance().getReference().updateChildren(hashMap);

        SendinBlueUtils.writeTagToSB(tag);

    }

}

/*
 * Shows a paged intro dialog and carries out the actions its pages request. show builds a new
 * dialog containing a ViewPagerIntroPopup, binds it to a new PageAdapterIntroPopup and links a dot
 * indicator to it. The adapter calls onCTAClicked with an action number. This class then dismisses
 * the dialog, opens a link or the dialer, and writes tags or database events for some actions. The
 * activity from the latest show both hosts the dialog and starts the intents, so onCTAClicked
 * relies on show having run first.
 */
package obronix.me.beta.utils.introPopup;

import obronix.me.beta.R;
import obronix.me.beta.utils.SendinBlueUtils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.google.android.material.tabs.TabLayout;

/**
 * Process-wide singleton: the adapter is rebuilt on each show with that show's activity as its
 * context. The activity and dialog are replaced on each show.
 */
public class IntroPopup implements OnCTAListener {
    private static IntroPopup INSTANCE = null;

    private Activity activity;
    /**
     * pager is null until the first show. The close button's reset to page 0 reads this field at
     * click time, so it always acts on the latest pager.
     */
    private ViewPagerIntroPopup pager;
    private PageAdapterIntroPopup adapter;
    private Dialog dialog;

    private IntroPopup(Activity activity) {
        adapter = new PageAdapterIntroPopup(activity, this);
    }

    /**
     * The activity is used only on the first call, to build an adapter that show replaces anyway;
     * later calls ignore it.
     */
    public static IntroPopup getInstance(Activity activity) {
        if (INSTANCE == null) INSTANCE = new IntroPopup(activity);
        return INSTANCE;
    }

    public void show(Activity activity) {
        this.activity = activity;
        adapter = new PageAdapterIntroPopup(activity, this);
        // A dialog left from an earlier show is dismissed first, so this instance has at most one
        // intro dialog on screen.
        if (dialog != null){
            dialog.dismiss();
            dialog.cancel();
        }
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.intro_dialog_layout);
        dialog.setCanceledOnTouchOutside(false);
        ImageView closeDialog = (ImageView) dialog.findViewById(R.id.close);
        closeDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                pager.setCurrentItem(0);
            }
        });
        pager = (ViewPagerIntroPopup) dialog.findViewById(R.id.pager);
        pager.setAdapter(adapter);
        TabLayout tabLayout = (TabLayout) dialog.findViewById(R.id.tabDots);
        tabLayout.setupWithViewPager(pager);
        dialog.show();
        // The window background is cleared so that the layout's own shape shows instead of the
        // default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public void onCTAClicked(int i) {
        // Action numbers come from PageAdapterIntroPopup. A page's main button sends 1, the
        // underlined links on the first two page kinds send 2 and 5, and the contact page sends 4
        // and 3. Any number that is not listed only dismisses the dialog.
        switch (i) {
            case 1: //close
                dialog.dismiss();
                SendinBlueUtils.writeTagToSB("Popup Licence Close");
                break;
            case 2: //read more
                // The link cases open ACTION_VIEW on a URL held in string resources and leave the
                // dialog open behind the launched app.
                String oldRegulations = activity.getString(R.string.freepopup_preventive_url);
                Intent oldInternetIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(oldRegulations));
                activity.startActivity(oldInternetIntent);
                SendinBlueUtils.writeTagToSB("Purchase From Project 2");
                break;
            case 3: //whatsapp
                Intent openWA = new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.contact_us_wa_message)));
                activity.startActivity(openWA);
                SendinBlueUtils.writeTagToSB("WA_Project");
                break;
            case 4: //phone
                String number = activity.getString(R.string.phone_number);
                // Uri.fromParts builds a tel: URI from the resource text. ACTION_DIAL only fills
                // the dialer with the number and needs no call permission.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", number, null));
                activity.startActivity(intent);
                SendinBlueUtils.writeTagToSB("Phone_Project");
                break;
            case 5:
                String landing_dashboard = activity.getString(R.string.landing_dashboard);
                Intent openLandingDashboard = new Intent(Intent.ACTION_VIEW);
                openLandingDashboard.setData(Uri.parse(landing_dashboard));
                activity.startActivity(openLandingDashboard);
                break;
            case 6:
                String bf22_landing = activity.getString(R.string.bf22_landing);
                Intent openJudoLanding = new Intent(Intent.ACTION_VIEW);
                openJudoLanding.setData(Uri.parse(bf22_landing));
                activity.startActivity(openJudoLanding);
                break;
            case 7:
                // The event is written before the link is opened, so it is recorded even if
                // opening the link fails.
                UtilIntroPopup.writeEvent(activity, "form");
                String youngForm = activity.getString(R.string.young_form);
                Intent youngFormIntent = new Intent(Intent.ACTION_VIEW);
                youngFormIntent.setData(Uri.parse(youngForm));
                activity.startActivity(youngFormIntent);
                break;
            case 8:
                UtilIntroPopup.writeEvent(activity, "more_info");
                String young_landing = activity.getString(R.string.young_landing);
                Intent youngLandingIntent = new Intent(Intent.ACTION_VIEW);
                youngLandingIntent.setData(Uri.parse(young_landing));
                activity.startActivity(youngLandingIntent);
                break;
            default:
                dialog.dismiss();
                break;
        }
    }
}

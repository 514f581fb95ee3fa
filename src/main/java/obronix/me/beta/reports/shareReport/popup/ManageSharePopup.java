/*
 * Shows a small dialog for one sharing entry, titled with its email and offering modify, delete
 * and cancel. Modify builds a ShareReportViewVisibilityOption for the entry, gives it a new
 * ShareReportPresenter, and swaps it into contentFrame through the fragment manager of the
 * fragment the given presenter returns, adding the change to the back stack. Delete hands the
 * entry to presenter.removeSharing. Every action closes the dialog, and a fourth menu option in
 * the layout is hidden.
 */
package obronix.me.beta.reports.shareReport.popup;

import obronix.me.beta.R;
import obronix.me.beta.data.source.DataRepository;
import obronix.me.beta.data.source.model.ProjectAuth;
import obronix.me.beta.reports.shareReport.ManageShare.ManageShareContract;
import obronix.me.beta.reports.shareReport.ShareReportInvitation.ShareReportPresenter;
import obronix.me.beta.reports.shareReport.ShareReportInvitation.ShareReportViewVisibilityOption;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

public class ManageSharePopup {
    public static void showMenuPopup(Activity activity, ProjectAuth projectAuth, ManageShareContract.Presenter presenter) {


        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(activity);
        // Inflated with a null parent because the dialog supplies its own container once the view
        // is set.
        View popup = LayoutInflater.from(activity).inflate(R.layout.report_menu_popup, null);

        alertBuilder.setView(popup);
        // Created before the listeners are attached so each one can capture the dialog and dismiss
        // it.
        AlertDialog alertDialog = alertBuilder.create();
        TextView alertTitle = (TextView)popup.findViewById(R.id.modMenuLabel);
        alertTitle.setText(projectAuth.getEmail());
        TextView modifyButton = (TextView) popup.findViewById(R.id.modifyButton);
        modifyButton.setText(activity.getString(R.string.share_report_manage_ACTION_3));
        modifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The two empty strings and the entry go to newInstance; the fragment's presenter
                // is built from the repository singleton and the fragment itself, then set on it
                // before the transaction.
                ShareReportViewVisibilityOption shareReportViewVisibilityOption = ShareReportViewVisibilityOption.newInstance("", "", projectAuth);
                shareReportViewVisibilityOption.setPresenter(new ShareReportPresenter(DataRepository.getInstance(), shareReportViewVisibilityOption));

                /* REPLACE FRAGMENT IN THE LAYOUT **/
                // 1. Get a reference to the FragmentManager
                FragmentTransaction transaction = presenter.getFragment().getFragmentManager().beginTransaction();
                // 2. Replace the contentFrame with the new fragment
                transaction.replace(R.id.contentFrame, shareReportViewVisibilityOption);
                // 3. Add the transaction to the back stack, so the user can navigate back
                transaction.addToBackStack(null);
                // 4. Commit the transaction
                transaction.commit();
                // Dismissed only after the commit call, so the fragment swap is already scheduled
                // when the dialog closes.
                alertDialog.dismiss();


            }
        });

        TextView delete = (TextView) popup.findViewById(R.id.modShare);
        delete.setVisibility(View.VISIBLE);
        delete.setText(activity.getString(R.string.custom_object_delete));
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removal is left to the presenter; the dialog closes right away whatever that
                // call does.
                presenter.removeSharing(projectAuth);
                alertDialog.dismiss();


            }
        });


        // This layout has a third option that this menu keeps hidden.
        TextView delShare = popup.findViewById(R.id.modMenuDelete);
        delShare.setVisibility(View.GONE);

        TextView cancel = popup.findViewById(R.id.modMenuCancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                alertDialog.dismiss();


            }
        });
        alertDialog.show();

        // Clears the dialog window's default background so only the inflated layout is drawn.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

    }
}

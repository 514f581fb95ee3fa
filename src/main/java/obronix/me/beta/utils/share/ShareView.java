/*
 * Runs the sharing dialog for one document. Constructing it shows the loader and starts the lookup
 * of which project members can see the document. When the presenter delivers that list, it opens a
 * dialog of checkboxes whose toggles are written through at once.
 */
package obronix.me.beta.utils.share;

import obronix.me.beta.R;
import obronix.me.beta.data.source.model.UserVisualizationRelationship;
import obronix.me.beta.utils.Util;
import obronix.me.beta.utils.share.adapter.ShareCheckListener;
import obronix.me.beta.utils.share.adapter.ShareUserAdapter;
import obronix.me.beta.utils.share.model.ShareDocument;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;

public class ShareView {

    private Activity activity;
    private ShareDocument shareDocument;
    private SharePresenter mPresenter;

    /**
     * Each toggle is sent with the document this view was built for and saved immediately, not
     * when the dialog closes.
     */
    ShareCheckListener mItemChecListener = new ShareCheckListener() {
        @Override
        public void onCheckboxClick(boolean isChecked, final UserVisualizationRelationship r) {
            mPresenter.onUserListClicked(isChecked, r, shareDocument);
        }
    };

    /**
     * Construction alone starts the flow. The loader raised here is hidden by the presenter when
     * the lookup answers.
     */
    public ShareView(Activity activity, ShareDocument doc) {
        Util.showLoader(activity);
        this.shareDocument = doc;
        mPresenter = new SharePresenter(activity, this);
        mPresenter.getFileUserVisualizer(doc.getId());
        this.activity = activity;
    }

    /**
     * Called only on status 200. The list can be empty when the project has no other members, and
     * then the dialog shows no rows.
     */
    public void showFileUserList(final ArrayList<UserVisualizationRelationship> userRel) {
        LayoutInflater inflater = activity.getLayoutInflater();
        final View alertLayout = inflater.inflate(R.layout.list_users_file, null);
        AlertDialog.Builder alert = new AlertDialog.Builder(activity);
        alert.setView(alertLayout);
        final AlertDialog alertFileUsers = alert.create();
        TextView label_check = alertLayout.findViewById(R.id.label_check);
        ListView listUsers = (ListView) alertLayout.findViewById(R.id.new_file_email_selection);
        ShareUserAdapter adapter = new ShareUserAdapter(userRel, mItemChecListener);
        listUsers.setAdapter(adapter);
        TextView share = alertLayout.findViewById(R.id.new_file_phase_2_2_next);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This button only closes the dialog, because every change was already written
                // while toggling.
                alertFileUsers.dismiss();
            }
        });
        alertFileUsers.show();
        // Colour 0 is fully transparent, so the inflated layout's own background shows instead of
        // the default dialog frame.
        alertFileUsers.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        alertFileUsers.getWindow().setGravity(Gravity.CENTER);
    }
}

/*
 * First step of the invitation flow: a fragment that collects the recipient's email. On a valid
 * address it replaces the contentFrame container with ShareReportViewVisibilityOption in
 * first-share mode, with no existing ProjectAuth, and wires it to a new ShareReportPresenter
 * backed by DataRepository. The source label this fragment was created with is passed along, so
 * the next screen can preselect a section.
 */
package obronix.me.beta.reports.shareReport.ShareReportInvitation;

import obronix.me.beta.R;
import obronix.me.beta.data.source.DataRepository;
import obronix.me.beta.documents.showDocuments.model.Folder;
import obronix.me.beta.utils.Util;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;

public class ShareReportView extends Fragment implements ShareReportContract.View {

    private ShareReportContract.Presenter presenter;
    private RelativeLayout backIcon;

    /**
     * Label of the screen the user came from; kept in the arguments bundle so onCreate can restore
     * it.
     */
    private String source;

    public ShareReportView() {
    }

    /**
     * Used by newInstance. When the system recreates the fragment it calls the no-argument
     * constructor, which then depends on the arguments stored here.
     */
    public ShareReportView(String source) {
        this.source=source;
        Bundle args = new Bundle();
        args.putString("source", source);
        setArguments(args);
     }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read back from the arguments, so it survives when the system recreates this fragment.
        source = getArguments().getString("source");
    }

    public static ShareReportView newInstance(String source) {
        return new ShareReportView(source);
    }

    @Override
    public android.view.View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final Activity activity = this.getActivity();
        android.view.View root = inflater.inflate(R.layout.fragment_share_report_email, container, false);
        TextView send_button= (TextView) root.findViewById(R.id.button_next);
        final EditText editText_email= (EditText) root.findViewById(R.id.text_email);

         /* back button */
        backIcon = (RelativeLayout) root.findViewById(R.id.backIcon);
        backIcon.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View view) {
                activity.onBackPressed();
            }
        });

        send_button.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View view) {

           // An invalid address only puts an error on the field, and the user stays on this
           // screen.
           String email = editText_email.getText().toString();

                if (!Util.isValidEmail(email)) {

                    editText_email.setError(getString(R.string.login_alert_error_email));

                } else {

                    // Passing null as the ProjectAuth selects first-share mode in the next
                    // fragment. The ShareReportPresenter constructor already calls setPresenter on
                    // that fragment, and the explicit call sets the same instance. Either way, the
                    // presenter is in place before the fragment builds its view, which reads the
                    // selected project through it.
                    ShareReportViewVisibilityOption fragment = ShareReportViewVisibilityOption.newInstance(source,email,null);
                    fragment.setPresenter(new ShareReportPresenter(DataRepository.getInstance(),fragment));
                    FragmentManager fragmentManager = getFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.replace(R.id.contentFrame, fragment);
                    fragmentTransaction.commit();

                }
            }
        });
        return root;
    }

    @Override
    public void setPresenter(ShareReportContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showLoader() {
        Util.showLoader(getActivity());
    }

    @Override
    public void hideLoader() {
        Util.hideLoader();
    }

    @Override
    public Activity getActivityMethod() {
        return getActivity();
    }

    @Override
    public void onFoldersRetrieved(ArrayList<Folder> folders) {

    }

}

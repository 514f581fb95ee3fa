package obronix.me.beta.projectInvitation;

import obronix.me.beta.R;
import obronix.me.beta.data.source.Injection;
import obronix.me.beta.projectInvitation.adapter.ProjectMemberListAdapter;
import obronix.me.beta.utils.BigQueryManager;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.facebook.FacebookSdk;

import java.util.ArrayList;

/**
 * the {@link InvitationView} is shown inside the {@link InvitationActivity}
 * and it's responsible for:
 * <ul>
 * <li>Inflate the invitee layout for the {@link InvitationActivity}</li>
 * <li>Create and start the {@link InvitationPresenter}</li>
 * <li>Fill the collaborator {@link ListView}</li>
 * <li>Send the updated collaborator list to the {@link InvitationPresenter}</li>
 * </ul>
 */
public class InvitationView extends Fragment implements InvitationContract.View {

    private ListView userListView;

    private InvitationContract.Presenter mPresenter;

    private TextView updateInvitee;

    private ProjectMemberListAdapter mProjectMemberAdapter;


    public InvitationView() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.manage_users_list, container, false);
        userListView = (ListView) rootView.findViewById(R.id.listWorkspaceInvitation);
        updateInvitee = (TextView) rootView.findViewById(R.id.inviteToWorkspace);
        // Logs the start event, then sends the adapter's whole list, unchecked users included, to
        // the presenter.
        updateInvitee.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mProjectMemberAdapter == null) {
                    return;
                }
                writeProjectsEvent(BigQueryManager.Events.Projects.SHARE_NEW, BigQueryManager.Events.Statuses.START, "");
                mPresenter.updateInvitee(mProjectMemberAdapter.getCollaborators());
            }
        });

        return rootView;
    }



    @Override
    public void onResume() {
        super.onResume();
        // A new presenter is built on every resume and reloads the member list at once, so
        // returning to this screen discards selections that were not saved.
        mPresenter = new InvitationPresenter(
                this, Injection
                .provideDataRepository(FacebookSdk.getApplicationContext()));
        mPresenter.start();
    }

    @Override
    public void setPresenter(InvitationContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void refreshProjectMembers(ArrayList<Collaborator> dataSet) {
        // A fresh adapter replaces the old one each time, and its list is what the save button
        // sends.
        mProjectMemberAdapter = new ProjectMemberListAdapter(dataSet);
        userListView.setAdapter(mProjectMemberAdapter);
    }

    @Override
    public void onInviteeUpdated() {
        writeProjectsEvent(BigQueryManager.Events.Projects.SHARE_NEW, BigQueryManager.Events.Statuses.COMPLETE, "");
        // Logs completion and closes the host activity. getActivity is non-null only while the
        // fragment is attached.
        getActivity().finish();
    }

    /**
     * Write an event to BigQuery regarding a Project operation
     * @param projects Project event to write
     * @param status status of the operation
     * @param value value associated with event (OPTIONAL)
     */
    private void writeProjectsEvent(BigQueryManager.Events.Projects projects,
                                    BigQueryManager.Events.Statuses status,
                                    String value) {
        // Logging failures are caught and logged so they do not interrupt sharing.
        try {
            BigQueryManager.writeProjectsEvent(requireContext(), projects, status, value);
        } catch (Exception e) {
            Log.e("InvitationView", "Error in sending projects event", e);
        }
    }
}

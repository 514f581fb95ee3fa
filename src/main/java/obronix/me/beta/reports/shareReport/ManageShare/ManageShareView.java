/*
 * Fragment that lists the people a project is shared with and opens the invitation screen. The
 * presenter must be set before the view is created, because the adapter and the click handlers
 * capture it. Every resume asks the presenter to load the list, and results arrive through
 * onListRetrived. A tapped row opens a popup for that ProjectAuth through the same presenter. Both
 * add buttons replace this fragment with ShareReportView in R.id.contentFrame.
 */
package obronix.me.beta.reports.shareReport.ManageShare;

import obronix.me.beta.R;
import obronix.me.beta.contacts.ContactView;
import obronix.me.beta.contacts.util.PopupManager;
import obronix.me.beta.data.source.Injection;
import obronix.me.beta.data.source.model.ProjectAuth;
import obronix.me.beta.documents.showDocuments.model.Document;
import obronix.me.beta.reports.journal_dm.registry.RegistyDMView;
import obronix.me.beta.reports.shareReport.ShareReportInvitation.ShareReportPresenter;
import obronix.me.beta.reports.shareReport.ShareReportInvitation.ShareReportView;
import obronix.me.beta.reports.shareReport.adapter.ProjectAuthAdapter;
import obronix.me.beta.reports.shareReport.popup.ManageSharePopup;
import obronix.me.beta.utils.Util;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;

public class ManageShareView extends Fragment implements ManageShareContract.View {

    private ManageShareContract.Presenter presenter;
    private RelativeLayout relativeConfirmAdd, backIcon, sendInvitationButton;
    private ListView listView;

    private ProjectAuthAdapter projectAuthAdapter;
    /**
     * Holds the list last delivered by the presenter, and row clicks index into it by position.
     */
    private ArrayList<ProjectAuth> projectAuths = new ArrayList<>();
    private Document document;
    private String source;
    private ContactView contactView;
    private RegistyDMView mFragment;
    private PopupManager popupManager;

    public ManageShareView() {
    }

    /**
     * The source is also stored in the arguments, so a fragment that the system recreates through
     * the empty constructor can still read it in onCreate.
     */
    public ManageShareView(String source) {
        this.source = source;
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

    @Override
    public void onResume() {
        super.onResume();
        // Each resume reloads the list, including a return from the invitation screen through the
        // back stack.
        if (presenter != null)
            presenter.start();
    }

    public static ManageShareView newInstance(String source) {
        return new ManageShareView(source);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Activity activity = getActivity();
        View root = inflater.inflate(R.layout.manage_share_view, container, false);
        TextView createNewView = root.findViewById(R.id.createNew);
        relativeConfirmAdd = root.findViewById(R.id.relative_confirm_add);
        backIcon = root.findViewById(R.id.backIcon);
        listView = root.findViewById(R.id.itemList);
        sendInvitationButton = root.findViewById(R.id.create_new_instance);
        // The adapter starts empty, and rows appear only after onListRetrived.
        projectAuthAdapter = new ProjectAuthAdapter(new ArrayList<ProjectAuth>(), getActivity(), presenter);
        listView.setAdapter(projectAuthAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is looked up in projectAuths, so that field must hold the same list
                // the adapter shows.
                ManageSharePopup.showMenuPopup(activity, projectAuths.get(position), presenter);
            }
        });
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back closes the whole hosting activity instead of popping a fragment.
                activity.finish();
            }
        });
        sendInvitationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The invitation view gets its own presenter built from the injected repository
                // before the transaction runs.
                ShareReportView shareReportView = ShareReportView.newInstance(source);
                shareReportView.setPresenter(new ShareReportPresenter(Injection.provideDataRepository(getContext()), shareReportView));
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.replace(R.id.contentFrame, shareReportView);
                // With this entry on the back stack, Back restores this list, and onResume reloads
                // it.
                ft.addToBackStack(null);
                ft.commit();
            }
        });
        // This does the same as the send-invitation button, opening the invitation screen with the
        // same source.
        createNewView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShareReportView shareReportView = ShareReportView.newInstance(source);
                shareReportView.setPresenter(new ShareReportPresenter(Injection.provideDataRepository(getContext()), shareReportView));
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.replace(R.id.contentFrame, shareReportView);
                ft.addToBackStack(null);
                ft.commit();
            }
        });
        return root;
    }

    @Override
    public void setPresenter(@NonNull ManageShareContract.Presenter presenter) {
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
    public void onListRetrived(ArrayList<ProjectAuth> authList) {
        // The field is updated together with the adapter, so row clicks resolve against the new
        // list.
        projectAuths = authList;
        projectAuthAdapter.notifyDataSetInvalidated();
        projectAuthAdapter.replaceData(authList);
    }
}

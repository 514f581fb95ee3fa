/*
 * Fragment that lists the users a file can be shared with, filters that list from a search box and
 * sends the confirm tap to the presenter, which performs the sharing. The presenter must be set
 * through setPresenter before onCreateView, because the title is built from its file item there.
 * On each resume, an empty temporary list makes the presenter load everything through start(),
 * while a non-empty one is simply shown again. onDestroy clears both stored lists so the next
 * screen starts fresh.
 */
package obronix.me.beta.fileManager.shareFile;

import obronix.me.beta.R;
import obronix.me.beta.contacts.ContactActivity;
import obronix.me.beta.fileManager.models.UserToShare;
import obronix.me.beta.fileManager.shareFile.adapters.FileManagerUserToShareAdapter;
import obronix.me.beta.utils.Util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Collections;

public class ShareFMView extends Fragment implements ShareFMContract.View {

    private ShareFMContract.Presenter presenter;

    private Activity activity;

    private RelativeLayout back_option;
    private RelativeLayout new_contact;
    private TextView documents_title;
    private TextView button;

    private ListView fileSystemListView;
    private SearchView searchBar;
    private FileManagerUserToShareAdapter adapter;


    private String searchedText;
    private View dialogView;

    @Override
    public void onResume() {
        super.onResume();
        if (presenter != null) {
            // A null or empty temporary list means nothing is loaded yet, so start() runs the full
            // load; a list that is loaded but happens to be empty also triggers a reload on every
            // resume.
            if (presenter.getUserToShareTmp() == null || presenter.getUserToShareTmp().size() == 0) {
                this.presenter.start();
            } else {
                showUserToShare(presenter.getUserToShareTmp());
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both the original and the temporary lists are reset here; otherwise the next onResume
        // would redisplay this screen's stale choices instead of reloading.
        presenter.setUserToShareOriginal(new ArrayList<>());
        presenter.setUserToShareTmp(new ArrayList<>());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.share_fm_view, container, false);
        activity = getActivity();

        button = root.findViewById(R.id.confirm);
        fileSystemListView = root.findViewById(R.id.documentList);
        back_option = root.findViewById(R.id.back_option);
        new_contact = root.findViewById(R.id.new_contact);
        documents_title = root.findViewById(R.id.documents_title);

        String baseTitle = getString(R.string.mod_report_collaborator);
        // If the base string were Share with and the item were named plan.pdf, the title would be
        // Share with "PLAN.PDF", and the bold span from baseTitle.length() to the end would cover
        // the space and the quoted name.
        String title = baseTitle + " \"" + presenter.getFileMangerItem().getName().toUpperCase() + "\"";
        Spannable spannableText = new SpannableString(title);
        spannableText.setSpan(new StyleSpan(Typeface.BOLD), baseTitle.length(), title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        documents_title.setText(spannableText);


        back_option.setOnClickListener(v ->{
            activity.finish();
        });

        new_contact.setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), ContactActivity.class);
            intent.putExtra("source", "file_manager");
            // The hosting activity is closed before ContactActivity opens, so leaving the contact
            // screen does not return here.
            activity.finish();
            startActivity(intent);
        });

        button.setOnClickListener(v -> {
            presenter.shareItem();
        });

        fileSystemListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });

        // The adapter starts with no rows; showUserToShare fills it once the presenter has data.
        this.adapter = new FileManagerUserToShareAdapter(presenter, new ArrayList<>());
        fileSystemListView.setAdapter(adapter);
        searchBar = root.findViewById(R.id.searchItem);
        searchBar.onActionViewExpanded();
        searchBar.setIconified(false);
        // The search field is shown expanded and not iconified, but clearFocus keeps it from
        // holding focus when the screen opens.
        searchBar.clearFocus();

        searchBar.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextChange(String newText) {
                // The query is kept in a field so the check further down can reapply it when the
                // view is rebuilt.
                searchedText = newText;
                adapter.getFilter().filter(newText);
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }
        });

        searchBar.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                return false;
            }
        });

        if (!Util.isStringNull(searchedText) && searchBar != null) {
            adapter.getFilter().filter(searchedText);
        }


        return root;
    }

    @Override
    public void setPresenter(ShareFMContract.Presenter presenter) {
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
    public void onShareObjectCompleted() {
        // getActivity() returns null once the fragment is detached, so finish is called only while
        // it is attached.
        if (getActivity() != null){
            getActivity().finish();
        }
    }


    @Override
    public void showUserToShare(ArrayList<UserToShare> userToShares) {
        // This sorts the caller's list in place, so the presenter's temporary list ends up in the
        // same order the adapter shows.
        Collections.sort(userToShares, UserToShare.UserToShareComparator);
        adapter.replaceData(userToShares);
    }

    @Override
    public void showMessage(String message) {
        // The toast is posted to the UI thread of the presenter's activity, so callers need not
        // already be on that thread.
        presenter.getActivityMethod().runOnUiThread(() -> {
            Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
        });
    }
}

/*
 * Fragment that shows the admin's certificates in a searchable list and opens the create/edit
 * certificate screen. Each resume asks the presenter to start, which shows a loader and fetches.
 * The presenter hands the sorted list back through onCertificatesRetrieved, which shows either the
 * list with its search bar or the empty state. The presenter arrives through setPresenter, and
 * until then onResume does nothing. Navigation swaps fragments inside R.id.frame_container.
 */
package obronix.me.beta.employees_module.certificates;

import obronix.me.beta.R;
import obronix.me.beta.data.source.DataRepository;
import obronix.me.beta.employees_module.adapters.CertificateAdapter;
import obronix.me.beta.employees_module.models.CertificateExpanded;
import obronix.me.beta.employees_module.newCertificate.NewCertificatePresenter;
import obronix.me.beta.employees_module.newCertificate.NewCertificateView;
import obronix.me.beta.reports.reportChoice.ReportChoiceView;
import obronix.me.beta.utils.ActivityUtils;
import obronix.me.beta.utils.Util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.yarolegovich.lovelydialog.LovelyStandardDialog;

import java.util.ArrayList;

public class CertificatesView extends Fragment implements CertificatesContract.View {

    public CertificatesView() {
        // Required empty public constructor
    }

    private RelativeLayout empty_state;
    private TextView createNewInstance;
    private TextView createNewInstanceEmpty;

    /**
     * Null until setPresenter is called, which the presenter's constructor does.
     */
    private CertificatesContract.Presenter presenter;

    private RelativeLayout backIcon;
    private ListView listView;
    private CertificateAdapter certificateAdapter;
    private SearchView searchBar;
    /**
     * Last search query, kept as a field across reloads, so a list fetched again on the next
     * resume is filtered by it.
     */
    private String searchedText;


    public static CertificatesView newInstance() {
        return new CertificatesView();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (presenter != null) {
            // start runs on every resume, so coming back from the certificate editor reloads the
            // list; the fetch runs even when the blocked dialog is then shown.
            presenter.start();
            if (!presenter.isScadenzarioEnabled())
                showMessageBlocked();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {

        Activity activity = getActivity(); // in Fragment

        // Inflate the layout for this fragment

        final View v = inflater.inflate(R.layout.certificates_layout, container, false);

        empty_state = v.findViewById(R.id.empty_state);

        listView = v.findViewById(R.id.certificates_list);

        searchBar = v.findViewById(R.id.searchItem);
        createNewInstance = v.findViewById(R.id.create_new_instance);
        createNewInstanceEmpty = v.findViewById(R.id.create_new_instance_empty);
        backIcon = v.findViewById(R.id.backIcon);

        TextView goToVideoTutorial = v.findViewById(R.id.goToVideoTutorial);
        goToVideoTutorial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://video-tutorial.example/certificates"));
                startActivity(browserIntent);
            }
        });


        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // remove any existing ReportChoiceView before adding a new one
                ReportChoiceView fragment = (ReportChoiceView) getFragmentManager().findFragmentByTag("ReportChoiceView");
                if (fragment != null) {
                    getFragmentManager().beginTransaction().remove(fragment).commit();
                }

                // Added under the same tag that the lookup above uses, so the next back press
                // finds this instance and removes it first.
                ReportChoiceView reportChoiceView = ReportChoiceView.newInstance();
                ActivityUtils.addFragmentToActivityWithTag(getFragmentManager(),
                        reportChoiceView, R.id.frame_container, "ReportChoiceView");
            }
        });

        createNewInstance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Passing null opens the editor with no existing certificate, which is creation;
                // the list item handler passes the selected entry instead.
                NewCertificateView newCertificateView = new NewCertificateView(null);
                // The editor's presenter is built from the shared repository, and setPresenter is
                // called explicitly before the transaction is committed.
                NewCertificatePresenter newCertificatePresenter = new NewCertificatePresenter(DataRepository.getInstance(), newCertificateView);
                newCertificateView.setPresenter(newCertificatePresenter);

                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                // replace removes this fragment from frame_container, so its onResume, and with it
                // a reload, runs again only when it is shown anew.
                transaction.replace(R.id.frame_container, newCertificateView, "NewCertificateView");

                transaction.commit();

            }
        });

        // Same flow as createNewInstance, but from the empty-state layout; when the list is empty,
        // createNewInstance is hidden and this is the visible create button.
        createNewInstanceEmpty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                NewCertificateView newCertificateView = new NewCertificateView(null);
                NewCertificatePresenter newCertificatePresenter = new NewCertificatePresenter(DataRepository.getInstance(), newCertificateView);
                newCertificateView.setPresenter(newCertificatePresenter);

                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.replace(R.id.frame_container, newCertificateView, "NewCertificateView");

                transaction.commit();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // certificateAdapter is assigned only when a non-empty list arrives, and list rows
                // exist only then, so position indexes that adapter's current items.
                CertificateExpanded certificateExpanded = certificateAdapter.getItem(position);

                NewCertificateView myCertificateView = new NewCertificateView(certificateExpanded);
                NewCertificatePresenter newCertificatePresenter = new NewCertificatePresenter(DataRepository.getInstance(), myCertificateView);
                myCertificateView.setPresenter(newCertificatePresenter);

                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.replace(R.id.frame_container, myCertificateView, "NewCertificateView");

                transaction.commit();

            }
        });


        return v;
    }


    @Override
    public void setPresenter(CertificatesContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showLoader() {
        Util.showLoaderFragment(getActivity());
    }

    @Override
    public void hideLoader() {
        Util.hideLoader();
    }

    private void showMessageBlocked() {

        // Not cancelable, so the user must choose either the site button or close, and close
        // navigates to ReportChoiceView the same way the back icon does.
        new LovelyStandardDialog(getContext(), LovelyStandardDialog.ButtonLayout.VERTICAL)
                .setTopColorRes(R.color.myOBRONIX_primary)
                .setButtonsColorRes(R.color.myOBRONIX_secondary)
                .setTitle(getString(R.string.employee_blocked_title))
                .setMessage(getString(R.string.employee_blocked_subtitle))
                .setPositiveButton(getResources().getString(R.string.go_to_site), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The target address is read from a string resource rather than written
                        // here.
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.contact_us_scadenzario_message)));
                        startActivity(browserIntent);
                    }
                })
                .setNeutralButton((getResources().getString(R.string.close)), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // remove any existing ReportChoiceView before adding a new one
                        ReportChoiceView fragment = (ReportChoiceView) getFragmentManager().findFragmentByTag("ReportChoiceView");
                        if (fragment != null) {
                            getFragmentManager().beginTransaction().remove(fragment).commit();
                        }
                        ReportChoiceView reportChoiceView = ReportChoiceView.newInstance();
                        ActivityUtils.addFragmentToActivityWithTag(getFragmentManager(),
                                reportChoiceView, R.id.frame_container, "ReportChoiceView");
                    }
                })
                .setCancelable(false)
                .show();
    }

    @Override
    public Activity getActivityMethod() {
        return getActivity() ;
    }

    @Override
    public void onCertificatesRetrieved(ArrayList<CertificateExpanded> certificateExpandedList) {
        // Null and empty results are handled the same way; a failed read also lands here, as an
        // empty list.
        if (certificateExpandedList == null || certificateExpandedList.size() == 0) {
            searchBar.setVisibility(View.GONE);
            // Clearing the adapter drops rows left from an earlier non-empty load.
            listView.setAdapter(null);
            empty_state.setVisibility(View.VISIBLE);
            createNewInstance.setVisibility(View.GONE);
        } else {
            createNewInstance.setVisibility(View.VISIBLE);
            searchBar.setVisibility(View.VISIBLE);
            // A new adapter is built for every load, which is why the stored query must be applied
            // again below.
            certificateAdapter = new CertificateAdapter(certificateExpandedList, null, null);
            empty_state.setVisibility(View.GONE);
            listView.setAdapter(certificateAdapter);
            searchBar.setActivated(true);

            try {
                // getContext returns null when the fragment is detached; the resulting exception
                // is caught and only the hint is skipped.
                searchBar.setQueryHint(getContext().getString(R.string.acc_search));
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Expands the search field and shows it as an open text box, then clears focus so it
            // is not focused on every reload.
            searchBar.onActionViewExpanded();
            searchBar.setIconified(false);
            searchBar.clearFocus();

            searchBar.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String s) {

                    return false;
                }

                @Override
                public boolean onQueryTextChange(String s) {
                    // Stored so that the query outlives this adapter; the later reload filters by
                    // it again.
                    searchedText = s;
                    certificateAdapter.getFilter().filter(s);
                    return false;
                }
            });
            searchBar.setOnCloseListener(new SearchView.OnCloseListener() {
                @Override
                public boolean onClose() {
                    return false;
                }
            });

            // Worked case: the user types "abc", opens a certificate and comes back. onResume
            // fetches again and an unfiltered adapter is created, and this line filters it by
            // "abc" once more.
            if (!Util.isStringNull(searchedText) && searchBar != null) {
                certificateAdapter.getFilter().filter(searchedText);
            }
        }
    }
}

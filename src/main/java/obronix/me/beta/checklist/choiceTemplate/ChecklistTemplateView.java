/*
 * Fragment that shows the available checklist templates in a grid and hands user actions to its
 * presenter. The presenter must be set through setPresenter before the fragment resumes, because
 * onResume starts loading and onPause stops the live updates. Each list result rebuilds the grid
 * adapter. Tapping a template stores it as the selection and opens the checklist instance list,
 * while the create button records a tag and opens a video in an external viewer. goToFormActivity
 * adds the form fragment into the same container.
 */
package obronix.me.beta.checklist.choiceTemplate;

import obronix.me.beta.R;
import obronix.me.beta.checklist.POJOs.models.ChecklistTemplateCreate;
import obronix.me.beta.checklist.choiceTemplate.adapter.ChecklistChoiceAdapter;
import obronix.me.beta.checklist.form.ChecklistFormPresenter;
import obronix.me.beta.checklist.form.ChecklistFormView;
import obronix.me.beta.checklist.instanceList.ChecklistInstancePresenter;
import obronix.me.beta.checklist.instanceList.ChecklistInstanceView;
import obronix.me.beta.data.source.DataRepository;
import obronix.me.beta.utils.ActivityUtils;
import obronix.me.beta.utils.Util;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.github.ybq.android.spinkit.SpinKitView;

import java.util.ArrayList;

public class ChecklistTemplateView extends Fragment implements ChecklistTemplateContract.View {

    private ChecklistTemplateContract.Presenter presenter;
    private GridView gridView;
    private SpinKitView loader;
    private ChecklistChoiceAdapter adapter;

    /**
     * Android recreates fragments through this public no-argument constructor, so it must stay.
     */
    public ChecklistTemplateView() {
    }

    public static ChecklistTemplateView newInstance() {
        return new ChecklistTemplateView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume reloads the whole list and reattaches the live listener.
        presenter.start();
    }

    /**
     * Stops the updates while the screen is not shown; onResume subscribes again.
     */
    @Override
    public void onPause() {
        super.onPause();
        presenter.stop();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_checklist_choice,container, false);

        ((TextView)rootView.findViewById(R.id.choice_title)).setText(getString(R.string.checklist_template_title));


        loader = rootView.findViewById(R.id.loader);
        // The spinner stays visible until the first list arrives in onTemplateListRetrieved.
        loader.setVisibility(View.VISIBLE);

        RelativeLayout buttonCreate = rootView.findViewById(R.id.buttonCreate);
        buttonCreate.setVisibility(View.VISIBLE);

        buttonCreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.createTemplateClick();
                // Devices whose language is Spanish get one video, and all others get another.
                if(Util.getLocalLanguage().equalsIgnoreCase("es")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=zWkKiyKzMs4"));
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://youtu.be/Y11A5i1hWRc"));
                    startActivity(intent);
                }

            }
        });

        gridView = (GridView) rootView.findViewById(R.id.gridview);


        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // Items come from the adapter built in the latest onTemplateListRetrieved.
                ChecklistTemplateCreate template = adapter.getItem(i);

                presenter.setChecklistTemplate(template);

                // One specific template id also records a separate tag.
                if(template.getId().equalsIgnoreCase("-MvYrHowW5OEd7PLGSmh")){
                    presenter.writeCustomStandardJournalTagEB();
                }


                String idAdmin = presenter.getAdminId();
                String idAuth = presenter.getUser().getId();

                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

                Boolean firstTimeTemplate = sharedPreferences.getBoolean(template.getId(),false);

                goToInstanceList();


            }
        });

        return rootView;
    }

    @Override
    public void setPresenter(ChecklistTemplateContract.Presenter presenter) {

        this.presenter = presenter;

    }

    @Override
    public void onTemplateListRetrieved(ArrayList<ChecklistTemplateCreate> templateList) {
        loader.setVisibility(View.GONE);
        // A new adapter is built on every update, because each live change delivers a whole list.
        adapter = new ChecklistChoiceAdapter(getContext(), templateList);
        gridView.setAdapter(adapter);
    }

    @Override
    public void showLoader() {
        // Uses the app-wide loader from Util, which is separate from the spinner in this layout.
        Util.showLoader(getActivity());
    }

    @Override
    public void hideLoader() {
        Util.hideLoader();
    }

    @Override
    public void goToFormActivity() {

        ChecklistFormView formView = ChecklistFormView.newInstance();

        formView.setPresenter(new ChecklistFormPresenter(DataRepository.getInstance(), formView, getActivity()));

        FragmentManager fragmentManager  = getFragmentManager();

        FragmentTransaction transactionClone;
        transactionClone = fragmentManager.beginTransaction();
        // add places the form in the container without removing this fragment.
        transactionClone.add(R.id.frame_container, formView,"checklistFormView");
        transactionClone.commit();
    }



    private void goToInstanceList() {
        ChecklistInstanceView instanceView = ChecklistInstanceView.newInstance();
        instanceView.setPresenter(new ChecklistInstancePresenter(DataRepository.getInstance(), instanceView));
        // Hands the instance list fragment, with its own presenter on the shared repository, to
        // ActivityUtils for the same container under the tag checklistInstanceView.
        ActivityUtils.addFragmentToActivityWithTag(getActivity()
                .getSupportFragmentManager(), instanceView, R.id.frame_container,"checklistInstanceView");
    }

}

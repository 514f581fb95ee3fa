/*
 * Shows the three print settings text fields and a save control as a fragment. On each resume it
 * asks the presenter to load the stored record, then fills in each field that has a non-empty
 * stored value. The save control builds a model from the current text, hands it to the presenter
 * and closes the host activity. The presenter must be set before the save control is used.
 */
package obronix.me.beta.profile.printSettings;

import obronix.me.beta.R;
import obronix.me.beta.profile.printSettings.model.PrintSettingModel;
import obronix.me.beta.utils.Util;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

/*
 This class contain the views for the Form for edit/update of the settings for print files.
 */
public class PrintSettingsView extends Fragment implements PrintSettingsContract.View {
    /**
     * Set by the hosting activity through setPresenter; onResume skips loading while it is still
     * null.
     */
    private PrintSettingsContract.Presenter presenter;
    private TextView saveButton;
    private EditText journal;
    private EditText cse;
    private EditText insepction;

    @Override
    public void onResume() {
        super.onResume();
        if (presenter != null) presenter.start();
    }

    /**
     * Default constructor
     */
    public PrintSettingsView() {
        // Required empty public constructor
    }


    public static PrintSettingsView newInstance() {
        PrintSettingsView fragment = new PrintSettingsView();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Activity activity = getActivity();
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.print_settings_view, container, false);

        // The fields are bound only here, so onPrintSettingsRetrieved must not run before
        // onCreateView.
        journal = (EditText) rootView.findViewById(R.id.journal);
        cse = (EditText) rootView.findViewById(R.id.cse);
        insepction = (EditText) rootView.findViewById(R.id.inspection);

        saveButton = (TextView) rootView.findViewById(R.id.new_signup_next);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String journalValue = journal.getText().toString();
                String cseValue = cse.getText().toString();
                String insepctionValue = insepction.getText().toString();

                // The constructor takes inspection, cse and journal in that order, the reverse of
                // the order the values are read above.
                PrintSettingModel printSettingModel = new PrintSettingModel(insepctionValue,
                        cseValue, journalValue);
                presenter.savePrintSettings(printSettingModel);


                // The activity closes right after the save is handed off, without waiting for the
                // database write to finish.
                activity.finish();
            }
        });

        return rootView;
    }

    @Override
    public void setPresenter(PrintSettingsContract.Presenter presenter) {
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
    public void onPrintSettingsRetrieved(PrintSettingModel printSettingModel) {
        if(printSettingModel != null) {

            String journalValue = printSettingModel.getJournal();
            String cseValue = printSettingModel.getCse();
            String insepctionValue = printSettingModel.getInspection();

            // Only non-empty stored values replace the text. Because this also runs after every
            // resume, text typed but not saved is overwritten by any stored value for that field,
            // while fields stored empty keep what is shown.
            if(!Util.isStringNull(journalValue)){
                journal.setText(journalValue);
            }

            if(!Util.isStringNull(cseValue)){
                cse.setText(cseValue);
            }
            if(!Util.isStringNull(insepctionValue)) {
                insepction.setText(insepctionValue);
            }
        }
    }
}

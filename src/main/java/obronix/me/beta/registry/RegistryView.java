/*
 * Shows the registry members for the report the presenter has selected, lets the user tick members
 * for that report and add new ones. The presenter is started on every resume and stopped on every
 * pause. It pushes member lists into refreshRegistryUsers, which switches between an empty-state
 * layout and the checkable list and feeds the shared adapter. The next button reads the adapter's
 * checked positions, maps them by index onto mCurrentUsers, hands those members to addToReport and
 * closes the activity. The add buttons open a two-field dialog whose labels depend on the selected
 * report type. Its microphone icons start speech recognition, and the results come back through
 * onActivityResult into the dialog's text fields.
 */
package obronix.me.beta.registry;

import obronix.me.beta.R;
import obronix.me.beta.data.source.DataRepository;
import obronix.me.beta.registry.adapter.OnItemClickListener;
import obronix.me.beta.registry.adapter.RegistryUsersAdapter;
import obronix.me.beta.registry.model.RegistryUser;
import obronix.me.beta.utils.Costants;
import obronix.me.beta.utils.SendinBlueUtils;
import obronix.me.beta.utils.Util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputLayout;
import com.yarolegovich.lovelydialog.LovelyStandardDialog;

import java.util.ArrayList;

public class RegistryView extends Fragment implements RegistryContract.View{
    private RegistryUsersAdapter adapter;
    private RegistryContract.Presenter mPresenter;
    /**
     * Holds the list last given to refreshRegistryUsers. The next button turns checked adapter
     * positions into members by index here, so its order must match the rows the adapter shows.
     */
    private ArrayList<RegistryUser> mCurrentUsers = new ArrayList<>();
    ListView listView;
    CheckBox checkAll;
    TextView next, newRegistryUser,  textLabel, description, noMemberDescription, addFirst;
    ImageView emptyState;
    EditText firstTextSimplePopUp, secondTextSimplePopUp;

    public static RegistryView newInstance(){
        return new RegistryView();
    }

    @Override
    public void onCreate (Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // The adapter is built here, before any view exists, so onCreateView can attach it and
        // refreshRegistryUsers can fill it later. Row clicks go to memberItemListener.
        adapter = new RegistryUsersAdapter(mCurrentUsers, memberItemListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A presenter passed in through setPresenter is kept. Otherwise it is taken from the
        // repository singleton on the first resume. start runs on every resume, so each start is
        // matched by the stop in onPause.
        if (mPresenter == null) {
            mPresenter = DataRepository.getInstance().getRegistryPresenter();
        }
        mPresenter.start();
    }

    /**
     * Stops the updates while the screen is not shown; onResume subscribes again.
     */
    @Override
    public void onPause() {
        super.onPause();
        mPresenter.stop();
    }

    /**
     * Passed to the adapter. Clicking a row asks the presenter to delete that member. Nothing here
     * removes it from mCurrentUsers; the list changes only when refreshRegistryUsers is called
     * again.
     */
    OnItemClickListener memberItemListener = new OnItemClickListener() {
        @Override
        public void onItemClick(RegistryUser clickedMember) {
            mPresenter.deleteMember(clickedMember);

        }
    };

    @Override
    public void setPresenter(RegistryContract.Presenter presenter) {
        mPresenter = presenter;
        presenter.saveItself(mPresenter);
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        final View root = inflater.inflate(R.layout.registry_fragment, container, false);
        RelativeLayout back = (RelativeLayout) root.findViewById(R.id.back_registry);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back closes the whole host activity, not just this fragment.
                getActivity().finish();
            }
        });

        newRegistryUser = (TextView) root.findViewById(R.id.new_registry_user);
        checkAll = (CheckBox)  root.findViewById(R.id.checkAll);
        textLabel = (TextView) root.findViewById(R.id.label_check);
        listView  = (ListView) root.findViewById(R.id.registry_list_selection);
        description = (TextView) root.findViewById(R.id.registry_desc);
        addFirst = (TextView) root.findViewById(R.id.add_member_first);
        noMemberDescription = (TextView) root.findViewById(R.id.emptyReportTitle);
        emptyState = (ImageView) root.findViewById(R.id.emptyStateRegistryImage);

        listView.setAdapter(adapter);

        // initially hidden
        newRegistryUser.setVisibility(View.INVISIBLE);
        checkAll.setVisibility(View.INVISIBLE);
        textLabel.setVisibility(View.INVISIBLE);
        listView.setVisibility(View.INVISIBLE);
        description.setVisibility(View.INVISIBLE);
        addFirst.setVisibility(View.INVISIBLE);
        noMemberDescription.setVisibility(View.INVISIBLE);
        emptyState.setVisibility(View.INVISIBLE);

        // The select state is stored in the adapter through resetAll or setAll, and that state is
        // what the next button reads. The loop only reaches the row views that currently exist as
        // ListView children, so it ticks or unticks the on-screen checkboxes directly.
        checkAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // isChecked already reflects the click, so false means the user has just cleared
               // select-all.
               if(!checkAll.isChecked()) {
                   adapter.resetAll();
                   for (int i = 0; i < listView.getChildCount(); i = i + 1) {
                       View rowView = listView.getChildAt(i);
                       CheckBox box = rowView.findViewById(R.id.checkObject);
                       box.setChecked(false);
                       textLabel.setText(getActivity().getString(R.string.check_box_selct_all));
                   }
               } else {
                   adapter.setAll();
                   for (int i = 0; i < listView.getChildCount(); i = i + 1) {
                       View rowView = listView.getChildAt(i);
                       CheckBox box = rowView.findViewById(R.id.checkObject);
                       box.setChecked(true);
                       textLabel.setText(getActivity().getString(R.string.check_box_deselct_all));
                   }
               }
            }
        });

        // Stays hidden until refreshRegistryUsers receives a non-empty list.
        next = (TextView) root.findViewById(R.id.task_confirm_button_2_2);
        next.setVisibility(View.INVISIBLE);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<RegistryUser> selected = new ArrayList<>();
                // getState holds one entry per row, and 1 means checked. For example, states
                // {1,0,1} select mCurrentUsers entries 0 and 2, and with nothing checked an empty
                // list is sent.
                int[] checkedIndexes = adapter.getState();
                for (int i = 0; i < checkedIndexes.length; i++){
                    if(checkedIndexes[i] == 1){ //checked
                        selected.add(mCurrentUsers.get(i));
                    }
                }
                mPresenter.addToReport(selected);
                // The activity is closed straight after the selection is handed over, with no
                // confirmation step.
                getActivity().finish();
            }
        });

        newRegistryUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addButtonClicked();
            }
        });

        addFirst.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addButtonClicked();
            }
        });
        return root;
    }

    /**
     * Both the header add button and the empty-state add button come here. The presenter's
     * selected report picks the dialog labels. Types 1 and 2 share the name and role hints and
     * differ only in title, type 3 asks for delegate and company, and type 4 uses the inspector
     * texts. Any other value leaves all three strings empty.
     */
    void addButtonClicked(){
        final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        LayoutInflater inflater = getLayoutInflater();
        String nameFirstTextSimplePopUp = "", nameSecondTextSimplePopUp ="", nameTitle="";
        int typeOfDialog = mPresenter.getSelectedReport();
        switch (typeOfDialog){
            case 1:
                nameFirstTextSimplePopUp = getActivity().getString(R.string.cse_name);
                nameSecondTextSimplePopUp = getActivity().getString(R.string.cse_role);
                nameTitle = getActivity().getString(R.string.cse_add_present);
                break;
            case 2:
                nameFirstTextSimplePopUp = getActivity().getString(R.string.cse_name);
                nameSecondTextSimplePopUp = getActivity().getString(R.string.cse_role);
                nameTitle = getActivity().getString(R.string.cse_add_customer_present);
                break;
            case 3:
                nameFirstTextSimplePopUp = getActivity().getString(R.string.cse_delegate);
                nameSecondTextSimplePopUp = getActivity().getString(R.string.cse_company);
                nameTitle = getActivity().getString(R.string.cse_add_delegate);
                break;
            case 4:
                nameFirstTextSimplePopUp = getActivity().getString(R.string.inspector_name);
                nameSecondTextSimplePopUp = getActivity().getString(R.string.inspector_role);
                nameTitle = getActivity().getString(R.string.new_registry_member);
                break;

        }
        setRegistryUserPopUp(builder, inflater, nameFirstTextSimplePopUp, nameSecondTextSimplePopUp, nameTitle);

    }

    @Override
    public void refreshRegistryUsers(ArrayList<RegistryUser> newUsers) {
        // A null list throws here. This method touches the views, so it must not run before
        // onCreateView. When the list is empty, the header add button is hidden as well, which
        // leaves addFirst as the only way to add a member.
        if(newUsers.size() == 0){ //if there is no registry users
            newRegistryUser.setVisibility(View.INVISIBLE);
            checkAll.setVisibility(View.INVISIBLE);
            textLabel.setVisibility(View.INVISIBLE);
            listView.setVisibility(View.INVISIBLE);
            next.setVisibility(View.INVISIBLE);
            addFirst.setVisibility(View.VISIBLE);
            noMemberDescription.setVisibility(View.VISIBLE);
            emptyState.setVisibility(View.VISIBLE);
            description.setVisibility(View.INVISIBLE);
        } else {
            //otherwise
            newRegistryUser.setVisibility(View.VISIBLE);
            checkAll.setVisibility(View.VISIBLE);
            textLabel.setVisibility(View.VISIBLE);
            listView.setVisibility(View.VISIBLE);
            description.setVisibility(View.VISIBLE);
            next.setVisibility(View.VISIBLE);
            addFirst.setVisibility(View.INVISIBLE);
            noMemberDescription.setVisibility(View.INVISIBLE);
            emptyState.setVisibility(View.INVISIBLE);
        }

        ArrayList<RegistryUser> newUsersCopy = new ArrayList<>();
        // The field and the adapter get the same list, which keeps the next button's index lookup
        // aligned with the displayed rows.
        mCurrentUsers = newUsers;
        adapter.notifyDataSetInvalidated();
        adapter.replaceData(newUsers);
    }

    /**
     * Builds and shows a fresh dialog on every call. Its title and the hints of both input layouts
     * come from addButtonClicked.
     */
    private void setRegistryUserPopUp(AlertDialog.Builder builder, LayoutInflater inflater,  String nameFirstTextSimplePopUp, final String nameSecondTextSimplePopUp, String nameTitle) {
        //define components of the dialog.
        int layout = R.layout.registry_user;
        // The parent is null because the dialog supplies the window the view is placed in.
        final View dialogView = inflater.inflate(layout, null);
        builder.setView(dialogView);
        // The dialog is created before the listeners are set so that cancel and next can capture
        // it and dismiss it.
        final AlertDialog alertDialog = builder.create();

        TextView newInspectorLabel = (TextView)dialogView.findViewById(R.id.newInspectorLabel);
        newInspectorLabel.setText(nameTitle);
        TextInputLayout inspectorNameEditTextLayout = (TextInputLayout)dialogView.findViewById(R.id.inspectorNameEditTextLayout);
        // These fields are reassigned on every popup. Voice results are written
        // into whichever dialog was opened last.
        firstTextSimplePopUp = (EditText)dialogView.findViewById(R.id.inspectorNameEditText);
        inspectorNameEditTextLayout.setHint(nameFirstTextSimplePopUp);
        // Showing and hiding the soft keyboard is left to Util based on focus.
        firstTextSimplePopUp.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Util.keyboardManager(firstTextSimplePopUp, hasFocus, getActivity());
            }
        });

        final ImageView microphoneName = (ImageView) dialogView.findViewById(R.id.microphone_name);
        final ImageView microphoneRole = (ImageView) dialogView.findViewById(R.id.microphone_role);
        // Each microphone uses its own request code, so onActivityResult can tell whether the name
        // field or the role field should get the text.
        microphoneName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                voiceRecognition(Costants.FIRST_SIMPLE_REC);
            }
        });
        microphoneRole.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                voiceRecognition(Costants.SECOND_SIMPLE_REC);
            }
        });

        TextInputLayout inspectorRoleEditTextLayout = (TextInputLayout)dialogView.findViewById(R.id.inspectorRoleEditTextLayout);
        secondTextSimplePopUp = (EditText)dialogView.findViewById(R.id.inspectorRoleEditText);
        inspectorRoleEditTextLayout.setHint(nameSecondTextSimplePopUp);
        secondTextSimplePopUp.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Util.keyboardManager(secondTextSimplePopUp, hasFocus, getActivity());
            }
        });
        TextView cancel = (TextView) dialogView.findViewById(R.id.new_inspector_cancel);
        // This local next belongs to the dialog and hides the fragment's next field inside this
        // method.
        TextView next = (TextView) dialogView.findViewById(R.id.new_inspector_next);
        //define actions triggered by them.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The texts are read as typed, including empty strings. No check is made here
                // before saving.
                String nameFirstSimplePopUp = firstTextSimplePopUp.getText().toString();
                String nameSecondSimplePopUp = secondTextSimplePopUp.getText().toString();
                // A fixed tag is recorded through the tagging helper before the member is saved.
                SendinBlueUtils.writeTagToSB("insp/cseRegistry");
                mPresenter.saveRegistryUser(null, nameFirstSimplePopUp, nameSecondSimplePopUp);
                alertDialog.dismiss();
            }
        });
        //finish the view.
        alertDialog.show();
        // This is applied after show. Tapping outside the dialog no longer closes it, so only its
        // buttons or the back key do.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); //round shape for the rectangular dialog.
    }

    @Override
    public void showLoader() {
        // The loader belongs to the host activity and is drawn over this fragment's screen.
        Util.showLoader(getActivity());
    }

    @Override
    public void hideLoader() {
        Util.hideLoader();
    }

    @Override
    public void showMessage(String title, String message) {
        // Shows a one-button message dialog in the app colours. The OK handler adds no behaviour
        // of its own.
        new LovelyStandardDialog(getContext(), LovelyStandardDialog.ButtonLayout.VERTICAL)
                .setTopColorRes(R.color.myOBRONIX_primary)
                .setButtonsColorRes(R.color.myOBRONIX_secondary)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                })
                .show();
    }
    /**
     * Starts the platform speech recognizer with the free-form model and a prompt, and uses code
     * as the request code for the result. If no activity can handle speech recognition,
     * ActivityNotFoundException is caught and a store page is opened instead.
     */
    private void voiceRecognition (int code){
        try {
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getResources().getString(R.string.voice_recognition_text));
            startActivityForResult(intent, code);
        } catch (ActivityNotFoundException a) {
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://market.android.com/details?id=com.google.android.tts"));
            startActivity(intent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are used, so a cancelled or failed recognition leaves both fields
        // as they were. The result intent goes to Util.nameUpperLetter together with the field of
        // the most recently opened dialog.
        if (requestCode == Costants.FIRST_SIMPLE_REC && resultCode == Activity.RESULT_OK) { // voice recognition of the name
            Util.nameUpperLetter(firstTextSimplePopUp, data);
        } else if (requestCode == Costants.SECOND_SIMPLE_REC && resultCode == Activity.RESULT_OK) { // voice recognition of the role
            Util.nameUpperLetter(secondTextSimplePopUp, data);
        }
    }
}

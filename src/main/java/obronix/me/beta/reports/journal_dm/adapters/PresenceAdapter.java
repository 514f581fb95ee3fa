/*
 * Binds one presence row: it shows the person's name and role, and wires an add button that opens
 * the registry screen and a delete button that asks for confirmation before removal. The
 * constructor looks up views once, and setRow fills the text and attaches listeners for a given
 * JournalPresence. The adapter is its own dialog handler, so confirmations return to
 * onDeleteClicked.
 */
package obronix.me.beta.reports.journal_dm.adapters;

import obronix.me.beta.R;
import obronix.me.beta.data.source.Injection;
import obronix.me.beta.reports.journal_dm.form.JournalDMFormContract;
import obronix.me.beta.reports.journal_dm.form.JournalDMFormView;
import obronix.me.beta.reports.journal_dm.interfaces.OnDMDialogDeleteHandler;
import obronix.me.beta.reports.journal_dm.interfaces.OnDMDialogModifyHandler;
import obronix.me.beta.reports.journal_dm.models.JournalPresence;
import obronix.me.beta.reports.journal_dm.popups.JournalDMDialog;
import obronix.me.beta.reports.journal_dm.registry.RegistryDMPresenter;
import obronix.me.beta.reports.journal_dm.registry.RegistyDMView;
import obronix.me.beta.utils.Costants;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

public class PresenceAdapter implements
        OnDMDialogDeleteHandler,
        OnDMDialogModifyHandler {

    private View convertView;
    private TextView note;
    private JournalDMFormView formView;

    private RelativeLayout addNewItem;
    private RelativeLayout relativeTakePicture;
    private RelativeLayout relativeDelete;
    private RelativeLayout relativeModifyName;

    private JournalDMFormContract.Presenter presenter;

    private OnDMDialogDeleteHandler handler;

    /**
     * Only looks up views and stores collaborators; no listener is attached until setRow runs.
     */
    public PresenceAdapter(JournalDMFormView formView, View view, JournalDMFormContract.Presenter presenter){
        this.formView = formView;
        this.convertView = view;
        this.presenter = presenter;

        handler = this;

        note = view.findViewById(R.id.feedbackNote);

        addNewItem = convertView.findViewById(R.id.relative_add_new_item);
        relativeTakePicture = convertView.findViewById(R.id.relative_take_picture);
        relativeDelete = convertView.findViewById(R.id.relativeDelete);
        relativeModifyName = convertView.findViewById(R.id.relativeAddNote);
    }

    public void setRow(final Context context, final JournalPresence presence) {


        // Name and role are joined with one space; string concatenation prints a null part as the
        // text null.
        note.setText(presence.getName() + " " + presence.getRole());

        addNewItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // update scroll position
                presenter.setJournalDMScrollPosition(2);

                // Scroll position 2 is recorded before navigating away; this repeats the call just
                // above.
                presenter.setJournalDMScrollPosition(2);
                // Creates a new registry view and its presenter, links them, and puts the view in
                // place of the content of frame_container; addToBackStack(null) lets back
                // navigation bring the form back.
                FragmentTransaction transaction = formView.getFragmentManager().beginTransaction();
                RegistyDMView registyDMView = new RegistyDMView(0);
                RegistryDMPresenter registryDMPresenter = new RegistryDMPresenter(
                        registyDMView,
                        Injection.provideDataRepository(formView.getContext()),
                        0);
                registyDMView.setPresenter(registryDMPresenter);
                transaction.replace(R.id.frame_container, registyDMView);
                transaction.addToBackStack(null);
                transaction.commit();
            }
        });

        relativeDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The JournalPresence is passed as the dialog item, so onDeleteClicked hands this
                // exact presence to presenter.deleteObject.
                JournalDMDialog.showDeleteItemPopup(handler, formView.getContext(), Costants.DELETE_PRESECE, presence);
            }
        });

    }

    /**
     * GONE removes the add button from layout entirely.
     */
    public void setAddButtonVisible(boolean value){
        if(value){
            addNewItem.setVisibility(View.VISIBLE);
        } else {
            addNewItem.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDeleteClicked(AlertDialog alertDialog, int requestCode, Object item) {
        alertDialog.dismiss();
        presenter.deleteObject(item);
    }

    @Override
    public void onEditTextSaved(androidx.appcompat.app.AlertDialog alertDialog, String value, int requestCode) {
        alertDialog.dismiss();
        presenter.modifySign(value);
    }
}

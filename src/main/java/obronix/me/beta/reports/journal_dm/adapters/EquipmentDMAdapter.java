/*
 * Binds one equipment row of the journal form to a JournalEquipment and wires its buttons. The
 * constructor looks up the row's child views, and setRow and setAddButtonVisible rely on them, so
 * it must run first. setRow shows the description and number, makes the add area open the registry
 * screen in mode 2 through a fragment transaction, and makes the delete area open a dialog with
 * this object as its handler. onDeleteClicked and onEditTextSaved then dismiss that dialog and
 * pass the result on to the form presenter.
 */
package obronix.me.beta.reports.journal_dm.adapters;

import obronix.me.beta.R;
import obronix.me.beta.data.source.Injection;
import obronix.me.beta.reports.journal_dm.form.JournalDMFormContract;
import obronix.me.beta.reports.journal_dm.form.JournalDMFormView;
import obronix.me.beta.reports.journal_dm.interfaces.OnDMDialogDeleteHandler;
import obronix.me.beta.reports.journal_dm.interfaces.OnDMDialogModifyHandler;
import obronix.me.beta.reports.journal_dm.models.JournalEquipment;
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

/**
 * Acts as its own delete and modify handler, so dialogs it opens report back to the same form
 * presenter.
 */
public class EquipmentDMAdapter implements OnDMDialogDeleteHandler, OnDMDialogModifyHandler {

    private TextView note;

    private JournalDMFormContract.Presenter presenter;

    private View convertView;

    /**
     * Holds this, so the anonymous click listener in setRow can hand the adapter to the dialog;
     * inside the listener, this would mean the listener.
     */
    private OnDMDialogDeleteHandler handler;

    private RelativeLayout addNewItem;

    private RelativeLayout relativeTakePicture;

    private RelativeLayout relativeModifyName;

    private RelativeLayout relativeDelete;

    private TextView textAdd;

    private JournalDMFormView formView;

    /**
     * Looks up the child views once; convertView must come from a layout with these ids, otherwise
     * the lookups return null and setRow throws when it uses them.
     */
    public EquipmentDMAdapter(JournalDMFormView formView, View convertView, JournalDMFormContract.Presenter presenter){
        this.formView = formView;
        this.convertView = convertView;
        this.presenter = presenter;
        handler = this;
        note = convertView.findViewById(R.id.feedbackNote);
        addNewItem = convertView.findViewById(R.id.relative_add_new_item);
        relativeTakePicture = convertView.findViewById(R.id.relative_take_picture);
        relativeDelete = convertView.findViewById(R.id.relativeDelete);
        relativeModifyName = convertView.findViewById(R.id.relativeAddNote);
        textAdd = convertView.findViewById(R.id.text_add_button_section);
    }

    public void setRow(Context context, JournalEquipment journalEquipment){
        textAdd.setText(context.getString(R.string.journal_dm_add_eq));
        // With description Drill and number 3 this shows Drill: 3; a null description prints as
        // null.
        note.setText(journalEquipment.getDescription() + ": " + journalEquipment.getNumber());

        addNewItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records 4, the equipment group's position in ExpandableAdapterJournal, on the
                // presenter before the form is replaced.
                presenter.setJournalDMScrollPosition(4);
                FragmentTransaction ft = formView.getFragmentManager().beginTransaction();
                // Type 2 is the same value the equipment header button passes to
                // goToRegistryFragment; the fragment and its presenter are built with it and
                // linked before commit.
                RegistyDMView fragment = new RegistyDMView(2);
                RegistryDMPresenter presenter = new RegistryDMPresenter(fragment, Injection.provideDataRepository(formView.getContext()), 2);
                fragment.setPresenter(presenter);
                ft.replace(R.id.frame_container, fragment);
                // Adding to the back stack lets the back button restore the form fragment that
                // replace removed.
                ft.addToBackStack(null);
                ft.commit();
            }
        });

        relativeDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row's model and Costants.DELETE_EQUIPMENT go to the dialog together with
                // this adapter as handler.
                JournalDMDialog.showDeleteItemPopup(handler, formView.getContext(), Costants.DELETE_EQUIPMENT, journalEquipment);
            }
        });
    }

    /**
     * The caller passes true only for the last equipment row, so one add button shows below the
     * section.
     */
    public void setAddButtonVisible(boolean visible){
        if(visible){
            addNewItem.setVisibility(View.VISIBLE);
        }else{
            addNewItem.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDeleteClicked(final AlertDialog dialog, int deleteItemType, Object itemToDelete) {
        dialog.dismiss();
        presenter.deleteObject(itemToDelete);
    }

    @Override
    public void onEditTextSaved(final androidx.appcompat.app.AlertDialog dialog, String updatedText, int type) {
        dialog.dismiss();
        presenter.modifySign(updatedText);

    }
}

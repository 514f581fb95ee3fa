/*
 * Binds one subcontractor row of the journal form. It shows the company name with its worker
 * count, opens the registry screen to add another subcontractor, and asks for confirmation before
 * deleting. The adapter acts as its own delete dialog handler, so a confirmed item comes back
 * through onDeleteClicked and goes to the presenter.
 */
package obronix.me.beta.reports.journal_dm.adapters;

import obronix.me.beta.R;
import obronix.me.beta.data.source.Injection;
import obronix.me.beta.reports.journal_dm.form.JournalDMFormContract;
import obronix.me.beta.reports.journal_dm.form.JournalDMFormView;
import obronix.me.beta.reports.journal_dm.interfaces.OnDMDialogDeleteHandler;
import obronix.me.beta.reports.journal_dm.interfaces.OnDMDialogModifyHandler;
import obronix.me.beta.reports.journal_dm.models.JournalSubcontractor;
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

public class SubcontractorAdapter implements OnDMDialogDeleteHandler, OnDMDialogModifyHandler {

    private JournalDMFormView formView;

    private View convertView;

    private JournalDMFormContract.Presenter presenter;

    private RelativeLayout addNewItem;

    private TextView note;

    private RelativeLayout relativeTakePicture;

    private RelativeLayout relativeDelete;

    private RelativeLayout relativeModifyName;

    private OnDMDialogDeleteHandler handler;

    public SubcontractorAdapter(final JournalDMFormView journalDMFormView, View convertView, JournalDMFormContract.Presenter presenter) {
        this.formView = journalDMFormView;
        this.convertView = convertView;
        this.presenter = presenter;
        // Pointing the handler at this instance routes the delete dialog's confirmation to
        // onDeleteClicked below.
        this.handler = this;

        note = convertView.findViewById(R.id.feedbackNote);
        addNewItem = convertView.findViewById(R.id.relative_add_new_item);
        relativeTakePicture = convertView.findViewById(R.id.relative_take_picture);
        relativeDelete = convertView.findViewById(R.id.relativeDelete);
        relativeModifyName = convertView.findViewById(R.id.relativeAddNote);
        // The add button's label is set from the journal_dm_add_subcontractor string once, at
        // construction, not on every setRow.
        TextView textViewAddButton = convertView.findViewById(R.id.text_add_button_section);
        textViewAddButton.setText(journalDMFormView.getString(R.string.journal_dm_add_subcontractor));
    }

    public void setRow(Context context, JournalSubcontractor subcontractor) {

        // A company named X with 4 workers shows "X: 4". A null name or count shows as the text
        // "null", because of string concatenation.
        note.setText(subcontractor.getCompanyName() + ": " + subcontractor.getNumberWorkers());

        addNewItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Scroll position 3 is recorded in the presenter before the form is replaced by
                // the registry screen.
                presenter.setJournalDMScrollPosition(3);
                FragmentTransaction fragmentTransaction = formView.getFragmentManager().beginTransaction();

                // The registry fragment and its presenter are both built with the argument 1. The
                // presenter gets its data repository from Injection for the form's context.
                RegistyDMView registyDMView = new RegistyDMView(1);
                registyDMView.setPresenter(new RegistryDMPresenter(registyDMView, Injection.provideDataRepository(formView.getContext()), 1));
                // replace swaps the form out of frame_container. addToBackStack(null) makes the
                // back button return to the form instead of leaving the screen.
                fragmentTransaction.replace(R.id.frame_container, registyDMView);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }
        });

        relativeDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The subcontractor travels with the dialog and comes back as the object of
                // onDeleteClicked, so no selection is stored in the presenter first.
                JournalDMDialog.showDeleteItemPopup(handler, formView.getContext(), Costants.DELETE_SUBCONTRACTOR, subcontractor);
            }
        });
    }

    public void setAddButtonVisible(boolean visible){
        if (visible)
            addNewItem.setVisibility(View.VISIBLE);
        else
            addNewItem.setVisibility(View.GONE);
    }

    @Override
    public void onDeleteClicked(AlertDialog dialog, int actionCode, Object object) {
        // Dismisses the dialog first, then deletes whatever object the dialog returned.
        dialog.dismiss();
        presenter.deleteObject(object);
    }

    @Override
    public void onEditTextSaved(androidx.appcompat.app.AlertDialog dialog, String text, int requestCode) {
        dialog.dismiss();
        presenter.modifySign(text);
    }
}

/*
 * Binds one row view that shows a custom object's fields and offers edit and delete actions for
 * it. The constructor looks up the row's child views once. setRow then fills the text layout from
 * the object's fields and installs click listeners. Each listener records the section and object
 * on the presenter before opening a dialog. The delete dialog calls back into onDeleteClicked on
 * this same instance, which asks the presenter to delete the object, and the edit dialog manager
 * created on click is kept so updateCustomPopupImage can pass a photo URL into it.
 */
package obronix.me.beta.checklist.form.adapter;

import obronix.me.beta.R;
import obronix.me.beta.checklist.POJOs.models.CustomObject;
import obronix.me.beta.checklist.POJOs.models.Field;
import obronix.me.beta.checklist.POJOs.models.Section;
import obronix.me.beta.checklist.form.ChecklistFormContract;
import obronix.me.beta.checklist.form.ChecklistFormView;
import obronix.me.beta.checklist.form.util.CustomObjectDialogManager;
import obronix.me.beta.checklist.form.util.DeleteDialogManager;
import obronix.me.beta.checklist.form.util.OnCardIconClicked;
import obronix.me.beta.checklist.form.util.OnDeleteDialogClickHandler;
import obronix.me.beta.checklist.utils.CustomObjectTextViewLayout;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class ChildAdapterCustomHeader implements OnDeleteDialogClickHandler {

    private RelativeLayout relativeAddNote;
    private RelativeLayout relativeDelete;

    private OnCardIconClicked onCardIconClicked;

    private Section section;
    private CustomObject customObject;
    private View row;
    private CustomObjectDialogManager manager;

    private Map<String, Field> fields = new HashMap<>();
    private Context context;
    private CustomObjectTextViewLayout customObjectTextViewLayout;
    private RelativeLayout relativeContainer;

    private ChecklistFormContract.Presenter presenter;
    private OnDeleteDialogClickHandler deleteHandler;


    public ChildAdapterCustomHeader(OnCardIconClicked onCardIconClicked, View row, ChecklistFormContract.Presenter presenter) {
        this.row = row;
        this.onCardIconClicked = onCardIconClicked;
        this.presenter = presenter;

        relativeAddNote = row.findViewById(R.id.relativeAddNote);
        customObjectTextViewLayout = row.findViewById(R.id.custom_object_text_view_layout);
        relativeContainer = row.findViewById(R.id.relative_container);

        relativeDelete = row.findViewById(R.id.relativeDelete);
        // Registered as the delete handler so the dialog shown from setRow calls back
        // onDeleteClicked on this instance.
        deleteHandler = this;


    }

    public void setRow(final ChecklistFormView view, final Section section, final CustomObject customObject) {
        context = view.getContext();

        this.section = section;
        this.customObject = customObject;

        fields = customObject.getFields();


        // The cast needs getFields to return a TreeMap; any other Map type throws
        // ClassCastException here.
        customObjectTextViewLayout.bind((TreeMap<String, Field>) fields);
        customObjectTextViewLayout.setData(fields, "");

        relativeAddNote.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The selection is stored on the presenter before the dialog opens, so presenter
                // calls made from the dialog act on this row's section and object.
                presenter.setSelectedSection(section);
                presenter.setSelectedCustomObject(customObject);
                manager = new CustomObjectDialogManager(view, presenter, customObject.getFields(), null, customObject);
                manager.showDialog();
            }

        });

        relativeDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.setSelectedCustomObject(customObject);
                presenter.setSelectedSection(section);
                DeleteDialogManager.show(deleteHandler, view.getContext());
            }
        });

    }

    public void onClick(View v) {

    }

    /**
     * Works only after the note listener has run once, because manager is assigned there and is
     * null before.
     */
    public void updateCustomPopupImage(String url) {
        manager.setPhotoView(url);
    }

    @Override
    public void onDeleteClicked(AlertDialog dialog) {
        // Deletes the object last bound by setRow, read from the field rather than the one
        // captured by the listener that opened the dialog.
        presenter.deleteCustomObject(customObject);
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}

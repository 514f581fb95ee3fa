/*
 * Binds one row view for a custom object in a section: its field text, an add button for new
 * objects, a picture action, a delete action, an edit dialog and an image slider. The constructor
 * caches all child views. setRow runs for each bound item and wires every listener to the given
 * section and object. Each action first records the section and object on the presenter, then
 * hands off to the card-icon callback, the delete dialog or a CustomObjectDialogManager. The
 * delete dialog reports back through onDeleteClicked on this instance, and the last edit dialog
 * manager is kept for updateCustomPopupImage.
 */
package obronix.me.beta.checklist.form.adapter;

import obronix.me.beta.R;
import obronix.me.beta.checklist.POJOs.models.Checklist;
import obronix.me.beta.checklist.POJOs.models.ChecklistAttachment;
import obronix.me.beta.checklist.POJOs.models.CustomObject;
import obronix.me.beta.checklist.POJOs.models.Field;
import obronix.me.beta.checklist.POJOs.models.Section;
import obronix.me.beta.checklist.form.ChecklistFormContract;
import obronix.me.beta.checklist.form.ChecklistFormView;
import obronix.me.beta.checklist.form.util.AddCustomObjectClickListener;
import obronix.me.beta.checklist.form.util.CustomObjectDialogManager;
import obronix.me.beta.checklist.form.util.DeleteDialogManager;
import obronix.me.beta.checklist.form.util.OnBottomSheetClickHandler;
import obronix.me.beta.checklist.form.util.OnCardIconClicked;
import obronix.me.beta.checklist.form.util.OnDeleteDialogClickHandler;
import obronix.me.beta.checklist.utils.CustomImageSlider;
import obronix.me.beta.checklist.utils.CustomObjectTextViewLayout;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class ChildAdapterCustomObject implements OnDeleteDialogClickHandler {

    private OnCardIconClicked onCardIconClicked;
    private LinearLayout linearLayout;
    private ImageView addButton;
    private TextView addButtonText;
    private RelativeLayout relativeViewPager;
    private RelativeLayout relativeTakePicture;
    private CustomImageSlider slider;
    private RelativeLayout relativeDelete;
    private RelativeLayout relativeAddNote;
    private OnBottomSheetClickHandler handler;
    private OnDeleteDialogClickHandler deleteHandler;

    private Checklist checklist;
    private Section section;
    private CustomObject customObject;
    private View row;
    private CustomObjectDialogManager manager;

    private Map<String, CustomObject> customObjects = new TreeMap<>();
    private Map<String, Field> fields = new HashMap<>();
    private Map<String, ChecklistAttachment> attachments = new TreeMap<>();
    private Context context;
    private CustomObjectTextViewLayout customObjectTextViewLayout;

    private ChecklistFormContract.Presenter presenter;

    public ChildAdapterCustomObject(OnBottomSheetClickHandler handler, OnCardIconClicked onCardIconClicked, View row, ChecklistFormContract.Presenter presenter
    ) {
        this.row = row;
        this.onCardIconClicked = onCardIconClicked;
        this.presenter = presenter;

        linearLayout = row.findViewById(R.id.linear_text_views);
        addButton = row.findViewById(R.id.add_button);
        addButtonText = row.findViewById(R.id.text_add_button_section);
        relativeViewPager = row.findViewById(R.id.relative_view_pager);
        relativeTakePicture = row.findViewById(R.id.relative_take_picture);
        relativeDelete = row.findViewById(R.id.relativeDelete);
        slider = row.findViewById(R.id.slider);
        relativeAddNote = row.findViewById(R.id.relativeAddNote);
        customObjectTextViewLayout = row.findViewById(R.id.custom_object_text_view_layout);
        this.handler = handler;
        // The adapter itself receives the delete dialog's callback.
        deleteHandler = this;

    }

    public void setRow(final ChecklistFormView view, final Checklist list, final Section section, final CustomObject customObject) {
        context = view.getContext();

        this.section = section;
        this.customObject = customObject;
        this.checklist = list;
        fields = customObject.getFields();


        // Throws ClassCastException unless getFields returned a TreeMap.
        customObjectTextViewLayout.bind((TreeMap<String, Field>) fields);
        customObjectTextViewLayout.setData(fields,"");

        // A new listener is built on every bind so it carries this row's section; the view and
        // handler are passed through unchanged.
        AddCustomObjectClickListener addCustomObjectClickListener =
                new AddCustomObjectClickListener(view, handler, presenter, section);
        addButton.setOnClickListener(addCustomObjectClickListener);

        relativeTakePicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The selection is recorded first, so the presenter already holds this section and
                // object when onTakePicClickedCustom runs.
                presenter.setSelectedSection(section);
                presenter.setSelectedCustomObject(customObject);
                onCardIconClicked.onTakePicClickedCustom();
            }


        });

        relativeDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.setSelectedCustomObject(customObject);
                presenter.setSelectedSection(section);
                DeleteDialogManager.show(deleteHandler, view.getContext());

            }
        });

        relativeAddNote.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                presenter.setSelectedCustomObject(customObject);
                presenter.setSelectedSection(section);
                // An object with fields is edited with its own fields, and an empty one falls back
                // to the section's field list: a getFields().size() of 0 opens the dialog with
                // section.getFields(). The manager is kept in a field for updateCustomPopupImage.
                manager = new CustomObjectDialogManager(view, presenter, customObject.getFields().size() >0? customObject.getFields() : section.getFields(), null, customObject);
                manager.showDialog();
            }

        });

        // Fills the image slider for this object, passing the presenter and section along with it.
        slider.setSlider(presenter, section, customObject );

    }


    public void onClick(View v) {

    }

    /**
     * Uses GONE rather than INVISIBLE, so a hidden button and its label take no layout space.
     */
    public void setAddButtonVisible(boolean visible) {
        if (visible) {
            addButton.setVisibility(View.VISIBLE);
            addButtonText.setVisibility(View.VISIBLE);
        } else {
            addButton.setVisibility(View.GONE);
            addButtonText.setVisibility(View.GONE);
        }

    }

    /**
     * Requires a prior tap on the note action in this row; until then manager is null.
     */
    public void updateCustomPopupImage(String url) {
        manager.setPhotoView(url);
    }

    @Override
    public void onDeleteClicked(AlertDialog dialog) {
        // Acts on the object from the latest setRow, not the one captured by the listener that
        // opened the dialog.
        presenter.deleteCustomObject(customObject);
        if(dialog != null) {
            dialog.dismiss();
        }
    }
}

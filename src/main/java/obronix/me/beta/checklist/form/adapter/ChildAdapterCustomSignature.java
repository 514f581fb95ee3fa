/*
 * Binds one row view that shows a custom object as its first attached image plus the value of its
 * first field as a caption. The edit and delete listeners are installed once in the constructor.
 * They read the section, object and form view fields at click time, so they act on whatever setRow
 * bound last. setRow fills the image and caption, hiding each when the object has nothing for it,
 * and rebuilds the add button's listener for the current section. Deleting goes through the shared
 * delete dialog, which calls onDeleteClicked on this instance.
 */
package obronix.me.beta.checklist.form.adapter;

import obronix.me.beta.R;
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
import obronix.me.beta.checklist.form.util.OnDeleteDialogClickHandler;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.Map;
import java.util.Set;

public class ChildAdapterCustomSignature implements OnDeleteDialogClickHandler {

    private OnBottomSheetClickHandler handler;
    private RelativeLayout deleteButton;
    private ImageView signatureImage;
    private RelativeLayout editButton;
    private TextView signatureName;
    private Context context;
    private Section section;
    private CustomObject customObject;
    private ChecklistAttachment attachment;
    private ChecklistFormContract.Presenter presenter;
    private ChecklistFormView checklistFormView;
    private View row;
    private ImageView addButton;
    private TextView addButtonText;
    private ChecklistFormView view;
    private OnDeleteDialogClickHandler deleteHandler;

    public ChildAdapterCustomSignature(OnBottomSheetClickHandler handler, View row, ChecklistFormContract.Presenter presenter) {
        this.row = row;
        this.presenter = presenter;

        signatureImage = row.findViewById(R.id.signature_image);
        signatureName = row.findViewById(R.id.signature_name);
        editButton = row.findViewById(R.id.relativeAddNote);
        deleteButton = row.findViewById(R.id.relativeDelete);
        addButton = row.findViewById(R.id.add_button);
        addButtonText = row.findViewById(R.id.text_add_button_section);
        this.handler = handler;
        deleteHandler = this;

        // Clicked before any setRow, this passes a null section and object to the presenter.
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.setSelectedCustomObject(customObject);
                presenter.setSelectedSection(section);
                DeleteDialogManager.show(deleteHandler, v.getContext());
            }
        });

        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.setSelectedCustomObject(customObject);
                presenter.setSelectedSection(section);
                // Edits with the section's field list rather than the object's own fields;
                // checklistFormView is null until setRow has run.
                CustomObjectDialogManager manager = new CustomObjectDialogManager(checklistFormView, presenter, section.getFields(), null, customObject);
                manager.showDialog();
            }
        });

    }

    public void setRow(final ChecklistFormView view, final Section section, final CustomObject customObject) {
        context = view.getContext();

        this.section = section;
        this.customObject = customObject;

        // The section is selected on the presenter on click (AddCustomObjectClickListener), not at
        // bind time.
        checklistFormView = view;



        // A null urls map is treated like an empty one, and both cases hide the image view.
        Set set = customObject.getUrls() != null ? customObject.getUrls().entrySet() : null;
        if (set != null && set.iterator().hasNext()) {
            // Only the first entry is shown; which one that is follows the iteration order of the
            // map returned by getUrls.
            Map.Entry mentry = (Map.Entry) set.iterator().next();
            this.attachment = (ChecklistAttachment) mentry.getValue();
            signatureImage.setVisibility(View.VISIBLE);
            // Glide loads the URL asynchronously and scales the picture to fit inside the image
            // view.
            Glide.with(context).load(attachment.getUrl()).fitCenter().into(signatureImage);
        } else {
            signatureImage.setVisibility(View.GONE);
        }
        // The same pattern applies to fields: a null or empty map hides the caption view.
        Set fieldSet = customObject.getFields() != null ? customObject.getFields().entrySet() : null;
        if (fieldSet != null && fieldSet.iterator().hasNext()) {
            signatureName.setVisibility(View.VISIBLE);
            Map.Entry fieldMap = (Map.Entry) fieldSet.iterator().next();
            Field f = (Field) fieldMap.getValue();
            // A null Field value in the first entry shows an empty caption instead of failing.
            signatureName.setText(f != null ? f.getValue() : "");

        } else {
            signatureName.setVisibility(View.GONE);
        }
        // Rebuilt on each bind so the add button targets the section of the current row.
        AddCustomObjectClickListener addCustomObjectClickListener =
                new AddCustomObjectClickListener(view, handler, presenter, section);
        addButton.setOnClickListener(addCustomObjectClickListener);

    }

    /**
     * GONE removes the button and its label from the layout, not just from sight.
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

    @Override
    public void onDeleteClicked(AlertDialog dialog) {
        // Deletes the object held in the field, that is, the one from the most recent setRow.
        presenter.deleteCustomObject(customObject);
        if(dialog != null) {
            dialog.dismiss();
        }
    }
}

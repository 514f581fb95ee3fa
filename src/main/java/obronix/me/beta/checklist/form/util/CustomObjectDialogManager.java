/*
 * Shows a dialog for filling in one custom object, holding a field layout bound to the given field
 * map, a picture area, and save and cancel buttons. Tapping the picture area asks the form view to
 * take a picture. The form then hands the file path back through setPhotoView, which loads it into
 * the preview. Saving copies the layout's data into the custom object, hides the section's add
 * button if one was given, passes the object to the presenter and closes the dialog. showDialog
 * must run before setPhotoView, since it creates the preview view.
 */
package obronix.me.beta.checklist.form.util;

import obronix.me.beta.R;
import obronix.me.beta.checklist.POJOs.models.CustomObject;
import obronix.me.beta.checklist.POJOs.models.Field;
import obronix.me.beta.checklist.form.ChecklistFormContract;
import obronix.me.beta.checklist.form.ChecklistFormView;
import obronix.me.beta.checklist.utils.CustomObjectEditTextLayout;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.Glide;

import java.util.Map;
import java.util.TreeMap;

public class CustomObjectDialogManager {
    private ChecklistFormView view;
    private TextView buttonCancel;
    private TextView buttonSave;
    private AlertDialog alertDialog;
    private Context context;
    private ImageView photoView;
    private RelativeLayout relativeTakePicture;
    private CustomObjectEditTextLayout customObjectEditTextLayout;
    private ChecklistFormContract.Presenter presenter;
    private String imagePath;
    /**
     * The constructor replaces this empty map with the map it is given.
     */
    private Map<String, Field> fields = new TreeMap<String, Field>();
    private ImageView addButtonSection;
    private CustomObject customObject;
    /**
     * Activity taken from the presenter at construction and used for the field layout data and for
     * image loading.
     */
    private Activity actvity;

    public CustomObjectDialogManager(ChecklistFormView view, ChecklistFormContract.Presenter presenter, Map<String, Field> fields, ImageView addButtonSection, CustomObject customObject) {
        this.view = view;
        this.actvity = presenter.getActivity();
        this.fields = fields;
        this.presenter = presenter;
        this.addButtonSection = addButtonSection;
        // A null custom object is replaced by a new empty one, so saving always has an object to
        // fill.
        if (customObject == null) {
            this.customObject = new CustomObject();
        } else {
            this.customObject = customObject;
        }
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void showDialog() {
        // The form view's context is preferred. The one from setContext is used only when the view
        // returns none.
        if (view.getContext() != null) {
            context = view.getContext();
        }

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View dialogView = inflater.inflate(R.layout.custom_object_popup, null);
        buttonCancel = (TextView) dialogView.findViewById(R.id.feedback_cancel);
        buttonSave = (TextView) dialogView.findViewById(R.id.feedback_save);

        relativeTakePicture = (RelativeLayout) dialogView.findViewById(R.id.relative_take_picture);
        photoView = (ImageView) dialogView.findViewById(R.id.photo_view);

        relativeTakePicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                view.onTakePicClickedCustom();
            }
        });

        dialogBuilder.setView(dialogView);
        alertDialog = dialogBuilder.create();

        customObjectEditTextLayout = (CustomObjectEditTextLayout)dialogView.findViewById(R.id.edit_text_custom_object_layout);
        customObjectEditTextLayout.bind(fields);
        customObjectEditTextLayout.setData(actvity, fields);

        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        buttonSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When no add button was given, this step is skipped.
                if (addButtonSection != null) {
                    addButtonSection.setVisibility(View.GONE);
                }
                saveRecord();
            }
        });

        alertDialog.show();
        // Touching outside does not close the dialog.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void setPhotoView(String path) {
        // A null path leaves both the preview and the stored path unchanged.
        if (path != null && path != null) {
            imagePath = path;
            // The placeholder background is cleared so only the loaded, centre-cropped image
            // shows.
            photoView.setBackgroundResource(android.R.color.transparent);
            Glide.with(actvity)
                    .load(path)
                    .centerCrop()
                    .into(photoView);
        }
    }

    private void saveRecord() {
        // Fields are read from the layout at save time and replace any the object had, so every
        // edit made before the tap is included.
        customObject.setFields(customObjectEditTextLayout.getData());
        presenter.getSelectedSection();
        // The dialog closes only after the presenter call returns.
        presenter.saveCustomObject(customObject);
        alertDialog.dismiss();
    }
}

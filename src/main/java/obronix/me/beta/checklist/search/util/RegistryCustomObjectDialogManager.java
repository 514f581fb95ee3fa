/*
 * Shows a dialog in which the user fills in one new custom object, then hands it to the presenter
 * for saving. The constructor builds a blank object whose fields follow the given base fields,
 * sorted by key with their values cleared. showDialog inflates the layout, binds the edit layout
 * to those fields and wires Cancel and Save. Save reads the edited fields back into the same
 * object and calls saveCustomObjectToRegistry. setPhotoView needs showDialog to have run first,
 * because only showDialog assigns photoView.
 */
package obronix.me.beta.checklist.search.util;

import obronix.me.beta.R;
import obronix.me.beta.checklist.POJOs.models.CustomObject;
import obronix.me.beta.checklist.POJOs.models.Field;
import obronix.me.beta.checklist.search.ChecklistSearchContract;
import obronix.me.beta.checklist.search.ChecklistSearchView;
import obronix.me.beta.checklist.utils.CustomObjectEditTextLayout;

import android.app.Activity;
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

public class RegistryCustomObjectDialogManager {

    private TextView buttonCancel;
    private ImageView photoView;
    private AlertDialog alertDialog;
    private TextView buttonSave;
    private Activity actvity;
    private ImageView addButtonSection;
    private RelativeLayout relativeTakePicture;
    private String imagePath;
    private ChecklistSearchContract.Presenter presenter;
    private CustomObject customObject;
    private ChecklistSearchView view;
    private CustomObjectEditTextLayout customObjectEditTextLayout;


    public RegistryCustomObjectDialogManager(ChecklistSearchView view, ChecklistSearchContract.Presenter presenter, Map<String, Field> baseFields) {
        this.view = view;
        actvity = view.getActivity();
        Map<String, Field> fields = new TreeMap<>();
        for (Map.Entry<String, Field> entry : baseFields.entrySet()) {
            Field baseField = entry.getValue();
            // This clears the value on the caller's own Field objects, not on copies, so the
            // caller's map also sees null values.
            baseField.setValue(null);
            fields.put(entry.getKey(), baseField);
        }
        this.presenter = presenter;
        // One object is reused for every showDialog call, so a second dialog starts from the
        // fields saved by the first.
        customObject = new CustomObject();
        customObject.setFields(fields);
    }


    public void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(actvity);
        LayoutInflater inflater = actvity.getLayoutInflater();
        final View dialogLayout = inflater.inflate(R.layout.custom_object_popup, null);

        buttonCancel = dialogLayout.findViewById(R.id.feedback_cancel);
        buttonSave = dialogLayout.findViewById(R.id.feedback_save);
        relativeTakePicture = dialogLayout.findViewById(R.id.relative_take_picture);
        photoView = dialogLayout.findViewById(R.id.photo_view);
        builder.setView(dialogLayout);
        alertDialog = builder.create();
        customObjectEditTextLayout = dialogLayout.findViewById(R.id.edit_text_custom_object_layout);
        customObjectEditTextLayout.bind(customObject.getFields());
        customObjectEditTextLayout.setData(actvity, customObject.getFields());

        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });

        buttonSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (addButtonSection != null) {
                    addButtonSection.setVisibility(View.GONE);
                }
                readDataFromInterface();
            }
        });

        alertDialog.show();
        // Touches outside the dialog do not dismiss it, so input ends through Cancel or Save. This
        // call does not cover the back key.
        alertDialog.setCanceledOnTouchOutside(false);
        // The keyboard is requested open as soon as the dialog appears. The window is made
        // transparent so that only the inflated layout's own background shows.
        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        alertDialog.getWindow().setBackgroundDrawable(new
                ColorDrawable(Color.TRANSPARENT));
    }

    public void setPhotoView(String path) {
        if (path != null) {
            if (path != null) {
                imagePath = path;
                photoView.setBackgroundResource(android.R.color.transparent);
                // Glide loads the image asynchronously and scales it with center crop to fill the
                // view.
                Glide.with(actvity).load(path).centerCrop().into(photoView);
            }
        }
    }

    private void readDataFromInterface() {
        // The fields are replaced by what the edit layout holds and then saved. The dialog is
        // dismissed right after the presenter call returns.
        customObject.setFields(customObjectEditTextLayout.getData());
        presenter.saveCustomObjectToRegistry(customObject);
        alertDialog.dismiss();
    }
}

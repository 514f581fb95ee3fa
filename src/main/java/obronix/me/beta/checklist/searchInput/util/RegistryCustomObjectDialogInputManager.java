/*
 * Builds and shows a popup for entering the field values of a custom object, then hands the result
 * to the search-input presenter. The constructor copies the given fields into a key-sorted map
 * with their values cleared. showDialog inflates the form and binds those fields to it, and Save
 * reads them back through readDataFromInterface. A null completed object means a new object is
 * saved; otherwise the entered fields are merged into completed and saved as a one-entry map.
 * showDialog must run before setPhotoView, which needs the photo view that showDialog looks up.
 */
package obronix.me.beta.checklist.searchInput.util;

import obronix.me.beta.R;
import obronix.me.beta.checklist.POJOs.models.CustomObject;
import obronix.me.beta.checklist.POJOs.models.Field;
import obronix.me.beta.checklist.searchInput.ChecklistSearchInputContract;
import obronix.me.beta.checklist.searchInput.ChecklistSearchInputView;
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
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.Glide;

import java.util.Map;
import java.util.TreeMap;

public class RegistryCustomObjectDialogInputManager {
    private CustomObject customObject;
    private CustomObjectEditTextLayout customObjectEditTextLayout;
    private AlertDialog alertDialog;
    /**
     * Existing object to update; when null, Save creates a new object instead.
     */
    private CustomObject completed;
    private Activity actvity;
    private TextView buttonCancel;
    private TextView buttonSave;
    private RelativeLayout relativeTakePicture;
    private ImageView photoView;
    private ImageView addButtonSection;
    private ChecklistSearchInputContract.Presenter presenter;
    private ChecklistSearchInputView view;
    private String imagePath;

    public RegistryCustomObjectDialogInputManager(final ChecklistSearchInputView view,
                                                  final ChecklistSearchInputContract.Presenter presenter,
                                                  final Map<String, Field> fieldsMap,
                                                  CustomObject completed){
        this.view = view;
        this.actvity = view.getActivity();
        this.completed = completed;
        // The Field objects are the caller's own instances, so clearing their values here also
        // clears them in fieldsMap; the TreeMap orders the form's fields by key.
        TreeMap<String,Field> fields = new TreeMap<>();
        for (Map.Entry<String, Field> field : fieldsMap.entrySet()){
            Field temp = field.getValue();
            temp.setValue(null);
            fields.put(field.getKey(), temp);
        }
        this.presenter = presenter;
        this.customObject = new CustomObject();
        customObject.setFields(fields);
    }

    public void showDialog(){
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(actvity);
        LayoutInflater factory = actvity.getLayoutInflater();

        final View fileView = factory.inflate(R.layout.custom_object_popup, null);
        buttonCancel = fileView.findViewById(R.id.feedback_cancel);
        buttonSave = fileView.findViewById(R.id.feedback_save);
        relativeTakePicture = fileView.findViewById(R.id.relative_take_picture);
        photoView = fileView.findViewById(R.id.photo_view);

        dialogBuilder.setView(fileView);
        alertDialog = dialogBuilder.create();


        customObjectEditTextLayout = fileView.findViewById(R.id.edit_text_custom_object_layout);
        // The layout is given the cleared field map; Save later reads the entered values back
        // through getData rather than from this map.
        customObjectEditTextLayout.bind(customObject.getFields());

        customObjectEditTextLayout.setData(actvity, customObject.getFields());

        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        buttonSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // addButtonSection is hidden only when it has been set, so Save still works when
                // it is null.
                if(addButtonSection != null){
                    addButtonSection.setVisibility(View.GONE);
                }

                readDataFromInterface();

            }
        });

        // Window options are applied after show. Touches outside do not close the form, the
        // keyboard is kept open, and the transparent background lets the inflated layout's own
        // look replace the dialog frame.
        alertDialog.show();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Records the path and has Glide load it, center-cropped, into photoView; the transparent
     * background clears the view's previous background. A null path leaves the view unchanged.
     */
    public void setPhotoView(String imagePath){

        if(imagePath!= null) {
            if(imagePath != null) {
                this.imagePath = imagePath;

                photoView.setBackgroundResource(android.R.color.transparent);
                Glide.with(actvity)
                        .load(imagePath)
                        .centerCrop()
                        .into(photoView);
            }

        }
    }

    private void readDataFromInterface(){

        // Replaces the template fields with what the user entered, so a new object is saved with
        // these values.
        customObject.setFields(customObjectEditTextLayout.getData());

        Map<String,CustomObject> map = new TreeMap<>();

        if(completed == null) {
            presenter.saveCustomObjectToRegistry(customObject);
        } else{
            // For an update, each entered field replaces the one with the same key in completed's
            // field map, and keys not in the form keep their old fields. The object is then sent
            // as a one-entry map keyed by its id.
            for (Map.Entry<String, Field> field : customObjectEditTextLayout.getData().entrySet()) {
                String key = field.getKey();
                Field temp = field.getValue();
                completed.fieldsMap().put(key, temp);
            }

            map.put(completed.getId(),completed);

            presenter.saveCustomObjects(map);
        }
        // The form closes and the added message shows in both the create and the update branch.
        alertDialog.dismiss();
        Toast.makeText(actvity, actvity.getResources().getString(R.string.acc_added), Toast.LENGTH_LONG).show();
    }
}

/*
 * Shows a multi-select list in a dialog and reports the chosen items to a listener. The caller
 * supplies the items, a listener and an int source that is passed back unchanged, so one listener
 * can tell several pickers apart. PickerObjectAdapter toggles the selected flag on the items of
 * the same list this popup holds. On confirm, the flagged items are collected and handed to the
 * listener.
 */
package obronix.me.beta.task.util;

import obronix.me.beta.R;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.util.ArrayList;

public class CustomPickerPopup {


    private CustomPickerPopupListener customPickerPopupListener;
    private ArrayList<PickerWrapperObject> wrapperArrayList = new ArrayList<>();
    private Dialog dialog;
    private RelativeLayout close;
    private RelativeLayout relativeConfirm;
    private Activity activity;
    private int source;

    /**
     * Keeps the caller's list itself, so selection flags changed in the dialog remain on the items
     * even when the popup is closed without confirming.
     */
    public CustomPickerPopup(int source, Activity activity, ArrayList<PickerWrapperObject> wrapperArrayList, CustomPickerPopupListener customPickerPopupListener) {
        this.wrapperArrayList = wrapperArrayList;
        this.customPickerPopupListener = customPickerPopupListener;
        this.activity = activity;
        this.source = source;
    }
    public void show() {

        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_picker_popup_layout);

        final ListView listView = (ListView) dialog.findViewById(R.id.itemList);

        //close Popup

        close = (RelativeLayout) dialog.findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });

        //confirm Popup

        relativeConfirm = (RelativeLayout) dialog.findViewById(R.id.relative_confirm_add);

        relativeConfirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The listener receives the selection before the dialog is dismissed.
                onConfirmButtonPressed();
                dialog.dismiss();
            }
        });


        listView.setAdapter(new PickerObjectAdapter(wrapperArrayList));

        // Keeps the list height between 20% and 60% of the screen height
        listView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // The listener stays registered and runs on every layout pass. Changing the params
            // triggers another pass, which then lands inside the range. Example: on a
            // 2000-pixel-tall screen the list is clamped to between 400 and 1200 pixels.
            @Override
            public void onGlobalLayout() {
                double listviewHeight = listView.getHeight();

                if(listviewHeight < (activity.getResources().getDisplayMetrics().heightPixels)*0.2){

                    ViewGroup.LayoutParams params = listView.getLayoutParams();
                    params.height = (int)((activity.getResources().getDisplayMetrics().heightPixels)*0.2);
                    listView.setLayoutParams(params);
                }
                if(listviewHeight > (activity.getResources().getDisplayMetrics().heightPixels)*0.6){

                    ViewGroup.LayoutParams params = listView.getLayoutParams();
                    params.height = (int)((activity.getResources().getDisplayMetrics().heightPixels)*0.6);
                    listView.setLayoutParams(params);
                }
            }
        });



        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());

        dialog.show();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
    /**
     * Filters by isSelected() and keeps the list order. An empty list is still delivered when
     * nothing is checked.
     */
    public void onConfirmButtonPressed(){

        ArrayList<PickerWrapperObject> list = new ArrayList<>();

        for(PickerWrapperObject wrapperObject : wrapperArrayList){

            if(wrapperObject.isSelected()){

                list.add(wrapperObject);
            }
        }

        customPickerPopupListener.onObjectsSelected(source, list);
    }

}

/*
 * A RelativeLayout that behaves as a checkable list item, so a single-choice list can mark it
 * selected. The checked state is kept in a flag, and every change through setChecked or toggle
 * swaps the background of the child dialogItemRelative between an active and an inactive drawable.
 */
package obronix.me.beta.utils;

import obronix.me.beta.R;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.RelativeLayout;

public class SingleSelectionDialogLayout extends RelativeLayout implements Checkable {

    private boolean isChecked = false;

    /**
     * Only the XML-inflation constructor exists, so this view has to be created from a layout.
     */
    public SingleSelectionDialogLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean isChecked() {
        return isChecked;
    }

    @Override
    public void setChecked(boolean checked) {
        isChecked = checked;
        changeColor(isChecked);
    }

    @Override
    public void toggle() {
        isChecked = !isChecked;
        changeColor(isChecked);
    }

    private void changeColor(boolean value) {
        // The layout must contain a child with id dialogItemRelative. It is looked up on every
        // change, and a missing child throws NullPointerException.
        RelativeLayout dialogItemRelative = findViewById(R.id.dialogItemRelative);
        if (value) {
            dialogItemRelative.setBackground(getResources().getDrawable(R.drawable.chat_rectangle_active));
        } else {
            dialogItemRelative.setBackground(getResources().getDrawable(R.drawable.chat_rectangle_deactive));
        }
    }
}

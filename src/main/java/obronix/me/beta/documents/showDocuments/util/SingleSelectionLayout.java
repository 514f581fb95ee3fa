/*
 * A RelativeLayout that implements Checkable, so whatever sets its checked state also repaints it.
 * Both setChecked and toggle store the new state and then call changeColor, which swaps the
 * background of the descendant R.id.folderItemRelative between an active and an inactive drawable.
 */
package obronix.me.beta.documents.showDocuments.util;

import obronix.me.beta.R;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.RelativeLayout;

public class SingleSelectionLayout extends RelativeLayout implements Checkable {
    private boolean isChecked = false;

    public SingleSelectionLayout(Context context, AttributeSet attrs) {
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

    private void changeColor(boolean isChecked) {

        // A descendant with this id must exist. It is looked up again on every state change rather
        // than cached.
        RelativeLayout rel = (RelativeLayout) findViewById(R.id.folderItemRelative);

        if (isChecked) {
            rel.setBackground(getResources().getDrawable(R.drawable.chat_rectangle_active));
        } else {
            rel.setBackground(getResources().getDrawable(R.drawable.chat_rectangle_deactive));
        }
    }
}

// Stand-in for the Android Support Library (android.support), which no registry here serves; the served
// material-calendarview 1.4.3 and ahbottomnavigation 2.2.0 are built against it. It hands on to androidx.
package android.support.design.widget;

import android.content.Context;
import android.util.AttributeSet;

public class FloatingActionButton extends com.google.android.material.floatingactionbutton.FloatingActionButton {

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

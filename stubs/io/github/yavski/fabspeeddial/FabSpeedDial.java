// Stand-in for FabSpeedDial (io.github.yavski.fabspeeddial), which no registry here serves. The app only
// declares a field of this type; the view is a plain container.
package io.github.yavski.fabspeeddial;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class FabSpeedDial extends LinearLayout {

    public FabSpeedDial(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

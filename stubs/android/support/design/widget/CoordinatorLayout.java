// Stand-in for the Android Support Library (android.support), which no registry here serves; the served
// material-calendarview 1.4.3 and ahbottomnavigation 2.2.0 are built against it. It hands on to androidx.
// ahbottomnavigation attaches its behaviours only when its parent is this class; the app's layouts use
// androidx's CoordinatorLayout, so only the types are needed.
package android.support.design.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class CoordinatorLayout extends androidx.coordinatorlayout.widget.CoordinatorLayout {

    public CoordinatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static class Behavior<V extends View> extends androidx.coordinatorlayout.widget.CoordinatorLayout.Behavior<V> {
        public Behavior() {
        }

        public Behavior(Context context, AttributeSet attrs) {
            super(context, attrs);
        }
    }

    public static class LayoutParams extends androidx.coordinatorlayout.widget.CoordinatorLayout.LayoutParams {
        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public void setBehavior(Behavior behavior) {
            super.setBehavior(behavior);
        }
    }
}

// Stand-in for the Android Support Library (android.support), which no registry here serves; the served
// material-calendarview 1.4.3 and ahbottomnavigation 2.2.0 are built against it. It hands on to androidx.
package android.support.v4.view;

import android.view.View;

public class ViewCompat {

    public static ViewPropertyAnimatorCompat animate(View view) {
        return new ViewPropertyAnimatorCompat(view);
    }

    public static void setElevation(View view, float elevation) {
        view.setElevation(elevation);
    }
}

// Stand-in for the Android Support Library (android.support), which no registry here serves; the served
// material-calendarview 1.4.3 and ahbottomnavigation 2.2.0 are built against it. It hands on to androidx.
package android.support.v4.graphics.drawable;

import android.graphics.drawable.Drawable;

public class DrawableCompat {

    public static Drawable wrap(Drawable drawable) {
        return androidx.core.graphics.drawable.DrawableCompat.wrap(drawable);
    }

    public static void setTint(Drawable drawable, int tint) {
        androidx.core.graphics.drawable.DrawableCompat.setTint(drawable, tint);
    }
}

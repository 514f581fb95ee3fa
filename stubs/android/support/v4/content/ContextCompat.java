// Stand-in for the Android Support Library (android.support), which no registry here serves; the served
// material-calendarview 1.4.3 and ahbottomnavigation 2.2.0 are built against it. It hands on to androidx.
package android.support.v4.content;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class ContextCompat {

    public static int getColor(Context context, int id) {
        return androidx.core.content.ContextCompat.getColor(context, id);
    }

    public static Drawable getDrawable(Context context, int id) {
        return androidx.core.content.ContextCompat.getDrawable(context, id);
    }
}

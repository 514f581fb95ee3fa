// Stand-in for the Android Support Library (android.support), which no registry here serves; the served
// material-calendarview 1.4.3 and ahbottomnavigation 2.2.0 are built against it. It hands on to androidx.
package android.support.v4.view;

public abstract class PagerAdapter extends androidx.viewpager.widget.PagerAdapter {
}

/*
 * ListView that measures itself tall enough to show every row, ignoring the height limit its
 * parent passes in.
 */
package obronix.me.beta.reports.inspectionReport.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class MyListView extends ListView {

    public MyListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyListView(Context context) {
        super(context);
    }

    /**
     * Shifting right by two keeps the size within the 30 bits MeasureSpec leaves after its two
     * mode bits, and AT_MOST lets ListView size itself to the sum of its rows.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measure with an unbounded height so every row is laid out
        int customHeightMeasSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);

        super.onMeasure(widthMeasureSpec, customHeightMeasSpec);

    }

}

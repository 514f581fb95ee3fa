/*
 * A ListView that sizes itself to the full height of its rows instead of scrolling them, by
 * swapping the parent's height spec for a very large AT_MOST bound.
 */
package obronix.me.beta.reports.dailyReport.adapter;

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

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Let the list take as much height as its items need
        int expandSpec = MeasureSpec.makeMeasureSpec(
                Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        // The size MAX_VALUE >> 2 = 536870911 fits in the 30 bits a MeasureSpec leaves beside its
        // mode bits, so AT_MOST imposes no practical limit.
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}

/*
 * A ListView whose measured height fits all of its items instead of being limited by its parent.
 */
package obronix.me.beta.reports.CSEReport.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class MyListView extends ListView {

    public MyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyListView(Context context) {
        super(context);
    }
  
    public MyListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
  
    /** 
     * Lets the list grow to the height of all its items.
     */  
    @Override  
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {  
  
        // The parent's height limit is ignored. AT_MOST with a very large size lets ListView add
        // up every row. The size is shifted right by two because the top two bits of a MeasureSpec
        // hold the mode.
        int heightMeasureSpec_custom = MeasureSpec.makeMeasureSpec(  
               Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);  
        super.onMeasure(widthMeasureSpec, heightMeasureSpec_custom);  
  
    }  
  
}

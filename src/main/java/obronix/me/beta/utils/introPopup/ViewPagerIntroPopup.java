/*
 * A ViewPager that sets its height to that of its tallest attached page rather than filling the
 * height it is offered, so the intro dialog wraps its content. The width is passed through
 * unchanged.
 */
package obronix.me.beta.utils.introPopup;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class ViewPagerIntroPopup extends ViewPager {
    public ViewPagerIntroPopup(Context context) {
        super(context);
    }

    public ViewPagerIntroPopup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The first measure lets ViewPager attach its current pages, so the loop below can see
        // them.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int maxChildHeight = 0;

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        // Each page gets the offered width minus the horizontal padding, clamped at zero and kept
        // in the parent's width mode.
        int width = widthSize - getPaddingLeft() - getPaddingRight();
        if (width < 0) {
            width = 0;
        }
        int childWidthSpec = MeasureSpec.makeMeasureSpec(width, widthMode);

        // size the pager to its tallest page
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Passing UNSPECIFIED (0) as the height spec lets each page report its natural height.
            child.measure(childWidthSpec, MeasureSpec.UNSPECIFIED);
            int h = child.getMeasuredHeight();
            if (h > maxChildHeight) {
                maxChildHeight = h;
            }
        }

        // With no children, or only zero-height ones, the offered height spec is kept. Otherwise
        // the height is fixed to the tallest page, so pages of 300 px and 420 px give exactly 420.
        if (maxChildHeight != 0) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxChildHeight, MeasureSpec.EXACTLY);
        }
        // The second measure applies the new height to the pager and to its pages.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}

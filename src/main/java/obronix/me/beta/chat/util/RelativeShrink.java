/*
 * Relative layout that, when built from code, inflates the relative_shrink layout, adds it as a
 * child and sizes itself to fill its parent. The constructors that take attributes only pass
 * through to the superclass.
 */
package obronix.me.beta.chat.util;

import obronix.me.beta.R;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

public class RelativeShrink extends RelativeLayout {

  private Context context;
  private int marginStartTaskPixel;

  public RelativeShrink(Context context, int leftLimit, int rightLimit, int shrinkWidth, int shrinkHeight) {
    super(context);
    this.context = context;
    // With a null root the inflated layout's own root layout params are not applied, so addView
    // gives it default params.
    RelativeLayout layout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.relative_shrink, null);
    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
        RelativeLayout.LayoutParams.MATCH_PARENT);
    // These params apply to this view itself, not to the inflated child, so it fills its parent
    // once added.
    setLayoutParams(layoutParams);
    addView(layout);
  }

  public RelativeShrink(Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
  }

  public RelativeShrink(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  public RelativeShrink(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
  }
}

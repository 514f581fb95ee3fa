/*
 * Custom view that paints a top-to-bottom gradient through the eight COLORS and, on every touch
 * event, maps the touch height back to the colour drawn there with colorAt.
 */
package obronix.me.beta.camera.edit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Vertical colour bar of the photo editor: touching or sliding along it picks the colour at that
 * height and reports it to the listener.
 */
public class VerticalSlideColorPicker extends View {

    public interface OnColorChangeListener {
        void onColorChange(int selectedColor);
    }

    private static final int[] COLORS = {Color.BLACK, Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA, Color.WHITE};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnColorChangeListener onColorChangeListener;

    public VerticalSlideColorPicker(Context context) {
        super(context);
    }

    public VerticalSlideColorPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnColorChangeListener(OnColorChangeListener onColorChangeListener) {
        this.onColorChangeListener = onColorChangeListener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Rebuilt whenever the height changes, because the gradient ends at h; with null positions
        // the stops are evenly spaced, which is the spacing colorAt assumes.
        paint.setShader(new LinearGradient(0, 0, 0, h, COLORS, null, Shader.TileMode.CLAMP));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Before layout the height is zero and the fraction would be infinite or NaN, so no colour
        // is reported.
        if (onColorChangeListener != null && getHeight() > 0) {
            onColorChangeListener.onColorChange(colorAt(event.getY() / getHeight()));
        }
        // Returning true keeps move and up events coming, so sliding keeps reporting colours.
        return true;
    }

    /**
     * The colour of the bar at the given fraction of its height (0 top, 1 bottom).
     */
    private static int colorAt(float fraction) {
        // Touches above or below the bar are clamped to 0 or 1; e.g. fraction 0.5 gives position
        // 3.5, index 3 (GREEN), t 0.5, and a mix of GREEN and CYAN, rgb(0, 255, 127).
        float position = Math.max(0f, Math.min(1f, fraction)) * (COLORS.length - 1);
        // Caps the index at 6 so index + 1 stays in range; fraction 1 gives position 7, index 6, t
        // 1, so exactly WHITE.
        int index = Math.min((int) position, COLORS.length - 2);
        float t = position - index;
        int from = COLORS[index], to = COLORS[index + 1];
        return Color.rgb((int) (Color.red(from) + (Color.red(to) - Color.red(from)) * t),
                (int) (Color.green(from) + (Color.green(to) - Color.green(from)) * t),
                (int) (Color.blue(from) + (Color.blue(to) - Color.blue(from)) * t));
    }
}

// Stand-in for PhotoEditor (ja.burhanrashid52.photoeditor), which no registry here serves: the layer that
// records finger strokes as paths while brush drawing is on.
package ja.burhanrashid52.photoeditor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

class BrushDrawingView extends View {

    static class Stroke {
        final Path path;
        final Paint paint;

        Stroke(Path path, Paint paint) {
            this.path = path;
            this.paint = paint;
        }
    }

    final List<Stroke> strokes = new ArrayList<>();
    private Stroke current;
    private boolean enabled;
    private int color = 0xFF000000;
    Runnable onStrokeDone;

    BrushDrawingView(Context context) {
        super(context);
    }

    void setBrushEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    void setColor(int color) {
        this.color = color;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!enabled) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setColor(color);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(25);
                paint.setStrokeCap(Paint.Cap.ROUND);
                current = new Stroke(new Path(), paint);
                current.path.moveTo(event.getX(), event.getY());
                strokes.add(current);
                break;
            case MotionEvent.ACTION_MOVE:
                // Each move point is joined by a straight segment; the library skips moves under a
                // small touch tolerance and smooths the path with quadratic curves.
                if (current != null) current.path.lineTo(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (current != null && onStrokeDone != null) onStrokeDone.run();
                current = null;
                break;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (Stroke s : strokes) canvas.drawPath(s.path, s.paint);
    }
}

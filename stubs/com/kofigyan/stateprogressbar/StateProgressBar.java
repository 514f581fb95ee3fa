// Stand-in for StateProgressBar (com.kofigyan.stateprogressbar), which no registry here serves: numbered
// steps on a line, the ones up to the current state filled.
package com.kofigyan.stateprogressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws maxStateNumber numbered circles joined by lines. That count starts at 4 and is raised,
 * never lowered, when a higher state is set. States up to the current one take one fixed colour
 * and the rest another. Height is 40 dp unless the layout sets it.
 */
public class StateProgressBar extends View {

    public enum StateNumber {
        ONE(1), TWO(2), THREE(3), FOUR(4), FIVE(5);

        private final int value;

        StateNumber(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int maxStateNumber = 4;
    private int currentStateNumber = 1;

    public StateProgressBar(Context context) {
        this(context, null);
    }

    public StateProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setCurrentStateNumber(StateNumber state) {
        currentStateNumber = state.getValue();
        if (currentStateNumber > maxStateNumber) maxStateNumber = currentStateNumber;
        invalidate();
    }

    public int getCurrentStateNumber() {
        return currentStateNumber;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int h = Math.round(40 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = getWidth() / (float) maxStateNumber, cy = getHeight() / 2f;
        float r = Math.min(cell, getHeight()) / 3f;
        paint.setStrokeWidth(r / 4);
        paint.setTextSize(r);
        for (int i = 0; i < maxStateNumber; i++) {
            boolean done = i < currentStateNumber;
            float cx = cell * i + cell / 2;
            paint.setColor(done ? 0xFF4A90E2 : 0xFFBDBDBD);
            if (i > 0) canvas.drawLine(cx - cell + r, cy, cx - r, cy, paint);
            canvas.drawCircle(cx, cy, r, paint);
            paint.setColor(done ? 0xFFFFFFFF : 0xFF212121);
            canvas.drawText(String.valueOf(i + 1), cx, cy + r / 3, paint);
        }
    }
}

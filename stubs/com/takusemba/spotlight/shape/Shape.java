// Stand-in for Spotlight (com.takusemba.spotlight), which no registry here serves: the hole cut around a target.
package com.takusemba.spotlight.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

public interface Shape {
    void draw(Canvas canvas, PointF point, Paint paint);
}

// Stand-in for Spotlight's Target (com.takusemba.spotlight), which no registry here serves: the anchor view
// to light, the shape of the light and the overlay shown with it.
package com.takusemba.spotlight;

import android.graphics.PointF;
import android.view.View;

import com.takusemba.spotlight.shape.Circle;
import com.takusemba.spotlight.shape.Shape;

public class Target {

    final View anchor;
    final Shape shape;
    final View overlay;
    final OnTargetListener listener;

    private Target(Builder b) {
        anchor = b.anchor;
        shape = b.shape;
        overlay = b.overlay;
        listener = b.listener;
    }

    /**
     * This stub reads the anchor's position each time the hole is drawn, so a view that moves is
     * followed; Spotlight takes the anchor view's position once, when setAnchor is called.
     */
    PointF center() {
        if (anchor == null) return new PointF(0, 0);
        int[] loc = new int[2];
        anchor.getLocationInWindow(loc);
        return new PointF(loc[0] + anchor.getWidth() / 2f, loc[1] + anchor.getHeight() / 2f);
    }

    public static class Builder {
        private View anchor;
        private Shape shape = new Circle(100f);
        private View overlay;
        private OnTargetListener listener;

        public Builder setAnchor(View anchor) {
            this.anchor = anchor;
            return this;
        }

        public Builder setShape(Shape shape) {
            this.shape = shape;
            return this;
        }

        public Builder setOverlay(View overlay) {
            this.overlay = overlay;
            return this;
        }

        public Builder setOnTargetListener(OnTargetListener listener) {
            this.listener = listener;
            return this;
        }

        public Target build() {
            return new Target(this);
        }
    }
}

// Stand-in for Spotlight (com.takusemba.spotlight), which no registry here serves: a dimmed layer over the
// activity with a hole around one target at a time and that target's overlay; next() moves on, finish()
// (or next() after the last target) removes the layer.
package com.takusemba.spotlight;

import android.animation.TimeInterpolator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class Spotlight {

    private final Activity activity;
    private final List<Target> targets;
    private final int backgroundColor;
    private final long duration;
    private final OnSpotlightListener listener;
    private SpotlightView view;
    private int index = -1;

    private Spotlight(Builder b) {
        activity = b.activity;
        targets = b.targets;
        backgroundColor = b.backgroundColor;
        duration = b.duration;
        listener = b.listener;
    }

    public void start() {
        if (view != null) return;
        view = new SpotlightView(activity);
        view.setAlpha(0f);
        ((ViewGroup) activity.getWindow().getDecorView()).addView(view,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        view.animate().alpha(1f).setDuration(duration).start();
        if (listener != null) listener.onStarted();
        show(0);
    }

    private void show(int i) {
        if (index >= 0 && index < targets.size()) {
            Target old = targets.get(index);
            if (old.listener != null) old.listener.onEnded();
        }
        index = i;
        if (i >= targets.size()) {
            finish();
            return;
        }
        Target t = targets.get(i);
        view.removeAllViews();
        if (t.overlay != null) {
            if (t.overlay.getParent() instanceof ViewGroup) ((ViewGroup) t.overlay.getParent()).removeView(t.overlay);
            view.addView(t.overlay, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        view.invalidate();
        if (t.listener != null) t.listener.onStarted();
    }

    public void next() {
        if (view != null) show(index + 1);
    }

    public void finish() {
        if (view == null) return;
        if (index >= 0 && index < targets.size()) {
            Target t = targets.get(index);
            index = targets.size();
            if (t.listener != null) t.listener.onEnded();
        }
        ((ViewGroup) view.getParent()).removeView(view);
        view = null;
        if (listener != null) listener.onEnded();
    }

    private class SpotlightView extends FrameLayout {
        private final Paint hole = new Paint(Paint.ANTI_ALIAS_FLAG);

        SpotlightView(Context context) {
            super(context);
            setWillNotDraw(false);
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            hole.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            setClickable(true);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawColor(backgroundColor);
            if (index >= 0 && index < targets.size()) {
                Target t = targets.get(index);
                int[] own = new int[2];
                getLocationInWindow(own);
                android.graphics.PointF c = t.center();
                c.offset(-own[0], -own[1]);
                t.shape.draw(canvas, c, hole);
            }
        }
    }

    public static class Builder {
        private final Activity activity;
        private List<Target> targets = new ArrayList<>();
        private int backgroundColor = 0xCC000000;
        private long duration = 1000L;
        private OnSpotlightListener listener;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setTargets(List<Target> targets) {
            this.targets = targets;
            return this;
        }

        public Builder setBackgroundColorRes(int colorRes) {
            backgroundColor = ContextCompat.getColor(activity, colorRes);
            return this;
        }

        public Builder setDuration(long duration) {
            this.duration = duration;
            return this;
        }

        public Builder setAnimation(TimeInterpolator interpolator) {
            // The interpolator is ignored in this stub, unlike Spotlight, which applies it to its
            // animations; the fade-in in start() keeps the platform's default timing.
            return this;
        }

        public Builder setOnSpotlightListener(OnSpotlightListener listener) {
            this.listener = listener;
            return this;
        }

        public Spotlight build() {
            return new Spotlight(this);
        }
    }
}

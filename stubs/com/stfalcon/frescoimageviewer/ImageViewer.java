// Stand-in for Fresco Image Viewer (com.stfalcon.frescoimageviewer), which no registry here serves: a
// full-screen dialog that swipes through the images (loaded with Glide), starting at the given one, with an
// optional overlay view on top.
package com.stfalcon.frescoimageviewer;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;

public class ImageViewer<T> {

    private final Dialog dialog;

    private ImageViewer(final Builder<T> b) {
        dialog = new Dialog(b.context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        FrameLayout root = new FrameLayout(b.context);
        ViewPager pager = new ViewPager(b.context);
        pager.setId(android.R.id.list);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView iv = new ImageView(container.getContext());
                iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
                Object image = b.images[position];
                if (image != null && !String.valueOf(image).isEmpty()) {
                    // This stub loads pages with Glide, where the library loads them through
                    // Fresco. String entries are trimmed, and a null entry or one whose text form
                    // is empty leaves its page blank.
                    Glide.with(container.getContext()).load(image instanceof String ? ((String) image).trim() : image).into(iv);
                }
                container.addView(iv);
                return iv;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public int getCount() {
                return b.images.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });
        pager.setCurrentItem(b.startPosition);
        root.addView(pager);
        if (b.overlayView != null) root.addView(b.overlayView);
        dialog.setContentView(root);
    }

    /** Closes the viewer; safe from any thread. */
    public void onDismiss() {
        new Handler(Looper.getMainLooper()).post(dialog::dismiss);
    }

    public static class Builder<T> {
        private final Context context;
        private final T[] images;
        private int startPosition;
        private View overlayView;

        public Builder(Context context, T[] images) {
            this.context = context;
            this.images = images;
        }

        public Builder<T> setStartPosition(int position) {
            startPosition = position;
            return this;
        }

        public Builder<T> setOverlayView(View view) {
            overlayView = view;
            return this;
        }

        public ImageViewer<T> show() {
            ImageViewer<T> viewer = new ImageViewer<>(this);
            viewer.dialog.show();
            return viewer;
        }
    }
}

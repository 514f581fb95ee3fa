// Stand-in for Image Gallery (com.etiennelawlor.imagegallery), which no registry here serves: the pages of
// the full-screen gallery; the app's FullScreenImageLoader loads each image.
package com.etiennelawlor.imagegallery.library.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public class FullScreenImageGalleryAdapter extends PagerAdapter {

    public interface FullScreenImageLoader {
        void loadFullScreenImage(ImageView iv, String imageUrl, int width, LinearLayout bglinearLayout);
    }

    private final List<String> images;
    private final FullScreenImageLoader loader;

    public FullScreenImageGalleryAdapter(List<String> images, FullScreenImageLoader loader) {
        this.images = images;
        this.loader = loader;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LinearLayout bg = new LinearLayout(container.getContext());
        bg.setGravity(android.view.Gravity.CENTER);
        bg.setBackgroundColor(0xFF000000);
        ImageView iv = new ImageView(container.getContext());
        iv.setAdjustViewBounds(true);
        bg.addView(iv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        int width = container.getResources().getDisplayMetrics().widthPixels;
        if (loader != null) loader.loadFullScreenImage(iv, images.get(position), width, bg);
        container.addView(bg);
        return bg;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}

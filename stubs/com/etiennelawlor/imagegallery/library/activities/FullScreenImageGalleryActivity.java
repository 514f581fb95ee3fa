// Stand-in for Image Gallery's FullScreenImageGalleryActivity (com.etiennelawlor.imagegallery), which no
// registry here serves: swipes through the URLs in "KEY_IMAGES", starting at "KEY_POSITION". The image
// loader is set by the app.
package com.etiennelawlor.imagegallery.library.activities;

import android.app.Activity;
import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import com.etiennelawlor.imagegallery.library.adapters.FullScreenImageGalleryAdapter;

import java.util.ArrayList;

public class FullScreenImageGalleryActivity extends Activity {

    public static final String KEY_IMAGES = "KEY_IMAGES";
    public static final String KEY_POSITION = "KEY_POSITION";

    private static FullScreenImageGalleryAdapter.FullScreenImageLoader fullScreenImageLoader;

    public static void setFullScreenImageLoader(FullScreenImageGalleryAdapter.FullScreenImageLoader loader) {
        fullScreenImageLoader = loader;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<String> images = getIntent().getStringArrayListExtra(KEY_IMAGES);
        if (images == null) images = new ArrayList<>();
        ViewPager pager = new ViewPager(this);
        pager.setId(android.R.id.list);
        pager.setAdapter(new FullScreenImageGalleryAdapter(images, fullScreenImageLoader));
        pager.setCurrentItem(getIntent().getIntExtra(KEY_POSITION, 0));
        setContentView(pager);
    }
}

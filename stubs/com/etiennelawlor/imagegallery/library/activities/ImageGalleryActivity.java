// Stand-in for Image Gallery's ImageGalleryActivity (com.etiennelawlor.imagegallery), which no registry here
// serves: a grid of the URLs in the extra "KEY_IMAGES" under the title "KEY_TITLE"; a tap opens
// FullScreenImageGalleryActivity at that image. The thumbnail loader is set by the app.
package com.etiennelawlor.imagegallery.library.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.etiennelawlor.imagegallery.library.adapters.ImageGalleryAdapter;

import java.util.ArrayList;

public class ImageGalleryActivity extends Activity {

    public static final String KEY_IMAGES = "KEY_IMAGES";
    public static final String KEY_TITLE = "KEY_TITLE";
    private static final int COLUMNS = 3;

    private static ImageGalleryAdapter.ImageThumbnailLoader imageThumbnailLoader;

    public static void setImageThumbnailLoader(ImageGalleryAdapter.ImageThumbnailLoader loader) {
        imageThumbnailLoader = loader;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        final ArrayList<String> images = extras == null || extras.getStringArrayList(KEY_IMAGES) == null
                ? new ArrayList<String>() : extras.getStringArrayList(KEY_IMAGES);
        String title = extras == null ? null : extras.getString(KEY_TITLE);
        if (title != null) setTitle(title);
        RecyclerView grid = new RecyclerView(this);
        grid.setLayoutManager(new GridLayoutManager(this, COLUMNS));
        int dimension = getResources().getDisplayMetrics().widthPixels / COLUMNS;
        grid.setAdapter(new ImageGalleryAdapter(images, dimension, imageThumbnailLoader, position -> {
            Intent intent = new Intent(ImageGalleryActivity.this, FullScreenImageGalleryActivity.class);
            intent.putStringArrayListExtra(FullScreenImageGalleryActivity.KEY_IMAGES, images);
            intent.putExtra(FullScreenImageGalleryActivity.KEY_POSITION, position);
            startActivity(intent);
        }));
        setContentView(grid);
    }
}

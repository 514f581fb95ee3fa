// Stand-in for Image Gallery (com.etiennelawlor.imagegallery), which no registry here serves: the grid of
// square thumbnails; the app's ImageThumbnailLoader loads each one, a tap opens the full-screen gallery.
package com.etiennelawlor.imagegallery.library.adapters;

import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class ImageGalleryAdapter extends RecyclerView.Adapter<ImageGalleryAdapter.Holder> {

    public interface ImageThumbnailLoader {
        void loadImageThumbnail(ImageView iv, String imageUrl, int dimension);
    }

    public interface OnImageClickListener {
        void onImageClick(int position);
    }

    private final List<String> images;
    private final int dimension;
    private final ImageThumbnailLoader loader;
    private final OnImageClickListener clickListener;

    public ImageGalleryAdapter(List<String> images, int dimension, ImageThumbnailLoader loader, OnImageClickListener clickListener) {
        this.images = images;
        this.dimension = dimension;
        this.loader = loader;
        this.clickListener = clickListener;
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView image;

        Holder(ImageView image) {
            super(image);
            this.image = image;
        }
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView iv = new ImageView(parent.getContext());
        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        iv.setLayoutParams(new RecyclerView.LayoutParams(dimension, dimension));
        return new Holder(iv);
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        if (loader != null) loader.loadImageThumbnail(holder.image, images.get(position), dimension);
        holder.image.setOnClickListener(v -> {
            int p = holder.getBindingAdapterPosition();
            if (clickListener != null && p != RecyclerView.NO_POSITION) clickListener.onImageClick(p);
        });
    }

    @Override
    public int getItemCount() {
        return images.size();
    }
}

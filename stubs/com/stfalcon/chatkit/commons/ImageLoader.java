// Stand-in for ChatKit (com.stfalcon.chatkit), which no registry here serves: loads an image URL into a view.
package com.stfalcon.chatkit.commons;

import android.widget.ImageView;

public interface ImageLoader {
    void loadImage(ImageView imageView, String url, Object payload);
}

/*
 * Callbacks a gallery cell uses to toggle selection mode and report checkbox changes.
 */
package obronix.me.beta.gallery.adapter;

import obronix.me.beta.gallery.model.PhotoGallery;

public interface GalleryInterface {

    void onLongTapListener();

    void onItemSelected(final PhotoGallery photoGallery);

    void onItemDeselected(final PhotoGallery photoGallery);
}

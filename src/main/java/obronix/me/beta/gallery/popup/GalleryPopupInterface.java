/*
 * Callback that a gallery popup calls after its close control has dismissed the dialog.
 */
package obronix.me.beta.gallery.popup;

public interface GalleryPopupInterface {
    void onGalleryClosed();
}

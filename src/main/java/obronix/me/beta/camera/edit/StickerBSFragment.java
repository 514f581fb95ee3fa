package obronix.me.beta.camera.edit;

import android.graphics.Bitmap;

import androidx.fragment.app.Fragment;

/**
 * Sticker picker of the photo editor. It hands the chosen sticker bitmap to its listener.
 */
public class StickerBSFragment extends Fragment {

    public interface StickerListener {
        void onStickerClick(Bitmap bitmap);
    }

    private StickerListener stickerListener;

    public StickerBSFragment() {
    }

    public void setStickerListener(StickerListener stickerListener) {
        this.stickerListener = stickerListener;
    }
}

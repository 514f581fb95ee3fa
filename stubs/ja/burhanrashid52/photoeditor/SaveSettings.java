// Stand-in for PhotoEditor's SaveSettings (ja.burhanrashid52.photoeditor), which no registry here serves:
// how PhotoEditor.saveAsFile writes the image.
package ja.burhanrashid52.photoeditor;

import android.graphics.Bitmap;

public class SaveSettings {

    final boolean transparencyEnabled;
    final boolean clearViewsEnabled;
    final Bitmap.CompressFormat compressFormat;
    final int compressQuality;

    private SaveSettings(Builder b) {
        transparencyEnabled = b.transparencyEnabled;
        clearViewsEnabled = b.clearViewsEnabled;
        compressFormat = b.compressFormat;
        compressQuality = b.compressQuality;
    }

    public static class Builder {
        private boolean transparencyEnabled = true;
        private boolean clearViewsEnabled = true;
        private Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.PNG;
        private int compressQuality = 100;

        public Builder setTransparencyEnabled(boolean enabled) {
            transparencyEnabled = enabled;
            return this;
        }

        public Builder setClearViewsEnabled(boolean enabled) {
            clearViewsEnabled = enabled;
            return this;
        }

        public Builder setCompressFormat(Bitmap.CompressFormat format) {
            compressFormat = format;
            return this;
        }

        public Builder setCompressQuality(int quality) {
            compressQuality = quality;
            return this;
        }

        public SaveSettings build() {
            return new SaveSettings(this);
        }
    }
}

// Stand-in for PhotoEditor (ja.burhanrashid52.photoeditor), which no registry here serves: brush drawing,
// texts and images laid over a PhotoEditorView, undo/redo of those edits, and saving the composed image as
// a bitmap or a file.
package ja.burhanrashid52.photoeditor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class PhotoEditor {

    public interface OnSaveListener {
        void onSuccess(String imagePath);

        void onFailure(Exception exception);
    }

    private final Context context;
    private final PhotoEditorView parent;
    private final List<Object> edits = new ArrayList<>();
    private final List<Object> redoStack = new ArrayList<>();

    private PhotoEditor(Builder builder) {
        context = builder.context;
        parent = builder.parent;
        parent.brush.onStrokeDone = new Runnable() {
            @Override
            public void run() {
                List<BrushDrawingView.Stroke> strokes = parent.brush.strokes;
                edits.add(strokes.get(strokes.size() - 1));
                redoStack.clear();
            }
        };
    }

    public void setBrushDrawingMode(boolean brushDrawingMode) {
        parent.brush.setBrushEnabled(brushDrawingMode);
    }

    public void setBrushColor(int color) {
        parent.brush.setColor(color);
    }

    public void addText(String text, int colorCodeTextView) {
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setTextColor(colorCodeTextView);
        tv.setTextSize(24);
        addEdit(tv);
    }

    public void addImage(Bitmap desiredImage) {
        ImageView iv = new ImageView(context);
        iv.setImageBitmap(desiredImage);
        addEdit(iv);
    }

    private void addEdit(View v) {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Texts and images stay fixed at the centre here; the library wraps them in frames the
        // user can drag, scale and remove.
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        parent.addView(v, lp);
        edits.add(v);
        redoStack.clear();
    }

    private void show(Object edit, boolean visible) {
        if (edit instanceof View) {
            if (visible) parent.addView((View) edit);
            else parent.removeView((View) edit);
        } else if (visible) {
            parent.brush.strokes.add((BrushDrawingView.Stroke) edit);
        } else {
            parent.brush.strokes.remove(edit);
        }
        parent.brush.invalidate();
    }

    public boolean undo() {
        if (edits.isEmpty()) return false;
        Object last = edits.remove(edits.size() - 1);
        show(last, false);
        redoStack.add(last);
        return true;
    }

    public boolean redo() {
        if (redoStack.isEmpty()) return false;
        Object next = redoStack.remove(redoStack.size() - 1);
        show(next, true);
        edits.add(next);
        return true;
    }

    /**
     * Private in this stub, where the library offers clearAllViews as a public method.
     */
    private void clearAllViews() {
        for (Object e : edits) show(e, false);
        edits.clear();
        redoStack.clear();
    }

    /** The source image with every edit drawn on it, at the view's size (the image's before layout). */
    private Bitmap compose(boolean transparent) {
        int w = parent.getWidth(), h = parent.getHeight();
        Drawable d = parent.getSource().getDrawable();
        if ((w <= 0 || h <= 0) && d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap() != null) {
            w = ((BitmapDrawable) d).getBitmap().getWidth();
            h = ((BitmapDrawable) d).getBitmap().getHeight();
        }
        if (w <= 0 || h <= 0) {
            w = Math.max(1, w);
            h = Math.max(1, h);
            parent.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
            parent.layout(0, 0, w, h);
        } else if (parent.getWidth() <= 0) {
            parent.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
            parent.layout(0, 0, w, h);
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        if (!transparent) canvas.drawColor(Color.WHITE);
        parent.draw(canvas);
        return bitmap;
    }

    public void saveAsBitmap(OnSaveBitmap onSaveBitmap) {
        try {
            Bitmap bitmap = compose(true);
            clearAllViews();
            onSaveBitmap.onBitmapReady(bitmap);
        } catch (RuntimeException e) {
            onSaveBitmap.onFailure(e);
        }
    }

    public void saveAsFile(String imagePath, SaveSettings saveSettings, OnSaveListener onSaveListener) {
        // The image is composed and written on the calling thread, and the listener runs before
        // this returns; the library does the save in the background.
        try (OutputStream out = new FileOutputStream(imagePath)) {
            Bitmap bitmap = compose(saveSettings.transparencyEnabled);
            bitmap.compress(saveSettings.compressFormat, saveSettings.compressQuality, out);
            out.flush();
            if (saveSettings.clearViewsEnabled) clearAllViews();
            onSaveListener.onSuccess(imagePath);
        } catch (Exception e) {
            onSaveListener.onFailure(e);
        }
    }

    public static class Builder {
        private final Context context;
        private final PhotoEditorView parent;

        public Builder(Context context, PhotoEditorView photoEditorView) {
            this.context = context;
            this.parent = photoEditorView;
        }

        public Builder setPinchTextScalable(boolean pinchTextScalable) {
            // The flag is ignored, so texts here can never be pinch-scaled, whereas the library
            // uses it to let the user resize added text with two fingers.
            return this;
        }

        public PhotoEditor build() {
            return new PhotoEditor(this);
        }
    }
}

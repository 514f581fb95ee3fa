// Stand-in for AndroidPdfViewer's com.github.barteksc.pdfviewer.PDFView. The real view renders pages with
// native pdfium, which this JVM host can't load: this plain view opens the document, counts its pages with
// OpenPDF, calls the load listener with that count, and draws each page as a blank sheet with its number.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.util.FitPolicy;
import com.lowagie.text.pdf.PdfReader;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

public class PDFView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** Width / height of each page of the loaded document. */
    private float[] pageRatios = new float[0];

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(32);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public Configurator fromUri(Uri uri) {
        return new Configurator(uri, null);
    }

    public Configurator fromStream(InputStream stream) {
        return new Configurator(null, stream);
    }

    public Configurator fromBytes(byte[] bytes) {
        return new Configurator(null, new ByteArrayInputStream(bytes));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.LTGRAY);
        float top = 0;
        for (int i = 0; i < pageRatios.length && top < getHeight(); i++) {
            float bottom = top + getWidth() / pageRatios[i];
            paint.setColor(Color.WHITE);
            canvas.drawRect(8, top + 8, getWidth() - 8, bottom, paint);
            paint.setColor(Color.DKGRAY);
            canvas.drawText((i + 1) + " / " + pageRatios.length, getWidth() / 2f, (top + bottom) / 2, paint);
            top = bottom;
        }
    }

    private void show(float[] ratios, OnLoadCompleteListener listener) {
        pageRatios = ratios;
        invalidate();
        if (listener != null) {
            listener.loadComplete(ratios.length);
        }
    }

    public class Configurator {

        private final Uri uri;
        private final InputStream stream;
        private OnLoadCompleteListener onLoad;

        private Configurator(Uri uri, InputStream stream) {
            this.uri = uri;
            this.stream = stream;
        }

        public Configurator onLoad(OnLoadCompleteListener onLoad) {
            this.onLoad = onLoad;
            return this;
        }

        /**
         * The swipe, swipe-direction, double-tap and fit-policy settings are ignored in this stub,
         * unlike AndroidPdfViewer, which applies them to paging, zooming and how pages are scaled
         * to the view.
         */
        public Configurator enableSwipe(boolean enable) {
            return this;
        }

        public Configurator swipeHorizontal(boolean horizontal) {
            return this;
        }

        public Configurator enableDoubletap(boolean enable) {
            return this;
        }

        public Configurator pageFitPolicy(FitPolicy policy) {
            return this;
        }

        /** Reads the document where it is called; the view and the listener are updated on the main thread. */
        public void load() {
            float[] ratios;
            // AndroidPdfViewer decodes the document in a background task; here the calling thread
            // opens and parses it, so a call on the main thread waits until every page size has
            // been read.
            try (InputStream in = uri != null ? getContext().getContentResolver().openInputStream(uri) : stream) {
                PdfReader reader = new PdfReader(in);
                ratios = new float[reader.getNumberOfPages()];
                for (int i = 0; i < ratios.length; i++) {
                    com.lowagie.text.Rectangle size = reader.getPageSizeWithRotation(i + 1);
                    ratios[i] = size.getWidth() / size.getHeight();
                }
                reader.close();
            } catch (IOException | RuntimeException e) {
                Log.e("PDFView", "cannot open the document", e);
                return;
            }
            final float[] loaded = ratios;
            new Handler(Looper.getMainLooper()).post(() -> show(loaded, onLoad));
        }
    }
}

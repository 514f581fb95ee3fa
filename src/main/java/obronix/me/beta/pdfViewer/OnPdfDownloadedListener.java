/*
 * Callback for handing over a local PDF file once its download has finished.
 */
package obronix.me.beta.pdfViewer;

import java.io.File;

public interface OnPdfDownloadedListener {
    void onPdfDownloaded(File file);
}

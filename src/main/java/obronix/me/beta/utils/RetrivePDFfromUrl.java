/*
 * An AsyncTask that runs the download on a background thread and then gives the open stream to
 * PDFView on the UI thread. onPreExecute shows the bar, doInBackground opens the connection, and
 * onPostExecute either hides the bar when there is no stream or starts loading and hides the bar
 * from the load-complete callback. The task must be run with the URL as its first argument.
 */
package obronix.me.beta.utils;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the PDF at the first argument's URL and shows it in pdfView, with the progress bar
 * visible until it has loaded (the tutorial has its own copy, TutorialRetrivePDFfromUrl).
 */
public class RetrivePDFfromUrl extends AsyncTask<String, Void, InputStream> {
    private final PDFView pdfView;
    private final Activity mActivity;
    private final ProgressBar progress;

    public RetrivePDFfromUrl(Activity mActivity, PDFView pdfView, ProgressBar progress) {
        this.pdfView = pdfView;
        this.mActivity = mActivity;
        this.progress = progress;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progress.setVisibility(View.VISIBLE);
    }

    @Override
    protected InputStream doInBackground(String... strings) {
        try {
            HttpURLConnection urlConnection = (HttpURLConnection) new URL(strings[0]).openConnection();
            // Only status 200 yields a stream. Any other code, or an IOException, returns null,
            // and the bar is then hidden with nothing shown.
            if (urlConnection.getResponseCode() == 200) {
                // The connection stays open here because PDFView reads this stream later, in
                // onPostExecute.
                return new BufferedInputStream(urlConnection.getInputStream());
            }
            urlConnection.disconnect();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(InputStream inputStream) {
        if (inputStream == null) {
            progress.setVisibility(View.GONE);
            return;
        }
        pdfView.fromStream(inputStream)
                .onLoad(new OnLoadCompleteListener() {
                    @Override
                    public void loadComplete(int nbPages) {
                        // Posting to the UI thread keeps the visibility change on the main thread,
                        // whatever thread runs the callback.
                        mActivity.runOnUiThread(new Runnable() {
                            public void run() {
                                progress.setVisibility(View.GONE);
                            }
                        });
                    }
                })
                .load();
    }
}

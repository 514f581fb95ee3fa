/*
 * Downloads a PDF in the background from the first URL argument and shows it in a PDFView, moving
 * the tutorial form along as it goes. Before connecting, doInBackground records the URI and URL on
 * the form view; a 200 response yields a buffered stream, and anything else yields null.
 * onPostExecute then either loads the stream into the viewer or, on null, moves on at once,
 * calling the form view's step6 and hiding the progress bar that onPreExecute showed.
 */
package obronix.me.beta.tutorial;

import android.app.Activity;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URISyntaxException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class TutorialRetrivePDFfromUrl extends AsyncTask<String, Void, InputStream> {
    PDFView pdfView;
    Activity mActivity;
    private ProgressBar progress;
    private TutorialReportFormView tutorialReportFormView;

    public TutorialRetrivePDFfromUrl(Activity mActivity, PDFView pdfView, ProgressBar progress,TutorialReportFormView tutorialReportFormView) {
        this.pdfView = pdfView;
        this.mActivity = mActivity;
        this.progress = progress;
        this.tutorialReportFormView = tutorialReportFormView;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // onPreExecute already runs on the UI thread, so runOnUiThread executes the runnable
        // immediately.
        mActivity.runOnUiThread(new Runnable() {

            public void run() {
                progress.setVisibility(View.VISIBLE);
            }
        });

    }

    @Override
    protected InputStream doInBackground(String... strings) {

        InputStream inputStream = null;
        try {

            // Only strings[0] is used; a malformed URL throws MalformedURLException, which is an
            // IOException, so the task returns null.
            URL url = new URL(strings[0]);

            // Set before connecting, so the form view keeps the URI and URL even when the download
            // fails.
            tutorialReportFormView.setUri(Uri.parse(""+url.toURI()));
            tutorialReportFormView.setUrl(url.toString());
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

            // Codes other than 200, such as 404, disconnect and leave inputStream null.
            if (urlConnection.getResponseCode() == 200) {

                inputStream = new BufferedInputStream(urlConnection.getInputStream());
            } else {
                urlConnection.disconnect();
            }
        } catch (IOException | URISyntaxException e) {

            e.printStackTrace();

            return null;
        }
        return inputStream;
    }

    @Override
    protected void onPostExecute(final InputStream inputStream) {
        if (inputStream == null) {
            tutorialReportFormView.step6();
            progress.setVisibility(View.GONE);
            return;
        }
        // Without a document, tutorial step 6 runs and the progress bar hides at once; otherwise
        // both happen after the document has finished loading. Both run on the UI thread.
        pdfView.fromStream(inputStream)
                .onLoad(new OnLoadCompleteListener() {
                    @Override
                    public void loadComplete(int nbPages) {

                        try {
                            // The stream is closed once the viewer has finished loading from it.
                            inputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        mActivity.runOnUiThread(new Runnable() {
                            public void run() {

                                tutorialReportFormView.step6();
                                progress.setVisibility(View.GONE);

                            }
                        });

                    }
                })
                .load();
    }
}

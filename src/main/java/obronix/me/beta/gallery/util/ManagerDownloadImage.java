/*
 * Downloads a list of image URLs on a background thread and stores each decoded bitmap in the
 * device MediaStore. It then opens a share chooser carrying all stored images, aimed at one
 * messaging package. Construction does everything: initLoader builds a non-cancelable loading
 * dialog, and sendImage shows it, picks the package and starts the thread. The worker posts its
 * dismiss calls to the UI thread, since the dialog belongs to it. Any image that can't be decoded
 * or stored stops the whole run without sharing.
 */
package obronix.me.beta.gallery.util;

import obronix.me.beta.R;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Random;

/**
 * Classe di invio immagini con share via WS
 */

public class ManagerDownloadImage {
    private ArrayList<String> urls;
    private Activity activity;
    private String myPackage;

    private AlertDialog alertDialog = null;


    public ManagerDownloadImage(Activity activity, ArrayList<String> urls) {
        this.activity = activity;
        this.urls = urls;
        // initLoader has to run first, because sendImage shows alertDialog right away.
        this.initLoader();
        this.sendImage();

    }
    private void initLoader() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(activity.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.layout_loader, null);
        dialogBuilder.setView(dialogView);
        // The loader cannot be cancelled, so it stays up until every image has been stored or a download fails.
        dialogBuilder.setCancelable(false);
        alertDialog = dialogBuilder.create();

    }

    /**
     * Called from the worker thread, so the dismiss is posted to the UI thread.
     */
    private void dismissLoader() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                alertDialog.dismiss();
            }
        });
    }


    /**
     * Returns true when the first package is installed; a NameNotFoundException means it is not.
     */
    private boolean isWhatsAppInstalled() {
        Log.i("samWA","start");
        PackageManager pm = activity.getPackageManager();
        boolean app_installed;
        try {
            pm.getPackageInfo("com.whatsapp", PackageManager.GET_ACTIVITIES);
            app_installed = true;
            Log.i("samWA","true");
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
            Log.i("samWA","false");
        }
        return app_installed;
    }

    public void sendImage() {
        alertDialog.show();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Falls back to the second package name without checking that it is installed.
        if (isWhatsAppInstalled()) myPackage = "com.whatsapp";
        else myPackage = "com.whatsapp.w4b";
        new Thread() {
            public void run() {

                final ArrayList<Uri> uris = new ArrayList<>();

                PackageManager pack = activity.getPackageManager();


                try {
                    // Images are fetched one after another, in list order, on this worker thread.
                    // With an empty url list the loop does nothing: the loader is never dismissed,
                    // and the chooser still opens with no images.
                    for (String url_string : urls) {

                        URL url = new URL(url_string);

                        HttpURLConnection connection = null;

                        try {
                            connection = (HttpURLConnection) url.openConnection();
                        } catch (IOException e) {
                            e.printStackTrace();
                            dismissLoader();
                            return;
                        }
                        connection.setDoInput(true);

                        // A connect failure is only printed. If the stream then can't be opened
                        // either, inputStream stays null.
                        try {
                            connection.connect();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        InputStream inputStream = null;

                        try {
                            inputStream = connection.getInputStream();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // BitmapFactory returns null for a null stream or undecodable data, and
                        // the check below turns that into an aborted run.
                        Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                        if (inputStream != null) try { inputStream.close(); } catch (IOException e) { e.printStackTrace(); }
                        connection.disconnect();
                        Random myRandom = new Random();
                        // The random value from 0 to 99999 only gives the stored image a title,
                        // such as "IMG:4821"; titles can repeat.
                        int mySeed = myRandom.nextInt(100000);

                        // insertImage returns the new content URI as a string, or null on failure.
                        String stored = bitmap == null ? null : MediaStore.Images.Media.insertImage(activity.getContentResolver(), bitmap, "IMG:" + mySeed, null);
                        // On a failed image the loader is dismissed and the thread ends. Images
                        // already stored stay in the MediaStore, and nothing is shared.
                        if (stored == null) { dismissLoader(); return; }
                        uris.add(Uri.parse(stored));

                        //Finish download

                        if(uris.size() == urls.size()) {
                            // Runs only after the last URL, once every image has a URI.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    alertDialog.dismiss();
                                }
                            });
                        }
                    }

                    // ACTION_SEND_MULTIPLE carries all stored URIs at once. setPackage restricts
                    // it to the chosen package, and it is wrapped in a chooser titled "Share
                    // with".
                    Intent share = new Intent(Intent.ACTION_SEND_MULTIPLE);
                    share.setPackage(myPackage);
                    share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    share.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                    share.setType("image/*");

                    // Gives the receiving app read access to the shared content URIs.
                    share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    share.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.share_whatsapp));
                    // Request code 118 identifies this share when the result reaches the
                    // activity's onActivityResult.
                    activity.startActivityForResult(Intent.createChooser(share, "Share with"), 118);

                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
            }

        }.start();
    }

}

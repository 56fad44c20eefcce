/*
 * Displays a certificate image passed as the certificateImage extra and lets the user save it from
 * the download menu item. On API levels above 23, DownloadBitmapTask fetches the image in-process,
 * re-encodes it as a JPEG with a timestamped name in a SmartCity folder, and announces it to the
 * media scanner. On 23 and below, the URL is handed to the system DownloadManager, which writes
 * certificate.jpg under the public Pictures folder. setupViews builds the progress dialog that the
 * task shows and dismisses, so setupViews must run before any download starts.
 */
package com.obmeno.citizen.activity;

import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obmeno.citizen.model.CertificateInfo;
import com.obmeno.sanand.R;
import com.squareup.picasso.Picasso;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ViewAndDownloadCertificate extends AppCompatActivity {

    private ImageView certificateView;
    private TextView titleText;
    private CertificateInfo certificate;
    private ProgressDialog progressDialog;
    /**
     * Set by saveBitmap to the last file it wrote.
     */
    public File savedFile;
    /**
     * Used for the DownloadManager destination under Pictures; saveBitmap writes to a folder of
     * the same name at the storage root instead.
     */
    private String folderName="SmartCity";
    private AsyncTask downloadTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_and_download_certificate);
        Bundle bundle=getIntent().getExtras();
        if(bundle!=null) {
            if (bundle.containsKey("certificateImage"))
                certificate=(CertificateInfo)bundle.get("certificateImage");
        }

        setupViews();
    }
    private void setupViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        titleText = (TextView) toolbar.findViewById(R.id.tvActionBarTitle);
        titleText.setText("View / Download Certificate");
        certificateView=(ImageView)findViewById(R.id.certificateImage);
        if(certificate!=null) {
            // fit() scales the image to the ImageView's measured size, and the placeholder shows
            // while it loads.
            Picasso.with(this).load(certificate.getUrl()).fit().placeholder(R.drawable.img_placeholder4).into( certificateView);
        }
        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setTitle("AsyncTask");
        progressDialog.setMessage("Please wait, we are downloading your image file...");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_download_certi, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        if (id == R.id.action_download) {
            // For example, on API 24 this activity downloads and saves the bitmap itself, while on
            // API 23 or lower DownloadManager does the work and posts a completion notification.
            if (Build.VERSION.SDK_INT > 23) {
                downloadTask = new DownloadBitmapTask().execute(toUrl(certificate.getUrl()));
            }else {
                enqueueDownload();
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns null for a malformed address after printing the stack trace.
     */
    protected URL toUrl(final String src) {
        try {
            return new URL(src);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        }
    }

    private void enqueueDownload(){


        String url = certificate.getUrl();

        File direct = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/" + folderName + "/");

        // mkdir creates only the last path segment, so the Pictures directory itself must already
        // exist.
        if (!direct.exists()) {

            direct.mkdir();

            Log.d("directory", "dir created for first time");

        }

        DownloadManager dm = (DownloadManager) getApplicationContext().getSystemService(DOWNLOAD_SERVICE);

        Uri downloadUri = Uri.parse(url);
        DownloadManager.Request request = new DownloadManager.Request(downloadUri);

        // Wi-Fi or mobile data may be used, but not while roaming. The name is fixed, so every
        // download targets the same certificate.jpg path.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE)
                .setAllowedOverRoaming(false).setTitle("certificate.jpg").setMimeType("image/jpeg")// Your file type. You can use this code to download other file types also.
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                .setDestinationInExternalPublicDir(Environment.DIRECTORY_PICTURES,
                        File.separator + folderName + File.separator + "certificate.jpg");
        dm.enqueue(request);

    }

    /**
     * Runs the fetch off the main thread and hands the decoded bitmap back on the main thread,
     * where the progress dialog is dismissed.
     */
    private class DownloadBitmapTask extends AsyncTask<URL, Void, Bitmap> {

        @Override
        protected void onPreExecute() {
            progressDialog.show();
        }

        @Override
        protected Bitmap doInBackground(URL... urls) {
            return downloadBitmap(urls);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            showResult(result);
        }

        /**
         * Creates a Bitmap from the response
         *
         * @param urls the first URL is fetched
         * @return Bitmap or null if the stream could not be interpreted
         */
        protected Bitmap downloadBitmap(URL... urls) {
            HttpURLConnection connection = null;

            try {
                // Only the first URL is fetched; any others are ignored.
                connection = (HttpURLConnection) urls[0].openConnection();
                connection.connect();
                final InputStream response = connection.getInputStream();
                // decodeStream returns null for data it cannot decode as an image, and showResult
                // treats that like a network failure.
                final Bitmap result = BitmapFactory.decodeStream(new BufferedInputStream(response));

                return result;

            } catch (final IOException e) {
                e.printStackTrace();
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }

            return null;
        }

        /**
         * Handles the result of the task
         *
         * @param result Bitmap result of task or null if there was an error
         */
        protected void showResult(Bitmap result) {
            progressDialog.dismiss();

            // A null result comes from either an IOException or undecodable data, and both end in
            // the same Error toast.
            if(result != null) {
                saveBitmap(result);
                return;
            }
            Toast.makeText(ViewAndDownloadCertificate.this, "Error", Toast.LENGTH_LONG).show();
        }
    }

    void saveBitmap(Bitmap bitmap) {
        String root = Environment.getExternalStorageDirectory().toString();
        File myDir = new File(root + "/SmartCity");

        if (!myDir.exists()) {
            myDir.mkdir();
        }

        // Names are stamped to the second, so two saves within the same second produce the same
        // name; the older file is deleted before writing.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        Date date = new Date();
        String imageName = "Image_"+dateFormat.format(date)+".jpg";
        savedFile = new File(myDir+"/"+imageName);
        if (savedFile.exists())
            savedFile.delete();
        try {
            FileOutputStream out = new FileOutputStream(savedFile);
            // Quality 90 out of 100. The bitmap is re-encoded, so the saved bytes differ from the
            // server's file.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            out.close();

        } catch (Exception e) {
            e.printStackTrace();
        }


        // The scan broadcast makes the new file visible to gallery apps.
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(savedFile.getAbsolutePath()))));
    }





}

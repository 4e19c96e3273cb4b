/*
 * Posts the doctor's phone and, off the main thread, decodes the body of a 200 reply straight from
 * the stream into a Bitmap. onPostExecute then sets that bitmap on the ImageView handed to the
 * constructor. A non-200 status, an exception, or bytes that do not decode all yield null.
 */
package com.example.developer.patientportal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches a doctor's picture by phone and shows it in the given view in onPostExecute.
 */
public class getDoctorImage extends AsyncTask<Void, Void, Bitmap> {
    public String SERVER_URL = "https://portal.example/AppTask/getDoctorImage.php";
    int result;
    Context context;
    String phone;
    /**
     * The task keeps this view until it finishes and sets the picture on it, whatever the view
     * shows by then.
     */
    ImageView imageView;

    public getDoctorImage(Context context, String phone, ImageView imageView) {
        this.context = context;
        this.phone = phone;
        this.imageView = imageView;
    }

    @Override
    protected Bitmap doInBackground(Void... voids) {
        try {
            URL url = new URL(SERVER_URL);
            HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
            httpURLConnection.setRequestMethod("POST");
            String post = "phone=" + phone;
            httpURLConnection.setDoOutput(true);
            httpURLConnection.getOutputStream().write(post.getBytes());
            httpURLConnection.connect();
            result = httpURLConnection.getResponseCode();
            if (result == HttpURLConnection.HTTP_OK) {
                InputStream in = httpURLConnection.getInputStream();
                // decodeStream returns null rather than throwing when the bytes are not an image,
                // and that null flows to onPostExecute.
                return BitmapFactory.decodeStream(in);
            }
        } catch (Exception ignored) {}
        return null;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        super.onPostExecute(bitmap);
        // A body that does not decode leaves the view as it was.
        if (bitmap != null) {
            // Wrapping the bitmap with the context's resources makes the drawable use the display
            // density.
            Drawable d = new BitmapDrawable(context.getResources(), bitmap);
            imageView.setImageDrawable(d);
        }
    }
}

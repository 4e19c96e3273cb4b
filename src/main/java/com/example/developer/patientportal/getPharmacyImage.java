/*
 * Downloads a pharmacy's image by name and shows it in a given view. doInBackground posts the name
 * and decodes the reply body straight into a bitmap. onPostExecute, on the main thread, shows any
 * exception message as a toast and, when a bitmap was decoded, sets it as the view's image.
 */
package com.example.developer.patientportal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class getPharmacyImage extends AsyncTask<Void, Void, Void> {

    String Result;
    public String SERVER_URL = "https://portal.example/AppTask/getPharmacyImage.php";
    String fullname;
    Bitmap image;
    int result;
    Context context;
    String pharmacyname;
    View view;
    /**
     * Stays null when the status is not 200 or the body does not decode as an image; onPostExecute
     * then has nothing to show.
     */
    Bitmap bitmap = null;


    /**
     * view must be an ImageView, because onPostExecute casts it. With any other view the cast
     * fails inside the empty catch and the view is left unchanged.
     */
    public getPharmacyImage(Context context, String pharmacyname, View view) {
        this.context = context;
        this.pharmacyname = pharmacyname;
        this.view = view;

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

    @Override
    protected Void doInBackground(Void... strings) {

        try {
            URL url = new URL(SERVER_URL);
            HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();

            httpURLConnection.setRequestMethod("POST");

            String POST_PARAMS = "name=" + pharmacyname;
            httpURLConnection.setDoOutput(true);
            OutputStream outStream = httpURLConnection.getOutputStream();
            outStream.write(POST_PARAMS.getBytes());

            httpURLConnection.connect();
            result = httpURLConnection.getResponseCode();
            if (result == HttpURLConnection.HTTP_OK) {
                InputStream in = httpURLConnection.getInputStream();
                // decodeStream reads the whole body as image data; a reply that is not an image
                // gives null rather than an exception.
                bitmap = BitmapFactory.decodeStream(in);

            }
        } catch (Exception e) {
            // A toast cannot be shown from this background thread; keep the message for onPostExecute.
            Result = e.getMessage();
        }

        return null;

    }

    @Override
    protected void onPostExecute(Void s) {
        super.onPostExecute(s);
        // Result is set only by a caught exception, so a plain non-200 status shows no toast.
        if (Result != null) {
            Toast.makeText(context, Result, Toast.LENGTH_SHORT).show();
        }
        try {
            if (bitmap != null) {

                MySQLiteHelper mySQLiteHelper = new MySQLiteHelper(context);
                mySQLiteHelper.getWritableDatabase();


                byte[] strByteImage = null;
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 90, byteArrayOutputStream);
                strByteImage = byteArrayOutputStream.toByteArray();

                ImageView cimg = (ImageView) view;
                Drawable d = new BitmapDrawable(context.getResources(), bitmap);
                cimg.setImageDrawable(d);

            }
        } catch (Exception e) {

        }



    }

}

/*
 * Fetches the picture for a named group on a background thread and shows it in the given
 * ImageView. doInBackground posts the name and decodes the reply into a Bitmap. onPostExecute
 * re-encodes the bitmap to PNG and sets it on the view only after a 200 status. All exceptions are
 * swallowed, so a failure leaves the view unchanged.
 */
package com.example.developer.patientportal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class getSubGroupImage extends AsyncTask<Void, Void, Void> {
    public String SERVER_URL =  "https://portal.example/AppTask/getSubGroupImage.php";

    int result;

    Context context;
    String group,Result;
    String fullname;


    Bitmap image,bitmap = null;
    View view;
    /**
     * view must be an ImageView. Any other view type makes the cast in onPostExecute throw, and
     * that error is silently ignored.
     */
    public getSubGroupImage(Context context, String group, View view){
        super();
        this.context = context;
        this.group = group;
        this.view = view;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            URL url = new URL(SERVER_URL);
            HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
            httpURLConnection.setRequestMethod("POST");
            String postParameters = "name="+group;
            httpURLConnection.setDoOutput(true);
            OutputStream os = httpURLConnection.getOutputStream();
            os.write(postParameters.getBytes());
            httpURLConnection.connect();

            result = httpURLConnection.getResponseCode();

            if(result == HttpURLConnection.HTTP_OK){
                //time to deal with our response

                InputStream in = httpURLConnection.getInputStream();
                // decodeStream yields null for data that is not an image, and onPostExecute treats
                // null as having no picture.
                bitmap = BitmapFactory.decodeStream(in);

            }
        }catch (Exception e){
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);


        try{
            // bitmap is only assigned after a 200 status, so both checks pass together or the view
            // is left alone.
            if(result == HttpURLConnection.HTTP_OK) {
                if (bitmap != null) {
                    MySQLiteHelper mySQLiteHelper = new MySQLiteHelper(context);
                    mySQLiteHelper.getWritableDatabase();
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    // PNG is lossless, so Bitmap.compress ignores the quality value 90.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 90, stream);
                    byte[] image_byte = stream.toByteArray();

                    if (image_byte != null) {
                        ((ImageView) view).setImageBitmap(bitmap);
                    }
                }
            }
        }catch (Exception ex){}

    }

}

/*
 * Fetches one product picture by its id on a background thread and shows it in the given view.
 * doInBackground posts the id and decodes the reply straight into a Bitmap. onPostExecute, on the
 * UI thread, re-encodes that bitmap to PNG and sets it on the view. Exceptions in both steps are
 * swallowed, so after a failure the view keeps whatever image it had.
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

public class getPharmacyProductImage extends AsyncTask<Void, Void, Void> {
    public String SERVER_URL =  "https://portal.example/AppTask/getPharmacyProductImage.php";

    int result;

    Context context;
    String productid,Result;
    String fullname;


    Bitmap image,bitmap = null;
    View view;
    /**
     * view must be an ImageView. It is cast only in onPostExecute, and a failed cast is swallowed
     * there, so nothing is shown.
     */
    public getPharmacyProductImage(Context context, String productid, View view){
        super();
        this.context = context;
        this.productid = productid;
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
            String postParameters = "productid="+productid;
            httpURLConnection.setDoOutput(true);
            OutputStream os = httpURLConnection.getOutputStream();
            os.write(postParameters.getBytes());
            httpURLConnection.connect();

            result = httpURLConnection.getResponseCode();

            if(result == HttpURLConnection.HTTP_OK){
                //time to deal with our response

                InputStream in = httpURLConnection.getInputStream();
                // decodeStream returns null when the bytes are not a decodable image. Because
                // bitmap is only assigned here, it also stays null for any non-200 status.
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
            if(bitmap != null) {
                MySQLiteHelper mySQLiteHelper = new MySQLiteHelper(context);
                mySQLiteHelper.getWritableDatabase();
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // PNG is lossless, so Bitmap.compress ignores the quality value 90.
                bitmap.compress(Bitmap.CompressFormat.PNG, 90, stream);
                byte[] image_byte = stream.toByteArray();

                if(image_byte != null) {
                    ((ImageView) view).setImageBitmap(bitmap);
                }
            }
        }catch (Exception ex){}

    }

}

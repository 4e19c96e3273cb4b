/*
 * Fetches a hospital's image by name from a server and shows it in a given ImageView.
 * doInBackground posts name=<hospname> and returns the decoded bitmap as the task result, which
 * AsyncTask passes to onPostExecute on the main thread. There the bitmap is set on the view only
 * when the reply was HTTP 200 and decoding succeeded.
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

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class getHospitalImage extends AsyncTask<Void ,Void ,Bitmap > {
    public String SERVER_URL = "https://patient-portal.example/AppTask/getHospImage.php";
    String Result;
    int result;
    Context context;
    Bitmap bitmap=null;
    Bitmap image;
    String hospname;
    View view;
    String fullname;



    /**
     * v must be an ImageView; otherwise the cast in onPostExecute throws and the exception is
     * silently ignored.
     */
    public getHospitalImage(Context context,String hospname,View v) {
       this.context = context;
       this.hospname = hospname;
       this.view=v;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

    @Override
    protected Bitmap doInBackground(Void... voids) {
        try {
            URL url = new URL(SERVER_URL);
            HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
            httpURLConnection.setRequestMethod("POST");
            String post = "name=" + hospname;
            httpURLConnection.setDoOutput(true);
            httpURLConnection.getOutputStream().write(post.getBytes());
            httpURLConnection.connect();
            result = httpURLConnection.getResponseCode();
            if (result == HttpURLConnection.HTTP_OK) {
               InputStream in = httpURLConnection.getInputStream();
               bitmap = BitmapFactory.decodeStream(in);
               // Returned directly so that onPostExecute receives it as its argument. A body that
               // is not an image decodes to null.
               return bitmap;

            }
        } catch (Exception ignored) {}
        // Reached on any non-200 reply or swallowed exception, which gives onPostExecute a null
        // bitmap.
        return null;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap1) {
        super.onPostExecute(bitmap1);

        if(result == HttpURLConnection.HTTP_OK){
            try{
                if (bitmap1!=null){

                    MySQLiteHelper mySQLiteHelper = new MySQLiteHelper(context);
                    mySQLiteHelper.getWritableDatabase();
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    bitmap1.compress(Bitmap.CompressFormat.PNG, 90, stream);
                    stream.toByteArray();
                    ImageView imageItem = (ImageView) view;

                    // Wrapping the bitmap in a BitmapDrawable with the context's resources sets
                    // its density from those resources before it is shown.
                    Drawable d = new BitmapDrawable(context.getResources(), bitmap1);
                    imageItem.setImageDrawable(d);

                }
            }catch (Exception ignored){}

        }
    }

}

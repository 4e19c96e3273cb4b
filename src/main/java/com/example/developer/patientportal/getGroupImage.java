/*
 * Fetches the image for a named group from a server and shows it in a given view. doInBackground
 * posts name=<group> and decodes the reply body straight into the bitmap field. onPostExecute runs
 * on the main thread and puts that bitmap into the view only when the response was HTTP 200 and
 * decoding produced an image.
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
import java.net.HttpURLConnection;
import java.net.URL;

public class getGroupImage extends AsyncTask<Void,Void,Void> {
    public String SERVER_URL = "https://patient-portal.example/AppTask/getGroupImage.php";
    String Result;
    int result;
    Context context;
    Bitmap bitmap=null;
    Bitmap image;
    String group;
    View view;
    String fullname;



    /**
     * v must be an ImageView. Any other view makes the cast in onPostExecute throw; that exception
     * is swallowed and nothing is shown.
     */
    public getGroupImage(Context context,String group,View v) {
       this.context = context;
       this.group = group;
       this.view=v;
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
            String post = "name=" + group;
            httpURLConnection.setDoOutput(true);
            httpURLConnection.getOutputStream().write(post.getBytes());
            httpURLConnection.connect();
            result = httpURLConnection.getResponseCode();
            if (result == HttpURLConnection.HTTP_OK) {
               InputStream in = httpURLConnection.getInputStream();
                // decodeStream returns null when the body is not a decodable image, and
                // onPostExecute checks for that before touching the view.
                bitmap = BitmapFactory.decodeStream(in);

            }
        } catch (Exception ignored) {}
        // The errors ignored above leave result at 0 or bitmap null, so onPostExecute sets no
        // image.
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        if(result == HttpURLConnection.HTTP_OK){
            try{
                if (bitmap!=null){

                    MySQLiteHelper mySQLiteHelper = new MySQLiteHelper(context);
                    mySQLiteHelper.getWritableDatabase();
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.PNG, 90, stream);
                    stream.toByteArray();
                    ImageView imageItem = (ImageView) view;
                    imageItem.setImageBitmap(bitmap);

                }
            }catch (Exception ignored){}

        }
    }

}

/*
 * Asks the update endpoint, with a POST carrying the key, whether a newer release exists, and on a
 * NEW reply opens ShowUpdate with the description and closes the calling screen. doInBackground
 * runs off the UI thread and leaves the last response line in output. onPostExecute then runs on
 * the UI thread and decides from that string alone.
 */
package com.example.developer.patientportal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;

public class checkUpdate extends AsyncTask <Void,Void,Void>{

    InputStreamReader inputStreamReader;
    public String SERVER_URL = "https://patientportal.example/AppTask/getUpdate.php";
    int COUNT = 0;
    Context context;
    int result;
    String key;
    static final int PER = 10;
    static final int PER2 = 20;
    String output = "";
    BufferedReader bufferedReader;
    Bitmap image;

    public checkUpdate(Context context,String key)
    {
        this.context = context;
        this.key = key;
    }
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            URL url = new URL(SERVER_URL);
            HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
            httpURLConnection.setRequestMethod("POST");
            // The key is the only form field; getBytes() encodes it with the platform default
            // charset.
            String post = "key="+key;
            httpURLConnection.setDoOutput(true);
            httpURLConnection.getOutputStream().write(post.getBytes());
            httpURLConnection.connect();
            // Reading the response code sends the request and waits for the server's answer.
            result = httpURLConnection.getResponseCode();


            // Any non-200 reply leaves output empty, which onPostExecute treats as no update.
            if(result==HttpURLConnection.HTTP_OK){
                InputStreamReader inputStreamReader = new InputStreamReader(httpURLConnection.getInputStream(), "UTF-8");
                bufferedReader = new BufferedReader(inputStreamReader);
                JSONArray ja=new JSONArray();
                String bufferedStrChunk = null;
                // keeps only the last line of the response
                while((bufferedStrChunk = bufferedReader.readLine()) != null)
                {
                    output = bufferedStrChunk;

                }

            }
        }
        catch (Exception e) {
            // Failures are only logged; output stays empty, so nothing is shown afterwards.
            Log.e("TAG", String.valueOf(e.getMessage()));
        }

        return null;
    }


    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        try {

            // response format: STATUS#description
            if (!output.equals("")) {
                String s[]=output.split("#");
                // For example, "NEW#Bug fixes" gives s[0]="NEW" and s[1]="Bug fixes"; a NEW reply
                // without '#' throws at s[1], and the empty catch below swallows it.
                if(s[0].equals("NEW"))
                {
                Intent intent = new Intent(context,ShowUpdate.class);
                intent.putExtra("com.example.developer.patientportal.Desc",s[1]);
                // The next line casts context to Activity to finish it, so callers must pass an
                // Activity; any other context makes the cast fail silently in the catch.
                context.startActivity(intent);
                     ((Activity) context).finish();
                }

            }
        } catch (Exception e) {
        }
    }

}

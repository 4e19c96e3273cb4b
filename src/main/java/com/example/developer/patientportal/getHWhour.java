/*
 * Fetches the working hours for a given center from a server and shows the first entry's wday
 * value in a TextView. doInBackground posts centername=<name> and stores the JSON array from the
 * reply in the jsonArrayList field. onPostExecute then reads that field on the main thread.
 */
package com.example.developer.patientportal;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class getHWhour extends AsyncTask<Void,Void,Void> {
    public String SERVER_URL = "https://patient-portal.example/AppTask/getHWHour.php";
    String Result = "";
    int result;
    Context context;
    Bitmap image;
    String centername;
    String patientId;
    InputStreamReader inputStreamReader;
    BufferedReader bufferedReader;
    View view;
    int COUNT=0;
    SQLiteDatabase db;
    /**
     * Stays null when the request fails or the reply is not HTTP 200. onPostExecute's outer catch
     * then swallows the resulting exception and leaves the text unchanged.
     */
    JSONArray jsonArrayList=null;
    static final int PER = 10;
    static final int PER2 = 20;
    public getHWhour(Context context, String centername,View view) {
        this.context = context;
        this.centername = centername;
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
            String post = "centername="+centername;
            httpURLConnection.setDoOutput(true);
            httpURLConnection.getOutputStream().write(post.getBytes());
            httpURLConnection.connect();
            result = httpURLConnection.getResponseCode();
            if(result == HttpURLConnection.HTTP_OK){
                inputStreamReader = new InputStreamReader(httpURLConnection.getInputStream(), "UTF-8");
                bufferedReader = new BufferedReader(inputStreamReader);
                String bufferedStrChunk;
                // Each line overwrites the array, so with a multi-line reply only the last line's
                // array is kept.
                while ((bufferedStrChunk = bufferedReader.readLine()) != null) {
                    jsonArrayList = new JSONArray(bufferedStrChunk);
                }

            }
        } catch (Exception e) {
            Result=e.getMessage();

        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        try {
            // The cast throws if view is not a TextView, and the outer catch ignores that as well.
            TextView txtwH = (TextView) view;
            // only the first entry is shown
            if (0 < jsonArrayList.length()) {
                try {
                    JSONObject obj = jsonArrayList.getJSONObject(0);
                    // Only the wday field is shown. A first entry without it raises JSONException,
                    // which is reported to the user in a short toast.
                    txtwH.setText(obj.getString("wday"));
                } catch (JSONException e) {
                    Toast.makeText(context,e.getMessage(),Toast.LENGTH_SHORT).show();
                }
            }
        }catch (Exception ignored){}
    }

}

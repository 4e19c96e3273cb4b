/*
 * Fetches the services offered by one center and lists their names in a TextView. doInBackground
 * posts the center value and keeps the parsed JSON array in the jsonArray field. onPostExecute, on
 * the UI thread, reads that field and builds one line per service. Nothing is written to the local
 * database.
 */
package com.example.developer.patientportal;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class getServices extends AsyncTask<Void, Void, Void> {
    public String SERVER_URL =  "https://portal.example/AppTask/getServices.php";
    int result;
    int COUNT = 0;
    InputStreamReader inputStreamReader;
    BufferedReader bufferedReader;
    Context context;
    SQLiteDatabase db;
    static final int PER = 10;
    String fullname,Result,centername;
    JSONArray jsonArray;
    static final int PER2 = 20;
    View view;
    Bitmap image;
    /**
     * view must be a TextView, because onPostExecute casts it without a check.
     */
    public getServices(Context context, String centername, View view){
        super();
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
            String postParameters = "centerid="+centername;
            httpURLConnection.setDoOutput(true);
            OutputStream os = httpURLConnection.getOutputStream();
            os.write(postParameters.getBytes());
            httpURLConnection.connect();

            result = httpURLConnection.getResponseCode();

            if(result == HttpURLConnection.HTTP_OK){
                //time to deal with our response

                InputStream inputStream = httpURLConnection.getInputStream();
                inputStreamReader = new InputStreamReader(inputStream,"UTF-8");
                bufferedReader = new BufferedReader(inputStreamReader);

                String bufferedStrChunk = null;

                while ((bufferedStrChunk = bufferedReader.readLine()) != null) {
                    // The array is kept in a field so that onPostExecute can read it, and
                    // AsyncTask makes values set in doInBackground visible there. Each line read
                    // replaces the previous array.
                    jsonArray = new JSONArray(bufferedStrChunk);
                }
            }
        }catch (Exception e){
            Log.e("TAG", String.valueOf(e.getMessage()));
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        TextView txtService = (TextView)view;
        String listofService = "";
        // jsonArray stays null when the request failed or the reply was empty. The loop then runs
        // zero times and the view is cleared to an empty string. For a reply naming services A and
        // B, the text becomes A, newline, B, newline.
        for (int i=0; jsonArray != null && i<jsonArray.length(); i++){
            try {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                listofService += jsonObject.getString("service_name").toString() + "\n";
            }catch (JSONException ex){
                ex.printStackTrace();
            }
        }
        txtService.setText(listofService);
    }

}

/*
 * Downloads first-aid entries, each an issue with its solution, from a server and adds those not
 * yet present to the local firstaid table. doInBackground posts the literal body patientID=null
 * and keeps the JSON array from the last line of the reply. It inserts each element whose issue
 * text is not already stored, using one database connection for the whole loop and closing it at
 * the end. Failures are only logged, and onPostExecute does nothing beyond the superclass call.
 */
package com.example.developer.patientportal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

public class getFAid extends AsyncTask<Void,Void,Void> {
    public String SERVER_URL = "https://patient-portal.example/AppTask/getFirstaid.php";
    String Result;
    int result;
    Context context;
    Bitmap image;
    String fullname;
    String patientId;
    InputStreamReader inputStreamReader;
    BufferedReader bufferedReader;
  int COUNT=0;
    SQLiteDatabase db;
    static final int PER = 10;
    static final int PER2 = 20;
    public getFAid(Context context) {
       this.context = context;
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
            String post = "patientID="+null;
            httpURLConnection.setDoOutput(true);
            httpURLConnection.getOutputStream().write(post.getBytes());
            httpURLConnection.connect();
            result = httpURLConnection.getResponseCode();
            if(result == HttpURLConnection.HTTP_OK){
                MySQLiteHelper mySQLiteHelper = new MySQLiteHelper(context);
                db = mySQLiteHelper.getWritableDatabase();

                inputStreamReader = new InputStreamReader(httpURLConnection.getInputStream(), "UTF-8");
                 bufferedReader = new BufferedReader(inputStreamReader);
                 JSONArray jsonArrayList = new JSONArray();
                String bufferedStrChunk;
                // Each line replaces the previous array, so only the final line's array is used.
                while ((bufferedStrChunk = bufferedReader.readLine()) != null) {
                    jsonArrayList = new JSONArray(bufferedStrChunk);
                }
                for (int i = 0; i < jsonArrayList.length(); i++) {
                    JSONObject json_data = jsonArrayList.getJSONObject(i);

                    // issue is the only match key, so an existing entry keeps its old solution
                    // even if the server's text changed.
                    Cursor c = db.rawQuery("select * from firstaid where issue = ?", new String[]{json_data.getString("issue")});
                if (!c.moveToNext()) {
                    ContentValues cv = new ContentValues();
                    cv.put("issue",json_data.getString("issue"));
                    cv.put("solution",json_data.getString("solution"));

                    db.insert("firstaid", null, cv);
                }
                // The cursor is closed on every pass, whether or not a row was inserted.
                c.close();
                }

                db.close();

            }
        } catch (Exception e) {
          // Concatenating with an empty string turns a null exception message into the text "null"
          // before it reaches Log.e.
          Log.e("TAG",""+e.getMessage());
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

    }

}

/*
 * Downloads the list of region names and adds to the local region table each name not yet stored.
 * When the download does not succeed, it warns the user on the UI thread. The background pass
 * posts a fixed body, parses the reply as one JSON array and inserts rows through a database from
 * MySQLiteHelper. onPostExecute reads only the result field that pass left behind.
 */
package com.example.developer.patientportal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

public class getRegion extends AsyncTask<Void, Void, Void> {
    public String SERVER_URL =  "https://portal.example/AppTask/getRegion.php";
    int result;
    int COUNT = 0;
    InputStreamReader inputStreamReader;
    BufferedReader bufferedReader;
    Context context;
    SQLiteDatabase db;
    static final int PER = 10;
    String fullname,patientId,Result;
    static final int PER2 = 20;
    Bitmap image;
    public getRegion(Context context){
        super();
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
            // patientID carries the literal text null, so every run sends the same body.
            String postParameters = "patientID=" +"null";
            httpURLConnection.setDoOutput(true);
            OutputStream os = httpURLConnection.getOutputStream();
            os.write(postParameters.getBytes());
            httpURLConnection.connect();

            result = httpURLConnection.getResponseCode();

            // A non-200 reply skips the import, and result keeps that code for the message shown
            // in onPostExecute.
            if(result == HttpURLConnection.HTTP_OK){
                //time to deal with our response
                MySQLiteHelper mySQLiteHelper = new MySQLiteHelper(context);
                db =  mySQLiteHelper.getWritableDatabase();

                InputStream inputStream = httpURLConnection.getInputStream();
                inputStreamReader = new InputStreamReader(inputStream,"UTF-8");
                bufferedReader = new BufferedReader(inputStreamReader);

                String bufferedStrChunk = null;
                JSONArray jsonArray = new JSONArray();
                // Each line is parsed as a whole array and replaces the previous one. An empty
                // reply leaves zero items to import.
                while ((bufferedStrChunk = bufferedReader.readLine()) != null) {
                    jsonArray = new JSONArray(bufferedStrChunk);
                }

                for(int i=0; i<jsonArray.length(); i++){
                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    // region_name is the match key, so a name is inserted only when it is absent.
                    // A reply that lists North twice stores it once.
                    Cursor cursor = db.rawQuery("select * from region where region_name = ?",new String[]{jsonObject.getString("region")});
                    if(!cursor.moveToNext()) {

                        ContentValues _cvs = new ContentValues();
                        _cvs.put("region_name", jsonObject.getString("region"));
                        db.insert("region",null,_cvs);
                    }
                }
                db.close();
            }
        }catch (Exception e){
            Log.e("TAG", String.valueOf(e.getMessage()));
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // result is still 0 when the connection or request threw before a status arrived, so the
        // message then ends in 0. When the server answered with an error such as 500, the message
        // ends in that code. A 200 reply whose parsing or insert failed shows no message.
        if(result != HttpURLConnection.HTTP_OK){
            Toast.makeText(context,"connection problem!! check internet connection!!"+result,Toast.LENGTH_LONG).show();
        }

    }

}

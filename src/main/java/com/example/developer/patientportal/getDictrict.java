/*
 * Downloads the towns, districts and regions the service covers and adds new ones to the local
 * covarage table. doInBackground posts a fixed body, parses the last response line as a JSON array
 * and inserts one row per entry whose region and district pair is not yet stored. onPostExecute
 * shows a long toast ending in the status code when that status is not 200.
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
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

public class getDictrict extends AsyncTask<Void,Void,Void> {
    public String SERVER_URL="https://portal.example/AppTask/getDistrict.php";
    /**
     * Stays 0 if an exception is thrown before a response code is read, so the toast then ends in
     * 0.
     */
    int result;
    int COUNT=0;
    Context context;
    static final int PER=10;
    String fullname;
    String patientId;
    static final int PER2=20;
    BufferedReader bufferedReader;
    String Result;
    Bitmap image;
    SQLiteDatabase db;
    InputStreamReader inputStreamReader;
    public getDictrict(Context context){

        this.context=context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }


    @Override
    protected Void doInBackground(Void... params) {
        try {
            URL url = new URL(SERVER_URL);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");

            // A fixed form field; the request is the same on every run.
            String data = "patientID=" + "null";
            conn.setDoOutput(true);
            conn.getOutputStream().write(data.getBytes());
            conn.connect();

            result = conn.getResponseCode();
            if (result == HttpURLConnection.HTTP_OK) {

                MySQLiteHelper dbc=new MySQLiteHelper(context);
                db=dbc.getWritableDatabase();

                InputStreamReader inputStreamReader =
                        new InputStreamReader(conn.getInputStream(), "UTF-8");
                bufferedReader =
                        new BufferedReader(inputStreamReader);
                JSONArray jsonArray = new JSONArray();
                String bufferedStrChunk = null;

                // the last line of the response holds the array
                while ((bufferedStrChunk = bufferedReader.readLine()) != null) {
                    jsonArray = new JSONArray(bufferedStrChunk);
                }
                int cc=0;
                while(cc<jsonArray.length()) {

                    JSONObject jsonObject =  jsonArray.getJSONObject(cc);
                    // The town is not part of the match, so only one town per region and district
                    // pair is ever stored. If region R, district D and town T1 are already in the
                    // table, a server entry for R, D and T2 is skipped.
                    Cursor cursor=db.rawQuery("select * from covarage where region_name = ? AND district_name = ?",new String[]{jsonObject.getString("Region"),jsonObject.getString("District")});
                    if(!cursor.moveToNext()){

                        ContentValues cv=new ContentValues();
                        // Server keys TownName, District and Region map to the town_name,
                        // district_name and region_name columns.
                        cv.put("town_name",jsonObject.getString("TownName"));
                        cv.put("district_name",jsonObject.getString("District"));
                        cv.put("region_name",jsonObject.getString("Region"));

                        db.insert("covarage",null,cv);


                    }

                    cc++;


                }
                db.close();
                return null;
            }
        }catch(Exception e){
            // Failures, including a missing JSON key, are only logged, and rows inserted before
            // the failing entry stay in the table.
            Log.e("TAG",String.valueOf(e.getMessage()));
        }
        return null;
    }
    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        if(result!=HttpURLConnection.HTTP_OK){
        Toast.makeText(context,"connection problem!! check internet connection!!"+result,Toast.LENGTH_LONG).show();
        }


    }

}

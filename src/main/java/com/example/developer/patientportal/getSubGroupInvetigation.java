/*
 * Downloads the list of group and sub-group pairs and adds to the local subgroup table each pair
 * not yet stored. The background pass posts a fixed body, parses the JSON array reply, and inserts
 * rows through a database from MySQLiteHelper, closing each cursor after its check. After a 200
 * reply, onPostExecute reopens the database on the UI thread and steps through every stored row.
 * Failures are logged and end the import.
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
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

public class getSubGroupInvetigation extends AsyncTask<Void, Void, Void> {
    public String SERVER_URL =  "https://portal.example/AppTask/getSubInvestigation.php";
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
    public getSubGroupInvetigation(Context context){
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
            // patientID carries the literal text null, so no caller data is sent.
            String postParameters = "patientID=" +"null";
            httpURLConnection.setDoOutput(true);
            OutputStream os = httpURLConnection.getOutputStream();
            os.write(postParameters.getBytes());
            httpURLConnection.connect();

            result = httpURLConnection.getResponseCode();

            if(result == HttpURLConnection.HTTP_OK){
                //time to deal with our response
                MySQLiteHelper mySQLiteHelper = new MySQLiteHelper(context);
                db =  mySQLiteHelper.getWritableDatabase();

                InputStream inputStream = httpURLConnection.getInputStream();
                inputStreamReader = new InputStreamReader(inputStream,"UTF-8");
                bufferedReader = new BufferedReader(inputStreamReader);

                String bufferedStrChunk = null;
                JSONArray jsonArray = new JSONArray();
                // Each line is parsed as a whole array and replaces the previous one, so only the
                // last line's pairs are imported.
                while ((bufferedStrChunk = bufferedReader.readLine()) != null) {
                    jsonArray = new JSONArray(bufferedStrChunk);
                }

                for(int i=0; i<jsonArray.length(); i++){
                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    // The group and sub_group pair is the match key. The same sub_group under two
                    // groups gives two rows, while a repeated pair is stored once. For example,
                    // (Blood, CBC) and (Urine, CBC) are both inserted, and a second (Blood, CBC)
                    // is skipped.
                    Cursor cursor = db.rawQuery("select * from subgroup where group_name = ? AND sub_group = ?",new String[]{jsonObject.getString("group"),jsonObject.getString("sub_group")});
                    if(!cursor.moveToNext()) {

                        ContentValues _cvs = new ContentValues();
                        _cvs.put("group_name", jsonObject.getString("group"));
                        _cvs.put("sub_group",jsonObject.getString("sub_group"));
                        db.insert("subgroup",null,_cvs);
                    }
                    cursor.close();
                }
                db.close();
            }
        }catch (Exception e){
            // Concatenating with an empty string turns a null message into the text null before it
            // is logged.
            Log.e("TAG", "" + e.getMessage());
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // result is 200 whenever the server answered OK, even if parsing or inserting failed
        // afterwards, so the table is still read here in that case.
        if(result == HttpURLConnection.HTTP_OK) {
            MySQLiteHelper mySQLiteHelper = new MySQLiteHelper(context);
            db = mySQLiteHelper.getWritableDatabase();
            Cursor cursor = db.rawQuery("select * from subgroup", null);
            while (cursor.moveToNext()) {
            }
            cursor.close();
            db.close();
        }
    }

}

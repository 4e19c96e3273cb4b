/*
 * Downloads the list of routes with their costs and adds those not yet stored to the local route
 * table. Afterwards it starts one getAmbulanceImage task for each row of the local ambulance
 * table. doInBackground does the network and insert work off the main thread. onPostExecute then
 * runs on the main thread and starts the image tasks whether or not the route download succeeded.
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
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

public class getNewRoute extends AsyncTask<Void, Void, Void> {

    String Result;
    InputStreamReader inputStreamReader;
    BufferedReader bufferedReader;
    public String SERVER_URL = "https://portal.example/AppTask/getRoute.php";
    static final int PER = 10;
    static final int PER2 = 20;
    String fullname;
    Bitmap image;
    int result;
    int COUNT = 0;
    Context context;
    String patientId;

    SQLiteDatabase db;


    /**
     * Needs only a context, since the request carries no value from the caller.
     */
    public getNewRoute(Context context) {
        this.context = context;

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

    @Override
    protected Void doInBackground(Void... strings) {

        try {
            URL url = new URL(SERVER_URL);
            HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();

            httpURLConnection.setRequestMethod("POST");

            // The body always carries the literal text null for patientID, not a Java null.
            String POST_PARAMS = "patientID=null";
            httpURLConnection.setDoOutput(true);
            OutputStream outStream = httpURLConnection.getOutputStream();
            outStream.write(POST_PARAMS.getBytes());

            httpURLConnection.connect();
            result = httpURLConnection.getResponseCode();
            if (result == HttpURLConnection.HTTP_OK) {

                MySQLiteHelper mySQLiteHelper = new MySQLiteHelper(context);
                db = mySQLiteHelper.getWritableDatabase();

                inputStreamReader = new InputStreamReader(httpURLConnection.getInputStream(), "UTF-8");
                bufferedReader = new BufferedReader(inputStreamReader);

                String bufferedStrChunk = null;
                // Each line is parsed as a JSON array; the last line read is kept.
                JSONArray jsonArray = new JSONArray();
                while ((bufferedStrChunk = bufferedReader.readLine()) != null) {
                    jsonArray = new JSONArray(bufferedStrChunk);
                }

                for (int n = 0; n < jsonArray.length(); n++) {
                   JSONObject object = jsonArray.getJSONObject(n);

                    // Insert only routes that are not stored locally yet.
                    Cursor cursor = db.rawQuery("select * from route where _start = ? AND _to = ? AND center_name = ?",
                            new String[]{object.getString("_from"), object.getString("_to"), object.getString("center_name")});

                    // The reply's _from key is both matched against and written to the _start
                    // column. A route is new when its start, end and center name together match no
                    // stored row.
                    if (!cursor.moveToNext()) {
                        ContentValues cv = new ContentValues();
                        cv.put("center_name", object.getString("center_name"));
                        cv.put("_start", object.getString("_from"));
                        cv.put("_to", object.getString("_to"));
                        // cost is stored as the string the server sent, with no numeric
                        // conversion.
                        cv.put("cost", object.getString("cost"));
                        db.insert("route", null, cv);

                    }

                }
                db.close();

            }
        } catch (Exception e) {
            Log.e("TAG", String.valueOf(e.getMessage()));
        }

        return null;

    }

    @Override
    protected void onPostExecute(Void s) {
        super.onPostExecute(s);

        // Fetch the image of every stored ambulance.
        MySQLiteHelper mySQLiteHelper = new MySQLiteHelper(context);
        // Reopens the database on the main thread; doInBackground has already closed its own
        // handle.
        db = mySQLiteHelper.getWritableDatabase();

        // Column 1 of each ambulance row, by position, is passed as the name to getAmbulanceImage,
        // so a table with three rows starts three tasks.
        Cursor cursor = db.rawQuery("select * from ambulance", null);
        while (cursor.moveToNext()) {
            String centerName = cursor.getString(1).toString();
            new getAmbulanceImage(context, centerName).execute();
        }
        db.close();



    }

}

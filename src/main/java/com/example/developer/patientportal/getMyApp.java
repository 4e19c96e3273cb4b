/*
 * Downloads the appointments tied to a phone number and stores those not yet held in the local
 * docreturnapps table. It does not consult the connection table and posts straight to SERVER_URL.
 * doInBackground sends the phone as a form field, parses the reply as a JSON array and inserts
 * each new entry; the pre and post hooks only call the base class.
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

public class getMyApp extends AsyncTask<Void, Void, Void> {

    String Result;
    InputStreamReader inputStreamReader;
    BufferedReader bufferedReader;
    public String SERVER_URL = "https://portal.example/AppTask/appoint.php";
    static final int PER = 10;
    static final int PER2 = 20;
    String fullname;
    Bitmap image;
    int result;
    int COUNT = 0;
    Context context;
    String phone;

    SQLiteDatabase db;


    /**
     * Only stores its arguments; no database work happens until doInBackground.
     */
    public getMyApp(Context context,  String phone) {
        this.context = context;
        this.phone = phone;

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

            String POST_PARAMS = "phone=" + phone;
            httpURLConnection.setDoOutput(true);
            OutputStream outStream = httpURLConnection.getOutputStream();
            outStream.write(POST_PARAMS.getBytes());

            httpURLConnection.connect();
            result = httpURLConnection.getResponseCode();
            // A non-200 status or any exception, logged under TAG, leaves the table as it was,
            // apart from rows inserted before the failure.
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

                    // Insert only appointments that are not stored locally yet.
                    Cursor cursor = db.rawQuery("select * from docreturnapps where datebook = ? AND phoneno = ?",
                            new String[]{object.getString("datebook"), object.getString("phone")});

                    // An appointment counts as known when its datebook and phone match a stored
                    // row. A second doctor booked on the same datebook for the same phone is
                    // therefore not added.
                    if (!cursor.moveToNext()) {
                        ContentValues cv = new ContentValues();
                        // Reply keys differ from the column names: docname goes to doctor_name,
                        // phneno to phone_number, phone to phoneno, and latitude and longitude to
                        // lati and long.
                        cv.put("doctor_name", object.getString("docname"));
                        cv.put("phone_number", object.getString("phneno"));
                        cv.put("fullname", object.getString("fullname"));
                        cv.put("phoneno", object.getString("phone"));
                        cv.put("datebook", object.getString("datebook"));
                        cv.put("lati", object.getString("latitude"));
                        cv.put("long", object.getString("longitude"));
                        // Every downloaded appointment starts as SENT and PENDING, whatever the
                        // server holds for it.
                        cv.put("send_status","SENT");
                        cv.put("status","PENDING");
                        db.insert("docreturnapps", null, cv);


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

    }

}

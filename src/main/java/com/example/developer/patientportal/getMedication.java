/*
 * Pulls a patient's medication records from a server and stores those not already present in the
 * local medications table. Construction picks the endpoint: it opens the local database on the
 * creating thread, takes column 1 of the first connection row if there is one, and closes it
 * again. doInBackground then posts the patient id, turns the reply into a JSON array and, with a
 * freshly opened database, inserts each record whose patient, generic name, start date, end date
 * and MDate match no stored row. The pre and post hooks only defer to AsyncTask, so callers get no
 * result or error back.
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

public class getMedication extends AsyncTask<Void, Void, Void> {

    String Result;
    InputStreamReader inputStreamReader;
    BufferedReader bufferedReader;
    /**
     * Fallback endpoint; an empty connection table leaves it as is.
     */
    public String SERVER_URL = "https://portal.example/AppTask/medication.php";
    static final int PER=10;
    static final int PER2=20;
    String fullname;
    Bitmap image;
    int result;
    int COUNT = 0;
    Context context;
    String patientId;

    SQLiteDatabase db;


    /**
     * The connection lookup runs on the thread that builds the task, not in the background.
     */
    public getMedication(Context context, String patientId) {
        this.context = context;
        this.patientId = patientId;

        MySQLiteHelper mySQLiteHelper = new MySQLiteHelper(context);
        db = mySQLiteHelper.getWritableDatabase();

        // The first row of the connection table overrides the default server URL.
        Cursor cursor = db.rawQuery("select * from connection", null, null);
        if (cursor.moveToNext()) {
            SERVER_URL = cursor.getString(1);
        }
        db.close();

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

    @Override
    protected Void doInBackground(Void... strings) {
        // URL parsing, the request and the inserts all sit in one try. A JSONException from a
        // missing key on record 3, say, keeps records 0 to 2 and drops the rest, leaving only a
        // log line.
        try {
            URL url = new URL(SERVER_URL);
            HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();

            httpURLConnection.setRequestMethod("POST");

            String POST_PARAMS = "patientID=" + patientId;
            httpURLConnection.setDoOutput(true);
            OutputStream outStream = httpURLConnection.getOutputStream();
            outStream.write(POST_PARAMS.getBytes());

            // getOutputStream has already connected and buffered the form body; getResponseCode is
            // what sends it and waits for the reply.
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

                    // Insert only medications that are not stored locally yet.
                    Cursor cursor = db.rawQuery("select * from medications where user_id = ? AND genericname = ? AND startdate = ? AND enddate = ? AND mdate = ?",
                            new String[]{object.getString("PatientID"), object.getString("genericname"), object.getString("StartDate"),
                                    object.getString("EndDate"), object.getString("MDate")});

                    // The lookup sees rows inserted earlier in this loop, so a record listed twice
                    // in one reply is inserted once. A record already stored is never refreshed,
                    // even if its Status changed on the server.
                    if (!cursor.moveToNext()) {
                        ContentValues cv = new ContentValues();
                        // Every key but PatientID and DoctorID maps to its own lower-case name,
                        // for example MDate to mdate. Those two become user_id and doctor_id, and
                        // all values are kept as strings.
                        cv.put("medicinecode", object.getString("MedicineCode"));
                        cv.put("genericname", object.getString("genericname"));
                        cv.put("user_id", object.getString("PatientID"));
                        cv.put("doctor_id", object.getString("DoctorID"));
                        cv.put("frequency", object.getString("Frequency"));
                        cv.put("freq", object.getString("freq"));
                        cv.put("strroute", object.getString("strroute"));
                        cv.put("issued", object.getString("Issued"));
                        cv.put("totmeds", object.getString("totmeds"));
                        cv.put("startdate", object.getString("StartDate"));
                        cv.put("enddate", object.getString("EndDate"));
                        cv.put("mdate", object.getString("MDate"));
                        cv.put("mtime", object.getString("MTime"));
                        cv.put("comments", object.getString("Comments"));
                        cv.put("dtime", object.getString("DTime"));
                        cv.put("status", object.getString("Status"));
                        cv.put("income", object.getString("Income"));
                        cv.put("ptype", object.getString("Ptype"));
                        cv.put("totalcost", object.getString("TotalCost"));
                        db.insert("medications", null, cv);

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

/*
 * Downloads a patient's injection records from a server and copies the new ones into the local
 * injections table. The constructor opens the local database on the thread that builds the task,
 * takes the endpoint from the connection table and closes it again. doInBackground then POSTs the
 * patient id, reads the reply as a JSON array of records, reopens the database and inserts each
 * record whose five-field key is not yet stored. onPreExecute and onPostExecute only call the base
 * class, so the caller gets nothing back and failures reach only the log.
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

public class getInjection extends AsyncTask<Void, Void, Void> {

    String Result;
    InputStreamReader inputStreamReader;
    BufferedReader bufferedReader;
    /**
     * Default endpoint, kept only when the connection table has no rows.
     */
    public String SERVER_URL = "https://portal.example/AppTask/injection.php";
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
     * Runs on whichever thread creates the task, so the connection lookup does not happen in the
     * background.
     */
    public getInjection(Context context, String patientId) {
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
        // One try covers everything. A missing JSON key or a non-JSON line jumps to the catch:
        // records inserted before that point stay, and the rest of the array is skipped.
        try {
            URL url = new URL(SERVER_URL);
            HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();

            httpURLConnection.setRequestMethod("POST");

            // The body is a single form field. getOutputStream opens the connection itself, so
            // connect() adds nothing, and the request is sent once the response code is asked for.
            String POST_PARAMS = "patientID=" + patientId;
            httpURLConnection.setDoOutput(true);
            OutputStream outStream = httpURLConnection.getOutputStream();
            outStream.write(POST_PARAMS.getBytes());

            httpURLConnection.connect();
            result = httpURLConnection.getResponseCode();
            // Any status other than 200 skips the database, leaving the local rows unchanged.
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

                    // Insert only injections that are not stored locally yet.
                    Cursor cursor = db.rawQuery("select * from injections where user_id = ? AND genericname = ? AND startdate = ? AND enddate = ? AND ldate = ?",
                            new String[]{object.getString("PatientID"), object.getString("genericname"), object.getString("StartDate"),
                                    object.getString("EndDate"), object.getString("IDate")});

                    // The lookup also sees rows inserted earlier in this loop. A record listed
                    // twice in one reply with the same patient, drug, start, end and IDate is
                    // therefore stored once. A stored record is never updated, even if its Status
                    // changed on the server.
                    if (!cursor.moveToNext()) {
                        // All values are stored as strings. Most keys map to their lower-case
                        // names; PatientID and DoctorID become user_id and doctor_id, IDate and
                        // ITime land in ldate and ltime, and Iliolipwa goes to iliyolipwa.
                        ContentValues cv = new ContentValues();
                        cv.put("injectcode", object.getString("InjectCode"));
                        cv.put("genericname", object.getString("genericname"));
                        cv.put("user_id", object.getString("PatientID"));
                        cv.put("doctor_id", object.getString("DoctorID"));
                        cv.put("startdate", object.getString("StartDate"));
                        cv.put("enddate", object.getString("EndDate"));
                        cv.put("frequency", object.getString("Frequency"));
                        cv.put("strroute", object.getString("strRoute"));
                        cv.put("totvials", object.getString("totVials"));
                        cv.put("totpaidfor", object.getString("totpaidfor"));
                        cv.put("freq", object.getString("freq"));
                        cv.put("totalinjections", object.getString("TotalInjections"));
                        cv.put("ldate", object.getString("IDate"));
                        cv.put("ltime", object.getString("ITime"));
                        cv.put("status", object.getString("Status"));
                        cv.put("dtime", object.getString("DTime"));
                        cv.put("jumla", object.getString("Jumla"));
                        cv.put("iliyolipwa", object.getString("Iliolipwa"));
                        cv.put("issued", object.getString("Issued"));
                        cv.put("ptype", object.getString("Ptype"));
                        db.insert("injections", null, cv);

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

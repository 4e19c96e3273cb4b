/*
 * Downloads the diagnosis records for one patient and copies into the local diagnosisfile table
 * those not already stored. The constructor reads the server address from the local connection
 * table before the task runs. doInBackground posts the patient id to that address, parses the JSON
 * array reply and inserts each new record. Failures are logged and end the import, and rows
 * inserted before the failure stay in the table.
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

public class getResult extends AsyncTask<Void, Void, Void> {
    public String SERVER_URL =  "https://portal.example/AppTask/diagnosisfile.php";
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
    /**
     * The constructor runs on the caller's thread, so the connection table is read when the task
     * is created, not when it executes.
     */
    public getResult(Context context, String patientId){
        super();
        this.context = context;
        this.patientId = patientId;
        this.fullname = fullname;

        // a stored connection overrides the default server address
        MySQLiteHelper mySQLiteHelper = new MySQLiteHelper(context);
        db =  mySQLiteHelper.getWritableDatabase();
        // Only the first row is used, and its second column (index 1) becomes SERVER_URL. With an
        // empty table the default address stays.
        Cursor cursor = db.rawQuery("select * from connection",null,null);
        if (cursor.moveToNext()){
            SERVER_URL = cursor.getString(1);
        }
        db.close();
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
            // patientId is appended as it is, and a null id is sent as the text null.
            String postParameters = "patientID=" +patientId;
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
                // last line's records are imported. An empty reply imports nothing.
                while ((bufferedStrChunk = bufferedReader.readLine()) != null) {
                    jsonArray = new JSONArray(bufferedStrChunk);
                }

                for(int i=0; i<jsonArray.length(); i++){
                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    // PatientID, DiagnosisCode, DDate and DoctorID together form the match key. A
                    // record that equals a stored row in all four fields is skipped even if its
                    // other fields differ. For example, a second entry with the same code, date
                    // and doctor but a later DTime is not inserted.
                    Cursor cursor = db.rawQuery("select * from diagnosisfile where user_id = ? AND diagnosiscode = ? AND " +
                            "ddate = ? and doctor_id = ?",new String[]{jsonObject.getString("PatientID"),jsonObject.getString("DiagnosisCode"),
                            jsonObject.getString("DDate"),jsonObject.getString("DoctorID")});
                    if(!cursor.moveToNext()) {

                        // Some column names differ from the JSON keys, for example VisitType goes
                        // to visttype and strUsername to username. Any missing key throws and ends
                        // the import through the catch.
                        ContentValues _cvs = new ContentValues();
                        _cvs.put("user_id", jsonObject.getString("PatientID"));
                        _cvs.put("doctor_id",jsonObject.getString("DoctorID"));
                        _cvs.put("code",jsonObject.getString("Code"));
                        _cvs.put("diagnosiscode",jsonObject.getString("DiagnosisCode"));

                        _cvs.put("ddate",jsonObject.getString("DDate"));
                        _cvs.put("dtime",jsonObject.getString("DTime"));
                        _cvs.put("status",jsonObject.getString("Status"));
                        _cvs.put("ptype",jsonObject.getString("Ptype"));
                        _cvs.put("visttype",jsonObject.getString("VisitType"));
                        _cvs.put("username",jsonObject.getString("strUsername"));
                        db.insert("diagnosisfile",null,_cvs);
                    }
                }
                db.close();
            }
        }catch (Exception e){
            // String.valueOf turns a null exception message into the text null before it is
            // logged.
            Log.e("TAG", String.valueOf(e.getMessage()));
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        if(result != HttpURLConnection.HTTP_OK){

        }

    }

}

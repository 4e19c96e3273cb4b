/*
 * Downloads one patient's lab test results and stores those not yet held in the local labtestfile
 * table. The constructor picks the server address, reading the local database on the thread that
 * creates the task. doInBackground posts the patient id, parses the last response line as a JSON
 * array and inserts each new result. Results are matched on patient id, date added and sub-test
 * code, so each sub-test is kept once per date. onPostExecute takes no action for any status.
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

public class getDiagnosis extends AsyncTask<Void,Void,Void> {
    public String SERVER_URL="https://portal.example/AppTask/diagnosis2.php";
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
    /**
     * Opens the database on the calling thread to read the connection table, then closes it again
     * before returning.
     */
    public getDiagnosis(Context context,String patientId){

        this.context=context;
        this.patientId=patientId;
        this.fullname=fullname;

        MySQLiteHelper dbc=new MySQLiteHelper(context);
        db=dbc.getWritableDatabase();

        // a stored connection entry overrides the default server address
        Cursor cursor=db.rawQuery("select * from connection",null,null);
        if(cursor.moveToNext()) {

            // Column index 1 is the second column. Only the first row is read, even if the table
            // holds more.
            this.SERVER_URL = cursor.getString(1);

        }
        db.close();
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

            // patientId is appended to the body as given, without URL encoding.
            String data = "patientID=" + patientId;
            conn.setDoOutput(true);
            conn.getOutputStream().write(data.getBytes());
            conn.connect();

            // Stays 0 if an exception is thrown before a response code is read.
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
                    // A result counts as already stored when patient id, date added and sub-test
                    // code all match, so a retest on another date is inserted as a new row.
                    Cursor cursor=db.rawQuery("select * from labtestfile where user_id = ? AND dateadded = ? AND subtestcode = ?",new String[]{jsonObject.getString("PatientID"),jsonObject.getString("DateAdded"),jsonObject.getString("SubTestCode")});
                    if(!cursor.moveToNext()){

                        ContentValues cv=new ContentValues();
                        cv.put("user_id",jsonObject.getString("PatientID"));
                        // Several columns differ from their JSON keys: LabTechID goes into
                        // labtestid and numpos into strusername. Renaming either side means
                        // updating this mapping too.
                        cv.put("labtestid",jsonObject.getString("LabTechID"));
                        cv.put("testcode",jsonObject.getString("TestCode"));
                        cv.put("testgroup",jsonObject.getString("TestGroup"));
                        cv.put("subtestcode",jsonObject.getString("SubTestCode"));
                        cv.put("results",jsonObject.getString("Results"));
                        cv.put("normalrange",jsonObject.getString("NormalRange"));
                        cv.put("dateadded",jsonObject.getString("DateAdded"));
                        cv.put("ltime",jsonObject.getString("LTime"));
                        cv.put("comments",jsonObject.getString("Comments"));
                        cv.put("billdate",jsonObject.getString("BillDate"));
                        cv.put("status",jsonObject.getString("Status"));
                        cv.put("billtime",jsonObject.getString("BillTime"));
                        cv.put("billid",jsonObject.getString("BillID"));
                        cv.put("strusername",jsonObject.getString("numpos"));
                        db.insert("labtestfile",null,cv);


                    }

                    cc++;


                }

                db.close();
                return null;
            }
        }catch(Exception e){
            // Failures, including a missing JSON key, are only logged, and results inserted before
            // the failing entry stay in the table.
            Log.e("TAG",String.valueOf(e.getMessage()));
        }
        return null;
    }
    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        // The branch is empty, so a failed request gives no feedback to the user.
        if(result!=HttpURLConnection.HTTP_OK){
        }


    }

}

/*
 * Downloads doctor records with their work schedules from a server and mirrors them into the local
 * SQLite tables doctor and timelog. doInBackground posts a fixed request and parses the reply as a
 * JSON array. For each element it upserts one doctor row and one timelog row, opening and closing
 * a database from a new MySQLiteHelper for each table. The response code is kept in result, so
 * onPostExecute, which runs afterwards on the main thread, reads the doctor table only after an
 * HTTP 200 reply. Any exception ends the sync early and its message is kept in Result.
 */
package com.example.developer.patientportal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

public class getDoctor extends AsyncTask<Void,Void,Void> {
    /**
     * Public and read only when doInBackground starts, so a caller may point the task at another
     * endpoint before execute().
     */
    public String SERVER_URL = "https://patient-portal.example/AppTask/getDoctor.php";
    String Result;
    /**
     * HTTP status of the request. It stays at the int default 0 when an exception is thrown before
     * getResponseCode returns, and onPostExecute treats that like any other non-OK code.
     */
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
    public getDoctor(Context context) {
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
            // Java string concatenation turns null into the text "null", so the body sent is
            // always patientID=null.
            String post = "patientID="+null;
            httpURLConnection.setDoOutput(true);
            httpURLConnection.getOutputStream().write(post.getBytes());
            httpURLConnection.connect();
            result = httpURLConnection.getResponseCode();
            if(result == HttpURLConnection.HTTP_OK){
                inputStreamReader = new InputStreamReader(httpURLConnection.getInputStream(), "UTF-8");
                 bufferedReader = new BufferedReader(inputStreamReader);
                 JSONArray jsonArrayList = new JSONArray();
                String bufferedStrChunk;
                // Each line is parsed on its own and replaces the previous array, so only the last
                // line's array is processed. A line that is not a JSON array throws and ends the
                // sync.
                while ((bufferedStrChunk = bufferedReader.readLine()) != null) {
                    jsonArrayList = new JSONArray(bufferedStrChunk);
                }
                // For each element, one doctor row and one timelog row are upserted. Example: two
                // elements with the same names and phone but workdates Mon and Tue give one doctor
                // row (inserted, then updated) and two timelog rows.
                for (int i = 0; i < jsonArrayList.length(); i++) {
                    JSONObject json_data = jsonArrayList.getJSONObject(i);
                    MySQLiteHelper mySQLiteHelper = new MySQLiteHelper(context);
                    db = mySQLiteHelper.getWritableDatabase();
                    // A doctor counts as existing when first name, last name and phone all match.
                    // Each getString throws JSONException if the element lacks that key.
                    Cursor c = db.rawQuery("select * from doctor where fname = ? AND lname=? AND phone_number=?", new String[]{json_data.getString("firstname"), json_data.getString("lastname"), json_data.getString("phone")});
                if (!c.moveToNext()) {
                    ContentValues cv = new ContentValues();
                    cv.put("fname",json_data.getString("firstname"));
                    cv.put("lname",json_data.getString("lastname"));
                    cv.put("gender",json_data.getString("gender"));
                    cv.put("address",json_data.getString("address"));
                    cv.put("phone_number",json_data.getString("phone"));
                    cv.put("email",json_data.getString("email"));
                    cv.put("lati",json_data.getString("latitude"));
                    cv.put("long",json_data.getString("longitude"));
                    cv.put("status",json_data.getString("status"));
                    cv.put("use_status",json_data.getString("user_status"));
                    cv.put("username", json_data.getString("username"));
                    // The server's password is stored only as the value returned by
                    // sendPassword.hash with a null second argument.
                    cv.put("password", sendPassword.hash(json_data.getString("password"), null));
                    cv.put("qualification", json_data.getString("qualification"));
                    db.insert("doctor", null, cv);

                } else {
                    ContentValues cv = new ContentValues();
                    cv.put("fname",json_data.getString("firstname"));
                    cv.put("lname",json_data.getString("lastname"));
                    cv.put("gender",json_data.getString("gender"));
                    cv.put("address",json_data.getString("address"));
                    cv.put("phone_number",json_data.getString("phone"));
                    cv.put("email",json_data.getString("email"));
                    cv.put("lati",json_data.getString("latitude"));
                    cv.put("long",json_data.getString("longitude"));
                    cv.put("status",json_data.getString("status"));
                    cv.put("use_status",json_data.getString("user_status"));
                    cv.put("username", json_data.getString("username"));
                    cv.put("password", sendPassword.hash(json_data.getString("password"), null));
                    cv.put("qualification", json_data.getString("qualification"));
                    // The update matches on phone_number alone, so it rewrites every doctor row
                    // with that phone, not only the row found above.
                    db.update("doctor", cv,"phone_number"+"=?", new String[]{json_data.getString("phone")});
                }
                    // Closed here and reopened through a new helper for the timelog step. The same
                    // field db serves both steps.
                    db.close();

                    MySQLiteHelper mySQLiteHelper1 = new MySQLiteHelper(context);
                    db = mySQLiteHelper1.getWritableDatabase();
                    Cursor cursor = db.rawQuery("select * from timelog where workday = ? AND starttime=? AND endtime=? AND phone_number=?", new String[]{json_data.getString("workdate"), json_data.getString("starttime"), json_data.getString("endtime"), json_data.getString("phone")});
                    if (!cursor.moveToNext()) {
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("workday",json_data.getString("workdate"));
                        contentValues.put("starttime",json_data.getString("starttime"));
                        contentValues.put("endtime",json_data.getString("endtime"));
                        contentValues.put("centername",json_data.getString("place"));
                        contentValues.put("phone_number",json_data.getString("phone"));


                        db.insert("timelog", null, contentValues);
                    }else {
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("workday",json_data.getString("workdate"));
                        contentValues.put("starttime",json_data.getString("starttime"));
                        contentValues.put("endtime",json_data.getString("endtime"));
                        contentValues.put("centername",json_data.getString("place"));
                        contentValues.put("phone_number",json_data.getString("phone"));


                        // The where clause uses the same four columns that are written, so on a
                        // match only centername can change.
                        db.update("timelog", contentValues,"workday = ? AND starttime=? AND endtime=? AND phone_number=?", new String[]{json_data.getString("workdate"), json_data.getString("starttime"), json_data.getString("endtime"), json_data.getString("phone")});
                    }

                    db.close();


                }

                db.close();



            }
        } catch (Exception e) {
           // Rows already written for earlier elements stay in the database, and the remaining
           // elements are skipped.
           Result=e.getMessage();

        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        // The local read runs only when the request returned HTTP 200.
        if(result == HttpURLConnection.HTTP_OK){
          //Read from SQlite

        MySQLiteHelper mySQLiteHelper = new MySQLiteHelper(context);
        db = mySQLiteHelper.getWritableDatabase();
            Cursor cursor = db.rawQuery("SELECT * FROM doctor" , null);
            while (cursor.moveToNext()){

                }
            db.close();

        }
    }

}

/*
 * Fetches a patient's chat messages from the chat server and adds those not yet held to the local
 * chating table. If the request did not return 200, it warns the user with a toast. The
 * constructor builds the endpoint by prefixing the chat_server string resource to a relative path.
 * doInBackground posts the patient id, parses the reply and inserts rows, and onPostExecute reads
 * the status that doInBackground left in result.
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
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

public class getMessage extends AsyncTask<Void, Void, Void> {

    String Result;
    InputStreamReader inputStreamReader;
    BufferedReader bufferedReader;
    public String SERVER_URL = "/hospital/php/patient/getMessage.php";
    static final int PER = 10;
    static final int PER2 = 20;
    String fullname;
    Bitmap image;
    /**
     * Status of the request; it stays 0 if an exception is thrown before the response code is
     * read.
     */
    int result;
    int COUNT = 0;
    Context context;
    String patientId;

    SQLiteDatabase db;


    public getMessage(Context context, String patientId) {
        this.context = context;
        this.SERVER_URL = context.getString(R.string.chat_server) + SERVER_URL;
        this.patientId = patientId;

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

            String POST_PARAMS = "patientID=" + patientId;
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

                    // Insert only messages that are not stored locally yet.
                    Cursor cursor = db.rawQuery("select * from chating where message_date = ? AND message = ? AND message_time = ?",
                            new String[]{object.getString("message_date"), object.getString("message"), object.getString("message_time")});

                    // A message counts as already stored when its date, text and time all match,
                    // whatever the sender. Two messages with the same text, date and time
                    // therefore keep only the first.
                    if (!cursor.moveToNext()) {
                        ContentValues cv = new ContentValues();
                        cv.put("message", object.getString("message"));
                        cv.put("message_date", object.getString("message_date"));
                        cv.put("message_time", object.getString("message_time"));
                        // Every downloaded message is tagged YOU, and its m_to and m_from become
                        // user_id and employee_id.
                        cv.put("message_status", "YOU");
                        cv.put("user_id", object.getString("m_to"));
                        cv.put("employee_id", object.getString("m_from"));
                        db.insert("chating", null, cv);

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
        // Runs on the main thread, where a toast may be shown. The status is appended to the text,
        // so an exception before any reply gives a text ending in 0, and a 404 gives one ending in
        // 404.
        if (result != HttpURLConnection.HTTP_OK) {
            Toast.makeText(context,"connection problem!! check internet connection!!"+result,Toast.LENGTH_LONG).show();
        }

    }

}

/*
 * Posts one chat message, with its patient, doctor, date, time, data and type fields, as a form
 * from a background thread, then reacts on the UI thread. doInBackground stores the HTTP status in
 * result. On a 200 reply it also stores the reply's last line in messageresult. onPostExecute
 * reads both fields once the work ends. A 200 reply of exactly "success" starts getMessage for the
 * same patient, any other reply text is shown in a toast, and any other status shows a network
 * toast.
 */
package com.example.developer.patientportal;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONArray;

public class sentMessage extends AsyncTask<Void, Void, Void> {
    SQLiteDatabase db;
    static final int PER = 10,PER2 = 20;
    int result;
    public String SERVER_URL = "https://portal.example/AppTask/message.php";
    BufferedReader bufferedReader;
    String messageresult;
    InputStreamReader inputStreamReader;
    String patientId,message,message_date,message_time,doctorId,data,type;
    int COUNT = 0;
    Bitmap image;
    Context context;


    public sentMessage(Context context, String patientId, String message, String message_date, String message_time, String doctorId, String data, String type) {
        this.context = context;
        this.patientId = patientId;
        this.message = message;
        this.message_date = message_date;
        this.message_time = message_time;
        this.doctorId = doctorId;
        this.data = data;
        this.type = type;
    }

    // Form-encodes a value for the POST body; null is sent as the text "null"
    private static String encode(String value) throws UnsupportedEncodingException {
        // For example "a b&c" becomes "a+b%26c", so a value holding & or = cannot split into extra
        // form fields.
        return URLEncoder.encode(String.valueOf(value), "UTF-8");
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
    @Override
    protected Void doInBackground(Void... params) {
        try {
            URL url = new URL(SERVER_URL);
            HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
            httpURLConnection.setRequestMethod("POST");
            // Every value is encoded, so the body is plain ASCII and getBytes yields the same
            // bytes whatever the default charset.
            String str = "patientId=" + encode(patientId)
                    + "&message=" + encode(message)
                    + "&message_date=" + encode(message_date)
                    + "&message_time=" + encode(message_time)
                    + "&doctorId=" + encode(doctorId)
                    + "&data=" + encode(data)
                    + "&type=" + encode(type);
            // doOutput must be true before getOutputStream, which otherwise throws a
            // ProtocolException.
            httpURLConnection.setDoOutput(true);
            OutputStream os = httpURLConnection.getOutputStream();
            os.write(str.getBytes());
            httpURLConnection.connect();

            // If this or an earlier step throws, result stays 0 and onPostExecute shows the
            // network toast.
            result = httpURLConnection.getResponseCode();
            if (result == HttpURLConnection.HTTP_OK) {
                MySQLiteHelper mySQLiteHelper = new MySQLiteHelper(context);
                db = mySQLiteHelper.getWritableDatabase();
                InputStreamReader inputStreamReader = new InputStreamReader(httpURLConnection.getInputStream(), "UTF-8");
                bufferedReader = new BufferedReader(inputStreamReader);
                String Strline = "";
                JSONArray jsonArray = new JSONArray();
                // Each line overwrites the one before, so only the final line is kept. An empty
                // body leaves messageresult null, and the toast then ends in "null".
                while ((Strline = bufferedReader.readLine()) != null) {
                    messageresult = Strline;
                }
            }
        } catch (Exception e) {
            // Failures are only logged. result and messageresult keep whatever they held when the
            // exception was thrown.
            Log.e("TAG",String.valueOf(e.getMessage()));
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        if (result == HttpURLConnection.HTTP_OK) {
            // The match is exact and case-sensitive. Putting "success" first keeps a null reply
            // from throwing.
            if ("success".equals(messageresult))
            {
                new getMessage(context,patientId).execute();
            }
            else {
                Toast.makeText(context, "message could not be send " + messageresult, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(context, "network problem!! ", Toast.LENGTH_LONG).show();
        }
    }
}

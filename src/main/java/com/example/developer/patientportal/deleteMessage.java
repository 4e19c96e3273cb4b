/*
 * Asks the chat server to delete one patient message, found by patient id, date and time, and
 * shows a toast if the server does not confirm. The constructor turns the relative path into a
 * full URL. doInBackground posts the three fields and keeps the last response line in
 * messageresult. onPostExecute then reads result and messageresult, which the worker thread wrote
 * before it ran.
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
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;

public class deleteMessage extends AsyncTask <Void,Void,Void>{
    /**
     * Only a path here; the constructor prefixes it, so it is a full URL only after construction.
     */
    public String SERVER_URL = "/hospital/php/patient/deleteMessage.php";
    int COUNT = 0;
    Context context;
    int result;
    String patientId,message_date,message_time;
    String messageresult;
    static final int PER = 10;
    static final int PER2 = 20;
    SQLiteDatabase db;
    InputStreamReader inputStreamReader;
    BufferedReader bufferedReader;
    Bitmap image;

    public deleteMessage(Context context, String patientId, String message_date, String message_time) {
        this.context = context;
        // Prepends the chat_server string resource, so the base address comes from app resources
        // rather than code.
        this.SERVER_URL = context.getString(R.string.chat_server) + SERVER_URL;
        this.patientId =patientId;
        this.message_date = message_date;
        this.message_time = message_time;
    }


    protected void onPreExecute() {
        super.onPreExecute();
    }


    protected Void doInBackground(Void... params) {
        try {
            URL url = new URL(SERVER_URL);
            HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
            httpURLConnection.setRequestMethod("POST");



            // Values go into the form body exactly as given; the server matches the message by all
            // three.
            String post = "patientId="+patientId+"&message_date="+message_date+"&message_time="+ message_time;
            httpURLConnection.setDoOutput(true);
            httpURLConnection.getOutputStream().write(post.getBytes());
            httpURLConnection.connect();
            // Stays 0 if an exception is thrown before this line, which onPostExecute reports as a
            // network problem.
            result = httpURLConnection.getResponseCode();


            if (result == HttpURLConnection.HTTP_OK) {

                MySQLiteHelper openHelper = new MySQLiteHelper(context);
               db = openHelper.getWritableDatabase();
                InputStreamReader inputStreamReader = new InputStreamReader(httpURLConnection.getInputStream(), "UTF-8");
                bufferedReader = new BufferedReader(inputStreamReader);
                JSONArray ja=new JSONArray();
                String bufferedStrChunk = null;
                while((bufferedStrChunk = bufferedReader.readLine()) != null)
                {
                   // Only the last line survives, so a multi-line reply is judged by its final
                   // line.
                   messageresult= bufferedStrChunk;
                    }



                    }


            }
            catch (Exception e)
            {
                // After a failure, result may still be 200 if the error came while reading, in
                // which case messageresult decides the toast.
                Log.e("TAG", String.valueOf(e.getMessage()));
            }

        return null;
    }


    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        // Anything but exactly "success" is an error; an empty body leaves messageresult null,
        // giving "message could not be send null".
        if(result==HttpURLConnection.HTTP_OK) {
                 if(!"success".equals(messageresult))
                 {
                     Toast.makeText(context, "message could not be send " +messageresult, Toast.LENGTH_LONG).show();
                 }
            }

                else {
                    // Covers every non-200 code and the 0 left when the connection failed.
                    Toast.makeText(context, "network problem!! " , Toast.LENGTH_LONG).show();
                }

    }

}

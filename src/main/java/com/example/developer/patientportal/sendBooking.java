/*
 * Posts a service booking to a remote endpoint on a background thread and reports the outcome in a
 * toast. doInBackground sends the URL-encoded booking fields, records the HTTP status in result
 * and drains the reply into messageresult. onPostExecute judges success only by that status, not
 * by the reply text.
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
import java.net.URLEncoder;

import org.json.JSONArray;

public class sendBooking extends AsyncTask<Void, Void, Void> {

    static final int PER = 10;
    static final int PER2 = 20;
    Context context;
    SQLiteDatabase db;
    String name;
    String town;
    String phone;
    String servcies;
    String vdate;
    String comments;
    public String SERVER_URL = "https://medical-portal.example/AppTask/message.php";
    Bitmap image;
    BufferedReader bufferedReader;
    InputStreamReader inputStreamReader;
    int result;
    int COUNT = 0;
    /**
     * Holds the last reply line, but onPostExecute never reads it.
     */
    String messageresult="";



    public sendBooking(Context context,String name, String town, String phone,
                       String servcies,String vdate,String comments) {

        this.context = context;
        this.name = name;
        this.town = town;
        this.phone = phone;
        this.servcies = servcies;
        this.vdate = vdate;
        this.comments = comments;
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

            //name,town,phone,servcies,vdate,comments
            String data = "name="+URLEncoder.encode(name, "UTF-8")+"&town="+ URLEncoder.encode(town, "UTF-8")+"&phone="+
                    URLEncoder.encode(phone, "UTF-8") + "&service="+URLEncoder.encode(servcies, "UTF-8")+"&comment="+
                    URLEncoder.encode(comments, "UTF-8")+"&vdate="+URLEncoder.encode(vdate, "UTF-8");

            // The form keys differ from the field names: servcies is sent as "service" and
            // comments as "comment".
            httpURLConnection.setDoOutput(true);
            httpURLConnection.getOutputStream().write(data.getBytes());
            httpURLConnection.connect();
            // Kept in a field so onPostExecute can judge the outcome by it; it stays 0 when the
            // request fails before a reply arrives.
            result = httpURLConnection.getResponseCode();

            if (result == HttpURLConnection.HTTP_OK) {

                MySQLiteHelper sq = new MySQLiteHelper(context);
                db = sq.getWritableDatabase();
                InputStreamReader inputStreamReader = new InputStreamReader(httpURLConnection.getInputStream(), "UTF-8");

                bufferedReader = new BufferedReader(inputStreamReader);
                String bufferedStrChunk = null;
                JSONArray jsonArray = new JSONArray();

                // Reads the reply to the end, and each line overwrites the previous one.
                while ((bufferedStrChunk = bufferedReader.readLine()) != null) {

                    messageresult=bufferedStrChunk;

                }

            }
        } catch (Exception e) {
            // An exception thrown after the status was read leaves result at 200, so the success
            // toast still appears.
            Log.e("TAG", String.valueOf(e.getMessage()));
        }
        return null;

    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        // Any 200 reply counts as success, whatever its body says; for example, a 200 carrying an
        // error text still shows "booking created successfully 200".
        if (result == HttpURLConnection.HTTP_OK) {

            Toast.makeText(context, "booking created successfully " + result, Toast.LENGTH_LONG).show();
        }else{
            // Shown for any status other than 200, and for 0 when no reply arrived.
            Toast.makeText(context, "network problem!! " , Toast.LENGTH_LONG).show();
        }


    }
}

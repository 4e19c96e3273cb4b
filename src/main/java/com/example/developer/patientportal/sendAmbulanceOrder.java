/*
 * Sends an ambulance order to a remote endpoint on a background thread and closes the calling
 * screen when the server confirms it. doInBackground posts the URL-encoded order fields and keeps
 * only the last line of the reply in Result. onPostExecute acts only when that line is exactly
 * "success": it shows a toast and finishes the Activity passed as context. Any other outcome,
 * including a network failure, leaves the screen open with no message.
 */
package com.example.developer.patientportal;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONArray;

public class sendAmbulanceOrder extends AsyncTask<Void, Void, Void> {

    static final int PER = 10;
    static final int PER2 = 20;
    View view;
    View view2;
    View view3;
    Context context;
    SQLiteDatabase db;
    String cost;
    String method;
    String phone;
    String payfor;
    String compname;
    String from;
    String to;
    String datebook;
    String userPhone;
    public String SERVER_URL = "https://medical-portal.example/Ambu/saveAmbulanceOrder.php";
    Bitmap image;
    BufferedReader bufferedReader;
    InputStreamReader inputStreamReader;
    int result;
    int COUNT = 0;
    /**
     * Stays empty until a reply line is read, and only the value "success" triggers any visible
     * reaction.
     */
    String Result="";



    /**
     * context must be an Activity, because onPostExecute casts it in order to finish the screen.
     */
    public sendAmbulanceOrder(Context context,String cost, String method, String phone,
                     String payfor,String compname,String from,String to,String datebook,String userPhone) {

        this.context = context;
        this.cost = cost;
        this.method = method;
        this.phone = phone;
        this.payfor = payfor;
        this.compname = compname;
        this.from = from;
        this.to = to;
        this.datebook = datebook;
        this.userPhone = userPhone;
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

            // Every value is URL-encoded, and a null argument makes encode throw, which ends the
            // task silently. phone and userPhone are sent under the keys "phone" and "userPhone".
            String data = "cost="+URLEncoder.encode(cost, "UTF-8")+"&method="+ URLEncoder.encode(method, "UTF-8")+"&compname="+
                    URLEncoder.encode(compname, "UTF-8") + "&from="+URLEncoder.encode(from, "UTF-8")+"&to="+
                    URLEncoder.encode(to, "UTF-8")+"&datebook="+URLEncoder.encode(datebook, "UTF-8")+"&phone="+URLEncoder.encode(phone, "UTF-8")+"&userPhone="+URLEncoder.encode(userPhone, "UTF-8");

            httpURLConnection.setDoOutput(true);
            httpURLConnection.getOutputStream().write(data.getBytes());
            httpURLConnection.connect();
            // A status other than 200 leaves Result empty, so onPostExecute does nothing.
            result = httpURLConnection.getResponseCode();

            if (result == HttpURLConnection.HTTP_OK) {

                MySQLiteHelper sq = new MySQLiteHelper(context);
                db = sq.getWritableDatabase();
                InputStreamReader inputStreamReader = new InputStreamReader(httpURLConnection.getInputStream(), "UTF-8");

                bufferedReader = new BufferedReader(inputStreamReader);
                String bufferedStrChunk = null;
                JSONArray jsonArray = new JSONArray();

                // keep the last line of the response
                while ((bufferedStrChunk = bufferedReader.readLine()) != null) {

                    // readLine strips line endings, so both "ok\nsuccess" and "success\n" leave
                    // Result as "success".
                    Result=bufferedStrChunk;

                }

            }
        } catch (Exception e) {
            // The error is only logged and Result is left as it was, so the user gets no feedback.
            Log.e("TAG", String.valueOf(e.getMessage()));
        }
        return null;

    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        // The match is exact and case-sensitive, so "Success" or " success" count as failure.
        if (Result.equals("success")){

            // The screen closes only on a confirmed order; on failure the user stays on it.
            Toast.makeText(context, "successfull paid", Toast.LENGTH_SHORT).show();
            ((Activity) context).finish();
        }



    }
}

/*
 * Sends a purchase order to a remote endpoint on a background thread, then dismisses the caller's
 * progress dialog, reports the outcome and closes the calling Activity. doInBackground posts the
 * order fields and joins every reply line into Result, or puts the exception text there instead.
 * onPostExecute treats only an exact "success" as a created order, but finishes the screen in both
 * cases.
 */
package com.example.developer.patientportal;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class sendOrder extends AsyncTask<Void, Void, Void> {

    static final int PER = 10;
    static final int PER2 = 20;
    Context context;
    String amount;
    String orderdate;
    String ordertime;
    String userPhone;
    String method;
    String phoneNumber;
    ProgressDialog progressDialog;
    public String SERVER_URL = "https://medical-portal.example/AppTask/sendOrder.php";
    Bitmap image;
    BufferedReader bufferedReader;
    InputStreamReader inputStreamReader;
    int result;
    int COUNT = 0;
    /**
     * Holds all reply lines joined with no separator, or the text of an exception.
     */
    String Result="";



    /**
     * The caller shows progressDialog, and onPostExecute dismisses it. context must be an Activity
     * because it is cast in order to finish the screen.
     */
    public sendOrder(Context context,String amount,    String orderdate, String ordertime, String userPhone,
                         String method,String phoneNumber, ProgressDialog progressDialog) {

        this.context = context;
        this.amount = amount;
        this.orderdate = orderdate;
        this.ordertime = ordertime;
        this.userPhone = userPhone;
        this.method = method;
        this.phoneNumber = phoneNumber;
        this.progressDialog = progressDialog;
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

            // Values are joined as given, without URL encoding, so each must already be form-safe;
            // an '&' or '=' inside one would split it into extra fields. phoneNumber goes out as
            // "phone" and userPhone as "phonenumber".
            String data = "amount="+amount+"&orderdate="+ orderdate+"&ordertime="+
                    ordertime + "&phone="+phoneNumber+"&method="+
                    method+"&phonenumber="+userPhone;

            httpURLConnection.setDoOutput(true);
            httpURLConnection.getOutputStream().write(data.getBytes());
            httpURLConnection.connect();
            result = httpURLConnection.getResponseCode();

            if (result == HttpURLConnection.HTTP_OK) {


                InputStreamReader inputStreamReader = new InputStreamReader(httpURLConnection.getInputStream(), "UTF-8");

                bufferedReader = new BufferedReader(inputStreamReader);

                String bufferedStrChunk = null;

                while ((bufferedStrChunk = bufferedReader.readLine()) != null) {

                    // Lines are joined with nothing between them, so "ok\nsuccess" becomes
                    // "oksuccess" and does not match "success".
                    Result=Result+bufferedStrChunk;
                }

            }
        } catch (Exception e) {
            // The exception text replaces anything read so far and is compared in onPostExecute
            // just like a reply.
            Result=String.valueOf(e.getMessage());
        }
        return null;

    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // The dialog is dismissed before the toast, whatever the outcome.
        progressDialog.dismiss();

        // The match is exact; after either toast the Activity is finished.
        if (Result.equals("success")) {
            Toast.makeText(context,"order has been created", Toast.LENGTH_SHORT).show();
        }else {
            Toast.makeText(context,"order could not been create", Toast.LENGTH_SHORT).show();
        }
        ((Activity) context).finish();
    }
}

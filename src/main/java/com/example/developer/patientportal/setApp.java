/*
 * Books a doctor appointment by posting doctor, patient, date, location, status and selected-date
 * fields as a form from a background thread. doInBackground joins every line of a 200 reply into
 * Result, or stores an exception's message there. onPostExecute dismisses the caller's progress
 * dialog and toasts "doctor booked" only when Result is exactly "success".
 */
package com.example.developer.patientportal;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class setApp extends AsyncTask<Void, Void, Void> {
    SQLiteDatabase db;
    static final int PER = 10,PER2 = 20;
    int result;
    public String SERVER_URL = "https://portal.example/AppTask/appointRec.php";
    BufferedReader bufferedReader;
    /**
     * Starts as "" so that a non-200 reply still leaves a non-null value, which then fails the
     * "success" check.
     */
    String Result = "";
    InputStreamReader inputStreamReader;
    String doctorname,phoneno,fullname,phone,date,lati,longi,status,Seldate;
    int COUNT = 0;
    Bitmap image;
    Context context;


    ProgressDialog progressDialog;

    public setApp(Context context, String doctorname, String phoneno, String fullname, String phone, String date, String lati, String longi, String status, ProgressDialog progressDialog, String Seldate) {
        this.context = context;
        this.doctorname = doctorname;this.phoneno = phoneno; this.fullname = fullname; this.phone = phone; this.date = date; this.lati = lati; this.longi = longi; this.status = status;
        this.progressDialog = progressDialog;
        this.Seldate = Seldate;
    }

    // Form-encodes a value for the POST body; null is sent as the text "null"
    private static String encode(String value) throws UnsupportedEncodingException {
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
            // The doctor name is sent under the key dname. lati and longi go out as the strings
            // given, with no check that they are numbers.
            String str = "dname=" + encode(doctorname)
                    + "&phoneno=" + encode(phoneno)
                    + "&fullname=" + encode(fullname)
                    + "&phone=" + encode(phone)
                    + "&date=" + encode(date)
                    + "&lati=" + encode(lati)
                    + "&longi=" + encode(longi)
                    + "&status=" + encode(status)
                    + "&Seldate=" + encode(Seldate);
            httpURLConnection.setDoOutput(true);
            OutputStream os = httpURLConnection.getOutputStream();
            os.write(str.getBytes());
            httpURLConnection.connect();

            result = httpURLConnection.getResponseCode();
            // A non-200 reply is not read, and Result stays "".
            if (result == HttpURLConnection.HTTP_OK) {
                InputStreamReader inputStreamReader = new InputStreamReader(httpURLConnection.getInputStream(), "UTF-8");
                bufferedReader = new BufferedReader(inputStreamReader);
                String Strline = "";
                while ((Strline = bufferedReader.readLine()) != null) {
                    // readLine drops line endings and the lines are joined with no separator.
                    // Lines "succ" and "ess" therefore give "success", while "success" followed by
                    // any non-empty line fails.
                    Result = Result + Strline;
                }
            }
        } catch (Exception e) {
            // This replaces text already joined, so a failure partway through the read discards
            // it.
            Result = String.valueOf(e.getMessage());
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // The comparison is exact and case-sensitive. Result cannot be null here, since it starts
        // as "" and String.valueOf never returns null.
        if (Result.equals("success"))
        {
            progressDialog.dismiss();
            Toast.makeText(context, "doctor booked", Toast.LENGTH_SHORT).show();
        }
        else {
            progressDialog.dismiss();
            Toast.makeText(context, "doctor could not booked", Toast.LENGTH_SHORT).show();
        }
    }
}

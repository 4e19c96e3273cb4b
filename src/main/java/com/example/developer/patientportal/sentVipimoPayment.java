/*
 * Sends one test-payment record (patient, name, kipimo, amount, method, phone, date, status,
 * hospital) as a form POST from a background thread, then closes the calling screen on the UI
 * thread. doInBackground keeps either the reply's last line or an exception's message in
 * messageresult. onPostExecute dismisses the caller's progress dialog and finishes the activity in
 * both outcomes. It toasts "payment done" only when that text is exactly "success". The context
 * passed in must be an Activity, because onPostExecute casts it.
 */
package com.example.developer.patientportal;

import android.app.Activity;
import android.app.ProgressDialog;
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

public class sentVipimoPayment extends AsyncTask<Void, Void, Void> {
    SQLiteDatabase db;
    static final int PER = 10,PER2 = 20;
    int result;
    public String SERVER_URL = "https://portal.example/AppTask/saveVipimoPayment.php";
    BufferedReader bufferedReader;
    /**
     * Starts as "" and is only ever set to a non-null line or error message, so the equals check
     * in onPostExecute cannot meet null.
     */
    String messageresult = "";
    InputStreamReader inputStreamReader;
    String patientId,name,kipimo,amount,methodpay,paydate,paystatus,phone,hospital;
    int COUNT = 0;
    Bitmap image;
    Context context;

    ProgressDialog progressDialog;


    public sentVipimoPayment(Context context, String patientId, String name, String kipimo, String amount, String methodpay, String phone, String paydate, String paystatus,String hospital,ProgressDialog progressDialog) {
        this.context = context;
        this.patientId = patientId;
        this.name = name;
        this.kipimo = kipimo;
        this.amount = amount;
        this.methodpay = methodpay;
        this.paydate = paydate;
        this.paystatus = paystatus;
        this.phone = phone;
        this.hospital = hospital;
        this.progressDialog = progressDialog;
    }

    // Form-encodes a value for the POST body; null is sent as the text "null"
    private static String encode(String value) throws UnsupportedEncodingException {
        // A null amount, for example, goes out as "amount=null" instead of being left out.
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
            // The body is built only from encoded values joined by & and =, so it is already ASCII
            // before getBytes.
            String str = "patientId=" + encode(patientId)
                    + "&name=" + encode(name)
                    + "&kipimo=" + encode(kipimo)
                    + "&amount=" + encode(amount)
                    + "&methodpay=" + encode(methodpay)
                    + "&phone=" + encode(phone)
                    + "&paydate=" + encode(paydate)
                    + "&paystatus=" + encode(paystatus)
                    + "&hospital=" + encode(hospital);
            // doOutput must be set before getOutputStream. Writing the body first lets
            // getResponseCode send it and wait for the reply.
            httpURLConnection.setDoOutput(true);
            OutputStream os = httpURLConnection.getOutputStream();
            os.write(str.getBytes());
            httpURLConnection.connect();

            // Any status other than 200 skips the read, so messageresult keeps its starting "".
            result = httpURLConnection.getResponseCode();
            if (result == HttpURLConnection.HTTP_OK) {
                MySQLiteHelper mySQLiteHelper = new MySQLiteHelper(context);
                db = mySQLiteHelper.getWritableDatabase();
                InputStreamReader inputStreamReader = new InputStreamReader(httpURLConnection.getInputStream(), "UTF-8");
                bufferedReader = new BufferedReader(inputStreamReader);
                String Strline = "";
                JSONArray jsonArray = new JSONArray();
                // Later lines overwrite earlier ones. A reply of "ok" then "success" counts as
                // success, while "success" then "ok" fails.
                while ((Strline = bufferedReader.readLine()) != null) {
                    messageresult = Strline;
                }
            }
        } catch (Exception e) {
            // This replaces any text already read, so a "success" line read before a later
            // exception is lost.
            messageresult = String.valueOf(e.getMessage());
            Log.e("TAG",messageresult);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // Dismissed before the branch so the dialog closes on both outcomes. The caller must pass
        // a non-null dialog.
        progressDialog.dismiss();
        // Only the reply text is checked, not the response code. Any other reply line, or the
        // error's message, follows "payment failed: " (nothing follows it after a non-200 reply).
        if (messageresult.equals("success"))
        {
            ((Activity) context).finish();
            Toast.makeText(context, "payment done", Toast.LENGTH_SHORT).show();
        }
        else {
            ((Activity) context).finish();
            Toast.makeText(context, "payment failed: " + messageresult, Toast.LENGTH_LONG).show();
        }
    }
}

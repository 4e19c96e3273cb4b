/*
 * Adds a product to the user's remote cart on a background thread and reports the outcome in a
 * toast. doInBackground posts seven URL-encoded fields and keeps only the last reply line in
 * messageresult, or the exception text if the request fails. onPostExecute dismisses the caller's
 * progress dialog and treats only an exact "success" as an added item.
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
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONArray;

public class sendProductCart extends AsyncTask<Void, Void, Void> {

    static final int PER = 10;
    static final int PER2 = 20;
    Context context;
    SQLiteDatabase db;
    String pname;
    String price;
    String dateadded;
    String timeadded;
    String status;
    String pharmacyname;
    String userPhone;
    String strgroup;
    String strtype;
    String basicunit;
    String genericname;
    String medtype;
    String barcode;
    String strenth;

    ProgressDialog progressDialog;

    public String SERVER_URL = "https://medical-portal.example/AppTask/sendProductCart.php";
    Bitmap image;
    BufferedReader bufferedReader;
    InputStreamReader inputStreamReader;
    int result;
    int COUNT = 0;
    /**
     * Holds the last reply line or the text of an exception, and stays empty when the status is
     * not 200.
     */
    String messageresult="";



    /**
     * Only the values taken here are sent; progressDialog is shown by the caller and dismissed in
     * onPostExecute.
     */
    public sendProductCart(Context context,String pname, String price, String dateadded,
                           String timeadded,String status, String pharmacyname,
                           String userPhone, ProgressDialog progressDialog) {

        this.context = context;
        this.pname = pname;
        this.price = price;
        this.dateadded = dateadded;
        this.timeadded = timeadded;
        this.status = status;
        this.pharmacyname = pharmacyname;
        this.userPhone = userPhone;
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

            //pname,price,dateadded,timeadded,status,pharmacyname,phone
            String data = "pname="+URLEncoder.encode(pname, "UTF-8")+"&price="+URLEncoder.encode(price, "UTF-8")+
                    "&dateadded="+URLEncoder.encode(dateadded, "UTF-8")+"&timeadded="+URLEncoder.encode(timeadded, "UTF-8")+
                    "&status="+URLEncoder.encode(status, "UTF-8")+"&pharmacyname="+URLEncoder.encode(pharmacyname, "UTF-8")+
                    "&phone="+URLEncoder.encode(userPhone, "UTF-8");

            // userPhone is sent under the key "phone"; every value is URL-encoded, so a null
            // argument throws and its message becomes the result.
            httpURLConnection.setDoOutput(true);
            httpURLConnection.getOutputStream().write(data.getBytes());
            httpURLConnection.connect();
            result = httpURLConnection.getResponseCode();

            if (result == HttpURLConnection.HTTP_OK) {

                MySQLiteHelper sq = new MySQLiteHelper(context);
                db = sq.getWritableDatabase();
                InputStreamReader inputStreamReader = new InputStreamReader(httpURLConnection.getInputStream(), "UTF-8");

                bufferedReader = new BufferedReader(inputStreamReader);
                String bufferedStrChunk = null;
                JSONArray jsonArray = new JSONArray();

                while ((bufferedStrChunk = bufferedReader.readLine()) != null) {

                    // Each line overwrites the previous one, so only the last line of the reply is
                    // compared.
                    messageresult=bufferedStrChunk;

                }

            }
        } catch (Exception e) {
            // The exception text becomes the result and is compared in onPostExecute just like a
            // reply.
            messageresult = String.valueOf(e.getMessage());
        }
        return null;

    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        // Any exception from dismissing the dialog or showing a toast is caught here, and its
        // message is shown instead.
        try {
            progressDialog.dismiss();
            // The match is exact and case-sensitive; an empty result from a status other than 200
            // falls into the failure toast.
            if (messageresult.equals("success")) {
                Toast.makeText(context, "item added", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, "could not be add to the cart", Toast.LENGTH_SHORT).show();
            }
        }catch (Exception ex){
            Toast.makeText(context, ex.getMessage(), Toast.LENGTH_SHORT).show();
        }

    }
}

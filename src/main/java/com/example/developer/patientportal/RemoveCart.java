/*
 * Removes one product from the patient's server-side cart in three steps that run in order once
 * execute() is called. onPreExecute reads the phone from the first tb_user row. doInBackground
 * posts the URL-encoded pid and phone, and keeps the last line of a 200 reply in Result.
 * onPostExecute closes the dialog, and reopens CartActivity only when that line is exactly
 * "success". Any other reply, a non-200 status or an exception ends in the failure toast.
 */
package com.example.developer.patientportal;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Removes one product from the patient's cart on the server, then reopens CartActivity so the
 * list shows without it. The progress dialog passed in is dismissed on both outcomes.
 */
public class RemoveCart extends AsyncTask<Void, Void, Void> {
    /**
     * Public and not final, so a caller can point the task at another endpoint before calling
     * execute().
     */
    public String SERVER_URL = "https://clinic-portal.example/AppTask/removeCart.php";
    Context context;
    String pid;
    /**
     * Stays empty when tb_user has no row, and the request is then sent with an empty phone.
     */
    String phone = "";
    /**
     * Holds the last reply line, or an exception's message; only the comparison in onPostExecute
     * reads it.
     */
    String Result = "";
    ProgressDialog progressDialog;

    public RemoveCart(String pid, Context context, ProgressDialog progressDialog) {
        this.pid = pid;
        this.context = context;
        this.progressDialog = progressDialog;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // the patient's phone, as CartActivity reads it
        SQLiteDatabase db = new MySQLiteHelper(context).getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM tb_user", null);
        if (cursor.moveToNext()) {
            // Only the first row is read, even if the table holds more than one.
            phone = cursor.getString(2);
        }
        db.close();
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            URL url = new URL(SERVER_URL);
            HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
            httpURLConnection.setRequestMethod("POST");
            String post = "pid=" + URLEncoder.encode(pid, "UTF-8") + "&phone=" + URLEncoder.encode(phone, "UTF-8");
            httpURLConnection.setDoOutput(true);
            httpURLConnection.getOutputStream().write(post.getBytes());
            httpURLConnection.connect();
            // Any other status leaves Result as "", which leads to the failure toast.
            if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream(), "UTF-8"));
                String Strline;
                // Each line overwrites Result, so only the final line counts: a reply of "ok" then
                // "success" is treated as success.
                while ((Strline = bufferedReader.readLine()) != null) {
                    Result = Strline;
                }
            }
        } catch (Exception e) {
            // getMessage() may return null; the constant-first equals below still gives false
            // then.
            Result = e.getMessage();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        progressDialog.dismiss();
        // The literal comes first, so a null Result is simply not a match.
        if ("success".equals(Result)) {
            Toast.makeText(context, "removed from cart", Toast.LENGTH_SHORT).show();
            try {
                // reopen the cart so it is listed again without the removed item
                context.startActivity(new Intent(context, CartActivity.class));
                ((Activity) context).finish();
            } catch (Exception e) {
            }
        } else {
            Toast.makeText(context, "could not remove from cart", Toast.LENGTH_SHORT).show();
        }
    }
}

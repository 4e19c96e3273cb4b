/*
 * Changes the user's password on a remote endpoint and, once the server confirms, stores a salted
 * hash of the new password in the local tb_user table. doInBackground posts the URL-encoded
 * password and phone number and joins every reply line into Result. onPostExecute dismisses the
 * caller's progress dialog and writes the hash only when Result is exactly "success". The static
 * hash method is also used by loginDoctor when caching doctor rows.
 */
package com.example.developer.patientportal;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Base64;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.UUID;

public class sendPassword extends AsyncTask<Void, Void, Void> {

    static final int PER = 10;
    static final int PER2 = 20;
    Context context;
    SQLiteDatabase db;
    String password;
    String phoneno;
    ProgressDialog progressDialog;
    public String SERVER_URL = "https://medical-portal.example/AppTask/changePassword.php";
    Bitmap image;
    BufferedReader bufferedReader;
    InputStreamReader inputStreamReader;
    int result;
    int COUNT = 0;
    /**
     * Holds all reply lines joined with no separator, or the text of an exception.
     */
    String Result="";



    public sendPassword(Context context,String password,    String phoneno,ProgressDialog progressDialog) {

        this.context = context;
        this.password = password;
        this.phoneno = phoneno;
        this.progressDialog = progressDialog;
    }


    /**
     * The form a password is kept in locally: "salt:digest", the SHA-256 of a random salt and the password.
     * Given a kept value, its salt is used again, so hash(typed, kept).equals(kept) tells a typed password.
     */
    static String hash(String password, String kept) {
        try {
            // With a stored value, the salt is the text before its first ':'; a random UUID
            // contains no ':', so for example "abc:XYZ" gives the salt "abc". A stored value with
            // no ':' makes substring throw, and the catch block rethrows that failure.
            String salt = kept == null ? UUID.randomUUID().toString() : kept.substring(0, kept.indexOf(':'));
            // The salt is placed in front of the password and the UTF-8 bytes of the result are
            // digested, so the same password hashes differently under each salt.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest((salt + password).getBytes("UTF-8"));
            // NO_WRAP keeps the Base64 on one line with no trailing newline, so the result
            // compares equal as a string; a 32-byte digest gives 44 characters.
            return salt + ":" + Base64.encodeToString(digest, Base64.NO_WRAP);
        } catch (Exception e) {
            // Checked failures, such as a missing algorithm or charset, become unchecked, so
            // callers need no try block.
            throw new IllegalStateException(e);
        }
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

            // Both values are URL-encoded, so an '&' in the password is sent as "%26".
            String data = "password="+URLEncoder.encode(password, "UTF-8")+"&phoneno="+URLEncoder.encode(phoneno, "UTF-8");

            httpURLConnection.setDoOutput(true);
            httpURLConnection.getOutputStream().write(data.getBytes());
            httpURLConnection.connect();
            result = httpURLConnection.getResponseCode();

            if (result == HttpURLConnection.HTTP_OK) {


                InputStreamReader inputStreamReader = new InputStreamReader(httpURLConnection.getInputStream(), "UTF-8");

                bufferedReader = new BufferedReader(inputStreamReader);

                String bufferedStrChunk = null;

                while ((bufferedStrChunk = bufferedReader.readLine()) != null) {

                    // Lines are joined with no separator, so a reply spread over several lines
                    // does not equal "success".
                    Result=Result+bufferedStrChunk;
                }

            }
        } catch (Exception e) {
            // The exception text replaces Result, which then goes through the same "success"
            // comparison.
            Result=String.valueOf(e.getMessage());
        }
        return null;

    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        progressDialog.dismiss();

        if (Result.equals("success")) {
            MySQLiteHelper sq = new MySQLiteHelper(context);
            db = sq.getWritableDatabase();
            ContentValues content = new ContentValues();
            // Each change stores a fresh random salt; the server receives the plain password,
            // while the device keeps only the hash.
            content.put("password", hash(password, null));
            // A null where clause updates every row of tb_user.
            db.update("tb_user", content, null, null);
            Toast.makeText(context,"password change", Toast.LENGTH_SHORT).show();
            db.close();
        }else {
            Toast.makeText(context,"password count not be change", Toast.LENGTH_SHORT).show();
        }
    }
}

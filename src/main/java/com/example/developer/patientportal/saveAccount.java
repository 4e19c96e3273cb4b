/*
 * Serves every registration form, since the endpoint URL and the field bundle both come from the
 * caller. doInBackground builds a form body and posts it, then keeps the last line of a 200 reply.
 * onPostExecute always dismisses the dialog first, then acts on that line. "success" finishes the
 * calling activity, "exist" marks the username field, and anything else, including "", shows a
 * failure toast.
 */
package com.example.developer.patientportal;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Posts a doctor, hospital or pharmacy registration: every field of the step-1 bundle (named by
 * the last part of its key, e.g. "...First1Activity.fname" is sent as fname) plus username and
 * password. The last line of the reply decides: "success", "exist" or a failure.
 */
public class saveAccount extends AsyncTask<Void, Void, String> {

    Activity activity;
    /**
     * These are set once in the constructor and only read in doInBackground.
     */
    String SERVER_URL, username, password;
    Bundle bundle;
    EditText txtusername;
    ProgressDialog progressDialog;

    public saveAccount(Activity activity, String SERVER_URL, Bundle bundle, String username, String password, EditText txtusername, ProgressDialog progressDialog) {
        this.activity = activity;
        this.SERVER_URL = SERVER_URL;
        this.bundle = bundle;
        this.username = username;
        this.password = password;
        this.txtusername = txtusername;
        this.progressDialog = progressDialog;
    }

    @Override
    protected String doInBackground(Void... voids) {
        String response = "";
        try {
            // A null username or password makes encode throw, which leaves the response "" and
            // ends in the failure toast.
            String data = "username=" + URLEncoder.encode(username, "UTF-8") + "&password=" + URLEncoder.encode(password, "UTF-8");
            for (String key : bundle.keySet()) {
                // The name sent is whatever follows the key's last dot; a key without a dot gives
                // -1 + 1 = 0, so the whole key is used. getString gives null for a missing or
                // non-string value, and String.valueOf then sends the text "null".
                data += "&" + key.substring(key.lastIndexOf('.') + 1) + "=" + URLEncoder.encode(String.valueOf(bundle.getString(key)), "UTF-8");
            }
            HttpURLConnection httpURLConnection = (HttpURLConnection) new URL(SERVER_URL).openConnection();
            httpURLConnection.setRequestMethod("POST");
            httpURLConnection.setDoOutput(true);
            httpURLConnection.getOutputStream().write(data.getBytes());
            httpURLConnection.connect();
            if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream(), "UTF-8"));
                String bufferedStrChunk;
                while ((bufferedStrChunk = bufferedReader.readLine()) != null) {
                    // Only the last line of the reply is compared in onPostExecute.
                    response = bufferedStrChunk;
                }
            }
        } catch (Exception ex) {
            // The result is "" or the last line read before the failure.
            return response;
        }
        return response;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        progressDialog.dismiss();
        // s starts as "" and is never set to null, so equals cannot throw here.
        if (s.equals("success")) {
            Toast.makeText(activity, "account saved, please login", Toast.LENGTH_LONG).show();
            activity.finish();
        } else if (s.equals("exist")) {
            txtusername.setError("phone or username already used!");
            txtusername.requestFocus();
        } else {
            Toast.makeText(activity, "account could not be saved", Toast.LENGTH_LONG).show();
        }
    }
}

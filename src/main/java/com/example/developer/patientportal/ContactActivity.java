/*
 * Shows contact details fetched from a remote getContact endpoint and offers a hidden admin login
 * entry. onCreate wires a long press on the image to reveal the login area, whose button opens
 * AdminLoginActivity, and starts the fetch only when a connected network exists. The task keeps
 * the parsed JSON array in a field, and onPostExecute dismisses the dialog and copies company
 * name, website, email, address and telephone into the text views. When offline no dialog is shown
 * and the fields keep their layout contents.
 */
package com.example.developer.patientportal;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactActivity extends AppCompatActivity {
    TextView txtcompany, txtwebsite, txtemail, txtphone, txtaddress;
    ImageView imageView;
    LinearLayout linearLogin;
    Button btnLogin;
    ProgressDialog progressDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setHomeButtonEnabled(true);
        setContentView(R.layout.activity_contact);
        txtcompany = (TextView) findViewById(R.id.txtcompany);
        txtwebsite = (TextView) findViewById(R.id.txtwebsite);
        txtemail = (TextView) findViewById(R.id.txtemail);
        txtphone = (TextView) findViewById(R.id.txtphone);
        txtaddress = (TextView) findViewById(R.id.txtaddress);
        imageView = (ImageView) findViewById(R.id.imageView);
        linearLogin = (LinearLayout) findViewById(R.id.linearLogin);
        btnLogin = (Button) findViewById(R.id.btnLogin);
        imageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                linearLogin.setVisibility(View.VISIBLE);
                // Returning false leaves the long press unconsumed, so the view can still handle
                // it further.
                return false;
            }
        });

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(ContactActivity.this, AdminLoginActivity.class));
            }
        });
        // There is no offline branch: no message is shown and progressDialog stays null.
        if (isOnLine()) {
            progressDialog = new ProgressDialog(this);
            // The dialog is not cancelable, so it stays up until onPostExecute dismisses it.
            progressDialog.setTitle("Doctor LoginAdmin");
            progressDialog.setMessage("please wait...");
            progressDialog.setCancelable(false);
            progressDialog.show();
            new getContact().execute();
        }
    }

    public boolean isOnLine() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isConnected());
    }

    class getContact extends AsyncTask<Void, Void, String> {
        String password, username;

        /**
         * Stays null when the request fails or no line parses; onPostExecute relies on that
         * reaching its outer catch.
         */
        JSONArray jsonArrayList = null;

        @Override
        protected String doInBackground(Void... voids) {
            String response = "";
            try {


                //Start a UrlConnection.
                URL url = new URL("https://clinic-portal.example/AppTask/getContact.php");

                HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setRequestMethod("POST");
                String userPassData = "";
                // The request body is just the key "username=" with an empty value.
                userPassData = "username=";
                httpURLConnection.setDoOutput(true);
                httpURLConnection.getOutputStream().write(userPassData.getBytes());
                httpURLConnection.connect();

                //the response
                if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    InputStream inputStream = httpURLConnection.getInputStream();
                    InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
                    BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                    String bufferedStrChunk = null;
                    // Each line replaces both the array and response, so only the last line
                    // survives; unlike the cart request, response is overwritten rather than
                    // appended.
                    while ((bufferedStrChunk = bufferedReader.readLine()) != null) {
                        jsonArrayList = new JSONArray(bufferedStrChunk);
                        response = bufferedStrChunk;
                    }
                }

            } catch (Exception e) {
            }
            return response;

        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Dismissed before parsing, so the dialog closes even when no data arrived.
            progressDialog.dismiss();
            try {

                // Every object writes to the same five views, so the last object in the array is
                // the one shown; a null array throws here and the outer catch leaves the views
                // untouched.
                for (int count = 0; count < jsonArrayList.length(); count++) {
                    try {
                        JSONObject JSObject = jsonArrayList.getJSONObject(count);
                        // The views are set one key at a time, so a missing key skips the
                        // remaining fields of that object while the ones already set stay.
                        txtcompany.setText(JSObject.getString("company_name"));
                        txtwebsite.setText(JSObject.getString("website"));
                        txtemail.setText(JSObject.getString("email"));
                        txtaddress.setText(JSObject.getString("address"));
                        txtphone.setText(JSObject.getString("telephone"));

                    } catch (JSONException e) {
                    }
                }

            } catch (Exception e) {
            }

        }
    }
}

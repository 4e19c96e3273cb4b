/*
 * Shows a code-entry screen and compares what the user types with a code handed in through the
 * starting Intent. Each button press first checks for a connected network with isOnLine; without
 * one it only shows a toast. On a match it starts TheTask to POST that code to a remote status
 * script, then opens ControlHomeActivity and finishes this screen at once, without waiting for the
 * POST's reply. A blank field or a mismatch puts an error on the field and keeps focus there.
 */
package com.example.developer.patientportal;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;

public class SecondActivity extends AppCompatActivity {
    Button btnVerify;
    EditText txtCode;
    /**
     * Expected code. onCreate sets it before any click can read it, and TheTask reads it on its
     * background thread to build the POST body.
     */
    String code="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_second);
        // The starting Intent must carry extras; with none, getExtras() returns null and this line
        // throws before the screen is built.
        code=getIntent().getExtras().getString("com.example.developer.patientportal.code");
        btnVerify=(Button)findViewById(R.id.btnVerify);
        txtCode=(EditText)findViewById(R.id.txtCode);

        //Font
        Typeface font=Typeface.createFromAsset(this.getAssets(),"Montserrat-Regular.ttf");
        TextView viewText=(TextView)findViewById(R.id.textView3);
        viewText.setTypeface(font);

        btnVerify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(isOnLine()){
                    // Only the blank check trims; the match compares the raw text, so " 1234 "
                    // does not equal "1234" and gets the "incorrect" error.
                    if(!txtCode.getText().toString().trim().isEmpty() && txtCode.getText().toString().equals(code)){

                        // The request runs on a background thread while this activity finishes on
                        // the next lines; the task keeps reading code from this instance.
                        new TheTask().execute();
                        Intent intent = new Intent(SecondActivity.this, ControlHomeActivity.class);
                        startActivity(intent);
                        finish();
                    }else{
                        // Picks which of the two failures to report: blank input first, anything
                        // else non-matching second.
                        if(txtCode.getText().toString().trim().isEmpty()){
                            txtCode.setError("required!!");
                            txtCode.requestFocus();
                        }else{
                            txtCode.setError("incorrect code number");
                            txtCode.requestFocus();
                        }
                    }
                }else{
                    Toast.makeText(SecondActivity.this, "no internet connection", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    /**
     * Returns true only when there is an active network and it reports itself connected; a null
     * NetworkInfo means no active network.
     */
    public boolean isOnLine() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Sends the code to the status script. It stores the HTTP status in result and returns the
     * last line of a 200 reply, or null for any other status or an IOException.
     */
    class TheTask extends AsyncTask<Void,Void,String> {
        JSONArray jsonArrayList;
        int result=0;
        @Override
        protected String doInBackground(Void... voids) {
            String response = null;
            try {

                URL url = new URL("https://patientportal.example/AppTask/setStatus.php");
                HttpURLConnection httpURLConnection=(HttpURLConnection)url.openConnection();
                httpURLConnection.setRequestMethod("POST");
                // The body is a single form field, e.g. code "1234" gives "key=1234".
                String urlParam="key="+code;
                httpURLConnection.setDoOutput(true);
                OutputStream outputStream = httpURLConnection.getOutputStream();
                outputStream.write(urlParam.getBytes());
                httpURLConnection.connect();

                //fetch response
                result=httpURLConnection.getResponseCode();
                // Only a 200 reply is read; any other status leaves response null.
                if(httpURLConnection.getResponseCode()==HttpURLConnection.HTTP_OK){
                    InputStream responseBody = httpURLConnection.getInputStream();
                    InputStreamReader inputStreamReader=new InputStreamReader(responseBody, "UTF-8");
                    BufferedReader bufferedReader=new BufferedReader(inputStreamReader);
                    String bufferedStrChunk =null;
                    // Each line overwrites the previous one, so a body "x\ny" yields "y".
                    while ( ( bufferedStrChunk = bufferedReader.readLine() ) != null ) {
                        response=bufferedStrChunk;
                    }
                }
            } catch (IOException e) {

            }

            return response;
        }

    }
}

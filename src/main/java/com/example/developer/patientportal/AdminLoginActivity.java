/*
 * A login screen that checks a username and password on the device, posts them to a remote login
 * endpoint on a background task, and opens MainPanelActivity when the reply is the text "success".
 * The login button runs the local checks, starts a LoginAdmin task, and swaps both buttons for the
 * progress bar. LoginAdmin's onPostExecute brings the buttons back and picks what to show from the
 * reply text and its own error field. The cancel button closes the screen.
 */
package com.example.developer.patientportal;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONArray;

public class AdminLoginActivity extends AppCompatActivity {
    EditText txtusername, txtpassword;
    Button btnLogin, btnCancel;
    ProgressBar progressBar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setHomeButtonEnabled(true);
        setContentView(R.layout.activity_admin_login);
        btnLogin = (Button) findViewById(R.id.btnLogin);
        btnCancel = (Button) findViewById(R.id.btnCancel);
        txtusername = (EditText) findViewById(R.id.txtusername);
        txtpassword = (EditText) findViewById(R.id.txtpassword);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);



        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // All four checks must pass before a request is sent. A length above 5 means at
                // least 6 characters, so "abc12" fails and "abc123" passes.
                if (isOnLine() == true && !txtusername.getText().toString().isEmpty() && !txtpassword.getText().toString().isEmpty() && txtpassword.getText().toString().length()>5){
                    LoginAdmin loginAdmin=new LoginAdmin(txtusername.getText().toString(),txtpassword.getText().toString());
                    loginAdmin.execute();
                    // Both buttons are hidden while the task runs, so a second tap cannot start
                    // another request. onPostExecute makes them visible again.
                    progressBar.setVisibility(View.VISIBLE);
                    btnCancel.setVisibility(View.GONE);
                    btnLogin.setVisibility(View.GONE);
                }else {
                    // The checks run in order and only the first failing one is reported. For
                    // example, an empty username while offline shows the username error and no
                    // network toast.
                    if (txtusername.getText().toString().isEmpty()){
                        txtusername.setError("username required!");
                        txtusername.requestFocus();
                    }else if(txtpassword.getText().toString().isEmpty()){
                        txtpassword.setError("password required!");
                        txtpassword.requestFocus();
                    }else if(txtpassword.getText().toString().length()<6){
                        txtpassword.setError("password required 6 digit!");
                        txtpassword.requestFocus();
                    }else if(isOnLine() != true){
                        Toast.makeText(getApplicationContext(),"no internet connection",Toast.LENGTH_LONG).show();

                    }
                }
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    /**
     * Returns false when there is no active network, and also when one exists but is not
     * connected.
     */
    public boolean isOnLine() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Runs the login POST off the main thread. doInBackground fills str or error, and
     * onPostExecute reads both on the main thread.
     */
    class LoginAdmin extends AsyncTask<Void,Void,String>
    {
        /**
         * Starts as "" so onPostExecute always receives a non-null string, even after an exception
         * or a non-200 status, and s.equals cannot throw.
         */
        String str ="";
        /**
         * Stays null unless doInBackground catches an exception. onPostExecute uses this to tell a
         * network failure from a rejected login.
         */
        String error;
        String username,password;
        JSONArray jsonArrayList=null;

        public LoginAdmin(String username,String password) {
            this.username = username;
            this.password = password;

        }

        @Override
        protected String doInBackground(Void... voids) {

            try{
                URL url = new URL("https://portal-api.example/AppTask/loginAdmin.php");
                HttpURLConnection httpURLConnection=(HttpURLConnection)url.openConnection();
                httpURLConnection.setRequestMethod("POST");
                // Form-encoded body with both values URL-encoded as UTF-8; for example "a b" is
                // sent as "a+b".
                String post_data= "username="+URLEncoder.encode(username,"UTF-8")+"&password="+URLEncoder.encode(password,"UTF-8");
                // Output has to be enabled before getOutputStream is called.
                httpURLConnection.setDoOutput(true);
                OutputStream OS = httpURLConnection.getOutputStream();
                OS.write(post_data.getBytes());
                httpURLConnection.connect();
                // Any status other than 200 leaves str as "", which onPostExecute reports as a
                // wrong username or password.
                int result=httpURLConnection.getResponseCode();
                if (result == HttpURLConnection.HTTP_OK) {
                    InputStreamReader inputStreamReader = new InputStreamReader(httpURLConnection.getInputStream(), "UTF-8");
                    BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

                    // only the last line of the response is kept
                    String bufferedStrChunk;
                    while ((bufferedStrChunk = bufferedReader.readLine()) != null) {
                        str = bufferedStrChunk;
                    }
                }

            }catch (Exception e){
                // String.valueOf turns a null message into the text "null". That keeps error
                // non-null, so the error toast is chosen over the credentials message.
                error = String.valueOf(e.getMessage());
            }

            return str;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            try {
                // The progress bar and buttons are restored first, whatever the outcome.
                progressBar.setVisibility(View.GONE);
                btnCancel.setVisibility(View.VISIBLE);
                btnLogin.setVisibility(View.VISIBLE);

                // Only an exact, case-sensitive "success" logs in. Any other reply falls through
                // to the error toast if an exception happened, or to the credentials message if
                // not.
                if (s.equals("success")){
                    startActivity(new Intent(AdminLoginActivity.this,MainPanelActivity.class));

                    Toast.makeText(getApplicationContext(),"welcome Admin",Toast.LENGTH_SHORT).show();

                }else if (error != null) {
                    Toast.makeText(getApplicationContext(),error,Toast.LENGTH_SHORT).show();
                }else {
                    Toast.makeText(getApplicationContext(),"incorrect username or password",Toast.LENGTH_SHORT).show();
                }


            }catch (Exception ex){
                Toast.makeText(getApplicationContext(),ex.getMessage(),Toast.LENGTH_SHORT).show();
            }
        }
    }

}

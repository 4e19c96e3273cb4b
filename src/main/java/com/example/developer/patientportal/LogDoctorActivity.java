/*
 * Runs one login screen for three kinds of account, chosen by the "moduletype" extra: "Doctor",
 * "Hospital" or "Pharmacy". That value picks the title, the button backgrounds, the registration
 * screen and which AsyncTask runs. On login, the fields and connectivity are checked and a
 * progress dialog is shown. The matching task then posts the username and password as a form to a
 * server script, keeps the last response line and parses it as a JSON array. onPostExecute runs on
 * the UI thread and dismisses the shared progressDialog. It flags the exact "incorrect username or
 * password" reply on the username field. Otherwise it inserts the returned account into the local
 * tb_user table with a hashed password and opens that role's home activity.
 */
package com.example.developer.patientportal;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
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
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LogDoctorActivity extends AppCompatActivity {

    String status;
    EditText txtusername,txtpassword;
    TextView txtCreateAccount,txtForgetPassword;
    Button btnLogin,btnCancel;
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log_doctor);
        Bundle bd = getIntent().getExtras();
        // status is read once and compared with equals in every handler, so the launching intent
        // has to carry this extra. A value other than the three names leaves the title and
        // backgrounds at their layout defaults, and the login and register buttons do nothing.
        status = bd.getString("com.example.developer.patientportal.moduletype");
        TextView textView27 = (TextView)findViewById(R.id.textView27);
        txtusername = (EditText)findViewById(R.id.txtusername);
        txtpassword = (EditText)findViewById(R.id.txtpassword);

        txtCreateAccount = (TextView) findViewById(R.id.txtCreateAccount);
        txtForgetPassword = (TextView)findViewById(R.id.txtForgetPassword);

        txtCreateAccount.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (status.equals("Doctor")) {
                    startActivity(new Intent(LogDoctorActivity.this, RegDoctorActivity.class));
                }else if (status.equals("Hospital")){
                    startActivity(new Intent(LogDoctorActivity.this, RegHospitalActivity.class));
                }else if (status.equals("Pharmacy")){
                    startActivity(new Intent(LogDoctorActivity.this, RegPharmacyActivity.class));
                }
            }


        });

        btnLogin = (Button) findViewById(R.id.btnLogin);
        btnCancel = (Button) findViewById(R.id.btnCancel);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        if (status.equals("Doctor")){
            textView27.setText("DOCTOR LOGIN");

            btnLogin.setBackgroundResource(R.drawable.backclinic);
            btnCancel.setBackgroundResource(R.drawable.backclinic2);

        }else if (status.equals("Hospital")){
            textView27.setText("HOSPITAL LOGIN");

            btnLogin.setBackgroundResource(R.drawable.backclinic3);
            btnCancel.setBackgroundResource(R.drawable.backclinic);
        }else if (status.equals("Pharmacy")){
            textView27.setText("PHARMACY LOGIN");

            btnLogin.setBackgroundResource(R.drawable.backclinic4);
            btnCancel.setBackgroundResource(R.drawable.backclinic);
        }
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Connectivity and both fields are checked together. The else-branches then report
                // only the first problem, in this order: empty username, empty password, offline.
                // For example, when offline with an empty username, the username error is shown
                // instead of the "no internet access" toast.
                if (isOnLine() && !txtusername.getText().toString().isEmpty() && !txtpassword.getText().toString().isEmpty()) {
                    if (status.equals("Doctor")) {
                        // progressDialog is an activity field that the running task's
                        // onPostExecute dismisses, so it has to be assigned before execute is
                        // called.
                        progressDialog = new ProgressDialog(LogDoctorActivity.this);
                        progressDialog.setTitle("Doctor Login");
                        progressDialog.setMessage("please wait...");
                        progressDialog.setCancelable(false);
                        progressDialog.show();
                        new Login(txtusername.getText().toString(), txtpassword.getText().toString()).execute();
                    }else if (status.equals("Hospital")){
                        progressDialog = new ProgressDialog(LogDoctorActivity.this);
                        progressDialog.setTitle("Hospital Login");
                        progressDialog.setMessage("please wait...");
                        progressDialog.setCancelable(false);
                        progressDialog.show();
                        new HospitalLogin(txtusername.getText().toString(), txtpassword.getText().toString()).execute();
                    }else if (status.equals("Pharmacy")){
                        progressDialog = new ProgressDialog(LogDoctorActivity.this);
                        progressDialog.setTitle("Pharmacy Login");
                        progressDialog.setMessage("please wait...");
                        progressDialog.setCancelable(false);
                        progressDialog.show();
                        new PharmacyLogin(txtusername.getText().toString(), txtpassword.getText().toString()).execute();
                    }
                }else if (txtusername.getText().toString().isEmpty()){
                    txtusername.setError("username required!");
                    txtusername.requestFocus();
                }else if (txtpassword.getText().toString().isEmpty()){
                    txtpassword.setError("password required!");
                    txtpassword.requestFocus();
                }else if (!isOnLine()) {
                    Toast.makeText(getApplicationContext(), "no internet access", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    /**
     * Returns true only when an active network exists and reports itself connected; a null network
     * info means no network.
     */
    public boolean isOnLine(){
        ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni != null && ni.isConnected()){
            return true;
        }else{
            return false;
        }
    }

    /**
     * Logs a doctor in against the server. The response lines are read on a background thread, and
     * the parsed account rows are stored locally on the UI thread.
     */
    class Login extends AsyncTask<Void,Void,String> {
        /**
         * Starts empty, so the catch in doInBackground can tell whether any response line was read
         * before a failure.
         */
        String result = "";

        String username, password;
        HttpURLConnection httpURLConnection = null;
        /**
         * Stays null when the server does not answer 200 or sends no parsable line. onPostExecute
         * then fails on length() and ends in its outer catch.
         */
        JSONArray jsonArrayList = null;

        Login(String username,String password){
            this.username=username;
            this.password=password;
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                URL url = new URL("https://portal.example/AppTask/loginDoctor.php");
                httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setRequestMethod("POST");
                String myInput = null;
                // Each value is URL-encoded so that '&' or '=' in it cannot split the form; for
                // example "a&b" is sent as "a%26b".
                myInput = "username=" + URLEncoder.encode(username, "UTF-8") + "&password=" + URLEncoder.encode(password, "UTF-8");

                httpURLConnection.setDoOutput(true);
                //OutputStream : data being sent
                OutputStream OS = httpURLConnection.getOutputStream();
                OS.write(myInput.getBytes());

                // getOutputStream has already opened the connection, so this call has no further
                // effect.
                httpURLConnection.connect();
                //BufferedReader : data being recieved
                if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    InputStreamReader inputStreamReader = new InputStreamReader(httpURLConnection.getInputStream(), "UTF-8");
                    BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                    String bufferedStrChunk = null;
                    // Each line replaces result before it is parsed. A plain-text line such as
                    // "incorrect username or password" therefore stays in result when its JSON
                    // parse throws, and the catch returns it.
                    while ((bufferedStrChunk = bufferedReader.readLine()) != null)
                    {
                        result = bufferedStrChunk;
                        jsonArrayList = new JSONArray(bufferedStrChunk);
                    }
                }


            } catch (Exception ex) {
                // nothing read: the connection failed, and its message is shown
                return result.isEmpty() ? String.valueOf(ex.getMessage()) : result;
            }

            return result;

        }



        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Only this exact reply text is treated as a credential error. Any other non-JSON
            // text, or an exception message, goes to the else-branch and ends as a toast.
            if (result.equals("incorrect username or password")) {
                progressDialog.dismiss();
                txtusername.setError(result);
                txtusername.requestFocus();
            }else {
                progressDialog.dismiss();
                int i = 0;
                try {
                    // One tb_user row is inserted for each element of the array. A null array
                    // throws NullPointerException, which the outer catch turns into a toast of
                    // result; after a non-200 reply that toast is empty.
                    for (i = 0; i < jsonArrayList.length(); i++) {
                        // A missing key such as "phone" skips only that element, and the
                        // JSONException is dropped without a message.
                        try {
                            JSONObject JSObject = jsonArrayList.getJSONObject(i);
                            MySQLiteHelper myHelper = new MySQLiteHelper(getApplicationContext());
                            SQLiteDatabase db = myHelper.getWritableDatabase();
                            ContentValues cv = new ContentValues();
                            cv.put("name", JSObject.getString("firstname") + " " + JSObject.getString("lastname"));
                            cv.put("phone_number", JSObject.getString("phone"));
                            cv.put("username", JSObject.getString("username"));
                            // The stored password is the output of sendPassword.hash with a null
                            // second argument, not the text sent by the server.
                            cv.put("password", sendPassword.hash(JSObject.getString("password"), null));
                            cv.put("status", "Doctor");
                            cv.put("address", JSObject.getString("address"));

                            // SQLiteDatabase.insert returns the new row id, or -1 on failure, so
                            // any positive value means the row was stored.
                            long ls = db.insert("tb_user", null, cv);
                            if (ls > 0) {
                                // The home activity is started for each element that inserts, and
                                // the login screen stays on the back stack beneath it.
                                startActivity(new Intent(LogDoctorActivity.this, DoctorHomeActivity.class));
                            } else {
                                Toast.makeText(getApplicationContext(), "information could not be send", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException ex) {
                        }
                    }
                } catch (Exception ex) {
                    Toast.makeText(getApplicationContext(), result, Toast.LENGTH_SHORT).show();
                }
            }
        }

    }

    /**
     * Logs a hospital in with the same request and reply handling as Login. On success it reads
     * the "name" and "telephone" keys and refuses accounts whose status is "BLOCK".
     */
    class HospitalLogin extends AsyncTask<Void,Void,String> {
        String result = "";

        String username, password;
        HttpURLConnection httpURLConnection = null;
        JSONArray jsonArrayList = null;

        HospitalLogin(String username, String password){
            this.username=username;
            this.password=password;
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                URL url = new URL("https://portal.example/AppTask/loginHospital.php");
                httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setRequestMethod("POST");
                String myInput = null;
                myInput = "username=" + URLEncoder.encode(username, "UTF-8") + "&password=" + URLEncoder.encode(password, "UTF-8");

                httpURLConnection.setDoOutput(true);
                //OutputStream : data being sent
                OutputStream OS = httpURLConnection.getOutputStream();
                OS.write(myInput.getBytes());

                httpURLConnection.connect();
                //BufferedReader : data being recieved
                if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    InputStreamReader inputStreamReader = new InputStreamReader(httpURLConnection.getInputStream(), "UTF-8");
                    BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                    String bufferedStrChunk = null;
                    while ((bufferedStrChunk = bufferedReader.readLine()) != null)
                    {
                        result = bufferedStrChunk;
                        jsonArrayList = new JSONArray(bufferedStrChunk);
                    }
                }


            } catch (Exception ex) {
                // nothing read: the connection failed, and its message is shown
                return result.isEmpty() ? String.valueOf(ex.getMessage()) : result;
            }

            return result;

        }



        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result.equals("incorrect username or password")) {
                progressDialog.dismiss();
               txtusername.setError(result);
                txtusername.requestFocus();
            }else {
                progressDialog.dismiss();
                // i stays 0, so the check below only guards against an empty array.
                int i = 0;

                try {

                    // only the first returned account is handled
                    if (i < jsonArrayList.length()) {
                        try {
                            JSONObject JSObject = jsonArrayList.getJSONObject(i);
                            // A status of exactly "BLOCK" stops the local insert and shows the
                            // blocked-account toast; any other value continues. A missing "status"
                            // key throws JSONException, which drops the element with no message.
                            if (!(JSObject.getString("status").equals("BLOCK"))){
                                MySQLiteHelper myHelper = new MySQLiteHelper(getApplicationContext());
                                SQLiteDatabase db = myHelper.getWritableDatabase();
                                ContentValues cv = new ContentValues();
                                cv.put("name", JSObject.getString("name"));
                                cv.put("phone_number", JSObject.getString("telephone"));
                                cv.put("username", JSObject.getString("username"));
                                cv.put("password", sendPassword.hash(JSObject.getString("password"), null));
                                // The status column records the role, so tb_user can hold doctor,
                                // hospital and pharmacy accounts side by side.
                                cv.put("status", "Hospital");
                                cv.put("address", JSObject.getString("address"));
                                long ls = db.insert("tb_user", null, cv);
                                if (ls > 0) {
                                    startActivity(new Intent(LogDoctorActivity.this, HospitalHomeActivity.class));
                                } else {
                                    Toast.makeText(getApplicationContext(), "information could not be send", Toast.LENGTH_SHORT).show();
                                }
                            }else{
                                Toast.makeText(getApplicationContext(), "your account has been block!  please contact system for help", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException ex) {
                        }
                    }
                } catch (Exception ex) {
                    Toast.makeText(getApplicationContext(), result, Toast.LENGTH_SHORT).show();
                }
            }
        }

    }

    /**
     * Logs a pharmacy in with the same request and reply handling as Login. It reads the
     * "pharmacyname" and "telephone" keys and opens PharmacyHomeActivity.
     */
    class PharmacyLogin extends AsyncTask<Void,Void,String> {
        String result = "";

        String username, password;
        HttpURLConnection httpURLConnection = null;
        JSONArray jsonArrayList = null;

        PharmacyLogin(String username,String password){
            this.username=username;
            this.password=password;
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                URL url = new URL("https://portal.example/AppTask/loginPharmacy.php");
                httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setRequestMethod("POST");
                String myInput = null;
                myInput = "username=" + URLEncoder.encode(username, "UTF-8") + "&password=" + URLEncoder.encode(password, "UTF-8");

                httpURLConnection.setDoOutput(true);
                //OutputStream : data being sent
                OutputStream OS = httpURLConnection.getOutputStream();
                OS.write(myInput.getBytes());

                httpURLConnection.connect();
                //BufferedReader : data being recieved
                if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    InputStreamReader inputStreamReader = new InputStreamReader(httpURLConnection.getInputStream(), "UTF-8");
                    BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                    String bufferedStrChunk = null;
                    while ((bufferedStrChunk = bufferedReader.readLine()) != null)
                    {
                        result = bufferedStrChunk;
                        jsonArrayList = new JSONArray(bufferedStrChunk);
                    }
                }


            } catch (Exception ex) {
                // nothing read: the connection failed, and its message is shown
                return result.isEmpty() ? String.valueOf(ex.getMessage()) : result;
            }

            return result;

        }



        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result.equals("incorrect username or password")) {
                progressDialog.dismiss();
                txtusername.setError(result);
                txtusername.requestFocus();
                // Returning early keeps the rest of the method for successful replies, which has
                // the same effect as the if/else in the other two tasks.
                return;
            }

            progressDialog.dismiss();
            int i = 0;
            try {
                // Each element is stored and opens the pharmacy home screen on its own, and a null
                // array falls to the catch below.
                for (i = 0; i < jsonArrayList.length(); i++) {
                    try {
                        JSONObject JSObject = jsonArrayList.getJSONObject(i);
                        MySQLiteHelper myHelper = new MySQLiteHelper(getApplicationContext());
                        SQLiteDatabase db = myHelper.getWritableDatabase();
                        ContentValues cv = new ContentValues();
                        cv.put("name", JSObject.getString("pharmacyname"));
                        cv.put("phone_number", JSObject.getString("telephone"));
                        cv.put("username", JSObject.getString("username"));
                        // The password is hashed the same way as in the other two tasks, so the
                        // rows stored by all three roles match in form.
                        cv.put("password", sendPassword.hash(JSObject.getString("password"), null));
                        cv.put("status", "Pharmacy");
                        cv.put("address", JSObject.getString("address"));
                        long ls = db.insert("tb_user", null, cv);
                        if (ls > 0) {
                            startActivity(new Intent(LogDoctorActivity.this, PharmacyHomeActivity.class));
                        } else {
                            Toast.makeText(getApplicationContext(), "information could not be send", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException ex) {
                    }
                }
            } catch (Exception ex) {
                Toast.makeText(getApplicationContext(), result, Toast.LENGTH_SHORT).show();
            }
        }

    }



}

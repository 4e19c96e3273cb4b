/*
 * Registers a client in several steps. The register button first needs a connection and checkIt's
 * validation, then TheTask posts name, phone, address, username and password to the server. On a
 * "success,<code>" reply it saves the user in the local tb_user table, with the password passed
 * through sendPassword.hash, stores the code in newCode and asks for SEND_SMS. Once the permission
 * is granted, onRequestPermissionsResult texts the code to the entered phone and opens
 * SecondActivity with the code. An "exist" reply flags the phone field, and any other reply flags
 * txtMessage.
 */
package com.example.developer.patientportal;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.telephony.gsm.SmsManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONArray;

public class RegisterFragment extends Fragment {
    TextView txtMessage;
    EditText txtname, txtphone, txtaddress, txtusername, txtpassword;
    View rootView;
    Button btnRegister;
    ProgressBar progressBar;
    ProgressDialog progressDialog;

    /**
     * True only when an active network exists and is connected.
     */
    public  boolean isOnLine(){
        ConnectivityManager cm= (ConnectivityManager)getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo=cm.getActiveNetworkInfo();
        return netInfo !=null && netInfo.isConnected();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_register, container, false);
    try {

        txtMessage = (TextView) rootView.findViewById(R.id.txtMessage);
        txtname = (EditText) rootView.findViewById(R.id.txtname);
        txtphone = (EditText) rootView.findViewById(R.id.txtphone);
        txtaddress = (EditText) rootView.findViewById(R.id.txtaddress);
        txtusername = (EditText) rootView.findViewById(R.id.txtusername);
        txtpassword = (EditText) rootView.findViewById(R.id.txtpassword);
        TextView nameheader = (TextView) rootView.findViewById(R.id.textView8);
        btnRegister = (Button) rootView.findViewById(R.id.btnRegister);
        // The font is loaded from assets and applied to the header, message, name, phone, address
        // and button; the username and password fields keep the default font.
        Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "Montserrat-Regular.ttf");
        nameheader.setTypeface(typeface);
        txtMessage.setTypeface(typeface);
        txtname.setTypeface(typeface);
        txtphone.setTypeface(typeface);
        txtaddress.setTypeface(typeface);
        btnRegister.setTypeface(typeface);
        btnRegister.setText("Register");
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Because of short-circuiting, checkIt runs only when online, so offline taps show
                // no field errors and do nothing.
                if (isOnLine() && checkIt()) {
                    progressDialog = new ProgressDialog(getActivity());
                    progressDialog.setMessage("please wait...");
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                    // The untrimmed text is sent, even though checkIt tests trimmed values.
                    RegisterFragment.TheTask theTask = new RegisterFragment.TheTask(txtname.getText().toString(), txtphone.getText().toString(), txtaddress.getText().toString(), txtusername.getText().toString(), txtpassword.getText().toString());
                    theTask.execute();
                }
            }
        });
    }catch (Exception ex){}
        return rootView;
    }
    /**
     * Empty until a successful reply sets it; both the SMS text and the SecondActivity extra read
     * it.
     */
    String newCode = "";
    /**
     * Sends msg to phone and then opens SecondActivity with newCode. If sending throws, the
     * exception is printed and no navigation happens. The context and toast parameters are not
     * read.
     */
    public void sendMessage(Context context, String phone, String msg, String toast) {
        try {
            SmsManager smgr = SmsManager.getDefault();
            smgr.sendTextMessage(phone, "10150", msg, null, null);

            Intent intent = new Intent(getActivity(),SecondActivity.class);
            intent.putExtra("com.example.developer.patientportal.code",newCode);
            startActivity(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Must match the request code passed to requestPermissions in TheTask.onPostExecute, or the
     * SMS is never sent.
     */
    private static int PERM_CODE = 10;
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The SMS is sent only when request 10 is granted; the branch for code 20 has no body. If
        // the permission is denied, the user stays on this screen with the local row already
        // inserted.
        if (requestCode == PERM_CODE && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            sendMessage(getActivity(), txtphone.getText().toString(), "Your Verification Code:  " + newCode, "");
        } else if (requestCode == 20 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

        }
    }
    SQLiteDatabase db;
    /**
     * Checks the fields in screen order and stops at the first failure, setting an error and focus
     * on that field only. Passwords are trimmed before the length check: "abcd" fails and "abcde"
     * passes.
     */
    private boolean checkIt() {
        boolean ret = true;
        if (txtname.getText().toString().trim().isEmpty()) {
            ret = false;
            txtname.setError("name required!!");
            txtname.requestFocus();
        } else if (txtphone.getText().toString().trim().isEmpty()) {
            ret = false;
            txtphone.setError("phone  number required!!");
            txtphone.requestFocus();
        } else if (txtaddress.getText().toString().trim().isEmpty()) {
            ret = false;
            txtaddress.setError("address required!!");
            txtaddress.requestFocus();
        } else if (txtusername.getText().toString().trim().isEmpty()) {
            ret = false;
            txtusername.setError("username required!!");
            txtusername.requestFocus();
        } else if (txtpassword.getText().toString().trim().isEmpty()) {
            ret = false;
            txtpassword.setError("password required!!");
            txtpassword.requestFocus();
        } else if (txtpassword.getText().toString().trim().length() < 5) {
            ret = false;
            txtpassword.setError("password require at list 5 digit");
            txtpassword.requestFocus();
        }


        return ret;
    }

    /**
     * Posts the registration form and returns the last line of the server reply, or "" if the
     * request failed or did not return 200.
     */
    class TheTask extends AsyncTask<Void, Void, String> {

        int result = 0;
        String name="", phone="", address="", username="", password="", email;
        public String SERVER_URL = "https://portal.example/AppTask/saveClient.php";
        JSONArray jsonArrayList;
        public TheTask(String name, String phone, String address, String username, String password) {
            super();
            this.name=name;
            this.phone=phone;
            this.address=address;
            this.username=username;
            this.password = password;
        }
        @Override
        protected String doInBackground(Void... voids) {
            URL url;
            String response = "";
            try {
                url = new URL(SERVER_URL);
                HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setRequestMethod("POST");
                String post_data = "name=" + URLEncoder.encode(name, "UTF-8") + "&phone=" + URLEncoder.encode(phone, "UTF-8") + "&address=" + URLEncoder.encode(address, "UTF-8") + "&username=" + URLEncoder.encode(username, "UTF-8") + "&password=" + URLEncoder.encode(password, "UTF-8");
                httpURLConnection.setDoOutput(true);
                httpURLConnection.getOutputStream().write(post_data.getBytes());
                httpURLConnection.connect();
                // The status code is read before the body; only 200 leads to the reply being read.
                result = httpURLConnection.getResponseCode();
                if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    InputStreamReader streamReader = new InputStreamReader(httpURLConnection.getInputStream(), "UTF-8");
                    BufferedReader reader = new BufferedReader(streamReader);
                    String bufferedStrChunk = null;
                    // Each line overwrites response, so only the final line reaches onPostExecute.
                    while ((bufferedStrChunk = reader.readLine()) != null) {
                        response = bufferedStrChunk;
                    }

                }
            } catch (IOException ex) {
                return response;
            }
            return response;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                progressDialog.dismiss();
                // reply is "status,code"
                String[] getPiace = s.split(",");
                // For "success,4821", newCode becomes "4821". A bare "success" without a comma
                // makes index 1 throw; the catch then closes the dialog and skips the local
                // insert. An empty reply splits to [""] and goes to the last branch.
                if (getPiace[0].equals("success")) {
                    newCode =getPiace[1];
                    MySQLiteHelper mySQLiteHelper = new MySQLiteHelper(getActivity());
                    db = mySQLiteHelper.getWritableDatabase();
                    ContentValues cv = new ContentValues();
                    cv.put("name", name);
                    // The phone is stored as typed, and ProfileDetails3 later reads this column to
                    // look the record up.
                    cv.put("phone_number", phone);
                    cv.put("username", username);
                    cv.put("password", sendPassword.hash(password, null));
                    cv.put("address", address);
                    db.insert("tb_user", null, cv);
                    db.close();
                    // The SMS is not sent here; it goes out from onRequestPermissionsResult once
                    // PERM_CODE is granted.
                    requestPermissions(new String[]{Manifest.permission.SEND_SMS}, PERM_CODE);
                } else if (getPiace[0].equals("exist")) {
                    txtphone.setError("phone already used! use another number");
                    txtphone.requestFocus();
                } else {
                    txtMessage.setError("could not be register");
                    txtMessage.requestFocus();
                }
                progressDialog.dismiss();

            } catch (Exception ex) {
                progressDialog.dismiss();
            }

        }
    }


}

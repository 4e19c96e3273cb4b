/*
 * Shows the user's investigation payment history. onCreate reads a phone number from the local
 * tb_user table and checks for a network connection. If one is available, it shows a progress
 * dialog and starts TheTask, which posts the number to the server and parses the reply into a
 * JSONArray on a background thread. On the main thread, onPostExecute turns each array element
 * into a GetInvHistory, hands the list to InvHistoryAdapter on the RecyclerView, and dismisses the
 * dialog. The dialog is shared between onCreate and the task, so it must exist before the task is
 * executed.
 */
package com.example.developer.patientportal;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InvHistoryActivity extends AppCompatActivity {
    /**
     * Opened and closed within onCreate only; nothing else in this class touches it.
     */
    SQLiteDatabase db;
    /**
     * Created only on the online path, just before TheTask runs; the task dismisses it on both its
     * success and failure paths.
     */
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle("Investigation History");
        setContentView(R.layout.activity_inv_history);

        try {
            MySQLiteHelper mySQLiteHelper = new MySQLiteHelper(this);
            db = mySQLiteHelper.getWritableDatabase();

            //get the user's phone number from the local db
            String strPhoneNumber = "";
            // The loop overwrites strPhoneNumber on every row, so the third column (index 2) of
            // the last row wins; with no rows the value stays empty and the request is posted with
            // no number.
            Cursor cursor = db.rawQuery("SELECT * FROM tb_user", null, null);
            while (cursor.moveToNext()) {
                strPhoneNumber = cursor.getString(2);
            }

            // Closed before any network work, since only the phone number is needed after this
            // point.
            db.close();

            // When offline, neither the dialog nor the task is created, so the list stays empty
            // and only the toast appears.
            if (isOnLine()) {

                progressDialog = new ProgressDialog(this);
                progressDialog.setMessage("please wait...");
                // Cancelling hides the dialog but does not stop TheTask, which still calls dismiss
                // on it later.
                progressDialog.setCancelable(true);
                progressDialog.show();

                new TheTask(strPhoneNumber).execute();
            } else {
                Toast.makeText(getApplicationContext(), "no internet connection", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception ex) {
            // Failures while opening or reading the local database, such as a missing table, end
            // here and are shown as the exception message.
            Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Returns true only when the system reports an active network that is connected; a null active
     * network counts as offline. This checks device state, not whether the server answers.
     */
    public boolean isOnLine(){
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected()) {
            return true;
        }
        return false;
    }

    /**
     * One history record as parsed in onPostExecute; values are set only through the constructor
     * and read through the getters by InvHistoryAdapter.
     */
    public class GetInvHistory
    {
        String centername;
        String kipimo;
        String paymethod;
        String phonenumber;
        String paydate;
        String paystatus;
        double amount;
        GetInvHistory(String centername,String kipimo,String paymethod,String  phonenumber
                ,String  paydate,String paystatus,double amount)
        {
            this.centername=centername;
            this.kipimo=kipimo;
            this.paymethod=paymethod;
            this.phonenumber=phonenumber;
            this.paydate=paydate;
            this.paystatus=paystatus;
            this.amount=amount;
        }

        public String getCentername() {
            return centername;
        }

        public String getKipimo() {
            return kipimo;
        }

        public String getPaymethod() {
            return paymethod;
        }

        public String getPhonenumber() {
            return phonenumber;
        }

        public String getPaydate() {
            return paydate;
        }

        public String getPaystatus() {
            return paystatus;
        }

        public double getAmount() {
            return amount;
        }
    }

    /**
     * Runs the request off the main thread; doInBackground leaves the parsed array in
     * jsonArrayList, which onPostExecute reads afterwards on the main thread.
     */
    class TheTask extends AsyncTask<Void, Void, String> {
        String messageStatus = "";
        int result = 0;
        JSONArray jsonArrayList;
        String phone;

        TheTask(String phone) {
            this.phone = phone;
        }

        @Override
        protected String doInBackground(Void... voids) {
            String str = null;
            try {
                URL url = new URL("https://portal.example/AppTask/getvipimoHistory.php");
                HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();

                //sending POST Request
                httpURLConnection.setRequestMethod("POST");

                //creating data to post
                String data = "phone=" + phone;

                //sending data to server
                httpURLConnection.setDoOutput(true);
                // Writing the body opens the connection, so the following connect() call has no
                // further effect.
                httpURLConnection.getOutputStream().write(data.getBytes());

                httpURLConnection.connect();

                // The response code is cached by HttpURLConnection, so the second call below does
                // not send another request.
                result = httpURLConnection.getResponseCode();
                //get http code status
                if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {

                    InputStreamReader streamReader = new InputStreamReader(httpURLConnection.getInputStream(), "UTF-8");
                    BufferedReader bufferedReader = new BufferedReader(streamReader);
                    //read from inputstream line by line

                    String strlines;
                    // Each line is parsed as a whole JSON array and replaces the previous one, so
                    // the reply must be a single-line array; only the last line's array reaches
                    // onPostExecute, which ignores the returned string.
                    while ((strlines = bufferedReader.readLine()) != null) {
                        jsonArrayList = new JSONArray(strlines);
                        str = str + strlines;
                    }
                }
            } catch (IOException e) {
            } catch (JSONException e2) {
            }
            return str;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            try {
                ArrayList<GetInvHistory> getInvHistories = new ArrayList<>();

                // If the request failed, jsonArrayList is still null and this loop throws; the
                // outer catch then dismisses the dialog and toasts the exception message, and no
                // list is shown.
                for (int n = 0; n < jsonArrayList.length(); n++) {

                    // A missing key skips only that element. An amount Double.parseDouble cannot
                    // read throws NumberFormatException, which this catch does not handle, so the
                    // whole list ends in the outer catch. An amount of "2500" becomes 2500.0.
                    try {
                        JSONObject item = jsonArrayList.getJSONObject(n);
                        getInvHistories.add(new GetInvHistory(item.getString("center_name"),item.getString("kipimo")
                                ,item.getString("paymethod"),item.getString("phoneno")
                                ,item.getString("paydate"),item.getString("paystatus")
                                ,Double.parseDouble(item.getString("amount"))));

                    } catch (JSONException e) {
                    }
                }

                // The adapter is set even for an empty list, so an empty history shows an empty
                // view rather than an error.
                RecyclerView recyclerView = findViewById(R.id.recyclerView);
                RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(InvHistoryActivity.this);
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setHasFixedSize(true);
                RecyclerView.Adapter adapter = new InvHistoryAdapter(getInvHistories, InvHistoryActivity.this);
                recyclerView.setAdapter(adapter);

                progressDialog.dismiss();
            } catch (Exception ex) {
                progressDialog.dismiss();
                Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    }
}

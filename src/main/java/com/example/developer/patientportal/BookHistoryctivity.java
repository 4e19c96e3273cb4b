/*
 * Shows the doctor appointment history for the phone number saved in the local user table.
 * onCreate reads that number and, when a network is available, shows a progress dialog and starts
 * TheTask. TheTask posts the number in the background and keeps the parsed JSON array. Its
 * onPostExecute turns each array entry into a GetAppHistory holder, hands the list to
 * DoctorAppAdapter and dismisses the dialog.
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
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookHistoryctivity extends AppCompatActivity {
    SQLiteDatabase db;
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle("Doctor Appointment History");
        setContentView(R.layout.activity_book_history);
        try{
            MySQLiteHelper mySQLiteHelper = new MySQLiteHelper(this);
            db = mySQLiteHelper.getWritableDatabase();
            // The loop keeps column 2 of the last tb_user row. With no rows, the phone stays empty
            // and is posted that way.
            Cursor cs = db.rawQuery("SELECT * FROM tb_user", null, null);
            String phoneno="";
            while (cs.moveToNext()) {
                phoneno=cs.getString(2);
            }
            // The database is closed before the network request starts.
            db.close();
            // When offline, only a toast is shown; no dialog or task is started, and the list
            // stays empty.
            if(isOnLine()) {
                progressDialog = new ProgressDialog(this);
                progressDialog.setMessage("please wait...");
                progressDialog.setCancelable(true);
                progressDialog.show();
                new TheTask(phoneno).execute();
            }
            else{
                Toast.makeText(getApplicationContext(),"no internet connection",Toast.LENGTH_SHORT).show();
            }

        }catch (Exception e){

        }
    }
    public boolean isOnLine() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected()) {
            return true;
        }
        return false;
    }

    /**
     * jsonArrayList carries the parsed reply from the background thread to onPostExecute. The int
     * result field only records the HTTP status.
     */
    class TheTask extends AsyncTask<Void, Void, String> {
        JSONArray jsonArrayList;
        String phone;
        String messageStatus="";
        int result=0;

        TheTask(String phone) {
            this.phone=phone;
        }
        @Override
        protected String doInBackground(Void... voids) {
            String result = null;
            try {
                URL url = new URL("https://portal.example/AppTask/getDoctorAppHistory.php");
                HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setRequestMethod("POST");
                // String.valueOf turns a null phone into the text "null", so the encoder never
                // receives null.
                String postData="phone="+URLEncoder.encode(String.valueOf(phone),"UTF-8");
                httpURLConnection.setDoOutput(true);
                OutputStream outputStream= httpURLConnection.getOutputStream();
                outputStream.write(postData.getBytes());
                httpURLConnection.connect();
               // this.result is the int field, not the local string declared above. It stores the
               // status code, which onPostExecute does not read.
               this.result=httpURLConnection.getResponseCode();
                if(httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK){
                    InputStreamReader is =new InputStreamReader(httpURLConnection.getInputStream(), "UTF-8");
                    BufferedReader bufReader = new BufferedReader(is);
                    String bufStrChunk;
                    // Each response line is parsed as a full JSON array and replaces the previous
                    // one. An IO or parse error leaves the last good array, or null, for
                    // onPostExecute.
                    while ((bufStrChunk = bufReader.readLine()) != null) {
                        jsonArrayList=new JSONArray(bufStrChunk);
                        result += bufStrChunk;
                    }
                }
            } catch (IOException | JSONException e) {
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try{
                ArrayList<GetAppHistory> getAppHistories = new ArrayList<>();
                // A null array, from a failed request or a non-200 status, throws here and falls
                // to the outer catch, which only dismisses the dialog.
                for (int c = 0; c < jsonArrayList.length(); c++) {
                    try {
                        JSONObject jsonObject = jsonArrayList.getJSONObject(c);
                        // The doctor's first and last names are joined with a space. An entry
                        // missing any of the six keys is skipped, and the loop continues.
                        getAppHistories.add(new GetAppHistory(jsonObject.getString("firstname")+" "+jsonObject.getString("lastname"),jsonObject.getString("qualification"),jsonObject.getString("address"),jsonObject.getString("phoneno"),jsonObject.getString("datebook"),jsonObject.getString("status")));

                    } catch (JSONException e) {
                    }
                }
                // The RecyclerView is set up only after the loop, so the adapter receives the
                // complete list at once.
                RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
                RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(BookHistoryctivity.this);
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setHasFixedSize(true);
                RecyclerView.Adapter adapter = new DoctorAppAdapter(getAppHistories,BookHistoryctivity.this);
                recyclerView.setAdapter(adapter);
                progressDialog.dismiss();

            }catch (Exception e){
                progressDialog.dismiss();
            }
        }
    }
    /**
     * Holds one appointment. The constructor stores its phone argument as docphone and its date
     * argument as datebook, and the getters return the fields unchanged.
     */
    public class GetAppHistory {

        String fullname,qualification,address,docphone,datebook,status;

        GetAppHistory(String fullname, String qualification, String address, String phone, String date, String status){
            this.fullname=fullname;
            this.qualification=qualification;
            this.address=address;
            this.docphone=phone;
            this.datebook=date;
            this.status=status;
        }

        public String getFullname() {
            return fullname;
        }

        public String getQualification() {
            return qualification;
        }

        public String getAddress() {
            return address;
        }

        public String getDocphone() {
            return docphone;
        }

        public String getDatebook() {
            return datebook;
        }
        public String getStatus() {
            return status;
        }



    }
}

/*
 * Shows the stored user's ambulance booking history. onCreate reads a phone number from the local
 * tb_user table and, if online, shows a progress dialog and starts TheTask. TheTask posts the
 * phone to the history endpoint and keeps the parsed JSON array in jsonArrayList. It then turns
 * each entry into a GetAmbulanceHistory and shows the list through AmbuHistoryAdapter in a
 * RecyclerView. The dialog is created only when the task starts, and onPostExecute dismisses it on
 * both its success and failure paths.
 */
package com.example.developer.patientportal;

import android.app.ProgressDialog;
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
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AmbulanceHistory extends AppCompatActivity {
    ProgressDialog progressDialog;
    SQLiteDatabase db;
    ArrayList<String> arrayDetals;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle("Ambulance History");
        this.getSupportActionBar().setHomeButtonEnabled(true);
        setContentView(R.layout.history_ambulance);

        try {
            MySQLiteHelper mySQLiteHelper=new MySQLiteHelper(AmbulanceHistory.this);

            db=mySQLiteHelper.getWritableDatabase();

            // the phone number of the last stored user is used
            String phone="";
            Cursor cursor=db.rawQuery("SELECT * FROM tb_user",null,null);
            while (cursor.moveToNext()){
                // Column 2 is read by position. If tb_user has no rows, phone stays "".
                phone=cursor.getString(2);

            }
            db.close();
            if (this.isOnLine() == true) {
                progressDialog = new ProgressDialog(AmbulanceHistory.this);
                progressDialog.setMessage("please wait...");
                // Cancelable, so the user can dismiss the dialog while the request keeps running.
                progressDialog.setCancelable(true);
                progressDialog.show();
                TheTask theTask=new TheTask(phone);
                theTask.execute();

            } else {
                Toast.makeText(getApplicationContext(),"no internet connection",Toast.LENGTH_SHORT).show();

            }

        }catch (Exception ex){

        }

    }
    public boolean isOnLine() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(this.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * A non-static inner class, so each record is created through an AmbulanceHistory instance, as
     * TheTask does.
     */
    public class GetAmbulanceHistory{

        String centername,from,to,paydate;
        /**
         * Parsed from the "cost" string in the reply.
         */
        double cost;

        GetAmbulanceHistory(String centername, String from, String to, double cost, String paydate){
            this.centername=centername;
            this.from=from;
            this.to=to;
            this.paydate=paydate;
            this.cost=cost;

        }

        public String getCentername() {
            return centername;
        }

        public String getFrom() {
            return from;
        }

        public String getTo() {
            return to;
        }

        public double getCost() {
            return cost;
        }

        public String getPaydate() {
            return paydate;
        }
    }


    class TheTask extends AsyncTask<Void,Void,String> {
        String messageStatus = "",phone;
        /**
         * Holds the HTTP status of the request; stays 0 if the connection fails first.
         */
        int result = 0;
        JSONArray jsonArrayList;

        TheTask(String phone){
            this.phone=phone;
        }

        @Override
        protected String doInBackground(Void... voids) {
            // onPostExecute builds its rows from jsonArrayList, not from this return value.
            String str = null;

            try {
                URL url = new URL("https://portal-api.example/AppTask/getAmbulanceHistory.php");
                HttpURLConnection httpURLConnection=(HttpURLConnection)url.openConnection();
                httpURLConnection.setRequestMethod("POST");
                // A single form field named phone.
                String post_data= "phone="+phone;
                httpURLConnection.setDoOutput(true);
                OutputStream OS = httpURLConnection.getOutputStream();
                OS.write(post_data.getBytes());
                httpURLConnection.connect();
                result=httpURLConnection.getResponseCode();
                if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    InputStreamReader inputStreamReader = new InputStreamReader(httpURLConnection.getInputStream(), "UTF-8");
                    BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

                    // each line is parsed as a JSON array; the last one wins
                    String line;
                    // A line that is not a valid JSON array throws JSONException. That ends the
                    // loop and leaves the last array that parsed.
                    while ((line = bufferedReader.readLine()) != null) {
                       jsonArrayList=new JSONArray(line);
                        str += line;
                    }
                }

            } catch (IOException e) {
            } catch (JSONException e) {
            }

            return str;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                ArrayList<GetAmbulanceHistory> getAmbulanceHistories= new ArrayList<>();
                // If jsonArrayList is null, length() throws. The outer catch then only dismisses
                // the dialog and no list is shown.
                for (int i=0;i<jsonArrayList.length();i++){
                    // An entry missing a key is skipped, and the other entries are still shown.
                    try {
                        JSONObject JSObject = jsonArrayList.getJSONObject(i);
                        // The cost string goes through Double.parseDouble, so "1500" becomes
                        // 1500.0. A non-numeric cost throws NumberFormatException, which this
                        // inner catch does not handle, so the outer catch drops the whole list.
                        getAmbulanceHistories.add(new GetAmbulanceHistory(JSObject.getString("center_name"),JSObject.getString("r_from"),JSObject.getString("r_to"),Double.parseDouble(JSObject.getString("cost")),JSObject.getString("datebook")));
                    } catch (JSONException e) {
                    }

                }

                RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
                RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(AmbulanceHistory.this);
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setHasFixedSize(true);


                // This activity is passed as the context so each holder can load its font from
                // assets.
                RecyclerView.Adapter adapter = new AmbuHistoryAdapter(getAmbulanceHistories,AmbulanceHistory.this);


                recyclerView.setAdapter(adapter);

                progressDialog.dismiss();

            } catch (Exception exception) {

                // The dialog is dismissed on the failure path as well, so it never stays on screen
                // after the task ends.
                progressDialog.dismiss();
            }
        }
    }

}

/*
 * Shows the user's bookings as expandable rows and lets the user mark one as seen. On creation,
 * when a network is connected, the fragment reads the first row of the local tb_user table and
 * passes its index-2 column to TheTask. TheTask posts that value to the server and inflates one
 * book_item row per JSON object it gets back. Each row's confirm view asks for confirmation and
 * then starts RemoveTimeLog with the booking id. On any reply other than "fail", RemoveTimeLog
 * reloads the list by starting TheTask again, and both tasks dismiss the shared progressDialog
 * when they finish.
 */
package com.example.developer.patientportal;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShowBook extends Fragment {

    View rootView;
    /**
     * Container that TheTask clears and refills with one row per booking; the row click handler
     * also searches it for tagged views.
     */
    LinearLayout linearLayout;
    /**
     * Shared by both tasks: it must be showing before a task starts, because each task's
     * onPostExecute calls dismiss on it.
     */
    ProgressDialog progressDialog;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.show_time_log, container, false);
        linearLayout = (LinearLayout)rootView.findViewById(R.id.linearLayoutPharmacy);
        // When offline, the layout is returned empty and no request is made.
        if(isOnLine()){
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setTitle("Get My Booking");
            progressDialog.setMessage("please wait...");
            progressDialog.setCancelable(false);
            progressDialog.show();
            MySQLiteHelper mySQLiteHelper = new MySQLiteHelper(getActivity());
            SQLiteDatabase db = mySQLiteHelper.getReadableDatabase();
            // Only the first user row is used, and its column at index 2 is handed to TheTask as
            // the phone value.
            Cursor cursor = db.rawQuery("select * from tb_user",null,null);
            if (cursor.moveToNext()){
                new TheTask(cursor.getString(2)).execute();
            }
            db.close();
        }

        return rootView;
    }
    /**
     * Returns true only when an active network exists and reports itself connected; a null
     * NetworkInfo means there is no network.
     */
    public boolean isOnLine() {
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnected();
    }
    /**
     * Posts a booking id to the removal endpoint off the UI thread and returns the last line of
     * the reply. If the status is not 200 or the request throws, it returns an empty string.
     */
    class RemoveTimeLog extends AsyncTask<Void, Void, String> {

        JSONArray jsonArrayList = null;
        String response = "";
        String id;
        public RemoveTimeLog(String id){
            this.id = id;
        }
        @Override
        protected String doInBackground(Void... params) {
            try {
                URL url = new URL("https://patientportal.example/AppTask/removeLog.php");
                HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setRequestMethod("POST");
                String post = "id=" + id;
                httpURLConnection.setDoOutput(true);
                httpURLConnection.getOutputStream().write(post.getBytes());
                httpURLConnection.connect();
                if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {

                    InputStreamReader inputStreamReader = new InputStreamReader(httpURLConnection.getInputStream(), "UTF-8");
                    BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                    String bufferedStrChunk;

                    // Each line overwrites response, so only the final line of the reply is kept.
                    while ((bufferedStrChunk = bufferedReader.readLine()) != null) {
                        response = bufferedStrChunk;
                    }

                }
            } catch (Exception e) {

                return response;
            }
            return response;
        }


        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            progressDialog.dismiss();
            // Only the exact text fail counts as failure; any other result, including an empty
            // string, takes the success path.
            if (result.equals("fail")) {

                Toast.makeText(getActivity(), "timelog could not be remove", Toast.LENGTH_SHORT).show();

            } else {
                Toast.makeText(getActivity(), "timelog removed", Toast.LENGTH_SHORT).show();
                // The confirm handler's dialog was just dismissed, so a new one is shown for the
                // reload, and TheTask dismisses it.
                progressDialog = new ProgressDialog(getActivity());
                progressDialog.setTitle("Get TimeLog");
                progressDialog.setMessage("please wait...");
                progressDialog.setCancelable(false);
                progressDialog.show();
                MySQLiteHelper mySQLiteHelper = new MySQLiteHelper(getActivity());
                SQLiteDatabase db = mySQLiteHelper.getReadableDatabase();
                // This repeats the lookup in onCreateView, so the list is refetched for the same
                // user and no longer shows the removed booking.
                Cursor cursor = db.rawQuery("select * from tb_user",null,null);
                if (cursor.moveToNext()){
                    new TheTask(cursor.getString(2)).execute();
                }
                db.close();
            }


        }


    }
    /**
     * Fetches the bookings for one phone value and renders them. doInBackground leaves the parsed
     * array in jsonArrayList, and onPostExecute reads that array on the UI thread.
     */
    class TheTask extends AsyncTask<Void, Void, String> {

        JSONArray jsonArrayList = null;
        String response = "";
        String phone;
        public TheTask(String phone){
            this.phone = phone;
        }
        @Override
        protected String doInBackground(Void... params) {
            try {
                URL url = new URL("https://patientportal.example/AppTask/getPatientAppHistory.php");
                HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setRequestMethod("POST");
                String post = "phone=" + phone;
                httpURLConnection.setDoOutput(true);
                httpURLConnection.getOutputStream().write(post.getBytes());
                httpURLConnection.connect();
                if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {

                    InputStreamReader inputStreamReader = new InputStreamReader(httpURLConnection.getInputStream(), "UTF-8");
                    BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                    String bufferedStrChunk;

                    while ((bufferedStrChunk = bufferedReader.readLine()) != null) {
                        // Every line is parsed as a whole JSON array and replaces the previous
                        // one, so the array must sit on the reply's last line. A line that fails
                        // to parse jumps to the catch and ends the loop.
                        jsonArrayList = new JSONArray(bufferedStrChunk);
                        response = bufferedStrChunk;
                    }

                }
            } catch (Exception e) {

                return response;
            }
            return response;
        }


        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            progressDialog.dismiss();
            // Rows are cleared before rendering, so a reload after a removal replaces the rows
            // instead of adding to them.
            linearLayout.removeAllViews();
            // nothing to show when the request failed
            if (jsonArrayList == null) {
                return;
            }
            // A JSONException on one object shows a toast and skips only that row; later rows
            // still render.
            for (int i = 0; i < jsonArrayList.length(); i++) {
                try {
                    JSONObject JSObject = jsonArrayList.getJSONObject(i);
                    // The row is inflated without a parent, so it only appears once addView below
                    // attaches it.
                    View itemLayout = LayoutInflater.from(getActivity()).inflate(R.layout.book_item, null, false);
                    TextView txtname = (TextView)itemLayout.findViewById(R.id.txtname);
                    TextView txtname2 = (TextView)itemLayout.findViewById(R.id.txtname2);
                    TextView txtgender = (TextView)itemLayout.findViewById(R.id.txtgender);
                    TextView txtphone = (TextView)itemLayout.findViewById(R.id.txtphone);
                    TextView txtconfirm = (TextView)itemLayout.findViewById(R.id.txtconfirm);
                    TextView txtdate = (TextView)itemLayout.findViewById(R.id.txtdate);
                    TextView txtaddress = (TextView)itemLayout.findViewById(R.id.txtaddress);
                    final LinearLayout linearTop = (LinearLayout)itemLayout.findViewById(R.id.linearTop);
                    final LinearLayout linear = (LinearLayout)itemLayout.findViewById(R.id.linearHide);
                    // The index i links the two parts of a row: the hidden section is tagged with
                    // it, and the top strip's view id is set to it.
                    linear.setTag(i);
                    linearTop.setId(i);
                    linearTop.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            try{
                                linear.setVisibility(View.GONE);
                                // The clicked strip's id is the row index. findViewWithTag returns
                                // the first view under linearLayout whose tag equals that boxed
                                // Integer, which is the section tagged for this row.
                                int selid = view.getId();
                                LinearLayout linearPost = (LinearLayout) linearLayout.findViewWithTag(selid);
                                linearPost.setVisibility(View.VISIBLE);
                            }catch (Exception ex){

                                Toast.makeText(getActivity(),ex.getMessage(),Toast.LENGTH_LONG).show();
                            }



                        }
                    });
                    // The booking id rides on the view's tag, so the click handler reads it from
                    // the clicked view instead of from JSObject.
                    txtconfirm.setTag(JSObject.getString("id"));
                    txtconfirm.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The tag is parsed as an int, so a non-numeric id throws here. The
                            // int is turned back into text when RemoveTimeLog is created.
                            final int idno = Integer.parseInt(view.getTag().toString());
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setCancelable(true);
                            builder.setTitle("Confirm Seen");
                            builder.setMessage("proceed seen?");
                            builder.setPositiveButton("Confirm",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            if(isOnLine()){
                                                // This reuses the shared dialog from the last load,
                                                // and RemoveTimeLog's onPostExecute dismisses it.
                                                progressDialog.setTitle("Remove Timelog");
                                                progressDialog.setMessage("please wait...");
                                                progressDialog.setCancelable(false);
                                                progressDialog.show();
                                                new RemoveTimeLog(idno+"").execute();
                                            }else {
                                                Toast.makeText(getActivity(),"no internet connection",Toast.LENGTH_SHORT).show();
                                            }

                                        }
                                    });
                            builder.setNegativeButton(android.R.string.cancel,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                            AlertDialog dialog = builder.create();
                            dialog.show();
                        }
                    });
                    txtname.setText(JSObject.getString("fullname"));
                    // The same fullname value fills two views in the row.
                    txtname2.setText(JSObject.getString("fullname"));
                    txtdate.setText(JSObject.getString("datebook"));
                    txtgender.setText(JSObject.getString("gender"));
                    txtphone.setText(JSObject.getString("phone"));
                    txtaddress.setText(JSObject.getString("address"));

                    linearLayout.addView(itemLayout);

                } catch (JSONException ex) {
                    Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }


    }
}

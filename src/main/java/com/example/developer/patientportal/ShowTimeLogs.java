/*
 * Fetches the signed-in user's time logs from the portal server and lists them, each with a button
 * that deletes it on the server. When a network is connected, onCreateView shows a blocking
 * progress dialog, takes the phone number from the first tb_user row and starts TheTask, which
 * posts it and parses the reply into a JSON array. RemoveTimeLog posts one log id and, unless the
 * server answers fail, starts TheTask again to rebuild the list. Both tasks dismiss the shared
 * progressDialog in onPostExecute, and TheTask replaces the children of linearLayout on each load.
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
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShowTimeLogs extends Fragment {
    View rootView;
    LinearLayout linearLayout;
    /**
     * Shared by the first load, RemoveTimeLog and the reload after a removal; each onPostExecute
     * dismisses whichever dialog is current.
     */
    ProgressDialog progressDialog;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.show_time_log,container,false);

        linearLayout=(LinearLayout)rootView.findViewById(R.id.linearLayoutPharmacy);
        // Offline, nothing is fetched and the list stays empty without a message.
        if(isOnLine()){
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setTitle("Get Timelog");
            progressDialog.setMessage("please wait...");
            progressDialog.setCancelable(false);
            // Not cancellable, so it stays up until a task's onPostExecute dismisses it.
            progressDialog.show();
            MySQLiteHelper mySQLiteHelper=new MySQLiteHelper(getActivity());
            SQLiteDatabase  db = mySQLiteHelper.getReadableDatabase();
            Cursor cursor=db.rawQuery("select * from tb_user",null,null);
            if(cursor.moveToNext()){
                // Column 2 of the first tb_user row is sent as the phone number; with no user row
                // no task starts.
                new TheTask(cursor.getString(2)).execute();
            }
            db.close();
        }

        return rootView;
    }
    /**
     * True only when an active network exists and reports itself connected.
     */
    public boolean isOnLine() {
        ConnectivityManager connMgr = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isConnected());
    }

    class TheTask extends AsyncTask<Void,Void,String> {
        /**
         * Stays null unless a 200 reply's line parses as a JSON array; onPostExecute treats null
         * as failure.
         */
        JSONArray jsonArrayList=null;
        String response="";
        String phone;
        public TheTask(String phone) {
            this.phone=phone;
        }

        @Override
        protected String doInBackground(Void... voids) {
            try {
                URL url=new URL("https://portal.example/AppTask/getTimelog2.php");
                HttpURLConnection httpURLConnection=(HttpURLConnection) url.openConnection();
                httpURLConnection.setRequestMethod("POST");
                // Body is form-encoded as phone=value; URL encoding leaves only ASCII, so the
                // default-charset getBytes gives the same bytes.
                String postData=URLEncoder.encode("phone","UTF-8")+"="+URLEncoder.encode(String.valueOf(phone),"UTF-8");
                httpURLConnection.setDoOutput(true);
                OutputStream outputStream=httpURLConnection.getOutputStream();
                outputStream.write(postData.getBytes());
                httpURLConnection.connect();
                // Any status other than 200 leaves the array null and the response empty.
                if(httpURLConnection.getResponseCode()==HttpURLConnection.HTTP_OK){
                    InputStream inputStream=httpURLConnection.getInputStream();
                    InputStreamReader inputStreamReader=new InputStreamReader(inputStream,"UTF-8");
                    BufferedReader bufferedReader=new BufferedReader(inputStreamReader);
                    String bufferedStrChunk=null;
                    while ((bufferedStrChunk=bufferedReader.readLine())!=null){
                        // Each line is parsed on its own, so the reply must put the whole array on
                        // one line; with several lines the last one wins, and a line that fails to
                        // parse exits through the catch, keeping the array from any earlier line.
                        jsonArrayList=new JSONArray(bufferedStrChunk);
                        response=bufferedStrChunk;
                    }


                }


            }catch (Exception ex){
                return response;
            }
            return response;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The dialog is dismissed whether or not the fetch worked.
            progressDialog.dismiss();
            // Old entries are removed first so a reload after removal does not duplicate rows.
            linearLayout.removeAllViews();
            // nothing to show when the request failed
            if(jsonArrayList==null){
                return;
            }
            // Entries are drawn in server order; a JSON error in one entry shows its message and
            // skips only that entry, since it is added to the list last.
            for(int count=0;count<jsonArrayList.length();count++){
                try {
                    JSONObject JSObject=jsonArrayList.getJSONObject(count);
                    View itemLayout = LayoutInflater.from(getActivity()).inflate(R.layout.log_item, null, false);
                    TextView txtDetail=(TextView)itemLayout.findViewById(R.id.txtDetail);
                    TextView txtworking=(TextView)itemLayout.findViewById(R.id.txtworking);
                    final LinearLayout linear=(LinearLayout)itemLayout.findViewById(R.id.linearHide);
                    // The panel's tag and the label's id both hold the entry index, which is how
                    // the click handler pairs them.
                    linear.setTag(count);
                    txtworking.setId(count);
                    txtworking.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                          try {
                              linear.setVisibility(View.GONE);
                              int selid=view.getId();
                              // findViewWithTag searches the whole list for an Integer tag equal
                              // to the index; indices are unique, so it returns this same panel
                              // and the net effect of the click is to show it.
                              LinearLayout linear2 =(LinearLayout)linearLayout.findViewWithTag(selid);
                              linear2.setVisibility(View.VISIBLE);
                          }catch (Exception ex){
                              Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_LONG).show();
                          }
                        }
                    });
                    ImageButton btnRemove=(ImageButton)itemLayout.findViewById(R.id.btnRemove);
                    // The server's log id rides on the button's tag and is what RemoveTimeLog
                    // posts.
                    btnRemove.setTag(JSObject.getString("id"));
                    btnRemove.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The parsed number is not kept; a non-numeric id throws here before
                            // the dialog opens.
                            Integer.parseInt(view.getTag().toString());
                            AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());
                            builder.setCancelable(true);
                            builder.setTitle("Confirm Remove");
                            builder.setMessage("Do you want to remove it?");
                            builder.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if(!isOnLine()){
                                        Toast.makeText(getActivity(), "no internet connection", Toast.LENGTH_SHORT).show();
                                    }else{
                                        // view is the tapped remove button, so its tag is the id
                                        // of this entry.
                                        new RemoveTimeLog(view.getTag().toString()).execute();
                                    }
                                }
                            });
                            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            AlertDialog dialog=builder.create();
                            dialog.show();
                        }
                    });
                    // Date, start time, end time and place are joined with spaces into the single
                    // line shown.
                    txtDetail.setText(JSObject.getString("workdate")+" "+JSObject.getString("starttime")+" "+JSObject.getString("endtime")+" "+JSObject.getString("place"));
                    linearLayout.addView(itemLayout);

                }catch (JSONException js){
                    Toast.makeText(getActivity(), js.getMessage(), Toast.LENGTH_LONG).show();
                }
            }

        }
    }

    class RemoveTimeLog extends AsyncTask<Void,Void,String> {
        JSONArray jsonArrayList=null;
        /**
         * Stays empty when the request throws or the status is not 200.
         */
        String response="";
        String id;
        public RemoveTimeLog(String id) {
            this.id=id;
        }

        @Override
        protected String doInBackground(Void... voids) {
            try {
                URL url=new URL("https://portal.example/AppTask/removeLog.php");
                HttpURLConnection httpURLConnection=(HttpURLConnection) url.openConnection();
                httpURLConnection.setRequestMethod("POST");
                // Body is form-encoded as id=value, the same way as the fetch.
                String postData=URLEncoder.encode("id","UTF-8")+"="+URLEncoder.encode(String.valueOf(id),"UTF-8");
                httpURLConnection.setDoOutput(true);
                OutputStream outputStream=httpURLConnection.getOutputStream();
                outputStream.write(postData.getBytes());
                httpURLConnection.connect();
                if(httpURLConnection.getResponseCode()==HttpURLConnection.HTTP_OK){
                    InputStream inputStream=httpURLConnection.getInputStream();
                    InputStreamReader inputStreamReader=new InputStreamReader(inputStream,"UTF-8");
                    BufferedReader bufferedReader=new BufferedReader(inputStreamReader);
                    String bufferedStrChunk=null;
                    // The reply is a plain word; only its last line is kept.
                    while ((bufferedStrChunk=bufferedReader.readLine())!=null){
                        response=bufferedStrChunk;
                    }


                }


            }catch (Exception ex){
                return response;
            }
            return response;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            progressDialog.dismiss();
            // Only the exact reply fail counts as failure; an empty response from a failed request
            // takes the success branch and triggers a reload.
            if(s.equals("fail")){
                Toast.makeText(getActivity(), "timelog could not be remove", Toast.LENGTH_SHORT).show();
            }
            else{
                Toast.makeText(getActivity(), "timelog removed", Toast.LENGTH_SHORT).show();
                // A fresh dialog replaces the dismissed one, and the reload's TheTask dismisses
                // it.
                progressDialog = new ProgressDialog(getActivity());
                progressDialog.setTitle("Get TimeLog");
                progressDialog.setMessage("please wait...");
                progressDialog.setCancelable(false);
                progressDialog.show();
                MySQLiteHelper mySQLiteHelper=new MySQLiteHelper(getActivity());
                SQLiteDatabase  db = mySQLiteHelper.getReadableDatabase();
                Cursor cursor=db.rawQuery("select * from tb_user",null,null);
                if(cursor.moveToNext()){
                    // Same user lookup as the first load, so the list is fetched again for the
                    // same phone number.
                    new TheTask(cursor.getString(2)).execute();
                }
                db.close();

            }

        }
    }
}

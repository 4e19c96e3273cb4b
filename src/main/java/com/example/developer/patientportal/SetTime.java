/*
 * A fragment form that sends a work day, a place and start and end times for the stored user to a
 * remote time-log script. The day field is prefilled from the fragment's argument, and two image
 * buttons open time pickers that write "hour:minute" into the time fields. Save needs a network
 * and non-empty day and place. It then reads the phone from the first tb_user row, shows a modal
 * progress dialog and starts TheTask. TheTask's onPostExecute dismisses that dialog, then either
 * swaps in ShowTimeLogs on "success" or toasts the reply. Cancel swaps in Schedule in the same
 * placeholder container.
 */
package com.example.developer.patientportal;

import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TimePicker;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Calendar;

import org.json.JSONArray;

public class SetTime extends Fragment {
    View rootView;
    EditText txtstarttime,txtendtime,txtworkday,txtplace;
    Button btnSave,btnCancel;
    ImageButton btnCalender1,btnCalender2;
    /**
     * Shared between the save handler, which creates and shows it, and TheTask.onPostExecute,
     * which dismisses it; it is assigned before the task starts so onPostExecute finds it set.
     */
    ProgressDialog progressDialog;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView=inflater.inflate(R.layout.calendar,container,false);

        txtworkday=(EditText)rootView.findViewById(R.id.txtworkday);
        txtstarttime=(EditText) rootView.findViewById(R.id.txtstarttime);
        txtendtime=(EditText)rootView.findViewById(R.id.txtendtime);
        txtplace=(EditText)rootView.findViewById(R.id.txtplace);
        btnSave=(Button)rootView.findViewById(R.id.btnSave);
        btnCancel=(Button)rootView.findViewById(R.id.btnCancel);
        btnCalender1=(ImageButton)rootView.findViewById(R.id.btnCalender1);
        btnCalender2=(ImageButton)rootView.findViewById(R.id.btnCalender2);
        //Recieve argument
        Bundle bundle = getArguments();
        // The fragment must be created with an arguments Bundle, or getArguments() returns null
        // and this line throws; a missing key leaves the day field empty.
        String tag=bundle.getString("com.example.developer.patientportal.tag");
        txtworkday.setText(tag);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Replacing the fragment discards this form, and typed values are not kept.
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.placeholder,new Schedule()).commit();
            }
        });

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The start and end times are not checked, so empty time fields are sent as empty
                // strings.
                if(isOnLine() && !txtworkday.getText().toString().isEmpty() && !txtplace.getText().toString().isEmpty()){
                    // get user phone from local Storage
                    SQLiteDatabase db;
                    Cursor cursor;
                    MySQLiteHelper mySQLiteHelper = new MySQLiteHelper(SetTime.this.getActivity().getApplicationContext());
                    db=mySQLiteHelper.getReadableDatabase();
                    // Only the first row is used, and its column at index 2 is passed as the
                    // phone. With an empty table nothing is shown or sent.
                    cursor=db.rawQuery("select * from tb_user",null,null);
                    if(cursor.moveToNext()){
                        //display progress dialog while showing progress background
                        progressDialog=new ProgressDialog(SetTime.this.getActivity());
                        progressDialog.setTitle("Set Available Time");
                        progressDialog.setMessage("please wait...");
                        // Not cancelable, so the user cannot close it before onPostExecute
                        // dismisses it.
                        progressDialog.setCancelable(false);
                        progressDialog.show();

                        //  execute set time request in background
                        new TheTask(cursor.getString(2),txtworkday.getText().toString(),txtplace.getText().toString(),txtendtime.getText().toString(),txtstarttime.getText().toString()).execute();
                    }
                    // Closing is fine here because getString has already copied the phone into a
                    // String for the task.
                    db.close();
                }
            }
        });

        btnCalender1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // get current hour and minute from calender
                final Calendar c = Calendar.getInstance();
                // The picker opens at the current local time.
                int mHour = c.get(Calendar.HOUR_OF_DAY); // current hour
                int mMinute = c.get(Calendar.MINUTE); // current minute

                // time picker dialog
                TimePickerDialog timePickerDialog = new TimePickerDialog(SetTime.this.getActivity(),
                        new TimePickerDialog.OnTimeSetListener() {

                            @Override
                            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                                // Minutes are not zero-padded: 9:05 becomes "9:5" while 14:30
                                // stays "14:30". hourOfDay is 0-23 even though the false argument
                                // below shows a 12-hour picker.
                                txtstarttime.setText(hourOfDay + ":" + minute);
                            }
                        }, mHour, mMinute, false);
                timePickerDialog.show();
            }
        });

        btnCalender2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // get current hour and minute from calender
                final Calendar c = Calendar.getInstance();
                int mHour = c.get(Calendar.HOUR_OF_DAY); // current hour
                int mMinute = c.get(Calendar.MINUTE); // current minute

                // time picker dialog
                TimePickerDialog timePickerDialog = new TimePickerDialog(SetTime.this.getActivity(),
                        new TimePickerDialog.OnTimeSetListener() {

                            @Override
                            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                                // Same as the start picker, but the result goes into the end-time
                                // field.
                                txtendtime.setText(hourOfDay + ":" + minute);
                            }
                        }, mHour, mMinute, false);
                timePickerDialog.show();
            }
        });

        return rootView;
    }

    public boolean  isOnLine(){
        // getActivity() is only non-null while the fragment is attached, which holds for clicks on
        // its own views.
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return  networkInfo != null && networkInfo.isConnected();
    }
    /**
     * Holds the form values captured at click time, so the background thread never reads the
     * views. response starts as "" and is the only value returned, so onPostExecute never gets
     * null.
     */
    class TheTask extends AsyncTask<Void,Void,String>{
        JSONArray jsonArrayList = null;
        String response="";
        String phone,wday,wplace,endTime,startTime;

        public TheTask(String phone, String wday, String wplace,String endTime, String startTime){
            this.phone=phone;
            this.wday=wday;
            this.wplace=wplace;
            this.endTime=endTime;
            this.startTime=startTime;
        }

        // form-encode a value so that '&', '=' or '+' in it cannot alter the request
        private String encode(String value) throws UnsupportedEncodingException {
            // For example "Ward 3&4" becomes "Ward+3%264". A null value becomes "null" through
            // String.valueOf rather than throwing.
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        }

        @Override
        protected String doInBackground(Void... voids) {
            try {
                URL url = new URL("https://patientportal.example/AppTask/setTimeLog.php");
                HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();

                httpURLConnection.setRequestMethod("POST");

                // etime carries endTime and stime carries startTime.
                String urlParam="phone="+encode(phone)+"&wday="+encode(wday)+"&wplace="+encode(wplace)+"&etime="+encode(endTime)+"&stime="+encode(startTime);

                httpURLConnection.setDoOutput(true);
                OutputStream outputStream=httpURLConnection.getOutputStream();

                // After encoding, the body is pure ASCII, so the platform default charset of
                // getBytes() yields the same bytes.
                outputStream.write(urlParam.getBytes());

                httpURLConnection.connect();

                // A non-200 status skips reading and leaves response "", which onPostExecute
                // reports as a failure with an empty suffix.
                if(httpURLConnection.getResponseCode()==HttpURLConnection.HTTP_OK){
                    InputStream responseBody = httpURLConnection.getInputStream();
                    InputStreamReader inputStreamReader=new InputStreamReader(responseBody, "UTF-8");
                    BufferedReader bufferedReader=new BufferedReader(inputStreamReader);
                    String bufferedStrChunk =null;
                    // Each line overwrites the last, so only the final line of the reply is
                    // compared with "success".
                    while ( ( bufferedStrChunk = bufferedReader.readLine() ) != null ) {
                        response=bufferedStrChunk;
                    }
                }
            }catch (Exception ex){
                // Any failure returns whatever was read so far, normally "".
                return response;
            }

            return response;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // the screen is gone (rotated or left) and its dialog with it
            if (getActivity() == null) {
                return;
            }
            //dismiss progress dialog
            progressDialog.dismiss();
            //if the response is success, show the time logs
            if(s.equals("success")){
                Toast.makeText(SetTime.this.getActivity(),"data saved",Toast.LENGTH_LONG).show();
                // commitAllowingStateLoss lets the swap go ahead even after the activity has saved
                // its state, where commit() would throw.
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.placeholder,new ShowTimeLogs()).commitAllowingStateLoss();
            }else{
                // The server's reply is appended so its text shows in the toast.
                Toast.makeText(SetTime.this.getActivity(),"data could not saved "+s,Toast.LENGTH_LONG).show();
            }
        }
    }

}

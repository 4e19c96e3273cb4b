/*
 * Loads, shows and edits a hospital's profile, using a remote PHP service and the local SQLite
 * table tb_user. When the view is created, the code reads the column at index 2 of the first
 * tb_user row, shows a blocking progress dialog and runs GetDoctor, which POSTs that value and
 * fills the edit fields and the coordinate and id fields from the JSON reply. The geo button opens
 * MyPlaceActivity with whatever coordinates and id are held at that moment. The update button,
 * once confirmed, runs TheTask to POST the edited values; on a "success" reply it rewrites the
 * local phone number and swaps in ViewTimeHospital. Each task dismisses the single shared
 * progressDialog in onPostExecute, so a dialog has to be assigned and shown before any task is
 * executed.
 */
package com.example.developer.patientportal;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.android.gms.maps.GoogleMap;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileDetails2 extends Fragment {
    EditText txthospname,txtincharge,txtphone,txtusername,txtgeo,txtemail,txtaddress,txtgroup;
    ImageButton btngeo;
    Button btnUpdate;
    View rootView;
    Geocoder geo;
    Spinner spinner;
    LinearLayout linearMap;
    /**
     * latitude and longitude are overwritten by GetDoctor from the server reply. Until that
     * finishes they stay 0.00, and those zeros are what the geo button passes on.
     */
    double latitude=0.00,longitude=0.00,newPointLat=0.00,newPointLong=0.00;
    /**
     * idNumber and address come from the "id" and "address" keys of the reply; idNumber is
     * forwarded to MyPlaceActivity and stays "" until loaded.
     */
    String idNumber="",address="";
    GoogleMap googleMap;
    /**
     * Shared by all three tasks: whichever task finishes calls dismiss on whatever dialog this
     * field holds at that moment.
     */
    ProgressDialog progressDialog;


    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.profile_detail2, container, false);
        try{
            txthospname=(EditText)rootView.findViewById(R.id.txthospname);
            txtincharge=(EditText)rootView.findViewById(R.id.txtincharge);
            txtphone=(EditText)rootView.findViewById(R.id.txtphone);
            txtusername=(EditText)rootView.findViewById(R.id.txtusername);
            txtgeo=(EditText)rootView.findViewById(R.id.txtgeo);
            txtemail=(EditText)rootView.findViewById(R.id.txtemail);
            txtaddress=(EditText)rootView.findViewById(R.id.txtaddress);
            btnUpdate=(Button)rootView.findViewById(R.id.btnUpdate);
            btngeo=(ImageButton)rootView.findViewById(R.id.btngeo);
            btngeo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Extras are keyed by package-qualified strings and read from the fields at
                    // click time, so tapping before the profile loads sends 0.00, 0.00 and "".
                    Intent myPlaceActivity = new Intent(getActivity(), MyPlaceActivity.class);
                    myPlaceActivity.putExtra("com.example.developer.patientportal.MyPlaceActivity.lati", latitude);
                    myPlaceActivity.putExtra("com.example.developer.patientportal.MyPlaceActivity.longi", longitude);
                    myPlaceActivity.putExtra("com.example.developer.patientportal.MyPlaceActivity.idnumber", idNumber);
                    myPlaceActivity.putExtra("com.example.developer.patientportal.MyPlaceActivity.which", "Hospital");
                    startActivity(myPlaceActivity);
                }
            });
            btnUpdate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The click does nothing, with no message, when offline or when any of geo,
                    // username, phone or address is empty; hospital name, in-charge and email may
                    // be empty.
                    if(isOnLine()){
                        if(!txtgeo.getText().toString().isEmpty() && !txtusername.getText().toString().isEmpty()
                                         && !txtphone.getText().toString().isEmpty() && !txtaddress.getText().toString().isEmpty()) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            // Set the Alert Dialog Message
                            builder.setCancelable(true);
                            builder.setTitle("Confirm Updated");
                            builder.setMessage("Do you want to update info?");
                            builder.setPositiveButton("Confirm",
                                   new DialogInterface.OnClickListener() {
                                      public void onClick(DialogInterface dialog, int which) {
                                       // Column index 2 of the first tb_user row becomes cphone,
                                       // the key the server and the later local update use to find
                                       // the record. If the table is empty, no dialog is shown and
                                       // no request is sent.
                                       SQLiteDatabase db = new MySQLiteHelper(getActivity().getApplicationContext()).getReadableDatabase();
                                       Cursor cursor = db.rawQuery("select * from tb_user",null,null) ;
                                       if (cursor.moveToNext()) {
                                          progressDialog = new ProgressDialog(getActivity());
                                          progressDialog.setTitle("updated info");
                                          progressDialog.setMessage("please wait...");
                                          progressDialog.setCancelable(false);
                                          progressDialog.show();
                                          // Arguments follow the constructor's order (cphone,
                                          // phone, hospname, incharge, address, username, email);
                                          // each edited value passes through SqlInject().filter
                                          // before being sent.
                                          new TheTask(cursor.getString(2),new SqlInject().filter(txtphone.getText().toString()),new SqlInject().filter(txthospname.getText().toString()),new SqlInject().filter(txtincharge.getText().toString()),new SqlInject().filter(txtaddress.getText().toString()),new SqlInject().filter(txtusername.getText().toString()),new SqlInject().filter(txtemail.getText().toString()))
                                                  .execute();
                                       }
                                       // Closing here is fine because the needed column was
                                       // already copied into the task before it started.
                                       db.close();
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
                    }

                }
            });


            // The same first-row lookup as the update path, run at view creation to load the
            // current profile.
            SQLiteDatabase db = new MySQLiteHelper(getActivity().getApplicationContext()).getReadableDatabase();
            Cursor cursor = db.rawQuery("select * from tb_user",null,null) ;

            if (cursor.moveToNext()) {
                progressDialog = new ProgressDialog(getActivity());
                progressDialog.setTitle("updated info");
                progressDialog.setMessage("please wait...");
                progressDialog.setCancelable(false);
                progressDialog.show();
                // The progress dialog is shown before execute so that GetDoctor's onPostExecute
                // has a dialog to dismiss.
                new GetDoctor(cursor.getString(2)).execute();
            }
            db.close();

        }catch (Exception ex){
            // Any exception during setup or the lookup is shown as a toast, and the inflated view
            // is still returned.
            Toast.makeText(getActivity(),ex.getMessage(),Toast.LENGTH_LONG).show();
        }
        return rootView;
    }
    /**
     * Returns true only when an active network exists and reports itself connected.
     */
    public boolean isOnLine(){
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected())
        {
            return  true;
        }
        return  false;
    }

    class GetGroup extends AsyncTask<Void,Void,String> {
        /**
         * Starts as an empty array, so if the request fails, the loop in onPostExecute runs zero
         * times and the adapter gets an empty list.
         */
        JSONArray jsonArrayList = new JSONArray();
        String str="",username,password;
        @Override
        protected String doInBackground(Void... voids) {
            try {
                URL url = new URL("https://portal.example/AppTask/doctorGroup.php");
                HttpURLConnection httpURLConnection = (HttpURLConnection)url.openConnection();
                httpURLConnection.setRequestMethod("POST");
                // Unlike the other two tasks, these values are concatenated without URL encoding.
                String postData = "username=" + username + "&password=" + password;
                httpURLConnection.setDoOutput(true);
                OutputStream outputStream = httpURLConnection.getOutputStream();
                outputStream.write(postData.getBytes());
                httpURLConnection.connect();

                int HttpResult = httpURLConnection.getResponseCode();
                if (HttpResult == HttpURLConnection.HTTP_OK){
                    InputStreamReader inputStreamReader = new InputStreamReader(httpURLConnection.getInputStream(), "UTF-8");
                    BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                    String bufferedStrChunk = null;
                    // Each line replaces both jsonArrayList and str, so only the last line is
                    // kept. A line that is not a JSON array throws, which ends the read and
                    // returns str as it stood.
                    while ((bufferedStrChunk = bufferedReader.readLine()) != null) {
                        jsonArrayList = new JSONArray(bufferedStrChunk);
                        str=bufferedStrChunk;
                    }
                }

            }catch (Exception e){
                return str;
            }
            return str;
        }
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            progressDialog.dismiss();
            ArrayList<String> spinnerArray = new ArrayList<String>();
            // Objects without a "speciality" string are skipped silently, so the spinner may have
            // fewer items than the array.
            for(int i=0; i<jsonArrayList.length();i++) {
                try {
                    JSONObject JSObject = jsonArrayList.getJSONObject(i);
                    spinnerArray.add(JSObject.getString("speciality"));
                } catch (JSONException e) {
                }
            }

            ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, spinnerArray); //selected item will look like a spinner set from XML
            spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(spinnerArrayAdapter);

        }
    }
    class GetDoctor extends AsyncTask<Void,Void,String> {
        /**
         * Stays null unless a reply line parses. Then jsonArrayList.length() throws in
         * onPostExecute, the outer catch shows it as a toast, and the fields stay empty.
         */
        JSONArray jsonArrayList = null;
        String str="",phone;
        public GetDoctor(String ph) {
            phone=ph;
        }

        @Override
        protected String doInBackground(Void... voids) {
            try {
                URL url = new URL("https://portal.example/AppTask/hospitalAll.php");
                HttpURLConnection httpURLConnection = (HttpURLConnection)url.openConnection();
                httpURLConnection.setRequestMethod("POST");
                // The phone is URL-encoded, so for example "+123" is sent as "%2B123".
                String postData = "phone=" + URLEncoder.encode(phone, "UTF-8");
                httpURLConnection.setDoOutput(true);
                OutputStream outputStream = httpURLConnection.getOutputStream();
                outputStream.write(postData.getBytes());
                httpURLConnection.connect();

                int HttpResult = httpURLConnection.getResponseCode();
                if (HttpResult == HttpURLConnection.HTTP_OK){
                    InputStreamReader inputStreamReader = new InputStreamReader(httpURLConnection.getInputStream(), "UTF-8");
                    BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                    String bufferedStrChunk = null;
                    while ((bufferedStrChunk = bufferedReader.readLine()) != null) {
                        jsonArrayList = new JSONArray(bufferedStrChunk);
                        str=bufferedStrChunk;
                    }
                }

            }catch (Exception e){
                return str;
            }
            return str;
        }
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            progressDialog.dismiss();
            try {
                // With more than one object in the array, each overwrites the same fields, so the
                // last object's values are the ones shown and kept.
                for(int i=0; i<jsonArrayList.length();i++) {
                    try {
                        JSONObject JSObject = jsonArrayList.getJSONObject(i);
                        txthospname.setText(JSObject.getString("name"));
                        txtincharge.setText(JSObject.getString("facility_incharge"));
                        txtaddress.setText(JSObject.getString("address"));
                        txtphone.setText(JSObject.getString("telephone"));
                        txtusername.setText(JSObject.getString("username"));
                        // Shows the raw strings joined by a comma, e.g. latitude "1.5" and
                        // longitude "2.25" give "1.5,2.25".
                        txtgeo.setText(JSObject.getString("latitude")+","+JSObject.getString("longitude"));
                        txtemail.setText(JSObject.getString("email"));

                        // getDouble throws JSONException for a non-numeric value. The text fields
                        // set above remain filled, but the coordinates, address and id for that
                        // object are not updated.
                        latitude = JSObject.getDouble("latitude");
                        longitude = JSObject.getDouble("longitude");
                        address=JSObject.getString("address");
                        idNumber=JSObject.getString("id");
                    } catch (JSONException e) {
                        // Per-object JSON errors are toasted and the loop continues with the next
                        // object.
                        Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
            }catch (Exception ex){
                Toast.makeText(getActivity(),ex.getMessage(),Toast.LENGTH_LONG).show();
            }
        }
    }
    class TheTask extends AsyncTask<Void, Void, String> {
        JSONArray jsonArrayList = null;
        /**
         * group, qualification, gender and geo are never set by the constructor and are not sent.
         */
        String str = "",username,group,qualification,cphone,gender,phone,geo,hospname,incharge,address,email;
        public TheTask(String cphone,String phone,String hospname,String incharge,String address,String username,String email) {
            // cphone is the stored phone that identifies the record; phone is the new value typed
            // by the user.
            this.cphone=cphone;this.phone=phone;this.hospname=hospname;this.incharge=incharge;this.address=address;this.username=username;this.email=email;
        }
        @Override
        protected String doInBackground(Void... voids) {
            try {
                URL url = new URL("https://portal.example/AppTask/updateHospitalDetails.php");
                HttpURLConnection httpURLConnection = (HttpURLConnection)url.openConnection();
                httpURLConnection.setRequestMethod("POST");
                // Every value is URL-encoded in UTF-8, so spaces or '&' in an address cannot split
                // the form fields.
                String postData = "cphone="+URLEncoder.encode(cphone, "UTF-8")+"&phone="+URLEncoder.encode(phone, "UTF-8")
                        +"&address="+URLEncoder.encode(address, "UTF-8")+"&username="+URLEncoder.encode(username, "UTF-8")
                        +"&hospname="+URLEncoder.encode(hospname, "UTF-8")+"&email="+URLEncoder.encode(email, "UTF-8")
                        +"&incharge="+URLEncoder.encode(incharge, "UTF-8");
                httpURLConnection.setDoOutput(true);
                OutputStream outputStream = httpURLConnection.getOutputStream();
                outputStream.write(postData.getBytes());
                httpURLConnection.connect();

                int HttpResult = httpURLConnection.getResponseCode();
                if (HttpResult == HttpURLConnection.HTTP_OK){
                    InputStreamReader inputStreamReader = new InputStreamReader(httpURLConnection.getInputStream(), "UTF-8");
                    BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                    String bufferedStrChunk = null;
                    while ((bufferedStrChunk = bufferedReader.readLine()) != null) {
                        // Only the last line of the reply is kept; onPostExecute compares it
                        // against "success".
                        str = bufferedStrChunk;
                    }
                }
            }catch (Exception e){
                // On any exception, such as a network failure, the task returns str as it stood,
                // usually "", which onPostExecute treats as a failure.
                return str;
            }
            return str;
        }
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            progressDialog.dismiss();

            // Any reply other than exactly "success" shows the phone-exists message. That includes
            // an empty string from a non-200 status or an exception.
            if (s.equals("success")) {

                SQLiteDatabase db = new MySQLiteHelper(getActivity().getApplicationContext()).getWritableDatabase();
                ContentValues cv = new ContentValues();
                cv.put("phone_number", phone);
                // Rewrites phone_number in local rows that still hold the old value cphone, so a
                // later lookup uses the new number. If nothing matches, no row changes.
                db.update("tb_user", cv, "phone_number = ?", new String[]{cphone});
                Toast.makeText(getActivity(), "information updated", Toast.LENGTH_LONG).show();
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                // After a successful update, the fragment in R.id.placeholder is replaced with
                // ViewTimeHospital.
                fragmentManager.beginTransaction().replace(R.id.placeholder,new ViewTimeHospital()).commit();
            } else {
                Toast.makeText(getActivity(), "phone number is exist! use different one", Toast.LENGTH_LONG).show();
            }
        }
    }

}

/*
 * Loads and edits a pharmacy's profile. On creation it reads the first tb_user row through
 * MySQLiteHelper, posts that row's third column as a phone number to the server in GetPharmacy,
 * and fills the EditTexts and the fields latitude, longitude, idNumber, address and cphone from
 * the JSON reply. The update button asks for confirmation, then sends the edited text through
 * TheTask. When the reply is "changed", TheTask rewrites the local phone_number and replaces this
 * fragment with a fresh instance, which loads the saved data again. Until GetPharmacy has
 * finished, idNumber and cphone are empty, so both the update request and the local rewrite depend
 * on it having run first. The single progressDialog field is shown before each task starts and
 * dismissed in that task's onPostExecute.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.android.gms.maps.GoogleMap;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileDetails3 extends Fragment {
    View rootView;
    EditText txthospname,txtincharge,txtphone,txtgeo;
    EditText txtaddress,txtusername,txtemail,txtgroup;
    Spinner spinner;
    Button btnUpdate;
    ImageButton btngeo;
    LinearLayout linearMap;
    ProgressDialog progressDialog;
    /**
     * Coordinates from the last GetPharmacy reply, 0 until then; the geo button passes them to
     * MyPlaceActivity as the starting point.
     */
    double latitude = 0, longitude = 0;
    double newPointLat = 0,newPointLong = 0;

    /**
     * Filled by GetPharmacy: idNumber is the record id that TheTask sends, and cphone keeps the
     * telephone as loaded, so the local row can still be found after the number is edited.
     */
    String idNumber = "",cphone = "",address = "";
    Geocoder geo;
    GoogleMap googleMap;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.profile_detail3,container,false);
    try {
        txthospname = (EditText) rootView.findViewById(R.id.txthospname);
        txtincharge = (EditText) rootView.findViewById(R.id.txtincharge);
        txtphone = (EditText) rootView.findViewById(R.id.txtphone);
        txtusername = (EditText) rootView.findViewById(R.id.txtusername);
        txtgeo = (EditText) rootView.findViewById(R.id.txtgeo);
        txtemail = (EditText) rootView.findViewById(R.id.txtemail);
        txtaddress = (EditText) rootView.findViewById(R.id.txtaddress);
        btnUpdate = (Button) rootView.findViewById(R.id.btnUpdate);
        btngeo = (ImageButton)rootView.findViewById(R.id.btngeo);
        btngeo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Extras are keyed by fully qualified names, and "which" tells MyPlaceActivity the
                // record is a pharmacy; idNumber is empty if GetPharmacy has not filled it yet.
                Intent intent = new Intent(getActivity(),MyPlaceActivity.class);
                intent.putExtra("com.example.developer.patientportal.MyPlaceActivity.lati",latitude);
                intent.putExtra("com.example.developer.patientportal.MyPlaceActivity.longi",longitude);
                intent.putExtra("com.example.developer.patientportal.MyPlaceActivity.idnumber",idNumber);
                intent.putExtra("com.example.developer.patientportal.MyPlaceActivity.which","Pharmacy");
               startActivity(intent);
            }
        });
        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The update runs only when online and when geo, username, phone and address are
                // non-empty; otherwise the click does nothing and shows no message. Pharmacy name,
                // person in charge and email are not checked and may be sent empty.
                if(isOnLine() && !txtgeo.getText().toString().isEmpty() && !txtusername.getText().toString().isEmpty() && !txtphone.getText().toString().isEmpty() && !txtaddress.getText().toString().isEmpty()){
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setCancelable(true);
                    builder.setTitle("Confirm Updated");
                    builder.setMessage("Do you want to update info?");
                    builder.setPositiveButton("Confirm",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    MySQLiteHelper mySQLiteHelper = new MySQLiteHelper(getActivity().getApplicationContext());
                                    SQLiteDatabase db;
                                    db = mySQLiteHelper.getReadableDatabase();
                                    // The query only confirms that a local user row exists; the
                                    // row's values are not used here, and with no row the click
                                    // after confirmation does nothing.
                                    Cursor cr = db.rawQuery( "select * from tb_user",null,null);
                                    if (cr.moveToNext()) {
                                        progressDialog = new ProgressDialog(getActivity());
                                        progressDialog.setTitle("updated info");
                                        progressDialog.setMessage("please wait...");
                                        progressDialog.setCancelable(false);
                                        progressDialog.show();
                                        // Arguments follow TheTask's constructor order (id, phone,
                                        // pharm, incharge, address, username, email), so the
                                        // pharmacy name goes into pharm. Every field except
                                        // idNumber is passed through SqlInject().filter first.
                                        TheTask theTask = new TheTask(idNumber, new SqlInject().filter(txtphone.getText().toString()), new SqlInject().filter(txthospname.getText().toString()), new SqlInject().filter(txtincharge.getText().toString()), new SqlInject().filter(txtaddress.getText().toString()), new SqlInject().filter(txtusername.getText().toString()), new SqlInject().filter(txtemail.getText().toString()));
                                        theTask.execute();
                                    }
                                    db.close();

                                }
                            });
                    builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
            }
        });
        MySQLiteHelper mySQLiteHelper = new MySQLiteHelper(getActivity().getApplicationContext());
        SQLiteDatabase db;
        db = mySQLiteHelper.getReadableDatabase();
        // Column index 2 of the first tb_user row is the phone used to look up this pharmacy; if
        // the table is empty, no request is made and the fields stay blank.
        Cursor cr = db.rawQuery( "select * from tb_user",null,null);
        if(cr.moveToNext()){
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setTitle("pharmacy info");
            progressDialog.setMessage("please wait...");
            progressDialog.setCancelable(false);
            progressDialog.show();
             new GetPharmacy(cr.getString(2)).execute();
        }
        db.close();
    }catch (Exception ex){}
        return rootView;
    }
    /**
     * Returns true only when an active network exists and reports itself connected.
     */
    public boolean isOnLine() {
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo netInfo = cm.getActiveNetworkInfo();

        return netInfo != null && netInfo.isConnected();
    }
    /**
     * Fetches the pharmacy record for one phone number and copies the first matching data into the
     * form and the fragment fields on the UI thread.
     */
    class GetPharmacy extends AsyncTask<Void, Void, String> {
        JSONArray jsonArrayList = null;
        String str = "";
        String phone="";
        public GetPharmacy(String phone)
        {
            this.phone = phone;
        }
        @Override
        protected String doInBackground(Void... voids) {
            try {
                URL url = new URL("https://portal.example/AppTask/pharmacyInfo.php");
                HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setRequestMethod("POST");
                // The phone is the only form field sent, URL-encoded as UTF-8.
                String post_data = "phone=" + URLEncoder.encode(this.phone, "UTF-8");
                httpURLConnection.setDoOutput(true);
                // getOutputStream opens the connection itself, so the body is already written when
                // connect is called.
                httpURLConnection.getOutputStream().write(post_data.getBytes());
                httpURLConnection.connect();
                // Any status other than 200 leaves str empty and jsonArrayList null.
                if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    InputStreamReader streamReader = new InputStreamReader(httpURLConnection.getInputStream(), "UTF-8");
                    BufferedReader reader = new BufferedReader(streamReader);
                    String bufferedStrChunk = null;
                    while ((bufferedStrChunk = reader.readLine()) != null) {
                        // Each line is parsed as a JSON array and overwrites the previous one, so
                        // with a reply of several lines only the last line is kept.
                        jsonArrayList = new JSONArray(bufferedStrChunk);
                        str = bufferedStrChunk;

                    }

                }
            } catch (Exception ex) {

                return str;
            }
            return str;
        }
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The dialog is dismissed before parsing, so it closes even when the reply cannot be
            // used.
            progressDialog.dismiss();
            try {

                // If the request failed, jsonArrayList is still null, so length() throws and the
                // outer catch shows the exception message as a toast. With several objects, each
                // one overwrites the form, so the last one is what stays.
                for (int i = 0; i < jsonArrayList.length(); i++) {
                    try {
                        JSONObject JSObject = jsonArrayList.getJSONObject(i);
                        txthospname.setText(JSObject.getString("pharmacyname"));
                        txtincharge.setText(JSObject.getString("facility_incharge"));
                        txtaddress.setText(JSObject.getString("address"));
                        txtphone.setText(JSObject.getString("telephone"));
                        txtusername.setText(JSObject.getString("username"));
                        // Shown as "latitude,longitude", for example "6.45,3.39".
                        txtgeo.setText(JSObject.getString("latitude") + "," + JSObject.getString("longitude"));
                        txtemail.setText(JSObject.getString("email"));

                        // getDouble throws JSONException if the latitude is not numeric; the text
                        // fields set above keep their values, and idNumber and cphone are not
                        // updated for that element.
                        latitude = JSObject.getDouble("latitude");
                        longitude = JSObject.getDouble("longitude");
                        address = JSObject.getString("address");
                        idNumber = JSObject.getString("id");
                        cphone =  JSObject.getString("telephone");

                    } catch (JSONException ex) {
                        Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_LONG).show();
                    }

                }
            } catch (Exception ex) {
                Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_LONG).show();
            }

        }
    }
    /**
     * Sends the edited pharmacy fields for idNumber to the server and handles the one-word reply:
     * "changed", "exist" or anything else.
     */
    class TheTask extends AsyncTask<Void, Void, String> {
        JSONArray jsonArrayList = null;
        String str = "";
        String gender;
        String qualification;
        String id;
        String phone, pharm, incharge, username, email, address;
        public TheTask(String id,String phone,String pharm,String incharge,String address,String username,String email)
        {
            this.phone=phone;
            this.id=id;
            this.pharm = pharm;
            this.incharge = incharge;
            this.address = address;
            this.username = username;
            this.email = email;

        }

        @Override
        protected String doInBackground(Void... voids) {
            try {
                URL url = new URL("https://portal.example/AppTask/updatePharmacyDetails.php");
                HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setRequestMethod("POST");
                // The "+" signs are removed from the phone only in the request, so
                // "+2348012345678" is sent as "2348012345678"; pharm is sent under the key
                // "pharmacy".
                String post_data = "id=" + URLEncoder.encode(id, "UTF-8") + "&phone=" + URLEncoder.encode(phone.replace("+", ""), "UTF-8")
                        +"&address="+URLEncoder.encode(address, "UTF-8")+"&username="+URLEncoder.encode(username, "UTF-8")
                        +"&email="+URLEncoder.encode(email, "UTF-8")+"&pharmacy="+URLEncoder.encode(pharm, "UTF-8")
                        +"&incharge="+URLEncoder.encode(incharge, "UTF-8");
                httpURLConnection.setDoOutput(true);
                httpURLConnection.getOutputStream().write(post_data.getBytes());
                httpURLConnection.connect();
                if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    InputStreamReader streamReader = new InputStreamReader(httpURLConnection.getInputStream(), "UTF-8");
                    BufferedReader reader = new BufferedReader(streamReader);
                    String bufferedStrChunk = null;
                    // Only the last line of the reply is kept and compared in onPostExecute.
                    while ((bufferedStrChunk = reader.readLine()) != null) {
                        str = bufferedStrChunk;
                    }

                }
            } catch (Exception ex) {
                // On failure the task returns the text read so far, usually "", which falls into
                // the "could not be change" branch.
                return str;
            }
            return str;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            progressDialog.dismiss();

            // result is never null because str starts as "", so these equals calls are safe on
            // every path.
            if (result.equals("changed")) {
                MySQLiteHelper mySQLiteHelper = new MySQLiteHelper(getActivity().getApplicationContext());
                SQLiteDatabase db = mySQLiteHelper.getWritableDatabase();
                ContentValues cv = new ContentValues();
                // The local value is the filtered phone with any "+" kept, unlike the stripped
                // value sent to the server.
                cv.put("phone_number", phone);
                // Finds the local row by the telephone loaded earlier; if cphone is still empty or
                // differs from the stored number, no row changes.
                db.update("tb_user", cv, "phone_number = ?", new String[]{cphone});
                Toast.makeText(getActivity(), "information updated", Toast.LENGTH_LONG).show();
                // reload this screen with the updated details
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.placeholder, new ProfileDetails3()).commit();

            } else if (result.equals("exist")) {
                Toast.makeText(getActivity(), "phone number is exist! use difference one", Toast.LENGTH_LONG).show();

            } else {

                Toast.makeText(getActivity(), "information could not be change", Toast.LENGTH_LONG).show();

            }

        }
    }

}

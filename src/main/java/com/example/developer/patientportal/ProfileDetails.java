/*
 * Shows and edits a doctor's profile. When the view is created it reads the first row of the local
 * tb_user table, sends that row's third column as the phone to the server, and fills the form and
 * a map from the JSON that comes back. Tapping the map stores a pending point, and the map panel's
 * confirm button copies it into the geo field and the latitude and longitude fields. The group
 * button opens a dialog whose spinner GetGroup fills with specialities from the server. The update
 * button checks connectivity, requires the fields to be filled and asks for confirmation, then
 * TheTask posts every field; on a "success" reply it rewrites the local phone number and swaps in
 * the Schedule fragment.
 */
package com.example.developer.patientportal;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileDetails extends Fragment implements LocationListener {
    View rootView;
    EditText txtusername,txtfname,txtlname,txtphone,txtemail,txtaddress,
    txtgroup,txtgeo,txtgender,txtqualification;
    LinearLayout linearMap;
    ImageButton btngeo,btngroup;
    Button btnUpdate;
    Spinner spinner;
    private GoogleMap mMap;
    GoogleMap googleMap;
    Geocoder geo;
    /**
     * latitude and longitude hold the confirmed location shown in txtgeo, while newPointLat and
     * newPointLong hold the last map tap until it is confirmed; 0.0 in either pending value means
     * no tap is waiting.
     */
    double latitude= 0.0,longitude=0.0,newPointLat=0.0,newPointLong=0.0;
    /**
     * Shared by all three tasks: the caller creates and shows it, and each task's onPostExecute
     * dismisses whatever dialog the field holds at that moment, so a later assignment replaces the
     * one an earlier task would close.
     */
    ProgressDialog progressDialog;
    /**
     * Filled from the server's "address" value when GetDoctor loads the profile.
     */
    String address ="";

    public ProfileDetails() {
        // Required empty public constructor
    }

    /**
     * Looks up every form view and wires the group, map and update buttons, then starts GetDoctor
     * for the stored user so the form is filled once the request returns.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.profile_detail, container, false);
        txtfname = (EditText) rootView.findViewById(R.id.txtfname);
        txtlname = (EditText) rootView.findViewById(R.id.txtlname);
        txtgender = (EditText) rootView.findViewById(R.id.txtgender);
        txtqualification = (EditText) rootView.findViewById(R.id.txtqualification);
        txtphone = (EditText) rootView.findViewById(R.id.txtphone);
        txtusername = (EditText) rootView.findViewById(R.id.txtusername);
        txtgeo = (EditText) rootView.findViewById(R.id.txtgeo);
        txtgroup = (EditText) rootView.findViewById(R.id.txtgroup);
        txtemail = (EditText) rootView.findViewById(R.id.txtemail);
        txtaddress = (EditText) rootView.findViewById(R.id.txtaddress);
        linearMap = (LinearLayout) rootView.findViewById(R.id.linearMap);
        btnUpdate = (Button) rootView.findViewById(R.id.btnUpdate);
        btngeo = (ImageButton)rootView.findViewById(R.id.btngeo);
        btngroup = (ImageButton) rootView.findViewById(R.id.btngroup);
        btngroup.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                    try
                    {
                        // The task is started before the spinner is looked up, but its
                        // onPostExecute runs on the UI thread only after this click handler
                        // returns, so spinner is assigned by the time the adapter is set on it.
                        new GetGroup().execute();
                        final Dialog dialog = new Dialog(getActivity());
                        //setting custom layout to dialog
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.group);
                        dialog.setCancelable(false);
                        Button btnCo = (Button) dialog.findViewById(R.id.btnCo);
                        Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);

                        // The spinner belongs to the dialog, not to rootView, and is kept in a
                        // field so GetGroup can fill it later.
                        spinner = (Spinner) dialog.findViewById(R.id.spinner);

                        btnCo.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                // getSelectedItem is null while the spinner has no items, for
                                // example before GetGroup finishes or when the server sent no
                                // specialities; confirming then just closes the dialog.
                                if (spinner.getSelectedItem() != null)
                                    txtgroup.setText(spinner.getSelectedItem().toString());
                                dialog.dismiss();
                            }
                        });

                        btnCancel.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    } catch (Exception ex)
                    {
                        Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_LONG).show();
                    }
            }
        });


        // Only reveals the map panel; the map itself is set up by GetDoctor, and the panel's own
        // confirm and cancel buttons hide it again.
        btngeo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                linearMap.setVisibility(View.VISIBLE);
            }
        });
        // These btnCo and btnCancel are searched for in rootView, so they are the map panel's
        // buttons, apart from the ones with the same ids inside the group dialog.
        Button btnCo = (Button) rootView.findViewById(R.id.btnCo);
        Button btnCancel = (Button) rootView.findViewById(R.id.btnCancel);

        btnCo.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Both coordinates must be non-zero, so a tap that lands exactly on latitude 0.0
                // or longitude 0.0 counts as no pick and shows the toast.
                if(newPointLat != 0.0 && newPointLong != 0.0)
                {
                    // Writes "lat,long", for example 12.5 and 77.25 give "12.5,77.25", the form
                    // TheTask later splits on the comma.
                    txtgeo.setText(newPointLat+","+newPointLong);
                    latitude = newPointLat;
                    longitude = newPointLong;

                    // Clearing the pending point means a second confirm without a new tap reports
                    // that no coordinate was found.
                    newPointLat = 0.0;
                    newPointLong = 0.0;

                    linearMap.setVisibility(View.GONE);
                }
                else
                {
                    Toast.makeText(getActivity(), "no new coordinate found", Toast.LENGTH_LONG).show();
                }
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Hides the panel but keeps any pending tap, so a later confirm can still apply
                // it.
                linearMap.setVisibility(View.GONE);
            }
        });


        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // When offline nothing happens and no message is shown.
                if (isOnLine())
                {
                    // Every field except email must be non-empty; if one is empty the click does
                    // nothing and gives no message.
                    if (!txtfname.getText().toString().isEmpty()
                            && !txtlname.getText().toString().isEmpty()
                            && !txtgender.getText().toString().isEmpty()
                            && !txtgeo.getText().toString().isEmpty()
                            && !txtusername.getText().toString().isEmpty()
                            && !txtphone.getText().toString().isEmpty()
                            && !txtaddress.getText().toString().isEmpty()
                            && !txtqualification.getText().toString().isEmpty()
                            &&!txtgroup.getText().toString().isEmpty())
                    {
                        AlertDialog.Builder builder = new AlertDialog.Builder(
                                getActivity());
                        builder.setCancelable(true);
                        builder.setTitle("Confirm Updated");
                        builder.setMessage("Do you want to update info?");
                        builder.setPositiveButton("Confirm",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        // Only the first row of tb_user is used; its third column
                                        // is sent as cphone, the phone the server uses to find the
                                        // record to change.
                                        SQLiteDatabase db = new MySQLiteHelper(getActivity().getApplicationContext())
                                                .getReadableDatabase();
                                        Cursor cursor = db.rawQuery("select * from tb_user", null, null);
                                        if (cursor.moveToNext()) {
                                            progressDialog = new ProgressDialog(getActivity());
                                            progressDialog.setTitle("updated info");
                                            progressDialog.setMessage("please wait...");
                                            progressDialog.setCancelable(false);
                                            progressDialog.show();
                                            // The order of arguments matches the TheTask
                                            // constructor: the current stored phone first, then
                                            // the new phone and the other form values.
                                            new TheTask(cursor.getString(2),
                                                    txtphone.getText().toString(),
                                                    txtfname.getText().toString(),
                                                    txtlname.getText().toString(),
                                                    txtgender.getText().toString(),
                                                    txtqualification.getText().toString(),
                                                    txtaddress.getText().toString(),
                                                    txtusername.getText().toString(),
                                                    txtgeo.getText().toString(),
                                                    txtgroup.getText().toString(),
                                                    txtemail.getText().toString())
                                                    .execute();
                                        }
                                        // Closing the database here leaves the task with copies of
                                        // the strings it needs, since the cursor value was read
                                        // before the close.
                                        db.close();
                                    }
                                });

                        builder.setNegativeButton(android.R.string.cancel,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        dialog.dismiss();
                                    }
                                }
                        );

                        AlertDialog dialog = builder.create();
                        dialog.show();
                    }
                }
            }
        });

        SQLiteDatabase db = new MySQLiteHelper(getActivity().getApplicationContext())
                .getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from tb_user", null, null);
        // With no stored user the form stays empty and no request is made.
        if (cursor.moveToNext()) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setTitle("updated info");
            progressDialog.setMessage("please wait...");
            progressDialog.setCancelable(false);
            progressDialog.show();
            // The stored phone identifies whose details GetDoctor loads.
            new GetDoctor(cursor.getString(2)).execute();
        }
        db.close();

        return rootView;
    }

    /**
     * getActiveNetworkInfo returns null when there is no active network, which counts as offline,
     * as does a network that is present but not connected.
     */
    public boolean isOnLine()
    {
        ConnectivityManager cm =
                (ConnectivityManager)getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnected();
    }

    /**
     * URL-encodes a value for the form body; String.valueOf turns null into the text "null", and
     * encoding turns "a b&c" into "a+b%26c".
     */
    private static String formValue(String value) throws UnsupportedEncodingException
    {
        return URLEncoder.encode(String.valueOf(value), "UTF-8");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The map is a fragment of the activity: it goes with this view, or the next profile's
        // layout finds R.id.map taken and can't be inflated.
        android.app.Fragment map = getActivity().getFragmentManager().findFragmentById(R.id.map);
        if (map != null) {
            getActivity().getFragmentManager().beginTransaction().remove(map).commit();
            getActivity().getFragmentManager().executePendingTransactions();
        }
    }

    /**
     * Location callbacks are left empty; this fragment takes positions from map taps and the
     * stored profile instead.
     */
    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    /**
     * Posts the edited profile and acts on the server's one-word reply; the constructor copies the
     * form strings so the request does not read views from the background thread.
     */
    class TheTask extends AsyncTask<Void, Void, String>
    {
        /**
         * response starts empty, and that empty value is what onPostExecute sees whenever the
         * request fails or the reply is not HTTP 200.
         */
        String response = "", cphone,
                phone, fname, lname, gender, qualification, address,
                username, geo, group, email;

        JSONArray jsonArrayList = null;
        public TheTask(String cph, String ph, String fn,
                       String ln, String gender, String Qua,
                       String ad, String us, String Geo, String grp,String em)
        {
            cphone = cph;
            phone = ph;
            fname = fn;
            lname = ln;
            this.gender = gender;
            qualification = Qua;
            address = ad;
            username = us;
            geo = Geo;
            group = grp;
            email= em;
        }

        /**
         * Builds a URL-encoded form body, writes it before connecting, and returns the last line
         * of the reply body.
         */
        protected String doInBackground(Void... params)
        {
            try
            {

                URL url = new URL("https://portal-server.example/AppTask/updateDoctorDetails.php");
                HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setRequestMethod("POST");
                // The geo text is split on its comma, for example "12.5,77.25" gives lati "12.5"
                // and longi "77.25"; text without a comma makes coord[1] throw, which the catch
                // turns into an empty response.
                String[] coord = geo.split(",");
                String data = "cphone=" + formValue(cphone) +
                        "&phone=" + formValue(phone) +
                        "&fname=" + formValue(fname) +
                        "&lname=" + formValue(lname) +
                        "&gender=" + formValue(gender) +
                        "&qualification=" + formValue(qualification) +
                        "&address=" + formValue(address) +
                        "&username=" + formValue(username) +
                        "&lati=" + formValue(coord[0]) +
                        "&longi=" + formValue(coord[1])+
                        "&group=" + formValue(group)+
                        "&email=" + formValue(email);
                // setDoOutput must be set before getOutputStream, or the stream cannot be opened
                // for a POST body.
                httpURLConnection.setDoOutput(true);
                httpURLConnection.getOutputStream().write(data.getBytes());

                httpURLConnection.connect();
                if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK)
                {
                    InputStream inputStream = httpURLConnection.getInputStream();
                    InputStreamReader streamReader = new InputStreamReader(inputStream, "UTF-8");
                    BufferedReader bufferedReader = new BufferedReader(streamReader);

                    String bufferedStrChunk;

                    // Each line overwrites the previous one, so only the last line of the reply is
                    // kept and compared.
                    while ((bufferedStrChunk = bufferedReader.readLine()) != null)
                    {
                        response = bufferedStrChunk;
                    }
                }
            } catch (Exception ex)
            {
                // Any failure, network or encoding, returns whatever response held so far, usually
                // the empty string.
                return response;
            }
            return response;
        }

        /**
         * Runs on the UI thread after doInBackground; result is never null here because response
         * starts as an empty string.
         */
        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);
            progressDialog.dismiss();
            // Only the exact text "success" counts as an update; anything else, including an empty
            // result after a failure, falls to the duplicate-phone message below.
            if (result.equals("success"))
            {
                // The local row is found by the old phone (cphone) and given the new one, so the
                // next lookup in tb_user matches what the server now holds.
                SQLiteDatabase db = new MySQLiteHelper(getActivity().getApplicationContext())
                        .getWritableDatabase();
                ContentValues cv = new ContentValues();
                cv.put("phone_number", phone);
                db.update("tb_user", cv, "phone_number = ?", new String[]{cphone});
                Toast.makeText(getActivity(), "information updated", Toast.LENGTH_LONG).show();
                // Leaves the profile screen for Schedule after a successful update.
                getActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.placeholder, new Schedule())
                        .commit();

            } else
            {
                Toast.makeText(getActivity(), "phone number is exist! use different one", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Fetches the list of specialities for the group dialog; the reply is expected to be a JSON
     * array of objects each holding a "speciality" string.
     */
    class GetGroup extends AsyncTask<Void, Void, String>
    {
        /**
         * username and password are never assigned, so formValue sends them as the text "null".
         */
        String username, password,response ="";
        /**
         * Starts as an empty array so onPostExecute can loop over it even when the request fails
         * and no reply is parsed.
         */
        JSONArray jsonArrayList = new JSONArray();

        protected String doInBackground(Void... params)
        {
            try
            {
                URL url = new URL("https://portal-server.example/AppTask/doctorGroup.php");
                HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setRequestMethod("POST");
                String data = "username=" + formValue(username) + "&password=" + formValue(password);
                httpURLConnection.setDoOutput(true);
                httpURLConnection.getOutputStream().write(data.getBytes());

                httpURLConnection.connect();
                if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK)
                {
                    InputStream inputStream = httpURLConnection.getInputStream();
                    InputStreamReader streamReader = new InputStreamReader(inputStream, "UTF-8");
                    BufferedReader bufferedReader = new BufferedReader(streamReader);

                    String bufferedStrChunk;

                    while ((bufferedStrChunk = bufferedReader.readLine()) != null)
                    {
                        // Each line is parsed as a whole JSON array and replaces the last one; a
                        // line that is not valid JSON throws and ends the read through the catch.
                        jsonArrayList = new JSONArray(bufferedStrChunk);
                        response = bufferedStrChunk;
                    }
                }

            } catch (Exception ex)
            {
                return response;
            }

            return response;
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Dismisses the shared progress dialog, which is the one shown by the last caller that
            // set the field, not one shown for this task.
            progressDialog.dismiss();
            ArrayList<String> specialities = new ArrayList<String>();
            // Keeps the server's order; for example
            // [{"speciality":"A"},{"x":1},{"speciality":"B"}] gives the spinner items A and B.
            for (int i = 0; i < jsonArrayList.length(); i++)
            {
                JSONObject obj;
                try {
                    obj = jsonArrayList.getJSONObject(i);
                    specialities.add(obj.getString("speciality"));
                } catch (JSONException e) {
                    // entries without a speciality are skipped
                }
            }
            // An empty list still produces an adapter, leaving the spinner with no selection so
            // the group dialog's confirm changes nothing.
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, specialities);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(adapter);
        }
    }

    /**
     * Loads the doctor record for the stored phone, fills the form from it and sets up the map
     * with a marker and the tap-to-pick listener.
     */
    class GetDoctor extends AsyncTask<Void, Void, String>
    {
        String phone,response ="";

        /**
         * Stays null unless an HTTP 200 reply was parsed; the null case ends up in the outer catch
         * of onPostExecute.
         */
        JSONArray jsonArrayList = null;

        public GetDoctor(String ph)
        {
            phone = ph;
        }

        /**
         * Posts the phone and parses every line of the reply as a JSON array, keeping the last
         * array that parses.
         */
        protected String doInBackground(Void... params)
        {
            try
            {
                URL url = new URL("https://portal-server.example/AppTask/doctorAll.php");
                HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setRequestMethod("POST");
                String data = "phone=" + formValue(phone);
                httpURLConnection.setDoOutput(true);
                httpURLConnection.getOutputStream().write(data.getBytes());

                httpURLConnection.connect();
                if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK)
                {
                    InputStream inputStream = httpURLConnection.getInputStream();
                    InputStreamReader streamReader = new InputStreamReader(inputStream, "UTF-8");
                    BufferedReader bufferedReader = new BufferedReader(streamReader);

                    String bufferedStrChunk;

                    while ((bufferedStrChunk = bufferedReader.readLine()) != null)
                    {
                        jsonArrayList = new JSONArray(bufferedStrChunk);
                        response = bufferedStrChunk;
                    }
                }

            } catch (Exception ex)
            {
                return response;
            }

            return response;
        }
        /**
         * Each element of the array overwrites the whole form, so with several records the last
         * one stays shown.
         */
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            try
            {
                for (int i = 0; i < jsonArrayList.length(); i++)
                {
                    try
                    {
                        // A missing key throws JSONException for this element, which shows a toast
                        // and moves on; fields set before the missing key keep their new values.
                        JSONObject JSObject = jsonArrayList.getJSONObject(i);
                        txtfname.setText(JSObject.getString("firstname"));
                        txtlname.setText(JSObject.getString("lastname"));
                        txtgender.setText(JSObject.getString("gender"));
                        txtqualification.setText(JSObject.getString("qualification"));
                        txtaddress.setText(JSObject.getString("address"));
                        txtphone.setText(JSObject.getString("phone"));
                        txtusername.setText(JSObject.getString("username"));
                        // Written as "latitude,longitude" so the geo field has the same form that
                        // the map confirm button writes and TheTask splits.
                        txtgeo.setText(JSObject.getString("latitude") + "," +
                                        JSObject.getString("longitude"));
                        txtemail.setText(JSObject.getString("email"));
                        txtgroup.setText(JSObject.getString("status"));

                        // getDouble accepts numbers or numeric strings; these values place the
                        // first marker and become the confirmed location.
                        latitude = JSObject.getDouble("latitude");
                        longitude = JSObject.getDouble("longitude");
                        address = JSObject.getString("address");

                        // The map is looked up in the activity's framework fragment manager, the
                        // same one onDestroyView removes it from.
                        googleMap = ((MapFragment)getActivity().getFragmentManager()
                                .findFragmentById(R.id.map)).getMap();
                        googleMap.setTrafficEnabled(true);
                        googleMap.setBuildingsEnabled(true);

                        // The setup stops only when both fine and coarse location are denied;
                        // having either one is enough to enable the my-location layer below.
                        if (ActivityCompat.checkSelfPermission(getActivity(),
                                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                                &&
                                ActivityCompat.checkSelfPermission(getActivity(),
                                        Manifest.permission.ACCESS_COARSE_LOCATION)
                                        != PackageManager.PERMISSION_GRANTED)
                        {
                            // Asks for both permissions with request code 10 and returns from
                            // onPostExecute, so the marker, camera and tap listener are not set up
                            // on this load and the remaining elements are not read.
                            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 10);
                            return;
                        }

                        googleMap.setMyLocationEnabled(true);
                        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                        // The marker uses the loaded coordinates, and the camera moves to it
                        // without animation at zoom level 17.
                        MarkerOptions marker = new MarkerOptions().position(new LatLng(latitude, longitude));
                        marker.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE));
                        googleMap.addMarker(marker);
                        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), 17));

                        // Each tap only records a pending point; it does not change txtgeo or the
                        // confirmed coordinates until the panel's confirm button is pressed.
                        googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener()
                        {
                            @Override
                            public void onMapClick(LatLng latLng)
                            {
                                if (googleMap != null)
                                {
                                    // These fields are read by the map panel's confirm button,
                                    // which also checks that both are non-zero.
                                    newPointLat = latLng.latitude;
                                    newPointLong = latLng.longitude;
                                    googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                                            new LatLng(latLng.latitude, latLng.longitude), 17));
                                    MarkerOptions marker = new MarkerOptions()
                                            .position(new LatLng(latLng.latitude, latLng.longitude));
                                    marker.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE));
                                    // Earlier markers are not removed, so every tap adds another
                                    // marker next to the loaded one.
                                    googleMap.addMarker(marker);
                                }
                            }
                        });

                    } catch (JSONException jso)
                    {
                        Toast.makeText(getActivity(), jso.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
            } catch (Exception ex)
            {
                // no usable response: leave the form as it is
            }
        }
    }
}

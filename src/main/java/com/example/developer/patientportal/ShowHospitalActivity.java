/*
 * Shows one hospital's details: it posts the "hospname" extra to the server in the background,
 * fills name, address, distance and picture from the JSON reply, starts further loaders, and marks
 * the hospital on a map. onCreate wires the views and navigation and, when a network is connected,
 * shows a progress dialog and starts TheTask. TheTask's onPostExecute writes latitude, longitude,
 * address, lati and longi, and only then asks for the map, so onMapReady and the directions button
 * read the values it stored. getBimaList and getInfor fetch a hospital's picture list by id and
 * add the pictures to a layout, or set "CASH" when the reply is empty.
 */
package com.example.developer.patientportal;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing OnMapReadyCallback lets getMapAsync hand the loaded map back to onMapReady on this
 * activity.
 */
public class ShowHospitalActivity extends AppCompatActivity implements OnMapReadyCallback {
    Typeface typeface;
    ListView listView;
    JSONArray jsonArray;
    LinearLayout gallery;

    SupportMapFragment mapFragment;
    private GoogleMap mMap;
    SQLiteDatabase db;
    TextView txthosp,txtaddress,txtservices,txtKilometer,txtOption,txtDays,txt1,txt2,txt3; //kilometer = distance
    //array
    ArrayList<String> arrayDetals;
    ImageView getDirection,imageView4,pichome,piccart,picuser;

    ImageButton btnCall;
    LinearLayout layout1,layout2,layout3;


    ProgressDialog progressDialog;
    final int FINE_CODE = 10;
    /**
     * address holds the hospital name, not its street address, and becomes the map marker's title.
     */
    String address = "",status = "";
    /**
     * Hospital coordinates from the server reply; they stay 0.0 until onPostExecute parses a
     * record.
     */
    private double latitude = 0.0,longitude = 0.0;
    Bitmap bitmap = null;
    /**
     * User coordinates read from SharedPreferences, used as the start point for distance and
     * directions.
     */
    double lati = 0.0, longi = 0.0;
    JSONArray jsonArrayBima;

    /**
     * Replaced on every getBimaList call; the response listener reads whatever queue the field
     * holds when the reply arrives.
     */
    RequestQueue rQueue = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar ab = getSupportActionBar();
        ab.setHomeButtonEnabled(true);
        setContentView(R.layout.hospital_details);
        //create a font
        typeface = Typeface.createFromAsset(getAssets(), "Montserrat-Regular.ttf");
        Typeface typeface2 = Typeface.createFromAsset(getAssets(), "Montserrat-Regular.ttf");
        // Final so the click listeners can read the "telephone" extra later; "hospname" from it is
        // sent as the hospital key.
        final Bundle bundle = getIntent().getExtras();
        gallery = findViewById(R.id.gellary);
        txthosp = (TextView) findViewById(R.id.txthosp);
        txtaddress = (TextView) findViewById(R.id.txtaddress);
        txtKilometer = (TextView) findViewById(R.id.txtKilometer);
        txtOption = (TextView) findViewById(R.id.txtOption);
        txtservices = (TextView) findViewById(R.id.txtService);
        txtDays = (TextView) findViewById(R.id.txtDays);

        TextView tx1 = (TextView) findViewById(R.id.textView10);
        TextView tx2 = (TextView) findViewById(R.id.textView12);
        TextView tx3 = (TextView) findViewById(R.id.textView13);
        TextView tx4 = (TextView) findViewById(R.id.textView25);

        tx2.setText("SERVICE OFFERED");
        tx3.setText("WORKING DAYS");
        //set fonts to txt
        txthosp.setTypeface(typeface);
        txtaddress.setTypeface(typeface);
        txtKilometer.setTypeface(typeface);
        txtOption.setTypeface(typeface);
        txtservices.setTypeface(typeface);
        tx2.setTypeface(typeface2);
        tx4.setTypeface(typeface2);
        tx1.setTypeface(typeface2);
        tx3.setTypeface(typeface2);

        //image view
        imageView4 = findViewById(R.id.imageView4);
        txt1 = (TextView) findViewById(R.id.txt1);
        txt2 = (TextView) findViewById(R.id.txt2);
        txt3 = (TextView) findViewById(R.id.txt3);
        txt1.setTypeface(typeface);
        txt2.setTypeface(typeface);
        txt3.setTypeface(typeface);

        layout1 = (LinearLayout) findViewById(R.id.layout1);
        layout2 = (LinearLayout) findViewById(R.id.layout2);
        layout3 = (LinearLayout)findViewById(R.id.layout3);

        pichome = findViewById(R.id.pichome);
        piccart = findViewById(R.id.piccart);
        picuser = findViewById(R.id.picuser);

        // layout1 and pichome both just finish this activity, returning to the one below it on the
        // back stack.
        layout1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        pichome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               finish();
            }
        });

        piccart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ShowHospitalActivity.this,CartActivity.class));
            }
        });

        picuser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String phone = bundle.getString("telephone");
                    // ACTION_DIAL only opens the dialer with the number filled in and places no
                    // call, so no call permission is required.
                    Intent dialIntent = new Intent(Intent.ACTION_DIAL);
                    dialIntent.setData(Uri.parse("tel:" + phone));
                    // Without an app that handles dialing, startActivity would throw, so the user
                    // gets a toast instead; any other exception here is silently dropped.
                    if (dialIntent.resolveActivity(getPackageManager()) != null) {
                        startActivity(dialIntent);
                    } else {
                        Toast.makeText(getApplicationContext(), "you device does not have dial package", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                }
            }
        });

        getDirection = (ImageView) findViewById(R.id.getDirection);

        // When offline nothing is fetched and every view keeps its layout defaults.
        if (isOnLine()) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("please wait...");
            // Cancelable lets the user dismiss the dialog with back, but TheTask keeps running and
            // still fills the views.
            progressDialog.setCancelable(true);
            progressDialog.show();
            new TheTask(bundle.getString("hospname")).execute();
        } else {
            Toast.makeText(getApplicationContext(), "no internet connection", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * True only when an active network exists and reports connected; with no active network
     * getActiveNetworkInfo gives null and this returns false.
     */
    public boolean isOnLine() {
        ConnectivityManager conectivtyManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = conectivtyManager.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected()) {
            return true;
        }
        return false;
    }


    /**
     * Runs after getMapAsync in onPostExecute, so the coordinates are those of the last record
     * parsed, or 0,0 if none was; the green marker is titled with the hospital name.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        LatLng hospitalPosition = new LatLng(latitude, longitude);
        MarkerOptions markerOptions = new MarkerOptions().position(hospitalPosition).title(address);
        markerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN));
        mMap.addMarker(markerOptions);
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(hospitalPosition, 10.2f));
    }

    /**
     * Posts the hospital id with Volley and hands the reply string to getInfor, which fills
     * linearLayout with pictures or sets textView.
     */
    private void getBimaList(final String id, final LinearLayout linearLayout, final TextView textView) {
        String registerURL = "https://clinicportal.example/AppTask/getBima.php";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, registerURL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // An exception while rendering is only printed; views already added stay in
                    // place.
                    rQueue.getCache().clear();
                    getInfor(response,linearLayout,textView);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("hosp_id", id);
                return params;
            }

        };

        // A fresh queue is built for each call.
        rQueue = Volley.newRequestQueue(this);
        rQueue.add(stringRequest);
    }


    /**
     * Expects a reply like {"data":[{"pic":"a.png"},{"pic":"b.png"}]}; that example appends two
     * 80x80 pictures loaded from the apppics folder.
     */
    private void getInfor(String result, LinearLayout linearLayout,TextView textView) {
        try {
            String path = "";
            boolean status = false;

            // An empty reply leaves status false and shows "CASH"; a reply that is not valid JSON
            // throws before status is set, so the catch runs and the text is left untouched.
            if(!result.equals("")) {
                JSONObject object = new JSONObject(result);
                status = true;
                JSONArray dataArray = object.getJSONArray("data");

                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject dataobj = dataArray.getJSONObject(i);
                    path = "https://clinicportal.example/apppics/" + dataobj.getString("pic").toString();
                    ImageView imageview = new ImageView(this);

                    imageview.setMaxWidth(100);
                    imageview.setMaxHeight(100);
                    Picasso.with(this).load(path).fit().centerInside().into(imageview);
                    imageview.setLayoutParams(new ViewGroup.LayoutParams(80, 80));
                    imageview.setScaleType(ImageView.ScaleType.FIT_CENTER);

                    linearLayout.addView(imageview);
                }
            }
            // A parsed reply with an empty "data" array still sets status, so "CASH" is shown only
            // for an empty reply.
            if(!status){
                textView.setText("CASH");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds its own jsonArray, which hides the activity's field; onPostExecute reads this one.
     */
    class TheTask extends AsyncTask<Void, Void, String> {
        String hosp;
        JSONArray jsonArray;

        TheTask(String hospid) {
            this.hosp = hospid;
        }

        @Override
        protected String doInBackground(Void... voids) {
            String result = null;
            String link = "https://clinicportal.example/AppTask/getHospital.php";

            try {

                URL url = new URL(link);

                HttpURLConnection client = (HttpURLConnection) url.openConnection();

                client.setRequestMethod("POST");

                // Body is hid=<URL-encoded name>; String.valueOf turns a missing extra into the
                // text "null".
                String data = "hid=" + URLEncoder.encode(String.valueOf(hosp), "UTF-8");

                // Output must be enabled before getOutputStream, or writing the POST body throws.
                client.setDoOutput(true);

                client.getOutputStream().write(data.getBytes());

                client.connect();

                int responseCode = client.getResponseCode();
                // Any status other than 200 leaves jsonArray null, which onPostExecute reports as
                // a load failure.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    InputStreamReader streamReader = new InputStreamReader(client.getInputStream(), "UTF-8");
                    BufferedReader bufferedReader = new BufferedReader(streamReader);

                    while (true) {
                        String bufferedStrChunk = bufferedReader.readLine();
                        if (bufferedStrChunk == null) {
                            break;
                        }
                        // Each line is parsed on its own and the last one replaces earlier arrays,
                        // so the reply must be a JSON array on one line; a line that does not
                        // parse ends reading through the catch.
                        jsonArray = new JSONArray(bufferedStrChunk);
                        result = result + bufferedStrChunk;
                    }
                }
            } catch (IOException | JSONException ex) {
            }
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                // A null jsonArray (the fetch failed) throws here, and the outer catch then skips
                // the map setup, dismisses the dialog and says so.
                for (int i = 0; i < jsonArray.length(); i++) {
                    try {
                        JSONObject JSObject = jsonArray.getJSONObject(i);
                        txthosp.setText(JSObject.getString("name").toString());
                        txtaddress.setText(JSObject.getString("address").toString());
                        address = JSObject.getString("name").toString();
                        latitude = JSObject.getDouble("latitude");
                        longitude = JSObject.getDouble("longitude");

                        // Defaults of "0.0" mean that, with no saved location, distance and
                        // directions start from latitude 0, longitude 0.
                        SharedPreferences sp = getSharedPreferences("AFYA+", MODE_PRIVATE);
                        String latti = sp.getString("lati", "0.0");
                        String longii = sp.getString("longi", "0.0");

                        lati = Double.parseDouble(latti);
                        longi = Double.parseDouble(longii);

                        // distanceBetween puts the distance in metres in result[0] and bearings in
                        // later slots, so the array needs at least one element.
                        float[] result = new float[10];
                        Location.distanceBetween(lati, longi, latitude, longitude, result);

                        // Metres to kilometres with one decimal: 12345 m gives 12.345, shown as
                        // "12.3km"; the default locale picks the decimal mark.
                        txtKilometer.setText(String.format("%.1f", result[0] / 1000) + "km");

                        // Pictures that are empty or contain "null" are skipped, leaving
                        // imageView4 with its layout image.
                        if (!JSObject.getString("pic").equals("") && !JSObject.getString("pic").contains("null")) {
                            String path = "https://clinicportal.example/apppics/" + JSObject.getString("pic").toString();
                            Picasso.with(ShowHospitalActivity.this).load(path).fit().centerInside().into(imageView4);
                        }

                        // Three more tasks start for each record: two get the hospital id and one
                        // the name, each with the view it fills.
                        new getBima(JSObject.getString("id").toString(),gallery,txtOption,ShowHospitalActivity.this).execute();
                        new getHWhour(getApplicationContext(), JSObject.getString("name").toString(), txtDays).execute();
                        new getServices(getApplicationContext(), JSObject.getString("id").toString(), txtservices).execute();

                        getDirection.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Locale.ENGLISH keeps dots as decimal marks so the coordinates
                                // stay parseable in the URL; the start is labelled "My Place" and
                                // the end with the shown address.
                                String uri = String.format(Locale.ENGLISH, "http://maps.google.com/maps?saddr=%f,%f(%s)&daddr=%f,%f (%s)", lati, longi, "My Place", latitude, longitude, txtaddress.getText());
                                Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
                                // Restricting the package to the Google Maps app means that, when
                                // it is absent, the query finds no activity and the click does
                                // nothing.
                                intent.setPackage("com.google.android.apps.maps");
                                PackageManager packageManager = getPackageManager();
                                List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, 0);
                                boolean isIntentSafe = activities.size() > 0;
                                if (isIntentSafe) {
                                    startActivity(intent);
                                }
                            }
                        });
                    } catch (JSONException e) {
                        // A bad record dismisses the dialog and the loop moves on to the next one.
                        progressDialog.dismiss();
                        e.printStackTrace();
                    }
                }
                // The map is requested only after the loop so onMapReady sees the final
                // coordinates.
                mapFragment = (SupportMapFragment) getSupportFragmentManager()
                        .findFragmentById(R.id.map);
                mapFragment.getMapAsync(ShowHospitalActivity.this);
                progressDialog.dismiss();
            } catch (Exception ex) {
                // Any other failure, including a null array or a missing map fragment, ends up
                // here.
                progressDialog.dismiss();
                Toast.makeText(getApplicationContext(), "hospital could not be loaded", Toast.LENGTH_SHORT).show();
            }
        }
    }


}

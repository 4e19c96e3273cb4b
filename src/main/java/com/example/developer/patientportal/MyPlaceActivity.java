/*
 * Lets a user pick a point on a map and save it. The start point is the saved "AFYA+" lati/longi,
 * replaced by any coordinates in the extras. The latitude and longitude fields are shared state:
 * onCreate seeds them, a map tap overwrites them, and Save reads them. Save always stores the
 * point in preferences. When both an id and a role came in the extras, it also posts the point
 * through SetLocation, which finishes the activity after the reply; otherwise it toasts and
 * finishes at once.
 */
package com.example.developer.patientportal;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Shows a map at the given coordinates (or the saved "AFYA+" lati/longi); a tap picks a point and
 * Save stores it. Started with an account id and role, Save also posts the point for that account.
 */
public class MyPlaceActivity extends AppCompatActivity implements OnMapReadyCallback {
    GoogleMap mMap;
    Button btnSave;
    double latitude = 0.0, longitude = 0.0;
    /**
     * Both must be non-empty for Save to post the point.
     */
    String idnumber = "", which = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle("My Place");
        setContentView(R.layout.activity_my_place);
        btnSave = (Button) findViewById(R.id.btnSave);

        // Saved place first; the extras, when given, replace it.
        SharedPreferences prefs = getSharedPreferences("AFYA+", MODE_PRIVATE);
        // Preferences hold the values as strings. The "0.0" default puts a first run at 0,0, and a
        // non-numeric stored value would make parseDouble throw.
        latitude = Double.parseDouble(prefs.getString("lati", "0.0"));
        longitude = Double.parseDouble(prefs.getString("longi", "0.0"));
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Passing the saved value as the default keeps it whenever the extra is missing.
            latitude = bundle.getDouble("com.example.developer.patientportal.MyPlaceActivity.lati", latitude);
            longitude = bundle.getDouble("com.example.developer.patientportal.MyPlaceActivity.longi", longitude);
            idnumber = bundle.getString("com.example.developer.patientportal.MyPlaceActivity.idnumber", "");
            which = bundle.getString("com.example.developer.patientportal.MyPlaceActivity.which", "");
        }

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // The map arrives later in onMapReady, which reads whatever the fields hold by then.
        mapFragment.getMapAsync(this);

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = getSharedPreferences("AFYA+", MODE_PRIVATE).edit();
                // String.valueOf(-6.8) stores "-6.8", which parseDouble reads back on the next
                // start.
                editor.putString("lati", String.valueOf(latitude));
                editor.putString("longi", String.valueOf(longitude));
                // commit writes synchronously, so the values are stored before finish.
                editor.commit();
                // On this path finish happens in SetLocation's onPostExecute rather than here.
                if (!idnumber.isEmpty() && !which.isEmpty()) {
                    new SetLocation(idnumber, which, String.valueOf(latitude), String.valueOf(longitude)).execute();
                } else {
                    Toast.makeText(getApplicationContext(), "My place saved", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        });
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        LatLng place = new LatLng(latitude, longitude);
        mMap.addMarker(new MarkerOptions().position(place).title("My Place"));
        // Zoom 10.2 centres the camera on the starting point.
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(place, 10.2f));
        mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                // The tapped point is the one Save stores.
                latitude = latLng.latitude;
                longitude = latLng.longitude;
                // Clearing first leaves exactly one marker: the newest tapped point.
                mMap.clear();
                mMap.addMarker(new MarkerOptions().position(latLng).title("My Place"));
            }
        });
    }

    /**
     * Posts the point off the main thread. The last line of the reply goes to onPostExecute on the
     * main thread.
     */
    class SetLocation extends AsyncTask<Void, Void, String> {
        String str = "";
        String id, which, lati, longi;

        public SetLocation(String id, String which, String lati, String longi) {
            this.id = id;
            this.which = which;
            this.lati = lati;
            this.longi = longi;
        }

        @Override
        protected String doInBackground(Void... voids) {
            try {
                URL url = new URL("https://portal.example/AppTask/setLocation.php");
                HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setRequestMethod("POST");
                // Form-encoded body with every value URL-encoded. Coordinates like "-6.8" pass
                // unchanged, because '-' and '.' are not escaped.
                String post_data = "id=" + URLEncoder.encode(id, "UTF-8") + "&which=" + URLEncoder.encode(which, "UTF-8")
                        + "&lati=" + URLEncoder.encode(lati, "UTF-8") + "&longi=" + URLEncoder.encode(longi, "UTF-8");
                httpURLConnection.setDoOutput(true);
                OutputStream OS = httpURLConnection.getOutputStream();
                OS.write(post_data.getBytes());
                httpURLConnection.connect();
                // Any status other than 200 leaves str empty, which counts as not saved.
                if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream(), "UTF-8"));
                    // only the last line of the response is kept
                    String bufferedStrChunk;
                    while ((bufferedStrChunk = bufferedReader.readLine()) != null) {
                        str = bufferedStrChunk;
                    }
                }
            } catch (Exception e) {
            }
            // An exception leaves str at "" or at the last line read before the failure.
            return str;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Only a final line exactly equal to "success" counts as saved.
            if (s.equals("success")) {
                Toast.makeText(getApplicationContext(), "location saved", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getApplicationContext(), "location could not saved", Toast.LENGTH_SHORT).show();
            }
            // The activity finishes whatever the outcome, so a failed post still closes the map.
            finish();
        }
    }
}

/*
 * Shows pharmacies from a remote service that lie within 100 km of the location saved in shared
 * preferences, nearest first. onCreate wires three bottom-bar layouts. When a network is
 * connected, it shows a progress dialog and starts TheTask. On the background thread, TheTask
 * posts to the server, parses the JSON array, measures every pharmacy, sorts the names by
 * kilometres and builds getPharmacies from the matching JSON objects. onPostExecute then binds
 * that list to the RecyclerView through PharmacyAdapter and dismisses the dialog. The activity
 * fields arrayDetals, latitude, longitude and getPharmacies are written by the task and read
 * afterwards.
 */
package com.example.developer.patientportal;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PharmacyActivity extends AppCompatActivity {

    LinearLayout layout1, layout2, layout3;
    ImageView pichome, piccart, picuser;

    TextView txthospitalname, txtaddress, txtowername;
    Button btnchooser;
    ImageView btnmap, imageView;
    ProgressDialog progressDialog;
    SQLiteDatabase db;

    double latitude;
    double longitude;
    ListView listView;
    ArrayList<String> arrayDetals;

    TextView txt1, txt2, txt3;
    Typeface typeface;
    ArrayList<GetPharmacy> getPharmacies;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle("Pharmacy");
        getSupportActionBar().setHomeButtonEnabled(true);
        setContentView(R.layout.activity_pharmacy);

        typeface = Typeface.createFromAsset(getAssets(), "Montserrat-Regular.ttf");
        txt1 = (TextView) findViewById(R.id.txt1);
        txt2 = (TextView) findViewById(R.id.txt2);
        txt3 = (TextView) findViewById(R.id.txt3);
        txt1.setTypeface(typeface);
        txt2.setTypeface(typeface);
        txt3.setTypeface(typeface);

        layout1 = (LinearLayout) findViewById(R.id.layout1);
        layout2 = (LinearLayout) findViewById(R.id.layout2);
        layout3 = (LinearLayout) findViewById(R.id.layout3);

        pichome = (ImageView) findViewById(R.id.pichome);
        piccart = (ImageView) findViewById(R.id.piccart);
        picuser = (ImageView) findViewById(R.id.picuser);

        // The home layout only finishes this activity, returning to the one below it.
        layout1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // The cart and user layouts start their own screen and finish this one, so pressing back
        // will not return here.
        layout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(PharmacyActivity.this, CartActivity.class));
                finish();
            }
        });
        layout3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(PharmacyActivity.this, UserActivity.class));
                finish();

            }
        });


        try {

            // When offline, only a toast is shown and the list stays empty.
            if (isOnLine()) {

                progressDialog = new ProgressDialog(PharmacyActivity.this);
                progressDialog.setMessage("please wait...");
                // The dialog is cancelable, so the user can dismiss it while the task keeps
                // running.
                progressDialog.setCancelable(true);
                progressDialog.show();

                // Network access runs off the main thread; onPostExecute then runs back on it.
                new TheTask().execute();

            } else {
                Toast.makeText(getApplicationContext(), "no internet connection", Toast.LENGTH_SHORT).show();
            }
        }catch (Exception ex){

        }

    }

    public boolean isOnLine() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnected();
    }

    /**
     * Started once per onCreate. doInBackground writes the activity's fields, and onPostExecute
     * reads getPharmacies after it finishes.
     */
    class TheTask extends AsyncTask<Void,Void,String> {
        int result=0;
        JSONArray jsonArrayList = new JSONArray();
        @Override
        protected String doInBackground(Void... voids) {
            String Content=null;
            try {
                URL url = new URL("https://pharmacy-portal.example/AppTask/getPharmacy.php");
                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                con.setRequestMethod("POST");
                String prams = "subgroupname=" + "";
                con.setDoOutput(true);
                con.getOutputStream().write(prams.getBytes());
                con.connect();
                result = con.getResponseCode();
                // Only a 200 response is parsed. For any other code, getPharmacies stays null. An
                // empty body leaves the empty array and no pharmacy.
                if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    InputStream stream = con.getInputStream();
                    InputStreamReader isr = new InputStreamReader(stream, "UTF-8");
                    BufferedReader br = new BufferedReader(isr);
                    String bufferedStrChunk = null;
                    // Each line is parsed on its own as a complete array and replaces the previous
                    // one, so only the last line's array is used. The body must therefore carry
                    // the whole array on one line.
                    while ((bufferedStrChunk = br.readLine()) != null) {
                        jsonArrayList = new JSONArray(bufferedStrChunk);
                        Content += bufferedStrChunk;
                    }


                    // An object missing pharmacyname, latitude or longitude throws JSONException
                    // and is skipped.
                    arrayDetals = new ArrayList<>(Arrays.asList(""));
                    arrayDetals.clear();
                    for (int i = 0; i < jsonArrayList.length(); i++) {
                        try {
                            JSONObject jsonObject = jsonArrayList.getJSONObject(i);
                            arrayDetals.add(jsonObject.getString("pharmacyname")+"`"+
                                    jsonObject.getString("latitude")+"`"+
                                    jsonObject.getString("longitude"));
                        }catch (JSONException e){}
                    }


                    // Missing saved coordinates default to 0.0, so distances are then measured
                    // from latitude 0, longitude 0.
                    SharedPreferences myPref = getSharedPreferences("AFYA+", Context.MODE_PRIVATE);
                    latitude = Double.parseDouble(myPref.getString("lati", "0.0"));
                    longitude = Double.parseDouble(myPref.getString("longi", "0.0"));

                    // distance in km -> pharmacy name, only pharmacies within 1000 km
                    Map<Float, String> byDistance = new HashMap<Float, String>();
                    for (int i = 0; i < arrayDetals.size(); i++) {
                        String str = arrayDetals.get(i);
                        // The -1 limit keeps an empty last field, so aray[2] exists even when the
                        // longitude is blank. Its parse then fails into the catch below instead of
                        // causing an index error.
                        String[] aray = str.split("`", -1);
                        float[] results = new float[10];
                        // A pharmacy whose coordinates are empty or not numbers can't be measured and
                        // is left out.
                        try {
                            Location.distanceBetween(latitude, longitude, Double.parseDouble(aray[1]), Double.parseDouble(aray[2]), results);
                        } catch (NumberFormatException e) {
                            continue;
                        }

                        // For example, 1,250,000 m gives 1250 km, which is beyond 1000, so that
                        // pharmacy is dropped here.
                        double kilometer = results[0] / 1000;
                        if(kilometer<=1000) {
                            // Pharmacies at the same distance are all kept.
                            DistanceKey.put(byDistance, results[0] / 1000, aray[0]);
                        }
                    }

                    // The keys are ascending, so the nearest pharmacy comes first.
                    TreeMap<Float, String> sorted = new TreeMap<Float, String>(byDistance);

                    getPharmacies = new ArrayList<>();

                    for(Map.Entry<Float, String> m : sorted.entrySet()) {

                        Float kilometer = m.getKey();
                        String pharmacyName = m.getValue();

                        for(int i=0; i<jsonArrayList.length(); i++){
                            try {
                                JSONObject jsonObject = jsonArrayList.getJSONObject(i);
                                // The name match ties each sorted entry back to its JSON object. A
                                // second limit of 100 km applies here, so a pharmacy 40 km away is
                                // listed, while one 250 km away is sorted but never added.
                                if(jsonObject.getString("pharmacyname").toString().equals(pharmacyName) && kilometer<=100) {
                                    // Latitude and longitude are parsed again, this time as
                                    // floats. If they fail, the catch skips that object and the
                                    // scan moves on to the next object.
                                    getPharmacies.add(new GetPharmacy(jsonObject.getString("pharmacyname"),
                                            jsonObject.getString("ownername"),
                                            jsonObject.getString("address"),
                                            Float.parseFloat(jsonObject.getString("latitude")),
                                            Float.parseFloat(jsonObject.getString("longitude")),
                                            jsonObject.getString("id"),
                                            jsonObject.getString("telephone"),
                                            jsonObject.getString("pic")));
                                    // Only the first object with that name is taken for each
                                    // sorted entry.
                                    break;
                                }
                            }catch (JSONException | NumberFormatException e){
                            }
                        }
                    }

                }
            }catch (IOException | JSONException e){}
            // onPostExecute does not read the returned Content.
            return Content;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            try {
                // When getPharmacies is null, the size call throws and the catch still dismisses
                // the dialog. An empty list leaves the RecyclerView without an adapter.
                if(getPharmacies.size()>0) {
                    RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
                    RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(PharmacyActivity.this);
                    recyclerView.setLayoutManager(layoutManager);
                    recyclerView.setHasFixedSize(true);
                    // PharmacyAdapter receives the sorted list together with the activity as its
                    // context.
                    PharmacyAdapter exampleAdapter = new PharmacyAdapter(getPharmacies,PharmacyActivity.this);
                    recyclerView.setAdapter(exampleAdapter);
                }
                progressDialog.dismiss();
            }catch (Exception ex){
                progressDialog.dismiss();
            }

        }
    }

}

/*
 * Shows the doctors of one group, taken from shared preferences, ordered by distance from the
 * user's saved location. onCreate wires the toolbar, the slide-in search panel and the footer,
 * then starts a TheTask load if a network is up; the search button starts further loads with the
 * typed name. TheTask POSTs the group and name, reads the reply as a JSON array off the UI thread,
 * then in onPostExecute measures each doctor's distance, keeps those within 1000 km, sorts by
 * distance and hands GetDoctors rows to the RecyclerView. Each load shows a fresh progressDialog
 * that onPostExecute dismisses, and the task writes the activity fields str, latitude and
 * longitude.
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
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.animation.TranslateAnimation;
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
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DoctorStatusActivity extends AppCompatActivity {

    ImageView imageView;
    LinearLayout linear;
    SQLiteDatabase db;
    ProgressDialog progressDialog;
    ListView listView;
    /**
     * Doctor group sent to the server as the status parameter and shown in the toolbar title;
     * defaults to General Surgeon when the preference key is absent.
     */
    String status = "";
    int tag = -1;
    TextView txtdoctor, txtKilometer, txt1, txt2, txt3, txtservices;
    LinearLayout layout1, layout2, layout3;
    /**
     * Response text collected by TheTask; it starts null and onPostExecute tests it before
     * building any list.
     */
    String str = null;
    ImageView pichome, piccart, picuser;
    Typeface typeface;
    ArrayList<String> arrayList;
    ArrayList<HashMap<String, String>> arrayListDistance;
    ArrayList<String> distance;
    /**
     * User position loaded from preferences in onPostExecute and used as the start point of every
     * doctor distance.
     */
    double latitude, longitude;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_doctor_status);
        try {
            SharedPreferences sprt = getSharedPreferences("AFYA+", MODE_PRIVATE);

            // Same preference file that later supplies the lati and longi values for distances.
            status = sprt.getString("afya+.DoctorStatus", "General Surgeon");

            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbarMenu1);
            setSupportActionBar(toolbar);
            ImageView btnback = (ImageView) toolbar.findViewById(R.id.btnback);

            TextView txtdoctor = (TextView) toolbar.findViewById(R.id.txtdoctor);

            final TextView txtsearching = (TextView) findViewById(R.id.txtsearching);
            final ImageView btnShowSearch = (ImageView) toolbar.findViewById(R.id.btnShowSearch);

            Button btnSearch = (Button) findViewById(R.id.btnSearch);
            btnSearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Three or more typed characters filter by doctor name; anything shorter
                    // reloads the whole group by sending an empty name.
                    if (txtsearching.getText().toString().length() >= 3) {
                        if (isOnLine()) {
                            // The dialog stays up until TheTask's onPostExecute dismisses it, on
                            // both its success and its catch path.
                            progressDialog = new ProgressDialog(DoctorStatusActivity.this);
                            progressDialog.setMessage("please wait...");
                            progressDialog.setCancelable(true);
                            progressDialog.show();
                            new DoctorStatusActivity.TheTask(status, txtsearching.getText().toString()).execute();
                        } else {
                            Toast.makeText(getApplicationContext(), "no internet connection", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        if (isOnLine()) {
                            progressDialog = new ProgressDialog(DoctorStatusActivity.this);
                            progressDialog.setMessage("please wait...");
                            progressDialog.setCancelable(true);
                            progressDialog.show();
                            new DoctorStatusActivity.TheTask(status, "").execute();
                        } else {
                            Toast.makeText(getApplicationContext(), "no internet connection", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });


            txtdoctor.setText(status);

            final LinearLayout linearLayout = (LinearLayout) findViewById(R.id.linearLayoutPharmacy);

            btnback.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });

            btnShowSearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // When hidden, the panel slides up from one panel height below its place; when
                    // shown, it slides down by its height and is then hidden. setFillAfter keeps
                    // the end position after the 500 ms run.
                    if (linearLayout.getVisibility() == View.GONE) {
                        TranslateAnimation animate = new TranslateAnimation(0, 0, linearLayout.getHeight(), 0);
                        animate.setDuration(500);
                        animate.setFillAfter(true);
                        linearLayout.startAnimation(animate);
                        linearLayout.setVisibility(View.VISIBLE);
                        btnShowSearch.setImageResource(R.drawable.close);
                    } else {
                        btnShowSearch.setImageResource(R.drawable.close);
                        TranslateAnimation animate = new TranslateAnimation(0, 0, 0, linearLayout.getHeight());
                        animate.setDuration(500);
                        animate.setFillAfter(true);
                        linearLayout.startAnimation(animate);
                        linearLayout.setVisibility(View.GONE);
                        btnShowSearch.setImageResource(R.drawable.search);
                    }
                }
            });

            // ---initialize-- the -footer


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

            pichome.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });

            piccart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // finish() after starting the next screen so this one is not left on the back
                    // stack; the home icon only finishes.
                    startActivity(new Intent(DoctorStatusActivity.this, CartActivity.class));
                    finish();
                }
            });

            picuser.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(DoctorStatusActivity.this, UserActivity.class));
                    finish();
                }
            });

            // load the doctors of the selected group
            if (isOnLine()) {
                progressDialog = new ProgressDialog(DoctorStatusActivity.this);
                progressDialog.setMessage("please wait...");
                progressDialog.setCancelable(true);
                progressDialog.show();
                // First load sends an empty name, so the whole group is listed.
                new TheTask(status, "").execute();
            } else {
                Toast.makeText(getApplicationContext(), "no internet connection", Toast.LENGTH_SHORT).show();
            }


        } catch (Exception ex) {

        }

    }


    /**
     * True only when an active network exists and reports connected; a null NetworkInfo counts as
     * offline.
     */
    public boolean isOnLine() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected()) {
            return true;
        }
        return false;
    }


    /**
     * One request-and-render cycle: doInBackground fetches off the UI thread and onPostExecute
     * builds the list on it. An AsyncTask runs once, so every load creates a new instance.
     */
    class TheTask extends AsyncTask<Void, Void, String> {
        int Result = 0;
        String docgroup;
        String doctorname = "";
        JSONArray jsonArrayList;

        TheTask(String docgroup, String doctorname) {
            this.docgroup = docgroup;
            this.doctorname = doctorname;
        }

        @Override
        protected String doInBackground(Void... voids) {
            try {
                URL url = new URL("https://patientportal.example/AppTask/getDoctor.php");
                HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setRequestMethod("POST");
                // Form-encoded body with both values URL-encoded as UTF-8; an empty doctorname
                // still sends an empty docname field.
                String urlParameters = "status=" + URLEncoder.encode(docgroup, "UTF-8")
                        + "&docname=" + URLEncoder.encode(doctorname, "UTF-8");
                httpURLConnection.setDoOutput(true);
                OutputStream outputStream = httpURLConnection.getOutputStream();
                outputStream.write(urlParameters.getBytes());
                httpURLConnection.connect();
                this.Result = httpURLConnection.getResponseCode();
                // The body is read only for HTTP 200; any other code leaves str and jsonArrayList
                // as they were.
                if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    InputStream inputStream = httpURLConnection.getInputStream();
                    InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
                    BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                    String bufferedStrChunk = null;
                    while ((bufferedStrChunk = bufferedReader.readLine()) != null) {
                        // Each line is parsed as a whole array, so with several lines
                        // jsonArrayList ends up as the last one while str gets every line
                        // appended.
                        jsonArrayList = new JSONArray(bufferedStrChunk);
                        str = "" + str + bufferedStrChunk;
                    }
                }
            } catch (IOException | JSONException f) {

            }

            // onPostExecute reads the str and jsonArrayList fields directly rather than this
            // return value.
            return str;
        }

        /**
         * Runs on the UI thread after doInBackground. If str is still null the equals call throws,
         * and any parse failure below also lands in the outer catch, which dismisses the dialog
         * and toasts the exception message.
         */
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            JSONObject JSObject;

            try {
                if (!str.equals(null)) {
                    // The one-element seed list is cleared at once, so collection starts empty.
                    arrayList = new ArrayList<String>(Arrays.asList(new String[]{""}));
                    arrayList.clear();
                    // collect phone`latitude`longitude of every doctor
                    for (int count = 0; count < jsonArrayList.length(); count++) {
                        JSObject = null;
                        try {
                            JSObject = jsonArrayList.getJSONObject(count);
                            // Each entry is phone, latitude and longitude joined by backticks and
                            // split again below; an object missing one of these fields is skipped
                            // by the empty catch.
                            arrayList.add(JSObject.getString("phone").toString() + "`" + JSObject.getString("latitude") + "`" + JSObject.getString("longitude"));

                        } catch (JSONException e) {

                        }
                    }
                    SharedPreferences sharedPreferences = getSharedPreferences("AFYA+", MODE_PRIVATE);

                    // Missing preferences default to 0.0, so distances are then measured from
                    // latitude 0, longitude 0.
                    latitude = Double.parseDouble(sharedPreferences.getString("lati", "0.0"));
                    longitude = Double.parseDouble(sharedPreferences.getString("longi", "0.0"));
                    // Keyed by distance. Doctors at the same distance, e.g. of the same clinic, are all
                    // kept.
                    Map<Float, String> distance = new HashMap<Float, String>();

                    // get distances in meters
                    float[] results = new float[10];


                    for (int c = 0; c < arrayList.size(); c++) {
                        String[] parts = arrayList.get(c).split("`");
                        // distanceBetween writes meters into results[0]; a non-numeric coordinate
                        // throws NumberFormatException and ends the whole load in the outer catch.
                        Location.distanceBetween(latitude, longitude, Double.parseDouble(parts[1]), Double.parseDouble(parts[2]), results);
                        double distances = results[0] / 1000;//convert into kilometer
                        //insert a field into the HashMap as km with the distance value and a phone in location column
                        if (distances <= 1000) {
                            // Only doctors within 1000 km are stored, keyed by the km value with
                            // the phone as value: 2500 m becomes 2.5 km and is kept, 1,200,000 m
                            // is 1200 km and is skipped.
                            DistanceKey.put(distance, results[0] / 1000, parts[0]);
                        }
                    }
                    // TreeMap orders the float keys ascending, so the loop below adds the nearest
                    // doctor first.
                    TreeMap<Float, String> treeMap = new TreeMap<Float, String>(distance);
                    ArrayList<GetDoctors> getDoctors = new ArrayList<GetDoctors>();
                    for (Map.Entry<Float, String> entry : treeMap.entrySet()) {
                        String mapValue = entry.getValue();
                        // check the phone to phone form array list and then insert to the ArrayList

                        for (int count = 0; count < jsonArrayList.length(); count++) {
                            JSObject = null;
                            try {
                                JSObject = jsonArrayList.getJSONObject(count);
                                if (JSObject.getString("phone").toString().equals(mapValue)) {
                                    getDoctors.add(new GetDoctors(
                                            JSObject.getString("firstname") + " " + JSObject.getString("lastname"),
                                            JSObject.getString("qualification"),

                                            Float.parseFloat(JSObject.getString("latitude")),
                                            Float.parseFloat(JSObject.getString("longitude")),
                                            JSObject.getString("phone"),
                                            JSObject.getString("status"),
                                            JSObject.getString("pic")
                                    ));
                                    break;
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // A new layout manager and adapter are set on every load, replacing the list
                    // shown before.
                    RecyclerView mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
                    RecyclerView.LayoutManager mLayoutManager;
                    mLayoutManager = new LinearLayoutManager(DoctorStatusActivity.this);
                    mRecyclerView.setLayoutManager(mLayoutManager);
                    mRecyclerView.setHasFixedSize(true);
                    RecyclerView.Adapter mExampleAdapter = new DoctorAdapter(getDoctors , DoctorStatusActivity.this);
                    mRecyclerView.setAdapter(mExampleAdapter);

                }
                progressDialog.dismiss();
            } catch (Exception ex) {
                progressDialog.dismiss();
                Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    }
}

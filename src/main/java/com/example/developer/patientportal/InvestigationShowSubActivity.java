/*
 * Lists the hospitals that offer the investigation subgroup saved in preferences, nearest first.
 * onCreate reads the subgroup name and the device coordinates from the AFYA+ preferences. If a
 * network is connected, it shows a progress dialog and starts TheTask. TheTask posts the subgroup
 * name to the server off the main thread and keeps the parsed JSON array in a field. Back on the
 * main thread it measures the distance to each hospital, orders the hospitals by that distance and
 * hands the matching rows, in that order, to InvestigationAdapter. The three bottom layouts close
 * the screen or move to the cart or user screens.
 */
package com.example.developer.patientportal;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InvestigationShowSubActivity  extends AppCompatActivity {
    LinearLayout layout1,layout2,layout3;
    Button btnorder,btnSend;
    ImageView imageView,btnmap;
    SQLiteDatabase db;
    String type;
    TextView txtinvname,txtname,txtaddress,txtcost,txthospitalname,txtinvgroup,txtcostb,txtdisplaykipimo,txtKilometer;
    EditText txtphoneNumber,txtmessage,txtcodesecret;
    Typeface typeface;
    TextView status;
    ArrayList<GetInvestigation> groupList;
    /**
     * Device position parsed in onCreate from the stored lati and longi strings; both default to
     * 0.0 when unset, and TheTask uses them as the origin for every distance.
     */
    private double latitude;
    private double longitude;
    /**
     * Rows of the form name`latitude`longitude, built in onPostExecute; the backtick is the
     * separator that the distance loop splits on.
     */
    ArrayList<String>arrayDetals;
    CardView cardView;
    ListView listView;
    ProgressDialog progressDialog;
    View rootView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These three preference reads must run before TheTask starts, because the task sends type
        // and its distance loop reads latitude and longitude. A stored value that is not a number
        // makes parseDouble throw here, and onCreate fails.
        type=getSharedPreferences("AFYA+", MODE_PRIVATE).getString("SelSubGroup", "X-RAY");
        latitude=Double.parseDouble(getSharedPreferences("AFYA+", MODE_PRIVATE).getString("lati", "0.0"));
        longitude=Double.parseDouble(getSharedPreferences("AFYA+", MODE_PRIVATE).getString("longi", "0.0"));
        getSupportActionBar().setTitle(type);
        getSupportActionBar().setHomeButtonEnabled(true);
        setContentView(R.layout.activity_investigation);
        listView=(ListView)findViewById(R.id.listView);
        // The request is attempted only when isOnLine reports a connected network; offline, a
        // toast is shown and the list is never filled. The dialog is cancelable, so the user can
        // dismiss it while the task keeps running.
        if (isOnLine()) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("please wait...");
            progressDialog.setCancelable(true);
            progressDialog.show();
            new TheTask(type).execute();
        }else{
            Toast.makeText(getApplicationContext(),"no internet connection",Toast.LENGTH_SHORT).show();
        }
        layout1=(LinearLayout)findViewById(R.id.layout1);
        layout2=(LinearLayout)findViewById(R.id.layout2);
        layout3=(LinearLayout)findViewById(R.id.layout3);
        // layout1 just closes this screen; layout2 and layout3 open the cart and user screens and
        // then finish this one, so it does not stay on the back stack.
        layout1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        layout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(InvestigationShowSubActivity.this,CartActivity.class));
                finish();
            }
        });
        layout3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(InvestigationShowSubActivity.this,UserActivity.class));
                finish();
            }
        });
    }
    /**
     * Fetches the investigation rows for one subgroup in doInBackground and builds the sorted
     * hospital list in onPostExecute. The JSON passes between the two through the jsonArrayList
     * field, not through the returned string, which onPostExecute never reads.
     */
    class TheTask extends AsyncTask<Void, Void, String> {
        String subgroupname;
        int code;
        JSONArray jsonArrayList;
        TheTask(String subgroupname){
            this.subgroupname=subgroupname;
            code=0;
        }
        @Override
        protected String doInBackground(Void... params) {
            String str = null;
            try {
                URL url = new URL("https://patientportal.example/AppTask/getInvestigation.php");
                HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setRequestMethod("POST");
                // The name is URL-encoded as UTF-8 so that spaces and symbols arrive intact in the
                // form body.
                String daTa = "subgroupname=" + URLEncoder.encode(subgroupname, "UTF-8");
                // setDoOutput must be set before getOutputStream, and writing the body already
                // opens the connection, so the later connect call has no further effect.
                httpURLConnection.setDoOutput(true);
                httpURLConnection.getOutputStream().write(daTa.getBytes());
                httpURLConnection.connect();
                code = httpURLConnection.getResponseCode();
                // A non-200 status skips reading entirely, so jsonArrayList stays null.
                if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    InputStream inputStream = httpURLConnection.getInputStream();
                    InputStreamReader isw = new InputStreamReader(inputStream, "UTF-8");
                    BufferedReader bufferedReader = new BufferedReader(isw);
                    String bufferedStrChunk;
                    // Each line is parsed as a whole JSON array and replaces jsonArrayList, so the
                    // last line's array wins. A response whose array spans several lines makes the
                    // first partial line throw, which ends reading with the field still null.
                    while ((bufferedStrChunk = bufferedReader.readLine()) != null) {
                        jsonArrayList = new JSONArray(bufferedStrChunk);
                        str += bufferedStrChunk;
                    }
                    return str;
                }
            } catch (Exception e) {

            }
            // Reached after a non-200 status or any swallowed exception; in either case
            // jsonArrayList is null unless a line had already parsed.
            return str;
        }
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Everything below runs inside one try. If jsonArrayList is null, the first length()
            // call throws, the catch only dismisses the dialog, and the RecyclerView is never
            // given an adapter.
            try {
                // The list is seeded with one empty string and then cleared at once, so it starts
                // empty. A row missing name, latitude or longitude throws JSONException and is
                // skipped on its own.
                arrayDetals = new ArrayList<String>(Arrays.asList(new String[] {""}));
                arrayDetals.clear();
                for (int i = 0; i < jsonArrayList.length(); i++) {
                    try {
                        JSONObject JSObject = jsonArrayList.getJSONObject(i);
                        arrayDetals.add(JSObject.getString("name") + "`" + JSObject.getString("latitude") + "`" + JSObject.getString("longitude"));
                    } catch (JSONException e) {

                    }
                }
                // distance in km from the current position to each hospital, sorted below via TreeMap
                Map<Float, String> Hospitals =
                        new HashMap<Float, String>();
                float currentDistance;
                for (int c = 0; c < arrayDetals.size(); c++) {
                    String values = arrayDetals.get(c).toString();
                    String[] f = values.split("`");
                    float[] results = new float[10];
                    // distanceBetween writes the distance in metres into results[0], and dividing
                    // by 1000 gives kilometres, e.g. 2350 m becomes a key of 2.35. A non-numeric
                    // coordinate throws NumberFormatException, which ends the whole method through
                    // the outer catch.
                    Location.distanceBetween(latitude, longitude, Double.parseDouble(f[1].toString()), Double.parseDouble(f[2].toString()), results);
                    currentDistance = (results[0] / 1000);
                    // Distance is the key; hospitals at the same distance are all kept.
                    DistanceKey.put(Hospitals, currentDistance, f[0].toString());
                }
               // Copying into a TreeMap orders the entries by ascending Float key, so a hospital
               // at 1.2 km is listed before one at 3.4 km.
               TreeMap< Float, String > tree = new TreeMap< Float, String >(Hospitals);
                groupList = new ArrayList<GetInvestigation>();
                Set<Map.Entry<Float, String>> set = tree.entrySet();
                for(Map.Entry<Float,String> entry : set) {
                    String hospitalName=entry.getValue();
                    // For each hospital name in distance order, the first JSON row with exactly
                    // that name becomes the list entry, and break stops the search. A row that
                    // passes the name check but lacks address, cost, id or pic throws inside the
                    // try, is skipped, and the search moves on to the next row.
                    for (int i = 0; i < jsonArrayList.length(); i++) {
                        try {
                            JSONObject JSObject = jsonArrayList.getJSONObject(i);
                            if (JSObject.getString("name").toString().equals(hospitalName)==true) {
                                groupList.add(new GetInvestigation(JSObject.getString("name"), JSObject.getString("address"), JSObject.getString("inv_name"), JSObject.getString("cost"), Float.parseFloat(JSObject.getString("latitude")), Float.parseFloat(JSObject.getString("longitude")),JSObject.getString("id"),JSObject.getString("pic")));
                                break;
                            }
                        } catch (JSONException e) {

                        }
                    }
                }

                RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
                RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(InvestigationShowSubActivity.this);
                recyclerView.setLayoutManager(layoutManager);
                // Tells the RecyclerView that its own size does not depend on the adapter
                // contents, so item changes need no full relayout.
                recyclerView.setHasFixedSize(true);
                RecyclerView.Adapter adapter = new InvestigationAdapter(groupList, InvestigationShowSubActivity.this);
                recyclerView.setAdapter(adapter);
                // The dialog is dismissed here and again in the catch, so either outcome closes
                // it.
                progressDialog.dismiss();

            }catch(Exception e){
                progressDialog.dismiss();
            }
        }

    }
    /**
     * Returns true only when an active network exists and reports connected; a null NetworkInfo
     * counts as offline. It does not check whether the server itself answers.
     */
    public boolean isOnLine() {
        ConnectivityManager cm = (ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected()) {
            return true;
        }
        return false;
    }
    /**
     * Posts the hospital name to the image endpoint and decodes the response body as a Bitmap. It
     * returns null on a non-200 status, on any exception, or when the body does not decode as an
     * image. It does network I/O, so it cannot run on the main thread.
     */
    private Bitmap getImage(String hospital) {

        Bitmap bitmap = null;

        try {
            URL url = new URL("https://patientportal.example/AppTask/getHospImage.php");
            HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
            httpURLConnection.setRequestMethod("POST");

            String daTa = "name=" + URLEncoder.encode(hospital, "UTF-8");

            httpURLConnection.setDoOutput(true);

            httpURLConnection.getOutputStream().write(daTa.getBytes());
            httpURLConnection.connect();

            if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = httpURLConnection.getInputStream();

                bitmap = BitmapFactory.decodeStream(inputStream);
            }
        } catch (Exception e) {

        }

        return bitmap;
    }
}

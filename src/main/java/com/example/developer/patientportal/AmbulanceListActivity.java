/*
 * Shows ambulance centers near the user's saved position, nearest first, with an optional from/to
 * filter. onCreate wires the toolbar, the search box and the bottom navigation. getAmbulance
 * checks connectivity, shows a progress dialog and starts TheTask. TheTask posts the filter on a
 * background thread and keeps the parsed JSON array in a field. Its onPostExecute measures each
 * center's distance from the position stored in shared preferences, orders the centers by that
 * distance and fills the RecyclerView with GetItem rows, dismissing the dialog at the end.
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
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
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

public class AmbulanceListActivity extends AppCompatActivity {
    TextView txtCentername,txtFrom,txtTo,txtCost,txtDiposite,txtDistance;
    Typeface typeface;
    TextView txt1,txt2,txt3,txtpharmacyname;
    LinearLayout layout1,layout2,layout3;
    EditText txtto,txtfrom;
    ImageView btnback;
    Button btncall;
    ListView listView;
    ArrayList<String> arrayDetals;
    ImageView imgDirection,piccart,pichome,picuser;
    SQLiteDatabase db;
    ProgressDialog progressDialog;
    String tag,method;
    private Handler handler = new Handler();
    private Runnable runnable;
    int count=0;
    ArrayList<GetItem> ambulanceList;
    RecyclerView recyclerView;
    RecyclerView.Adapter adapter;
    RecyclerView.LayoutManager layoutManager;
    /**
     * lati and longi hold the user's position, loaded from preferences in onPostExecute; they stay
     * 0 until the first result arrives.
     */
    double lati=0,longi=0,latitude=0,longitude=0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ambulance_list);
        try{
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolBarMenu);
            setSupportActionBar(toolbar);
            txtto=(EditText)findViewById(R.id.txtto);
            txtfrom=(EditText)findViewById(R.id.txtfrom);
            btnback=(ImageView)toolbar.findViewById(R.id.btnback);
            txtpharmacyname=(TextView)toolbar.findViewById(R.id.txtpharmacyname);
            Button btnSearch=(Button)findViewById(R.id.btnSearch);
            listView=(ListView)findViewById(R.id.listView);
            btnback.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
            // Loads the unfiltered list as soon as the screen opens; empty from and to values are
            // posted as empty form fields.
            getAmbulance("","");
            btnSearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A filtered search needs more than three characters in the destination and a
                    // non-empty origin. "Town" (4 characters) with any origin searches, while
                    // "abc" (3) falls back to the unfiltered list. Both fields are cleared once a
                    // filtered search has started.
                    if (txtto.getText().toString().length() >3 && !txtfrom.getText().toString().equals("")) {
                        getAmbulance(txtfrom.getText().toString(),txtto.getText().toString());
                        txtfrom.setText("");txtto.setText("");
                    }
                    else{
                        getAmbulance("","");
                    }

                }
            });


            typeface =Typeface.createFromAsset(getAssets(),"Montserrat-Regular.ttf");
            txt1=(TextView)findViewById(R.id.txt1);
            txt2=(TextView)findViewById(R.id.txt2);
            txt3=(TextView)findViewById(R.id.txt3);
            txt1.setTypeface(typeface);
            txt2.setTypeface(typeface);
            txt3.setTypeface(typeface);
            layout1=(LinearLayout)findViewById(R.id.layout1);
            layout2=(LinearLayout)findViewById(R.id.layout2);
            layout3=(LinearLayout)findViewById(R.id.layout3);
            // Of the three bottom navigation areas, the first only closes this screen; the other
            // two open the cart or user screen and then finish this one.
            layout1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
            layout2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(AmbulanceListActivity.this,CartActivity.class));
                    finish();
                }
            });
            layout3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(AmbulanceListActivity.this,UserActivity.class));
                    finish();
                }
            });
        }catch (Exception e){

        }
    }
    /**
     * The dialog is kept in a field because onPostExecute dismisses it. It is cancelable, so the
     * user can close it while the task keeps running. When offline, only a toast is shown and the
     * current list is left as it is.
     */
    private void getAmbulance(String from,String to) {
        if (isOnLine()) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("please wait...");
            progressDialog.setCancelable(true);
            progressDialog.show();
            new TheTask(from,to,this).execute();
        } else {
            Toast.makeText(getApplicationContext(),"no internet connection",Toast.LENGTH_SHORT).show();
        }
    }
    public boolean isOnLine() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected()) {
            return true;
        }
        return false;
    }
    /**
     * The parsed reply is kept in jsonArrayList, which onPostExecute reads in place of the
     * returned string.
     */
    class TheTask extends AsyncTask<Void, Void, String> {
        JSONArray jsonArrayList;
        String from,to;
        Context context;
        TheTask(String from,String to,Context ctx){
            this.from=from;
            this.to=to;
            this.context=ctx;
        }

        @Override
        protected String doInBackground(Void... voids) {
            String result = null;
            try {
                URL url = new URL("https://portal.example/AppTask/getAmbulance.php");
                HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setRequestMethod("POST");
                // Both values are URL-encoded as UTF-8, so spaces and symbols in place names
                // arrive intact as form data.
                String postData="from="+URLEncoder.encode(from,"UTF-8")+"&to="+URLEncoder.encode(to,"UTF-8");
                httpURLConnection.setDoOutput(true);
                OutputStream outputStream= httpURLConnection.getOutputStream();
                outputStream.write(postData.getBytes());
                httpURLConnection.connect();
                // Any status other than 200 leaves jsonArrayList null; onPostExecute then throws
                // on its length and only dismisses the dialog.
                if(httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK){
                    InputStreamReader is =new InputStreamReader(httpURLConnection.getInputStream(), "UTF-8");
                    BufferedReader bufReader = new BufferedReader(is);
                    String bufStrChunk;
                    // Each line is parsed as a complete JSON array, and each new line replaces the
                    // previous array. The array from the last line is the one onPostExecute uses.
                    while ((bufStrChunk = bufReader.readLine()) != null) {
                        jsonArrayList=new JSONArray(bufStrChunk);
                        result += bufStrChunk;
                    }
                }
            } catch (IOException | JSONException e) {
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // Each center is flattened to "name`latitude`longitude" for the split below, so a
                // backtick inside a name would shift the fields. Entries missing any of the three
                // keys are skipped.
                arrayDetals=new ArrayList<String>(Arrays.asList(""));
                arrayDetals.clear();
                for(int cou=0;cou<jsonArrayList.length();cou++){
                    try {
                        JSONObject JSObject = jsonArrayList.getJSONObject(cou);
                        String center=JSObject.getString("center_name");
                        String plat=JSObject.getString("latitude");
                        String plongi=JSObject.getString("longitude");
                        arrayDetals.add(center+"`"+plat+"`"+plongi);
                    }catch (JSONException e){

                    }
                }

                // The position is stored as strings. With nothing saved, both values are 0.0, so
                // distances are measured from latitude 0, longitude 0.
                SharedPreferences preferences=getSharedPreferences("AFYA+",Context.MODE_PRIVATE);
                lati=Double.parseDouble(preferences.getString("lati","0.0"));
                longi=Double.parseDouble(preferences.getString("longi","0.0"));
                //calculate distance
                float[] results = new float[10];
                Map<Float, String> byDistance = new HashMap<Float, String>();
                for(int b=0;b < arrayDetals.size();b++){
                    String[] split=arrayDetals.get(b).split("`");
                    // distanceBetween writes metres into results[0]; dividing by 1000 gives
                    // kilometres, e.g. 2500 m becomes 2.5. Only centers up to 1000 km away go into
                    // the map.
                    Location.distanceBetween(lati, longi, Double.parseDouble(split[1]), Double.parseDouble(split[2]), results);
                    double Kelomita=0;
                    Kelomita=results[0]/1000;
                    if(Kelomita<=1000){
                        // Keyed by distance; centers at the same distance are all kept.
                        DistanceKey.put(byDistance, results[0]/1000, split[0]);
                    }
                }
                // sort centers by distance using TreeMap
                Map<Float, String> sorted = new TreeMap<Float, String>(byDistance);
                Float km;
                String centerName;
                // The TreeMap iterates its keys in ascending order, so rows are added nearest
                // first. For each distance, the whole JSON array is scanned again, and every row
                // whose center_name matches is added if it lies within 100 km.
                ambulanceList=new ArrayList<>();
                for (Map.Entry<Float, String> entry : sorted.entrySet()) {
                    km=entry.getKey();

                    centerName=entry.getValue();
                    for(int c=0;c<jsonArrayList.length();c++){
                        try {
                            JSONObject JSObject = jsonArrayList.getJSONObject(c);
                            if (JSObject.getString("center_name").equals(centerName) && km<=100) {
                                // The distance is shown with two decimals in the default locale,
                                // e.g. 2.5 becomes "2.50". A row missing any listed key is skipped
                                // by the catch below.
                                ambulanceList.add(new GetItem(JSObject.getString("center_name"), JSObject.getString("_from"), JSObject.getString("_to"), JSObject.getString("cost"), JSObject.getString("latitude"), JSObject.getString("longitude"), JSObject.getString("address"),String.format("%.2f", km)));
                            }
                        }catch (Exception e){

                        }
                    }
                }
                // A new adapter is attached on every result, replacing the list from the previous
                // search.
                recyclerView=(RecyclerView)findViewById(R.id.recyclerView);
                layoutManager=new LinearLayoutManager(AmbulanceListActivity.this);
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setHasFixedSize(true);
                adapter=new ExampleAdapter(ambulanceList,AmbulanceListActivity.this);
                recyclerView.setAdapter(adapter);
                // The dialog is dismissed both here and in the catch below, so it closes even when
                // the response was missing or malformed.
                progressDialog.dismiss();
            } catch (Exception e) {
                progressDialog.dismiss();
            }
        }
    }

}

/*
 * Shows hospitals sorted by distance from the user's saved position, with a search panel that
 * filters them by name. onCreate sets up the toolbar, the search panel and the bottom navigation,
 * then starts a TheTask with an empty name. The search button starts another TheTask, using the
 * typed text only when it has at least three characters. TheTask posts the name to the server off
 * the UI thread, then sorts the returned hospitals by distance from the "lati"/"longi" preferences
 * and inflates one row for each into linearLayout2. Each row starts a getBima task for its gallery
 * and txtOption views. The click handlers and TheTask share the progressDialog field: a handler
 * shows the dialog and TheTask dismisses whatever dialog the field holds when it finishes.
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
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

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

public class HospitalActivity extends AppCompatActivity {

   TextView txtsearching;
    Button btnSearch;
    final int FINE_CODE = 10;
    ListView listView;
    LinearLayout linear;
    JSONArray jsonArray = null;

    /**
     * Each entry is "name`latitude`longitude" taken from one server record, rebuilt from scratch
     * on every TheTask result.
     */
    ArrayList<String> arrayDetals;
    ProgressDialog progressDialog;
    Typeface typeface;
    TextView txt1,txt2,txt3,txtOption,txtKilometer;
    LinearLayout layout1,layout2,layout3;
    ImageView pichome,piccart,picuser,imageView,imageView4,imgNhif,imgAar,imgJubi,imgStra;
    SQLiteDatabase db;
    ArrayList<GetHospital> hospitalList;
    SwipeRefreshLayout simpleSwipeRefreshLayout;
    /**
     * The user's position in degrees, read from the "AFYA+" preferences in TheTask.onPostExecute;
     * both stay 0.0 until then.
     */
    double lati = 0.0;
    double longi = 0.0;
    JSONArray jsonArrayBima = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hospital);
        Toolbar toolbar = findViewById(R.id.toolbarMenu1);
        setSupportActionBar(toolbar);

        typeface = Typeface.createFromAsset(getAssets(),"Montserrat-Regular.ttf");
        txtsearching =  findViewById(R.id.txtsearching);
       txtsearching.setTypeface(typeface);
       btnSearch = findViewById(R.id.btnSearch);
        btnSearch.setTypeface(typeface);
       btnSearch.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View view) {
               // Text shorter than three characters is not sent; the request goes out with an
               // empty name, the same as the first load.
               if(txtsearching.getText().toString().length() >=3) {
                   if (isOnLine()) {
                       // A new dialog replaces the one in the field, so the task that finishes
                       // dismisses whichever dialog was created last.
                       progressDialog = new ProgressDialog(HospitalActivity.this);
                       progressDialog.setMessage("please wait...");
                       progressDialog.setCancelable(true);
                       progressDialog.show();
                       new HospitalActivity.TheTask(txtsearching.getText().toString()).execute();
                   } else {
                       Toast.makeText(getApplicationContext(), "no internet connection", Toast.LENGTH_SHORT).show();
                   }
               }else{
                   if (isOnLine()) {
                       progressDialog = new ProgressDialog(HospitalActivity.this);
                       progressDialog.setMessage("please wait...");
                       progressDialog.setCancelable(true);
                       progressDialog.show();
                       new HospitalActivity.TheTask("").execute();
                   } else {
                       Toast.makeText(getApplicationContext(), "no internet connection", Toast.LENGTH_SHORT).show();
                   }
               }
           }
       });
        ImageView btnback = toolbar.findViewById(R.id.btnback);
        ImageView btnShowSearch = toolbar.findViewById(R.id.btnShowSearch);
        // The search panel that the toolbar search icon shows and hides.
        final LinearLayout linearLayout = findViewById(R.id.linearLayoutPharmacy);

        btnback.setOnClickListener(new View.OnClickListener() {
                                       @Override
                                       public void onClick(View view) {
                                           finish();
                                       }
                                   });
        btnShowSearch.setOnClickListener(new View.OnClickListener() {
                                             @Override
                                             public void onClick(View view) {
                                                 // When hidden, the panel slides up from one panel
                                                 // height below to its place. setFillAfter keeps it
                                                 // at the end position of the animation.
                                                 if (linearLayout.getVisibility() == View.GONE) {
                                                               TranslateAnimation animate = new TranslateAnimation(0, 0, linearLayout.getHeight(), 0);
                                                               animate.setDuration(500);
                                                               animate.setFillAfter(true);
                                                               linearLayout.startAnimation(animate);
                                                               linearLayout.setVisibility(View.VISIBLE);
                                                                btnShowSearch.setImageResource(R.drawable.close);

                                                    } else {
                                                                 btnShowSearch.setImageResource(R.drawable.close);
                                                                // When shown, the panel slides down by its own
                                                                // height and is then set to GONE, so the next tap
                                                                // takes the first branch again.
                                                                TranslateAnimation animate = new TranslateAnimation(0, 0, 0, linearLayout.getHeight());
                                                                animate.setDuration(500);
                                                                animate.setFillAfter(true);
                                                                linearLayout.startAnimation(animate);
                                                                linearLayout.setVisibility(View.GONE);
                                                                 btnShowSearch.setImageResource(R.drawable.search);
                                                  }
                                             }
                                         });
        // Runs each time the activity is created, so the list first loads with an empty name
        // before any search.
        if (isOnLine()) {
            progressDialog = new ProgressDialog(HospitalActivity.this);
            progressDialog.setMessage("please wait...");
            progressDialog.setCancelable(true);
            progressDialog.show();
            new HospitalActivity.TheTask("").execute();
        } else {
            Toast.makeText(getApplicationContext(), "no internet connection", Toast.LENGTH_SHORT).show();
        }

        txt1 = (TextView) findViewById(R.id.txt1);
        txt2 = (TextView) findViewById(R.id.txt2);
        txt3 = (TextView) findViewById(R.id.txt3);
        txt1.setTypeface(typeface);
        txt2.setTypeface(typeface);
        txt3.setTypeface(typeface);
        layout1=findViewById(R.id.layout1);
        layout2=findViewById(R.id.layout2);
        layout3=findViewById(R.id.layout3);
        pichome=findViewById(R.id.pichome);
        piccart=findViewById(R.id.piccart);
        picuser=findViewById(R.id.picuser);

        // Bottom bar: layout1 closes this screen, layout2 opens CartActivity and layout3 opens
        // UserActivity.
        layout1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();

            }
        });
        layout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                startActivity(new Intent(HospitalActivity.this, CartActivity.class));
            }
        });

        layout3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(HospitalActivity.this, UserActivity.class));
            }
        });
    }

    /**
     * Fetches hospitals by name, then builds one row per hospital sorted by distance. The rows
     * replace those shown in linearLayout2.
     */
    class TheTask extends AsyncTask<Void, Void, String> {

        /**
         * Sent URL-encoded as the "hospname" form field. It is empty on the first load and for
         * queries under three characters.
         */
        String hospname = "";

        /**
         * Set by doInBackground and read by onPostExecute; it stays null when no line of the
         * response parses.
         */
        JSONArray jsonArrayList;
        int result = 0;
        String messageStatus = "";
        TheTask(String hospname){
            this.hospname = hospname;
        }
        /**
         * Posts the name as a form body and, on a 200 reply, parses the reply into jsonArrayList.
         * IO and JSON errors are caught here, so the UI side only sees their effect on
         * jsonArrayList.
         */
        @Override
        protected String doInBackground(Void... params) {

            String theResult = null;
            try {
                URL url = new URL("https://hospital-api.example/AppTask/getHospital.php");

                HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setRequestMethod("POST");
                // URLEncoder makes the name form-safe, e.g. "St Mary" is sent as
                // "hospname=St+Mary".
                String userData = "hospname="+URLEncoder.encode(hospname, "UTF-8");

                httpURLConnection.setDoOutput(true);
                OutputStream outputStream = httpURLConnection.getOutputStream();
                // The body is written before the response code is read, because reading the
                // response ends the output side of the request.
                outputStream.write(userData.getBytes());
                httpURLConnection.connect();

                result = httpURLConnection.getResponseCode();
                // Any status other than 200 leaves jsonArrayList null, so onPostExecute throws
                // into its outer catch, which dismisses the dialog and says so.
                if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    InputStream inputStream = httpURLConnection.getInputStream();

                    InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
                    BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

                    String bufferedStrChunk = null;
                    // Each line is parsed as a whole JSON array and replaces the previous one, so
                    // only the last line's array is used. A line that fails to parse ends the loop
                    // and keeps the array from the line before it.
                    while ((bufferedStrChunk = bufferedReader.readLine()) != null) {
                        jsonArrayList = new JSONArray(bufferedStrChunk);
                        theResult = theResult + bufferedStrChunk;
                    }

                }

            } catch (IOException e) {

            } catch (JSONException e) {

            }

            // onPostExecute ignores this string and works from jsonArrayList.
            return theResult;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
            // The list is built with one empty element and cleared at once, so it starts empty.
            arrayDetals = new ArrayList<String>(Arrays.asList(""));
            arrayDetals.clear();
            LinearLayout linearLayout2 = findViewById(R.id.linearLayout2);
            // Old rows are removed before any parsing, so a failure below leaves the panel empty
            // rather than stale.
            linearLayout2.removeAllViews();

             // A record missing "name", "latitude" or "longitude" throws inside the inner try and
             // is skipped; the others are still added.
             for (int count = 0; count < jsonArrayList.length(); count++) {
                try {
                    JSONObject jsonObject = jsonArrayList.getJSONObject(count);
                    arrayDetals.add(jsonObject.getString("name").toString()+"`"+jsonObject.getString("latitude").toString()+"`"+jsonObject.getString("longitude").toString());

                } catch (JSONException e) {
                }
             }

                SharedPreferences sharedPreferences = HospitalActivity.this.getSharedPreferences("AFYA+", Context.MODE_PRIVATE);
                // Stored as strings. A missing key gives "0.0", so distances are then measured
                // from 0,0. A non-numeric value throws to the outer catch.
                lati = Double.parseDouble(sharedPreferences.getString("lati","0.0"));
                longi = Double.parseDouble(sharedPreferences.getString("longi","0.0"));
                 // hospital names keyed by distance in km, sorted below through a TreeMap
                 Map<Float, String> distanceList = new HashMap<Float, String>();
                 for(int c=0;c<arrayDetals.size();c++){
                     // values[0] is the name, values[1] the latitude and values[2] the longitude,
                     // in the order they were joined above.
                     String[] values = arrayDetals.get(c).split("`");

                     // distanceBetween writes the distance in metres into results[0]; the other
                     // slots are not read here.
                     float[] results = new float[10];
                     Location.distanceBetween(lati, longi,
                             Double.parseDouble(values[1]), Double.parseDouble(values[2]), results);
                     // Metres to kilometres, e.g. 2500 m becomes 2.5.
                     double distance_between = results[0] / 1000;

                     // Only hospitals within 1000 km are listed. One 1200 km away is left out of
                     // the map and gets no row.
                     if(distance_between>=0.0 && distance_between<=1000.0) {
                         // The key is the distance; hospitals at the same distance are all kept.
                         DistanceKey.put(distanceList, results[0] / 1000, values[0]);
                     }
                 }
                // A TreeMap iterates its keys in ascending order, so the nearest hospital comes
                // first. Keys 2.5, 0.8 and 4.1 are visited as 0.8, 2.5, 4.1.
                TreeMap<Float, String> tree = new TreeMap<Float, String>(distanceList);
                hospitalList = new ArrayList<GetHospital>();
              for (Map.Entry<Float, String> entry : tree.entrySet()) {
                    String hospital = entry.getValue();
                      // For each sorted name, scans the full array for a record with that name.
                      // The break below stops at the first match, so records that share a name all
                      // show the first one's data.
                      for (int count = 0; count < jsonArrayList.length(); count++) {
                          try {
                              JSONObject jsonObject = jsonArrayList.getJSONObject(count);
                              if (jsonObject.getString("name").toString().equals(hospital)) {
                                  String imagePath = null;

                                  // An empty "pic" leaves imagePath null, so Picasso is skipped
                                  // and the row keeps the image from its layout.
                                  if (!(jsonObject.getString("pic").toString().isEmpty())) {
                                      imagePath = "https://hospital-api.example/apppics/" + jsonObject.getString("pic").toString();
                                  }
                                  View child = LayoutInflater.from(HospitalActivity.this).inflate(R.layout.hospital_list, null);
                                  Typeface typeface = Typeface.createFromAsset(getAssets(), "Montserrat-Regular.ttf");

                                  ImageView imageView = child.findViewById(R.id.imageView);
                                  TextView txtCentername = child.findViewById(R.id.txthosp);
                                  TextView txtKilometer  = child.findViewById(R.id.txtKilometer);
                                  TextView txtOption = child.findViewById(R.id.txtOption);
                                  LinearLayout gallery = child.findViewById(R.id.gallery);
                                  // The payment label starts hidden in every new row.
                                  txtOption.setVisibility(View.GONE);
                                  linear =  child.findViewById(R.id.mygallery);
                                  txtCentername.setTypeface(typeface);
                                  txtKilometer.setTypeface(typeface);
                                  // The distance is computed again, this time in float precision
                                  // and straight from the record, so the label can differ slightly
                                  // from the sort key.
                                  SharedPreferences sharedPreferences2 = HospitalActivity.this.getSharedPreferences("AFYA+", Context.MODE_PRIVATE);
                                  float myLatitude = Float.parseFloat(sharedPreferences2.getString("lati","0.0"));
                                  float myLongitude = Float.parseFloat(sharedPreferences2.getString("longi","0.0"));
                                  float[] results = new float[10];
                                  float hospitalLatitude = Float.parseFloat(jsonObject.getString("latitude"));
                                  float hospitalLongitude =Float.parseFloat(jsonObject.getString("longitude"));
                                  Location.distanceBetween(myLatitude, myLongitude,
                                          hospitalLatitude, hospitalLongitude, results);
                                  // Metres shown as kilometres to one decimal, e.g. 2534 m becomes
                                  // "2.5km". String.format uses the default locale, so the decimal
                                  // mark can be a comma.
                                  txtKilometer.setText(String.format("%.1f", results[0] / 1000)+"km");
                                  txtCentername.setText(jsonObject.getString("name").toString());
                                  if (imagePath != null && !imagePath.equals("") && !imagePath.contains("null")) {
                                      Picasso.with(HospitalActivity.this)
                                              .load(imagePath)
                                              .fit()
                                              .centerInside()
                                              .into(imageView);
                                  }

                                  // The clickable area is tagged "id,telephone" for this hospital.
                                  linear.setTag(jsonObject.getString("id").toString() + "," + jsonObject.getString("telephone"));
                                  // top-level getBima task of this package, not the nested one
                                  new com.example.developer.patientportal.getBima(jsonObject.getString("id").toString(), gallery, txtOption,HospitalActivity.this).execute();

                                  // The listener captures this row's jsonObject. A tap opens
                                  // ShowHospitalActivity with the record's id under "hospname" and
                                  // its telephone. Any JSON error is swallowed and nothing opens.
                                  linear.setOnClickListener(new View.OnClickListener() {
                                      @Override
                                      public void onClick(View view) {

                                          try {
                                              Intent intent = new Intent(HospitalActivity.this, ShowHospitalActivity.class);
                                              intent.putExtra("hospname", jsonObject.getString("id").toString());
                                              intent.putExtra("telephone", jsonObject.getString("telephone"));
                                              startActivity(intent);
                                          }catch (Exception ex){

                                          }
                                      }
                                  });

                                  linearLayout2.addView(child);

                                  // Only one row is added per sorted name, even when several
                                  // records match it.
                                  break;
                              }

                          } catch (JSONException e) {
                              e.printStackTrace();
                          }

                      }
           }
                // Success path. Any exception above, including a null jsonArrayList, goes to the
                // catch below, which also dismisses the dialog.
                progressDialog.dismiss();
            }catch (Exception ex){
                progressDialog.dismiss();
                Toast.makeText(getApplicationContext(), "hospitals could not be loaded", Toast.LENGTH_SHORT).show();
            }

        }

    }
    class getBima extends AsyncTask<Void, Void, String> {
        String id = "";

        String messageStatus = "";
        View view1, view2, view3, view4, view5;

        getBima(String id, View view1, View view2, View view3, View view4, View view5) {
            this.id = id;
            this.view1 = view1;
            this.view2 = view2;
            this.view3 = view3;
            this.view4 = view4;
            this.view5 = view5;
        }

        @Override
        protected String doInBackground(Void... params) {

            String theResult = null;
            try {
                URL url = new URL("https://hospital-api.example/AppTask/getBima.php");

                HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setRequestMethod("POST");
                String userData = "hosp_id=" + id;

                httpURLConnection.setDoOutput(true);
                OutputStream outputStream = httpURLConnection.getOutputStream();
                outputStream.write(userData.getBytes());
                httpURLConnection.connect();

                if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    InputStream inputStream = httpURLConnection.getInputStream();

                    InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
                    BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

                    String bufferedStrChunk = null;

                    while ((bufferedStrChunk = bufferedReader.readLine()) != null) {
                        jsonArrayBima = new JSONArray(bufferedStrChunk);
                    }

                }

            } catch (IOException e) {
                messageStatus = e.getMessage();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return theResult;
        }

        @Override
        protected void onPostExecute(String s) {
            boolean status = false;
            super.onPostExecute(s);
            try {

                imgNhif = (ImageView) view1;
                imgJubi = (ImageView) view2;
                imgAar = (ImageView) view3;
                imgStra = (ImageView) view4;
                txtOption = (TextView) view5;
                for (int counts = 0; counts < jsonArrayBima.length(); counts++) {
                    status = true;
                    try {

                        JSONObject jsonObject = jsonArrayBima.getJSONObject(counts);

                        if (jsonObject.getString("bimaid").equals("NHIF")) {
                            imgNhif.setVisibility(View.VISIBLE);
                        } else if (jsonObject.getString("bimaid").equals("AAR")) {
                            imgAar.setVisibility(View.VISIBLE);
                        } else if (jsonObject.getString("bimaid").equals("JUBILEE")) {
                            imgJubi.setVisibility(View.VISIBLE);
                        } else if (jsonObject.getString("bimaid").equals("STRATEGIS")) {
                            imgStra.setVisibility(View.VISIBLE);
                        }

                    } catch (JSONException e) {
                    }

                }
                if (status == false) {
                    txtOption.setText("CASH");
                }

            } catch (Exception ex) {

            }
        }
    }
    /**
     * True only when there is an active network that reports itself connected. This does not mean
     * the server can be reached. Each request site checks it before showing a dialog and starting
     * TheTask.
     */
    public boolean isOnLine() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnected();
    }


}

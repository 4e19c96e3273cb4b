/*
 * Shows the products of the pharmacy saved in shared preferences, fetched from a remote PHP
 * endpoint, with a slide-in search panel and bottom navigation. onCreate wires the views and
 * buttons, reads the stored pharmacy id and name, and loads the full product list at once.
 * loadProducts checks connectivity, shows a progress dialog kept in a field, and starts TheTask,
 * which posts the pharmacy id and search text and parses the reply into a JSON array. Back on the
 * UI thread, onPostExecute maps that array to GetProduct objects, binds them to the RecyclerView
 * through ProductAdapter, and dismisses the same dialog.
 */
package com.example.developer.patientportal;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchProductActivity extends AppCompatActivity {
    SQLiteDatabase db;
    EditText txtsearching;
    String method,data;
    ArrayList<String> arrayDetals;
    ProgressDialog progressDialog;
    Button btnSend;
    Typeface typeface;
    Spinner spinnerDoctorStatus;
    TextView txt1,txt2,txt3,txtpharmacyname;
    ListView listView;
    String fullname;
    ImageView btnback,pichome,piccart,picuser;
    LinearLayout layout1,layout2,layout3;
    /**
     * Empty until read from preferences in onCreate; the same id is then sent with every search.
     */
    String phid = "",phname = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_product);
        try {
            // If the font asset is missing, createFromAsset throws and the empty catch at the end
            // of onCreate skips all remaining setup.
            typeface = Typeface.createFromAsset(getAssets(), "Montserrat-Regular.ttf");
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbarMenu1);
            setSupportActionBar(toolbar);
            final ImageView btnShowSearch = (ImageView) toolbar.findViewById(R.id.btnShowSearch);
            final LinearLayout linearLayout = (LinearLayout) findViewById(R.id.linearLayoutPharmacy);
            btnShowSearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Visibility decides the direction. A hidden panel slides up from its own
                    // height into place and is shown; a visible one slides down by its height and
                    // is hidden. setFillAfter keeps the final offset after the 500 ms animation
                    // ends.
                    if(linearLayout.getVisibility() == View.GONE){
                        TranslateAnimation animate = new TranslateAnimation(0,0,linearLayout.getHeight(),0);
                        animate.setDuration(500);
                        animate.setFillAfter(true);
                        linearLayout.startAnimation(animate);
                        linearLayout.setVisibility(View.VISIBLE);
                        btnShowSearch.setImageResource(R.drawable.close);
                    }else {
                        btnShowSearch.setImageResource(R.drawable.close);
                        TranslateAnimation animate = new TranslateAnimation(0,0,0,linearLayout.getHeight());
                        animate.setDuration(500);
                        animate.setFillAfter(true);
                        linearLayout.startAnimation(animate);
                        linearLayout.setVisibility(View.GONE);
                        btnShowSearch.setImageResource(R.drawable.search);
                    }
                }
            });
            txtsearching = (EditText) findViewById(R.id.txtsearching);
            txtsearching.setTypeface(typeface);
            btnback = (ImageView) toolbar.findViewById(R.id.btnback);
            txtpharmacyname = (TextView) toolbar.findViewById(R.id.txtpharmacyname);
            final Button btnSearch = (Button) findViewById(R.id.btnSearch);
            listView = (ListView) findViewById(R.id.listView);
             txt1 = (TextView) findViewById(R.id.txt1);
              txt2 = (TextView) findViewById(R.id.txt2);
              txt3 = (TextView) findViewById(R.id.txt3);
            txt1.setTypeface(typeface);
            txt2.setTypeface(typeface);
            txt3.setTypeface(typeface);
            btnSearch.setTypeface(typeface);
            layout1 = (LinearLayout) findViewById(R.id.layout1);
            layout2 = (LinearLayout) findViewById(R.id.layout2);
            layout3 = (LinearLayout) findViewById(R.id.layout3);
            pichome = (ImageView) findViewById(R.id.pichome);
            piccart = (ImageView) findViewById(R.id.piccart);
            picuser = (ImageView) findViewById(R.id.picuser);
            pichome.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Home replaces this screen, while cart and user open on top of it, so Back
                    // from them returns here.
                    startActivity(new Intent(SearchProductActivity.this,ControlHomeActivity.class));
                    finish();
                }
            });
            piccart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(SearchProductActivity.this,CartActivity.class));
                }
            });
            picuser.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(SearchProductActivity.this,UserActivity.class));
                }
            });


            // layout1 works as a second back control and simply closes the screen.
            layout1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
            //get pharmacy
            SharedPreferences pharmacy = getSharedPreferences("AFYA+", Context.MODE_PRIVATE);
            // Both values come from the shared preferences file under these keys and default to
            // empty when absent.
            phid = pharmacy.getString("com.example.developer.patientportal.phid","");
            phname = pharmacy.getString("com.example.developer.patientportal.phname","");
            // Without a stored name the screen is asked to close. finish() does not end this
            // method, so the code below still runs.
            if(phname.equals("")){
                finish();
            }
            txtpharmacyname.setText(phname);
            txtpharmacyname.setTypeface(typeface);
            loadProducts("",phid);


            btnSearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Uses the same four-character threshold as the doctor search, but the text is
                    // sent as typed, not upper-cased. Shorter input reloads the whole list.
                    if (txtsearching.getText().toString().length() > 3) {
                        loadProducts(txtsearching.getText().toString(),phid);
                    } else {
                        loadProducts("",phid);
                    }
                }
            });

            btnback.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });


        } catch (Exception ex) {
        }
    }


    /**
     * Both branches are identical, so an empty product string is passed on unchanged as the search
     * value. Offline, only a toast appears and no task starts. The dialog is stored in
     * progressDialog because TheTask's onPostExecute dismisses it.
     */
    private void loadProducts(String product,String pharmacyId) {
       if(product.equals("")) {
           //online
           if (isOnLine()) {
               progressDialog = new ProgressDialog(this);
               progressDialog.setMessage("please wait...");
               progressDialog.setCancelable(true);
               progressDialog.show();
               new TheTask(product,pharmacyId).execute();
           } else {
               Toast.makeText(getApplicationContext(), "no internet connection", Toast.LENGTH_SHORT).show();
           }
       }else{
//online
           if (isOnLine()) {
               progressDialog = new ProgressDialog(this);
               progressDialog.setMessage("please wait...");
               progressDialog.setCancelable(true);
               progressDialog.show();
               new TheTask(product,pharmacyId).execute();
           } else {
               Toast.makeText(getApplicationContext(), "no internet connection", Toast.LENGTH_SHORT).show();
           }
       }

    }
    /**
     * Runs the POST off the UI thread. doInBackground leaves its parsed array in jsonArrayList,
     * and onPostExecute reads that field rather than the returned string; result keeps the HTTP
     * status code.
     */
    class TheTask extends AsyncTask<Void, Void, String> {
        JSONArray jsonArrayList;
        int result = 0;
        String data,id;
        TheTask(String data,String id){
            this.id = id;
            this.data = data;
        }
        @Override
        protected String doInBackground(Void... voids) {
            String response = null;
            try {
                URL url = new URL("https://pharmacy-api.example/AppTask/getPharmacyProduct.php");
                HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setRequestMethod("POST");
                // Form-encoded body with both values URL-encoded as UTF-8; for example, id 7 and
                // product "pain relief" give id=7&product=pain+relief. String.valueOf turns a null
                // value into the text null.
                String postData = "id=" + URLEncoder.encode(String.valueOf(id), "UTF-8") + "&product=" + URLEncoder.encode(String.valueOf(data), "UTF-8");
                httpURLConnection.setDoOutput(true);
                // getOutputStream opens the connection itself, so the body is already sent by the
                // time connect() is reached.
                httpURLConnection.getOutputStream().write(postData.getBytes());
                httpURLConnection.connect();
                result = httpURLConnection.getResponseCode();
                // Only a 200 reply is read; any other code leaves jsonArrayList null.
                if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    InputStreamReader inputStreamReader = new InputStreamReader(httpURLConnection.getInputStream(), "UTF-8");

                    BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

                    String bufferedStrChunk = null;

                    // Each line is parsed as a complete JSON array, so the reply must carry the
                    // array on one line. With several lines, jsonArrayList keeps the last good
                    // one, and a line that is not an array throws JSONException, ending the loop
                    // with the array from the previous line.
                    while ((bufferedStrChunk = bufferedReader.readLine()) != null) {
                        jsonArrayList = new JSONArray(bufferedStrChunk);
                        response += bufferedStrChunk;
                    }

                }
            } catch (IOException ex) {

            } catch (JSONException e) {
            }
            return response;
        }


        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                 // If jsonArrayList is null, length() throws and the outer catch only dismisses
                 // the dialog, leaving the displayed list as it was.
                 ArrayList<GetProduct>   arrayList  = new ArrayList<>();
                for(int xcount=0; xcount < jsonArrayList.length(); xcount++)
                {
                    try {
                        JSONObject JSObject = jsonArrayList.getJSONObject(xcount);

                        // An element missing any of the five keys throws JSONException and is
                        // skipped, so the other products still show. Price is read as a string and
                        // parsed, so "12.50" becomes 12.5. A non-numeric price throws
                        // NumberFormatException, which this inner catch does not handle, so the
                        // outer catch abandons the whole list.
                        arrayList.add(new GetProduct(JSObject.getString("ProductName"), Double.parseDouble(JSObject.getString("Price")), JSObject.getString("ProductID"),JSObject.getString("pharmacyname"),JSObject.getString("pic")));

                    } catch (JSONException je) {
                    }
                }
                // A new layout manager and adapter are attached on every load, so each search
                // fully replaces the displayed list.
                RecyclerView recyclerView = findViewById(R.id.recyclerView);
                RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(SearchProductActivity.this);
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setHasFixedSize(true);
                ProductAdapter productAdapter = new ProductAdapter(arrayList,SearchProductActivity.this);
                recyclerView.setAdapter(productAdapter);
                progressDialog.dismiss();
            }catch (Exception ex){
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Plain holder for one product row, built in onPostExecute from the JSON fields in constructor
     * order: name, price, id, pharmacy name, picture.
     */
    public class GetProduct{
        String product,pid,pharmacyname,image;
        double cost;
        public GetProduct(String product,double cost,String pid,String pharmacyname,String image){
            this.product = product;
            this.cost = cost;
            this. pid = pid;
            this.pharmacyname = pharmacyname;
            this.image = image;
        }
        public String getProduct(){
            return product;
        }
        public String getPharmacyname(){
            return pharmacyname;
        }
        public String getPid(){
            return  pid;
        }
        public double getCost(){
            return cost;
        }
        public String getImage(){
            return image;
        }
    }





    /**
     * True only when an active network exists and reports connected; both branches of loadProducts
     * rely on this check.
     */
    public boolean isOnLine() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected()) {
            return true;
        }
        return false;
    }
}

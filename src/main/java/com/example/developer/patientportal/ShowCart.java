/*
 * Shows the products of one order and their total price in a RecyclerView. onCreate reads the
 * order id from the launching intent's orderid extra, shows a cancelable progress dialog and
 * starts TheTask. TheTask posts the id and keeps the parsed JSON array in jsonArrayList.
 * onPostExecute turns each object into a GetProductCart, adds up the prices and hands the list to
 * CartOrderAdapter. It dismisses the dialog on both the success path and the exception path.
 */
package com.example.developer.patientportal;

import android.app.ProgressDialog;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShowCart extends AppCompatActivity {
    Button btnbuynow;


    Typeface typeface;
    ListView listView;
    TextView txtdisplaysum;
    ArrayList<String> arrayDetals;
    ProgressDialog progressDialog;
    String method;

    SQLiteDatabase db;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle("My Order Carts");
        getSupportActionBar().setHomeButtonEnabled(true);
        setContentView(R.layout.activity_cart);
        final Bundle bundle = getIntent().getExtras();
        typeface = Typeface.createFromAsset(getAssets(),"Montserrat-Regular.ttf");
        listView = (ListView)findViewById(R.id.listView);
        txtdisplaysum=(TextView)findViewById(R.id.txtdisplaysum);
        btnbuynow=(Button)findViewById(R.id.btnbuynow);
        txtdisplaysum.setTypeface(typeface);
        btnbuynow.setTypeface(typeface);
        // The buy button stays hidden here; onPostExecute only switches whether it is enabled.
        btnbuynow.setVisibility(View.GONE);
        txtdisplaysum.setPadding(10,10,10,10);
        try {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("please wait...");
            progressDialog.setCancelable(true);
            progressDialog.show();
            // If the intent has no extras, getString throws, and the catch shows the exception
            // message as a toast.
            new TheTask(bundle.getString("orderid")).execute();
        } catch (Exception ex) {
            Toast.makeText(this, ex.getMessage(), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Value holder for one cart row. The constructor takes cost second and pharmacyname fourth,
     * and onPostExecute passes its arguments in that order.
     */
    public class GetProductCart {

        String product,pid,orderdate,orderTime,orderstatus,pharmacyname;
        double cost;
        public GetProductCart(String product, double cost,String pid,String pharmacyname, String orderdate, String orderTime, String orderstatus){
            this.product = product;
            this.cost = cost;
            this.pid = pid;
            this.orderdate = orderdate;
            this.orderTime = orderTime;
            this.orderstatus = orderstatus;
            this.pharmacyname = pharmacyname;
        }
        public String getProduct() {
            return product;
        }

        public String getPharmacyname() {
            return pharmacyname;
        }

        public String getPid() {
            return pid;
        }

        public String getOrderdate() {
            return orderdate;
        }

        public String getOrderTime() {
            return orderTime;
        }

        public String getOrderstatus() {
            return orderstatus;
        }

        public double getCost() {
            return cost;
        }
    }

    class TheTask extends AsyncTask<Void, Void, String> {
        JSONArray jsonArrayList;
        /**
         * Holds the HTTP status code.
         */
        int responseCode = 0;
        /**
         * Running total of prices across the loop in onPostExecute. Each task instance starts at
         * zero, so a fresh total needs a new task.
         */
        double sum= 0;
        String orderid;
        TheTask(String orderid){
            this.orderid = orderid;
        }
        @Override
        protected String doInBackground(Void... params) {
            String response = null;
            try {
                URL url = new URL("https://patientportal.example/AppTask/getCart2.php");
                HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setRequestMethod("POST");
                String post = "orderid=" + orderid;
                httpURLConnection.setDoOutput(true);
                httpURLConnection.getOutputStream().write(post.getBytes());
                httpURLConnection.connect();
                responseCode = httpURLConnection.getResponseCode();


                if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    InputStreamReader inputStreamReader = new InputStreamReader(httpURLConnection.getInputStream(), "UTF-8");
                    BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                    String bufferedStrChunk;
                    // Each line is parsed as a whole array and the last successful parse wins; a
                    // parse error leaves the catch's message as the result.
                    while ((bufferedStrChunk = bufferedReader.readLine()) != null) {
                        jsonArrayList = new JSONArray(bufferedStrChunk);
                        response = response + bufferedStrChunk;
                    }


                } else {
                    // On a non-200 status the status text becomes the result, which onPostExecute
                    // shows if no array was parsed.
                    response = httpURLConnection.getResponseMessage();
                }
            } catch (IOException | JSONException ex) {
                // Only IO and JSON errors are caught here, and their message becomes the result.
                response = ex.getMessage();
            }


            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            try {
                ArrayList<GetProductCart> getProductCarts = new ArrayList<>();
                // If the request produced no array, jsonArrayList is null and length() throws into
                // the outer catch.
                for (int i = 0; i < jsonArrayList.length(); i++) {
                    try {
                        JSONObject JSObject = jsonArrayList.getJSONObject(i);

                        getProductCarts.add(new GetProductCart(
                                JSObject.getString("ProductName"),
                                Double.parseDouble(JSObject.getString("Price")),
                                JSObject.getString("ProductID"),
                                JSObject.getString("pharmacyname"),
                                JSObject.getString("dateadded"),
                                JSObject.getString("timepurchase"),
                                JSObject.getString("status")
                        ));
                        // Price is parsed once for the row and again for the total. For example,
                        // prices "1500" and "2500" give a sum of 4000.0, shown as Total:
                        // 4000.0Tsh.
                        sum+=Double.parseDouble(JSObject.getString("Price"));

                    } catch (JSONException ex) {

                    }
                }
                txtdisplaysum.setText("Total: "+sum+"Tsh");
                // An empty order, or one whose prices add up to zero, leaves the button disabled.
                if(sum==0){
                    btnbuynow.setEnabled(false);
                }else {
                    btnbuynow.setEnabled(true);
                }
                final RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
                RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(ShowCart.this);


                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setHasFixedSize(true);
                RecyclerView.Adapter<CartOrderAdapter.ExampleViewHolder> cartOrderAdapter = new CartOrderAdapter(getProductCarts, ShowCart.this);



                recyclerView.setAdapter(cartOrderAdapter);
                progressDialog.dismiss();
            }catch (Exception ex){
                progressDialog.dismiss();
                // Without an array the request failed, and result holds its cause.
                Toast.makeText(ShowCart.this, jsonArrayList == null ? result : ex.getMessage(), Toast.LENGTH_SHORT).show();
            }

        }

    }
}

/*
 * Loads the user's cart from a remote service and shows it with a running total. onCreate reads
 * the phone value from the first tb_user row, shows a progress dialog and starts TheTask. The task
 * posts the phone, keeps the parsed JSON array in a field, and on the UI thread turns it into
 * GetProductCart items, adds up their prices into sum, enables or disables the buy button and
 * fills a RecyclerView through ProductCartAdapter. The buy button opens PaymentActivity and closes
 * this screen.
 */
package com.example.developer.patientportal;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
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
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CartActivity extends AppCompatActivity {
    Typeface typeface;
    ListView listView;
    /**
     * Starts at 0 and is added to once per successfully parsed cart item in onPostExecute.
     */
    double sum=0;
    TextView txtdisplaysum;
    Button btnbuynow;
    ArrayList<String> arrayDetals;
    /**
     * Stays "" when tb_user has no row, and the task then posts a phone field with an empty value.
     */
    String userPhone="";
    SQLiteDatabase db;
    String method;
    /**
     * Created only on the online path; when offline it stays null and no task runs.
     */
    ProgressDialog progressDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle("My Cart");
        getSupportActionBar().setHomeButtonEnabled(true);
        setContentView(R.layout.activity_cart);
        typeface = Typeface.createFromAsset(getAssets(), "Montserrat-Regular.ttf");
        listView = (ListView) findViewById(R.id.listView);

        txtdisplaysum=(TextView)findViewById(R.id.txtdisplaysum);
        btnbuynow=(Button)findViewById(R.id.btnbuynow);
        txtdisplaysum.setTypeface(typeface);
        btnbuynow.setTypeface(typeface);
        btnbuynow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(CartActivity.this,PaymentActivity.class);
                startActivity(intent);

                // Finishing removes the cart from the back stack, so going back from the payment
                // screen does not return here.
                finish();
            }
        });
        if (isOnLine()) {
            progressDialog=new ProgressDialog(this);
            progressDialog.setMessage("please wait...");
            // Cancelable, so the user can dismiss the dialog with back before loading ends.
            progressDialog.setCancelable(true);
            progressDialog.show();
            MySQLiteHelper mySQLiteHelper = new MySQLiteHelper(getApplicationContext());
            db = mySQLiteHelper.getWritableDatabase();

            //query user table
            String sql = "SELECT * FROM tb_user";
            Cursor cursorUser = db.rawQuery(sql, null);
            if (cursorUser.moveToNext()) {
                userPhone = cursorUser.getString(2);
            }
            // The phone was already copied out, so the task never touches the database.
            db.close();
            new TheTask(userPhone).execute();
        } else {
            Toast.makeText(getApplicationContext(), "no internet connection", Toast.LENGTH_SHORT).show();
        }
    }

    public boolean isOnLine() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isConnected());
    }

    /**
     * Posts the phone on a background thread and leaves the parsed array in jsonArrayList for
     * onPostExecute, which reads that field rather than the returned string.
     */
    class TheTask extends AsyncTask<Void, Void, String> {
        /**
         * Holds the HTTP status code of the request.
         */
        int result = 0;
        JSONArray jsonArrayList;
        String phone;
        TheTask(String phone) {
            this.phone = phone;
        }

        @Override
        protected String doInBackground(Void... params) {
            String response = null;
            try {
                URL url = new URL("https://clinic-portal.example/AppTask/getCart.php");
                HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setRequestMethod("POST");
                String postData = "";
                // Form-encoded body; for example a phone of "+1 2" is sent as "phone=%2B1+2".
                postData = "phone=" + URLEncoder.encode(phone, "UTF-8");
                httpURLConnection.setDoOutput(true);
                // Getting the output stream opens the connection, so the body is written before
                // connect() is called.
                httpURLConnection.getOutputStream().write(postData.getBytes());
                httpURLConnection.connect();
                result = httpURLConnection.getResponseCode();
                //the response
                if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    InputStream inputStream = httpURLConnection.getInputStream();
                    InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
                    BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                    String bufferedStrChunk = null;
                    // Each line is parsed as a whole array and replaces the previous one, so only
                    // the last line's array is kept; an array spread over several lines fails to
                    // parse and the JSONException ends the reading.
                    while ((bufferedStrChunk = bufferedReader.readLine()) != null) {
                        jsonArrayList = new JSONArray(bufferedStrChunk);
                        response += bufferedStrChunk;
                    }
                }

            } catch (IOException e) {
            } catch (JSONException e) {
            }
            return response;

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {

                ArrayList<GetProductCart> getProductCarts = new ArrayList<>();
                for (int count = 0; count < jsonArrayList.length(); count++) {
                    // A JSONException from a missing key skips just that item, but a
                    // NumberFormatException from a bad Price is not caught here and reaches the
                    // outer catch, which abandons the whole list and total.
                    try {
                        JSONObject JSObject = jsonArrayList.getJSONObject(count);
                        getProductCarts.add(new GetProductCart(
                                JSObject.getString("ProductName"),
                                Double.parseDouble(JSObject.getString("Price")),
                                JSObject.getString("ProductID"),
                                JSObject.getString("pharmacyname"),
                                JSObject.getString("dateadded"),
                                JSObject.getString("timepurchase"),
                                JSObject.getString("status"),
                                JSObject.getString("pic")
                        ));
                        // Added only after the item was built, so skipped items do not count;
                        // prices "1500" and "2500.5" give sum 4000.5 and the text "Total:
                        // 4000.5Tsh".
                        sum+=Double.parseDouble(JSObject.getString("Price"));
                    } catch (JSONException e) {
                    }
                }
                txtdisplaysum.setText("Total: "+sum+"Tsh");
                // A sum of zero, either from an empty cart or from only zero prices, disables
                // buying.
                if (sum==0){
                    btnbuynow.setEnabled(false);
                }else{
                    btnbuynow.setEnabled(true);
                }
                RecyclerView mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
                RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(CartActivity.this);
                mRecyclerView.setLayoutManager(mLayoutManager);
                mRecyclerView.setHasFixedSize(true);
                RecyclerView.Adapter mAdapter = new ProductCartAdapter(getProductCarts,CartActivity.this);
                mRecyclerView.setAdapter(mAdapter);
                // Dismissed only after the adapter is set; the catch below also dismisses it so
                // the dialog does not stay up when parsing fails.
                progressDialog.dismiss();

            } catch (Exception e) {
                progressDialog.dismiss();
            }

        }
    }
    /**
     * Plain holder for one cart row; as a non-static inner class each instance is tied to the
     * activity instance that creates it.
     */
    public class GetProductCart {
        double cost;
        String product,pid,orderdate,orderstatus,pharmacyname,image,orderTime;

        /**
         * Argument order is product, cost, pid, pharmacyname, orderdate, orderTime, orderstatus,
         * image; onPostExecute passes the JSON fields in exactly this order.
         */
        public GetProductCart(String product, double cost,String pid,String pharmacyname,String orderdate,String orderTime,String orderstatus,String image) {
            this.product = product;
            this.cost = cost;
            this.pid=pid;
            this.orderdate=orderdate;
            this.orderTime=orderTime;
            this.orderstatus=orderstatus;
            this.pharmacyname=pharmacyname;
            this.image=image;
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
        public String getImage() {
            return image;
        }
    }
}

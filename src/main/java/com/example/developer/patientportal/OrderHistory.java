/*
 * Fetches the user's order history from a server and shows it in a RecyclerView through
 * OrderAdapter. onCreate reads the phone number from tb_user, checks connectivity and, when
 * online, shows a progress dialog and starts TheTask. TheTask posts the phone number and parses
 * the reply into a JSON array on a background thread. Back on the main thread it turns the array's
 * objects into GetOrder entries and installs the adapter. progressDialog is shared: onCreate opens
 * it and onPostExecute dismisses it on success and on failure alike.
 */
package com.example.developer.patientportal;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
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

public class OrderHistory extends AppCompatActivity {

    TextView txtname, status;
    EditText txtmessage;
    CheckBox txttigopesa, txtmpesa, txthalopesa, txtezypesa, txtairtelmoney, txtcash;

    String method;
    Button btnSend;
    SQLiteDatabase db;

    ArrayList<String> arrayDetals;

    ProgressDialog progressDialog;
    View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        getSupportActionBar().setTitle("Orders History");
        getSupportActionBar().setHomeButtonEnabled(true);
        setContentView(R.layout.order_history);

        try {
            String phoneNumber = "";

            MySQLiteHelper dbHelper = new MySQLiteHelper(this);
            db = dbHelper.getWritableDatabase();

            Cursor cursor = db.rawQuery("SELECT * FROM tb_user", null, null);

            // Each row overwrites phoneNumber, so the last tb_user row wins; with no rows it stays
            // empty and an empty phone field is posted.
            while (cursor.moveToNext()) {
                phoneNumber = cursor.getString(2);
            }

            db.close();

            // When offline no task runs and the progress dialog is never created.
            if (isOnLine()) {
                progressDialog = new ProgressDialog(this);
                progressDialog.setMessage("please wait...");
                progressDialog.setCancelable(true);
                progressDialog.show();

                new TheTask(phoneNumber).execute();

            } else {
                Toast.makeText(getApplicationContext(), "no internet connection", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception ex) {
            Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_SHORT).show();
        }


        ImageView pichome = (ImageView) findViewById(R.id.pichome);
        ImageView piccart = (ImageView) findViewById(R.id.piccart);

        pichome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        piccart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(OrderHistory.this, CartActivity.class));
            }
        });
    }

    /**
     * Returns true only when there is an active network and it reports itself connected; no active
     * network gives false.
     */
    public boolean isOnLine() {
        ConnectivityManager cm = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnected();
    }

    class TheTask extends AsyncTask<Void, Void, String> {
        String messageStatus = "";
        JSONArray jsonArrayList;
        /**
         * Holds the HTTP status code of the request; onPostExecute's String parameter of the same
         * name hides it there.
         */
        int result = 0;
        String phone;

        TheTask(String phone) {
            this.phone = phone;
        }

        @Override
        protected String doInBackground(Void... voids) {
            String response = null;
            try {
                URL url = new URL("https://portal.example/AppTask/getOrder.php");
                HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setRequestMethod("POST");

                // The body is a single form-encoded field; a null phone would send the literal
                // text null.
                String urlParameters = "phone=" + (phone == null ? null : URLEncoder.encode(phone, "UTF-8"));
                httpURLConnection.setDoOutput(true);

                httpURLConnection.getOutputStream().write(urlParameters.getBytes());
                httpURLConnection.connect();

                result = httpURLConnection.getResponseCode();

                if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    InputStreamReader inputStreamReader = new InputStreamReader(httpURLConnection.getInputStream(), "UTF-8");
                    BufferedReader responseStreamReader = new BufferedReader(inputStreamReader);
                    String line = "";
                    while ((line = responseStreamReader.readLine()) != null) {
                        // Each line is parsed as its own JSON array and replaces the previous one,
                        // so with a multi-line reply only the last line's array is kept; a line
                        // that is not an array throws JSONException, caught below.
                        jsonArrayList = new JSONArray(line);
                        response += line;
                    }
                } else {
                    // On any status other than 200 the status message becomes the response and
                    // jsonArrayList stays null.
                    response = httpURLConnection.getResponseMessage();
                }
            } catch (IOException | JSONException e) {
                // On an I/O or JSON failure the exception message becomes the response.
                response = e.getMessage();
            }
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                ArrayList<OrderHistory.GetOrder> orderList = new ArrayList<>();

                // With jsonArrayList still null, length() throws and control goes to the outer
                // catch.
                for (int count = 0; count < jsonArrayList.length(); count++) {
                    try {
                        JSONObject JSObject = jsonArrayList.getJSONObject(count);
                        // An object missing any of the four keys is skipped by the inner catch; a
                        // non-numeric order_amount throws NumberFormatException, which is not a
                        // JSONException, so it leaves the loop for the outer catch and no list is
                        // shown.
                        orderList.add(new OrderHistory.GetOrder(
                                JSObject.getString("ordernumber"),
                                JSObject.getString("order_date"),
                                JSObject.getString("order_time"),
                                Double.parseDouble(JSObject.getString("order_amount"))));
                    } catch (JSONException e) {
                    }
                }

                RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
                RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(OrderHistory.this);
                recyclerView.setLayoutManager(layoutManager);
                // Fixed size tells the RecyclerView that item changes do not alter its own size,
                // so it need not re-measure itself for them.
                recyclerView.setHasFixedSize(true);
                RecyclerView.Adapter adapter = new OrderAdapter(orderList, OrderHistory.this);
                recyclerView.setAdapter(adapter);


                // The dialog is dismissed only after the adapter is set, so it covers the whole
                // parse and bind.
                progressDialog.dismiss();

            } catch (Exception ex) {
                progressDialog.dismiss();
                // Without an array the request failed, and result holds its cause.
                Toast.makeText(getApplicationContext(), jsonArrayList == null ? result : ex.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * One order as sent by the server: order number, date and time kept as text, amount parsed to
     * a double. Being an inner class, each instance is tied to an OrderHistory instance.
     */
    class GetOrder {

        String order_id;
        String order_date;
        String order_time;
        double amount;

        GetOrder(String order_id, String order_date, String order_time, double amount) {
            this.order_id = order_id;
            this.order_date = order_date;
            this.order_time = order_time;
            this.amount = amount;
        }

        public String getOrder_id() {
            return order_id;
        }

        public String getOrder_date() {
            return order_date;
        }

        public String getOrder_time() {
            return order_time;
        }

        public double getAmount() {
            return amount;
        }

    }

}

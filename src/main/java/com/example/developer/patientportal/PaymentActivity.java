/*
 * Loads the user's cart from a web endpoint and pays for it by wallet or by a mobile money
 * provider. onCreate reads the user's phone from the local tb_user table and starts TheTask, which
 * posts that phone, adds the Price of each returned record into sum, fills the cost labels and
 * enables sending. Provider taps set method, and a wallet tap checks the stored balance against
 * sum. The send button checks method and the phone field, then payProduct starts sendOrder with
 * the total, date, time and user phone. The fields sum, method and progressDialog are shared
 * between the UI thread callbacks and TheTask's onPostExecute.
 */
package com.example.developer.patientportal;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pays for the user's whole cart. The total is not passed in but built from the cart prices
 * fetched at startup, so sum stays 0 until that fetch returns, and the send button stays off until
 * then.
 */
public class PaymentActivity extends AppCompatActivity implements View.OnClickListener {
    ImageView tigopesa, mpesa, airtelmoney, halopesa, ezypesa,wallet;
    /**
     * Holds the chosen provider's tag; "" means nothing payable is chosen, either because no
     * provider was tapped or because the wallet check cleared it.
     */
    String method = "";
    Button btnOk, btnsend;
    SQLiteDatabase db;
    TextView txtcost, txtdeposite;
    LinearLayout linearNumberInfor;
    EditText txtphoneNumber;
    ProgressDialog progressDialog;
    Typeface typeface;
    /**
     * Only TheTask.onPostExecute adds to this, by adding each record's Price.
     */
    double sum = 0;
    /**
     * Stays "" if tb_user has no row, and "" is then posted as the phone.
     */
    String userPhone = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle("Make Product Payment");
        getSupportActionBar().setHomeButtonEnabled(true);
        setContentView(R.layout.activity_payment);
        typeface = Typeface.createFromAsset(getAssets(), "Montserrat-Regular.ttf");

        tigopesa = (ImageView) findViewById(R.id.tigopesa);
        mpesa = (ImageView) findViewById(R.id.mpesa);
        airtelmoney = (ImageView) findViewById(R.id.airtelmoney);
        halopesa = (ImageView) findViewById(R.id.halopesa);
        ezypesa = (ImageView) findViewById(R.id.ezypesa);
        wallet = (ImageView) findViewById(R.id.wallet);

        TextView textView16 = (TextView)findViewById(R.id.textView16);
        textView16.setTypeface(typeface);

        tigopesa.setOnClickListener(this);
        mpesa.setOnClickListener(this);
        airtelmoney.setOnClickListener(this);
        halopesa.setOnClickListener(this);
        ezypesa.setOnClickListener(this);
        wallet.setOnClickListener(this);
        btnOk = (Button) findViewById(R.id.btnOk);
        btnsend = (Button) findViewById(R.id.btnsend);
        txtcost = (TextView) findViewById(R.id.txtcost);
        txtdeposite = (TextView) findViewById(R.id.txtdeposite);
        txtphoneNumber = (EditText) findViewById(R.id.txtphoneNumber);
        try {
            // When offline no fetch starts, and since btnsend is disabled below and only TheTask
            // enables it, sending stays off for this activity.
            if (isOnLine()) {
                progressDialog = new ProgressDialog(this);
                progressDialog.setMessage("please wait...");
                // Unlike payProduct's dialog, this one can be cancelled by the user.
                progressDialog.setCancelable(true);
                progressDialog.show();
                MySQLiteHelper sql = new MySQLiteHelper(getApplicationContext());
                db = sql.getWritableDatabase();
                Cursor cursorUser = db.rawQuery("SELECT * FROM tb_user", null);
                // Only the first tb_user row is read; column 2 is the phone.
                if (cursorUser.moveToNext()) {
                    userPhone = cursorUser.getString(2);
                }
                db.close();
                // Starting the task before btnsend is disabled is fine: onPostExecute runs on the
                // main thread only after onCreate returns, so its setEnabled(true) always comes
                // after the setEnabled(false) below.
                new TheTask(userPhone).execute();
            } else {
                Toast.makeText(getApplicationContext(), "no internet connection", Toast.LENGTH_SHORT).show();
            }
            linearNumberInfor = (LinearLayout) findViewById(R.id.linearNumberInfor);
            txtcost.setTypeface(typeface);
            txtdeposite.setTypeface(typeface);
            btnOk.setTypeface(typeface);
            btnsend.setTypeface(typeface);
            btnsend.setEnabled(false);
            btnsend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An empty method blocks payment with this toast, even when no provider has
                    // been tapped yet.
                    if (method.equals("")) {
                        Toast.makeText(getApplicationContext(), "your wallet balance is zero can't pay", Toast.LENGTH_SHORT).show();
                    } else if (method.equals("WALLET")) {
                        payProduct();
                    } else if (txtphoneNumber.getText().toString().isEmpty()) {
                        txtphoneNumber.setError("phone number require");
                        txtphoneNumber.requestFocus();
                    } else if (!(txtphoneNumber.getText().toString().length() == 10)) {
                        txtphoneNumber.setError("ten (10) digit required");
                        txtphoneNumber.requestFocus();
                    } else {
                        payProduct();
                    }
                }
            });
            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        } catch (Exception ex) {

        }
    }

    @Override
    public void onClick(View v) {
        // Registered only on the six provider images, so the cast holds; TheTask also calls this
        // directly with wallet.
        ImageView imageView = (ImageView) v;
        // Every image is reset first, so only the tapped one stays highlighted.
        tigopesa.setBackgroundResource(R.drawable.border16);
        mpesa.setBackgroundResource(R.drawable.border16);
        airtelmoney.setBackgroundResource(R.drawable.border16);
        halopesa.setBackgroundResource(R.drawable.border16);
        ezypesa.setBackgroundResource(R.drawable.border16);
        wallet.setBackgroundResource(R.drawable.border16);
        imageView.setBackgroundResource(R.drawable.border15);
        method = imageView.getTag().toString();
        // The wallet check compares against sum as it stands at the tap. A choice made before the
        // cart total arrives is checked again when it arrives.
        if (v.getId() == R.id.wallet) {
            linearNumberInfor.setVisibility(View.GONE);
            MySQLiteHelper sql = new MySQLiteHelper(getApplicationContext());
            db = sql.getWritableDatabase();
            // The balance is read as text from column 1 of the first salio row.
            Cursor crs = db.rawQuery("SELECT * FROM salio", null);
            if (crs.moveToNext()) {
                double salio = Double.parseDouble(crs.getString(1));
                // The whole cart total must be covered: a balance of 3000 against sum 5500 clears
                // method, while an equal balance passes.
                if (salio < sum) {
                    method = "";
                    Toast.makeText(getApplicationContext(), "your wallet balance is " + crs.getString(1) + " can't pay products", Toast.LENGTH_SHORT).show();
                } else {
                    method = imageView.getTag().toString();
                }
            } else {
                Toast.makeText(getApplicationContext(), "your wallet balance is zero", Toast.LENGTH_SHORT).show();
                method = "";
            }
            db.close();
        } else {
            // Other providers reveal the phone row, since those sends need a 10-character number.
            linearNumberInfor.setVisibility(View.VISIBLE);
            method = imageView.getTag().toString();
        }

    }

    /**
     * Column 2 of tb_user is the same column onCreate reads as the phone.
     * The order carries the total as String.valueOf(sum), e.g. "5500.0", plus separate dd-MM-yyyy
     * date and HH:mm:ss time strings.
     */
    private void payProduct() {
        // The phone is read again here rather than taken from userPhone; if tb_user is empty, ""
        // is sent.
        if (isOnLine()) {
            MySQLiteHelper sql = new MySQLiteHelper(getApplicationContext());
            db = sql.getWritableDatabase();
            Cursor cursorUser = db.rawQuery("SELECT * FROM tb_user", null);
            String phone = "";
            if (cursorUser.moveToNext()) {
                phone = cursorUser.getString(2);
            }
            db.close();
            ProgressDialog pb = new ProgressDialog(this);
            pb.setMessage("please wait...");
            pb.setCancelable(false);
            pb.show();
            SimpleDateFormat s = new SimpleDateFormat("dd-MM-yyyy");
            String current_date = s.format(new Date());
            SimpleDateFormat t = new SimpleDateFormat("HH:mm:ss");
            String current_time = t.format(new Date());
            // pb is handed to sendOrder still showing; the phone field is passed even for wallet
            // payments, where it may be empty.
            new sendOrder(this, String.valueOf(sum), current_date, current_time, phone, method, txtphoneNumber.getText().toString(), pb).execute();
        } else {
           // Offline taps only show this toast; the order is not sent.
           Toast.makeText(getApplicationContext(), "no internet connection!!", Toast.LENGTH_SHORT).show();
        }
    }





    /**
     * Returns true only when an active network exists and reports itself connected.
     */
    public boolean isOnLine() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected()) {
            return true;
        }
        return false;
    }

    class TheTask extends AsyncTask<Void, Void, String> {
        String phone;
        JSONArray jsonArrayList;
        /**
         * Keeps the I/O or JSON failure so onPostExecute can append its message to the toast.
         */
        Exception error;

        TheTask(String phone) {
            this.phone = phone;
        }

        @Override
        protected String doInBackground(Void... params) {
            // Stays null when the response code is not 200 or the request fails before reading
            // starts.
            StringBuilder response = null;
            try {
                URL url = new URL("https://patientportal.example/AppTask/getCart.php");
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();

                conn.setRequestMethod("POST");
                // The phone is URL-encoded, so the form body is plain ASCII and getBytes() does
                // not change it.
                String data = "phone=" + URLEncoder.encode(phone, "UTF-8");
                conn.setDoOutput(true);
                OutputStream out = conn.getOutputStream();
                out.write(data.getBytes());
                conn.connect();
                // For any other status nothing is parsed and jsonArrayList stays null.
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    InputStreamReader isr = new InputStreamReader(conn.getInputStream(), "UTF-8");
                    BufferedReader bfr = new BufferedReader(isr);
                    response = new StringBuilder();
                    String line;
                    // Each response line is parsed as its own JSON array. jsonArrayList keeps only
                    // the last line's array while response gathers every line, and onPostExecute
                    // reads only jsonArrayList.
                    while ((line = bfr.readLine()) != null) {
                        jsonArrayList = new JSONArray(line);
                        response.append(line);
                    }
                }
            } catch (IOException | JSONException e) {
                // If a later line fails to parse, jsonArrayList still holds the array from the
                // last line that parsed, and onPostExecute sums that array.
                error = e;
            }
            return response == null ? null : response.toString();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // If no array was parsed, jsonArrayList is null. The outer catch then dismisses the
                // dialog, says the cart was not loaded and leaves the cost labels and the send
                // button unchanged.
                for (int i = 0; i < jsonArrayList.length(); i++) {
                    try {
                        // A record without Price is skipped by the inner catch. A Price that is
                        // not a number throws NumberFormatException, which reaches the outer catch
                        // after earlier records were already added to sum.
                        JSONObject _record = jsonArrayList.getJSONObject(i);
                        sum += Double.parseDouble(_record.getString("Price"));
                    } catch (JSONException e) {
                        //ignored
                    }
                }
                // sum is printed with Double's default text form, e.g. 5500 gives "Total Cost:
                // 5500.0 Tsh" and "Pay Deposit: 2750.0Tsh".
                txtcost.setText("Total Cost: " + sum + " Tsh");
                txtdeposite.setText("Pay Deposit: " + ((sum/2))+"Tsh");
                btnsend.setEnabled(true);
                // Calling onClick(wallet) runs the balance check and highlighting again with the
                // final sum, clearing method if the balance is now too low.
                if (method.equals("WALLET")) {
                    onClick(wallet);
                }
                // The dialog is dismissed on both the success and failure paths.
                progressDialog.dismiss();
            } catch (Exception e) {
                progressDialog.dismiss();
                Toast.makeText(getApplicationContext(), "could not load the cart" + (error == null ? "" : ": " + error.getMessage()), Toast.LENGTH_SHORT).show();
            }
        }
    }
}

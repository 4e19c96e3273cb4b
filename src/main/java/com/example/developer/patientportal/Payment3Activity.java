/*
 * Takes payment for a single item whose name, hospital and cost arrive as intent extras. onCreate
 * shows the full cost and half of it as the deposit, then wires the send and OK buttons. Tapping
 * one of six provider images highlights it and stores its tag in method; a wallet tap also checks
 * the stored balance against the full cost. The send button checks that choice and the phone
 * field, then payProduct reads the local user and starts sentVipimoPayment with the order details
 * and a progress dialog.
 */
package com.example.developer.patientportal;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Payment3Activity extends AppCompatActivity implements View.OnClickListener {
    ImageView tigopesa, mpesa, airtelmoney, halopesa, ezypesa, wallet;
    /**
     * method holds the chosen provider's tag; "" means nothing payable is chosen, and the send
     * button then refuses to pay.
     */
    String method = "", kipimo = "", hospital = "";
    Button btnOk, btnsend;
    SQLiteDatabase db;
    TextView txtcost, txtdeposite;
    LinearLayout linearNumberInfor;
    EditText txtphoneNumber;
    Typeface typeface;
    /**
     * Full cost parsed from the "cost" extra; it is what the wallet check compares against and
     * what payProduct sends.
     */
    double sum = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extras "kipimo", "Hospitalname" and "cost" must all be present, and cost must parse
        // as a double; for example, "5500" gives 5500.0.
        Bundle bundle = getIntent().getExtras();
        getSupportActionBar().setTitle("Pay For " + bundle.get("kipimo"));
        kipimo = (bundle.get("kipimo").toString());
        hospital = (bundle.get("Hospitalname").toString());
        sum = Double.parseDouble(bundle.get("cost").toString());

        getSupportActionBar().setHomeButtonEnabled(true);
        setContentView(R.layout.activity_payment);
        typeface = Typeface.createFromAsset(getAssets(), "Montserrat-Regular.ttf");
        tigopesa = (ImageView) findViewById(R.id.tigopesa);
        mpesa = (ImageView) findViewById(R.id.mpesa);
        airtelmoney = (ImageView) findViewById(R.id.airtelmoney);
        halopesa = (ImageView) findViewById(R.id.halopesa);
        ezypesa = (ImageView) findViewById(R.id.ezypesa);
        wallet = (ImageView) findViewById(R.id.wallet);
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

        TextView textView16 = (TextView)findViewById(R.id.textView16);
        textView16.setTypeface(typeface);

        txtphoneNumber = (EditText) findViewById(R.id.txtphoneNumber);
        try {

            NumberFormat.getCurrencyInstance();
            // With sum = 5500.0 the labels read "Total Cost: 5500.0 Tsh" and "Pay Deposit:
            // 2750.0Tsh"; the deposit is only shown here.
            txtcost.setText("Total Cost: " + String.format("%.1f", sum) + " Tsh");
            txtdeposite.setText("Pay Deposit: " + String.format("%.1f", ((sum/2)))+"Tsh");
            // onClick uses linearNumberInfor, which is bound only here inside the try.
            linearNumberInfor = (LinearLayout) findViewById(R.id.linearNumberInfor);
            txtcost.setTypeface(typeface);
            txtdeposite.setTypeface(typeface);
            btnOk.setTypeface(typeface);
            btnsend.setTypeface(typeface);
            btnsend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // method is empty both when no provider was tapped and when the wallet check
                    // cleared it.
                    if (method.equals("")) {
                        Toast.makeText(getApplicationContext(), "your wallet balance is zero can't pay", Toast.LENGTH_SHORT).show();
                    } else if (method.equals("WALLET")) {
                        payProduct();
                    } else if (txtphoneNumber.getText().toString().isEmpty()) {
                        txtphoneNumber.setError("phone number require");
                        txtphoneNumber.requestFocus();
                    } else if (txtphoneNumber.getText().toString().length() != 10) {
                        txtphoneNumber.setError("require 10 digit number");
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
        ImageView imageView = (ImageView) v;
        // Every image is reset to the unselected border first, so only the tapped one ends up
        // highlighted.
        tigopesa.setBackgroundResource(R.drawable.border16);
        mpesa.setBackgroundResource(R.drawable.border16);
        airtelmoney.setBackgroundResource(R.drawable.border16);
        halopesa.setBackgroundResource(R.drawable.border16);
        ezypesa.setBackgroundResource(R.drawable.border16);
        wallet.setBackgroundResource(R.drawable.border16);
        imageView.setBackgroundResource(R.drawable.border15);
        method = imageView.getTag().toString();
        if (v.getId() == R.id.wallet) {
            linearNumberInfor.setVisibility(View.GONE);
            MySQLiteHelper sql = new MySQLiteHelper(getApplicationContext());
            db = sql.getWritableDatabase();
            // The balance is read as text from column 1 of the first salio row.
            Cursor crs = db.rawQuery("SELECT * FROM salio", null);
            if (crs.moveToNext()) {
                double salio = Double.parseDouble(crs.getString(1));
                // The balance must cover the whole cost, not the deposit: with a balance of 3000
                // and sum 5500, method is cleared and the balance is shown; a balance equal to sum
                // passes.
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
            // Any other provider shows the phone row, because those payments need a 10-character
            // number.
            linearNumberInfor.setVisibility(View.VISIBLE);
            method = imageView.getTag().toString();
        }

    }

    private void payProduct() {
        // When offline, only a toast appears and nothing is sent.
        if (isOnLine()) {
            ProgressDialog pb = new ProgressDialog(this);
            pb.setMessage("please wait...");
            pb.setCancelable(false);
            pb.show();
            SimpleDateFormat s = new SimpleDateFormat("dd-MM-yyyy");
            String current_date = s.format(new Date());
            MySQLiteHelper sql = new MySQLiteHelper(getApplicationContext());
            db = sql.getWritableDatabase();
            // Only the first tb_user row is used: column 2 as the phone and column 1 as the name.
            Cursor cursorUser = db.rawQuery("select * from tb_user", null, null);
            if (cursorUser.moveToFirst()) {
                String username;
                String userphone;
                userphone = cursorUser.getString(2);
                username = cursorUser.getString(1);
                // The cost goes out as ""+sum, e.g. "5500.0", with status "PENDING" and a
                // dd-MM-yyyy date; the phone field is passed even for wallet payments, where it
                // may be empty. pb is handed over still showing.
                new sentVipimoPayment(this,userphone,username,kipimo,""+sum,method, txtphoneNumber.getText().toString(), current_date, "PENDING",hospital,pb).execute();
            } else {
                // No task is started on this path, so the dialog is dismissed here.
                pb.dismiss();
                Toast.makeText(getApplicationContext(), "no client exist", Toast.LENGTH_SHORT).show();
            }
            db.close();
        } else {
            Toast.makeText(getApplicationContext(), "no internet connection", Toast.LENGTH_SHORT).show();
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



}

/*
 * Takes payment for an ambulance trip whose cost, hospital and route arrive as extras on the
 * starting intent. The six payment-method images share onClick, which highlights the chosen one
 * and stores its tag in method. Choosing the wallet also checks the local salio balance against
 * the cost and clears method when it falls short. The send button then requires a method and, for
 * any method but WALLET, a ten-character phone number before payProduct reads the user's phone and
 * date and starts sendAmbulanceOrder. method is the state linking these steps.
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

public class Payment2Activity extends AppCompatActivity implements View.OnClickListener{

    ImageView tigopesa,mpesa,airtelmoney,halopesa,ezypesa,wallet;
    /**
     * An empty string means no usable method is chosen, and the send button then refuses to pay.
     */
    String method="";
    TextView txtcost,txtdeposite;
    Button btnsend,btnOk;
    Typeface typeface;
    double sum=0.0;

    SQLiteDatabase db;

    double cost=0.0;

    String hospname="";
    String rfrom="";
    String rto="";

    EditText txtphoneNumber;

    LinearLayout linearNumberInfor;
    String data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().setTitle("Make Ambulance Payment");
        getSupportActionBar().setHomeButtonEnabled(true);
        setContentView(R.layout.activity_payment);

        typeface=Typeface.createFromAsset(getAssets(),"Montserrat-Regular.ttf");

        Bundle bundle=getIntent().getExtras();
        // Commas are stripped before parsing, so an extra of "120,000" gives 120000.0.
        cost=Double.parseDouble(bundle.getString("getDetailsCost").replace(",",""));

        hospname=bundle.getString("getDetailsHospital");
        rfrom=bundle.getString("getDetailsFrom");
        rto=bundle.getString("getDetailsTo");

        tigopesa=(ImageView)findViewById(R.id.tigopesa);
        mpesa=(ImageView)findViewById(R.id.mpesa);
        airtelmoney=(ImageView)findViewById(R.id.airtelmoney);
        halopesa=(ImageView) findViewById(R.id.halopesa);
        ezypesa=(ImageView)findViewById(R.id.ezypesa);
        wallet=(ImageView)findViewById(R.id.wallet);

        TextView textView16=(TextView)findViewById(R.id.textView16);
        textView16.setTypeface(typeface);

        tigopesa.setOnClickListener(this);
        mpesa.setOnClickListener(this);
        airtelmoney.setOnClickListener(this);
        halopesa.setOnClickListener(this);
        ezypesa.setOnClickListener(this);
        wallet.setOnClickListener(this);

        btnOk=(Button)findViewById(R.id.btnOk);
        btnsend=(Button)findViewById(R.id.btnsend);
        txtcost=(TextView)findViewById(R.id.txtcost);
        txtdeposite=(TextView)findViewById(R.id.txtdeposite);

        txtphoneNumber=(EditText)findViewById(R.id.txtphoneNumber);

        try {
            NumberFormat numberFormat=NumberFormat.getCurrencyInstance();
            // The currency format with the dollar sign removed turns 120000.0 into "120,000.00
            // Tsh" in a US locale; the deposit line shows half, "60,000.00", without the Tsh
            // suffix.
            txtcost.setText("Total Cost: "+numberFormat.format(cost).replace("$","")+" Tsh");
            txtdeposite.setText("Pay Deposit: "+numberFormat.format(cost/2).replace("$",""));

            linearNumberInfor=(LinearLayout)findViewById(R.id.linearNumberInfor);

            txtcost.setTypeface(typeface);
            txtdeposite.setTypeface(typeface);

            btnOk.setTypeface(typeface);
            btnsend.setTypeface(typeface);

            btnsend.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // method is empty either when nothing was chosen or when the wallet check
                    // cleared it; both cases show the same wallet message.
                    if (method.equals("")){
                        Toast.makeText(getApplicationContext(),"your wallet balance is zero can't pay",Toast.LENGTH_SHORT).show();
                    }else if (method.equals("WALLET")){
                        payProduct(data);
                    }else {
                        if (txtphoneNumber.getText().toString().isEmpty()){
                            txtphoneNumber.setError("phone number require");
                            txtphoneNumber.requestFocus();
                        }else if (txtphoneNumber.getText().toString().length() != 10) {
                            txtphoneNumber.setError("ten (10) digit required");
                            txtphoneNumber.requestFocus();
                        } else {
                            payProduct(data);
                        }
                    }
                }
            });

            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        }catch (Exception ex){
            Toast.makeText(getApplicationContext(),ex.getMessage(),Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View v) {
        ImageView imageView=(ImageView)v;
        // Resetting all six backgrounds before highlighting the clicked one leaves exactly one
        // image highlighted.
        tigopesa.setBackgroundResource(R.drawable.border16);
        mpesa.setBackgroundResource(R.drawable.border16);
        airtelmoney.setBackgroundResource(R.drawable.border16);
        halopesa.setBackgroundResource(R.drawable.border16);
        ezypesa.setBackgroundResource(R.drawable.border16);
        wallet.setBackgroundResource(R.drawable.border16);
        imageView.setBackgroundResource(R.drawable.border15);
        // method is set before the wallet check so that branch can clear it when the balance is
        // too low.
        method=imageView.getTag().toString();

        if (v.getId()==R.id.wallet){
            linearNumberInfor.setVisibility(View.GONE);
            MySQLiteHelper dbHelper=new MySQLiteHelper(getApplicationContext());
            db=dbHelper.getWritableDatabase();
            // The balance is column 1 of the first salio row; no row at all counts as a zero
            // balance.
            Cursor cursor=db.rawQuery("SELECT * FROM salio",null);
            if (!cursor.moveToNext()){
                Toast.makeText(getApplicationContext(),"your wallet balance is zero",Toast.LENGTH_SHORT).show();
                method="";
            }else if (Double.parseDouble(cursor.getString(1))<cost){
                method="";
                Toast.makeText(getApplicationContext(),"your wallet balance is "+ cursor.getString(1)+" can't pay products",Toast.LENGTH_SHORT).show();
            }else {
                method=imageView.getTag().toString();
            }
            db.close();
        }else {
            // Any non-wallet method shows the phone input again, since those payments need a
            // number.
            linearNumberInfor.setVisibility(View.VISIBLE);
            method=imageView.getTag().toString();
        }
    }

    private void payProduct(String data) {
        if (isOnLine()){
            final ProgressDialog progressDialog=new ProgressDialog(Payment2Activity.this);
            progressDialog.setMessage("please wait...");
            // Not cancelable, so the user cannot dismiss it while the order is being sent; it is
            // dismissed when the order task ends.
            progressDialog.setCancelable(false);
            progressDialog.show();

            MySQLiteHelper dbHelper=new MySQLiteHelper(getApplicationContext());
            db=dbHelper.getWritableDatabase();

            String userPhone="";
            Cursor cursorUser = db.rawQuery("select * from tb_user", null);
            // Column 2 of the first tb_user row is the user's phone; it stays empty when the table
            // has no rows.
            if (cursorUser.moveToNext()){userPhone=cursorUser.getString(2);}
            db.close();

            // Two-digit day, two-digit month and four-digit year, separated by hyphens.
            String current_date = new SimpleDateFormat("dd-MM-yyyy").format(new Date());

            // The cost is sent as String.valueOf, so 120000.0 goes out as "120000.0" rather than
            // the formatted text, together with whatever the phone input holds, even for wallet
            // payments.
            new sendAmbulanceOrder(Payment2Activity.this,String.valueOf(cost),
                    method,txtphoneNumber.getText().toString(),"AMBULANCE",
                    hospname,rfrom,rto,current_date,userPhone){
                @Override
                protected void onPostExecute(Void aVoid) {
                    // Overriding onPostExecute closes the dialog on the main thread once the order
                    // task finishes, before the base class's own post-execute work runs.
                    progressDialog.dismiss();
                    super.onPostExecute(aVoid);
                }
            }.execute();
        }else {
            Toast.makeText(getApplicationContext(),"no internet connection",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns true only when an active network exists and reports itself connected; payProduct
     * sends nothing otherwise.
     */
    public boolean isOnLine() {
        ConnectivityManager cm = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnected();
    }
}

/*
 * Shows a payment screen for one record passed in as a backtick-separated string. The user picks
 * exactly one of six payment methods, and the screen saves a PENDING payment row to the local
 * SQLite table vipimolipa. onCreateView inflates the layout, reads the record from the fragment
 * arguments, fills in the label, amount and phone number, and wires the listeners. onClick keeps
 * the method checkboxes mutually exclusive and records the chosen label in method. The
 * make-payment handler reads back the displayed label and amount text, so the display format set
 * in onCreateView is also the stored format; both Cancel and a successful save swap another
 * fragment into R.id.placeholder.
 */
package com.example.developer.patientportal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Currency;
import java.util.Date;
import java.util.Locale;

public class DialogComfirmPayment extends Fragment implements View.OnClickListener {
    EditText txtphoneNumber;
    EditText txtcodesecret;
    CheckBox txttigopesa;
    CheckBox txtmpesa;
    CheckBox txthalopesa;
    CheckBox txtairtelmoney;
    CheckBox txtezypesa;
    CheckBox txtcash;
    /**
     * Upper-cased label of the last clicked method checkbox. It stays null until one is clicked,
     * which the make-payment handler treats as no method chosen.
     */
    String method =null;
    Button btnCancel;
    Button btnmakePayment;
    TextView txtcost;
    TextView txtdisplaykipimo;
    SQLiteDatabase db;
    double paying =0;
    LinearLayout linearLayout;
    String data, type;
    String kipimo;
    double cost;
    View rootView;
    /**
     * Handles clicks on all six method checkboxes. The label is stored before the id checks, so
     * the later CASH test depends on the cash checkbox text reading cash in some letter case. Each
     * branch checks the clicked box and clears the other five. The widget toggles a box before
     * this listener runs, so a repeat click on a checked box leaves it checked again. The code and
     * phone area is shown for every method except cash.
     */
    @Override
    public void onClick(View v) {
        // The cast relies on this listener being attached only to the six CheckBox views wired in
        // onCreateView.
        CheckBox cb = (CheckBox) v;
        method = cb.getText().toString().toUpperCase();
        if (v.getId() == R.id.txtairtelmoney){
            txtairtelmoney.setChecked(true);
            txthalopesa.setChecked(false);
            txtmpesa.setChecked(false);
            txtezypesa.setChecked(false);
            txttigopesa.setChecked(false);
            txtcash.setChecked(false);

            linearLayout.setVisibility(View.VISIBLE);
        }else if (v.getId() == R.id.txtcash){
            txtairtelmoney.setChecked(false);
            txthalopesa.setChecked(false);
            txtmpesa.setChecked(false);
            txtezypesa.setChecked(false);
            txttigopesa.setChecked(false);
            txtcash.setChecked(true);
            linearLayout.setVisibility(View.GONE);

        }else if (v.getId() == R.id.txttigopesa){
            txtairtelmoney.setChecked(false);
            txthalopesa.setChecked(false);
            txtmpesa.setChecked(false);
            txtezypesa.setChecked(false);
            txttigopesa.setChecked(true);
            txtcash.setChecked(false);
            linearLayout.setVisibility(View.VISIBLE);
        }else if (v.getId() == R.id.txtmpesa){
            txtairtelmoney.setChecked(false);
            txthalopesa.setChecked(false);
            txtmpesa.setChecked(true);
            txtezypesa.setChecked(false);
            txttigopesa.setChecked(false);
            txtcash.setChecked(false);
            linearLayout.setVisibility(View.VISIBLE);
        }else if (v.getId() == R.id.txtezypesa){
            txtairtelmoney.setChecked(false);
            txthalopesa.setChecked(false);
            txtmpesa.setChecked(false);
            txtezypesa.setChecked(true);
            txttigopesa.setChecked(false);
            txtcash.setChecked(false);
            linearLayout.setVisibility(View.VISIBLE);
        }else if (v.getId() == R.id.txthalopesa){
            txtairtelmoney.setChecked(false);
            txthalopesa.setChecked(true);
            txtmpesa.setChecked(false);
            txtezypesa.setChecked(false);
            txttigopesa.setChecked(false);
            txtcash.setChecked(false);
            linearLayout.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Expects arguments holding the record under the data key and, for Cancel, a type under the
     * type key.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_dialog_comfirm_payment, container, false);
        txtphoneNumber =(EditText) rootView.findViewById(R.id.txtphoneNumber);
        txtcodesecret =(EditText) rootView.findViewById(R.id.txtcodesecret);

        txttigopesa =(CheckBox) rootView.findViewById(R.id.txttigopesa);
        txtmpesa =(CheckBox) rootView.findViewById(R.id.txtmpesa);
        txthalopesa =(CheckBox) rootView.findViewById(R.id.txthalopesa);
        txtairtelmoney =(CheckBox) rootView.findViewById(R.id.txtairtelmoney);
        txtezypesa =(CheckBox) rootView.findViewById(R.id.txtezypesa);
        txtcash =(CheckBox) rootView.findViewById(R.id.txtcash);
        linearLayout =(LinearLayout) rootView.findViewById(R.id.linearLayoutPharmacy);
        // Hidden until a non-cash method is picked in onClick.
        linearLayout.setVisibility(View.GONE);
        Bundle bundle =getArguments();
        if(bundle != null){
            data =bundle.getString("com.example.developer.patientportal.data");
            type = bundle.getString("com.example.developer.patientportal.type");

        }else {
            // Without arguments the fragment replaces itself with the details screen. data then
            // stays null, so the split below throws and the catch reports it as a toast.
            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.placeholder,new ShowInvDetailsFragment()).commit();
        }
        txttigopesa.setOnClickListener(this);
        txtmpesa.setOnClickListener(this);
        txthalopesa.setOnClickListener(this);
        txtairtelmoney.setOnClickListener(this);
        txtezypesa.setOnClickListener(this);
        txtcash.setOnClickListener(this);
        txtcost =(TextView) rootView.findViewById(R.id.txtcost);
        txtdisplaykipimo =(TextView) rootView.findViewById(R.id.txtdisplaykipimo);

        try {
            // the record fields are separated by backticks
            String[] cuts = data.split("`");
            // Currency format for the default locale. Currency.getInstance throws for a locale
            // with no country, which also lands in the catch below.
            NumberFormat format1 = NumberFormat.getCurrencyInstance();
            format1.setCurrency(Currency.getInstance(Locale.getDefault()));
            // Field 6 of the record is shown after the Payment For: prefix. The record needs at
            // least nine fields, or the index 8 read below throws and the amount and phone number
            // stay unfilled.
            txtdisplaykipimo.setText("Payment For: "+cuts[6]);
            // Field 8 is parsed as the amount, formatted, stripped of any dollar sign and given
            // the Tsh suffix. For example, 1500 in a US locale formats as $1,500.00 and is shown
            // as 1,500.00 Tsh. That text without the suffix is what gets stored as the amount.
            txtcost.setText(format1.format(Double.parseDouble(cuts[8])).replace("$","")+" Tsh");
            // Prefills the payer phone from the SIM line number. This is skipped if an earlier
            // line in this block throws.
            txtphoneNumber.setText(devicePhoneNumber());
        }catch (Exception e){
            Toast.makeText(getActivity(), e.toString(), Toast.LENGTH_SHORT).show();
        }

        // The button with id btnOk acts as Cancel.
        btnCancel = (Button) rootView.findViewById(R.id.btnOk);
        btnmakePayment = (Button) rootView.findViewById(R.id.btnsend);
        btnCancel.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Returns to ShowInvDetailsFragment, passing only the type and not the record.
                FragmentManager fm = getActivity().getSupportFragmentManager();
                Bundle bundle = new Bundle();
                bundle.putString("com.example.developer.patientportal.type", type);
                Fragment showinvest = new ShowInvDetailsFragment();
                showinvest.setArguments(bundle);
                fm.beginTransaction().replace(R.id.placeholder,showinvest).commit();

            }
        });

        btnmakePayment.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                try{
                    // Cash needs no code; any other chosen method needs a code of one to four
                    // characters. For example, with a non-cash method and code 12345 this test
                    // fails and the length branch below shows the four digit error. With no method
                    // chosen, the final branch asks for one.
                    if (method != null && (method.equals("CASH") || (!txtcodesecret.getText().toString().isEmpty() && txtcodesecret.getText().length() <= 4))){
                        MySQLiteHelper mySQLiteHelper = new MySQLiteHelper(getActivity());
                        db = mySQLiteHelper.getWritableDatabase();
                        // Only the first tb_user row is used. If the table is empty, nothing is
                        // saved and a toast says no client exists.
                        Cursor df = db.rawQuery("select * from tb_user", null, null);
                        if (df.moveToFirst()) {
                            // Values are read back from the displayed text by removing the prefix
                            // and suffix added in onCreateView, so changing that display text
                            // changes what is stored.
                            String newkipimo=txtdisplaykipimo.getText().toString().replace("Payment For: ","");
                            String newCost = txtcost.getText().toString().replaceAll(" Tsh","");

                            // Payment date as day/month/year text in the default time zone.
                            String current_date = new SimpleDateFormat("dd/MM/yyyy").format(new Date());

                            ContentValues values = new ContentValues();
                            // Column index 1 of that user row fills both payer id and payer name.
                            values.put("payerid", df.getString(1));
                            values.put("payername", df.getString(1));
                            values.put("kipimo", newkipimo);
                            values.put("amount", newCost+"");
                            values.put("paymethod", method);
                            values.put("phoneno", txtphoneNumber.getText().toString());
                            // For cash the code field is stored as it stands, empty or not.
                            values.put("codeno", txtcodesecret.getText().toString());
                            values.put("paydate", current_date);
                            // Every new row starts as PENDING.
                            values.put("paystatus", "PENDING");

                            long m_rowInsert = db.insert("vipimolipa", null, values);
                            // insert returns -1 on failure, so only a positive row id opens the
                            // list fragment.
                            if (m_rowInsert > 0) {
                                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.placeholder,new ListVipimoFragment()).commit();
                            } else {
                                Toast.makeText(getActivity(), "could not add payment", Toast.LENGTH_SHORT).show();
                            }

                        }else {
                            Toast.makeText(getActivity(), "no client exist", Toast.LENGTH_SHORT).show();
                        }
                    }
                    else if (txtcodesecret.getText().toString().isEmpty() && method != null && !method.equals("CASH")){
                        txtcodesecret.setError("code required");
                        txtcodesecret.requestFocus();
                    }else if(txtcodesecret.getText().length()>4){
                        txtcodesecret.setError("four(4) digit required");
                        txtcodesecret.requestFocus();
                    }
                    else if (method == null){
                        Toast.makeText(getActivity(), "please select select payment method on top", Toast.LENGTH_SHORT).show();
                    }
                }catch (Exception ex){
                    Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });


        return rootView;
    }

    /**
     * Returns only the SIM line number, which may be null or empty. The switch has a single
     * default case, so every phone type gets the same result. getDeviceId needs the phone-state
     * permission; without it a SecurityException reaches the catch in onCreateView.
     */
    String devicePhoneNumber(){

        TelephonyManager mTelephonyMgr;
        mTelephonyMgr = (TelephonyManager)
                getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        mTelephonyMgr.getDeviceId(); //IMEI
        mTelephonyMgr.getDeviceSoftwareVersion();
        String phonenumber = mTelephonyMgr.getLine1Number();
        mTelephonyMgr.getNetworkCountryIso();
        int phoneType = mTelephonyMgr.getPhoneType();

        switch (phoneType) {
            default:
                return phonenumber;
        }
    }
}

/*
 * Shows a dialog that takes payment for a consultation before a live session starts. onCreateView
 * reads a backtick-separated record from the arguments and uses its first field as the employee id
 * to look up the consultation price in SQLite. It also wires the six method checkboxes to onClick,
 * which keeps one checked and stores its upper-cased label in method. The make-payment handler
 * writes a row to the paymethod table and, on success, opens LiveActivity with the same record and
 * finishes the host activity. Cancel finishes the host activity without saving anything.
 */
package com.example.developer.patientportal;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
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

public class DialogConfirmChating extends DialogFragment implements View.OnClickListener {
    EditText txtphoneNumber;
    EditText txtcodesecret;
    CheckBox txttigopesa;
    CheckBox txtmpesa;
    CheckBox txthalopesa;
    CheckBox txtairtelmoney;
    CheckBox txtezypesa;
    CheckBox txtcash;
    /**
     * Null until a method checkbox is clicked; the make-payment handler checks it before saving.
     */
    String method =null;
    Button btnYes;
    Button btnNo;
    Button btnCancel;
    Button btnmakePayment;
    TextView txtcost;
    String data;
    SQLiteDatabase db;
    double paying =0;
    LinearLayout linearLayout;
    LinearLayout firstlayout;
    LinearLayout secondlayout;
    View view;
    /**
     * Behaves like a radio group: the clicked box is checked and the other five are cleared. The
     * code and phone area is shown for every method except cash.
     */
    @Override
    public void onClick(View v) {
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
     * Returns a fragment without arguments. Callers must set arguments holding the record under
     * the data key before showing it, because onCreateView reads them directly.
     */
    public static  DialogConfirmChating newInstance() {
        DialogConfirmChating frag = new DialogConfirmChating();

        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.getchat_details, container);

        txtphoneNumber =(EditText) view.findViewById(R.id.txtphoneNumber);
        txtcodesecret =(EditText) view.findViewById(R.id.txtcodesecret);
        txttigopesa =(CheckBox) view.findViewById(R.id.txttigopesa);
        txtmpesa =(CheckBox) view.findViewById(R.id.txtmpesa);
        txthalopesa =(CheckBox) view.findViewById(R.id.txthalopesa);
        txtairtelmoney =(CheckBox) view.findViewById(R.id.txtairtelmoney);
        txtezypesa =(CheckBox) view.findViewById(R.id.txtezypesa);
        txtcash =(CheckBox) view.findViewById(R.id.txtcash);
        linearLayout =(LinearLayout) view.findViewById(R.id.linearLayoutPharmacy);
        // Hidden until a non-cash method is chosen.
        linearLayout.setVisibility(View.GONE);
        txttigopesa.setOnClickListener(this);
        txtmpesa.setOnClickListener(this);
        txthalopesa.setOnClickListener(this);
        txtairtelmoney.setOnClickListener(this);
        txtezypesa.setOnClickListener(this);
        txtcash.setOnClickListener(this);

        // The record's first field, array[0], is the employee id, used both for the price lookup
        // and in the pay_for text.
        data = getArguments().getString("com.example.developer.patientportal.data");
        String[] array = data.split("`");
        txtcost =(TextView) view.findViewById(R.id.txtcost);

        MySQLiteHelper mySQLiteHelper = new MySQLiteHelper(getActivity());
        db = mySQLiteHelper.getWritableDatabase();
        // The first matching consultation row supplies the price from column 2. With no match,
        // txtcost keeps its layout text.
        Cursor df = db.rawQuery("SELECT * FROM consultation WHERE employee_id = ?", new String[]{array[0]});

        if (df.moveToNext()){
            txtcost.setText(df.getString(2)+" Tsh");
        }

        // The read connection is closed here; the payment handler opens a new writable one.
        db.close();

        btnYes =(Button) view.findViewById(R.id.btnYes);
        btnNo =(Button) view.findViewById(R.id.btnNo);
        btnCancel =(Button) view.findViewById(R.id.btnOk);
        btnmakePayment = (Button) view.findViewById(R.id.btnsend);


        btnCancel.setOnClickListener(new android.view.View.OnClickListener(){
            @Override
            public void onClick(android.view.View v) {
                // Cancel closes the whole host activity, not just this dialog.
                getActivity().finish();
            }
        });

        btnmakePayment.setOnClickListener(new android.view.View.OnClickListener(){
            @Override
            public void onClick(android.view.View v) {
                // The price is the first space-separated word of the shown text. For example, 2000
                // Tsh gives 2000, and with paying at 0 the total is 2000 - 0 = 2000. parseDouble
                // throws NumberFormatException if that word is not a plain number, such as 1,500.
                String[] cost = txtcost.getText().toString().split(" ");
                double total = Double.parseDouble(cost[0])-paying;

                // Any chosen method, cash included, with a non-empty code. The stored cost is the
                // price word itself, not total.
                if (!txtcodesecret.getText().toString().isEmpty() && method != null){
                    MySQLiteHelper mySQLiteHelper = new MySQLiteHelper(getActivity());
                    db = mySQLiteHelper.getWritableDatabase();
                    ContentValues values = new ContentValues();
                    values.put("cost",cost[0] );
                    values.put("method", method);
                    values.put("phone_number", txtphoneNumber.getText().toString());
                    values.put("secret_code", txtcodesecret.getText().toString());
                    // Links the payment to the consultation by employee id; a record starting with
                    // 17 gives consultation 17.
                    values.put("pay_for", "consultation " + array[0]);
                    // insert returns -1 on failure, so only a positive row id counts as saved.
                    long m_rowInsert = db.insert("paymethod", null, values);
                    if (m_rowInsert > 0) {
                        Intent intent = new Intent(getActivity(), LiveActivity.class);
                        // LiveActivity receives the unchanged record under a key with a different
                        // prefix from the one this dialog reads.
                        intent.putExtra("com.example.programmer.ppotal.data",data);
                        // The activity is started only if some activity resolves the intent; the
                        // host activity is finished either way.
                        if(intent.resolveActivity(getActivity().getPackageManager()) != null){
                            startActivity(intent);
                        }
                        getActivity().finish();
                    } else {
                        Toast.makeText(getActivity(), "could not add payment", Toast.LENGTH_SHORT).show();
                    }
                }
                else if (txtcodesecret.getText().toString().isEmpty() && method != null && method.equals("MY WALLET")){
                    MySQLiteHelper mySQLiteHelper = new MySQLiteHelper(getActivity());
                    db = mySQLiteHelper.getWritableDatabase();
                    ContentValues values = new ContentValues();
                    values.put("cost",cost[0] );
                    values.put("method", method);
                    values.put("phone_number", txtphoneNumber.getText().toString());
                    values.put("secret_code", txtcodesecret.getText().toString());
                    values.put("pay_for", "consultation " + array[0]);
                    long m_rowInsert = db.insert("paymethod", null, values);
                    if (m_rowInsert > 0) {
                        Intent intent = new Intent(getActivity(), LiveActivity.class);
                        intent.putExtra("com.example.programmer.ppotal.data",data);
                        if(intent.resolveActivity(getActivity().getPackageManager()) != null){
                            startActivity(intent);
                        }
                        getActivity().finish();
                    } else {
                        Toast.makeText(getActivity(), "could not add payment", Toast.LENGTH_SHORT).show();
                    }

                }else if (txtcodesecret.getText().toString().isEmpty()){
                    txtcodesecret.setError("code required");
                    txtcodesecret.requestFocus();
                }else if (method == null){
                    Toast.makeText(getActivity(), "could not add payment", Toast.LENGTH_SHORT).show();
                }
            }
        });
        return view;
    }
    /**
     * Returns only the SIM line number. The switch has a single default case, so every phone type
     * gets the same result.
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

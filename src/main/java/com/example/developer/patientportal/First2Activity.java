/*
 * Second menu step for a doctor, hospital or pharmacy user. onCreate reads the module type extra
 * that FirstActivity puts on the intent, then relabels the login and register tiles and sets their
 * background for that type. The login tile always opens LogDoctorActivity and forwards the same
 * type, while the register tile picks one of three registration screens by type.
 */
package com.example.developer.patientportal;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class First2Activity extends AppCompatActivity {
    TextView txtTop,txtlogin, txtregister;
    LinearLayout linearLogin, linearRegister;
    String status = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setHomeButtonEnabled(true);
        setContentView(R.layout.activity_first2);

        // The extra must be present; launching without extras makes getExtras() return null and
        // onCreate throws.
        status = getIntent().getExtras().getString("com.example.developer.patientportal.moduletype");

        txtlogin = (TextView)findViewById(R.id.txtlogin);
        txtTop = (TextView)findViewById(R.id.txtTop);
        txtregister = (TextView)findViewById(R.id.txtregister);
        linearLogin = (LinearLayout)findViewById(R.id.linearLogin);
        linearRegister  = (LinearLayout)findViewById(R.id.linearRegister);
        // Types are compared exactly; any other value keeps the layout's default labels and
        // backgrounds.
        if(status.equals("Doctor"))
        {
            txtlogin.setText("LOGIN AS DOCTOR");
            txtregister.setText("REGISTER AS DOCTOR");
            linearLogin.setBackgroundResource(R.drawable.backclinic);
            linearRegister.setBackgroundResource(R.drawable.backclinic);
        }else if(status.equals("Hospital"))
        {
            txtlogin.setText("LOGIN AS HOSPITAL");
            txtregister.setText("REGISTER AS HOSPITAL");
            linearLogin.setBackgroundResource(R.drawable.backclinic3);
            linearRegister.setBackgroundResource(R.drawable.backclinic3);

        }else if(status.equals("Pharmacy"))
        {
            txtlogin.setText("LOGIN AS PHARMACY");
            txtregister.setText("REGISTER AS PHARMACY");
            linearLogin.setBackgroundResource(R.drawable.backclinic4);
            linearRegister.setBackgroundResource(R.drawable.backclinic4);
        }
        linearLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    Intent callApp = new Intent(First2Activity.this, LogDoctorActivity.class);
                    // Forwarding the type lets the single login screen tell which kind of account
                    // is signing in.
                    callApp.putExtra("com.example.developer.patientportal.moduletype", status);
                    startActivity(callApp);

            }
        });

        linearRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    // Same exact-match checks as above; an unrecognised type makes the register
                    // tile do nothing.
                    if(status.equals("Doctor"))
                    {
                        startActivity(new Intent(First2Activity.this, RegDoctorActivity.class));
                    }
                    else if(status.equals("Hospital"))
                    {
                        startActivity(new Intent(First2Activity.this, RegHospitalActivity.class));
                    }
                    else if(status.equals("Pharmacy"))
                    {
                        startActivity(new Intent(First2Activity.this, RegPharmacyActivity.class));
                    }

            }
        });
    }
    /**
     * True only when an active network exists and reports connected; a null NetworkInfo counts as
     * offline.
     */
    public boolean isOnLine() {
        ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected()) {
            return true;
        }
        return false;
    }
}

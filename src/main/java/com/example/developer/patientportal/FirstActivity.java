/*
 * Start menu with five tiles. Patient opens LoginActivity and contact opens ContactActivity
 * directly. Doctor, hospital and pharmacy all open First2Activity with one extra whose value,
 * Doctor, Hospital or Pharmacy, First2Activity matches exactly to choose its labels and next
 * screens.
 */
package com.example.developer.patientportal;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;

public class FirstActivity extends AppCompatActivity {

    LinearLayout linearPatient, linearDoctor, linearHospital, linearPharmacy, linearContact;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_first);



        linearPatient = (LinearLayout)findViewById(R.id.linearPatient);
        linearDoctor = (LinearLayout)findViewById(R.id.linearDoctor);
        linearHospital = (LinearLayout)findViewById(R.id.linearHospital);
        linearPharmacy = (LinearLayout)findViewById(R.id.linearPharmacy);
        linearContact = (LinearLayout)findViewById(R.id.linearContact);

        linearPatient.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(FirstActivity.this, LoginActivity.class));
            }
        });

        linearDoctor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent callApp = new Intent(FirstActivity.this, First2Activity.class);
                // This value must equal the string First2Activity compares against, including
                // case; a differing spelling falls through its checks.
                callApp.putExtra("com.example.developer.patientportal.moduletype", "Doctor");
                startActivity(callApp);

            }
        });
        linearHospital.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent callApp = new Intent(FirstActivity.this, First2Activity.class);
                callApp.putExtra("com.example.developer.patientportal.moduletype", "Hospital");
                startActivity(callApp);

            }
        });
        linearPharmacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent callApp = new Intent(FirstActivity.this, First2Activity.class);
                callApp.putExtra("com.example.developer.patientportal.moduletype", "Pharmacy");
                startActivity(callApp);

            }
        });

        linearContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(FirstActivity.this, ContactActivity.class));
            }
        });
    }

}

/*
 * Reuses the pharmacy home by overriding the layout, role and profile hooks that the parent's
 * onCreate calls. It then binds one more tile, btnHours.
 */
package com.example.developer.patientportal;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

/**
 * The hospital's home: the pharmacy's home with the hospital's profile and its working hours.
 */
public class HospitalHomeActivity extends PharmacyHomeActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This must come first: the parent sets the content view from layout(), and before that
        // findViewById would return null.
        super.onCreate(savedInstanceState);
        findViewById(R.id.btnHours).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                show(new ViewTimeHospital());
            }
        });
    }

    @Override
    int layout() {
        // This layout must also hold btnProfile and btnPassword, which the parent binds.
        return R.layout.activity_hospital_home;
    }

    @Override
    String role() {
        // Put into the password-change bundle by the parent.
        return "Hospital";
    }

    @Override
    Fragment profile() {
        return new ProfileDetails2();
    }
}

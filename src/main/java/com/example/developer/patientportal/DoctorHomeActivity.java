package com.example.developer.patientportal;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

/**
 * The doctor's home: the pharmacy's home with the doctor's profile, working times, bookings and
 * appointments. Opening it syncs the signed-in doctor's appointments (phone = column 2 of the first
 * tb_user row) through getMyApp.
 */
public class DoctorHomeActivity extends PharmacyHomeActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View.OnClickListener tiles = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.getId() == R.id.btnTime) {
                    show(new Schedule());
                } else if (view.getId() == R.id.btnBookings) {
                    show(new ShowBook());
                } else {
                    show(new CreateBooking());
                }
            }
        };
        findViewById(R.id.btnTime).setOnClickListener(tiles);
        findViewById(R.id.btnBookings).setOnClickListener(tiles);
        findViewById(R.id.btnAppointments).setOnClickListener(tiles);

        String phone = getPhone();
        if (phone != null) {
            new getMyApp(getApplicationContext(), phone).execute();
        }
    }

    @Override
    int layout() {
        return R.layout.activity_doctor_home;
    }

    @Override
    String role() {
        return "Doctor";
    }

    @Override
    Fragment profile() {
        return new ProfileDetails();
    }
}

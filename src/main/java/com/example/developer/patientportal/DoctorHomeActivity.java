package com.example.developer.patientportal;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

/**
 * The doctor's home: one tile per doctor screen, each shown in R.id.placeholder. Opening it syncs
 * the signed-in doctor's appointments (phone = column 2 of the first tb_user row) through getMyApp.
 */
public class DoctorHomeActivity extends AppCompatActivity {

    Button btnProfile, btnTime, btnBookings, btnAppointments, btnPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctor_home);

        btnProfile = (Button) findViewById(R.id.btnProfile);
        btnTime = (Button) findViewById(R.id.btnTime);
        btnBookings = (Button) findViewById(R.id.btnBookings);
        btnAppointments = (Button) findViewById(R.id.btnAppointments);
        btnPassword = (Button) findViewById(R.id.btnPassword);

        btnProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                show(new ProfileDetails());
            }
        });
        btnTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                show(new Schedule());
            }
        });
        btnBookings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                show(new ShowBook());
            }
        });
        btnAppointments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                show(new CreateBooking());
            }
        });
        btnPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PharmacyChangePassword fragment = new PharmacyChangePassword();
                Bundle bundle = new Bundle();
                bundle.putString("com.example.developer.patientportal.tagid", getPhone());
                bundle.putString("com.example.developer.patientportal.which", "Doctor");
                fragment.setArguments(bundle);
                show(fragment);
            }
        });

        String phone = getPhone();
        if (phone != null) {
            new getMyApp(getApplicationContext(), phone).execute();
        }
    }

    /**
     * Column 2 (phone_number) of the first tb_user row, or null when nobody is signed in.
     */
    String getPhone() {
        String phone = null;
        SQLiteDatabase db = new MySQLiteHelper(getApplicationContext()).getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from tb_user", null);
        if (cursor.moveToNext()) {
            phone = cursor.getString(2);
        }
        db.close();
        return phone;
    }

    void show(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.placeholder, fragment).commit();
    }
}

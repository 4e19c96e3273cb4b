package com.example.developer.patientportal;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * The pharmacy's home: one tile per pharmacy screen, each shown in R.id.placeholder. The hospital's
 * and the doctor's homes are this home with their own profile and more tiles.
 */
public class PharmacyHomeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layout());

        findViewById(R.id.btnProfile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                show(profile());
            }
        });
        findViewById(R.id.btnPassword).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PharmacyChangePassword fragment = new PharmacyChangePassword();
                Bundle bundle = new Bundle();
                bundle.putString("com.example.developer.patientportal.tagid", getPhone());
                bundle.putString("com.example.developer.patientportal.which", role());
                fragment.setArguments(bundle);
                show(fragment);
            }
        });
    }

    int layout() {
        return R.layout.activity_pharmacy_home;
    }

    /** The account's role, as PharmacyChangePassword sends it. */
    String role() {
        return "Pharmacy";
    }

    Fragment profile() {
        return new ProfileDetails3();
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

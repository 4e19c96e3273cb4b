/*
 * Hosts pharmacy registration by adding Pharmacy1Fragment to the placeholder of the shared
 * activity_reg_doctor layout. It also offers an isOnLine check.
 */
package com.example.developer.patientportal;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

public class RegPharmacyActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reg_doctor);


        // Adding only when there is no saved state keeps a restored fragment from being duplicated
        // after recreation.
        if (savedInstanceState == null) {
            Pharmacy1Fragment fragment = new Pharmacy1Fragment();
            FragmentTransaction fr = getSupportFragmentManager().beginTransaction();
            fr.add(R.id.placeholder,fragment);
            fr.commit();
        }
    }
    /**
     * True only when an active network exists and is connected.
     */
    public  boolean isOnLine(){
        ConnectivityManager cm= (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo=cm.getActiveNetworkInfo();
        return netInfo !=null && netInfo.isConnected();
    }
}

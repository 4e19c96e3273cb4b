package com.example.developer.patientportal;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

/**
 * A video call is a device service: hand it to the device's dialer and close.
 */
public class VedioActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            startActivity(new Intent(Intent.ACTION_DIAL));
        } catch (Exception ex) {
            Toast.makeText(getApplicationContext(), "Your Devices does not support video call", Toast.LENGTH_SHORT).show();
        }
        finish();
    }
}

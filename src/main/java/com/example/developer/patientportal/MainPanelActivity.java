package com.example.developer.patientportal;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

/**
 * Admin panel opened after the admin login: the connection setting and the update check.
 */
public class MainPanelActivity extends AppCompatActivity {
    Button btnConnection, btnUpdate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setHomeButtonEnabled(true);
        setContentView(R.layout.activity_main_panel);
        btnConnection = (Button) findViewById(R.id.btnConnection);
        btnUpdate = (Button) findViewById(R.id.btnUpdate);

        btnConnection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainPanelActivity.this, SetConnection.class));
            }
        });

        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The key is this app's version; checkUpdate opens ShowUpdate and finishes
                    // this screen when the server answers NEW#<text>.
                    String key = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                    new checkUpdate(MainPanelActivity.this, key).execute();
                } catch (Exception ex) {
                    Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}

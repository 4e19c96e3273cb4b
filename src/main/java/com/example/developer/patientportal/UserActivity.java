/*
 * Account menu screen where five buttons each open a history or change-password activity, and
 * icons return home or open the cart. All views are looked up and wired in onCreate after the
 * layout is set, and one font loaded from assets is shared by all five buttons.
 */
package com.example.developer.patientportal;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

public class UserActivity extends AppCompatActivity {

    Button button2;
    Button button3;
    Button button4;
    Button button5;
    Button button6;
    SQLiteDatabase db;
    View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title goes on the support action bar, which exists only when the activity's theme
        // provides one.
        this.getSupportActionBar().setTitle("User Info");
        setContentView(R.layout.activity_user);

        // These lookups come after setContentView because the buttons live in activity_user and
        // would not be found before it is inflated.
        button2 = (Button)findViewById(R.id.button2);
        button3 = (Button)findViewById(R.id.button3);
        button4 = (Button)findViewById(R.id.button4);
        button5 = (Button)findViewById(R.id.button5);
        button6 = (Button)findViewById(R.id.button6);

        // Each button starts its target activity on top of this one, so pressing back returns to
        // this menu.
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserActivity.this, OrderHistory.class);
                startActivity(intent);
            }
        });

        button3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserActivity.this, InvHistoryActivity.class);
                startActivity(intent);
            }
        });
        button4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserActivity.this, AmbulanceHistory.class);
                startActivity(intent);
            }
        });
        button5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserActivity.this, BookHistoryctivity.class);
                startActivity(intent);
            }
        });
        button6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserActivity.this, CPasswordActivity.class);
                startActivity(intent);
            }
        });

        // A single Typeface instance is created and reused for every button instead of being
        // loaded per view.
        Typeface typeface = Typeface.createFromAsset(getAssets(), "Montserrat-Regular.ttf");
        button2.setTypeface(typeface);
        button3.setTypeface(typeface);
        button4.setTypeface(typeface);
        button5.setTypeface(typeface);
        button6.setTypeface(typeface);

        ImageView pichome = (ImageView)findViewById(R.id.pichome);
        ImageView piccart = (ImageView)findViewById(R.id.piccart);
        ImageView picUser = (ImageView)findViewById(R.id.picuser);

        // Home finishes this activity rather than starting a new one, returning to whatever screen
        // launched it in the back stack.
        pichome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The cart opens on top of this screen, so leaving the cart comes back here.
        piccart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserActivity.this, CartActivity.class);
                startActivity(intent);
            }
        });
    }
}

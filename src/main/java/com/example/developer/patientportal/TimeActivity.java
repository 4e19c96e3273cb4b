/*
 * Completes a booking started in DateActivity. Extras carry the doctor, pid and chosen date, and
 * the doctor and date are shown above the time picker. On Send, the picked time is formatted and a
 * progress dialog is opened. If a signed-in tb_user row exists, setApp is started with that row's
 * columns 1 and 2, today's date, the stored location, status "PENDING", and "date time" as the
 * slot. setApp then owns the dialog.
 */
package com.example.developer.patientportal;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Picks the time for the booking DateActivity started (doctor, reason, pid, date) and sends it
 * through setApp, which shows the result.
 */
public class TimeActivity extends AppCompatActivity {
    SQLiteDatabase db;
    TimePicker timePicker;
    TextView txtDate;
    Button btnSend;
    /**
     * Empty defaults stand in when the activity is opened without extras, so the label and the
     * request never carry null.
     */
    String doctor = "", pid = "", date = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle("Select Time Please!!");
        setContentView(R.layout.activity_time);
        timePicker = (TimePicker) findViewById(R.id.timePicker);
        txtDate = (TextView) findViewById(R.id.txtDate);
        btnSend = (Button) findViewById(R.id.btnSend);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            doctor = bundle.getString("com.example.developer.patientportal.DateActivity.doctor");
            pid = bundle.getString("com.example.developer.patientportal.DateActivity.pid");
            date = bundle.getString("com.example.developer.patientportal.DateActivity.date");
            // Only runs when extras exist; otherwise the label keeps its layout text.
            txtDate.setText(doctor + " " + date);
        }

        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The hour is unpadded and the minute is padded to two digits: hour 9 and minute 5
                // give "9:05", and 14 and 30 give "14:30".
                String time = timePicker.getCurrentHour() + ":" + String.format("%02d", timePicker.getCurrentMinute());
                ProgressDialog progressDialog = new ProgressDialog(TimeActivity.this);
                progressDialog.setTitle("order doctor");
                progressDialog.setMessage("please wait...");
                progressDialog.setCancelable(true);
                progressDialog.show();
                // The coordinates come from the "AFYA+" preferences; when none are stored, "0.0"
                // is sent for both.
                SharedPreferences prefs = getSharedPreferences("AFYA+", MODE_PRIVATE);
                // This is the day the booking is made, as dd-MM-yyyy; the appointment's own date
                // and time go in the last setApp argument.
                String current_date = new SimpleDateFormat("dd-MM-yyyy").format(new Date());
                MySQLiteHelper openHelper = new MySQLiteHelper(getApplicationContext());
                db = openHelper.getWritableDatabase();
                Cursor c = db.rawQuery("SELECT * FROM tb_user", null);
                if (c.moveToNext()) {
                    // Same fields as doctor_detail's booking; the picked time follows the date.
                    new setApp(getApplicationContext(), doctor, pid, c.getString(1), c.getString(2), current_date,
                            prefs.getString("lati", "0.0"), prefs.getString("longi", "0.0"),
                            "PENDING", progressDialog, date + " " + time).execute();
                } else {
                    // Nothing is sent without a user row, so the dialog must be closed here or it
                    // would stay until the user cancels it.
                    progressDialog.dismiss();
                }
                // The cursor values were already copied into strings for setApp, so closing the
                // database does not affect the request.
                db.close();
            }
        });
    }
}

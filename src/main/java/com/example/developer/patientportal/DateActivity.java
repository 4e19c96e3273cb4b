/*
 * Lets the user pick a day and forwards the doctor, reason and pid extras it was started with to
 * TimeActivity, adding the picked day as a year-month-day string; it then finishes itself. If it
 * was started without extras, picking a day does nothing.
 */
package com.example.developer.patientportal;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.CalendarView;

public class DateActivity extends AppCompatActivity {
    SQLiteDatabase db;
    CalendarView calendarView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before setContentView and outside the try block, so it relies on the theme
        // supplying a support action bar.
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle("Select Date Please!!");

        setContentView(R.layout.activity_date);

        // Any exception while wiring the listener is swallowed, which leaves the calendar without
        // a listener and the screen without feedback.
        try {
            calendarView = (CalendarView) findViewById(R.id.calendarView);
            calendarView.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
                @Override
                public void onSelectedDayChange(CalendarView view, int year, int month, int dayOfMonth) {
                    // Read on every selection, so it always reflects the intent that launched this
                    // activity.
                    Bundle bundle = getIntent().getExtras();
                    // CalendarView months are zero-based
                    int monthNumber = 0;
                    // Both branches give month + 1, so monthNumber runs 1 to 12 without padding.
                    // For example, month 2 gives 3.
                    if (month == 0) {
                        monthNumber = 1;
                    } else {
                        monthNumber = month + 1;
                    }

                    if (bundle != null) {
                        // Only these three extras are copied across; any other extras from the
                        // launching intent are dropped.
                        Intent intent = new Intent(DateActivity.this, TimeActivity.class);
                        intent.putExtra("com.example.developer.patientportal.DateActivity.doctor", bundle.getString("com.example.developer.patientportal.DateActivity.doctor"));
                        intent.putExtra("com.example.developer.patientportal.DateActivity.reason", bundle.getString("com.example.developer.patientportal.DateActivity.reason"));
                        intent.putExtra("com.example.developer.patientportal.DateActivity.pid", bundle.getString("com.example.developer.patientportal.DateActivity.pid"));
                        // Day is also unpadded: month index 0 and day 5 give "-1-5" after the
                        // year.
                        intent.putExtra("com.example.developer.patientportal.DateActivity.date", year + "-" + monthNumber + "-" + dayOfMonth);

                        startActivity(intent);
                        // Finishing here removes the picker, so going back from TimeActivity
                        // returns to whatever screen came before it.
                        finish();
                    }
                }
            });
        } catch (Exception ex) {

        }
    }
}

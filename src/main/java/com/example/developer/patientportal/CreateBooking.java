/*
 * Loads the rows of docreturnapps whose status is PENDING, marks each row's date on an expandable
 * calendar, and installs a click listener that queries the clicked date again. If the clicked date
 * has a pending row, the listener opens a dialog carrying the date string; otherwise it shows a
 * toast. The date text built from the clicked DateData has to equal the stored datebook text, so
 * both sides use year-month-day. Each database use opens a new connection through MySQLiteHelper
 * into the shared db field and closes it afterwards. countDownStart repeats a similar load on a
 * 5-second handler loop.
 */
package com.example.developer.patientportal;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CalendarView;
import android.widget.Toast;

import sun.bob.mcalendarview.MCalendarView;
import sun.bob.mcalendarview.listeners.OnDateClickListener;
import sun.bob.mcalendarview.views.ExpCalendarView;
import sun.bob.mcalendarview.vo.DateData;

/**
 * Shows the booking calendar, marking the dates of the bookings with status 'PENDING' and opening a
 * dialog for a clicked date that has such a booking.
 */
public class CreateBooking extends Fragment {
    /**
     * Shared by onCreateView, both click listeners and the runnable; each one reassigns it to a
     * newly opened connection before use and closes it afterwards.
     */
    SQLiteDatabase db;
    View rootView;
    MCalendarView mCalendarView;
    ExpCalendarView calendar_exp;
    CalendarView calendarView;
    /**
     * Hold only the most recently parsed date; they are overwritten for every row and are read
     * only to feed markDate.
     */
    int day, month, year;
    long milliTime;

    /**
     * Created with no arguments, so it posts to the looper of the thread that constructs the
     * fragment; countDownStart schedules its runnable here.
     */
    private Handler handler = new Handler();
    private Runnable runnable;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_create_booking, container, false);
        calendar_exp = (ExpCalendarView) rootView.findViewById(R.id.calendar_exp);

        // Any failure while reading or parsing is logged and the view is still returned, so the
        // calendar keeps only the dates marked before the failure; a datebook with fewer than two
        // dashes or a non-numeric part ends the loop this way.
        try {
            MySQLiteHelper mySQLiteHelper = new MySQLiteHelper(this.getActivity());
            db = mySQLiteHelper.getWritableDatabase();
            Cursor c = db.rawQuery("select * from docreturnapps where status = 'PENDING'", null);

            // Every matching row is marked. Column 5 (datebook) splits into [year, month, day].
            while (c.moveToNext()) {
                // booking date is stored as year-month-day
                String[] theDate = c.getString(5).split("-");
                // parseInt accepts zero-padded parts, so "03" and "3" both give 3 when marking.
                day = Integer.parseInt(theDate[2]);
                month = Integer.parseInt(theDate[1]);
                year = Integer.parseInt(theDate[0]);
                calendar_exp.markDate(year, month, day);
            }
            // Closed before the listener is installed, because the listener opens its own
            // connection on each click.
            db.close();
            calendar_exp.setOnDateClickListener(new OnDateClickListener() {
                @Override
                public void onDateClick(View view, DateData date) {
                    try {
                        MySQLiteHelper mySQLiteHelper = new MySQLiteHelper(getActivity());
                        db = mySQLiteHelper.getWritableDatabase();

                        // Parts are joined without zero padding: month 3 and day 7 build "-3-7",
                        // so a row stored with "-03-07" would not match the text comparison in the
                        // query below.
                        String mydate = date.getYear() + "-" + date.getMonth() + "-" + date.getDay();
                        Cursor c = db.rawQuery("select * from docreturnapps where datebook = '" + mydate + "' AND status = 'PENDING'", null);

                        // Only the existence of at least one matching row decides the branch; no
                        // column of the row is read.
                        if (c.moveToNext()) {
                            // Only the date string reaches the dialog, not the matched row.
                            showDialogFragmentImage(mydate);
                        } else {
                            Toast.makeText(getActivity(), "this date '" + mydate + "' has no event", Toast.LENGTH_LONG).show();
                        }
                        c.close();
                        db.close();
                    } catch (Exception e) {
                        Log.e("TAG", String.valueOf(e.getMessage()));
                    }
                }
            });

        } catch (Exception e) {
            Log.e("TAG", String.valueOf(e.getMessage()));
        }

        return rootView;
    }

    /**
     * The runnable posts itself again for 5000 ms before doing any work, so the loop keeps running
     * even when the body throws; the first run is posted with no delay.
     */
    private void countDownStart() {
        runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    handler.postDelayed(this, 5000);

                    MySQLiteHelper mySQLiteHelper = new MySQLiteHelper(getActivity());
                    db = mySQLiteHelper.getWritableDatabase();
                    // Unlike onCreateView, this query has no status filter, and only the first row
                    // returned is marked on each cycle.
                    Cursor c = db.rawQuery("select * from docreturnapps", null);
                    if (c.moveToNext()) {
                        String[] theDate = c.getString(5).split("-");
                        day = Integer.parseInt(theDate[2]);
                        month = Integer.parseInt(theDate[1]);
                        year = Integer.parseInt(theDate[0]);
                        calendar_exp.markDate(year, month, day);
                    }
                    db.close();
                    // Each cycle replaces the calendar's click listener with one that behaves like
                    // the listener set in onCreateView.
                    calendar_exp.setOnDateClickListener(new OnDateClickListener() {
                        @Override
                        public void onDateClick(View view, DateData date) {
                            try {
                                MySQLiteHelper mySQLiteHelper = new MySQLiteHelper(getActivity());
                                db = mySQLiteHelper.getWritableDatabase();

                                String mydate = date.getYear() + "-" + date.getMonth() + "-" + date.getDay();
                                Cursor c = db.rawQuery("select * from docreturnapps where datebook = '" + mydate + "' AND status = 'PENDING'", null);

                                if (c.moveToNext()) {
                                    showDialogFragmentImage(mydate);
                                } else {
                                    Toast.makeText(getActivity(), "this date '" + mydate + "' has no event", Toast.LENGTH_LONG).show();
                                }
                                c.close();
                                db.close();
                            } catch (Exception e) {
                                Log.e("TAG", String.valueOf(e.getMessage()));
                            }
                        }
                    });

                } catch (Exception ex) {
                    // Failures here surface as a toast rather than a log entry.
                    Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        };
        handler.postDelayed(runnable, 0);
    }

    /**
     * Puts the date into a Bundle under the mypost.date key and shows the dialog tagged "Empty"
     * through the activity's fragment manager; getActivity() must be non-null, so the fragment has
     * to be attached.
     */
    private void showDialogFragmentImage(String Mydate) {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        Bundle b = new Bundle();
        b.putString("com.example.programmer.mypost.date", Mydate);
        showDialogFragment dialog = showDialogFragment.newInstance();
        dialog.setArguments(b);
        dialog.show(fm, "Empty");
    }
}

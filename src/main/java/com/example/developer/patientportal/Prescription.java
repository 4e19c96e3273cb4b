/*
 * Lists the injections and medications stored locally for the current user on one date. The date
 * comes from a backtick-separated record passed in the starting intent. onCreate looks up the user
 * in tb_user, queries both tables for that user and date, and flattens each row into a
 * backtick-joined string in arrayDetals. CustomAdapter splits each string again to fill a row with
 * the name, dosage, route, a day count between the start and end dates and a coloured type label.
 */
package com.example.developer.patientportal;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

public class Prescription extends AppCompatActivity {
    ListView listViewPresc;
    TextView textprescription , txtdosage, txtroute,txtduration, txtstartend, txtdateprescription,txtstatus;
    ImageView imageShowStatus, imageView;
    SQLiteDatabase db;
    /**
     * Each entry has seven backtick-separated parts: type, name, dosage, route, start date, end
     * date and the selected date, and getView reads them by these indexes.
     */
    ArrayList<String> arrayDetals;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle("My Prescriptions");
        setContentView(R.layout.activity_prescription);
        //prescription data

      try {
       Bundle b = getIntent().getExtras();
       if (b == null){
          finish();
         }
         // The third backtick part holds a date and time; only the text before the first space is
         // kept, so "day time" becomes "day".
         String data = b.getString("com.example.developer.patientportal.Prescription.data");
         String date = data.split("`")[2];
         final String[] datesplit = date.split(" ");
         listViewPresc = (ListView)findViewById(R.id.listViewPresc);
            //user data
            MySQLiteHelper mDBHelper = new MySQLiteHelper(this);
            db = mDBHelper.getWritableDatabase();
            // Only the first tb_user row is used, and its column 1 is the user id that filters
            // both tables.
            Cursor c = db.rawQuery("SELECT * FROM tb_user", null, null);
            if (c.moveToNext()){
                arrayDetals = new ArrayList<String>(Arrays.asList(""));
                Cursor injections = db.rawQuery("SELECT * FROM injections where user_id = ? AND ldate = ?", new String[]{String.valueOf(c.getString(1)), datesplit[0]}, null);
                Cursor medications = db.rawQuery("SELECT * FROM medications where user_id = ? AND mdate = ?", new String[]{String.valueOf(c.getString(1)), datesplit[0]}, null);
                // Drops the single empty placeholder from Arrays.asList(""), so the list holds
                // only query rows.
                arrayDetals.clear();
                // Injections take dosage and route from columns 7 and 8 and dates from 5 and 6;
                // medications take them from 5 and 7 and from 10 and 11.
                while(injections.moveToNext())
                    arrayDetals.add("Injections" + "`" + injections.getString(1) + "`" + injections.getString(7) + "`" + injections.getString(8)+"`"+ injections.getString(5) + "`" + injections.getString(6)+"`"+ datesplit[0]);
                while (medications.moveToNext())
                    arrayDetals.add("Medication" + "`" + medications.getString(1) + "`" + medications.getString(5) + "`" + medications.getString(7)+ "`" + medications.getString(10) + "`" + medications.getString(11)+"`"+  datesplit[0]);
                // The adapter is set only when a user row exists; otherwise the list stays empty.
                CustomAdapter custom = new CustomAdapter();
                listViewPresc.setAdapter(custom);
            }
           db.close();
        } catch (Exception e) {
            Log.e("TAG", String.valueOf(e.getMessage()));
        }
    }
    class CustomAdapter extends BaseAdapter{
            @Override
            public int getCount() {
                return arrayDetals.size();
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Each call inflates a new row and points the activity's view fields at it before
                // filling them, so those fields refer to the row built most recently.
                convertView = getLayoutInflater().inflate(R.layout.custom_layout3,null);
                textprescription = (TextView)convertView.findViewById(R.id.textprescription);
                txtdosage = (TextView)convertView.findViewById(R.id.txtdosage);
                txtroute = (TextView)convertView.findViewById(R.id.txtroute);
                txtduration = (TextView)convertView.findViewById(R.id.txtduration);
                txtstartend = (TextView)convertView.findViewById(R.id.txtstartend);
                txtdateprescription = (TextView)convertView.findViewById(R.id.txtdateprescription);
                txtstatus = (TextView)convertView.findViewById(R.id.txtstatus);
                String[] array = arrayDetals.get(position).split("`");
                // The stored dates have no time, so midnight is appended to fit the pattern below.
                String start_date = array[4] + " 00:00:00";
                String end_date = array[5] + " 00:00:00";

                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                try {
                    Date date_start = format.parse(start_date);
                    Date date_end = format.parse(end_date);
                    // Whole days of start minus end: start four days before end gives -4, shown as
                    // 4; a gap of one day gives -1, shown as 0; start on or after end stays 0 or
                    // positive.
                    long totalDur = (date_start.getTime() - date_end.getTime()) / 1000 / 60 / 60 / 24;
                    if(totalDur==-1){ totalDur=0;
                    }else if(totalDur<-1) {
                        totalDur = -(totalDur);
                    }
                    // show "empty" for missing dosage and route
                   if(array[2].equals("")){ array[2] = "empty"; }
                   // The text "null" in the route also counts as missing.
                   if(array[3].equals("null") || array[3].equals("")){ array[3] = "empty"; }
                    textprescription.setText(array[1]);
                    txtdosage.setText("Dosage: "+array[2]);
                    txtroute.setText("Route: "+array[3]);
                    txtduration.setText("Duration: "+totalDur);
                    txtstartend.setText("Start "+array[4] +" To "+array[5]);
                    txtdateprescription.setText(array[6]);
                    txtstatus.setText(array[0].toUpperCase());
                    // The label colour follows the type written in onCreate, magenta for
                    // injections and blue for medication.
                    if(array[0].equals("Injections")){
                        txtstatus.setTextColor(Color.argb(255, 230, 12, 226));
                    }else if(array[0].equals("Medication")){
                        txtstatus.setTextColor(Color.BLUE);
                    } }catch (Exception e){
                }

                return convertView;
            }
        }

    }

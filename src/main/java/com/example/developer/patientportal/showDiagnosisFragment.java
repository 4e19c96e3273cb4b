/*
 * Shows one laboratory result in a dialog, read from the local SQLite database. onCreateView binds
 * the views and splits the fragment argument into a sub-test code and a date. It takes the first
 * matching labtestfile row, then the tb_user row matched on that row's column 1, and fills the
 * views only when both rows are found. Any exception, including a missing argument, shows a toast
 * and returns the view unfilled.
 */
package com.example.developer.patientportal;

import android.database.Cursor;
import android.graphics.Color;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

public class showDiagnosisFragment extends DialogFragment {
View view;
    String testKey;
    TextView txtid,txtname,txtcode,txttestname,txtresult,txtdate,txtcomment,txtheader;
    SQLiteDatabase db;
    public static showDiagnosisFragment newInstance() {
        showDiagnosisFragment frag = new showDiagnosisFragment();
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.showdiagnosis_layout,container);
        txtid = (TextView)view.findViewById(R.id.txtid);
        txtname = (TextView)view.findViewById(R.id.txtname);
        txtcode = (TextView)view.findViewById(R.id.txtcode);
        txttestname = (TextView)view.findViewById(R.id.txttestname);
        txtresult = (TextView)view.findViewById(R.id.txtresult);
        txtdate = (TextView)view.findViewById(R.id.txtdate);
        txtcomment = (TextView)view.findViewById(R.id.txtcomment);
        txtheader = (TextView)view.findViewById(R.id.txtheader);

        MySQLiteHelper mySQLiteHelper = new MySQLiteHelper(getActivity());
        db = mySQLiteHelper.getWritableDatabase();
        try
        {
            // argument holds "subtestcode`dateadded"
            testKey = getArguments().getString("com.example.programmer.mypost.data");
            // The -1 limit keeps trailing empty parts, so "A`" gives ["A", ""] and the query runs
            // with an empty date. Text with no backtick gives one part, so piace[1] throws and the
            // toast appears.
            String[] piace = testKey.split("`", -1);
            // The bind order is the reverse of the split order: for "A`B", dateadded is "B" and
            // subtestcode is "A".
            Cursor c = db.rawQuery("select * from labtestfile where dateadded = ? AND subtestcode = ?",new String[]{piace[1], piace[0]});
            // Only the first matching row is used. With no match, the views keep their layout text
            // and no toast appears.
            if (c.moveToNext())
            {
                // Column 1 of labtestfile is the patient's name, tb_user column 1.
                Cursor cursor = db.rawQuery("select * from tb_user where name = ?",new String[]{String.valueOf(c.getString(1))});
                if(cursor.moveToNext())
                {
                    txtheader.setText("Laboratory Report Results");
                    txtid.setText(c.getString(1));
                    txtname.setText(cursor.getString(1));
                    txtcode.setText(c.getString(3));
                    txttestname.setText(c.getString(4));
                    // The match is exact and case-sensitive. Only "NEGATIVE" is shown green,
                    // anything else red. A null column throws and ends in the
                    // toast.
                    if(c.getString(6).equals("NEGATIVE"))
                    {
                        txtresult.setTextColor(Color.GREEN);
                    }
                    else {
                        txtresult.setTextColor(Color.RED);
                    }
                    txtresult.setText(c.getString(6));
                    txtdate.setText(c.getString(8));
                    txtcomment.setText(c.getString(10));
                }

            }
            db.close();
        }catch (Exception ex)
        {
            // getMessage can be null, which makes the toast read "nullOn Create View Dialogy".
            Toast.makeText(getActivity(),ex.getMessage()+"On Create View Dialogy", Toast.LENGTH_LONG).show();
        }
        return view;
    }
}

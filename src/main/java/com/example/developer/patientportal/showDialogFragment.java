/*
 * Shows one booked appointment from the local docreturnapps table in a dialog and lets the user
 * mark it removed. onCreateView finds the first row whose datebook equals the date argument, fills
 * the views, and keeps the row's id in idTag. It also shows how many whole days lie between the
 * booked date and now. The remove button is wired only if none of those steps throws. Its
 * confirmation sets that row's status to "R", then finishes the activity and starts
 * DoctorHomeActivity. The db field is opened, closed, and then reopened by the click handler.
 */
package com.example.developer.patientportal;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;

public class showDialogFragment extends DialogFragment {
SQLiteDatabase db;
    TextView txtpname,txtdname,txtbr,txtdatebook,txttimebook,txtuntil;
    String newdate,idTag;
View view;
Button btnRemove;
    public static showDialogFragment newInstance() {
        showDialogFragment frag = new showDialogFragment();
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.dialog_layout,container);
        txtpname = (TextView)view.findViewById(R.id.txtpname);
        txtdname = (TextView)view.findViewById(R.id.txtdname);
        txtbr = (TextView)view.findViewById(R.id.txtbr);
        txtdatebook = (TextView)view.findViewById(R.id.txtdatebook);
        txttimebook = (TextView)view.findViewById(R.id.txttimebook);
        txtuntil = (TextView)view.findViewById(R.id.txtuntil);
        btnRemove = (Button)view.findViewById(R.id.btnRemove);

        MySQLiteHelper mySQLiteHelper = new MySQLiteHelper(getActivity());
        db = mySQLiteHelper.getWritableDatabase();
        try
        {
            Bundle bundle = this.getArguments();
            newdate = bundle.getString("com.example.programmer.mypost.date");
            // String.valueOf turns a missing argument into the text "null", so the query looks for
            // that text instead of binding null.
            Cursor c = db.rawQuery("select * from docreturnapps where datebook = ?",new String[]{String.valueOf(newdate)});
            if (c.moveToNext())
            {
                // Column 0 is kept as the key for the later update. If no row matches, idTag stays
                // null.
                idTag = c.getString(0);
                txtpname.setText(c.getString(3));
                txtdname.setText(c.getString(1));
                txtbr.setText(c.getString(5));
                // Column 5 fills both txtbr and txtdatebook, and it is also the date parsed below.
                txtdatebook.setText(c.getString(5));
                txttimebook.setText(c.getString(9));
                // Whole days between the booked date and now
                String bookedDateTime = c.getString(5)+" 00:00:00";
                // The date is read in the device's default time zone. A column 5 value this
                // pattern cannot read throws ParseException, which skips the button wiring and
                // shows the toast.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date oldDate = dateFormat.parse(bookedDateTime);
                Date currentDate = new Date();
                // The difference is positive for a future booking and negative for a past one,
                // measured from midnight at the start of the booked day.
                long diff = oldDate.getTime() - currentDate.getTime();
                long seconds = diff / 1000;
                long minutes = seconds / 60;
                long hours = minutes / 60;
                // Each division truncates toward zero, so days counts whole 24-hour spans. At
                // 15:00, a booking today gives -15 h and 0, yesterday -39 h and -1, two days ago
                // -63 h and -2, tomorrow +9 h and 0, and in two days +33 h and 1.
                long days = hours / 24;
                // A result of -1, meaning the previous day, leaves txtuntil unchanged.
                if (days != -1) {
                    // Values of -2 and below read as past. Values of 0 and above show the count
                    // followed by column 9.
                    if (days < -1) {

                        txtuntil.setText(days + " days ago for this appointment");

                    } else {
                        txtuntil.setText(days + " days and "+c.getString(9)+"Hours");

                    }
                }




            }
            db.close();

            btnRemove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder;
                    // From Lollipop on, the alert uses the device default light alert theme. Older
                    // versions use the builder's default.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        builder = new AlertDialog.Builder(getActivity(), android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
                    } else {
                        builder = new AlertDialog.Builder(getActivity());
                    }
                    builder.setMessage("Do you want to delete this entry "+ txtdatebook.getText()+" ?");
                    // Because the dialog is not cancelable, it closes only through Yes or No.
                    builder.setCancelable(false);
                    builder.setTitle("Deleting Entry");
                    builder.setPositiveButton("Yes",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int id) {
                                    MySQLiteHelper mySQLiteHelper = new MySQLiteHelper(getActivity());
                                    // The database is reopened here because the handle opened in
                                    // onCreateView was already closed.
                                    db = mySQLiteHelper.getWritableDatabase();
                                    ContentValues values = new ContentValues();
                                    // Only the status column changes, so the row stays in the
                                    // table.
                                    values.put("status", "R");
                                    // Only the row with id idTag is changed. Any row changed counts
                                    // as success.
                                    if (db.update("docreturnapps", values, "id = ?", new String[]{idTag})>0) {
                                        Toast.makeText(getActivity(), "appointment dismiss", Toast.LENGTH_LONG).show();
                                        // The activity is finished and DoctorHomeActivity started fresh.
                                        getActivity().finish();
                                        Intent  intent = new Intent (getActivity(),DoctorHomeActivity.class);
                                        startActivity(intent);
                                    }
                                    else {
                                        Toast.makeText(getActivity(), "appointment could not remove", Toast.LENGTH_LONG).show();
                                    }
                                    db.close();
                                    // The dialog is cancelled after the database is closed,
                                    // whichever toast was shown.
                                    dialog.cancel();
                                }
                            });

                    builder.setNegativeButton("No",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int id) {
                                    // No only closes the dialog, leaving the row and the screen as
                                    // they were.
                                    dialog.cancel();
                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();

                }
            });
        }catch (Exception ex)
        {
            Toast.makeText(getActivity(),ex.getMessage()+"On Create View Dialogy", Toast.LENGTH_LONG).show();
        }
        return view;
    }
}

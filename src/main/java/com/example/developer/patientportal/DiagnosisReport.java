/*
 * Reads every diagnosisfile row, newest ddate first, into one string per row built from columns 4,
 * 10, 5 and 6, and shows the rows through an inner adapter that splits each string back into
 * display fields. Tapping a row hands that same combined string to the Prescription activity as an
 * extra. arrayDetals is the state they share: the adapter reads its size and entries directly, so
 * the list must be filled before the adapter is set. countDownStart rebuilds the list and the
 * adapter every 10 seconds, showDiagnosisFragment sends a data string to a dialog, and Rounder
 * crops a bitmap into a 125-pixel circle.
 */
package com.example.developer.patientportal;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;

public class DiagnosisReport extends Fragment {
    SQLiteDatabase db;
    View rootView;
    ListView listViewDiagnosis;
    ImageView imageView, imageShowStatus;
    TextView txtdname, textView, txtdate, txtprogress;
    /**
     * Each entry is column 4, a backtick, column 10, a backtick, then columns 5 and 6 joined by a
     * space; getView and the click handlers both index into it by list position.
     */
    ArrayList<String> arrayDetals;
    private Handler handler = new Handler();
    private Runnable runnable;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.diagnosis_view, container, false);

        listViewDiagnosis = (ListView) rootView.findViewById(R.id.listView);

        MySQLiteHelper mySQLiteHelper = new MySQLiteHelper(this.getActivity());
        db = mySQLiteHelper.getWritableDatabase();

        // The one-element starting list is cleared two lines later, so only query rows remain; an
        // empty table leaves an empty list and an empty ListView.
        arrayDetals = new ArrayList<String>(Arrays.asList(""));
        // The third argument of this rawQuery overload is a cancellation signal, passed as null.
        Cursor cursor = db.rawQuery("SELECT * FROM diagnosisfile ORDER BY ddate DESC", null, null);
        arrayDetals.clear();
        while (cursor.moveToNext()) {
            // A null column is concatenated as the text "null", and a backtick inside any column
            // would shift the fields that getView splits out.
            arrayDetals.add(cursor.getString(4) + "`" + cursor.getString(10) + "`" + cursor.getString(5) + " " + cursor.getString(6));
        }
        // All rows are copied into arrayDetals before closing, so the adapter never touches the
        // database.
        db.close();
        CustomAdapter customAdapter = new CustomAdapter();
        listViewDiagnosis.setAdapter(customAdapter);
        listViewDiagnosis.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // The position equals the list index because the adapter shows arrayDetals in
                    // order and the list has no header rows.
                    String values = arrayDetals.get(position);
                    Intent intent = new Intent(getActivity(), Prescription.class);
                    intent.putExtra("com.example.developer.patientportal.Prescription.data", values);
                    // A failed launch is ignored without any feedback.
                    startActivity(intent);
                } catch (Exception ex) {

                }
            }
        });
        return rootView;
    }

    private void countDownStart() {
        runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    // Posted again first, so the 10-second cycle keeps going even when the query
                    // throws.
                    handler.postDelayed(this, 10000);
                    MySQLiteHelper mySQLiteHelper = new MySQLiteHelper(getActivity());
                    db = mySQLiteHelper.getWritableDatabase();

                    // A new list is assigned rather than clearing the old one; the adapter created
                    // below reads the field, so it sees the new rows.
                    arrayDetals = new ArrayList<String>(Arrays.asList(""));
                    Cursor cursor = db.rawQuery("SELECT * FROM diagnosisfile ORDER BY ddate DESC", null, null);
                    arrayDetals.clear();
                    while (cursor.moveToNext()) {
                        arrayDetals.add(cursor.getString(4) + "`" + cursor.getString(10) + "`" + cursor.getString(5) + " " + cursor.getString(6));
                    }
                    db.close();
                    CustomAdapter customAdapter = new CustomAdapter();
                    listViewDiagnosis.setAdapter(customAdapter);
                    listViewDiagnosis.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            try {
                                String values = arrayDetals.get(position);
                                Intent intent = new Intent(getActivity(), Prescription.class);
                                intent.putExtra("com.example.developer.patientportal.Prescription.data", values);
                                startActivity(intent);
                                // Unlike the handler in onCreateView, this one also finishes the
                                // host activity after starting Prescription.
                                getActivity().finish();
                            } catch (Exception ex) {

                            }
                        }
                    });
                } catch (Exception ex) {
                    Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        };
        handler.postDelayed(runnable, 0);
    }

    /**
     * Sends the data string under the mypost.data key and shows the dialog tagged "Empty";
     * getActivity() must be non-null, so the fragment has to be attached.
     */
    private void showDiagnosisFragment(String data) {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        Bundle b = new Bundle();
        b.putString("com.example.programmer.mypost.data", data);
        showDiagnosisFragment dialog = showDiagnosisFragment.newInstance();
        dialog.setArguments(b);
        dialog.show(fm, "Empty");
    }

    /**
     * Scales the whole source into a 125x125 ARGB_8888 bitmap that is clipped to a circle of
     * radius 62.5 centred at (62, 62), so the corners stay transparent; a 250x100 source is
     * squashed to the square before clipping.
     */
    public class Rounder {
        public Bitmap getRoundedShape(Bitmap sourceBitmap) {
            int targetWidth = 125;
            int targetHeihgt = 125;
            Bitmap targetBitmap = Bitmap.createBitmap(targetWidth, targetHeihgt, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(targetBitmap);
            Path path = new Path();
            path.addCircle(((float) targetWidth - 1) / 2, ((float) targetHeihgt - 1) / 2, (Math.min(((float) targetWidth), ((float) targetHeihgt)) / 2), Path.Direction.CCW);

            canvas.clipPath(path);
            canvas.drawBitmap(sourceBitmap,
                    new Rect(0, 0, sourceBitmap.getWidth(),
                            sourceBitmap.getHeight()),
                    new Rect(0, 0, targetWidth,
                            targetHeihgt), null);
            return targetBitmap;

        }
    }

    /**
     * getItem and getItemId return fixed values (null and 0), so callers must read arrayDetals by
     * position rather than through the adapter.
     */
    class CustomAdapter extends BaseAdapter {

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
            // A new row is inflated on every call and convertView is ignored; the lookups below
            // store the row's views in the fragment fields, which always end up holding the most
            // recently built row.
            View view = getLayoutInflater(null).inflate(R.layout.custom_layout2, null);

            imageView = (ImageView) view.findViewById(R.id.imageView);
            txtdate = (TextView) view.findViewById(R.id.txtdate);
            textView = (TextView) view.findViewById(R.id.textView);
            txtdname = (TextView) view.findViewById(R.id.txtdname);
            txtprogress = (TextView) view.findViewById(R.id.txtprogress);

            // entry format: title`doctor name`date time
            String[] array = arrayDetals.get(position).split("`");

            // Field 0 goes to textView, field 2 to txtdate and field 1 to txtdname, so "A`B`C D"
            // shows A, "C D" and B; an entry with fewer than three parts throws here.
            textView.setText(array[0]);
            txtdate.setText(array[2]);
            txtdname.setText(array[1]);

            return view;
        }
    }
}

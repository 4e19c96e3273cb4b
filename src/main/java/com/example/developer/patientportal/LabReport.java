/*
 * Lists the stored lab test records from the local labtestfile table, newest first, and opens a
 * detail dialog for the tapped row. onCreateView copies the table once into arrayDetals as
 * backtick-joined strings. CustomAdapter splits each string back into three parts, one for each
 * text view in a row. countDownStart can repeat that same load every 15 seconds through the shared
 * Handler. Rounder crops a bitmap into a 125-pixel circle.
 */
package com.example.developer.patientportal;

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

public class LabReport extends Fragment {
    View rootView;
    TextView txtdate,textView,txtnr;
    ListView listViewDiagnosis;
    ArrayList<String>arrayDetals;
    SQLiteDatabase db;
    ImageView imageShowStatus,imageView;
    /**
     * Bound to the looper of the thread that creates the fragment; countDownStart posts its
     * repeating reload to it.
     */
    private Handler handler = new Handler();
    private Runnable runnable;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView=inflater.inflate(R.layout.fragment_diagnosis,container,false);
        listViewDiagnosis=(ListView)rootView.findViewById(R.id.listViewDiagnosis);
        MySQLiteHelper mySQLiteHelper = new MySQLiteHelper(getActivity());
        db=mySQLiteHelper.getWritableDatabase();
        arrayDetals = new ArrayList<String>(Arrays.asList(new String[] {""}));
        // Columns are read by position, so each row is column 5, then 8, then 7, joined with
        // backticks; changing the table's column order changes what each view shows. ORDER BY
        // dateadded DESC puts the newest record first.
        Cursor cursor = db.rawQuery("SELECT * FROM labtestfile ORDER BY dateadded DESC",null,null);
        arrayDetals.clear();
        while(cursor.moveToNext()){
            arrayDetals.add(cursor.getString(5)+"`"+cursor.getString(8)+"`"+cursor.getString(7));
        }
        cursor.close();
        CustomAdapter customAdapter = new CustomAdapter();
        listViewDiagnosis.setAdapter(customAdapter);
        // The database can be closed right after the adapter is set, because the adapter reads
        // only the copied strings, not the cursor.
        db.close();
        listViewDiagnosis.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                try {
                    String values = arrayDetals.get(position);
                    showDiagnosisFragment(values);
                }catch(Exception e){

                }
            }
        });
        return rootView;
    }
    /**
     * Rescheduling comes first in run, so the loop keeps going even when the reload below throws;
     * the exception message is shown as a toast instead. The first pass has zero delay and runs as
     * soon as the handler reaches it.
     */
    private void countDownStart() {
        runnable = new Runnable() {
            public void run() {
                try {
                    // reload the list every 15 seconds
                    handler.postDelayed(this, 15000);
                    MySQLiteHelper mySQLiteHelper = new MySQLiteHelper(getActivity());
                    db=mySQLiteHelper.getWritableDatabase();
                    arrayDetals = new ArrayList<String>(Arrays.asList(new String[] {""}));
                    Cursor cursor = db.rawQuery("SELECT * FROM labtestfile ORDER BY dateadded DESC",null,null);
                    arrayDetals.clear();
                    while(cursor.moveToNext()){
                        arrayDetals.add(cursor.getString(5)+"`"+cursor.getString(8)+"`"+cursor.getString(7));
                    }
                    cursor.close();
                    CustomAdapter customAdapter = new CustomAdapter();
                    listViewDiagnosis.setAdapter(customAdapter);
                    db.close();
                }catch(Exception e){
                    Toast.makeText(getActivity(),e.getMessage(),Toast.LENGTH_SHORT).show();
                }
            }
        };
        handler.postDelayed(runnable, 0);
    }
    /**
     * Passes the whole backtick-joined row string, under the mypost data key, to a new
     * showDiagnosisFragment dialog shown with the tag Empty.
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
     * Serves rows straight from arrayDetals. getItem and getItemId return fixed placeholder
     * values, so lookups by item or id carry no meaning.
     */
    class CustomAdapter extends BaseAdapter{
        @Override
        public int getCount() {
            return arrayDetals.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A fresh row view is inflated on every call, and the fragment's txtdate, textView,
            // txtnr and imageView fields are pointed at it, so those fields refer to the last row
            // built.
            view=getLayoutInflater(null).inflate(R.layout.customlayout,null);
            imageView = (ImageView) view.findViewById(R.id.imageView);
            txtdate=(TextView)view.findViewById(R.id.txtdate);
            textView=(TextView)view.findViewById(R.id.textView);
            txtnr=(TextView)view.findViewById(R.id.txtnr);
            // The -1 limit keeps trailing empty fields, so a row such as a`b` still splits into
            // three parts and f[2] exists. f[1], from column 8, goes to txtdate, and f[0], from
            // column 5, goes to textView.
            String[] f=arrayDetals.get(i).split("`", -1);
            txtdate.setText(f[1]);
            textView.setText(f[0]);
            txtnr.setText(f[2]);
            return view;
        }
    }
    /**
     * Crops a bitmap to a fixed 125-pixel circle and reads none of the fragment's state.
     */
    public class Rounder {
        public Bitmap getRoundedShape(Bitmap sourceBitmap) {
            int targetWidth = 125;
            int targetHeihgt = 125;
            Bitmap targetBitmap = Bitmap.createBitmap(targetWidth,
                    targetHeihgt, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(targetBitmap);
            Path path = new Path();
            // The circle is centred at ((125-1)/2, (125-1)/2) = (62, 62) with radius min(125,
            // 125)/2 = 62.5, and clipPath limits drawing to it, so pixels outside stay
            // transparent.
            path.addCircle(((float) targetWidth - 1) / 2,
                    ((float) targetHeihgt - 1) / 2,
                    (Math.min(((float) targetWidth), ((float) targetHeihgt)) / 2),
                    Path.Direction.CCW);
            canvas.clipPath(path);
            // The whole source is scaled into the 125x125 square without keeping its aspect ratio,
            // so a non-square image is stretched before the circle clips it.
            canvas.drawBitmap(sourceBitmap,
                    new Rect(0, 0, sourceBitmap.getWidth(),
                            sourceBitmap.getHeight()),
                    new Rect(0, 0, targetWidth, targetHeihgt), null);
            return targetBitmap;
        }
    }
}

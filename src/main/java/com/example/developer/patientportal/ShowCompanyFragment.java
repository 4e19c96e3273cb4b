/*
 * Lists ambulance centres from the local ambulance table, each with a region button and an image,
 * and offers navigation to other screens. loadCompanyNames reads every centre name (column index
 * 1) into arrayDetals and sets a new CustomAdapter. It runs once on creation and again 10 seconds
 * later through a Handler. For each row, CustomAdapter.getView queries the table again by that
 * name to fill the region button and the image. Exceptions during loading or row binding are
 * swallowed, so the list or row stays as far as it got.
 */
package com.example.developer.patientportal;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

public class ShowCompanyFragment extends Fragment {
    View rootView;
    TextView txtcompanyname;
    Button btnBack;
    Button btnNext;
    ArrayList<String> arrayDetals;
    ListView listView;
    String tag;
    /**
     * This field and the ones above it are reassigned for every bound row, so they point to the
     * most recently built row.
     */
    CardView cardView;
    ImageView imageCompany;
    /**
     * Opened and closed again by each load and each getView call, not held open between them.
     */
    SQLiteDatabase db;
    /**
     * Delay before the second loadCompanyNames call: 10000 ms is 10 seconds.
     */
    private static int splash_time = 10000;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_ambulance, container, false);
        listView = (ListView)rootView.findViewById(R.id.listView);
        btnNext = (Button)rootView.findViewById(R.id.btnNext);
        btnBack = (Button)rootView.findViewById(R.id.btnBack);
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(getActivity(),AmbulanceListActivity.class);
                startActivity(intent);
            }
        });

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(),ControlHomeActivity.class);
                startActivity(intent);
                // Finishing the host activity keeps Back from returning to this screen.
                getActivity().finish();
            }
        });

        loadCompanyNames();
        // The runnable runs on the UI thread after the delay and replaces the adapter with one
        // built from a fresh query.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadCompanyNames();
            }

        }, splash_time);
        return rootView;
    }

    private void loadCompanyNames(){
        try {

            MySQLiteHelper mySQLiteHelper = new MySQLiteHelper(getActivity());
            db = mySQLiteHelper.getReadableDatabase();
            arrayDetals = new ArrayList<>(Arrays.asList(""));
            Cursor cursor = db.rawQuery("SELECT * FROM ambulance", null);
            // The list is cleared before it is filled, so it ends up with exactly one name per
            // ambulance row, duplicates included.
            arrayDetals.clear();
            while (cursor.moveToNext()) {
                arrayDetals.add(cursor.getString(1));
            }
            cursor.close();
            db.close();
            CustomAdapter customAdapter = new CustomAdapter();
            listView.setAdapter(customAdapter);
        } catch (Exception ex) {
        }
    }
    /**
     * Reads positions straight from arrayDetals. getItem and getItemId return fixed values, so
     * callers must work from the position.
     */
    class CustomAdapter extends BaseAdapter {

        @Override
        public int getCount(){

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
        public View getView(final int i, View view, ViewGroup viewGroup) {
            // A new row is inflated on every call; the recycled view passed in is ignored.
            view = getLayoutInflater(new Bundle()).inflate(R.layout.custombuttonregion, null);
            try {
                cardView = (CardView) view.findViewById(R.id.cardView);
                txtcompanyname = (TextView) view.findViewById(R.id.txtcompanyname);
                imageCompany = (ImageView) view.findViewById(R.id.imageCompany);
                final Button btnRegion = (Button) view.findViewById(R.id.btnRegion);
                // The row's region button opens the districts of the company's region.
                btnRegion.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle info = new Bundle();
                        info.putString("com.example.developer.patientportal.region", btnRegion.getText().toString());
                        Fragment districts = new AmbulanceFragment2();
                        districts.setArguments(info);
                        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.placeholder, districts).commit();
                    }
                });


                Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "Montserrat-Bold.ttf");
                txtcompanyname.setTypeface(typeface);
                txtcompanyname.setText(arrayDetals.get(i));
                MySQLiteHelper mySQLiteHelper = new MySQLiteHelper(getActivity());
                db = mySQLiteHelper.getReadableDatabase();
                // The name is bound as a parameter, and every ambulance row whose center_name
                // matches it is visited.
                Cursor cursor = db.rawQuery("select * from ambulance where center_name = ?", new String[]{arrayDetals.get(i)});

                // When several rows match, the last one sets the button text, and the last one
                // with a non-null blob sets the image.
                while (cursor.moveToNext()){
                    // Column index 4 supplies the button's text, which the click handler then
                    // passes on as the region.
                    btnRegion.setText(cursor.getString(4));
                    byte[] bitmapdata;
                    Bitmap bitmap;
                    if(cursor.getBlob(7) != null) {
                        bitmapdata = cursor.getBlob(7);
                        bitmap = BitmapFactory.decodeByteArray(bitmapdata, 0, bitmapdata.length);
                        imageCompany.setImageBitmap(bitmap);
                    }
                }
                cursor.close();

                db.close();
            }catch(Exception ex){
            }
            return view;

        }
    }
}

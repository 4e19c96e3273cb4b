/*
 * Lists the districts of a region given in the fragment arguments. The region key is read and
 * normalized, and district names are read from the local SQLite table covarage into arrayDetals.
 * CustomAdapter then inflates one button per name, and tapping a button opens
 * AmbulanceListActivity with that button's text. The back button, and a missing argument bundle,
 * both put ShowCompanyFragment into the placeholder container.
 */
package com.example.developer.patientportal;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;

public class AmbulanceFragment2 extends Fragment {

    View rootView;
    Button btnRegion;
    ArrayList<String> arrayDetals;
    ListView listView;
    SQLiteDatabase db;
    String tag;


    public AmbulanceFragment2() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
       rootView= inflater.inflate(R.layout.fragment_ambulance2, container, false);
        listView = (ListView)rootView.findViewById(R.id.listView);
        try {
            Bundle info = this.getArguments();
            // With no arguments there is no region to look up, so the company list is put back in
            // the placeholder container.
            if (info == null) {
                this.getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.placeholder, new ShowCompanyFragment()).commit();
            }
            MySQLiteHelper mySQLiteHelper = new MySQLiteHelper(getActivity());
            db = mySQLiteHelper.getReadableDatabase();
            // The list is built with one entry and cleared before filling, so only query rows
            // appear. If nothing matches, the list view is empty.
            arrayDetals = new ArrayList<>(Arrays.asList(""));
            String key = info.getString("com.example.developer.patientportal.region");
            String query = "SELECT * FROM covarage WHERE region_name=?";
            // The key is normalized to match stored region names: "Coast Region" becomes "COAST".
            Cursor cursor = db.rawQuery(query, new String[]{key.replace(" Region", "").toUpperCase()}, null);
            arrayDetals.clear();
            while (cursor.moveToNext()) {
                // Column 2 is taken by position from SELECT *, so this depends on the table's
                // column order.
                arrayDetals.add(cursor.getString(2));
            }
            // The cursor and database are closed before the adapter is set, because the adapter
            // reads only arrayDetals.
            cursor.close();
            db.close();
            CustomAdapter customAdapter = new CustomAdapter();
            listView.setAdapter(customAdapter);

            Button btnBack = (Button) rootView.findViewById(R.id.btnBack);
            btnBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AmbulanceFragment2.this.getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.placeholder, new ShowCompanyFragment()).commit();
                }
            });

        }catch (Exception ex){
            Toast.makeText(getActivity(),ex.getMessage(),Toast.LENGTH_SHORT).show();

        }

       return rootView;
    }

    /**
     * Reads the fragment's arrayDetals directly, so its row count is the number of districts
     * loaded.
     */
    class CustomAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return arrayDetals.size();
        }

        /**
         * This adapter's code never uses item lookups; clicks are handled on each row's button.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            Bundle savedInstanceState =new Bundle();

            // A new row is inflated on every call, and the recycled view passed in is ignored.
            view = getLayoutInflater(savedInstanceState).inflate(R.layout.custombuttonregion,null);
            // The field is overwritten for each row and ends up holding the last row inflated.
            // That is why the listener reads the clicked view v and not this field.
            btnRegion = (Button) view.findViewById(R.id.btnRegion);
            try {
                btnRegion.setText(arrayDetals.get(i));
                btnRegion.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Button b = (Button) v;
                        Intent intent=new Intent(getActivity(),AmbulanceListActivity.class);
                        // The receiving activity reads the district name under this key.
                        intent.putExtra("com.example.developer.patientportal.district", b.getText().toString());
                        startActivity(intent);

                    }
                });

            }catch (Exception ex){
                Toast.makeText(getActivity(),ex.getMessage(),Toast.LENGTH_SHORT).show();

            }
            return view;
        }
    }

}

/*
 * Lists the ambulance bookings stored in the local database, newest first, as read-only cards.
 * onCreateView reads every order_ambulance row, looks up its paymethod row and packs the fields
 * into backtick-separated strings in arrayDetals. CustomAdapter splits those strings apart again
 * in getView to fill each card. The database is closed before the adapter is attached, so the
 * adapter works only from the in-memory list.
 */
package com.example.developer.patientportal;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Currency;
import java.util.Locale;

public class AmbulanceOrderedFragment extends Fragment {
TextView txtCentername,txtFrom,txtTo,txtCost,txtDiposite,txtDistance;
RelativeLayout burnLayout;
Typeface typeface;
ListView listView;
ArrayList<String> arrayDetals;
Button btncall;
ImageView imgDirection;
SQLiteDatabase db;
String tag;
private Handler handler = new Handler();
private Runnable runnable;
int count=0;
    View rootView;
    public AmbulanceOrderedFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.history_ambulance, container, false);
        listView=(ListView)rootView.findViewById(R.id.listView);

            MySQLiteHelper mySQLiteHelper=new MySQLiteHelper(getActivity());
            db = mySQLiteHelper.getWritableDatabase();
            // Sorting by highest id first puts the latest booking at the top.
            Cursor cs = db.rawQuery("SELECT * FROM order_ambulance ORDER BY id DESC",null);

                arrayDetals=new ArrayList<String>(Arrays.asList(""));
                arrayDetals.clear();
            while (cs.moveToNext()) {
                // Column 5 of the order row is used as the paymethod id. An order with no matching
                // paymethod row is left out of the list.
                Cursor cursor=db.rawQuery("select * from paymethod where id=?",new String[]{cs.getString(5).toString()});
                if(cursor.moveToNext()) {
                    // Each entry is packed as center`from`to`date`value, where the last field is
                    // column 1 of the paymethod row; getView reads position 4 as the cost.
                    arrayDetals.add(cs.getString(1) + "`" + cs.getString(2) + "`" + cs.getString(3)+ "`" + cs.getString(4)+ "`" + cursor.getString(1));
                }
                cursor.close();
            }
            cs.close();
           db.close();
            CustomAdapter customAdapter=new CustomAdapter();
            listView.setAdapter(customAdapter);



        return rootView;
    }
    class CustomAdapter extends BaseAdapter {


        @Override
        public int getCount() {
            // There is one card per packed string, and zero cards when no order matched a
            // paymethod row.
            return arrayDetals.size();
        }

        @Override
        public Object getItem(int i) {
            // No item or id is exposed; the list is for display only.
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            try {
                // A fresh row view is inflated on every call, so the recycled view passed in is
                // not reused.
                view = getLayoutInflater(null).inflate(R.layout.ambulance_list, null);
                typeface =Typeface.createFromAsset(getActivity().getAssets(),"Montserrat-Regular.ttf");
                btncall=(Button)view.findViewById(R.id.btnCall);
                btncall.setTypeface(typeface);

                txtCentername = (TextView) view.findViewById(R.id.txtCentername);
                txtFrom = (TextView) view.findViewById(R.id.txtFrom);
                txtTo = (TextView) view.findViewById(R.id.txtTo);
                txtCost = (TextView) view.findViewById(R.id.txtCost);
                txtDiposite = (TextView) view.findViewById(R.id.txtDiposite);
                txtDistance = (TextView) view.findViewById(R.id.txtDistance);
                final TextView textView28 = (TextView) view.findViewById(R.id.textView28);
                imgDirection = (ImageView) view.findViewById(R.id.imgDirection);
                // The shared row layout's call, distance and direction controls are hidden for
                // stored bookings.
                btncall.setVisibility(View.GONE);
                txtDistance.setVisibility(View.GONE);
                imgDirection.setVisibility(View.GONE);

                final String[] split = arrayDetals.get(i).split("`");

                SharedPreferences preferences= getActivity().getSharedPreferences("AFYA+",Context.MODE_PRIVATE);
                double lati=Double.parseDouble(preferences.getString("lati","0.0"));
                double longi=Double.parseDouble(preferences.getString("longi","0.0"));
                txtCentername.setText("Center: " + split[0]);
                txtCentername.setTypeface(typeface);
                txtFrom.setText("From: " + split[1]);
                txtFrom.setTypeface(typeface);
                txtTo.setText("To: " + split[2]);
                txtTo.setTypeface(typeface);

                NumberFormat formatter = NumberFormat.getCurrencyInstance();
                formatter.setCurrency(Currency.getInstance(Locale.getDefault()));
                // Thousands separators are stripped before parsing, so "1,500" becomes 1500. The
                // value is then formatted in the device locale's currency with any dollar sign
                // removed.
                String cost=split[4].toString().replace(",", "");
                txtCost.setText("Cost: "+formatter.format(Double.parseDouble(cost)).replace("$",""));
                txtCost.setTypeface(typeface);

                // The deposit is half the cost, with one decimal: a cost of 1500 gives "750.0".
                txtDiposite.setText("Diposite: "+String.format("%.1f",(Double.parseDouble(cost)/2)));
                textView28.setText("Date Booked: " +split[3]);
                textView28.setTypeface(typeface);
                txtDiposite.setTypeface(typeface);

            }catch (Exception e){

            }
            // If any step above throws, the partly filled view is still returned, so one bad entry
            // shows missing text and the rest of the list is unaffected.
            return view;
        }
    }

}

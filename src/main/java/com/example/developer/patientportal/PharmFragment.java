/*
 * Lists the pharmacies stored in the local SQLite table, nearest first, measured from the location
 * saved in shared preferences. onCreateView reads every row into a backtick-joined string and
 * measures each row's coordinates. It then orders the names by kilometres in a TreeMap and rereads
 * the rows by name into arrayDetals in that order. CustomAdapter draws each string as a row with
 * its texts, its stored picture and its distance. The fields arrayDetals, latitude, longitude and
 * db are shared between onCreateView, the adapter and its click handlers, which either hand the
 * row to SearchProductActivity or open a route in the Google Maps app.
 */
package com.example.developer.patientportal;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class PharmFragment extends Fragment {
    View rootView;
    ProgressDialog progressDialog;
    SQLiteDatabase db;

    double latitude;
    double longitude;
    ListView listView;
    ArrayList<String> arrayDetals;

    TextView txthospitalname, txtaddress, txtowername;
    Button btnchooser;
    ImageView btnmap, imageView;
    Typeface typeface;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_pharm, container, false);
        listView = (ListView) rootView.findViewById(R.id.listView);

        MySQLiteHelper sqLiteHelper = new MySQLiteHelper(getActivity());
        db = sqLiteHelper.getWritableDatabase();
        arrayDetals = new ArrayList<>(Arrays.asList(""));

        String query = "SELECT * FROM pharmacy";
        // Columns 1 to 7 of each row become split fields 0 to 6; column 0 and the picture in
        // column 8 are not copied into the string. The third argument is a cancellation signal,
        // and none is given.
        Cursor cursor = db.rawQuery(query, null, null);
        arrayDetals.clear();

        while (cursor.moveToNext()){
            // The split on backticks further down only lines up if no column value contains a
            // backtick. Rows whose fields 5 and 6 don't parse as decimal degrees are left out.
            arrayDetals.add(cursor.getString(1)+"`"+
                    cursor.getString(2)+"`"+
                    cursor.getString(3)+"`"+
                    cursor.getString(4)+"`"+
                    cursor.getString(5)+"`"+
                    cursor.getString(6)+"`"+
                    cursor.getString(7));
        }
        db.close();

        try{
            SharedPreferences myPref = getActivity().getSharedPreferences("AFYA+", Context.MODE_PRIVATE);
            // Without saved coordinates both values default to 0.0, so every distance is then
            // measured from latitude 0, longitude 0.
            latitude = Double.parseDouble(myPref.getString("lati", "0.0"));
            longitude = Double.parseDouble(myPref.getString("longi", "0.0"));

            // distance in km -> pharmacy name, sorted by distance below
            Map<Float, String> byDistance = new HashMap<Float, String>();
            for (int i = 0; i < arrayDetals.size(); i++) {
                String str = arrayDetals.get(i);
                // The -1 limit keeps trailing empty fields, so a row whose last column is empty
                // still splits into seven parts and aray[6] exists. Without it, the index would
                // throw an exception the inner catch does not handle, and the whole loop would end
                // in the outer catch.
                String[] aray = str.split("`", -1);
                // distanceBetween writes the distance in metres to results[0], and only that slot
                // is read.
                float[] results = new float[10];
                // A row whose coordinates are empty or not numbers can't be measured and is left out.
                try {
                    Location.distanceBetween(latitude, longitude, Double.parseDouble(aray[5]), Double.parseDouble(aray[6]), results);
                } catch (NumberFormatException e) {
                    continue;
                }
                // Metres become kilometres, so 2500 m gives a key of 2.5. Pharmacies at the same
                // distance are all kept.
                DistanceKey.put(byDistance, results[0]/1000, aray[0]);
            }

            // The TreeMap orders its keys ascending, so a pharmacy 0.8 km away comes before one
            // 2.5 km away.
            TreeMap<Float, String> sorted = new TreeMap<Float, String>(byDistance);

            // arrayDetals is emptied and refilled in distance order, which is the order the
            // adapter shows.
            arrayDetals = new ArrayList<>(Arrays.asList(""));
            arrayDetals.clear();

            for(Map.Entry<Float, String> m : sorted.entrySet()) {
                String pharmacyName = m.getValue();

                // The database was closed after the first read and is closed again after each
                // name, so it is reopened on every pass.
                db = sqLiteHelper.getWritableDatabase();
                query = "SELECT * FROM pharmacy where pharmacyname =?";
                // Every row with that name is appended, so rows that share a name end up next to
                // each other.
                cursor = db.rawQuery(query, new String[]{pharmacyName}, null);
                while (cursor.moveToNext()){
                    arrayDetals.add(cursor.getString(1)+"`"+
                            cursor.getString(2)+"`"+
                            cursor.getString(3)+"`"+
                            cursor.getString(4)+"`"+
                            cursor.getString(5)+"`"+
                            cursor.getString(6)+"`"+
                            cursor.getString(7));
                }
                db.close();

                // The adapter reads arrayDetals directly, so it shows whatever the list holds when
                // the rows are drawn. When no row can be measured, this loop never runs and the
                // list view gets no adapter.
                CustomAdapter customAdapter = new CustomAdapter();
                listView.setAdapter(customAdapter);
            }

        }catch (Exception ex){
        }


        return rootView;
    }

    /**
     * Returns true only when an active network exists and reports itself connected; no active
     * network gives false.
     */
    public boolean isOnLine() {
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnected();
    }

    /**
     * Each row string is split on backticks. Field 0 goes to the name view and is used as
     * pharmacyname in queries, field 1 goes to txtowername, field 4 goes to txtaddress, and fields
     * 5 and 6 are the coordinates.
     */
    class CustomAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return arrayDetals.size();
        }

        @Override
        public Object getItem(int i) {
            // Rows are reached by their position in arrayDetals, not through getItem or getItemId.
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }
        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            LayoutInflater layoutInflater = getLayoutInflater(new Bundle());
            // A new row view is inflated on every call, and the recycled view passed in is
            // overwritten.
            view = layoutInflater.inflate(R.layout.custompharmacy, null);
            try{
                typeface = Typeface.createFromAsset(getActivity().getAssets(), "Montserrat-Regular.ttf");
                imageView = (ImageView) view.findViewById(R.id.imageView);
                txthospitalname = (TextView) view.findViewById(R.id.txthospitalname);
                txtaddress = (TextView) view.findViewById(R.id.txtaddress);
                txtowername = (TextView) view.findViewById(R.id.txtowername);
                TextView txtKilometer = (TextView) view.findViewById(R.id.txtKilometer);
                btnchooser = (Button) view.findViewById(R.id.btnchooser);
                btnchooser.setTypeface(typeface);
                txtKilometer.setTypeface(typeface);
                btnmap = (ImageView) view.findViewById(R.id.btnmap);

                // The row position travels in each button's tag, so the click handlers, which run
                // later, can find their row string.
                btnchooser.setTag(position);
                btnmap.setTag(position);

                btnchooser.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            String position = view.getTag().toString();
                            // SearchProductActivity reads the chosen pharmacy from these preferences,
                            // as PharmacyAdapter writes them: the row's id and its name.
                            String name = arrayDetals.get(Integer.parseInt(position)).split("`")[0];
                            db = new MySQLiteHelper(getActivity()).getWritableDatabase();
                            // Looks up the first row with that name. If none is found, the
                            // preferences keep their old values, but the activity still starts.
                            Cursor cursor = db.rawQuery("SELECT id FROM pharmacy WHERE pharmacyname = ?", new String[]{name});
                            if (cursor.moveToNext()) {
                                getActivity().getSharedPreferences("AFYA+", Context.MODE_PRIVATE).edit()
                                        .putString("com.example.developer.patientportal.phid", cursor.getString(0))
                                        .putString("com.example.developer.patientportal.phname", name).commit();
                            }
                            db.close();
                            Intent myIntent = new Intent(getActivity(), SearchProductActivity.class);
                            // The whole backtick-joined row string is passed on, not just the
                            // name.
                            myIntent.putExtra("com.example.developer.patientportal.data", arrayDetals.get(Integer.parseInt(position)));
                            startActivity(myIntent);
                        }catch (Exception ex){
                            Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                btnmap.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String position = view.getTag().toString();
                        String str = arrayDetals.get(Integer.parseInt(position));
                        String[] aray = str.split("`");

                        // Locale.ENGLISH keeps '.' as the decimal mark in the URL, and %f prints
                        // six decimals, so -1.2921 becomes -1.292100. saddr is the saved location,
                        // labelled My Place; daddr is the pharmacy, labelled with field 4.
                        String uri = String.format(Locale.ENGLISH, "http://maps.google.com/maps?saddr=%f,%f(%s)&daddr=%f,%f (%s)", latitude, longitude, "My Place", Double.parseDouble(aray[5]), Double.parseDouble(aray[6]), aray[4]);
                        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
                        // The intent is pinned to the Maps app package. When no activity matches,
                        // queryIntentActivities returns an empty list and the click does nothing.
                        intent.setPackage("com.google.android.apps.maps");
                        List<ResolveInfo> list = getActivity().getPackageManager().queryIntentActivities(intent, 0);
                        boolean isIntentSafe = list.size() > 0;
                        if (isIntentSafe) {
                            startActivity(intent);
                        }
                    }
                });

                String str = arrayDetals.get(position);
                String[] aray = str.split("`");

                txthospitalname.setText(aray[0]);
                txthospitalname.setTypeface(typeface);
                txtaddress.setText(aray[4]);
                txtaddress.setTypeface(typeface);
                txtowername.setText(aray[1]);
                txtowername.setTypeface(typeface);

                MySQLiteHelper sqLiteHelper = new MySQLiteHelper(getActivity());
                db = sqLiteHelper.getWritableDatabase();

                String query = "select * from pharmacy where pharmacyname = ?";
                // The picture comes from column 8 of the first row whose name matches the
                // displayed name. Without a blob, the image view keeps its layout default.
                Cursor cursor = db.rawQuery(query, new String[]{txthospitalname.getText().toString()});
                if(cursor.moveToNext()){
                    if(cursor.getBlob(8)!=null){
                        byte[] bitmapdata = cursor.getBlob(8);
                        Bitmap bitmap = BitmapFactory.decodeByteArray(bitmapdata , 0, bitmapdata .length);
                        imageView.setImageBitmap(bitmap);
                    }
                }
                db.close();

                float[] results1 = new float[10];
                Location.distanceBetween(latitude, longitude, Double.parseDouble(aray[5]), Double.parseDouble(aray[6]), results1);
                // Metres become kilometres with one decimal, so 2534 m shows as "Distance: 2.5km".
                // The format uses the device locale, so some locales print 2,5.
                txtKilometer.setText("Distance: "+String.format("%.1f", results1[0]/ 1000)+"km");
            }catch (Exception ex){
                // Any failure while filling the row is shown as a toast, and the partly filled
                // view is still returned.
                Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_SHORT).show();
            }

            return view;
        }
    }



}

/*
 * Lists the centres offering one investigation group, nearest first, as cards showing name,
 * address, investigation, price, distance and picture, with buttons to order or get directions.
 * onCreateView joins hospital and general_invest rows for the group and flattens each row into one
 * backtick-joined string. It then ranks the centres by straight-line distance from the position
 * saved in the "AFYA+" preferences and queries again centre by centre, so arrayDetals ends up in
 * distance order. CustomAdapter reads arrayDetals and the latitude and longitude fields by
 * position, so both must be filled before the list draws.
 */
package com.example.developer.patientportal;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class ShowInvDetailsFragment extends Fragment {
    View rootView;
    /**
     * Investigation group taken from the fragment arguments; it filters both queries.
     */
    String type;
    ImageView imageView;
    CheckBox txtmpesa;
    CheckBox txtezypesa;
    CheckBox txthalopesa;
    CheckBox txttigopesa;
    CheckBox txtcash;
    CheckBox txtairtelmoney;
    Button btnorder;
    EditText txtcodesecret;
    EditText txtmessage;
    ImageView btnmap;
    SQLiteDatabase db;
    CardView cardView;
    String method;
    Button btnSend;
    EditText txtphoneNumber;
    TextView txtname;
    ListView listView;
    /**
     * Rows as backtick-joined strings of nine fields: index 0 is the centre name, 3 the address, 4
     * and 5 latitude and longitude, 6 the investigation name and 8 the cost, as read by the
     * adapter and the order button.
     */
    ArrayList<String> arrayDetals;
    TextView txthospitalname;
    TextView txtaddress;
    TextView txtinvname;
    TextView status;
    TextView txtKilometer;
    TextView txtinvgroup;
    TextView txtcost;
    Typeface typeface;
    LinearLayout linearLayout;
    TextView txtcostb;
    TextView txtdisplaykipimo;
    /**
     * User position in degrees from the "AFYA+" preferences, 0.0 when unset; getView reads it
     * again for every cell.
     */
    private double latitude;
    private double longitude;

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.order_history, container, false);
        type = getArguments().getString("com.example.developer.patientportal.type");
        // The stored value must parse as a double; a non-numeric string throws
        // NumberFormatException here, outside the try below.
        latitude = Double.parseDouble(getActivity().getSharedPreferences("AFYA+", Context.MODE_PRIVATE).getString("lati", "0.0"));
        longitude = Double.parseDouble(getActivity().getSharedPreferences("AFYA+", Context.MODE_PRIVATE).getString("longi", "0.0"));
        listView = (ListView) rootView.findViewById(R.id.listView);
        MySQLiteHelper mySQLiteHelper = new MySQLiteHelper(getActivity());
        db = mySQLiteHelper.getWritableDatabase();
        // The one-element starting list is emptied right after the query, so only real rows
        // remain.
        arrayDetals = new ArrayList<>(
                Arrays.asList("")
        );
        String sqlQuery = "SELECT * FROM hospital,general_invest WHERE hospital.name = general_invest.centername AND general_invest.inv_group=?";
        // The group is bound as a parameter rather than spliced into the SQL; the third argument
        // is the cancellation signal, left null.
        Cursor cursor = db.rawQuery(sqlQuery, new String[]{String.valueOf(type)}, null);
        arrayDetals.clear();

        while (cursor.moveToNext()) {
            // Columns are taken by position from the joined SELECT *, so this mapping depends on
            // the column order of hospital followed by general_invest; column 8 is skipped.
            arrayDetals.add(cursor.getString(2) + "`" + cursor.getString(3) + "`" + cursor.getString(4) + "`" + cursor.getString(5) + "`" + cursor.getString(6) + "`" + cursor.getString(7) + "`" + cursor.getString(9) + "`" + cursor.getString(10) + "`" + cursor.getString(11));

        }
        cursor.close();
        // The database is closed here and reopened for every centre in the second pass.
        db.close();
        try {

            // Keys are distances in kilometres. Centres at the same distance are all kept, and the
            // rows of one centre share its key.
            Map<Float, String> distance = new HashMap<>();
            for (int c = 0; c < arrayDetals.size(); c++) {
                String[] array = arrayDetals.get(c).split("`");
                float[] result = new float[10];
                // distanceBetween writes metres into result[0]; dividing by 1000 gives the key in
                // kilometres, so a centre 2,500 m away gets key 2.5.
                Location.distanceBetween(latitude, longitude, Double.parseDouble(array[4]), Double.parseDouble(array[5]), result);
                DistanceKey.put(distance, result[0] / 1000, array[0]);
            }

            // TreeMap orders the keys ascending, so the loop below visits the nearest centre
            // first.
            TreeMap<Float, String> tree = new TreeMap<>(distance);

            // arrayDetals is rebuilt from scratch so the adapter sees rows in distance order
            // rather than query order.
            arrayDetals = new ArrayList<>(
                    Arrays.asList("")
            );
            arrayDetals.clear();

            for (Map.Entry<Float, String> entry : tree.entrySet()) {
                String value = entry.getValue();
                db = mySQLiteHelper.getWritableDatabase();
                String sqlQuery2 = "SELECT * FROM hospital,general_invest WHERE hospital.name = general_invest.centername AND general_invest.inv_group=? AND hospital.name =?";
                // Only this centre's rows come back, and they are appended after those of nearer
                // centres.
                Cursor cursor2 = db.rawQuery(sqlQuery2, new String[]{String.valueOf(type), String.valueOf(value)}, null);
                while (cursor2.moveToNext()) {
                    arrayDetals.add(cursor2.getString(2) + "`" + cursor2.getString(3) + "`" + cursor2.getString(4) + "`" + cursor2.getString(5) + "`" + cursor2.getString(6) + "`" + cursor2.getString(7) + "`" + cursor2.getString(9) + "`" + cursor2.getString(10) + "`" + cursor2.getString(11));

                }
                cursor2.close();
                db.close();

                CustomAdapter customAdapter = new CustomAdapter();
                // A new adapter is attached on every pass over the rows collected so far; after
                // the last pass it covers every centre.
                listView.setAdapter(customAdapter);
            }



		} catch (Exception e) {
			// Any failure, such as a non-numeric coordinate in a row, lands here; the view is
			// still returned, with whatever adapter was attached before the failure, or none.
			Toast.makeText(getActivity(), ""+e.getMessage(), Toast.LENGTH_SHORT).show();
		}
		return rootView;
	}


	/**
	 * Builds one card per entry of arrayDetals, indexed by list position.
	 */
	class CustomAdapter extends BaseAdapter{

		public CustomAdapter() {

		}

		@Override
		public int getCount() {
			return arrayDetals.size();
		}

		@Override
		public Object getItem(int position) {
			// Rows are read straight from arrayDetals by position, so no item object or stable id
			// is provided.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A fresh cell is inflated for every position and convertView is not reused; the
            // fragment's view fields are rebound to this cell's widgets.
            View cell = getLayoutInflater(new Bundle()).inflate(R.layout.custominvdetail, null);

            try {
                imageView = (ImageView) cell.findViewById(R.id.imageView);
                // The font is loaded from assets on each call and applied to the five text views
                // below.
                typeface = Typeface.createFromAsset(getActivity().getAssets(), "Montserrat-Regular.ttf");
                txthospitalname = (TextView) cell.findViewById(R.id.txthospitalname);
                txtaddress = (TextView) cell.findViewById(R.id.txtaddress);
                txtinvname = (TextView) cell.findViewById(R.id.txtinvname);
                txtKilometer = (TextView) cell.findViewById(R.id.txtKilometer);
                txtcost = (TextView) cell.findViewById(R.id.txtcost);
                txthospitalname.setTypeface(typeface);
                txtaddress.setTypeface(typeface);
                txtinvname.setTypeface(typeface);
                txtKilometer.setTypeface(typeface);
                txtcost.setTypeface(typeface);
                cardView = (CardView) cell.findViewById(R.id.cardView);
                btnorder = (Button) cell.findViewById(R.id.btnorder);
                btnmap = (ImageView) cell.findViewById(R.id.btnmap);
                // The tag carries the position so the listener can find the row when tapped.
                btnorder.setTag(position);
                btnorder.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        try {
                            String tag = view.getTag().toString();
                            Intent intent = new Intent(getActivity(), Payment3Activity.class);
                            // Payment3Activity receives the whole row string and, separately, the
                            // centre name, investigation name and cost; any error, such as an
                            // out-of-range position, is swallowed and nothing opens.
                            intent.putExtra("getDetails", arrayDetals.get(Integer.parseInt(tag)));
                            String[] row = arrayDetals.get(Integer.parseInt(tag)).split("`");
                            intent.putExtra("Hospitalname", row[0]).putExtra("kipimo", row[6]).putExtra("cost", row[8]);
                            startActivity(intent);
                        } catch (Exception ex) {

                        }
                    }
                });

                // Final so the map listener can read this row's coordinates when clicked.
                final String[] array = arrayDetals.get(position).split("`");
                btnmap.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Locale.ENGLISH keeps a dot as the decimal separator in the coordinates;
                        // saddr is the saved position and daddr this row's centre.
                        String uri = String.format(Locale.ENGLISH, "http://maps.google.com/maps?saddr=%f,%f(%s)&daddr=%f,%f (%s)", latitude, longitude, "My Place", Double.parseDouble(array[4]), Double.parseDouble(array[5]), txtaddress.getText());
                        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
                        // With the intent tied to the Maps app package, the query below finds a
                        // handler only when that app is installed; otherwise the tap does nothing.
                        intent.setPackage("com.google.android.apps.maps");

                        PackageManager packageManager = getActivity().getPackageManager();
                        List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, 0);
                        boolean isIntentSafe = activities.size() > 0 ? true : false;

                        if (isIntentSafe) {
                            startActivity(intent);
                        }
                    }
                });
                cardView.setId(position);
                txthospitalname.setText(array[0]);
                txtaddress.setText(array[3]);
                txtinvname.setText(array[6]);

                NumberFormat format = NumberFormat.getCurrencyInstance();
                format.setCurrency(Currency.getInstance(Locale.getDefault()));
                // The cost is formatted in the default locale's currency, any dollar sign is
                // stripped and Tsh appended; in a US locale 1500 becomes 1,500.00Tsh.
                // Currency.getInstance throws when the default locale has no country, and the
                // catch then leaves the rest of the cell unfilled.
                txtcost.setText(format.format(Double.parseDouble(array[8])).replace("$", "") + "Tsh");

                SharedPreferences prefs = getActivity().getSharedPreferences("AFYA+", Context.MODE_PRIVATE);
                // Coordinates are stored as strings. A missing key falls back to 0.0. This also
                // sets the fields used by the map button.
                latitude = Double.parseDouble(prefs.getString("lati", "0.0"));
                longitude = Double.parseDouble(prefs.getString("longi", "0.0"));
                float[] result = new float[10];

                // result[0] is the distance in metres from the saved position to this centre.
                Location.distanceBetween(latitude, longitude, Double.parseDouble(array[4]), Double.parseDouble(array[5]), result);

                // %.1f follows the default locale, so 2,500 m shows as Distance: 2.5km, or with a
                // comma where the locale uses one.
                txtKilometer.setText("Distance: " + String.format("%.1f", result[0] / 1000) + "km");

                MySQLiteHelper mySQLiteHelper = new MySQLiteHelper(getActivity());
                db = mySQLiteHelper.getReadableDatabase();
                String sqlQuery = "SELECT * FROM hospital where name = ?";
                // The picture is looked up by the name just shown, which is array[0].
                Cursor cursor = db.rawQuery(sqlQuery, new String[]{txthospitalname.getText().toString()});
                // Column 1 of hospital holds the image bytes; with no matching row or a null blob
                // the layout's default image stays.
                if (cursor.moveToNext() && cursor.getBlob(1) != null) {
                    byte[] bitmapdata = cursor.getBlob(1);
                    Bitmap bitmap = BitmapFactory.decodeByteArray(bitmapdata, 0, bitmapdata.length);
                    imageView.setImageBitmap(bitmap);
                }
                cursor.close();
                db.close();


            } catch (Exception e) {
                // A failure anywhere in binding shows its message and still returns the partly
                // filled cell.
                Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
            }

            return cell;
        }

    }

}

/*
 * Lists the sub-groups of one investigation group, read from the local SQLite table subgroup, in a
 * ListView. onCreateView takes the group name from the fragment arguments, and displaySubGroup
 * collects the matching names into arrayDetals before attaching CustomAdapter. Each row shows the
 * name in upper case and loads its image with a second query. Tapping a row opens
 * InvestigationShowSubActivity, passing the upper-cased name as an extra and also saving it as
 * "SelSubGroup". The view and database fields are reassigned on every getView call, so they only
 * refer to the last row built.
 */
package com.example.developer.patientportal;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

public class SubRadioFragment extends Fragment {
    Typeface typeface;
    Button btnback;
    Button btnctscan;
    Button btnmri;
    Button btnxray;
    TextView btninvname;
    SQLiteDatabase db;
    ImageView imageView11;
    LinearLayout linearLayout;
    LinearLayout placeholder;
    View rootView;
    ListView listView;
    ArrayList<String> arrayDetals;
    String invgroup = "";

    public SubRadioFragment() {}

    public static SubRadioFragment newInstance() {
        SubRadioFragment frag= new SubRadioFragment();
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_sub_radio, container, false);
        listView = (ListView)rootView.findViewById(R.id.listView);
        // The caller must supply an arguments bundle holding the group name under exactly this
        // key.
        invgroup = getArguments().getString("com.example.developer.patientporta.group");
        displaySubGroup();
        return rootView;
    }

    private void displaySubGroup(){

        MySQLiteHelper mySQLiteHelper = new MySQLiteHelper(getActivity());
        db = mySQLiteHelper.getWritableDatabase();
        // The list is seeded with one empty string and cleared before the loop. If no row matches,
        // it ends up empty and the ListView shows nothing.
        arrayDetals = new ArrayList<String>(Arrays.asList(""));
        Cursor cursor = db.rawQuery("SELECT * FROM subgroup WHERE group_name = ?", new String[]{String.valueOf(invgroup)}, null);
        arrayDetals.clear();
        while (cursor.moveToNext()) {
            // The column is picked by position in SELECT *, so index 2 depends on the table's
            // column order. The image blob is read the same way from index 3.
            String s = cursor.getString(2);
            arrayDetals.add(s);
        }
        db.close();

        CustomAdapter customAdapter = new CustomAdapter();
        listView.setAdapter(customAdapter);

    }

    /**
     * getItem and getItemId return placeholders because clicks are handled by per-row listeners,
     * not through the ListView's item lookup.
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
        public View getView(final int i, View view, ViewGroup viewGroup) {
            // The recycled view argument is ignored, so a fresh row is inflated for every call.
            LayoutInflater layoutInflater = getLayoutInflater(new Bundle());
            final View view1 = layoutInflater.inflate(R.layout.custombutton,null);
            try{

                typeface = Typeface.createFromAsset(getActivity().getAssets(), "Montserrat-Regular.ttf");
                btninvname = (TextView)view1.findViewById(R.id.btninvname);
                btninvname.setText(arrayDetals.get(i).toUpperCase());
                btninvname.setTypeface(typeface);
                linearLayout = (LinearLayout)view1.findViewById(R.id.linearLayoutPharmacy);
                imageView11 = (ImageView)view1.findViewById(R.id.imageView11);
                // The tag holds the upper-cased name, e.g. "x-ray" becomes "X-RAY", and that value
                // is what the click sends on.
                linearLayout.setTag(arrayDetals.get(i).toUpperCase());
                linearLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        Intent intent = new Intent(getActivity(), InvestigationShowSubActivity.class);
                        intent.putExtra("com.example.developer.patientportal.type", view.getTag().toString());
                        startActivity(intent);
                        SharedPreferences Pref = getActivity().getSharedPreferences("AFYA+", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = Pref.edit();
                        editor.putString("SelSubGroup", view.getTag().toString());
                        editor.commit();
                    }
                });

                // This second query matches sub_group against the name as stored, not upper-cased.
                // Only the first matching row is used, and a null blob leaves the layout's default
                // image in place.
                MySQLiteHelper mySQLiteHelper = new MySQLiteHelper(getActivity());
                db = mySQLiteHelper.getReadableDatabase();
                Cursor cursor = db.rawQuery("SELECT * FROM subgroup " +
                        "where sub_group = ?", new String[]{String.valueOf(arrayDetals.get(i))});
                if (cursor.moveToNext()){
                    if (cursor.getBlob(3) != null) {
                        byte[] bitmapdata = cursor.getBlob(3);
                        Bitmap bitmap = BitmapFactory.decodeByteArray(bitmapdata, 0, bitmapdata.length);
                        imageView11.setImageBitmap(bitmap);
                    }
                }
                db.close();

            }catch (Exception ex){
                Log.e("pp",String.valueOf(ex.getMessage()));
            }

            return view1;
        }
    }
}

/*
 * Shows the groups stored in the local tb_group table as a list of tappable rows. onCreateView
 * reads every group name into arrayDetals and then sets the adapter, so getCount sees the full
 * list from the start. For each row, getView shows the name in the Montserrat font. It then looks
 * the name up again in tb_group to show that group's image. A tap opens InvestigationSubActivity
 * with the name as an extra and saves it under "SelGroup" in shared preferences. onCreateView and
 * the adapter share the db field, and each of them opens and closes it.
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

public class ListVipimoFragment extends Fragment {

    private static int splash_time = 8000;


    ListView listView;
    Button btnback;
    View rootView;
    TextView txtGroupname;
    Typeface typeface;
    LinearLayout linear;
    ImageView imageView4;

    ArrayList<String> arrayDetals;
    SQLiteDatabase db;

    public ListVipimoFragment() {
    }


    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_list_vipimo, container, false);
        listView = (ListView)rootView.findViewById(R.id.listView);

        arrayDetals = new ArrayList<>();
        db = new MySQLiteHelper(getActivity()).getReadableDatabase();
        // Column index 1 of each row supplies the shown name, and getView later matches that same
        // value against sp_group; an empty table gives an empty list.
        Cursor groups = db.rawQuery("SELECT * FROM tb_group", null);
        while (groups.moveToNext()) {
            arrayDetals.add(groups.getString(1));
        }
        db.close();
        listView.setAdapter(new CustomAdapter());
        return rootView;
    }

    class CustomAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // One row per loaded name.
            return  arrayDetals.size();
        }

        @Override
        public Object getItem(int i) {
            // Rows are built from their position alone, so every row gives a null item and an id
            // of 0.
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            Bundle extras = new Bundle();
            // A fresh row view is inflated on every call, and the recycled view argument is not
            // used.
            View myViews = getLayoutInflater(null).inflate(R.layout.show_group, null);
            // Any exception while building the row is swallowed. The row is still returned with
            // whatever was set before the failure, for example a name but no image.
            try {
                typeface = Typeface.createFromAsset(getActivity().getAssets(),"Montserrat-Regular.ttf");
                txtGroupname = (TextView) myViews.findViewById(R.id.txtGroupname);
                linear = (LinearLayout) myViews.findViewById(R.id.mygallery);
                imageView4 = (ImageView)myViews.findViewById(R.id.imageView4);

                txtGroupname.setTypeface(typeface);
                txtGroupname.setText(arrayDetals.get(position));
                // The shared handle may still be open from an earlier row, so it is closed before
                // it is reopened for this row's lookup.
                if (db != null) {
                    db.close();
                }
                // The group name travels on the view's tag, so the listener reads it from the
                // clicked view instead of capturing the position.
                linear.setTag(arrayDetals.get(position));
                linear.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), InvestigationSubActivity.class);
                        intent.putExtra("com.example.developer.patientporta.group", v.getTag().toString());
                        startActivity(intent);
                        // The same name is also written under "SelGroup" in the "AFYA+"
                        // preferences, and commit writes it synchronously.
                        SharedPreferences mShared = getActivity().getSharedPreferences("AFYA+", Context.MODE_PRIVATE);
                        SharedPreferences.Editor mEditor = mShared.edit();
                        mEditor.putString("SelGroup", v.getTag().toString());
                        mEditor.commit();
                    }
                });

                MySQLiteHelper myHelper = new MySQLiteHelper(getActivity());
                db = myHelper.getReadableDatabase();
                Cursor pc = db.rawQuery("SELECT * FROM tb_group where sp_group = ?", new String[]{arrayDetals.get(position)});
                // Only the first matching row is used. Column index 2 is decoded as a bitmap, and
                // a null blob leaves the image view unchanged.
                if (pc.moveToNext()) {
                    if (pc.getBlob(2) != null) {
                        byte[] byteArr = pc.getBlob(2);
                        Bitmap bmp = BitmapFactory.decodeByteArray(byteArr, 0, byteArr.length);
                        imageView4.setImageBitmap(bmp);
                    }
                }
                db.close();
            } catch (Exception ex) {

            }

            return myViews;
        }
    }

}

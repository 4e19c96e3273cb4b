/*
 * Binds a list of GetItem rows into ambulance_list views showing center name, route, cost, a
 * half-cost deposit and the distance from the user's saved location. The adapter itself handles
 * clicks: onBindViewHolder stores each row's position as the tag of its call button and direction
 * icon, and onClick reads that tag back to find the item. The call button opens Payment2Activity
 * with the row's details; the direction icon opens map directions from the saved location, only if
 * the maps app can take the intent.
 */
package com.example.developer.patientportal;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.location.Location;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * One listener instance serves every row's button and icon; onClick tells them apart by view id.
 */
public class ExampleAdapter extends RecyclerView.Adapter<ExampleAdapter.ExampleViewHolder> implements View.OnClickListener {
    ArrayList<GetItem> exampleList;
    Context mContext;

    public ExampleAdapter(ArrayList<GetItem> exampleList, Context mContext) {
        this.exampleList = exampleList;
        this.mContext = mContext;
    }

    @Override
    public void onClick(View view) {
        // btnCall goes to payment; any other click, in practice the direction icon, opens
        // directions.
        if (view.getId() == R.id.btnCall) {
            // Tag is the adapter position stored as text in onBindViewHolder.
            int position = Integer.parseInt(view.getTag().toString());
            GetItem getItem = exampleList.get(position);
            // Passes center name, from, to and cost as extras under these keys.
            Intent callintent = new Intent(mContext, Payment2Activity.class);
            callintent.putExtra("getDetailsHospital", getItem.getCentername());
            callintent.putExtra("getDetailsFrom", getItem.getFrom());
            callintent.putExtra("getDetailsTo", getItem.getTo());
            callintent.putExtra("getDetailsCost", getItem.getCost());
            mContext.startActivity(callintent);
        } else {
            int position = Integer.parseInt(view.getTag().toString());
            GetItem getItem = exampleList.get(position);
            //shared prefence
            SharedPreferences sprt = mContext.getSharedPreferences("AFYA+", Context.MODE_PRIVATE);
            // Missing preferences default to 0.0, so the route then starts at latitude 0,
            // longitude 0.
            double latitude = Double.parseDouble(sprt.getString("lati", "0.0"));
            double longitude = Double.parseDouble(sprt.getString("longi", "0.0"));
            try {
                // Locale.ENGLISH keeps a dot as the decimal mark in %f, e.g. 1.5 is written
                // 1.500000; saddr carries the label My Place and daddr the item's address.
                String url = String.format(Locale.ENGLISH, "http://maps.google.com/maps?saddr=%f,%f(%s)&daddr=%f,%f (%s)", latitude, longitude, "My Place", Double.parseDouble(getItem.getLatitude()), (Double.parseDouble(getItem.getLongitude())), getItem.getAddress());
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // Restricted to the maps package; the query below checks some activity resolves
                // it, and if none does the click does nothing.
                intent.setPackage("com.google.android.apps.maps");
                PackageManager packageManager = mContext.getPackageManager();
                List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, 0);
                boolean isIntentSate = activities.size() > 0;

                if (isIntentSate) {
                    mContext.startActivity(intent);
                }
            } catch (Exception ex) {

            }
        }
    }

    public class ExampleViewHolder extends RecyclerView.ViewHolder {

        public TextView txtCentername, txtFrom, txtTo, txtCost, txtDiposite, txtDistance;
        public ImageView imgDirection;
        public Button btncall;

        public ExampleViewHolder(View itemView) {
            super(itemView);
            // The font is loaded from assets each time a holder is created.
            Typeface typeface = Typeface.createFromAsset(mContext.getAssets(), "Montserrat-Regular.ttf");
            btncall = (Button) itemView.findViewById(R.id.btnCall);

            txtCentername = (TextView) itemView.findViewById(R.id.txtCentername);
            txtFrom = (TextView) itemView.findViewById(R.id.txtFrom);
            txtTo = (TextView) itemView.findViewById(R.id.txtTo);
            txtCost = (TextView) itemView.findViewById(R.id.txtCost);
            txtDiposite = (TextView) itemView.findViewById(R.id.txtDiposite);
            txtDistance = (TextView) itemView.findViewById(R.id.txtDistance);
            imgDirection = (ImageView) itemView.findViewById(R.id.imgDirection);

            btncall.setTypeface(typeface);
            txtCentername.setTypeface(typeface);
            txtFrom.setTypeface(typeface);
            txtTo.setTypeface(typeface);
            txtCost.setTypeface(typeface);
            txtDiposite.setTypeface(typeface);
        }
    }
    @Override
    public ExampleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.ambulance_list, parent, false);
        ExampleViewHolder evh = new ExampleViewHolder(v);
        return evh;
    }

    @Override
    public void onBindViewHolder(ExampleViewHolder holder, int position) {
        try {
            GetItem getItem = exampleList.get(position);
            holder.txtCentername.setText(getItem.getCentername());
            holder.txtFrom.setText(getItem.getFrom());
            holder.txtTo.setText(getItem.getTo());
            holder.txtCost.setText("Cost " + getItem.getCost() + "Tsh");
            // Commas are stripped before halving: a cost of 12,000 gives 12000.0 / 2 and shows
            // Deposit: 6000.0Tsh; a non-numeric cost throws and stops binding the rest of the row.
            holder.txtDiposite.setText("Deposit: " + (Double.parseDouble(getItem.getCost().toString().replace(",", "")) / 2) + "Tsh");
            //------------------------------------------------------------------------------------------------------
            //shared prefence
            SharedPreferences sprt = mContext.getSharedPreferences("AFYA+", Context.MODE_PRIVATE);
            double latitude = Double.parseDouble(sprt.getString("lati", "0.0"));
            double longitude = Double.parseDouble(sprt.getString("longi", "0.0"));
            // get distances in meters
            float[] results = new float[10];
            Location.distanceBetween(latitude, longitude, Double.parseDouble(getItem.getLatitude()), Double.parseDouble(getItem.getLongitude()), results);
            // Meters to km with one decimal: 2345 m shows 2.3km.
            holder.txtDistance.setText(String.format("%.1f", (results[0] / 1000)) + "km");
            holder.btncall.setOnClickListener(this);
            // Positions are stored as strings and turned back into ints by onClick.
            holder.btncall.setTag("" + position);
            holder.imgDirection.setOnClickListener(this);
            holder.imgDirection.setTag("" + position);
            // Holders are never recycled, so each row keeps its own views, tags and listeners.
            holder.setIsRecyclable(false);
        } catch (Exception ex) {

        }
    }

    @Override
    public int getItemCount() {
        return exampleList.size();
    }
}
